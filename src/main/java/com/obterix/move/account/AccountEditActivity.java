/*
 * Hosts the profile editing screen for the signed-in user, covering avatar, background, nickname,
 * gender, age, height, weight, city and signature. The draft values live mostly in static fields,
 * and the public static updateType decides in onResume which rows are redrawn from that draft. The
 * city comes from a Baidu location callback, which can fall back to reverse geocoding and is
 * posted to the text view through a Handler. Saving posts every field as one form body. On success
 * the response is written into the session and persisted, the account center is flagged for
 * refresh and the screen closes. onDestroy releases the loaders and the location service, then
 * resets the static draft through clear.
 */
package com.obterix.move.account;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.obterix.move.BaseActivity;
import com.obterix.move.R;
import com.obterix.move.RequestConst;
import com.obterix.move.dialog.AlertDialog;
import com.obterix.move.download.UploadHelper;
import com.obterix.move.drawable.BitmapHelper;
import com.obterix.move.home.HomeActivity;
import com.obterix.move.map.baidu.BaiduLocationService;
import com.obterix.move.map.baidu.BaiduMapHelper;
import com.obterix.move.netprotocol.AccountEditData;
import com.obterix.move.photo.WatermarkHelper;
import com.obterix.move.pullover.DataPullover;
import com.obterix.move.pullover.DrawablePullover;
import com.obterix.move.pullover.OnPullDataListener;
import com.obterix.move.sessionmanage.SessionManage;
import com.obterix.move.sessionmanage.UserSessionInfo;
import com.obterix.move.sessionmanage.UserSessionInfoService;
import com.obterix.move.style.StyleHelper;
import com.obterix.move.systembar.SystemBarHelper;
import com.obterix.move.util.ToastHelper;
import com.obterix.move.util.URLEmender;
import com.obterix.move.util.Utils;
import com.obterix.move.view.StyleAvatarView;
import com.obterix.move.netprotocol.BaseNdData;

import java.net.URLEncoder;

/**
 * Draft values are public statics, so any class can read or write them without holding this
 * instance. newArea and newAreaCode are the exceptions: they are instance fields and are nulled in
 * onDestroy.
 */
