package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Android-PickerView OptionsPickerView the app used (with per-option remembered
 * second-column selections): a bottom dialog with a title bar (cancel, title, confirm) and two
 * linked columns (platform NumberPickers). Changing the first column refills the second, whose
 * selection comes from the select-options map ("i" gives the second-column index under first
 * option i). Confirm reports the chosen indexes to the OnOptionsSelectListener.
 */
public class OptionsPickerView<T> {
	private final Builder builder;
	private List<T> options1;
	private List<List<T>> options2;
	private Dialog dialog;
	private NumberPicker column1;
	private NumberPicker column2;

	public interface OnOptionsSelectListener {
		void onOptionsSelect(int options1, int options2, int options3, View v);
	}

	private OptionsPickerView(Builder builder) {
		this.builder = builder;
	}

	/**
	 * The columns are filled only when the dialog is first built, so lists passed after the first
	 * show are stored but never displayed; the library's setPicker refills its wheels at once.
	 */
	public void setPicker(List<T> options1, List<List<T>> options2) {
		this.options1 = options1 == null ? new ArrayList<T>() : options1;
		this.options2 = options2;
	}

	public void show() {
		if (dialog == null) {
			dialog = createDialog();
		}
		dialog.show();
	}

	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	public boolean isShowing() {
		return dialog != null && dialog.isShowing();
	}

	private static String text(Object item) {
		if (item instanceof IPickerViewData) {
			return ((IPickerViewData) item).getPickerViewText();
		}
		return String.valueOf(item);
	}

	private static String[] texts(List<?> items) {
		String[] array = new String[items.size()];
		for (int i = 0; i < array.length; i++) {
			array[i] = text(items.get(i));
		}
		return array;
	}

	private void fillColumn(NumberPicker picker, List<?> items, int selected) {
		picker.setDisplayedValues(null);
		if (items == null || items.isEmpty()) {
			picker.setMinValue(0);
			picker.setMaxValue(0);
			picker.setVisibility(View.GONE);
			return;
		}
		picker.setVisibility(View.VISIBLE);
		picker.setMinValue(0);
		picker.setMaxValue(items.size() - 1);
		picker.setDisplayedValues(texts(items));
		picker.setValue(Math.max(0, Math.min(items.size() - 1, selected)));
		// NumberPicker.setTextColor exists only from API 29, so on older devices the centre text
		// colour is dropped; the library colours its wheels on every version.
		if (builder.textColorCenter != null && android.os.Build.VERSION.SDK_INT >= 29) {
			picker.setTextColor(builder.textColorCenter);
		}
	}

	private int rememberedSecond(int first) {
		if (builder.option2Map != null && builder.option2Map.get(String.valueOf(first)) != null) {
			return builder.option2Map.get(String.valueOf(first));
		}
		return 0;
	}

	private Dialog createDialog() {
		Context context = builder.context;
		float density = context.getResources().getDisplayMetrics().density;
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		if (builder.bgColor != null) {
			root.setBackgroundColor(builder.bgColor);
		}

		LinearLayout titleBar = new LinearLayout(context);
		titleBar.setGravity(Gravity.CENTER_VERTICAL);
		if (builder.titleBgColor != null) {
			titleBar.setBackgroundColor(builder.titleBgColor);
		}
		int pad = (int) (12 * density);
		TextView cancel = new TextView(context);
		cancel.setText("取消");
		cancel.setPadding(pad, pad, pad, pad);
		if (builder.cancelColor != null) {
			cancel.setTextColor(builder.cancelColor);
		}
		TextView title = new TextView(context);
		title.setText(builder.titleText);
		title.setGravity(Gravity.CENTER);
		if (builder.titleColor != null) {
			title.setTextColor(builder.titleColor);
		}
		TextView submit = new TextView(context);
		submit.setText("确定");
		submit.setPadding(pad, pad, pad, pad);
		if (builder.submitColor != null) {
			submit.setTextColor(builder.submitColor);
		}
		titleBar.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		titleBar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		titleBar.addView(submit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		LinearLayout columns = new LinearLayout(context);
		column1 = new NumberPicker(context);
		column2 = new NumberPicker(context);
		column1.setWrapSelectorWheel(false);
		column2.setWrapSelectorWheel(false);
		columns.addView(column1, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		columns.addView(column2, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		root.addView(columns, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		fillColumn(column1, options1, builder.option1);
		fillColumn(column2, secondItems(column1.getValue()), builder.option2);
		column1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				fillColumn(column2, secondItems(newVal), rememberedSecond(newVal));
			}
		});

		final Dialog d = new Dialog(context);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setContentView(root);
		Window window = d.getWindow();
		if (window != null) {
			window.setGravity(Gravity.BOTTOM);
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			window.setBackgroundDrawable(new ColorDrawable(builder.backgroundId != null ? builder.backgroundId : Color.TRANSPARENT));
		}
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				d.dismiss();
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (builder.listener != null) {
					int o2 = column2.getVisibility() == View.VISIBLE ? column2.getValue() : 0;
					builder.listener.onOptionsSelect(column1.getValue(), o2, 0, v);
				}
				d.dismiss();
			}
		});
		return d;
	}

	private List<T> secondItems(int first) {
		if (options2 == null || first < 0 || first >= options2.size()) {
			return null;
		}
		return options2.get(first);
	}

	public static class Builder {
		private final Context context;
		private final OnOptionsSelectListener listener;
		private String titleText = "";
		/**
		 * Only contentTextSize, dividerColor, option3Map and centerLabel are kept here, and
		 * nothing reads them, because the columns are platform NumberPickers; the library applies
		 * text size, divider colour and label placement to its wheels.
		 */
		private int contentTextSize = 18;
		private Integer dividerColor, bgColor, titleBgColor, titleColor, textColorCenter, backgroundId;
		private ColorStateList cancelColor, submitColor;
		private Map<String, Integer> option2Map, option3Map;
		private int option1, option2;
		private boolean centerLabel = true;

		public Builder(Context context, OnOptionsSelectListener listener) {
			this.context = context;
			this.listener = listener;
		}

		public Builder setTitleText(String text) { titleText = text; return this; }
		/** Option text size in sp. */
		public Builder setContentTextSize(int size) { contentTextSize = size; return this; }
		public Builder setDividerColor(int color) { dividerColor = color; return this; }
		/** Remembered second-column index per first option ("i"), and third-column index per "i_j". */
		public Builder setSelectOptionsMap(Map<String, Integer> option2Map, Map<String, Integer> option3Map) {
			this.option2Map = option2Map;
			this.option3Map = option3Map;
			return this;
		}
		public Builder setSelectOptions(int option1, int option2) { this.option1 = option1; this.option2 = option2; return this; }
		public Builder setBgColor(int color) { bgColor = color; return this; }
		public Builder setTitleBgColor(int color) { titleBgColor = color; return this; }
		public Builder setTitleColor(int color) { titleColor = color; return this; }
		public Builder setCancelColorSelector(ColorStateList colors) { cancelColor = colors; return this; }
		public Builder setSubmitColorSelector(ColorStateList colors) { submitColor = colors; return this; }
		public Builder setTextColorCenter(int color) { textColorCenter = color; return this; }
		public Builder isCenterLabel(boolean center) { centerLabel = center; return this; }
		/** Colour of the dimmed area around the picker. */
		public Builder setBackgroundId(int color) { backgroundId = color; return this; }

		public OptionsPickerView build() {
			return new OptionsPickerView(this);
		}
	}
}
