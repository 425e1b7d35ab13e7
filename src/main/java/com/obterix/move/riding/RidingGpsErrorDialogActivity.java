/*
 * Shows an alert about GPS reception problems during a ride and finishes the activity once the
 * user answers or cancels. onCreate narrows the window to 85% of the display width, then
 * showDialog builds and shows the dialog. The dialog reference is kept in a field so the button
 * handlers and onDestroy can dismiss it.
 */
package com.obterix.move.riding;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.WindowManager;

import com.obterix.move.dialog.AlertDialog;
import com.obterix.move.setting.WhitelistSetting;
import com.obterix.move.util.PreferenceUtils;

/***
 * 骑行出现Gps接收问题后提醒对话框
 * 
 */

public class RidingGpsErrorDialogActivity extends Activity {

	private AlertDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 调整宽度
		Display display = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams wmp = getWindow().getAttributes();
		// For example, a display 1080 pixels wide gives a 918-pixel window; the int cast drops any
		// fraction.
		wmp.width = (int) (display.getWidth() * 0.85f);
		getWindow().setAttributes(wmp);

		showDialog();
	}

	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("发现当前运动GPS接收异常，导致轨迹不完整，请查看解决方法。");
		builder.setPositiveButton("查看解决", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (RidingGpsErrorDialogActivity.this.dialog != null) {
					RidingGpsErrorDialogActivity.this.dialog.dismiss();
				}
				// Sets the white_list_setting show state to true, then opens WhitelistSetting and
				// finishes, so this activity does not stay behind it.
				PreferenceUtils.setShowState(PreferenceUtils.ShowType.white_list_setting, true);
				startActivity(new Intent(RidingGpsErrorDialogActivity.this, WhitelistSetting.class));
				RidingGpsErrorDialogActivity.this.finish();
			}
		});
		builder.setNegativeButton("忽略", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (RidingGpsErrorDialogActivity.this.dialog != null) {
					RidingGpsErrorDialogActivity.this.dialog.dismiss();
				}
				RidingGpsErrorDialogActivity.this.finish();
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// A cancelled dialog is already closing, so only the reference is dropped, which
				// stops onDestroy from dismissing it a second time.
				if (RidingGpsErrorDialogActivity.this.dialog != null) {
					RidingGpsErrorDialogActivity.this.dialog = null;
				}
				RidingGpsErrorDialogActivity.this.finish();
			}
		});
		dialog = builder.create();
		dialog.show();
	}

	@Override
	protected void onDestroy() {
		if(dialog != null){
			dialog.dismiss();
			dialog = null;
		}
		super.onDestroy();
	}

}
