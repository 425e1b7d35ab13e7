package com.alibaba.mobileim.aop.custom;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.conversation.YWConversation;

/**
 * Stand-in for the OpenIM SDK's chat page UI advice (see com.alibaba.mobileim.YWAPI): the base the
 * app's ChattingUICustom overrides. The defaults leave the SDK's own page as it is.
 */
public class IMChattingPageUI {
	protected final Pointcut pointcut;

	public IMChattingPageUI(Pointcut pointcut) {
		this.pointcut = pointcut;
	}

	/** Called when the chat page's activity is created: by default nothing more is done. */
	public void onActivityCreated(Bundle savedInstanceState, Fragment fragment) {
	}

	/** Called when the chat page is destroyed: by default nothing more is done. */
	public void onDestroy(Fragment fragment) {
	}

	/** A title bar for the chat page: by default none (the SDK's title is used). */
	public View getCustomTitleView(Fragment fragment, Context context, LayoutInflater inflater, YWConversation conversation) {
		return null;
	}
}
