/*
 * Two ways to set up a proxied view: create it, or adopt an existing one.
 */
package com.obterix.move.view.listview;

import android.content.Context;
import android.view.View;

public interface ViewProxy<V extends View> {
	V onCreateView(Context context);

	void onCreate(Context context, V v);

	void setVisibility(int visibility);
}
