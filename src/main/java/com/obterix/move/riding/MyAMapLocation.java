/*
 * An AMapLocation subclass that carries two flags, enabled and filtered, each with a plain getter
 * and setter.
 */
package com.obterix.move.riding;

import android.location.Location;

import com.amap.api.location.AMapLocation;

/**
 * 增加标记，标记是否有效
 *
 */
public class MyAMapLocation extends AMapLocation
{
	/**
	 * Neither constructor touches the flags, so every instance starts enabled and not filtered.
	 */
	private boolean enabled = true;

	public MyAMapLocation(Location location)
	{
		super(location);
	}

	public MyAMapLocation(String s)
	{
		super(s);
	}

	public boolean getEnabled()
	{
		return this.enabled;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	private boolean filtered = false;

	public boolean getFiltered()
	{
		return this.filtered;
	}

	public void setFiltered(boolean filtered)
	{
		this.filtered = filtered;
	}
}
