/*
 * Dialog whose whole view tree is built in code during onCreate, from fields set beforehand either
 * directly or by Builder.create. The centre style stacks the title, an optional message, an
 * optional custom view and a button row on a rounded white card. The bottom style only wraps the
 * custom view. Button clicks reach the given DialogInterface listener with this dialog and
 * BUTTON_POSITIVE or BUTTON_NEGATIVE. The static createDialogBtn methods give callers the same
 * button look for their own layouts.
 */
package com.obterix.move.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obterix.move.util.Shape;
import com.obterix.move.util.Utils;

/**
 * 应用统一的对话框：居中样式（标题、内容、自定义View、取消/确定按钮），或底部样式（只显示自定义View，贴底全宽）。
 * 视图在代码中创建，不使用布局文件。按钮点击只回调监听，是否关闭由监听决定；没有监听的按钮点击后关闭对话框。
 */
public class AlertDialog extends Dialog {

	/**
	 * ARGB colours; COLOR_TEXT_SELECTED is used only for buttons created with selected set to
	 * true.
	 */
	private static final int COLOR_TEXT = 0xFF333333;
	private static final int COLOR_TEXT_SELECTED = 0xFFFFB400;
	private static final int COLOR_PRESSED = 0xFFE5E5E5;
	private static final int COLOR_DIVIDER = 0xFFDDDDDD;

	private CharSequence title;
	private CharSequence message;
	private View contentView;
	private CharSequence positiveText;
	private DialogInterface.OnClickListener positiveListener;
	private CharSequence negativeText;
	private DialogInterface.OnClickListener negativeListener;
	/**
	 * Read only in onCreate, so a change after the dialog's views are built does not change its
	 * layout.
	 */
	private boolean bottomStyle = false;

	/**
	 * Null until createCenterContent runs; setTitle checks it, so a title set earlier is only
	 * stored and is applied when the view is built.
	 */
	private TextView titleView;

	public AlertDialog(Context context) {
		super(context, android.R.style.Theme_Dialog);
	}

	/** true：贴底全宽，只显示setView的内容 */
	public void setBottomStyle(boolean bottomStyle) {
		this.bottomStyle = bottomStyle;
	}

	/** 自定义内容，须在show之前设置 */
	public void setView(View view) {
		this.contentView = view;
	}

