/*
 * Sets up the push agent and keeps its device token. initialize applies the keys, channel and a
 * click handler, then registers. A successful registration stores the token in private shared
 * preferences and sets isRegister. getPushBindInfo asks the agent for the live registration id
 * only after such a success in this process, and otherwise falls back to the stored token.
 * Notification clicks that carry a non-empty "uact" extra open PushDispatchActivity with that
 * value.
 */
package com.obterix.move.umeng;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.obterix.move.ApplicationInit;
import com.obterix.move.PushDispatchActivity;
import com.obterix.move.util.Log;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.util.Map;

public class PushHelper {

	private static final String PUSH_BIND_INFO = "PUSH_BIND_INFO";
	private static final String PUSH_BIND_INFO_KEY = "PUSH_BIND_INFO_KEY";
	private static PushAgent mPushAgent = null;
	private static final String CUSTOM_CONTENT_KEY = "uact";

	/**
	 * Only becomes true in onSuccess, and only with a non-empty token.
	 */
	private static boolean isRegister = false;

	public static void initialize(Context mContext) {
		mPushAgent = PushAgent.getInstance(mContext);
		mPushAgent.setAppkeyAndSecret(UmengConfig.UMENG_PUSH_APP_KEY, UmengConfig.UMENG_PUSH_APP_SECRET);
		mPushAgent.setMessageChannel(ApplicationInit.chl);
		mPushAgent.setNotificationPlaySound(0);
		mPushAgent.setNotificationClickHandler(new UmengNotificationClickHandler() {
			@Override
			public void openActivity(Context context, UMessage msg) {
				if (context == null || msg == null) {
					return;
				}
				Map<String, String> map = msg.extra;
				// A null extra map, a missing key and an empty value all lead to no activity being
				// opened.
				if (map != null && map.containsKey(CUSTOM_CONTENT_KEY)) {
					String strUrl = map.get(CUSTOM_CONTENT_KEY);
					if (!TextUtils.isEmpty(strUrl)) {
						Intent intent = new Intent(context, PushDispatchActivity.class);
						intent.putExtra("code_visit_url", strUrl);
						// The context here is not guaranteed to be an Activity, and starting an
						// activity from a non-activity context requires a new task.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				}
			}

			// Custom-action messages take the same path as openActivity: the "uact" value is
			// handed to PushDispatchActivity.
			@Override
			public void dealWithCustomAction(Context context, UMessage msg) {
				if (context == null || msg == null) {
					return;
				}
				Map<String, String> map = msg.extra;
				if (map != null && map.containsKey(CUSTOM_CONTENT_KEY)) {
					String strUrl = map.get(CUSTOM_CONTENT_KEY);
					if (!TextUtils.isEmpty(strUrl)) {
						Intent intent = new Intent(context, PushDispatchActivity.class);
						intent.putExtra("code_visit_url", strUrl);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				}
			}
		});
		mPushAgent.register(new IUmengRegisterCallback() {
			@Override
			public void onSuccess(String PushBindInfo) {
				Log.e("PushBindInfo=" + PushBindInfo);
				// An empty token is neither stored nor marks registration, so getPushBindInfo
				// keeps returning the previously stored value.
				if (!TextUtils.isEmpty(PushBindInfo)) {
					SharedPreferences sp = ApplicationInit.baseContext.getSharedPreferences(PUSH_BIND_INFO,
							Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString(PUSH_BIND_INFO_KEY, PushBindInfo);
					// commit writes synchronously, so the token is saved before isRegister turns
					// true.
					editor.commit();
					isRegister = true;
				}

			}

			@Override
			public void onFailure(String s, String s1) {
				Log.e("onFailure s=:" + s + "==s1:" + s1);
			}
		});
	}

	public static String getPushBindInfo() {
		String strInfo = "";
		// Before initialize, or before a successful registration, the agent is skipped and only
		// the stored value is used.
		if (mPushAgent != null && isRegister) {
			strInfo = mPushAgent.getRegistrationId();
		}
		// The result is "" when neither the agent nor the preferences has a token.
		if (TextUtils.isEmpty(strInfo)) {
			SharedPreferences sp = ApplicationInit.baseContext.getSharedPreferences(PUSH_BIND_INFO,
					Context.MODE_PRIVATE);
			strInfo = sp.getString(PUSH_BIND_INFO_KEY, "");
		}
		Log.e("getPushBindInfo=" + strInfo);
		return strInfo;
	}

}
