/*
 * Builds the body of a hint-style form from a StyleForm3. onCreate hands the data to getView,
 * which passes it through getFormView's type and style checks to getStyleFormView, and the result
 * becomes the content at full width and wrapped height. State 0 inflates a layout and fills its
 * text with the form's HTML, and state 1 builds a padded, centred LinearLayout around one styled
 * TextView. Any other state, a form whose style is not HINT, or data of another class gives a null
 * view.
 */
package com.obterix.move.style.view;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obterix.move.R;
import com.obterix.move.netprotocol.NdDataConst;
import com.obterix.move.style.form.StyleForm;
import com.obterix.move.style.form.StyleForm3;
import com.obterix.move.util.FontsOverride;
import com.obterix.move.util.Utils;

public class StyleHintFormView extends FormView {

	public StyleHintFormView(Context context) {
		super(context);
	}

	public StyleHintFormView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public Enum<?> getType() {
		// Must match the style that getFormView accepts, since a form reporting any other style
		// produces no content.
		return NdDataConst.FormStyle.HINT;
	}

	@Override
	protected <E> void onCreate(E data, Bundle bundle) {
		super.onCreate(data, bundle);
		// data must be a StyleForm or null, because any other type throws ClassCastException at
		// this cast before getView's instanceof check runs.
		setContentView(getView((StyleForm) data, bundle),
				new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
						FrameLayout.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * 根据数据组装View（提示框用）
	 * 
	 * @param data
	 * @param bundle
	 * @return
	 */
	private <E> View getView(StyleForm data, Bundle bundle) {
		View result = null;
		if (data != null && data instanceof StyleForm) {
			result = getFormView(data, bundle);
		}
		return result;
	}

	/**
	 * 根据formStyle组装View
	 * 
	 * @param styleForm
	 * @return
	 */
	private View getFormView(StyleForm styleForm, Bundle bundle) {
		View result = null;
		// Both the style and the concrete class must agree: a HINT form that is not a StyleForm3
		// still yields null.
		if (styleForm != null && styleForm.getFormStyle() == NdDataConst.FormStyle.HINT
				&& styleForm instanceof StyleForm3) {
			result = getStyleFormView((StyleForm3) styleForm);
		}
		return result;
	}

	/**
	 * 根据Style3处理需要展现的View
	 * 
	 * @param styleForm
	 * @return
	 */
	private View getStyleFormView(StyleForm3 styleForm) {
		View noTitleView = null;
		if (styleForm != null) {
			// State 0 keeps the inflated layout's own text when InnerHtml is null or empty, since
			// the text is only replaced for non-empty HTML.
			if (styleForm.State == 0) {
				noTitleView = View.inflate(getContext(), R.layout.item_none_content, null);
				if (noTitleView != null) {
					TextView txt = (TextView) noTitleView.findViewById(R.id.nonetext);
					if (!TextUtils.isEmpty(styleForm.InnerHtml)) {
						txt.setText(Html.fromHtml(styleForm.InnerHtml));
					}
				}
			} else if (styleForm.State == 1) {
				// State 1 puts 26 dip of padding on every side around the centred text, over the
				// common item background colour.
				LinearLayout hintView = new LinearLayout(getContext());
				hintView.setGravity(Gravity.CENTER);
				int padding = Utils.dipDimensionInteger(26);
				hintView.setPadding(padding, padding, padding, padding);
				hintView.setBackgroundResource(R.color.common_item);
				TextView txtHint = FontsOverride.createTextView(getContext());
				// A null InnerHtml becomes empty text here, unlike state 0, which leaves the
				// layout's text alone.
				txtHint.setText(Html.fromHtml(styleForm.InnerHtml == null ? "" : styleForm.InnerHtml));
				txtHint.setGravity(Gravity.CENTER);
				// Adds 11 pixels between lines with a multiplier of 1, so each line grows by a
				// fixed amount rather than by a ratio.
				txtHint.setLineSpacing(11, 1);
				txtHint.setTextColor(getResources().getColor(R.color.common_subtitle_color));
				txtHint.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
				hintView.addView(txtHint, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 
						LinearLayout.LayoutParams.WRAP_CONTENT));
				noTitleView = hintView;
			}
		}
		// Null for any State other than 0 or 1.
		return noTitleView;
	}

	@Override
	public <E> void onResume(E model, Bundle bundle) {
		if (null != model && model instanceof StyleForm) {
		
		}
	}

	@Override
	public void destroy() {
		super.destroy();
	}

}
