/*
 * Lets the user enter a nickname and change their avatar, and keeps the results in static fields
 * of AccountEditActivity (newName, newAvatar, avatarBitmap, updateType, newUser), which act as
 * state shared between the account-edit pages. Avatar taps go to ChangeAvatarHelper, and this
 * activity must forward onActivityResult to it so the camera, album and crop results arrive. On
 * confirm, a new user's nickname is posted to the user-edit URL, and on success the flow moves on
 * to GenderAgeEditActivity; other users just close the page. New users cannot leave through the
 * back key or a fling.
 */
package com.obterix.move.account;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obterix.move.BaseActivity;
import com.obterix.move.R;
import com.obterix.move.RequestConst;
import com.obterix.move.download.UploadHelper;
import com.obterix.move.drawable.BitmapHelper;
import com.obterix.move.home.HomeActivity;
import com.obterix.move.netprotocol.AccountEditData;
import com.obterix.move.pullover.DataPullover;
import com.obterix.move.pullover.DrawablePullover;
import com.obterix.move.pullover.OnPullDataListener;
import com.obterix.move.systembar.SystemBarHelper;
import com.obterix.move.util.ToastHelper;
import com.obterix.move.util.URLEmender;
import com.obterix.move.util.Utils;
import com.obterix.move.view.StyleAvatarView;
import com.obterix.move.netprotocol.BaseNdData;

import java.net.URLEncoder;

/**
 * 编辑昵称Activity
 */
