/*
 * Callback that is handed a view together with its new pressed state.
 */
package com.obterix.move.view;

import android.view.View;

public interface OnDispatchSetPressedListener
{
	public void onDispatchSetPressed(View view, boolean pressed);
}
