package com.obterix.move.view;

import android.view.View;

/**
 * Horizontal page flow; only its page switch callback is used here (by FlowIndicator).
 */
public class ViewFlow {

	public interface ViewSwitchListener {
		/**
		 * @param view the view now shown
		 * @param position its position in the adapter
		 */
		void onSwitched(View view, int position);
	}
}