public class AvatarNameEditActivity extends BaseActivity implements View.OnClickListener {
	private StyleAvatarView avatarView ;
	private EditText edit;
	private ChangeAvatarHelper mChangeAvatarHelper;
	// 拉取器
	private DataPullover mDataPullover;
	private DrawablePullover mDrawablePullover;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_avatar_name_edit);
		SystemBarHelper.setSystemBarTransparent(this);
		SystemBarHelper.adjustTopHeight(findViewById(R.id.root_panel));
		// 初使化拉取器
		initData();
		initView();
		setData();
	}

	/** 数据的初使化 */
	private void initData() {
		// 初使化拉取器
		mDataPullover = new DataPullover();
		mDrawablePullover = new DrawablePullover();
	}

	/** 控件的初使化 */
	private void initView() {
		TextView next = (TextView) findViewById(R.id.btn_next);
		next.setOnClickListener(this);
		// New users see "next" because confirming continues their registration flow; others see a
		// plain confirm.
		next.setText( AccountEditActivity.newUser ? R.string.next : R.string.common_btn_confirm);
		avatarView = (StyleAvatarView) findViewById(R.id.avatar);
		avatarView.setDrawablePullover(mDrawablePullover);
		avatarView.setOnClickListener(this);
		avatarView.setImgDownLoadListener(new StyleAvatarView.OnImgDownloadListener() {

			@Override
			public void onSuccess(Drawable drawable) {
				// Caches the downloaded avatar in the shared static so setData and later pages can
				// show it without loading it again.
				AccountEditActivity.avatarBitmap = BitmapHelper.drawable2Bitmap(drawable);
			}
		});
		edit = (EditText) findViewById(R.id.edit);
		findViewById(R.id.clear).setOnClickListener(this);
		// The helper shares this activity's DataPullover, so its requests end when onDestroy
		// destroys that pullover.
		mChangeAvatarHelper = new ChangeAvatarHelper(this, mDataPullover, mOnSetPicListener, avatarView);
	}
	
	/** 设置数据显示 */
	private void setData() {
		if(!TextUtils.isEmpty(AccountEditActivity.newName)){
			// The current name is shown only as a hint, so the field starts empty and save() keeps
			// the old name unless something is typed.
			edit.setHint(AccountEditActivity.newName);
		}
		// A new user with an avatar URL loads it from the network; otherwise any bitmap already
		// cached in the shared static is shown.
		if(AccountEditActivity.newUser && !TextUtils.isEmpty(AccountEditActivity.newAvatar)){
			avatarView.setAvatarUrl(AccountEditActivity.newAvatar);
		}else if(AccountEditActivity.avatarBitmap != null){
			avatarView.setAvatarBitmap(AccountEditActivity.avatarBitmap);
		}
	}
	
	private void save(){
		String newName = edit.getText().toString();
		// Empty input leaves newName and updateType as they were. Whichever of a name save or an
		// avatar pick happens last decides updateType.
		if(!TextUtils.isEmpty(newName)){
			AccountEditActivity.newName = newName;
			AccountEditActivity.updateType = AccountEditActivity.UPDATE_TYPE_NAME;
		}
		if(AccountEditActivity.newUser){
			saveUserData();
		}else{
			onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks are handled only when Utils.isActionEnable, keyed on this view's hash code with
		// 1000, returns true; otherwise the tap is ignored.
		if (Utils.isActionEnable(v.hashCode(), 1000)) {
			switch (v.getId()) {
			case R.id.btn_next:
				save();
				break;
			case R.id.avatar:
				// Hides the soft keyboard before the picker dialog opens over it.
				Utils.hiddenKeyboard(this);
				if(mChangeAvatarHelper != null){
					mChangeAvatarHelper.showDialog();
				}
				break;
			case R.id.clear:
				edit.setText("");
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		if (mDataPullover != null) {
			mDataPullover.destroy();
			// Nulled so the guard above skips a second release.
			mDataPullover = null;
		}
		if(mDrawablePullover != null){
			mDrawablePullover.releaseHolderCache();
			mDrawablePullover.releaseResource();
            mDrawablePullover.destroy();
            mDrawablePullover = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes every key, back included, so a new user cannot leave in the
		// middle of registration.
		if(AccountEditActivity.newUser)
			return true;
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onFlingExitExcute() {
		//非新用户才有效，上个页面不退出,均不退出
		if(!AccountEditActivity.newUser){
			onBackPressed();
		}
		// Returns false in both cases; only non-new users are actually closed by a fling.
		return false;
	}
	
	@Override
	public void onBackPressed() {
		Utils.hiddenKeyboard(this);
		finish();
		super.onBackPressed();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(mChangeAvatarHelper != null){
			// ChangeAvatarHelper handles only its own request codes and ignores the rest.
			mChangeAvatarHelper.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	private ChangeAvatarHelper.OnSetPicListener mOnSetPicListener = new ChangeAvatarHelper.OnSetPicListener(){
		@Override
		public void onSetPicListener(Bitmap bitmap) {
			if (bitmap != null) {
				// A null bitmap, such as a crop with no data, changes neither the cached avatar
				// nor updateType.
				AccountEditActivity.avatarBitmap = bitmap;
				AccountEditActivity.updateType = AccountEditActivity.UPDATE_TYPE_AVATAR;
			}
		}
		@Override
		public void onUpdateSuccess() {
		}
		@Override
		public void onUpdateFail() {
		}
		
	};
	
	/** 保存用户信息 */
	private void saveUserData() {
		showWaiting(1);
		byte[] uploadData = null;
		try {
			// On an encoding exception uploadData stays null, and the request below is still sent
			// with that null body.
			uploadData = UploadHelper.encode(new UploadHelper.UploadEntity("nickname", URLEncoder.encode(AccountEditActivity.newName)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		mDataPullover.pullNdData4Post(DataPullover.Protocol.ACT,
				URLEmender.appendParams(RequestConst.URL_USER_EDIT),
				AccountEditData.class, null, null,
				new OnPullDataListener<AccountEditData>() {
					@Override
					public void onPulled(AccountEditData ndData,
							com.obterix.move.pullover.DataPullover.PullFlag flag) {
						hideWaiting();
						if(ndData != null){
							// Both the protocol state code and Status == 1 must match for success;
							// anything else keeps the user on this page.
							if (ndData.stateCode == BaseNdData.RESULT_SUCCSSED && ndData.Status == 1) {
								AccountEditActivity.updateUserInfo(AvatarNameEditActivity.this, ndData);
								//用户信息需要更新
								AccountCenterActivity.needUpdate = true;
								HomeActivity.needUpdateAccountCenter = true;
								hideWaiting();
								// The next page is started before this one closes, so the flow
								// moves forward without returning to the previous screen.
								startActivity(new Intent(AvatarNameEditActivity.this,GenderAgeEditActivity.class));
								AvatarNameEditActivity.this.onBackPressed();
							} 
							// The server's Description is shown whether or not the update
							// succeeded.
							if(!TextUtils.isEmpty(ndData.Description)){
								ToastHelper.toastView(ndData.Description, Gravity.CENTER, Toast.LENGTH_SHORT);
							}
						}
					}
					@Override
					public void onError(
							int errorCode,
							com.obterix.move.pullover.DataPullover.PullFlag flag) {
						hideWaiting();
						// A failed request shows AccountEditActivity's hint dialog only to new
						// users; others get no feedback here.
						if(AccountEditActivity.newUser){
							AccountEditActivity.showHintDialog(AvatarNameEditActivity.this);
						}
					}
				}, uploadData);
	}
}
