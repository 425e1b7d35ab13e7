/*
 * A full-screen, title-less activity that hosts a splash ad through SplashADHelper and finishes
 * whenever the helper reports completion, whether the ad was shown, failed or was not needed.
 * Pause and resume are forwarded so the helper can hold completion until the activity is back in
 * the foreground.
 */
package com.obterix.move.ad;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.obterix.move.BaseActivity;
import com.obterix.move.R;

public class SplashADActivity extends BaseActivity {
	
	private SplashADHelper mSplashADHelper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title feature and fullscreen flag are set before super.onCreate and setContentView,
		// because window features must be requested before content is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		this.disableFlingExit();
		setContentView(R.layout.main);
		mSplashADHelper = new SplashADHelper(this, findViewById(R.id.rootView), new SplashADHelper.OnSplashADListener() {
			@Override
			public void complete(boolean clicked) {
				// Completion only finishes this activity; the clicked flag is not used.
				finish();
			}
		});
		mSplashADHelper.showAd();
	}
	
	@Override
	protected void exitAnimation() {
		this.overridePendingTransition(0, 0);
	}
	
	@Override
	protected void enterAnimation() {//设置Activity转场动画，无动画
		this.overridePendingTransition(0, 0);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed so the splash cannot be left before the helper reports completion.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(mSplashADHelper != null){
			mSplashADHelper.onPause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(mSplashADHelper != null){
			mSplashADHelper.onResume();
		}
	}
}
