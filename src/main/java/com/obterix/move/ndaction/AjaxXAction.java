/*
 * Handles "ajax" actions: runs the base handling with useNdl forced to false, then hands a
 * non-null entity to the registered listener, reporting success whether or not a listener is set
 * and ignoring the listener's boolean result.
 */
package com.obterix.move.ndaction;

/**
 * 作用于Ajax处理
 */
public class AjaxXAction extends NdAction {

	private OnReadAjaxListener mReadAjaxListener;

	@Override
	protected int shouldUrlLoading(final Entity entity, NdActionHandler actionHandler, boolean useNdl) {
		super.shouldUrlLoading(entity, actionHandler, false);
		
		if (entity != null && mReadAjaxListener != null) {
			mReadAjaxListener.onAjaxReaded(entity);
		}
		
		return ACTION_RESULT_SECCUSS;
	}

	public void setOnReadAjaxListener(OnReadAjaxListener listener) {
		this.mReadAjaxListener = listener;
	}

	@Override
	public String getActionType() {
		return "ajax";
	}

	public interface OnReadAjaxListener {
		public boolean onAjaxReaded(Entity entity);
	}
}
