/*
 * Shows which of Weibo, WeChat and QQ are linked to the signed-in user and lets the user link or
 * unlink each one. On create it reads the stored mail address, wires the three panels and fetches
 * the link list. A successful reply fills preData, and updateUi marks each linked provider. The
 * selected state of each icon view is the only record of whether a provider is linked: updateText
 * writes it, and bindCheck and unBindCheck read it. A tap first runs the ThirdLoginHelper bind or
 * unBind flow, and only success there sends the server request through doBind, whose successful
 * reply updates that provider's row.
 */
package com.obterix.move.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obterix.move.BaseActivity;
import com.obterix.move.R;
import com.obterix.move.RequestConst;
import com.obterix.move.dialog.AlertDialog;
import com.obterix.move.download.UploadHelper;
import com.obterix.move.login.LoginUserInfo;
import com.obterix.move.login.ThirdLoginHelper;
import com.obterix.move.netprotocol.AccoundBindData;
import com.obterix.move.netprotocol.ResultData;
import com.obterix.move.pullover.DataPullover;
import com.obterix.move.pullover.OnPullDataListener;
import com.obterix.move.sessionmanage.SessionManage;
import com.obterix.move.systembar.SystemBarHelper;
import com.obterix.move.util.Log;
import com.obterix.move.util.ToastHelper;
import com.obterix.move.util.URLEmender;
import com.obterix.move.util.Utils;
import com.obterix.move.netprotocol.BaseNdData;

import java.net.URLEncoder;

/**
 * 帐户绑定界面
 * 
 */
