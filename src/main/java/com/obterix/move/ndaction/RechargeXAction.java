/*
 * Handles the "recharge" action by running the base handling and reporting success. The WebView
 * entry point delegates to the entity entry point.
 */
package com.obterix.move.ndaction;

import android.webkit.WebView;

public class RechargeXAction extends NdAction {

	@Override
	protected int shouldUrlLoading(Entity entity, NdActionHandler actionHandler, boolean isNdl) {
		// The caller's isNdl is ignored, and false always goes to the base handling.
		super.shouldUrlLoading(entity, actionHandler, false);
		return ACTION_RESULT_SECCUSS;
	}

	@Override
	protected int shouldUrlLoading(WebView view, Entity entity,
			NdActionHandler actionHandler) {
		super.shouldUrlLoading(view, entity, actionHandler);
		return shouldUrlLoading(entity, actionHandler, false);
	}

	@Override
	public String getActionType() {
		return "recharge";
	}

}
