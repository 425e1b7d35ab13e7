/*
 * Decides whether to show a splash ad, drives it through the SDK and reports the outcome to an
 * OnSplashADListener. showAd and checkAd apply the same gate: ads are enabled, the user is logged
 * in and more than ten minutes have passed since the last shown ad, whose time onADPresent saves
 * in preferences. The canJump flag, changed by onPause, onResume and onADDismissed, holds
 * completion until the host is in the foreground. The static time setters reopen SplashADActivity
 * when the app returns after more than ten minutes in the background.
 */
package com.obterix.move.ad;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obterix.move.R;
import com.obterix.move.home.HomeActivity;
import com.obterix.move.sessionmanage.SessionManage;
import com.obterix.move.style.StyleViewBuilder;
import com.obterix.move.util.Log;
import com.obterix.move.util.PreferenceUtils;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

public class SplashADHelper implements SplashADListener{
	private static final String SKIP_TEXT = "点击跳过 %d";
	private static final String LAST_AD_SHOW_TIME = "LAST_AD_SHOW_TIME";
	/**
	 * Ten minutes in milliseconds: 10 * 60 * 1000 = 600000.
	 */
	private static final long DURATION = 10 * 60 * 1000;
	/**
	 * Becomes true once the host is resumed; next completes only when it is already true, so a
	 * dismiss that arrives while paused waits for onResume.
	 */
	public boolean canJump = false;
	private static final String APP_BACKGROUND_TIME = "APP_BACKGROUND_TIME";
	private static final String APP_FOREGRPUND_TIME = "APP_FOREGRPUND_TIME";
	private View rootView;
	private Activity mActivity;
	private OnSplashADListener listener;
	public interface OnSplashADListener{
		void complete(boolean clicked);
	}
	private ViewGroup container;
	private TextView skipView;
	private ImageView splashHolder;
	private SplashAD splashAD;
	public SplashADHelper(Activity activity, View rootView, OnSplashADListener listener){
		this.mActivity = activity;
		this.rootView = rootView;
		this.listener = listener;
		init();
	}

	private void init() {
		container = (ViewGroup) rootView.findViewById(R.id.ad_panel);
		skipView = (TextView) rootView.findViewById(R.id.skip);
		splashHolder = (ImageView) rootView.findViewById(R.id.imageView);
	}
	
	public void showAd(){
		long lastTime = PreferenceUtils.getLong(mActivity, LAST_AD_SHOW_TIME);
		boolean isOpenAd = StyleViewBuilder.needAd();
		// If the last ad was shown 5 minutes ago, 300000 is not above 600000, so the listener
		// completes at once with false.
		if(isOpenAd && SessionManage.isLogined() && (System.currentTimeMillis() - lastTime) > DURATION){
			fetchSplashAD(mActivity, container, skipView, ADConfig.APPID, ADConfig.SplashPosID, this, 0);
		}else {
			if(listener != null){
				listener.complete(false);
			}
		}
	}
	
	/**
	 * 拉取开屏广告
	 * 
	 * @param activity 展示广告的activity
	 * @param adContainer 展示广告的大容器
	 * @param skipContainer 自定义的跳过按钮
	 * @param appId 应用ID
	 * @param posId 广告位ID
	 * @param adListener 广告状态监听器
	 * @param fetchDelay 拉取广告的超时时长
	 */
	private void fetchSplashAD(Activity activity, ViewGroup adContainer, View skipContainer, String appId, String posId, SplashADListener adListener, int fetchDelay) {
		// Constructing the SDK object both fetches the ad and shows it in the container, with a
		// fetch delay of 0 passed through.
		splashAD = new SplashAD(activity, adContainer, skipContainer, appId, posId, adListener, fetchDelay);
	}

	//广告页拉取并展示成功的回调
	@Override
	public void onADPresent() {
		Log.d("SplashADPresent");
		splashHolder.setVisibility(View.INVISIBLE); // 广告展示后一定要把预设的开屏图片隐藏起来
		//记录广告显示时间
		PreferenceUtils.setLong(mActivity, LAST_AD_SHOW_TIME, System.currentTimeMillis());
	}
	//用户点击开屏的回调
	@Override
	public void onADClicked() {
		Log.d("SplashADClicked");
	}
	//倒计时回调，更新跳过按钮文字
	@Override
	public void onADTick(long millisUntilFinished) {
		Log.d("SplashADTick " + millisUntilFinished + "ms");
		// Remaining time is rounded to whole seconds for the skip label, so 2600 ms shows as 3.
		skipView.setText(String.format(SKIP_TEXT, Math.round(millisUntilFinished / 1000f)));
	}
	//广告页面关闭的回调
	@Override
	public void onADDismissed() {
		next();
	}
	//广告加载失败的回调
	@Override
	public void onNoAD(AdError adError) {
		Log.e(String.format("LoadSplashADFail, eCode=%d, errorMsg=%s", adError.getErrorCode(), adError.getErrorMsg()));
		if(listener != null){
			listener.complete(false);
		}
	}
	
	private void next() {
		// A dismiss while resumed completes with true, while a dismiss while paused only sets
		// canJump so that the next onResume completes.
		if (canJump) {
			if(listener != null){
				listener.complete(true);
			}
		} else {
			canJump = true;
		}
	}
	
	public void onPause(){
		this.canJump = false;
	}
	
	public void onResume(){
		// Here canJump is true only when a dismiss arrived since the last onPause, so the pending
		// completion runs now; afterwards it stays true so a later dismiss completes at once.
		if(this.canJump){
			next();
		}
		this.canJump = true;
	}
	
	public static void setBackGroundTime(Activity context, long time){
		PreferenceUtils.setLong(context, APP_BACKGROUND_TIME, time);
	}
	
	public static void setForeGroundTime(Activity context, long time){
		if(context != null){
			//在后台停留超过时长后回到前台，再次展示开屏广告
			long appBackgroundTime = PreferenceUtils.getLong(context, APP_BACKGROUND_TIME);
			// A background time must be recorded. Leaving at t and returning at t + 700000 gives
			// 700000 > 600000, so the splash opens unless HomeActivity.isStartSports() is true or
			// checkAd fails.
			if(appBackgroundTime > 0 && time - appBackgroundTime > DURATION && !HomeActivity.isStartSports() && checkAd(context)){
				context.startActivity(new Intent(context, SplashADActivity.class));
			}
		}
		PreferenceUtils.setLong(context, APP_FOREGRPUND_TIME, time);
	}
	
	public static boolean checkAd(Activity activity){
		long lastTime = PreferenceUtils.getLong(activity, LAST_AD_SHOW_TIME);
		boolean isOpenAd = StyleViewBuilder.needAd();
		return isOpenAd && SessionManage.isLogined() && (System.currentTimeMillis() - lastTime) > DURATION;
	}
}