public class AccountBindActivity extends BaseActivity implements
		View.OnClickListener {
	
	/**
	 * Created in initData and destroyed and nulled in onDestroy; the null checks in pullData and
	 * doBind skip requests once it is gone.
	 */
	private DataPullover mDataPullover;
	
	/**
	 * Read once at creation; when non-empty the mail panel is shown, and when empty unBindCheck
	 * refuses to drop the last linked provider.
	 */
	private String mailAddress;
	
	private View weixinIcon;
	
	private TextView weixinText;
	
	private View qqIcon;
	private TextView qqText;
	
	private View weiboIcon;
	private TextView weiboText;
	
	private ThirdLoginHelper thirdLoginHelper;
	
	/**
	 * Last link-list reply whose stateCode was success; only updateUi reads it.
	 */
	private AccoundBindData preData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_bind);
		SystemBarHelper.setSystemBarTransparent(this);
		SystemBarHelper.adjustTopHeight(findViewById(R.id.topBar));
		// Order matters: initView reads mailAddress set by initData, and updateUi, reached from
		// pullData, writes to the views that initView looks up.
		initData();
		initView();
		pullData();
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		mDataPullover = new DataPullover();
		
		thirdLoginHelper = new ThirdLoginHelper(this);
		
		mailAddress = SessionManage.getMailAddress();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		findViewById(R.id.common_back).setOnClickListener(this);
		((TextView)findViewById(R.id.name_label)).setText("帐号关联");
		
		if (!TextUtils.isEmpty(mailAddress)) {
			findViewById(R.id.panel_mail).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.mail_label)).setText(mailAddress);
		}
		
		findViewById(R.id.panel_weixin).setOnClickListener(this);
		findViewById(R.id.panel_qq).setOnClickListener(this);
		findViewById(R.id.panel_weibo).setOnClickListener(this);
		
		weixinIcon = findViewById(R.id.weixin_icon);
		weixinText = (TextView)findViewById(R.id.weixin_label);
		
		qqIcon = findViewById(R.id.qq_icon);
		qqText = (TextView)findViewById(R.id.qq_label);
		
		weiboIcon = findViewById(R.id.weibo_icon);
		weiboText = (TextView)findViewById(R.id.weibo_label);
	}

	/**
	 * 拉取绑定列表数据
	 */
	private void pullData() {
		if (mDataPullover != null) {
			StringBuffer url = new StringBuffer(
					RequestConst.URL_ACCOUNT_BIND_LIST);
			mDataPullover.pullNdData(DataPullover.Protocol.ACT,
					URLEmender.appendParams(url.toString()),
					AccoundBindData.class, null, null,
					new OnPullDataListener<AccoundBindData>() {

						public void onPulled(
								AccoundBindData ndData,
								DataPullover.PullFlag flag) {
							// Only a successful reply replaces preData; any other reply or an
							// error leaves the rows as initView left them.
							if (ndData != null
									&& ndData.stateCode == BaseNdData.RESULT_SUCCSSED) {
								preData = ndData;
								updateUi();
							}
						}

						
						public void onError(int errorCode,
								DataPullover.PullFlag flag) {
							
						}
					}, true);
		}
	}
	
	/**
	 * 刷新界面
	 */
	private void updateUi() {
		if (preData != null) {
			// A flag equal to 1 means linked; the first arguments are the type codes QQ 3, Weibo 1
			// and WeChat 2 that updateText switches on.
			updateText(3, preData.QQNickName, preData.QQIsBinding == 1);
			updateText(1, preData.WeiBoNickName, preData.WeiBoIsBinding == 1);
			updateText(2, preData.WeiXinNickName, preData.WeiXinIsBinding == 1);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	
	public void onClick(View v) {
		if (Utils.isActionEnable(v.hashCode(), 1000)) {
			// Panel ids map to the type codes WeChat 2, QQ 3 and Weibo 1 used by every method
			// below.
			switch (v.getId()) {
			case R.id.common_back:
				onBackPressed();
				break;
			case R.id.panel_weixin:
				bindCheck(2);
				break;
			case R.id.panel_qq:
				bindCheck(3);
				break;
			case R.id.panel_weibo:
				bindCheck(1);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 绑定检查（绑定或者解绑判断）
	 * @param type 1 微博，2 微信，3 QQ
	 */
	private void bindCheck(int type) {
		// A selected icon means the provider is linked, so a tap starts unlinking; otherwise it
		// starts linking.
		if (type == 2) {
			if (weixinIcon.isSelected()) {
				unBind(type);
			} else {
				bind(type);
			}
		} else if (type == 3) {
			if (qqIcon.isSelected()) {
				unBind(type);
			} else {
				bind(type);
			}
		} else if (type == 1) {
			if (weiboIcon.isSelected()) {
				unBind(type);
			} else {
				bind(type);
			}
		}
		
	}
	
	/**
	 * 绑定
	 * @param type
	 */
	private void bind(final int type) {
		if (thirdLoginHelper != null) {
			// ThirdLoginHelper runs the provider's own sign-in; on success its user info is passed
			// to the server request, and on failure only a toast is shown and the row stays
			// unchanged.
			thirdLoginHelper.bind(type, new ThirdLoginHelper.ThirdLoginListener() {
				
				@Override
				public void onSuccess(LoginUserInfo loginInfo) {
					doBind(type, true, loginInfo);
				}
				
				@Override
				public void onFail() {
					ToastHelper.shortToastText("绑定失败");
				}
			});
		}
	}
	
	/**
	 * 开始绑定
	 * @param type 绑定哪个方式 {@link ThirdLoginHelper}
	 * @param isBind 是否绑定
	 * @param userInfo 第三方数据
	 */
	private void doBind(final int type, final boolean isBind, final LoginUserInfo userInfo) {
		// Shared by linking and unlinking: doUnbind passes isBind false and null user info, so no
		// third-party fields are packed.
		if (mDataPullover != null) {
			showWaiting(0);
			StringBuffer url = new StringBuffer(
					RequestConst.URL_ACCOUNT_BIND);
			// Example: unlinking QQ appends opttype=3&isbinding=1 before the empty smscode and the
			// token.
			url.append("&opttype=").append(type);
			url.append("&isbinding=").append(isBind ? 0 : 1);//isbinding  0为绑定，1为解绑
			url.append("&smscode=").append("");//激活码
			url.append("&token=");
			// If encoding the token throws, the exception is logged and the URL keeps an empty
			// token value.
			try {
				url.append(URLEncoder.encode(SessionManage.getToken(),
						"utf-8"));
			} catch (Exception e) {
				 Log.e(e);
			}
			byte[] uploadData = null;
			if (userInfo != null) {
				// Names and the avatar URL are URL-encoded before packing; if any step throws,
				// uploadData stays null and the request is still sent with that null data.
				try {
					uploadData = UploadHelper.encode(
							new UploadHelper.UploadEntity("thirduid",
									userInfo.UID),
							new UploadHelper.UploadEntity("thirdusername",
									URLEncoder.encode(userInfo.userName, "utf-8")),
							new UploadHelper.UploadEntity("thirdnickname",
									URLEncoder.encode(userInfo.nickName, "utf-8")),
							new UploadHelper.UploadEntity("thirdtoken",
									userInfo.accessToken),
							new UploadHelper.UploadEntity("thirdusex",
									userInfo.sex),
							new UploadHelper.UploadEntity("thirduimg",
									URLEncoder.encode(userInfo.headImgurl, "utf-8")));
				} catch (Exception e) {
					Log.e(e);
				}
			}
			mDataPullover.pullNdData4Post(DataPullover.Protocol.ACT,
					URLEmender.appendParams(url.toString()), ResultData.class, null,
					null, new OnPullDataListener<ResultData>() {

						
						public void onPulled(
								ResultData ndData,
								DataPullover.PullFlag flag) {
							// The waiting indicator from showWaiting(0) is hidden on both the
							// reply and the error path.
							hideWaiting();
							// The row changes only when stateCode is success and Status is 1; a
							// link reply with no user info leaves the row alone.
							if (ndData != null
									&& ndData.stateCode == BaseNdData.RESULT_SUCCSSED
									&& ndData.Status == 1) {
								if (isBind) {
									if (userInfo != null) {
										updateText(type, userInfo.nickName, true);
									}
								} else {
									updateText(type, "", false);
								}
							}
							// The server's Description is toasted whenever present, whether or not
							// the operation succeeded.
							if (ndData != null && !TextUtils.isEmpty(ndData.Description)) {
								ToastHelper.toastView(
										ndData.Description,
										Gravity.CENTER, Toast.LENGTH_SHORT);
							}
						}

						@Override
						public void onError(int errorCode,
								DataPullover.PullFlag flag) {
							hideWaiting();
							ToastHelper.shortToastText(isBind ? "绑定失败" : "解绑失败");
						}
					}, uploadData);
		}
	}
	
	/**
	 *  解绑是否正确
	 *  如果没有绑定邮箱且另外两种方式都没有绑定，则不能解绑
	 * @param type
	 * @return
	 */
	private boolean unBindCheck(int type) {
		boolean result = true;
		// With a mail address on record any unlink is allowed. Without one, unlinking needs the
		// chosen provider to be linked and at least one of the other two linked too. Example: no
		// mail and only QQ linked, type 3 gives false.
		if (TextUtils.isEmpty(mailAddress)) {
			result = false;
			if (type == 2) {
				if (weixinIcon.isSelected()) {
					if (qqIcon.isSelected()
							|| weiboIcon.isSelected()) {
						result = true;
					} else {
						result = false;
					}
				} else {
					result = false;
				}
			} else if (type == 3) {
				if (qqIcon.isSelected()) {
					if (weixinIcon.isSelected()
							|| weiboIcon.isSelected()) {
						result = true;
					} else {
						result = false;
					}
				} else {
					result = false;
				}
			} else if (type == 1) {
				if (weiboIcon.isSelected()) {
					if (weixinIcon.isSelected()
							|| qqIcon.isSelected()) {
						result = true;
					} else {
						result = false;
					}
				} else {
					result = false;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * 是否真要解绑
	 * @param type
	 */
	private void unBind(final int type){
		// A refused check returns with no dialog and no message.
		if (unBindCheck(type)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					AccountBindActivity.this);
			builder.setMessage("是否要解绑？");
			builder.setPositiveButton(R.string.common_btn_confirm,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							if (dialog != null) {
								dialog.dismiss();
							}
							// Only the confirm button leads on to the provider-side unlink; cancel
							// just dismisses.
							doUnbind(type);
						}
					});

			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (dialog != null) {
						dialog.dismiss();
					}
				}
			});
			builder.create().show();
		}
	}
	
	/**
	 * 解绑
	 * @param type
	 */
	private void doUnbind(final int type) {
		if (thirdLoginHelper != null) {
			thirdLoginHelper.unBind(type, new ThirdLoginHelper.ThirdLoginListener() {
				
				@Override
				public void onSuccess(LoginUserInfo loginInfo) {
					// Null user info makes doBind send isbinding=1 with no third-party fields, and
					// on success clear the row.
					doBind(type, false, null);
				}
				
				@Override
				public void onFail() {
					ToastHelper.shortToastText("解绑失败");
				}
			});
		}
	}
	
	/**
	 * 更新文字和选中状态
	 * 
	 * @param type
	 * @param nickName
	 * @param selected 是否选中
	 */
	private void updateText(int type, String nickName, boolean selected) {
		// Unknown type codes leave every row unchanged; an unselected row shows the fixed label 绑定
		// instead of the nickname.
		switch(type) {
		case 2:
			weixinText.setText(selected ? nickName : "绑定");
			weixinIcon.setSelected(selected);
			break;
		case 3:
			qqText.setText(selected ? nickName : "绑定");
			qqIcon.setSelected(selected);
			break;
		case 1:
			weiboText.setText(selected ? nickName : "绑定");
			weiboIcon.setSelected(selected);
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		// Nulling after destroy makes the null checks in pullData and doBind skip any later
		// request.
		if (mDataPullover != null) {
			mDataPullover.destroy();
			mDataPullover = null;
		}
		super.onDestroy();
	}

	
	public boolean onFlingExitExcute() {
		onBackPressed();
		return false;
	}
	
	
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every activity result is also handed to ThirdLoginHelper after the base handling.
		if (thirdLoginHelper != null) {
			thirdLoginHelper.onActivityResult(requestCode, resultCode, data);
		}
	}
}
