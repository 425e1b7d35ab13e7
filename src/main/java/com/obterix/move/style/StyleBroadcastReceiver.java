/*
 * Receives broadcasts for a single action, takes the Bundle stored under BUNDLE and hands it to an
 * OnStyleUpdateListener, calling onUpdateData and then onUpdateView. The owner registers the
 * receiver with getIntentFilter; the comment helper sends with LocalBroadcastManager.
 */
package com.obterix.move.style;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.obterix.move.util.Log;

public class StyleBroadcastReceiver extends BroadcastReceiver {
	public static final String ACTION = "com.obterix.move.style.StyleBroadcastReceiver";
	public static final String BUNDLE = "bundle";
	public static final String KEY_TYPE = "key_type";
	public static final String KEY_ID = "key_id";
	public static final String KEY_TAG = "key_tag";
	public static final String KEY_DATA = "key_data";

	/**
	 * Type codes are chained, so they run 1, 2, 3, 4.
	 */
	public static final int TYPE_DYNAMIC_DELETE = 1;
	public static final int TYPE_DYNAMIC_COMMENT_ADD = TYPE_DYNAMIC_DELETE + 1;
	public static final int TYPE_DYNAMIC_COMMENT_DELETE = TYPE_DYNAMIC_COMMENT_ADD + 1;
	public static final int TYPE_DYNAMIC_UPDATE = TYPE_DYNAMIC_COMMENT_DELETE + 1;
	private IntentFilter intentilter;
	private Activity activity;
	private StyleReceiverHelper.OnStyleUpdateListener listener;
	public StyleBroadcastReceiver(Activity activity, StyleReceiverHelper.OnStyleUpdateListener listener){
		this.activity = activity;
		this.listener = listener;
		intentilter = new IntentFilter();
		intentilter.addAction(ACTION);

	}
	
	public IntentFilter getIntentFilter(){
		return intentilter;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent != null){
			Bundle bundle = intent.getBundleExtra(BUNDLE);
			dispatchAction(bundle);
		}
	}
	
	/**
	 * Nothing is dispatched without a bundle or listener, or once the activity is finishing. An
	 * exception is logged and swallowed; if onUpdateData throws, onUpdateView is skipped.
	 */
	private void dispatchAction(Bundle bundle){
		if(bundle != null && activity != null && !activity.isFinishing() && listener != null){
			try {
				listener.onUpdateData(bundle);
				listener.onUpdateView(bundle);
			} catch (Exception e) {
				Log.e(e);
			}
		}
	}
}
