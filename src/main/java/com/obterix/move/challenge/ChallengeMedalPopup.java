/*
 * Shows a list of challenge medal items one after another in a full-screen popup over the
 * activity's window. setList closes any open popup with its dismiss listener removed, so the old
 * list does not advance, and then restarts at index 0. For each item, setData rebuilds the popup
 * through initView and fills it, and show displays it and restarts the frame animation. The
 * popup's dismiss listener calls doNext, so closing one medal opens the next until the index
 * passes the end of the list. Share buttons build one snapshot image per item on first use and
 * reuse it for every platform.
 */
package com.obterix.move.challenge;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obterix.move.R;
import com.obterix.move.drawable.StyleDrawableObserver;
import com.obterix.move.netprotocol.HomePageData;
import com.obterix.move.pullover.DrawablePullover;
import com.obterix.move.style.StyleHelper;
import com.obterix.move.umeng.ShareHelper;
import com.obterix.move.util.Log;
import com.obterix.move.util.Utils;

import java.util.ArrayList;

public class ChallengeMedalPopup implements View.OnClickListener{
	private Activity mActivity;
	
	private View decorView;
	private DrawablePullover mDrawablePullover;
	private StyleDrawableObserver mStyleDrawableObserver;
	
	private Handler mHandler;
	private PopupWindow mPopWin;
	private View view;
	private ImageView animateImg;
	private ImageView medalImg;
	private TextView medalMsg;
	
	private ShareHelper shareHelper;
	private RelativeLayout sharePanel;
	private ArrayList<HomePageData.ChallengeItem> list;
	
	/**
	 * Index of the item on screen. start sets it to 0 and doNext increments it; showAt ignores
	 * values outside 0..size-1, which ends the sequence.
	 */
	private int curIndex = 0;
	private HomePageData.ChallengeItem curItem;
	
	/**
	 * Snapshot and caption for the current item, built on the first share tap and reset to null
	 * whenever a new item is set.
	 */
	private ShareHelper.ShareData curShareData;
	
	public ChallengeMedalPopup(Activity activity,DrawablePullover drawablePullover,StyleDrawableObserver styleObserver){
		
		mActivity = activity;
		mDrawablePullover = drawablePullover;
		mStyleDrawableObserver = styleObserver;
		
		mHandler = new Handler(); 
		shareHelper = new ShareHelper(activity);
		
		// The showAtLocation anchor comes from the parent activity's window when this activity is
		// a child.
		if(mActivity.isChild()){
			decorView = mActivity.getParent().getWindow().getDecorView();
		}else{
			decorView = mActivity.getWindow().getDecorView();
		}
		
		
	}
	
