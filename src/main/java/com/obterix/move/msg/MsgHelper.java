package com.obterix.move.msg;

import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.obterix.move.R;
import com.obterix.move.home.HomeActivity;
import com.obterix.move.netprotocol.HomePageData;
import com.obterix.move.openim.OpenImUtils;
import com.obterix.move.util.Log;
import com.obterix.move.util.Utils;

/**
 * 顶栏消息入口: 未读数 = 聊天未读 + 新动态 + 新互相关注, 点击打开会话列表
 */
public class MsgHelper implements View.OnClickListener {
	private HomeActivity mActivity;
	private TextView msgCount;

	public MsgHelper(HomeActivity activity) {
		mActivity = activity;
	}

	/**
	 * root holds the entry R.id.btn_msg and its badge R.id.msg_count.
	 */
	public void initView(View root) {
		if (root == null) {
			return;
		}
		View btnMsg = root.findViewById(R.id.btn_msg);
		if (btnMsg != null) {
			btnMsg.setOnClickListener(this);
		}
		msgCount = (TextView) root.findViewById(R.id.msg_count);
		setMsgCount();
	}

	public void setMsgCount() {
		if (msgCount == null) {
			return;
		}
		HomePageData data = HomeActivity.mHomePageData;
		int count = 0;
		if (data != null) {
			count = data.ImUnReadCount + parseCount(data.DynamicNewNum) + parseCount(data.EachOtherNum);
		}
		if (count > 0) {
			if (count < 10) {
				msgCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f);
				msgCount.setText("" + count);
			} else if (count < 100) {
				msgCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11f);
				msgCount.setText("" + count);
			} else {
				msgCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8f);
				msgCount.setText("99+");
			}
			msgCount.setVisibility(View.VISIBLE);
		} else {
			msgCount.setVisibility(View.GONE);
		}
	}

	public void clickMsgCount() {
		if (mActivity != null) {
			OpenImUtils.openConversationList(mActivity);
		}
	}

	@Override
	public void onClick(View v) {
		if (Utils.isActionEnable(v.hashCode(), 1000)) {
			clickMsgCount();
		}
	}

	private int parseCount(String countStr) {
		if (countStr == null || countStr.length() == 0) {
			return 0;
		}
		try {
			return Integer.parseInt(countStr.trim());
		} catch (Exception e) {
			Log.e(e);
			return 0;
		}
	}
}
