/*
 * Shows a styled page whose address comes from the CODE_VISIT_URL extra. onCreate builds the data,
 * drawable and view helpers, then wires them into the StyleLayout and loads the address, either at
 * once or 300 ms later when START_WITH_ANIMATION is set. A flag guarded by the activity's lock
 * stops a delayed init from running after onDestroy. onPause saves the layout's history state, and
 * onNewIntent restores it when the new intent neither carries an address nor needs a reload. The
 * title comes from the PARAM_KEY_TITLE extra; failing that, from the caption of the pulled form,
 * or an error string if pulling fails.
 */
package com.obterix.move.style;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obterix.move.R;
import com.obterix.move.drawable.StyleDrawableObserver;
import com.obterix.move.netprotocol.NdDataConst;
import com.obterix.move.netprotocol.StyleFormData;
import com.obterix.move.pullover.DataPullover;
import com.obterix.move.pullover.DrawablePullover;
import com.obterix.move.style.view.StyleLayout;
import com.obterix.move.style.view.SuperStyleView;
import com.obterix.move.systembar.SystemBarHelper;
import com.obterix.move.util.Utils;

public class StyleActivity extends BaseStyleActivity implements View.OnClickListener {
	public static final String CODE_VISIT_URL = "code_visit_url";
	public static final String PARAM_KEY_TITLE = "param_key_title";
	public static final String START_WITH_ANIMATION = "start_with_animation";
	/**
	 * Delay in milliseconds before initView runs when the activity starts with an animation.
	 */
	public static final int DELAY_INIT_TIME = 300;

	public static final String KEY_BACK_INTENT_LOGOUT = "logout";
	
	private ViewGroup mRootView;
	private StyleViewBuilder mStyleViewBuilder;

	private DataPullover mDataPullover;
	private DrawablePullover mDrawablePullover;
	private StyleDrawableObserver mStyleDrawableObserver;