public class AccountEditActivity extends BaseActivity implements View.OnClickListener,
		BDLocationListener {
	/**
	 * Values for updateType. onResume handles them in pairs (avatar/name, gender/age,
	 * height/weight), so either value of a pair redraws both rows.
	 */
	public static final int UPDATE_TYPE_NONE = -1;
	public static final int UPDATE_TYPE_AVATAR = 0;
	public static final int UPDATE_TYPE_NAME = 1;
	public static final int UPDATE_TYPE_GENDER = 2;
	public static final int UPDATE_TYPE_AGE = 3;
	public static final int UPDATE_TYPE_HEIGHT = 4;
	public static final int UPDATE_TYPE_WEIGHT = 5;
	public static final int UPDATE_TYPE_AREA = 6;
	public static final int UPDATE_TYPE_SIGN = 7;
	/**
	 * Fallbacks used whenever a stored number is zero or negative; for example, an age of 0 shows
	 * as 20岁.
	 */
	public static int default_gender = 1;
	public static int default_age = 20;
	public static int default_height = 170;
	public static int default_weight = 65;
	private UserSessionInfo userInfo;
	public static boolean newUser = false;
	public static String newAvatar;
	public static Bitmap avatarBitmap;
	public static String newName;
	/**
	 * Initialised once from the defaults when the class loads, then reset to the defaults again by
	 * clear.
	 */
	public static int newGender = default_gender;
	public static int newAge = default_age;
	public static int newHeight = default_height;
	public static int newWeight = default_weight;
	public String newArea;
	public String newAreaCode;
	public static String newSign;

	public static int updateType = UPDATE_TYPE_NONE;

	private ImageView accountBackground;
	private StyleAvatarView avatarView;
	private View accountNamePanel;
	private TextView accountName;
	private TextView genderText;
	private TextView ageText;
	private TextView heightText;
	private TextView weightText;
	private TextView areaText;
	private TextView signText;

	private DataPullover mDataPullover;
	private DrawablePullover mDrawablePullover;
	private ChangeAvatarHelper mChangeAvatarHelper;
	private ChangeBackgroundHelper mChangeBackgroundHelper;
	private BaiduLocationService locationService;

	// 1: avatar picker, 6: background picker
	private int picType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_edit);
		SystemBarHelper.setSystemBarTransparent(this);
		SystemBarHelper.adjustTopHeight(findViewById(R.id.topBar));
		SystemBarHelper.adjustTopHeight(findViewById(R.id.account_head_panel),
				false);
		initData();
		if (userInfo == null) {
			return;
		}
		initView();
		setData();
	}

	/**
	 * @Title: setUserInfo
	 * @Description: 填充数据
	 * @param info
	 */
	public static void setUserInfo(UserSessionInfo info) {
		// A null info leaves the drafts untouched. Each number at or below zero is replaced by its
		// default, e.g. height -1 becomes 170. Area and signature are not copied here.
		if (info != null) {
			newAvatar = info.getuImg();
			newName = info.getNickname();
			newGender = info.getGender();
			if (newGender <= 0) {
				newGender = default_gender;
			}
			newAge = info.getAge();
			if (newAge <= 0) {
				newAge = default_age;
			}
			newHeight = info.getHeight();
			if (newHeight <= 0) {
				newHeight = default_height;
			}
			newWeight = info.getWeight();
			if (newWeight <= 0) {
				newWeight = default_weight;
			}
		}
	}

	/**
	 * The loaders are created before the session check so they exist even when the screen closes
	 * at once. An empty city becomes "未知" and an empty signature becomes "", so checkChange's
	 * equals calls and the text views always get non-null strings.
	 */
	private void initData() {
		mDataPullover = new DataPullover();
		mDrawablePullover = new DrawablePullover();
		userInfo = SessionManage.getSessionUserInfo();
		if (userInfo == null) {
			onBackPressed();
			return;
		}
		newUser = false;
		setUserInfo(userInfo);
		newArea = userInfo.getCity();
		if (TextUtils.isEmpty(newArea)) {
			newArea = "未知";
		}
		newSign = userInfo.getUsign();
		if (TextUtils.isEmpty(newSign)) {
			newSign = "";
		}
		updateType = UPDATE_TYPE_NONE;
		locationService = new BaiduLocationService(getApplicationContext(),
				2000);
	}

	/**
	 * The back view, the right-hand "done" view and each row panel all route their clicks to
	 * onClick. The avatar picker helper reports picked bitmaps through mOnSetPicListener, while
	 * the background helper gets no listener.
	 */
	private void initView() {
		findViewById(R.id.topBar).setBackgroundResource(R.color.transparent);
		findViewById(R.id.common_back).setOnClickListener(this);

		((TextView) findViewById(R.id.name_label))
				.setText(R.string.account_edit_title);
		TextView btnRight = (TextView) findViewById(R.id.right_view);
		btnRight.setText(R.string.done);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setOnClickListener(this);

		accountBackground = (ImageView) findViewById(R.id.account_background);
		accountBackground.setOnClickListener(this);
		avatarView = (StyleAvatarView) findViewById(R.id.avatar);
		avatarView.setDrawablePullover(mDrawablePullover);
		avatarView.setOnClickListener(this);
		// Each downloaded avatar is cached as avatarBitmap, so updateAvatarName can redraw it
		// after a sub-screen returns.
		avatarView
				.setImgDownLoadListener(new StyleAvatarView.OnImgDownloadListener() {

					@Override
					public void onSuccess(Drawable drawable) {
						avatarBitmap = BitmapHelper.drawable2Bitmap(drawable);
					}
				});
		accountNamePanel = findViewById(R.id.account_name_panel);
		accountNamePanel.setOnClickListener(this);
		accountName = (TextView) findViewById(R.id.account_name);

		findViewById(R.id.gender_panel).setOnClickListener(this);
		genderText = (TextView) findViewById(R.id.gender_text);
		findViewById(R.id.age_panel).setOnClickListener(this);
		ageText = (TextView) findViewById(R.id.age_text);
		findViewById(R.id.height_panel).setOnClickListener(this);
		heightText = (TextView) findViewById(R.id.height_text);
		findViewById(R.id.weight_panel).setOnClickListener(this);
		weightText = (TextView) findViewById(R.id.weight_text);
		findViewById(R.id.area_panel).setOnClickListener(this);
		areaText = (TextView) findViewById(R.id.area_text);
		signText = (TextView) findViewById(R.id.sign_text);
		signText.setOnClickListener(this);

		mChangeAvatarHelper = new ChangeAvatarHelper(this, mDataPullover,
				mOnSetPicListener, avatarView);
		mChangeBackgroundHelper = new ChangeBackgroundHelper(this,
				mDataPullover, null, accountBackground);
	}

	/**
	 * Background and avatar are only loaded when the session holds a non-empty URL; otherwise the
	 * layout's own image stays.
	 */
	private void setData() {
		if (!TextUtils.isEmpty(userInfo.getBgImg())) {
			StyleHelper.setImage(accountBackground, "", userInfo.getBgImg(),
					R.drawable.account_head_bg, mDrawablePullover, null, null);
		}
		if (!TextUtils.isEmpty(userInfo.getuImg())) {
			avatarView.setAvatarUrl(userInfo.getuImg());
		}
		accountName.setText(newName);
		genderText.setText(getGenderStr(newGender));
		ageText.setText(getAgeStr(newAge));
		heightText.setText(getHeightStr(newHeight));
		weightText.setText(getWeightStr(newWeight));
		areaText.setText(newArea);
		signText.setText(newSign);
	}

	/**
	 * Only 2 maps to "女"; every other value, including 0 and 1, maps to "男".
	 */
	private String getGenderStr(int gender) {
		String result = "男";
		if (gender == 2) {
			result = "女";
		}
		return result;
	}

	/**
	 * Non-positive ages fall back to the default, so 0 gives "20岁" and 25 gives "25岁". Height and
	 * weight below follow the same pattern, e.g. 175 gives "175cm".
	 */
	private String getAgeStr(int age) {
		if (age <= 0) {
			age = default_age;
		}
		return "" + age + "岁";
	}

	private String getWeightStr(int weight) {
		if (weight <= 0) {
			weight = default_weight;
		}
		return "" + weight + "kg";
	}

	private String getHeightStr(int height) {
		if (height <= 0) {
			height = default_height;
		}
		return "" + height + "cm";
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only the rows tied to updateType are refreshed. UPDATE_TYPE_NONE redraws nothing.
		switch (updateType) {
		case UPDATE_TYPE_AVATAR:
		case UPDATE_TYPE_NAME:
			updateAvatarName();
			break;
		case UPDATE_TYPE_GENDER:
		case UPDATE_TYPE_AGE:
			updateGenderAge();
			break;
		case UPDATE_TYPE_HEIGHT:
		case UPDATE_TYPE_WEIGHT:
			updateHeightWeight();
			break;
		case UPDATE_TYPE_AREA:
			updateArea();
			break;
		case UPDATE_TYPE_SIGN:
			updateSign();
			break;
		default:
			break;
		}
	}

	/**
	 * newName must be non-null here, which save ensures by checking it first. A difference in any
	 * one field is enough to trigger an upload.
	 */
	private boolean checkChange() {
		return !newName.equals(userInfo.getNickname())
				|| newGender != userInfo.getGender()
				|| newAge != userInfo.getAge()
				|| newHeight != userInfo.getHeight()
				|| newWeight != userInfo.getWeight()
				|| !newArea.equals(userInfo.getCity())
				|| !newSign.equals(userInfo.getUsign());
	}

	private void save() {
		// An empty nickname only shows a toast, and the screen stays open.
		if (TextUtils.isEmpty(newName)) {
			ToastHelper.toastView(R.string.nickname_empty, Gravity.CENTER, Toast.LENGTH_SHORT);
		} else if (checkChange()) {
			showWaiting(0);
			byte[] data = null;
			// Text fields are URL-encoded and numbers are sent as decimal strings. newAreaCode is
			// set only by a location result, so it is sent as null unless the city was located.
			try {
				data = UploadHelper.encode(
						new UploadHelper.UploadEntity("nickname", URLEncoder
								.encode(newName)),
						new UploadHelper.UploadEntity("usex", "" + newGender),
						new UploadHelper.UploadEntity("height", "" + newHeight),
						new UploadHelper.UploadEntity("heavy", "" + newWeight),
						new UploadHelper.UploadEntity("city", URLEncoder
								.encode(newArea)), new UploadHelper.UploadEntity("citycode",
										newAreaCode),
						new UploadHelper.UploadEntity("age", "" + newAge),
						new UploadHelper.UploadEntity("usign", URLEncoder
								.encode(newSign)));
			} catch (Exception e) {
				e.printStackTrace();
			}
			mDataPullover.pullNdData4Post(
					DataPullover.Protocol.ACT,
					URLEmender.appendParams(RequestConst.URL_USER_EDIT),
					AccountEditData.class, null, null,
					new OnPullDataListener<AccountEditData>() {

						@Override
						public void onPulled(AccountEditData data, DataPullover.PullFlag flag) {
							hideWaiting();
							// The change is accepted only when both stateCode reports success and
							// Status is 1. Description is toasted in either case, and on rejection
							// the screen stays open.
							if (data != null) {
								if (data.stateCode == BaseNdData.RESULT_SUCCSSED
										&& data.Status == 1) {
									updateUserInfo(AccountEditActivity.this,
											data);
									// These flags tell the account center and home screens to
									// reload.
									AccountCenterActivity.needUpdate = true;
									HomeActivity.needUpdateAccountCenter =true;
									onBackPressed();
								}
								if (!TextUtils.isEmpty(data.Description)) {
									ToastHelper.toastView(data.Description,
											Gravity.CENTER, Toast.LENGTH_SHORT);
								}
							}
						}

						@Override
						public void onError(int errorCode, DataPullover.PullFlag flag) {
							hideWaiting();
						}

					}, data);
		} else {
			// Nothing differs from the session, so the screen closes without a request.
			hideWaiting();
			onBackPressed();
		}
	}

	@Override
	public void onClick(View view) {
		// Clicks that Utils.isActionEnable rejects, keyed on the view's hash with 1000, are
		// dropped.
		if (!Utils.isActionEnable(view.hashCode(), 1000)) {
			return;
		}
		switch (view.getId()) {
		case R.id.account_background:
			Utils.hiddenKeyboard(this);
			if (mChangeBackgroundHelper != null) {
				// picType is set before the dialog opens so the picker's result reaches the
				// background helper.
				picType = 6;
				mChangeBackgroundHelper.showDialog();
			}
			break;
		case R.id.avatar:
			Utils.hiddenKeyboard(this);
			if (mChangeAvatarHelper != null) {
				picType = 1;
				mChangeAvatarHelper.showDialog();
			}
			break;
		case R.id.account_name_panel:
			startActivity(new Intent(this, AvatarNameEditActivity.class));
			break;
		case R.id.gender_panel:
		case R.id.age_panel:
			startActivity(new Intent(this, GenderAgeEditActivity.class));
			break;
		case R.id.height_panel:
		case R.id.weight_panel:
			startActivity(new Intent(this, HeightWeightAgeEditActivity.class));
			break;
		case R.id.area_panel:
			// The area row opens no screen; it starts a location request and shows the waiting
			// indicator instead.
			location();
			break;
		case R.id.sign_text:
			startActivity(new Intent(this, SignEditActivity.class));
			break;
		case R.id.common_back:
			onBackPressed();
			break;
		case R.id.right_view:
			save();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// The pullover is destroyed and the drawable loader releases its cache and resources.
		// clear is static and cannot reach newArea or newAreaCode, so those are nulled separately,
		// along with newSign. The listener is unregistered before the location service stops.
		if (mDataPullover != null) {
			mDataPullover.destroy();
			mDataPullover = null;
		}
		if (mDrawablePullover != null) {
			mDrawablePullover.releaseHolderCache();
			mDrawablePullover.releaseResource();
			mDrawablePullover.destroy();
			mDrawablePullover = null;
		}
		clear();
		newArea = null;
		newAreaCode = null;
		newSign = null;
		if (locationService != null) {
			locationService.unRegisterListener(this);
			locationService.stop();
			locationService = null;
		}
		super.onDestroy();
	}

	@Override
	public void onConnectHotSpotMessage(String hotSpot, int connectMessage) {

	}

	@Override
	public boolean onFlingExitExcute() {
		onBackPressed();
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// The keyboard is hidden before the screen finishes.
		Utils.hiddenKeyboard(this);
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// The result is handed to whichever picker was opened last, according to picType.
		if (picType == 1) {
			if (mChangeAvatarHelper != null)
				mChangeAvatarHelper.onActivityResult(requestCode, resultCode,
						data);
		} else if (picType == 6) {
			if (mChangeBackgroundHelper != null)
				mChangeBackgroundHelper.onActivityResult(requestCode,
						resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private ChangeAvatarHelper.OnSetPicListener mOnSetPicListener = new ChangeAvatarHelper.OnSetPicListener() {

		@Override
		public void onUpdateSuccess() {

		}

		@Override
		public void onUpdateFail() {

		}

		@Override
		public void onSetPicListener(Bitmap bitmap) {
			// A null bitmap is ignored, so the previously shown avatar stays.
			if (bitmap != null) {
				avatarBitmap = bitmap;
			}
		}
	};

	private void updateAvatarName() {
		// These null guards matter because onResume still runs when onCreate returned before
		// initView, leaving every view field null.
		if (avatarView != null && avatarBitmap != null) {
			avatarView.setAvatarBitmap(avatarBitmap);
		}
		if (accountName != null && !TextUtils.isEmpty(newName)) {
			accountName.setText(newName);
		}
	}

	private void updateGenderAge() {
		if (genderText != null) {
			genderText.setText(getGenderStr(newGender));
		}
		if (ageText != null) {
			ageText.setText(getAgeStr(newAge));
		}
	}

	private void updateHeightWeight() {
		if (heightText != null) {
			heightText.setText(getHeightStr(newHeight));
		}
		if (weightText != null) {
			weightText.setText(getWeightStr(newWeight));
		}
	}

	private void updateArea() {
		// An empty area keeps the previous text.
		if (areaText != null && !TextUtils.isEmpty(newArea)) {
			areaText.setText(newArea);
		}
	}

	private void updateSign() {
		if (signText != null) {
			if (TextUtils.isEmpty(newSign)) {
				newSign = "";
			}
			signText.setText(newSign);
		}
	}

	/**
	 * @Title: location
	 * @Description: 启动定位
	 */
	private void location() {
		// Registering must happen before start so the first fix is delivered. Waiting indicator 1
		// is hidden once a city is resolved.
		if (locationService != null) {
			locationService.registerListener(this);
			locationService.start();
			showWaiting(1);
		}
	}

	/**
	 * The cached avatar bitmap is recycled before its reference is dropped. Numbers go back to the
	 * defaults, not to the session values.
	 */
	public static void clear() {
		newUser = false;
		newAvatar = null;
		BitmapHelper.recycle(avatarBitmap);
		avatarBitmap = null;
		newName = null;
		newGender = default_gender;
		newAge = default_age;
		newHeight = default_height;
		newWeight = default_weight;
		updateType = UPDATE_TYPE_NONE;
	}

	/**
	 * @Title: updateUserInfo
	 * @Description: 更新帐号信息
	 * @param activity
	 */
	public static void updateUserInfo(Activity activity, AccountEditData data) {
		// Copies the server's echoed fields into the session object: Heavy becomes weight, USex
		// becomes gender and PCHImg becomes the background. It then updates the session manager
		// and persists the result. With no session user, nothing happens.
		if (data != null) {
			UserSessionInfo userInfo = SessionManage.getSessionUserInfo();
			if (userInfo != null) {
				userInfo.setUserName(data.UserName);
				userInfo.setNickname(data.NickName);
				userInfo.setUsign(data.USign);
				userInfo.setuImg(data.UImg);
				userInfo.setHeight(data.Height);
				userInfo.setWeight(data.Heavy);
				userInfo.setCity(data.City);
				userInfo.setAge(data.Age);
				userInfo.setGender(data.USex);
				userInfo.setBgImg(data.PCHImg);
				SessionManage.updateUserInfo(userInfo);
				UserSessionInfoService.saveUserSessionInfo(userInfo, activity);
			}
		}
	}

	/**
	 * @Title: showHintDialog
	 * @Description: 显示对话框
	 */
	public static void showHintDialog(final Activity activity) {
		// Confirming dismisses the dialog and then backs out of the given activity.
		if (activity != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage("当前网络异常，请稍后通过“设置—个人信息修改”进行个人信息设置！");
			builder.setPositiveButton(R.string.common_btn_confirm,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (dialog != null) {
								dialog.dismiss();
							}
							activity.onBackPressed();
						}
					});
			builder.create().show();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.baidu.location.BDLocationListener#onReceiveLocation(com.baidu.location
	 * .BDLocation)
	 */
	@Override
	public void onReceiveLocation(BDLocation location) {
		// Only GPS, network and offline fixes are accepted. Any other type is ignored and the
		// service keeps running.
		if (location != null
				&& (location.getLocType() == BDLocation.TypeGpsLocation
						|| location.getLocType() == BDLocation.TypeNetWorkLocation || location
						.getLocType() == BDLocation.TypeOffLineLocation)) {
			if (!TextUtils.isEmpty(location.getCity())) {
				// A trailing "市" is stripped for display, so "北京市" becomes "北京".
				if (location.getCity().endsWith("市")) {
					newArea = location.getCity().substring(0,
							location.getCity().length() - 1);
				} else {
					newArea = location.getCity();
				}
				// The text view is updated through the handler, which applies the text on the
				// thread it was created on.
				if (handler != null) {
					handler.sendEmptyMessage(0);
				}
				// Built as "bd#" followed by country code, country, province and the unstripped
				// city, joined by "#".
				newAreaCode = "bd#"+location.getCountryCode()+"#"+
						location.getCountry()+"#"+location.getProvince()
						+"#"+location.getCity();
				WatermarkHelper.setAddressAndAltitude(location.getAddrStr(),
						location.getAltitude());
				hideWaiting();
			} else {
				// With no city in the fix, the latitude and longitude are reverse geocoded. The
				// callback reads result[0] as the city, result[1] as the code and result[2] as the
				// address, and passes altitude 0.0.
				BaiduMapHelper.getCityFronLatlng(location.getLatitude(),
						location.getLongitude(),
						new BaiduMapHelper.OnReverseGeoCoderListener() {

							@Override
							public void onResult(String[] result) {
								if (result != null
										&& !TextUtils
												.isEmpty(result[0])) {
									newArea = result[0];
									newAreaCode = result[1];
									if (handler != null) {
										handler.sendEmptyMessage(0);
									}
									WatermarkHelper.setAddressAndAltitude(
											result[2], 0.0);
								}
								hideWaiting();
							}
						});
			}
			// The service stops after the first accepted fix, even while reverse geocoding is
			// still pending.
			if (locationService != null) {
				locationService.stop();
				locationService.unRegisterListener(this);
			}
		}
	}

	/**
	 * Message content is ignored: any message redraws the area row from newArea.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (areaText != null) {
				areaText.setText(newArea);
			}
		}

	};
}
