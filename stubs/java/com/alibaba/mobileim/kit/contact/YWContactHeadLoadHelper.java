package com.alibaba.mobileim.kit.contact;

import android.app.Activity;
import android.widget.ImageView;

import com.alibaba.mobileim.kit.common.YWAsyncBaseAdapter;
import com.alibaba.mobileim.utility.UserContext;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the OpenIM SDK's contact head loader (see com.alibaba.mobileim.YWAPI). It keeps
 * which contact each head view shows. With no profile server there are no head images: a bound
 * view is cleared so a recycled row never shows another contact's head, and loading finds nothing
 * to fetch.
 */
public class YWContactHeadLoadHelper {
	private final Activity activity;
	private final YWAsyncBaseAdapter adapter;
	private final UserContext userContext;
	private final Map<ImageView, String> boundViews = new WeakHashMap<ImageView, String>();
	private int maxVisible;

	public YWContactHeadLoadHelper(Activity activity, YWAsyncBaseAdapter adapter, UserContext userContext) {
		this.activity = activity;
		this.adapter = adapter;
		this.userContext = userContext;
	}

	/** how many rows to load heads for; 0 for all shown */
	public void setMaxVisible(int maxVisible) {
		this.maxVisible = maxVisible;
	}

	/** Loads the heads of the bound views: there is no head image for any contact. */
	public void loadAyncHead() {
		for (ImageView view : boundViews.keySet()) {
			view.setImageDrawable(null);
		}
	}

	public void setHeadView(ImageView headView, String userId, String appKey, boolean isRoundRect) {
		if (headView == null) {
			return;
		}
		boundViews.put(headView, appKey + ":" + userId);
		headView.setImageDrawable(null);
	}
}
