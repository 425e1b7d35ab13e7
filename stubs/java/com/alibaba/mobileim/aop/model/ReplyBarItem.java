package com.alibaba.mobileim.aop.model;

import android.view.View;

/**
 * Stand-in for the OpenIM SDK's ReplyBarItem (see com.alibaba.mobileim.YWAPI): one button of the
 * chat page's reply bar, with whether it is hidden and its click listener.
 */
public class ReplyBarItem {
	private final int itemId;
	private boolean needHide;
	private View.OnClickListener onClickListener;

	public ReplyBarItem(int itemId) {
		this.itemId = itemId;
	}

	public int getItemId() {
		return itemId;
	}

	public boolean isNeedHide() {
		return needHide;
	}

	public View.OnClickListener getOnClickListener() {
		return onClickListener;
	}

	public void setNeedHide(boolean needHide) {
		this.needHide = needHide;
	}

	public void setOnClicklistener(View.OnClickListener listener) {
		this.onClickListener = listener;
	}
}