	/**
	 * Runs once per shown item, so each item gets a freshly inflated layout and a new PopupWindow
	 * whose dismiss listener is what moves the list forward.
	 */
	private void initView(){
		
		view = View.inflate(mActivity, R.layout.layout_challenge_medal, null);
		
		view.findViewById(R.id.btn_close).setOnClickListener(this);
		
		animateImg = (ImageView) view.findViewById(R.id.animate_img);
		medalImg = (ImageView) view.findViewById(R.id.popul_medal_img);
		medalMsg = (TextView) view.findViewById(R.id.popul_medal_msg);
		
		view.findViewById(R.id.share_qq).setOnClickListener(this);
		view.findViewById(R.id.share_weixin).setOnClickListener(this);
		view.findViewById(R.id.share_weixincircle).setOnClickListener(this);
		view.findViewById(R.id.share_sina).setOnClickListener(this);
		
		sharePanel = (RelativeLayout) view.findViewById(R.id.share_panle);
		
		mPopWin = new PopupWindow(mActivity);
		mPopWin.setWidth(LayoutParams.MATCH_PARENT);
		mPopWin.setHeight(LayoutParams.MATCH_PARENT);
		mPopWin.setBackgroundDrawable(new ColorDrawable(0));
		mPopWin.setContentView(view);
		mPopWin.setFocusable(true);
		mPopWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				doNext();
			}
		});
		
	}
	
	public void setList(ArrayList<HomePageData.ChallengeItem> lis){
		if(mPopWin != null){
			// Removing the listener first keeps this dismiss from calling doNext on the old list
			// before the new one is assigned.
			mPopWin.setOnDismissListener(null);
			dismiss();
		}
		list = lis;
		start();
	}
	
	private void start(){
		curIndex = 0;
		showAt(curIndex);
	}
	
	private void doNext(){
		curIndex++;
		showAt(curIndex);
	}
	
	private void showAt(int index){
		if(list!=null&&index>=0&&index<list.size()){
			showItemAt(index);
		}
	}
	
	private void showItemAt(int index){
		// A null entry is skipped by recursing into doNext. For example, [A, null, B] shows A,
		// then jumps straight to B once A is dismissed.
		HomePageData.ChallengeItem item = list.get(index);
		if(item!=null){
			setData(item);
			show();
		}else{
			doNext();
		}
	}
	
	private void setData(HomePageData.ChallengeItem item){
		curShareData = null;
		curItem = item;
		// Drops any animation restart still queued for the previous item, because the runnable
		// reads animateImg, which initView is about to replace.
		mHandler.removeCallbacks(animationRunnable);
		initView();
		StyleHelper.setImage(medalImg, "", item.MedalImg, 0, mDrawablePullover, mStyleDrawableObserver, null);
		medalMsg.setText(Html.fromHtml(item.SuccessMSG));
		
		if(sharePanel!=null){
			ImageView img = (ImageView) sharePanel.findViewById(R.id.medal_img);
			StyleHelper.setImage(img, "big", item.MedalImg, R.drawable.medal_default, mDrawablePullover, mStyleDrawableObserver, null);
			((TextView)sharePanel.findViewById(R.id.medal)).setText(item.Medal);
			((TextView)sharePanel.findViewById(R.id.haveMedalNumInfo)).setText(Html.fromHtml(item.HaveMedalNumInfo));
			((TextView)sharePanel.findViewById(R.id.introduction)).setText(Html.fromHtml(item.Introduction));
			sharePanel.findViewById(R.id.btn_show).setVisibility(View.INVISIBLE);
			
		}
		
		curShareData = null;
		
	}
	
	private void dismiss(){
		try {
			// Skipped while the activity is finishing; any exception from the window is only
			// logged.
			if(mPopWin != null && mPopWin.isShowing() && !mActivity.isFinishing()){
				mPopWin.dismiss();
			}
		} catch (Exception e) {
			Log.e(e);
		}
	}
	
	private void show(){
		try {
			if(mPopWin != null && !mPopWin.isShowing() && !mActivity.isFinishing()){
				mPopWin.showAtLocation(decorView, Gravity.CENTER, 0, 0);
				// The 10 ms delay starts the animation after showAtLocation has returned; see
				// animationRunnable.
				mHandler.postDelayed(animationRunnable, 10);
			}
		} catch (Exception e) {
			Log.e(e);
		}
	}
	
	@Override
	public void onClick(View v){
		// Buttons act only when Utils.isActionEnable, called with this view's hash code and 1000,
		// returns true.
		if(Utils.isActionEnable(v.hashCode(), 1000)){
			switch (v.getId()) {
			case R.id.share_qq:
				share2Platform(ShareHelper.SHARE_PLATFORM_QQ);
				break;
			case R.id.share_weixin:
				share2Platform(ShareHelper.SHARE_PLATFORM_WEIXIN);
				break;
			case R.id.share_weixincircle:
				share2Platform(ShareHelper.SHARE_PLATFORM_WEIXINCIRCLE);
				break;
			case R.id.share_sina:
				share2Platform(ShareHelper.SHARE_PLATFORM_SINA);
				break;
			case R.id.btn_close:
				// Dismissing fires the popup's listener, so closing moves on to the next medal.
				dismiss();
				break;
			default:
				break;
			}
		}
		
	}
	
	private void share2Platform(int platform){
		if(shareHelper!=null){
			if(curShareData==null){
				String content = "";
				if(curItem!=null){
					// Uses the join wording, with HaveMedalNum as the number of people.
					content = MedalDetailActivity.getShareContent(true, curItem.Title, curItem.Medal, curItem.HaveMedalNum+"");
				}
				curShareData = MedalDetailActivity.getShareData(sharePanel, content);
			}
				
			// The same ShareData object is reused across taps, so the platform is overwritten on
			// each tap.
			curShareData.sharePlatform = platform;
			shareHelper.setShareData(curShareData);
			shareHelper.share();
		}
	}
	
	private Runnable animationRunnable = new Runnable() {
		
		@Override
		public void run() {
			if(animateImg!=null){
				AnimationDrawable animDrawable = (AnimationDrawable) animateImg.getBackground();
				if(animDrawable!=null){
					// AnimationDrawable.start has no effect while the animation is already
					// running, so stopping first makes it restart from the first frame.
					animDrawable.stop();
					animDrawable.start();
				}
			}
		}
	};
	
	/**
	 * The host activity must forward its onActivityResult here for share callbacks to reach
	 * shareHelper.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(shareHelper!=null)
			shareHelper.onActivityResult(requestCode, resultCode, data);
	}
	
}
