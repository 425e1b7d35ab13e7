/*
 * Plain View subclass with only the two constructors used from code and from XML, and no added
 * behavior.
 */
package com.obterix.move.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Base of the app's self-drawn views.
 */
public class SuperView extends View {

	public SuperView(Context context) {
		super(context);
	}

	public SuperView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
