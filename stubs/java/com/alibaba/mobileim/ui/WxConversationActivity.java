/*
 * The activity only hosts ListFragment. When its view is created, the fragment asks the advice for
 * a title. After the activity is created, it registers a conversation listener and copies the
 * kit's conversation list into its own items on each change, and the adapter and item clicks index
 * that copy.
 */
package com.alibaba.mobileim.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.aop.AdviceBinder;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.mobileim.aop.custom.IMConversationListUI;
import com.alibaba.mobileim.conversation.IYWConversationListener;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWP2PConversationBody;
import com.alibaba.mobileim.conversation.YWTribeConversationBody;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the OpenIM SDK's conversation list screen (what YWIMKit.getConversationActivityIntent
 * opens): the kit's conversations in one list, with the conversation list UI advice the app bound
 * (AdviceBinder, CONVERSATION_FRAGMENT_UI_POINTCUT) asked for the title and for its custom items,
 * as the SDK's fragment does. Other items show the contact's id or the tribe's name and open the
 * chat. The list follows the kit's conversation changes.
 */
public class WxConversationActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setId(View.generateViewId());
		setContentView(root);
		if (savedInstanceState == null) {
			ListFragment fragment = new ListFragment();
			fragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(root.getId(), fragment).commitNow();
		}
	}

	public static class ListFragment extends Fragment implements IYWConversationFragment {
		private YWIMKit kit;
		private IMConversationListUI advice;
		private final List<YWConversation> items = new ArrayList<YWConversation>();
		private final Adapter adapter = new Adapter();
		private final IYWConversationListener listener = new IYWConversationListener() {
			@Override
			public void onItemUpdated() {
				refresh();
			}
		};

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			kit = YWAPI.getIMKitInstance(getArguments().getString(YWIMKit.EXTRA_USER_ID), getArguments().getString(YWIMKit.EXTRA_APP_KEY));
			advice = AdviceBinder.newAdvice(PointCutEnum.CONVERSATION_FRAGMENT_UI_POINTCUT, IMConversationListUI.class);
			LinearLayout layout = new LinearLayout(getActivity());
			layout.setOrientation(LinearLayout.VERTICAL);
			View title = advice.getCustomConversationListTitle(this, getActivity(), inflater);
			if (title != null) {
				layout.addView(title);
			}
			ListView list = new ListView(getActivity());
			list.setAdapter(adapter);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					open(items.get(position));
				}
			});
			layout.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			return layout;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			advice.onActivityCreated(savedInstanceState, this);
			kit.getConversationService().addConversationListener(listener);
			refresh();
			advice.onInitFinished(this);
		}

		@Override
		public void onResume() {
			super.onResume();
			advice.onResume(this);
		}

		@Override
		public void onDestroy() {
			advice.onDestroy(this);
			super.onDestroy();
		}

		private void refresh() {
			items.clear();
			items.addAll(kit.getConversationService().getConversationList());
			adapter.notifyDataSetChanged();
		}

		private void open(YWConversation conversation) {
			Intent intent = null;
			if (conversation.getConversationType() == YWConversationType.P2P) {
				YWP2PConversationBody body = (YWP2PConversationBody) conversation.getConversationBody();
				intent = kit.getChattingActivityIntent(body.getContact().getUserId(), body.getContact().getAppKey());
			} else if (conversation.getConversationType() == YWConversationType.Tribe) {
				intent = kit.getTribeChattingActivityIntent(((YWTribeConversationBody) conversation.getConversationBody()).getTribe().getTribeId());
			}
			if (intent != null) {
				startActivity(intent);
			}
		}

		private class Adapter extends BaseAdapter {
			@Override
			public int getCount() {
				return items.size();
			}

			@Override
			public Object getItem(int position) {
				return items.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				YWConversation conversation = items.get(position);
				int type = advice.getCustomItemViewType(conversation);
				if (type != IMConversationListUI.DEFAULT_ITEM_VIEW_TYPE) {
					// The recycled row and the head loader are passed as null, so advice code
					// builds a new row on every call and gets no YWContactHeadLoadHelper, unlike
					// the SDK's fragment, which hands both on.
					View custom = advice.getCustomItemView(ListFragment.this, conversation, null, type, null, parent);
					if (custom != null) {
						return custom;
					}
				}
				TextView text = new TextView(getActivity());
				if (conversation.getConversationType() == YWConversationType.P2P) {
					text.setText(((YWP2PConversationBody) conversation.getConversationBody()).getContact().getUserId());
				} else if (conversation.getConversationType() == YWConversationType.Tribe) {
					text.setText(((YWTribeConversationBody) conversation.getConversationBody()).getTribe().getTribeName());
				}
				return text;
			}
		}
	}
}
