package com.alibaba.mobileim.aop.custom;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.kit.contact.YWContactHeadLoadHelper;
import com.alibaba.mobileim.ui.IYWConversationFragment;

/**
 * Stand-in for the OpenIM SDK's conversation list UI advice (see com.alibaba.mobileim.YWAPI): the
 * base the app's ConversationListUICustom overrides and calls through super. The defaults leave
 * the SDK's own list: lifecycle hooks add nothing, view hooks return null ("use the SDK's view").
 */
public class IMConversationListUI {
	/** item view type meaning "not a custom item: the SDK's own item view" */
	public static final int DEFAULT_ITEM_VIEW_TYPE = -1;

	protected final Pointcut pointcut;

	public IMConversationListUI(Pointcut pointcut) {
		this.pointcut = pointcut;
	}

	public void onActivityCreated(Bundle savedInstanceState, Fragment fragment) {
	}

	public void onResume(Fragment fragment) {
	}

	public void onDestroy(Fragment fragment) {
	}

	public void onInitFinished(IYWConversationFragment fragment) {
	}

	public View getCustomConversationListTitle(Fragment fragment, Context context, LayoutInflater inflater) {
		return null;
	}

	/** @return whether the SDK initializes the search data its own way (it does by default) */
	public boolean initSearchData(Fragment fragment) {
		return true;
	}

	/** @return whether the SDK searches its own way (it does by default) */
	public boolean onBeginSearch(Fragment fragment) {
		return true;
	}

	public View getCustomView(Context context, YWConversation conversation, View convertView, ViewGroup parent) {
		return null;
	}

	public int getCustomItemViewType(YWConversation conversation) {
		return DEFAULT_ITEM_VIEW_TYPE;
	}

	public View getCustomItemView(Fragment fragment, YWConversation conversation, View convertView, int viewType,
			YWContactHeadLoadHelper contactHeadLoadHelper, ViewGroup parent) {
		return null;
	}
}
