/*
 * Dialog-like activity that shows the medal of a joined challenge together with a share panel,
 * reading a serialized ChallengeJoinData from the PARAMS_DATA extra. onCreate sizes the window,
 * then runs initData, initView and setData in that order, because setData fills the views and uses
 * the loaders the first two create. When the data or its ChallengeInfo is missing, the activity
 * finishes at once. Every key press is swallowed, so only the close button leaves. Each share
 * button snapshots the share panel once and reuses that image for later taps.
 */
package com.obterix.move.challenge;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obterix.move.BaseActivity;
import com.obterix.move.R;
import com.obterix.move.drawable.StyleDrawableObserver;
import com.obterix.move.netprotocol.ChallengeJoinData;
import com.obterix.move.pullover.DrawablePullover;
import com.obterix.move.sessionmanage.SessionManage;
import com.obterix.move.style.StyleHelper;
import com.obterix.move.umeng.ShareHelper;
import com.obterix.move.util.Utils;
import com.obterix.move.view.StyleAvatarView;

public class ChallengeShareActivity extends BaseActivity implements View.OnClickListener{

	public static String PARAMS_DATA = "params_data";
	private ChallengeJoinData data;
	
	private ShareHelper shareHelper;
	private RelativeLayout sharePanel;
	private ShareHelper.ShareData shareData;
	
	private DrawablePullover mDrawablePullover;
	private StyleDrawableObserver mStyleDrawableObserver;
	
	private ImageView medalImg;
	private TextView medal;
	private TextView description;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layout_challenge_share);
		
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // A factor of 1.0 makes the window exactly as wide as the display.
        params.width = (int) (display.getWidth() * 1.0F);
        getWindow().setAttributes(params);
        // Together with onKeyDown, this keeps outside touches and keys from closing the dialog.
        setFinishOnTouchOutside(false);
        
        initData();
		initView(); 
		setData();
		
	}
	
	private void initData(){
		
		// Null when the extra is absent, which setData turns into finish.
		data = (ChallengeJoinData) getIntent().getSerializableExtra(PARAMS_DATA);
		
        mDrawablePullover = new DrawablePullover();
        mStyleDrawableObserver = StyleDrawableObserver.newInstance();
		shareHelper = new ShareHelper(this);
		
	}
	
	private void initView(){

		findViewById(R.id.btn_close).setOnClickListener(this);
		
		medalImg = (ImageView) findViewById(R.id.dialog_medal_img);
		medal = (TextView) findViewById(R.id.dialog_medal);
		description = (TextView) findViewById(R.id.dialog_description);
		
		 
		findViewById(R.id.share_qq).setOnClickListener(this);
		findViewById(R.id.share_weixin).setOnClickListener(this);
		findViewById(R.id.share_weixincircle).setOnClickListener(this);
		findViewById(R.id.share_sina).setOnClickListener(this);
		
		sharePanel = (RelativeLayout) findViewById(R.id.share_panle);
		
	}
	
	private void setData(){//StyleAvatarView tip introduction medal
		
		if(data!=null&&data.ChallengeInfo!=null){
			// The visible medal image loads without a drawable observer, unlike the share panel's
			// copy further down.
			StyleHelper.setImage(medalImg, "", data.ChallengeInfo.MedalImg, R.drawable.medal_default, mDrawablePullover, null, null);
			description.setText(Html.fromHtml(data.Description));
			medal.setText(data.ChallengeInfo.Medal);
			
			// The share panel gets the session user's avatar, which ends up in the snapshot that
			// share2Platform takes.
			StyleAvatarView avatarView = (StyleAvatarView) sharePanel.findViewById(R.id.avatar);
			avatarView.setDefaultAvatarDrawable();
			avatarView.setDefaultAvatarSelector();
			avatarView.setDrawableObserver(mStyleDrawableObserver);
			avatarView.setDrawablePullover(mDrawablePullover);
			avatarView.setAvatarUrl(SessionManage.getUserImg());
			
			((TextView)sharePanel.findViewById(R.id.tip)).setText(data.shareTip);
			((TextView)sharePanel.findViewById(R.id.introduction)).setText(Html.fromHtml(data.ChallengeInfo.Introduction));
			((TextView)sharePanel.findViewById(R.id.medal)).setText(data.ChallengeInfo.Medal);
			
			ImageView img = (ImageView) sharePanel.findViewById(R.id.medal_img);
			StyleHelper.setImage(img, "", data.ChallengeInfo.MedalImg, R.drawable.medal_default, mDrawablePullover, mStyleDrawableObserver, null);
			
		}else{
			finish();
		}
		
	}
	
	@Override
	public void onClick(View v){
		// Acts only when Utils.isActionEnable, called with the view's hash code and 1000, returns
		// true.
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
				finish();
				break;
			default:
				break;
			}
		}
		
	}
	
	private void share2Platform(int platform){
		if(shareHelper!=null){
			if(shareData==null){
				String content = "";
				if(data!=null&&data.ChallengeInfo!=null){
					// Join wording, with the challenge's JoinNum as the participant count.
					content = MedalDetailActivity.getShareContent(true, 
							data.ChallengeInfo.Title, data.ChallengeInfo.Medal, data.ChallengeInfo.JoinNum);
				}
				// Built once and cached in shareData; later taps only change the platform.
				shareData = MedalDetailActivity.getShareData(sharePanel, content);
			}
				
			shareData.sharePlatform = platform;
			shareHelper.setShareData(shareData);
			shareHelper.share();
		}
	}
	
	@Override
	protected void enterAnimation() {
		// Zero resources turn off the open and close transition animations.
		overridePendingTransition(0,0);
	}

	@Override
	protected void exitAnimation() {
		overridePendingTransition(0,0);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Returning true for every key consumes back and all other keys, so only btn_close
		// finishes the activity.
		return true;
	}
	
	@Override
	protected void onDestroy(){
		// Releases the image loader and observer created in initData and nulls them.
		if(mDrawablePullover!=null){
			mDrawablePullover.releaseHolderCache();
			mDrawablePullover.releaseResource();
			mDrawablePullover.destroy();
			mDrawablePullover = null;
		}
		if(mStyleDrawableObserver!=null){
			mStyleDrawableObserver.destroy();
			mStyleDrawableObserver = null;
		}
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(shareHelper!=null)
			shareHelper.onActivityResult(requestCode, resultCode, data);
	}
	

}
