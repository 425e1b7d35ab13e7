/*
 * Video view that takes the full size its parent allows: onMeasure ignores the video's dimensions
 * and uses only the measure specs.
 */
package com.obterix.move.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * Background video: fills the size the parent gives, whatever the video's aspect ratio.
 */
public class CustomVideoView extends VideoView {

	public CustomVideoView(Context context) {
		super(context);
	}

	public CustomVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With a suggested size of 0, getDefaultSize returns the spec's size for AT_MOST and
		// EXACTLY, and 0 for UNSPECIFIED.
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}
}
