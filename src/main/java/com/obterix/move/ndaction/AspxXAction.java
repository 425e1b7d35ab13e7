/*
 * Handles "aspx" actions by opening ShowInfoBrowserActivity on the entity's "url" parameter, with
 * optional "title" and "image" passed along as extras. The WebView overload runs the base WebView
 * handling, then delegates to the entity overload, which always uses useNdl = false. A missing or
 * empty url returns ACTION_RESULT_FAIL. Any other case, including a null entity or no attached
 * activity, returns success even when nothing is launched.
 */
package com.obterix.move.ndaction;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.obterix.move.webview.ShowInfoBrowserActivity;

public class AspxXAction extends NdAction {

	public static final String PARAMS_URL = "params_url";

	@Override
	protected int shouldUrlLoading(Entity entity, NdActionHandler actionHandler, boolean useNdl) {
		super.shouldUrlLoading(entity, actionHandler, false);
		
		if (entity != null) {
			String url = entity.getParameter("url");
			String title = entity.getParameter("title");
			String imgUrl = entity.getParameter("image");
			if (TextUtils.isEmpty(url)) {
				return ACTION_RESULT_FAIL;
			}
			Bundle bundle = new Bundle();
			bundle.putString("code_visit_url", url);
			// Title and image keys are put only when non-empty, so the browser sees them absent
			// rather than empty.
			if (!TextUtils.isEmpty(title)) {
				bundle.putString("code_visit_title", title);
			}
			if (!TextUtils.isEmpty(imgUrl)) {
				bundle.putString("last_visit_img_url", imgUrl);
			}
			if (getActivity() != null) {
				Intent intent = new Intent(getActivity(), ShowInfoBrowserActivity.class);
				intent.putExtras(bundle);
				getActivity().startActivity(intent);
			}
		}
		
		return ACTION_RESULT_SECCUSS;
	}

	@Override
	protected int shouldUrlLoading(WebView view, Entity entity, NdActionHandler actionHandler) {
		super.shouldUrlLoading(view, entity, actionHandler);
		return shouldUrlLoading(entity, actionHandler, false);
	}

	@Override
	public String getActionType() {
		return "aspx";
	}
}
