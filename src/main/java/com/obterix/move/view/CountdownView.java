/*
 * Counts down to an end time given as a "yyyy-MM-dd HH:mm:ss" string, showing hours, minutes and
 * seconds in text views inflated from layout_countdown. setInfo parses the string, shows the
 * remaining time at once and starts a one-second CountDownTimer whose ticks refresh the fields. If
 * the string is blank, can't be parsed or is already past, setInfo cancels any timer, reports
 * onCountdownFail and shows zeros. On detach a running timer is cancelled and restartOnAttach is
 * set, so that onAttachedToWindow recomputes the time from the stored endTime and either restarts
 * the timer or reports onCountdownFinish.
 */
package com.obterix.move.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obterix.move.R;
import com.obterix.move.util.Log;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 倒计时view
 */
public class CountdownView extends LinearLayout {
	private SimpleDateFormat sdf;
	private MyCountDownTimer mCountDownTimer;
	/**
	 * Set in onDetachedFromWindow only while a timer exists; it is cleared on the next attach and
	 * by any failed setInfo.
	 */
	private boolean restartOnAttach;
	private TextView hour,minutes,seconds;
	private View countdownTipImg;
	private View countdownTip;
	/**
	 * Kept as the raw string so that onAttachedToWindow can parse it again against the current
	 * clock.
	 */
	private String endTime;
	private OnCountdownListener onCountdownListener;

	public CountdownView(Context context){
		this(context, null);
	}

	public CountdownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOrientation(LinearLayout.HORIZONTAL);
		super.setGravity(Gravity.CENTER);
		initData();
		initView();
	}

	private void initData() {
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	}

	private void initView() {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		
		// If inflation yields null, the child views stay null, and showTip, hideTip and updateView
		// check for that before use.
		View convertView = View.inflate(getContext(), R.layout.layout_countdown, null);
		if(convertView != null){
			addView(convertView, lp);
			countdownTipImg = convertView.findViewById(R.id.countdown_tip_img);
			countdownTip = convertView.findViewById(R.id.countdown_tip);
			
			hour = (TextView) convertView.findViewById(R.id.hour);
			minutes = (TextView) convertView.findViewById(R.id.minutes);
			seconds = (TextView) convertView.findViewById(R.id.seconds);
		}
	}

	/**
	 * 显示提醒文字
	 */
	public void showTip(){
		if(countdownTipImg != null){
			countdownTipImg.setVisibility(View.VISIBLE);
		}
		if(countdownTip != null){
			countdownTip.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 隐藏提醒文字
	 */
	public void hideTip(){
		if(countdownTipImg != null){
			countdownTipImg.setVisibility(View.GONE);
		}
		if(countdownTip != null){
			countdownTip.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示提醒文字 并更新时间
	 * @param data
	 * @param onCountdownListener
	 */
	public void setInfo(String data, OnCountdownListener onCountdownListener){
		setInfo(data,onCountdownListener,true);
	}

	/**
	 * 更新时间
	 * @param data
	 * @param onCountdownListener
	 * @param isShowImg 是否显示提醒文字
	 */
	public void setInfo(String data, OnCountdownListener onCountdownListener,boolean isShowImg){
		if(isShowImg){
			showTip();
		}else{
			hideTip();
		}
		this.endTime = data;
		this.onCountdownListener = onCountdownListener;
		// A parse exception is logged and falls through to the failure path below, the same as a
		// blank or past end time.
		try {
			if(!TextUtils.isEmpty(data)){
				long endTime = sdf.parse(data).getTime();
				long offtime = endTime-System.currentTimeMillis();
				if(offtime > 0){
					// The fields are filled at once so the full remaining time shows before the
					// first onTick arrives.
					updateView(offtime);
					startCountDownTimer(offtime);
					return;
				}
			}
		} catch (Exception e) {
			Log.e(e);
		}
		// Failure path: cancelling here stops a timer left over from an earlier setInfo, and
		// clearing restartOnAttach keeps a later attach from restarting it.
		cancelCountDownTimer();
		restartOnAttach = false;
		if(this.onCountdownListener != null){
			this.onCountdownListener.onCountdownFail();
		}
		updateView(0);
	}

	/**
	 * 关闭定时器
	 */
	private void cancelCountDownTimer(){
		if(mCountDownTimer != null){
			mCountDownTimer.cancel();
			mCountDownTimer = null;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if(mCountDownTimer != null){
			restartOnAttach = true;
			cancelCountDownTimer();
		}
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if(!restartOnAttach){
			return;
		}
		restartOnAttach = false;
		try {
			// The remaining time is worked out against the wall clock, so any time spent detached
			// is subtracted. If the end time has passed, this path reports onCountdownFinish, not
			// onCountdownFail.
			long offtime = sdf.parse(endTime).getTime()-System.currentTimeMillis();
			if(offtime > 0){
				updateView(offtime);
				startCountDownTimer(offtime);
				return;
			}
		} catch (Exception e) {
			Log.e(e);
		}
		if(onCountdownListener != null){
			onCountdownListener.onCountdownFinish();
		}
		updateView(0);
	}

	/**
	 * 开启一个定时器
	 * @param timer
	 */
	private void startCountDownTimer(long timer){
		// Cancelling first ensures that at most one timer drives the fields.
		cancelCountDownTimer();
		mCountDownTimer = new MyCountDownTimer(timer, 1000);
		mCountDownTimer.start();
	}

	/**
	 * 更新view
	 * @param timer
	 */
	private void updateView(long timer){
		if(hour == null || minutes == null || seconds == null){
			return;
		}
		if(timer > 0){
			// Splits the milliseconds into whole units; for example, 3,725,000 ms gives 1 h, 2 min
			// and 5 s, shown as "01", "02", "05". Hours are not wrapped at 24, so 30 hours shows
			// as "30".
			long hour = timer / (1000*60*60);
			long minute = (timer-hour*(1000*60*60)) / (1000*60);
			long second = (timer-hour*(1000*60*60)-minute*(1000*60)) / 1000;

			this.hour.setText(correctTime(hour));
			this.minutes.setText(correctTime(minute));
			this.seconds.setText(correctTime(second));
		}else{
			this.hour.setText("00");
			this.minutes.setText("00");
			this.seconds.setText("00");
		}
	}

	/**
	 * Pads to two digits: 0 or less gives "00", 7 gives "07", and 42 stays "42".
	 */
	private String correctTime(long time){
		String str = "00";
		if(time > 0){
			if(time < 10){
				str = "0"+time;
			}else{
				str = ""+time;
			}
		}
		return str;
	}

	class MyCountDownTimer extends CountDownTimer{
		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			updateView(millisUntilFinished);
		}

		@Override
		public void onFinish() {
			if(onCountdownListener != null){
				onCountdownListener.onCountdownFinish();
			}
			updateView(0);
		}
	}

	/**
	 * 倒计时监听
	 */
	public interface OnCountdownListener{
		public void onCountdownFinish();
		public void onCountdownFail();
	}
}
