/*
 * The activity only hosts ChattingFragment. When the view is created, the fragment resolves the
 * kit and the conversation from the intent extras, builds the title, message list, reply bar and
 * input from the two advices, and sends the opening message. After the activity is created, it
 * registers a conversation listener, so any change in the kit's conversations redraws the whole
 * message list as plain text rows.
 */
package com.alibaba.mobileim.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.aop.AdviceBinder;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.mobileim.aop.custom.IMChattingPageOperateion;
import com.alibaba.mobileim.aop.custom.IMChattingPageUI;
import com.alibaba.mobileim.aop.model.ReplyBarItem;
import com.alibaba.mobileim.conversation.IYWConversationListener;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageChannel;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the OpenIM SDK's chat screen (what YWIMKit's chatting intents open): one
 * conversation of the login user's kit, with the chat page advices the app bound
 * (CHATTING_FRAGMENT_UI_POINTCUT for the title, CHATTING_FRAGMENT_OPERATION_POINTCUT for the message
 * sent on opening and the reply bar items), the messages as text (none is a custom message), and
 * an input whose send button
 * hands a text message to the conversation's sender.
 */
public class WxChattingActivity extends FragmentActivity {

	/** the reply bar items the SDK offers before the advice adjusts them */
	static final int[] REPLY_BAR_ITEMS = { 6001, 6002, 6003 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setId(View.generateViewId());
		setContentView(root);
		if (savedInstanceState == null) {
			ChattingFragment fragment = new ChattingFragment();
			fragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(root.getId(), fragment).commitNow();
		}
	}

	public static class ChattingFragment extends Fragment {
		private YWConversation conversation;
		private IMChattingPageUI ui;
		private IMChattingPageOperateion operation;
		private LinearLayout messages;
		private final IYWConversationListener listener = new IYWConversationListener() {
			@Override
			public void onItemUpdated() {
				showMessages();
			}
		};
		private YWIMKit kit;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			Bundle args = getArguments();
			kit = YWAPI.getIMKitInstance(args.getString(YWIMKit.EXTRA_LOGIN_USER_ID), args.getString(YWIMKit.EXTRA_APP_KEY));
			boolean firstCreated = kit.getConversationService().getConversationList().isEmpty();
			if (args.containsKey(YWIMKit.EXTRA_TRIBE_ID)) {
				conversation = kit.getConversationService().getTribeConversation(args.getLong(YWIMKit.EXTRA_TRIBE_ID));
			} else {
				int before = kit.getConversationService().getConversationList().size();
				conversation = kit.getConversationService().getConversationCreater().createConversationIfNotExist(args.getString(YWIMKit.EXTRA_USER_ID));
				firstCreated = kit.getConversationService().getConversationList().size() > before;
			}
			ui = AdviceBinder.newAdvice(PointCutEnum.CHATTING_FRAGMENT_UI_POINTCUT, IMChattingPageUI.class);
			operation = AdviceBinder.newAdvice(PointCutEnum.CHATTING_FRAGMENT_OPERATION_POINTCUT, IMChattingPageOperateion.class);

			LinearLayout layout = new LinearLayout(getActivity());
			layout.setOrientation(LinearLayout.VERTICAL);
			View title = conversation == null ? null : ui.getCustomTitleView(this, getActivity(), inflater, conversation);
			if (title != null) {
				layout.addView(title);
			}
			messages = new LinearLayout(getActivity());
			messages.setOrientation(LinearLayout.VERTICAL);
			layout.addView(messages);
			if (conversation != null) {
				LinearLayout bar = new LinearLayout(getActivity());
				List<ReplyBarItem> items = new ArrayList<ReplyBarItem>();
				for (int id : REPLY_BAR_ITEMS) {
					items.add(new ReplyBarItem(id));
				}
				for (ReplyBarItem item : operation.getCustomReplyBarItemList(this, conversation, items)) {
					if (!item.isNeedHide()) {
						TextView button = new TextView(getActivity());
						button.setText(String.valueOf(item.getItemId()));
						button.setOnClickListener(item.getOnClickListener());
						bar.addView(button);
					}
				}
				layout.addView(bar);
				final EditText input = new EditText(getActivity());
				layout.addView(input);
				TextView send = new TextView(getActivity());
				send.setText("发送");
				send.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (input.getText().length() > 0) {
							conversation.getMessageSender().sendMessage(YWMessageChannel.createTextMessage(input.getText().toString()), 120, null);
							input.setText("");
						}
					}
				});
				layout.addView(send);
				YWMessage opening = operation.ywMessageToSendWhenOpenChatting(this, conversation, firstCreated);
				if (opening != null) {
					conversation.getMessageSender().sendMessage(opening, 120, null);
				}
			}
			return layout;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			ui.onActivityCreated(savedInstanceState, this);
			kit.getConversationService().addConversationListener(listener);
			showMessages();
		}

		@Override
		public void onDestroy() {
			ui.onDestroy(this);
			super.onDestroy();
		}

		private void showMessages() {
			if (messages == null || conversation == null) {
				return;
			}
			messages.removeAllViews();
			for (YWMessage message : conversation.getMessageLoader().getMessages()) {
				TextView text = new TextView(getActivity());
				text.setText(message.getContent());
				messages.addView(text);
			}
		}
	}
}
