package com.wx.wheelview.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the wheelview library's ArrayWheelAdapter: the rows of a WheelView, shown as their
 * text (String.valueOf of each item).
 */
public class ArrayWheelAdapter<T> {
	private final Context context;
	private List<T> data = new ArrayList<T>();

	public ArrayWheelAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<T> data) {
		this.data = data == null ? new ArrayList<T>() : data;
	}

	public int getCount() {
		return data.size();
	}

	public T getItem(int position) {
		return data.get(position);
	}

	public String getItemText(int position) {
		return String.valueOf(data.get(position));
	}
}