	private TextView tv_title;
	private String title,url;
	private long clickId = 0;
	/**
	 * The no-argument Handler binds to the Looper of the thread that creates the activity, so the
	 * delayed onCreateInit runs on the UI thread.
	 */
	Handler initHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			onCreateInit();
		}
	};

	/**
	 * Set in onDestroy and read in onCreateInit, both under the activity's lock, so an init
	 * message still queued after destroy does nothing.
	 */
	private boolean hasExcuteDestory;
	
	private StyleLayout.HistoryState mHistoryState;
	/**
	 * Fills the title only when no title came from the intent: the form caption on success, or the
	 * error_title string on error.
	 */
	private StyleLayout.PullDataObserver mPullDataObserver = new StyleLayout.PullDataObserver() {
		@Override
		public void onPulled(StyleFormData styleFormData) {
			if(styleFormData != null && TextUtils.isEmpty(title) && styleFormData.Form != null){
				updataTitle(styleFormData.Form.Caption);
			}
		}
		@Override
		public void onError(StyleFormData styleFormData) {
			if(TextUtils.isEmpty(title)){
				updataTitle(getResources().getString(R.string.error_title));
			}
		}
	};
	private StyleCommentInputHelper mStyleCommentInputHelper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_style);
		mRootView = (ViewGroup) findViewById(R.id.root_view_id);
		SystemBarHelper.setSystemBarTransparent(this);
		SystemBarHelper.adjustTopHeight(findViewById(R.id.top));
		SystemBarHelper.adjustNextTopMargin(findViewById(R.id.style_content));
		hasExcuteDestory = false;
		initData();
		if (getIntent().getBooleanExtra(START_WITH_ANIMATION, false)) {
			// The message's what value is ignored; the handler only calls onCreateInit.
			initHandler.sendEmptyMessageDelayed(0, DELAY_INIT_TIME);
		} else {
			onCreateInit();
		}

	}

	/**
	 * Runs directly from onCreate or later from initHandler; initView is skipped once onDestroy
	 * has set the flag.
	 */
	public void onCreateInit() {
		synchronized (this) {
			if(!hasExcuteDestory){
				initView();
			}
		}
	}

	@Override
	public View findViewById(int id) {
		return super.findViewById(id);
	}

	@Override
	public boolean onFlingExitExcute() {
		finish();
		return true;
	}

	@Override
	public void doReload(boolean isSessionChanged, boolean isShowLoading,boolean needToPosition) {
		super.doReload(isSessionChanged, isShowLoading,needToPosition);
		if (mStyleLayout != null) {
			mStyleLayout.reload(isShowLoading,needToPosition);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mStyleLayout != null) {
			mStyleLayout.resume();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		String url = getIntent().getStringExtra(CODE_VISIT_URL);
		boolean isSessionChanged = isSessionChanged();
		// A new address replaces the title field even with a null title; updataTitle leaves the
		// shown text alone then, but a later pulled caption can fill it.
		if(!TextUtils.isEmpty(url)){
			title = getIntent().getStringExtra(PARAM_KEY_TITLE);
			updataTitle(title);
			if(mStyleLayout != null){
				mStyleLayout.loadUrl(url,false,true,false,false);
			}
		}else if(isReload(isSessionChanged)){
			reloadByParams(isSessionChanged);
		}else if(mStyleLayout != null){
			// Restores the state taken in onPause; this may be null if the layout did not exist at
			// pause time.
			mStyleLayout.setHistoryState(mHistoryState);
		}
	}
	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mStyleLayout != null) {
			// Takes the history snapshot before pause() so onNewIntent can restore the page as it
			// was.
			mHistoryState = mStyleLayout.newHistoryStateInstance();
			mStyleLayout.pause();
		}
	}


	@Override
	protected void onDestroy() {
		synchronized (this) {
			// Setting the flag before any release lets a pending delayed init see it and skip
			// wiring views to objects being destroyed.
			hasExcuteDestory = true;
		}
		if (mStyleLayout != null) {
			mStyleLayout.destroy();
		}
		if (mStyleViewBuilder != null) {
			mStyleViewBuilder.recycle();
			mStyleViewBuilder = null;
		}
		if (mDataPullover != null) {
			mDataPullover.destroy();
			mDataPullover = null;
		}
		if (mDrawablePullover != null) {
			mDrawablePullover.releaseHolderCache();
			mDrawablePullover.releaseResource();
			mDrawablePullover.destroy();
			mDrawablePullover = null;
		}
		if (mStyleDrawableObserver != null) {
			mStyleDrawableObserver.destroy();
			mStyleDrawableObserver = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Must run before initView, which hands these objects to the StyleLayout; url and title are
	 * read from the intent here.
	 */
	private void initData(){
		mStyleViewBuilder = new StyleViewBuilder();
		mDataPullover = new DataPullover();
		mDrawablePullover = new DrawablePullover();
		mStyleDrawableObserver = StyleDrawableObserver.newInstance();
		StyleViewBuilder.initZoneConfigData(mDataPullover,false,null);
		url = getIntent().getStringExtra(CODE_VISIT_URL);
		title = getIntent().getStringExtra(PARAM_KEY_TITLE);
		mStyleCommentInputHelper = new StyleCommentInputHelper(this,StyleCommentInputHelper.COMMENT_TYPE_STYLE);
	}

	/**
	 * mStyleLayout is assigned only here, which is why every lifecycle method checks it for null.
	 * The title is set before loadUrl so the intent title shows first.
	 */
	private void initView(){
		if (mRootView != null) {
			mRootView.findViewById(R.id.back).setOnClickListener(this);
			tv_title = (TextView) mRootView.findViewById(R.id.style_title);
			updataTitle(title);
			mStyleLayout = (StyleLayout) mRootView.findViewById(R.id.style_content);
			mStyleLayout.registerPullDataObserver(mPullDataObserver);
			mStyleLayout.setDrawablePullover(mDrawablePullover);
			mStyleLayout.setStyleViewBuilder(mStyleViewBuilder);
			mStyleLayout.setDataPullover(mDataPullover);
			mStyleLayout.setStyleDrawableObserver(mStyleDrawableObserver);
			mStyleLayout.loadUrl(url,false);
			mStyleLayout.setStyleCommentInputHelper(mStyleCommentInputHelper);
		}
	}


	@Override
	public View getRootView() {
		return mRootView;
	}

	public StyleLayout getStyleLayout() {
		return mStyleLayout;
	}

	/**
	 * Back is always consumed: if the comment helper closed its emoji pager the activity stays,
	 * otherwise it finishes; super is only reached for other keys.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if(mStyleCommentInputHelper != null && mStyleCommentInputHelper.doKeyBack()){
				result = true;
			}else{
				result = true;
				finish();
			}
			break;

		default:
			break;
		}
		return result || super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			if(mStyleCommentInputHelper != null){
				mStyleCommentInputHelper.hiddenKeyboard();
			}
			finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Ignores null or empty titles and calls made before tv_title is found.
	 */
	private void updataTitle(String title){
		if(tv_title != null && !TextUtils.isEmpty(title)){
			tv_title.setText(title);
		}
	}
	
	private SuperStyleView.OnStyleClickListener mStyleClickListener =  new SuperStyleView.OnStyleClickListener() {
		
		@Override
		public void onStyleClicked(NdDataConst.FormStyle formStyle, String ndActionParam,
				View view, Bundle itemState) {
			Utils.hrefTurnActivity(StyleActivity.this, ndActionParam, itemState);
		}
	};

	public long getNdActionClickId() {
		return clickId;
	}
}
