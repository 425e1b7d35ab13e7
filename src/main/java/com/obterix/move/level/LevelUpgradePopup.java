/*
 * Shows a full-screen, focusable popup with a transparent background, holding a text and a level
 * image. Construct it first, then call show(view). That call posts two callbacks on one Handler:
 * one restarts the background animation of animate_img after 10 ms, and the other, this object's
 * run(), dismisses the popup after 10 seconds. The confirm button can dismiss it earlier through
 * onClick.
 */
package com.obterix.move.level;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obterix.move.R;
import com.obterix.move.util.Log;

public class LevelUpgradePopup implements Runnable,OnClickListener {

	private Activity mActivity;
	private PopupWindow mPopWin;
	private String content;
	private int level;
	private Handler mHandler;

	private Runnable animationRunnable = new Runnable(){
		@Override
		public void run() {
			if(animateImg != null){
				AnimationDrawable anmiDrawable = (AnimationDrawable) animateImg.getBackground();
				if(anmiDrawable != null){
					// AnimationDrawable.start does nothing while already running, so stopping
					// first makes the frames restart from the beginning.
					anmiDrawable.stop();/** 开始动画 */
					anmiDrawable.start();
				}
			}
		}
	};
	/**
	 * Set in initContentView during construction, so it exists before any show; the runnable still
	 * guards against null.
	 */
	private ImageView animateImg;
	public LevelUpgradePopup(Activity mActivity,String content,int level) {
		this.mActivity = mActivity;
		this.content = content;
		this.level = level;

		mPopWin = new PopupWindow(mActivity);
		mPopWin.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		mPopWin.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		mPopWin.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		mPopWin.setContentView(initContentView());
		mPopWin.setFocusable(true);
		mHandler = new Handler();

	}
	
	
	private View initContentView(){
		View view = View.inflate(mActivity, R.layout.layout_level_upgrade, null);
		TextView levelText = (TextView) view.findViewById(R.id.level_text);
		levelText.setText(content);
		ImageView levelImg = (ImageView) view.findViewById(R.id.level_img);
		// The image comes from the drawable named after the level; see LevelUtils.
		levelImg.setBackgroundResource(LevelUtils.getLevelResId(level));
		view.findViewById(R.id.btn_comfirm).setOnClickListener(this);
		animateImg = ((ImageView) view.findViewById(R.id.animate_img));
		return view;
	}

	@Override
	public void onClick(View v) {
		if(mPopWin.isShowing()){
			mPopWin.dismiss();
		}
	}


	@Override
	public void run() {
		try {
			// Runs 10 s after show; skips if the confirm button already dismissed the popup or the
			// activity is finishing, and logs any exception from the window.
			if(mPopWin.isShowing() && !mActivity.isFinishing()){
				mPopWin.dismiss();
			}
		} catch (Exception e) {
			Log.e(e);
		}
	}


	public void show(View view){
		try {
			// Only one show while not showing, so repeated calls do not queue extra animation or
			// dismiss callbacks.
			if(!mPopWin.isShowing() && !mActivity.isFinishing()){
				mPopWin.showAtLocation(view, Gravity.CENTER, 0, 0);
				//弹窗背景动画执行
				mHandler.postDelayed(animationRunnable, 10);
				// 10 * 1000 = 10,000 ms until run() dismisses the popup; this callback stays
				// queued after an early confirm, which run() tolerates via isShowing.
				mHandler.postDelayed(this, 10 * 1000);
			}
		} catch (Exception e) {
			Log.e(e);
		}
	}
}
