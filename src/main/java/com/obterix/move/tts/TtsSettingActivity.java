/*
 * Builds the voice-announcement settings screen: an on/off toggle, a frequency row shown only
 * while the toggle is on, and a voice chooser. onCreate fills the picker lists, binds the views to
 * one shared click listener, then shows the values held by the TtsSettingHelper singleton. setData
 * indexes those lists, so initData must run first. Each change is saved through the helper at
 * once. Voice changes also reach BaiduTtsManager. Frequency changes also play a sample
 * announcement through playTts.
 */
package com.obterix.move.tts;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.model.IPickerViewData;
import com.obterix.move.BaseActivity;
import com.obterix.move.R;
import com.obterix.move.dialog.AlertDialog;
import com.obterix.move.systembar.SystemBarHelper;
import com.obterix.move.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TtsSettingActivity extends BaseActivity {
	private TextView ttsRateValue, ttsLauguageValue;
	private View ttsRatePanel,checkMileageTts;
	private TtsSettingHelper setting;
	private AlertDialog mAlertDialog;
	/**
	 * Category labels for the first picker column. Position 0 is mileage and position 1 is time,
	 * matching the rateType values stored by the helper.
	 */
	private ArrayList<MyPickerViewData> options1Items = new ArrayList<MyPickerViewData>();
	/**
	 * One label list per category, in the same order as options1Items. A label's position is the
	 * index stored as mileageRate or timeRate, so it must stay aligned with getRateValue's tables.
	 */
	private ArrayList<ArrayList<String>> options2Items = new ArrayList<ArrayList<String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tts_settings);
		SystemBarHelper.setSystemBarTransparent(this);
		SystemBarHelper.adjustTopHeight(findViewById(R.id.topBar));

		// Order matters: setData reads views found by initView and lists filled by initData.
		initData();
		initView();
		setData();
	}

	/**
	 * Row 0 has four mileage labels and row 1 has three time labels. Index 1 of row 0 maps to 5000
	 * in getRateValue, and index 1 of row 1 maps to 600.
	 */
	private void initData() {
		options1Items.add(new MyPickerViewData("按照里程"));
		options1Items.add(new MyPickerViewData("按照时间"));

		ArrayList<String> options2Items_01 = new ArrayList<String>();
		options2Items_01.add("1公里");
		options2Items_01.add("5公里");
		options2Items_01.add("10公里");
		options2Items_01.add("30公里");

		ArrayList<String> options2Items_02 = new ArrayList<String>();
		options2Items_02.add("5分钟");
		options2Items_02.add("10分钟");
		options2Items_02.add("30分钟");

		options2Items.add(options2Items_01);
		options2Items.add(options2Items_02);

		setting = TtsSettingHelper.getInstance();
	}

	private void initView() {
		findViewById(R.id.common_back).setOnClickListener(onItemClickListener);
		((TextView) findViewById(R.id.name_label)).setText("语音设置");

		findViewById(R.id.panel_mileage_tts).setOnClickListener(
				onItemClickListener);
		checkMileageTts = findViewById(R.id.check_mileage_tts);
		checkMileageTts.setOnClickListener(onItemClickListener);

		ttsRatePanel = findViewById(R.id.panel_tts_rate);
		ttsRatePanel.setOnClickListener(onItemClickListener);
		ttsRateValue = (TextView) findViewById(R.id.tts_rate_value);

		findViewById(R.id.panel_tts_lauguage)
				.setOnClickListener(onItemClickListener);
		ttsLauguageValue = (TextView) findViewById(R.id.tts_lauguage_value);
	}

	private void setData() {
		boolean isMileageTts = setting.isMileageTts();
		checkMileageTts.setSelected(setting.isMileageTts());
		// The frequency row is hidden whenever mileage announcements are off.
		ttsRatePanel.setVisibility(isMileageTts ? View.VISIBLE : View.GONE);

		int rateType = setting.getRateType();
		int mileageRate = setting.getMileageRate();
		int timeRate = setting.getTimeRate();

		// rate type 0: by mileage, otherwise by time
		if (rateType == 0) {
			// The stored index must lie within the row's list, or get throws
			// IndexOutOfBoundsException. Only the index for the active category is shown.
			ttsRateValue.setText(options2Items.get(rateType).get(mileageRate));
		} else {
			ttsRateValue.setText(options2Items.get(rateType).get(timeRate));
		}

		int lauguageType = setting.getLauguageType();
		setLauguageValue(lauguageType);
	}

	/**
	 * Opens the two-column picker at the current category and that category's own stored index. On
	 * confirm, it saves the new index for the chosen category and keeps the other category's last
	 * stored index.
	 */
	private void showTteRateView() {
		int rateType = setting.getRateType();
		int mileageRate = setting.getMileageRate();
		int timeRate = setting.getTimeRate();

		Map<String, Integer> options2Selectedmap = new HashMap<String, Integer>();
		Map<String, Integer> options3Selectedmap = new HashMap<String, Integer>();
		int size2 = options2Items.size();
		int size3 = 0;
		// size3 is 0, so the inner loop never runs and options3Selectedmap stays empty. Every row
		// of options2Selectedmap is first set to 0.
		for (int i = 0; i < size2; i++) {
			options2Selectedmap.put("" + i, 0);
			for (int j = 0; j < size3; j++) {
				options3Selectedmap.put(i + "_" + j, 0);
			}
		}
		// Both rows are then overridden to 1.
		options2Selectedmap.put("0", 1);
		options2Selectedmap.put("1", 1);

		OptionsPickerView pvOptions = new OptionsPickerView.Builder(this,
				new OptionsPickerView.OnOptionsSelectListener() {

					@Override
					public void onOptionsSelect(int options1, int options2,
							int options3, View v) {
						String text = options2Items.get(options1).get(options2);
						ttsRateValue.setText(text);
						// The other index comes from values captured when the picker was built.
						// For example, with stored mileageRate 1 and timeRate 2, choosing row 1,
						// item 0 saves (1, 1, 0).
						if (options1 == 0) {
							setting.setRateSetting(options1, options2, timeRate);
							playTts(options1, options2, timeRate);
						} else {
							setting.setRateSetting(options1, mileageRate,
									options2);
							playTts(options1, mileageRate, options2);
						}
					}
				})

				.setTitleText("播报频率").setContentTextSize(20)
				.setDividerColor(getResources().getColor(R.color.common_yellow))
				.setSelectOptionsMap(options2Selectedmap, options3Selectedmap)
				.setSelectOptions(rateType,
						rateType == 0 ? mileageRate : timeRate)
				.setBgColor(getResources().getColor(R.color.common_item))
				.setTitleBgColor(getResources().getColor(R.color.common_background))
				.setTitleColor(getResources().getColor(R.color.common_white))
				.setCancelColorSelector(getResources().getColorStateList(R.color.common_color_text_selector))
				.setSubmitColorSelector(getResources().getColorStateList(R.color.common_btn_yellow_selector))
				.setTextColorCenter(getResources().getColor(R.color.common_yellow))
				.isCenterLabel(false)
				.setBackgroundId(getResources().getColor(R.color.transparent_background))
				.build();

		// Passing two lists makes the second column show the list belonging to the selected
		// first-column row.
		pvOptions.setPicker(options1Items, options2Items);
		pvOptions.show();
	}

	private void showLauguageDialog() {
		// A new dialog is built on each open and replaces mAlertDialog, so the button callbacks
		// dismiss the one currently shown.
		mAlertDialog = new AlertDialog.Builder(TtsSettingActivity.this).create();
		mAlertDialog.setView(createDialogView());
		mAlertDialog.setBottomStyle(true);
		mAlertDialog.show();
	}

	private View.OnClickListener onItemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.panel_mileage_tts:
			case R.id.check_mileage_tts:
				// The new state is derived from the stored value, not the view's selection. The
				// view, the panel and storage are then updated together.
				boolean isMileageTts = !setting.isMileageTts();
				checkMileageTts.setSelected(isMileageTts);
				ttsRatePanel.setVisibility(isMileageTts ? View.VISIBLE
						: View.GONE);
				setting.setMileageTts(isMileageTts);
				break;
			case R.id.panel_tts_rate:
				showTteRateView();
				break;
			case R.id.panel_tts_lauguage:
				showLauguageDialog();
				break;
			case R.id.common_back:
				finish();
				break;
			}
		}
	};

	class MyPickerViewData implements IPickerViewData {

		private String text;

		public MyPickerViewData(String text) {
			this.text = text;
		}

		@Override
		public String getPickerViewText() {
			return text;
		}
	}

	/**
	 * Builds three full-width rows of equal height: two voice choices and cancel. The extra bottom
	 * margin after the second row separates cancel from the choices. The final boolean marks the
	 * currently stored voice.
	 */
	private View createDialogView() {
		LinearLayout parentView = new LinearLayout(this);
		parentView.setOrientation(LinearLayout.VERTICAL);
		parentView.setBackgroundResource(R.color.common_background);
		int height = Utils.dipDimensionInteger(50);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				height);
		layoutParams.bottomMargin = Utils.dipDimensionInteger(2);
		LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				height);
		layoutParams1.bottomMargin = Utils.dipDimensionInteger(7);
		LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				height);

		AlertDialog.createDialogBtn(this, parentView, layoutParams, "普通话女生", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mAlertDialog != null) {
					mAlertDialog.dismiss();
				}
				// The label, the stored type and the speaker passed to BaiduTtsManager all use the
				// same value, 0 here.
				setLauguageValue(0);
				setting.setLauguageType(0);
				BaiduTtsManager.setSpeaker("0");
			}
		}, setting.getLauguageType() == 0);

		AlertDialog.createDialogBtn(this, parentView, layoutParams1, "普通话男生", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mAlertDialog != null) {
					mAlertDialog.dismiss();
				}
				setLauguageValue(1);
				setting.setLauguageType(1);
				BaiduTtsManager.setSpeaker("1");
			}
		}, setting.getLauguageType() == 1);

		// Cancel only closes the dialog and leaves the stored voice unchanged.
		AlertDialog.createDialogBtn(this, parentView, layoutParams2, R.string.cancel, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mAlertDialog != null) {
					mAlertDialog.dismiss();
				}
			}
		});

		return parentView;
	}

	/**
	 * Any type other than 0 shows the second voice label.
	 */
	private void setLauguageValue(int lauguageType) {
		ttsLauguageValue.setText(lauguageType == 0 ? "普通话女生" : "普通话男生");
	}

	/**
	 * Turns the chosen frequency into both a distance and a time, linked by the fixed ratio
	 * timePer. For example, mileage index 1 gives 5000, and 5000 / 5.5555… = 900. Time index 1
	 * gives 600, and 600 × 5.5555… ≈ 3333.3.
	 */
	private void playTts(int rateType, int mileageRate, int timeRate) {
		double timePer = 5.555555555555555;
		double time, mileage;

		if (rateType == 0) {
			mileage = setting.getRateValue(rateType, mileageRate);
			time = mileage / timePer;
		} else {
			time = setting.getRateValue(rateType, timeRate);
			mileage = time * timePer;
		}
		BaiduTtsManager.playTts(rateType, mileage, time, timePer);
	}
}
