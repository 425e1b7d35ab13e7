/*
 * Connects an activity to local style-update broadcasts. A StyleBroadcastReceiver is built from
 * the activity and listener and registered with LocalBroadcastManager using its own intent filter.
 * unregisterReceiver removes it again.
 */
package com.obterix.move.style;

import android.app.Activity;
import android.os.Bundle;

import lexun.android.support.v4.content.LocalBroadcastManager;

public class StyleReceiverHelper {

    private Activity mActivity;
    private OnStyleUpdateListener listener;
    private StyleBroadcastReceiver mStyleBroadcastReceiver;

    public StyleReceiverHelper(Activity activity, OnStyleUpdateListener listener){
    	this.mActivity = activity;
        this.listener = listener;
    }

    public void registerReceiver(){
        if(mActivity != null){
            // Each call builds a fresh receiver and stores it, so unregisterReceiver always acts
            // on the most recently registered one.
            mStyleBroadcastReceiver = new StyleBroadcastReceiver(mActivity, listener);
            LocalBroadcastManager.getInstance(mActivity).registerReceiver(mStyleBroadcastReceiver, mStyleBroadcastReceiver.getIntentFilter());
        }
    }

    public void unregisterReceiver(){
        // Does nothing if registerReceiver was never called or the activity was null.
        if((mActivity != null) && (mStyleBroadcastReceiver != null)){
        	LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mStyleBroadcastReceiver);
        }
    }

    /**
     * Both callbacks take the broadcast's Bundle and may throw.
     */
    public interface OnStyleUpdateListener{
    	public void onUpdateView(Bundle data) throws Exception;
    	public void onUpdateData(Bundle data) throws Exception;
    }
}
