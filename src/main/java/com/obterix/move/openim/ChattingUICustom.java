/*
 * Customizes the chat page of the IM SDK. When the hosting activity is created, it registers a
 * broadcast receiver that finishes the activity on the close action, and onDestroy unregisters
 * that receiver, so the two work as a pair on the same activity. getCustomTitleView inflates a
 * title bar whose back button finishes the activity. For one-to-one and group chats, its
 * right-hand button opens ChattingSettingActivity with extras describing the contact or group.
 * Other conversation types get the bar with that button hidden.
 */
package com.obterix.move.openim;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMChattingPageUI;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWP2PConversationBody;
import com.alibaba.mobileim.conversation.YWTribeConversationBody;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.obterix.move.R;
import com.obterix.move.util.Log;

/**
 * 聊天界面定制：自定义标题栏（返回、会话名称、设置入口打开ChattingSettingActivity），
 * 收到OpenImUtils.backToChattingList发出的关闭广播时关闭聊天界面
 */
public class ChattingUICustom extends IMChattingPageUI {

	/**
	 * Kept across callbacks so onDestroy can unregister the same instance that was registered.
	 * Null means no receiver is registered.
	 */
	private BroadcastReceiver closeReceiver;

	public ChattingUICustom(Pointcut pointcut) {
		super(pointcut);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState, Fragment fragment) {
		super.onActivityCreated(savedInstanceState, fragment);
		final Activity activity = fragment.getActivity();
		// The null check stops a repeated onActivityCreated from registering a second receiver and
		// losing the reference to the first.
		if (activity != null && closeReceiver == null) {
			// 退出、解散群或被踢出群后回到会话列表，聊天界面随之关闭
			closeReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					activity.finish();
				}
			};
			activity.registerReceiver(closeReceiver, new IntentFilter(OpenImUtils.RECIVER_ACTIVITY_FILTER_CLOSE));
		}
	}

	@Override
	public void onDestroy(Fragment fragment) {
		// If the fragment is already detached from its activity, the receiver cannot be
		// unregistered here. The field is still cleared below.
		if (closeReceiver != null && fragment.getActivity() != null) {
			try {
				// unregisterReceiver throws IllegalArgumentException when the receiver is not
				// registered. The error is logged and teardown continues.
				fragment.getActivity().unregisterReceiver(closeReceiver);
			} catch (IllegalArgumentException e) {
				Log.e(e);
			}
		}
		closeReceiver = null;
		super.onDestroy(fragment);
	}

	/**
	 * 自定义标题栏：单聊显示对方id，群聊显示群名称；单聊、群聊显示设置入口
	 * @return 标题栏，null则使用默认标题栏
	 */
	@Override
	public View getCustomTitleView(Fragment fragment, Context context, LayoutInflater inflater, final YWConversation conversation) {
		final Activity activity = fragment.getActivity();
		if (activity == null || conversation == null) {
			// Without an activity or a conversation there is nothing to bind the buttons to, so
			// the SDK's own title is used.
			return super.getCustomTitleView(fragment, context, inflater, conversation);
		}
		View layout = inflater.inflate(R.layout.top_common, null);
		layout.findViewById(R.id.common_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		TextView title = (TextView) layout.findViewById(R.id.name_label);
		TextView setting = (TextView) layout.findViewById(R.id.right_view);
		// One intent is filled in per conversation type below and started on each tap of the
		// settings button.
		final Intent intent = new Intent(activity, ChattingSettingActivity.class);
		if (conversation.getConversationType() == YWConversationType.P2P) {
			// For a one-to-one chat, both the title and the settings page use the peer's user id.
			String uid = ((YWP2PConversationBody) conversation.getConversationBody()).getContact().getUserId();
			title.setText(uid);
			intent.putExtra(ChattingSettingActivity.PARAMS_IS_TRIBE, false);
			intent.putExtra(ChattingSettingActivity.PARAMS_UID, uid);
		} else if (conversation.getConversationBody() instanceof YWTribeConversationBody) {
			YWTribe tribe = ((YWTribeConversationBody) conversation.getConversationBody()).getTribe();
			title.setText(tribe.getTribeName());
			intent.putExtra(ChattingSettingActivity.PARAMS_IS_TRIBE, true);
			intent.putExtra(ChattingSettingActivity.PARAMS_TRIBE_ID, tribe.getTribeId());
			intent.putExtra(ChattingSettingActivity.PARAMS_TRIBE_TITLE, tribe.getTribeName());
		} else {
			// 其他会话没有设置页
			setting.setVisibility(View.GONE);
			return layout;
		}
		setting.setText("设置");
		setting.setVisibility(View.VISIBLE);
		setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.startActivity(intent);
			}
		});
		return layout;
	}
}