	@Override
	public void setTitle(CharSequence title) {
		this.title = title;
		if (titleView != null) {
			titleView.setText(title);
			// A null or empty title hides the view, so no blank padded row shows.
			titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	public void setTitle(int titleId) {
		// Resolves the resource text and goes through setTitle(CharSequence), so both overloads
		// share the visibility rule.
		setTitle(getContext().getText(titleId));
	}

	/**
	 * Only the positive and negative constants are stored; any other value is ignored.
	 */
	private void setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener) {
		if (whichButton == DialogInterface.BUTTON_POSITIVE) {
			positiveText = text;
			positiveListener = listener;
		} else if (whichButton == DialogInterface.BUTTON_NEGATIVE) {
			negativeText = text;
			negativeListener = listener;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(bottomStyle ? createBottomContent() : createCenterContent());
		Window window = getWindow();
		if (window != null) {
			// A transparent window background lets the card's rounded corners and the bottom frame
			// show without the theme's background behind them.
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			WindowManager.LayoutParams lp = window.getAttributes();
			if (bottomStyle) {
				lp.width = WindowManager.LayoutParams.MATCH_PARENT;
				lp.gravity = Gravity.BOTTOM;
			} else {
				// For a width of 1080 the dialog is (int)(1080 * 0.85) = 918 pixels wide.
				lp.width = (int) (Shape.getShape().width * 0.85f);
				lp.gravity = Gravity.CENTER;
			}
			window.setAttributes(lp);
		}
	}

	private View createBottomContent() {
		FrameLayout frame = new FrameLayout(getContext());
		if (contentView != null) {
			// addView throws if contentView already has a parent, so a view can sit in only one
			// dialog at a time.
			frame.addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		return frame;
	}

	private View createCenterContent() {
		Context context = getContext();
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		bg.setCornerRadius(Utils.dipDimensionFloat(6));
		root.setBackgroundDrawable(bg);

		int padding = Utils.dipDimensionInteger(16);
		titleView = new TextView(context);
		titleView.setTextColor(COLOR_TEXT);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		titleView.setGravity(Gravity.CENTER);
		titleView.setPadding(padding, padding, padding, 0);
		titleView.setText(title);
		titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
		root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		if (!TextUtils.isEmpty(message)) {
			TextView messageView = new TextView(context);
			messageView.setTextColor(COLOR_TEXT);
			messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			messageView.setGravity(Gravity.CENTER);
			messageView.setPadding(padding, Utils.dipDimensionInteger(24), padding, Utils.dipDimensionInteger(24));
			messageView.setText(message);
			root.addView(messageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		if (contentView != null) {
			// 自定义View放在FrameLayout中，调用方复用View时需先从该FrameLayout移除
			FrameLayout frame = new FrameLayout(context);
			frame.addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			root.addView(frame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		// The divider and button row appear only when at least one button text was set; with
		// neither, the card ends after the content.
		if (positiveText != null || negativeText != null) {
			View divider = new View(context);
			divider.setBackgroundColor(COLOR_DIVIDER);
			root.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
			LinearLayout buttons = new LinearLayout(context);
			buttons.setOrientation(LinearLayout.HORIZONTAL);
			// Negative goes on the left and positive on the right; the 1px vertical line is added
			// only when both exist.
			if (negativeText != null) {
				addButton(buttons, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
			}
			if (positiveText != null && negativeText != null) {
				View line = new View(context);
				line.setBackgroundColor(COLOR_DIVIDER);
				buttons.addView(line, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
			}
			if (positiveText != null) {
				addButton(buttons, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
			}
			root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					Utils.dipDimensionInteger(48)));
		}
		return root;
	}

	private void addButton(LinearLayout buttons, CharSequence text, final DialogInterface.OnClickListener listener,
			final int which) {
		TextView button = createButtonView(getContext(), text, false);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A listener that wants the dialog to close must call dismiss itself.
				if (listener != null) {
					listener.onClick(AlertDialog.this, which);
				} else {
					dismiss();
				}
			}
		});
		// Zero width with weight 1 splits the row equally between the buttons.
		buttons.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
	}

	private static TextView createButtonView(Context context, CharSequence text, boolean selected) {
		TextView button = new TextView(context);
		button.setText(text);
		button.setGravity(Gravity.CENTER);
		button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		button.setTextColor(selected ? COLOR_TEXT_SELECTED : COLOR_TEXT);
		button.setSelected(selected);
		button.setClickable(true);
		StateListDrawable states = new StateListDrawable();
		// The pressed state is added first because StateListDrawable uses the first state that
		// matches; the empty state set matches everything, so it would hide the pressed colour if
		// it came first.
		states.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(COLOR_PRESSED));
		states.addState(new int[] {}, new ColorDrawable(Color.WHITE));
		button.setBackgroundDrawable(states);
		return button;
	}

	/** 创建一个对话框按钮并加入parent */
	public static View createDialogBtn(Context context, ViewGroup parent, ViewGroup.LayoutParams params, int textRes,
			View.OnClickListener listener) {
		return createDialogBtn(context, parent, params, context.getText(textRes), listener, false);
	}

	public static View createDialogBtn(Context context, ViewGroup parent, ViewGroup.LayoutParams params,
			CharSequence text, View.OnClickListener listener) {
		return createDialogBtn(context, parent, params, text, listener, false);
	}

	/**
	 * @param selected true时按钮文字高亮，表示当前选中项
	 * @return 按钮（TextView）
	 */
	public static View createDialogBtn(Context context, ViewGroup parent, ViewGroup.LayoutParams params,
			CharSequence text, View.OnClickListener listener, boolean selected) {
		TextView button = createButtonView(context, text, selected);
		button.setOnClickListener(listener);
		// With a null parent the button is only created and returned; null params use the parent's
		// default layout params.
		if (parent != null) {
			if (params != null) {
				parent.addView(button, params);
			} else {
				parent.addView(button);
			}
		}
		return button;
	}

	/**
	 * Stores settings and copies them into a new AlertDialog on each create;
	 * canceledOnTouchOutside defaults to true.
	 */
	public static class Builder {

		private final Context context;
		private CharSequence title;
		private CharSequence message;
		private View view;
		private CharSequence positiveText;
		private DialogInterface.OnClickListener positiveListener;
		private CharSequence negativeText;
		private DialogInterface.OnClickListener negativeListener;
		private DialogInterface.OnCancelListener onCancelListener;
		private boolean canceledOnTouchOutside = true;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(int titleId) {
			this.title = context.getText(titleId);
			return this;
		}

		public Builder setTitle(CharSequence title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(int messageId) {
			this.message = context.getText(messageId);
			return this;
		}

		public Builder setMessage(CharSequence message) {
			this.message = message;
			return this;
		}

		public Builder setView(View view) {
			this.view = view;
			return this;
		}

		public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
			return setPositiveButton(context.getText(textId), listener);
		}

		public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
			return setNegativeButton(context.getText(textId), listener);
		}

		public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
			this.negativeText = text;
			this.negativeListener = listener;
			return this;
		}

		public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
			this.onCancelListener = listener;
			return this;
		}

		public Builder setCanceledOnTouchOutside(boolean cancel) {
			this.canceledOnTouchOutside = cancel;
			return this;
		}

		public AlertDialog create() {
			AlertDialog dialog = new AlertDialog(context);
			dialog.title = title;
			dialog.message = message;
			dialog.contentView = view;
			// A button whose text was left null is not added.
			if (positiveText != null) {
				dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText, positiveListener);
			}
			if (negativeText != null) {
				dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText, negativeListener);
			}
			dialog.setOnCancelListener(onCancelListener);
			dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
			return dialog;
		}

		public AlertDialog show() {
			AlertDialog dialog = create();
			dialog.show();
			return dialog;
		}
	}
}
