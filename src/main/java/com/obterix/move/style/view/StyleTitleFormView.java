/*
 * Renders a section title bar from a StyleForm12 with the TITLE form style: onCreate casts the
 * item, getView and getFormView filter it, and getStyleFormView inflates style_title afresh on
 * each call. The left title is always set. The right side appears only when MoreHref is present,
 * either as RightTitle text or as a plain arrow icon, and on tap opens MoreHref through
 * Utils.hrefTurnActivity.
 */
package com.obterix.move.style.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obterix.move.R;
import com.obterix.move.netprotocol.NdDataConst;
import com.obterix.move.style.form.StyleForm;
import com.obterix.move.style.form.StyleForm12;
import com.obterix.move.util.Utils;

public class StyleTitleFormView extends FormView {

	public StyleTitleFormView(Context context) {
		super(context);
	}

	public StyleTitleFormView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public Enum<?> getType() {
		return NdDataConst.FormStyle.TITLE;
	}

	@Override
	protected <E> void onCreate(E item, Bundle args) {
		super.onCreate(item, args);
		// The cast comes before any type check, so item must be a StyleForm or null; null passes
		// the cast and leads to a null content view.
		setContentView(getView((StyleForm)item, args), new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
	}

	private <E> View getView(StyleForm item, Bundle args) {
		View view = null;
		if (item != null && item instanceof StyleForm) {
			view = getFormView(item, args);
		}
		return view;
	}
	
	private View getFormView(StyleForm data, Bundle args) {
		View view = null;
		if (data != null
				&& data.getFormStyle() == NdDataConst.FormStyle.TITLE) {
			if (data instanceof StyleForm12) {
				view = getStyleFormView((StyleForm12) data);
			}
		}
		return view;
	}
	
	private View getStyleFormView(final StyleForm12 form){
		View layout = View.inflate(getContext(), R.layout.style_title, null);
		if(layout != null && form != null){
			TextView tv = (TextView) layout.findViewById(R.id.title);
			if(tv != null){
				// Title is set without an emptiness check.
				tv.setText(form.Title);
			} 
			tv = (TextView) layout.findViewById(R.id.right_title);
			if(tv != null){
				// An empty MoreHref hides the right title and drops its click listener, so no tap
				// can follow an empty link.
				if(TextUtils.isEmpty(form.MoreHref)){
					tv.setVisibility(View.GONE);
					tv.setOnClickListener(null);
				}else {
					// Without a right title, show the "more" arrow icon instead
					if(TextUtils.isEmpty(form.RightTitle)){
						tv.setText("");
						tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.right_more_nor, 0, 0, 0);
					}else {
						tv.setText(form.RightTitle);
						// Clearing the compound drawables keeps the arrow icon from showing next
						// to real right-title text.
						tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					}
					tv.setVisibility(View.VISIBLE);
					tv.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// MoreHref is read from the form when the tap happens, not when the
							// listener is created.
							Utils.hrefTurnActivity(getActivity(), form.MoreHref);
						}
					});
				}
			}
		}
		return layout;
	}

	@Override
	public <E> void onResume(E item, Bundle args) {
		if (item != null && item instanceof StyleForm) {
		}
	}

	@Override
	public void destroy() {
		super.destroy();
	}

}
