/*
 * Builds a single text notice form for the TOAST_TEXT style. addContent turns a ToastText into
 * either the shared empty-content placeholder or a padded white panel of centred text, chosen by
 * its type. The result is added full width to the content area.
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
import com.obterix.move.style.data.Message;
import com.obterix.move.style.data.ToastText;
import com.obterix.move.util.Dimens;
import com.obterix.move.util.TextViewFactory;

public class StyleToastTxtFormView extends FormView {

	public StyleToastTxtFormView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StyleToastTxtFormView(Context context) {
		super(context);
	}

	@Override
	public Enum<?> getFormStyle() {
		return NdDataConst.FormStyle.TOAST_TEXT;
	}

	@Override
	protected <E> void addContent(E data, Bundle args) {
		super.addContent(data, args);
		// The cast requires data to be a Message or null. The later checks then require the
		// TOAST_TEXT style and a ToastText instance; otherwise no view is built.
		View itemView = buildToastView((Message) data, args);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		addContentView(itemView, params);
	}

	private <E> View buildToastView(Message data, Bundle args) {
		View itemView = null;
		if ((data != null) && (data instanceof Message)) {
			itemView = buildToastMessage(data, args);
		}
		return itemView;
	}

	private View buildToastMessage(Message data, Bundle args) {
		View itemView = null;
		if (data != null && data.getStyle() == NdDataConst.FormStyle.TOAST_TEXT && (data instanceof ToastText)) {
			itemView = buildToastContent((ToastText) data);
		}

		return itemView;
	}

	private View buildToastContent(ToastText toast) {
		View itemView = null;
		if (toast == null)
			return null;
		// Type 0 reuses the item_none_content placeholder with the HTML text, type 1 builds a
		// white panel, and any other type returns null.
		if (toast.type == 0 ) {
			View view = View
					.inflate(getContext(), R.layout.item_none_content, null);
			if (view != null) {
				TextView tv = (TextView) view.findViewById(R.id.nonetext);
				// Empty text keeps the placeholder's default text from the layout.
				if(!TextUtils.isEmpty(toast.text)) {
					tv.setText(Html.fromHtml(toast.text));
				}
				itemView = view;
			}
		}else if(toast.type == 1) {
			LinearLayout linear = new LinearLayout(getContext());
			linear.setGravity(Gravity.CENTER);
			int pad = Dimens.dpToPx(26);
			// 26dp padding on every side, around text that is centred in the panel and within its
			// own lines.
			linear.setPadding(pad, pad, pad, pad);
			linear.setBackgroundResource(R.color.common_white);
			TextView toastTxt = TextViewFactory.create(getContext());
			if(!TextUtils.isEmpty(toast.text)) {
				toastTxt.setText(Html.fromHtml(toast.text));
			}
			toastTxt.setGravity(Gravity.CENTER);
			// Adds 11 pixels between lines on top of the normal line height.
			toastTxt.setLineSpacing(11, 1.0f);
			toastTxt.setTextColor(getResources().getColor(R.color.common_subtitle_color));
			// Colour and size are fixed here rather than taken from the message.
			toastTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			linear.addView(toastTxt, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			itemView = linear;
		}
		return itemView;
	}

	@Override
	public <E> void onDataLoaded(E t, Bundle args) {
        Message message = null;
        if ((t != null) && (t instanceof Message)) {
            message = (Message) t;
        }
	}

	@Override
	public void onRelease() {
		super.onRelease();
	}

}
