/*
 * Defines the BANNER_LIST section: an int Interval plus BannerEntity rows made of AdvName, Href
 * and ImageUrl; getMotionUrl returns an empty string.
 */
package com.obterix.move.style.form;

import com.obterix.move.netprotocol.NdDataConst;

public class StyleForm7 extends StyleForm {
	
	public int Interval;
	
	public static class BannerEntity extends ItemEntity {
	     public String AdvName;
	     public String Href;
	     public String ImageUrl;
    }

	@Override
	public final NdDataConst.FormStyle getFormStyle() {
		return NdDataConst.FormStyle.BANNER_LIST;
	}
	
	@Override
	public String getMotionUrl() {
		return "";
	}
}
