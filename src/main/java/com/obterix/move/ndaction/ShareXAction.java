/*
 * Handles the "share" action. It reads url, title, decription, image and type from the entity,
 * builds a text-and-image share request and opens the platform picker through ShareHelper. Both
 * entry points pass false to the base handling, and the WebView path delegates to the entity path.
 */
package com.obterix.move.ndaction;

import android.text.TextUtils;
import android.webkit.WebView;

import com.obterix.move.umeng.ShareHelper;

public class ShareXAction extends NdAction {

	@Override
	protected int shouldUrlLoading(Entity entity, NdActionHandler actionHandler, boolean isNdl) {
		super.shouldUrlLoading(entity, actionHandler, false);
		int backResult = ACTION_RESULT_SECCUSS;
		// A null entity skips sharing and still returns success.
		if(entity != null){
			String url = entity.getParameter("url");
			String title = entity.getParameter("title");
			String decription = entity.getParameter("decription");
			String image = entity.getParameter("image");
			String type = entity.getParameter("type");
			// Only url is required, and an empty one gives ACTION_RESULT_FAIL; title, description
			// and image may be null.
			if(TextUtils.isEmpty(url)){
				backResult = ACTION_RESULT_FAIL;
			}else{
				ShareHelper.ShareData shareData = new ShareHelper.ShareData();
				shareData.shareType = ShareHelper.SHARE_TEXT_IMAGE;
				// The type parameter must be decimal integer text, because Integer.valueOf throws
				// NumberFormatException for null or non-numeric input.
				shareData.sharePlatform = Integer.valueOf(type);
				shareData.shareTitle = title;
				shareData.shareContent = decription;
				shareData.shareTargetUrl = url;
				shareData.shareImageUrl = image;

				ShareHelper.showSharePlatform(getActivity(), shareData);
			}
		}
		return backResult;
	}

	@Override
	protected int shouldUrlLoading(WebView view, Entity entity,
			NdActionHandler actionHandler) {
		super.shouldUrlLoading(view, entity, actionHandler);
		return shouldUrlLoading(entity, actionHandler, false);
	}

	@Override
	public String getActionType() {
		return "share";
	}

}
