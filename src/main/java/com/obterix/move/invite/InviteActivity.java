/*
 * Shows an invite screen whose panels either open the phone-contacts invite screen or share a
 * fixed title, text, icon and target URL to one of two platforms through ShareHelper. initData
 * builds one share object in onCreate, and initView then wires every button to onClick. Each share
 * tap changes only the platform on that shared object before passing it to the helper. Results
 * from activities the helper starts come back through onActivityResult and are forwarded to it.
 */
package com.obterix.move.invite;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obterix.move.BaseActivity;
import com.obterix.move.R;
import com.obterix.move.search.SearchHelper;
import com.obterix.move.systembar.SystemBarHelper;
import com.obterix.move.umeng.ShareHelper;
import com.obterix.move.util.Utils;

public class InviteActivity extends BaseActivity implements View.OnClickListener {

	private ShareHelper shareHelper;

	/**
	 * One object reused for every share. It starts with SHARE_PLATFORM_NONE, and only
	 * sharePlatform changes between taps.
	 */
	private ShareHelper.ShareData shareData;

	private final String title = "我最近在用【酷骑】，很棒的骑行app，推荐你试试";
	private final String content = "酷骑是一个精准的骑行记录工具，也是一个有趣的社区";
	private final String link = "http://link.example/invite";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite);
		SystemBarHelper.setSystemBarTransparent(this);
		SystemBarHelper.adjustTopHeight(findViewById(R.id.top));
		initData();
		initView();
	}

	private void initData() {
		shareHelper = new ShareHelper(this);
		shareData = new ShareHelper.ShareData();
		shareData.shareType = ShareHelper.SHARE_TEXT_IMAGE;
		shareData.sharePlatform = ShareHelper.SHARE_PLATFORM_NONE;
		shareData.shareImageResId = R.drawable.icon;
		shareData.shareTitle = title;
		shareData.shareContent = content;
		shareData.shareTargetUrl = link;
	}

	private void initView() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_search).setOnClickListener(this);
		findViewById(R.id.panel_phone).setOnClickListener(this);
		findViewById(R.id.panel_weixin).setOnClickListener(this);
		findViewById(R.id.panel_qq).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A tap is handled only when Utils.isActionEnable allows this view's hash code with the
		// value 1000; otherwise it is ignored.
		if (Utils.isActionEnable(v.hashCode(), 1000)) {
			switch (v.getId()) {
			case R.id.btn_back: {
				finish();
				break;
			}
			case R.id.btn_search: {
				SearchHelper.toSearchUI(this, null);
				break;
			}
			case R.id.panel_phone: {
				startActivity(new Intent(this, InvitePhoneActivity.class));
				break;
			}
			case R.id.panel_weixin: {
				share2Platform(ShareHelper.SHARE_PLATFORM_WEIXIN);
				break;
			}
			case R.id.panel_qq: {
				share2Platform(ShareHelper.SHARE_PLATFORM_QQ);
				break;
			}
			}
		}
	}

	private void share2Platform(int platform) {
		if (shareData != null) {
			if (shareHelper != null) {
				// The platform must be set before setShareData and share so the helper sends to
				// the panel just tapped rather than to the previous one.
				shareData.sharePlatform = platform;
				shareHelper.setShareData(shareData);
				shareHelper.share();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// The helper sees the result before the base class does. The null check skips forwarding
		// if initData has not created the helper.
		if (shareHelper != null) {
			shareHelper.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
