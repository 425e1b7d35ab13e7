/*
 * Shares content described by a ShareHelper.ShareData that arrives in the intent extras under
 * SHAREDATA. When its platform is unset (0 or SHARE_PLATFORM_NONE), a bottom-styled dialog offers
 * four platform buttons; each click writes the chosen platform into the data and shares.
 * Dismissing that dialog finishes the activity. In every other case, including when no data was
 * passed, the data goes straight to shareHelper and sharing starts immediately. Activity results
 * are forwarded to ShareHelper, and enter and exit transitions are disabled.
 */
package com.obterix.move;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obterix.move.dialog.AlertDialog;
import com.obterix.move.systembar.SystemBarHelper;
import com.obterix.move.umeng.ShareHelper;
import com.obterix.move.util.Utils;

public class ShareActivity extends BaseActivity{

	public static final String SHAREDATA = "sharedata";
	private ShareHelper shareHelper;
	private ShareHelper.ShareData shareData;
	/**
	 * True when the intent already named a platform, so no picker was shown.
	 */
	private boolean isShareAppoint = false;
	private AlertDialog dialog;
	
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A click is handled only when Utils.isActionEnable allows the action for this view's
			// hash code with 1000.
			if(Utils.isActionEnable(v.hashCode(), 1000)){
				switch (v.getId()) {
				case R.id.share_weixin:
					share2Platform(ShareHelper.SHARE_PLATFORM_WEIXIN);
					break;
				case R.id.share_weixincircle:
					share2Platform(ShareHelper.SHARE_PLATFORM_WEIXINCIRCLE);
					break;
				case R.id.share_qq:
					share2Platform(ShareHelper.SHARE_PLATFORM_QQ);
					break;
				case R.id.share_sina:
					share2Platform(ShareHelper.SHARE_PLATFORM_SINA);
					break;
				default:
					break;
				}
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SystemBarHelper.setSystemBarTransparent(this);
		disableFlingExit();
		initShareData();
		// platform 0 or 1 means the user still has to pick one
		if(shareData != null 
				&& (shareData.sharePlatform == 0
				|| shareData.sharePlatform == ShareHelper.SHARE_PLATFORM_NONE)){
			isShareAppoint = false;
			showDialog(0);
		} else {
			isShareAppoint = true;
			shareHelper.setShareData(shareData);
			shareHelper.share();
		}
	}
	
	private void initShareData(){
		shareHelper = new ShareHelper(this);
		Intent intent = getIntent();
		if(intent != null){
			Bundle bundle = intent.getExtras();
			if(bundle != null){
				shareData = (ShareHelper.ShareData) bundle.getSerializable(SHAREDATA);
			}
		}
	}
	
	@Override
	@Deprecated
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 0:
			dialog = new AlertDialog.Builder(this).create();
			dialog.setBottomStyle(true);
			dialog.setView(getContentView());
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if(dialog != null){
						dialog.dismiss();
					}
					finish();
				}
			});
			break;
		default:
			break;
		}
		return dialog;
	}
	
	private View getContentView(){
		View layout = View.inflate(this, R.layout.dialog_share, null);
		layout.findViewById(R.id.share_weixin).setOnClickListener(onClickListener);
		layout.findViewById(R.id.share_weixincircle).setOnClickListener(onClickListener);
		layout.findViewById(R.id.share_qq).setOnClickListener(onClickListener);
		layout.findViewById(R.id.share_sina).setOnClickListener(onClickListener);
		return layout;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(shareHelper != null){
			shareHelper.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	
	@Override
	protected void exitAnimation() {
		// overridePendingTransition(0, 0) removes the transition animation.
		overridePendingTransition(0, 0);
	}
	
	@Override
	protected void enterAnimation() {
		overridePendingTransition(0, 0);
	}
	
	/**
	 * Does nothing when either the data or the helper is null; otherwise it overwrites the
	 * platform and shares.
	 */
	private void share2Platform(int platform){
		if(shareData != null && shareHelper != null){
			shareData.sharePlatform = platform;
			shareHelper.setShareData(shareData);
			shareHelper.share();
		}
	}
}
