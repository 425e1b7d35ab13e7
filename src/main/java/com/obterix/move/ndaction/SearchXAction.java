/*
 * Handles the "search" action by reading the "keyword" parameter from the entity and passing it to
 * a registered listener. The WebView entry point runs the base handling, then delegates to the
 * entity entry point with the flag set to true.
 */
package com.obterix.move.ndaction;

import android.text.TextUtils;
import android.webkit.WebView;

public class SearchXAction extends NdAction {
	private OnSearchListener mOnSearchListener;
	public interface OnSearchListener {
		void onSearch(String keyWord);
	}

	@Override
	public String getActionType() {
		return "search";
	}

	@Override
	protected int shouldUrlLoading(WebView view, Entity entity,
			NdActionHandler actionHandler) {
		super.shouldUrlLoading(view, entity, actionHandler);
		return shouldUrlLoading(entity, actionHandler, true);
	}

	@Override
	protected int shouldUrlLoading(Entity entity, NdActionHandler actionHandler, boolean isNdl) {
		super.shouldUrlLoading(entity, actionHandler, isNdl);
		if(entity != null){
			String keyWord = entity.getParameter("keyword");
			// An empty or missing keyword, or no listener set, skips the callback, but the method
			// still returns success.
			if(!TextUtils.isEmpty(keyWord) && mOnSearchListener != null){
				mOnSearchListener.onSearch(keyWord);
			}
		}
		return ACTION_RESULT_SECCUSS;
	}

	public void setOnSearchListener(OnSearchListener mOnSearchListener) {
		this.mOnSearchListener = mOnSearchListener;
	}

}
