/*
 * Drives the Umeng social SDK through SocialHelper to sign in, sign out, bind and unbind
 * third-party accounts for login types 1 to 3. It keeps the third-party state in
 * "THIRD_LOGIN_INFO" preferences. login asks the platform for user data, createLoginInfo turns the
 * returned map into a LoginUserInfo, and autoLogin flags third-party login, saves that info and
 * runs AutoLoginAction. loginOut reads the saved info, revokes the platform authorization when a
 * platform maps, then runs autoLoginOut. The SocialHelper is created lazily and reused, and the
 * host must forward onActivityResult so the SDK receives authorization results.
 */
package com.obterix.move.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.obterix.move.ApplicationInit;
import com.obterix.move.BaseActivity;
import com.obterix.move.sessionmanage.AutoLoginAction;
import com.obterix.move.sessionmanage.AutoLoginCallBack;
import com.obterix.move.sessionmanage.SessionManage;
import com.obterix.move.umeng.SocialHelper;
import com.obterix.move.util.Log;
import com.obterix.move.util.PreferenceUtils;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public class ThirdLoginHelper {
	
	/**
	 * Boolean key in the "THIRD_LOGIN_INFO" preferences that marks whether the session came from a
	 * third-party login.
	 */
	public static final String KEY_LOGIN_TYPE = "logintype"; 
	private Activity mActivity;
	private SocialHelper mSocialHelper;
	
	public ThirdLoginHelper(Activity activity) {
		mActivity = activity;
	}
	
	public static boolean isThirdLogin() {
		SharedPreferences thirdLoginInfoSp = ApplicationInit.baseContext.getSharedPreferences("THIRD_LOGIN_INFO", Context.MODE_PRIVATE);
		return thirdLoginInfoSp.getBoolean(KEY_LOGIN_TYPE, false);
	}
	
	public static void setThirdLogin(boolean isThirdLogin) {
		SharedPreferences thirdLoginInfoSp = ApplicationInit.baseContext.getSharedPreferences("THIRD_LOGIN_INFO", Context.MODE_PRIVATE);
		// commit() writes synchronously, so the flag is stored before the caller continues.
		thirdLoginInfoSp.edit().putBoolean(KEY_LOGIN_TYPE, isThirdLogin).commit();
	}
	
	public static void saveLoginInfo(LoginUserInfo info) {
		// Uses the same "THIRD_LOGIN_INFO" name as the flag, but goes through PreferenceUtils.
		PreferenceUtils.saveObjectInSP(info, "THIRD_LOGIN_INFO");
	}
	
	public static void deleteLoginInfo() {
		PreferenceUtils.clearObjectFromSP("THIRD_LOGIN_INFO");
	}
	
	public static LoginUserInfo getLoginInfo() {
		LoginUserInfo info = null;
		Object storedObject = PreferenceUtils.getObjectFromSP("THIRD_LOGIN_INFO");
		// Returns null when nothing is stored or when the stored object is of another type.
		if(storedObject != null && storedObject instanceof LoginUserInfo) {
			try{
				info = (LoginUserInfo) storedObject;
			} catch(Exception e) {
				Log.e(e);
			}
		}
		
		return info;
	}
	
	/**
	 * loginType 1, 2 or 3 selects the platform; any other value passes null to getPlatformInfo.
	 */
	public void login(final int loginType, final ThirdLoginListener listener) {
		if(mActivity == null) {
			return;
		}
		
		if(mSocialHelper == null) {
			mSocialHelper = new SocialHelper(mActivity);
		}
		
		mSocialHelper.getPlatformInfo(getPlatform(loginType), new UMAuthListener(){

			@Override
			public void onStart(SHARE_MEDIA platform) {
				
			}

			@Override
			public void onError(SHARE_MEDIA platform, int arg1, Throwable arg2) {
				Log.e("授权失败");
				if(listener != null) {
					listener.onFail();
				}
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int arg1, Map<String, String> info) {
				Log.e("授权成功");
				// A null result from createLoginInfo makes autoLogin report failure.
				LoginUserInfo loginUserInfo = createLoginInfo(info, loginType, listener);
				autoLogin(loginUserInfo, listener);
			}
			
			@Override
			public void onCancel(SHARE_MEDIA platform, int arg1) {
				Log.e("授权取消");
				if(listener != null) {
					listener.onFail();
				}
			}
			
		});
	}
	
	public void loginOut(final ThirdLoginListener listener) {
		if(mActivity == null) {
			return;
		}
		
		if(mSocialHelper == null) {
			mSocialHelper = new SocialHelper(mActivity);
		}
		
		LoginUserInfo loginInfo = getLoginInfo();
		// With no saved info or an unmapped type, platform revocation is skipped and only the
		// session logout runs.
		if(loginInfo == null || getPlatform(loginInfo.loginType) == null) {
			autoLoginOut(listener);
			return;
		}
		
		mSocialHelper.deleteOauth(getPlatform(loginInfo.loginType), new UMAuthListener(){

			@Override
			public void onStart(SHARE_MEDIA platform) {
				
			}

			@Override
			public void onError(SHARE_MEDIA platform, int arg1, Throwable arg2) {
				Log.e("退出失败");
				if(listener != null) {
					listener.onFail();
				}
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int arg1, Map<String, String> info) {
				Log.e("退出成功:"+info);
				autoLoginOut(listener);
			}
			
			@Override
			public void onCancel(SHARE_MEDIA platform, int arg1) {
				Log.e("退出取消");
				if(listener != null) {
					listener.onFail();
				}
			}
			
		});
	}
	
	/**
	 * Maps 1 to SINA, 2 to WEIXIN and 3 to QQ; any other value yields null.
	 */
	private SHARE_MEDIA getPlatform(int loginType) {
		SHARE_MEDIA platform = null;
		switch(loginType) {
		case 1:
			platform = SHARE_MEDIA.SINA;
			break;
		case 2:
			platform = SHARE_MEDIA.WEIXIN;
			break;
		case 3:
			platform = SHARE_MEDIA.QQ;
			break;
		}
		
		return platform;
	}
	
	/**
	 * Forwards the result only once a SocialHelper exists, that is, after login, loginOut, bind or
	 * unBind has run.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		if(mSocialHelper != null) {
			mSocialHelper.onActivityResult(requestCode, resultCode, data);
		}
	}

	private LoginUserInfo createLoginInfo(Map<String, String> info, int loginType, ThirdLoginListener listener){
		LoginUserInfo loginUserInfo = new LoginUserInfo();
		loginUserInfo.loginType = loginType;
		// Holds the current session token, or an empty string when there is none.
		loginUserInfo.ourToken = SessionManage.getToken();
		if(loginUserInfo.ourToken == null) {
			loginUserInfo.ourToken = "";
		}
		Log.e("======info:"+(info == null ? null : info.keySet()));
		try {
			switch(loginType){
			case 1:
				loginUserInfo.accessToken = info.get("accessToken");
				loginUserInfo.UID = info.get("uid");
				loginUserInfo.userName = info.get("name");
				loginUserInfo.nickName = info.get("name"); 
				loginUserInfo.sex = getGender(info.get("gender"));
				loginUserInfo.headImgurl = info.get("iconurl");;
				break;
			case 2:
				loginUserInfo.accessToken = info.get("accessToken");
				// Type 2 reads the UID from "openid", while types 1 and 3 read it from "uid"; in
				// every type, "name" fills both userName and nickName.
				loginUserInfo.UID = info.get("openid");
				loginUserInfo.userName = info.get("name");
				loginUserInfo.nickName = info.get("name"); 
				loginUserInfo.sex = getGender(info.get("gender"));
				loginUserInfo.headImgurl = info.get("iconurl");;
				break;
			case 3:
				loginUserInfo.accessToken = info.get("accessToken");
				loginUserInfo.UID = info.get("uid");
				loginUserInfo.userName = info.get("name");
				loginUserInfo.nickName = info.get("name"); 
				loginUserInfo.sex = getGender(info.get("gender"));
				loginUserInfo.headImgurl = info.get("iconurl");;
				break;
	    	default:
	    		// An unknown type calls onFail but still returns an object that has only loginType
	    		// and ourToken set.
	    		if(listener != null) {
	    			listener.onFail();
	    		}
	    		break;
			}
    	} catch(Exception e) {
    		Log.e(e);
    		if(listener != null) {
    			listener.onFail();
    		}
    		return null;
    	}
	    
	    return loginUserInfo;
	}
	
	public void autoLogin(LoginUserInfo loginInfo, final ThirdLoginListener listener) {
		if(loginInfo == null || mActivity == null) {
			if(listener != null) {
				listener.onFail();
			}
			return;
		}
		
		// Only BaseActivity hosts get the waiting indicator; both callbacks hide it again.
		if(mActivity instanceof BaseActivity) {
			((BaseActivity) mActivity).showWaiting(1);
		}
		// The flag and the info are saved before the session call runs, so they stay stored even
		// if AutoLoginAction fails.
		ThirdLoginHelper.setThirdLogin(true);
		ThirdLoginHelper.saveLoginInfo(loginInfo);
		
		AutoLoginAction mLoginAction = new AutoLoginAction(mActivity, new AutoLoginCallBack(){
			@Override
			public void onAutoLoginFail(boolean msgHasShowed) {
				if(mActivity instanceof BaseActivity) {
					((BaseActivity) mActivity).hideWaiting();
				}
				
				if(listener != null) {
					listener.onFail();
				}
			}
			
			@Override
			public void onAutoLoaginSuccess() {
				if(mActivity instanceof BaseActivity) {
					((BaseActivity) mActivity).hideWaiting();
				}
				
				if(listener != null) {
					listener.onSuccess(null);
				}
			}
		}, true, false);
		mLoginAction.execute();
	}
	
	public void autoLoginOut(final ThirdLoginListener listener) {
		if(mActivity == null) {
			if(listener != null) {
				listener.onFail();
			}
			return;
		}
		
		if(mActivity instanceof BaseActivity) {
			((BaseActivity) mActivity).showWaiting(1);
		}
		AutoLoginAction mLoginAction = new AutoLoginAction(mActivity, new AutoLoginCallBack(){
			@Override
			public void onAutoLoginFail(boolean msgHasShowed) {
				if(mActivity instanceof BaseActivity) {
					((BaseActivity) mActivity).hideWaiting();
				}
				
				if(listener != null) {
					listener.onFail();
				}
			}
			
			@Override
			public void onAutoLoaginSuccess() {
				if(mActivity instanceof BaseActivity) {
					((BaseActivity) mActivity).hideWaiting();
				}
				
				if(listener != null) {
					listener.onSuccess(null);
				}
			}
		}, false, true);
		mLoginAction.execute();
	}
	
	/**
	 * 1 男 2 女 0 未知
	 */
	private String getGender(String sex){
		// Example mappings: null or empty gives "0", "m" gives "1", the input "0" gives "2", and
		// "x" gives "0".
		if(TextUtils.isEmpty(sex)){
			return "0";
		}
		
		if(sex.equals("1") || "男".equals(sex) || "m".equals(sex)){
			return "1";
		}
		
		if(sex.equals("0") || "女".equals(sex) || "f".equals(sex)){
			return "2";
		}
		
		return "0";
	}
	
	public interface ThirdLoginListener {
		void onFail();
		void onSuccess(LoginUserInfo info);
	}
	
	/**
	 * Unlike login, this hands the built info to onSuccess without starting a session, and calls
	 * onSuccess only when the info is non-null.
	 */
	public void bind(int loginType, final ThirdLoginListener listener) {
		if(mActivity == null) {
			return;
		}
		
		if(mSocialHelper == null) {
			mSocialHelper = new SocialHelper(mActivity);
		}
		
		mSocialHelper.getPlatformInfo(getPlatform(loginType), new UMAuthListener(){

			@Override
			public void onStart(SHARE_MEDIA platform) {
				
			}

			@Override
			public void onError(SHARE_MEDIA platform, int arg1, Throwable arg2) {
				Log.e("授权失败");
				if(listener != null) {
					listener.onFail();
				}
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int arg1, Map<String, String> info) {
				Log.e("授权成功");
				LoginUserInfo userInfo = createLoginInfo(info, loginType, listener);
				if(listener != null && userInfo != null) {
					listener.onSuccess(userInfo);
				}
			}
			
			@Override
			public void onCancel(SHARE_MEDIA platform, int arg1) {
				Log.e("授权取消");
				if(listener != null) {
					listener.onFail();
				}
			}
			
		});
	}
	
	/**
	 * Only revokes the platform authorization; the saved info and the session are left untouched.
	 */
	public void unBind(int loginType, final ThirdLoginListener listener) {
		if(mActivity == null) {
			return;
		}
		
		if(mSocialHelper == null) {
			mSocialHelper = new SocialHelper(mActivity);
		}
		
		mSocialHelper.deleteOauth(getPlatform(loginType), new UMAuthListener(){

			@Override
			public void onStart(SHARE_MEDIA platform) {
				
			}

			@Override
			public void onError(SHARE_MEDIA platform, int arg1, Throwable arg2) {
				Log.e("解绑失败");
				if(listener != null) {
					listener.onFail();
				}
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int arg1, Map<String, String> info) {
				Log.e("解绑成功:"+info);
				if(listener != null) {
					listener.onSuccess(null);
				}
			}
			
			@Override
			public void onCancel(SHARE_MEDIA platform, int arg1) {
				Log.e("解绑取消");
				if(listener != null) {
					listener.onFail();
				}
			}
			
		});
	}
	
}
