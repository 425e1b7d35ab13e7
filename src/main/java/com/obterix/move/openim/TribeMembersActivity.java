/*
 * Shows the members of one tribe in a pull-to-refresh list, opens a chat when a row is tapped, and
 * in manage mode lets the user expel members who have no role. onCreate reads the tribe id, builds
 * the views, then loads members twice: the getMembers result first, then getMembersFromServer.
 * Both results pass through onSuccessGetMembers, which replaces mList and mContactUserIdSet on the
 * main thread and pushes mList into InfoAdapter through refreshAdapter. Tribe-change and
 * profile-update listeners are registered in addListeners and removed in onDestroy; they edit
 * mList through mHandler and trigger the same refresh. The adapter reads isMamager to decide
 * whether each row's delete button is shown.
 */
package com.obterix.move.openim;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.channel.WxThreadHandler;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.YWContactManager;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeMember;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeType;
import com.alibaba.mobileim.gingko.presenter.contact.IContactProfileUpdateListener;
import com.alibaba.mobileim.gingko.presenter.tribe.IYWTribeChangeListener;
import com.alibaba.mobileim.kit.common.YWAsyncBaseAdapter;
import com.alibaba.mobileim.kit.contact.YWContactHeadLoadHelper;
import com.alibaba.mobileim.tribe.IYWTribeService;
import com.obterix.move.BaseActivity;
import com.obterix.move.R;
import com.obterix.move.drawable.ViewHolder;
import com.obterix.move.systembar.SystemBarHelper;
import com.obterix.move.util.Log;
import com.obterix.move.util.ToastHelper;
import com.obterix.move.util.Utils;
import com.obterix.move.view.MetaRefreshGroup;
import com.obterix.move.view.RefreshGroup;
import com.obterix.move.view.SpecialListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 群人员列表界面
 */
public class TribeMembersActivity extends BaseActivity implements View.OnClickListener {
	private SpecialListView listView;
	private MetaRefreshGroup refreshGroup;

	private long mTribeId;
	private InfoAdapter adapter;

	private YWContactManager contactManager;
	/**
	 * Working member list that the adapter shows; refreshData keeps this same reference, so every
	 * add, remove or replace here appears after the next refresh.
	 */
	private List<YWTribeMember> mList = new ArrayList<>();
	/**
	 * User ids from the last loaded member list, used only to decide whether a profile update
	 * concerns someone shown here.
	 */
	private Set<String> mContactUserIdSet = new HashSet<>();
	private TextView btnRight;
	private IYWTribeService mTribeService;
	private YWTribe tribe;
	/**
	 * Set as a side effect of getLoginUserRole when the login user is found in mList; onUserQuit
	 * compares against it and it stays null until members have loaded.
	 */
	private YWTribeMember myself;
	/**
	 * Manage mode flag flipped by the right button; getView reads it to show delete buttons.
	 */
	private boolean isMamager = false;
	/**
	 * Handler on the main looper; most mList writes and every adapter refresh are posted through
	 * it.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_listview);
		SystemBarHelper.setSystemBarTransparent(this);
		SystemBarHelper.adjustTopHeight(findViewById(R.id.topBar));
		// initData must come first because initView reads tribe and adapter; the listeners are
		// created before addListeners so it never registers a null listener.
		initData();
		initView();
		getTribeMembers();
		initTribeChangedListener();
		initContactProfileUpdateListener();
		addListeners();
	}

	private void initData() {
		contactManager = (YWContactManager) OpenImUtils.mIMKit.getContactService();
		// Falls back to 0 when the intent has no tribe id extra.
		mTribeId = getIntent().getLongExtra("params_tribe_id", 0L);
		mTribeService = OpenImUtils.mIMKit.getTribeService();
		tribe = mTribeService.getTribe(mTribeId);
		adapter = new InfoAdapter(this);
	}

	private void initView() {
		findViewById(R.id.common_back).setOnClickListener(this);
		((TextView) findViewById(R.id.name_label)).setText("群成员列表");
		btnRight = (TextView) findViewById(R.id.right_view);
		btnRight.setText("管理");
		btnRight.setOnClickListener(this);
		// initView runs before getTribeMembers, so mList is still empty here and getLoginUserRole
		// returns its default 4. This means both chatting tribe types hide the manage button until
		// onSuccessGetMembers evaluates it again.
		if ((tribe.getTribeType() == YWTribeType.CHATTING_TRIBE || tribe.getTribeType() == YWTribeType.CHATTING_GROUP) && getLoginUserRole() == 4) {
			btnRight.setVisibility(View.GONE);
		} else {
			btnRight.setVisibility(View.VISIBLE);
		}
		refreshGroup = (MetaRefreshGroup) findViewById(R.id.refreshGroup);
		refreshGroup.setBackgroundResource(R.color.common_background);
		refreshGroup.setMode(RefreshGroup.MODE_DOWN);
		refreshGroup.hideErrorPage();
		refreshGroup.setOnHeaderViewRefreshListener(onHeaderViewRefreshListener);
		listView = (SpecialListView) findViewById(R.id.listView);
		listView.setRefreshGroup(refreshGroup);
		listView.setBackgroundResource(R.color.common_background);
		listView.setFastScrollEnabled(true);
		listView.setSelector(getResources().getDrawable(R.color.transparent));
		listView.setDivider(getResources().getDrawable(R.color.transparent));
		listView.setDividerHeight(0);
		listView.setFadingEdgeLength(0);
		listView.setCacheColorHint(0);
		listView.setFooterDividersEnabled(true);
		listView.setOnItemClickListener(mOnItemClickListener);
		// The adapter is attached only once, so calling initView again does not replace it.
		if (listView != null && listView.getAdapter() == null && adapter != null) {
			listView.setAdapter(adapter);
		}
	}

	@Override
	public void onClick(View v){
		// Drops the click when Utils.isActionEnable, keyed by this view's hash code with 1000,
		// returns false.
		if (!Utils.isActionEnable(v.hashCode(), 1000)){
			return;
		}
		switch (v.getId()) {
		case R.id.common_back:
			this.onBackPressed();
			break;
		case R.id.right_view:
			// Flips manage mode and the button label; notifyDataSetChanged re-runs getView so the
			// delete buttons follow the new mode.
			if (isMamager) {
				btnRight.setText("管理");
				isMamager = false;
			} else {
				btnRight.setText("完成");
				isMamager = true;
			}
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Listeners are removed before super.onDestroy so tribe and profile events stop reaching
		// this activity.
		isMamager = false;
		removeListeners();
		super.onDestroy();
	}

	@Override
	public boolean onFlingExitExcute() {
		this.onBackPressed();
		return false;
	}
	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
	/**
	 * 获得登录用户在该群中的权限角色
	 *
	 * @return 权限值
	 */
	private int getLoginUserRole() {
		// Returns 4 when the login user is not in mList, for example before any members have
		// loaded; getView labels role 1 as owner and role 2 as manager.
		int role = 4;
		String loginUser = OpenImUtils.mIMKit.getIMCore().getLoginUserId();
		for (YWTribeMember m : mList) {
			if (m.getUserId().equals(loginUser)) {
				myself = m;
				role = m.getTribeRole();
				break;
			}
		}
		return role;
	}

	/**
	 * 获取群里的成员列表
	 */
	private void getTribeMembers() {
		// Pull-to-refresh also calls this, so each refresh repeats the whole chain: getMembers,
		// profile preload, then the server fetch.
		mTribeService.getMembers(new IWxCallback() {

			@Override
			public void onSuccess(Object... result) {
				onSuccessGetMembers((List<YWTribeMember>) result[0]);
				doPreloadContactProfiles((List<YWTribeMember>) result[0]);
				// The server fetch starts only after the first list succeeds, and its result
				// replaces that list through onSuccessGetMembers.
				getMembersFromServer();
			}

			@Override
			public void onError(int code, String info) {
				// On failure the loading view is hidden and any pull-down refresh is ended so the
				// header does not stay in its refreshing state; no error is shown.
				if (!isFinishing()) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (refreshGroup != null) {
								refreshGroup.hideLoadingView();
								if (refreshGroup.isHeaderViewRefresh()) {
									refreshGroup.doHeaderViewRefreshComplete();
								}
							}
						}
					});
				}
			}

			@Override
			public void onProgress(int progress) {
			}
		}, mTribeId);
	}

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The tag is the ItemViewHolder that getView set, whose member was bound for this
			// row's position.
			Object obj = view.getTag();
			if (obj == null || !(obj instanceof ItemViewHolder)) {
				return;
			}
			final ItemViewHolder holder = (ItemViewHolder) obj;
			if (holder == null || holder.mYWTribeMember == null) {
				return;
			}
			OpenImUtils.getChattingActivityIntent(TribeMembersActivity.this, holder.mYWTribeMember.getUserId());
		}
	};

	private RefreshGroup.OnRefreshListener onHeaderViewRefreshListener = new RefreshGroup.OnRefreshListener() {
		@Override
		public void onRefresh() {
			getTribeMembers();
		}

		@Override
		public void onScrollChanged(int offset) {

		}
	};

	private IYWTribeChangeListener mTribeChangedListener;

	private void initTribeChangedListener() {
		mTribeChangedListener = new IYWTribeChangeListener() {

			@Override
			public void onInvite(YWTribe tribe, YWTribeMember member) {
			}

			@Override
			public void onUserJoin(YWTribe tribe, final YWTribeMember member) {
				// Events for other tribes are ignored; each handler below that compares ids does
				// so.
				if (tribe.getTribeId() != mTribeId) {
					return;
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Added at the end of mList, so a new member shows as the last row.
						mList.add(member);
						refreshAdapter();
					}
				});
			}

			@Override
			public void onUserQuit(YWTribe tribe, final YWTribeMember member) {
				if (tribe.getTribeId() != mTribeId) {
					return;
				}
				// Only when the user who quit is the login user are the tribe's system messages
				// cleared.
				if (member.equals(myself)) {
					mTribeService.clearTribeSystemMessages(tribe.getTribeId());
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Removal relies on YWTribeMember.equals matching the stored entry.
						mList.remove(member);
						refreshAdapter();
					}
				});
			}

			@Override
			public void onUserRemoved(YWTribe tribe, YWTribeMember member) {
				if (tribe.getTribeId() != mTribeId) {
					return;
				}
				// Being removed from the tribe, or the tribe being destroyed, clears its system
				// messages and leaves this screen.
				mTribeService.clearTribeSystemMessages(tribe.getTribeId());
				OpenImUtils.backToChattingList(TribeMembersActivity.this);
			}

			@Override
			public void onTribeDestroyed(YWTribe tribe) {
				if (tribe.getTribeId() != mTribeId) {
					return;
				}
				mTribeService.clearTribeSystemMessages(tribe.getTribeId());
				OpenImUtils.backToChattingList(TribeMembersActivity.this);
			}

			@Override
			public void onTribeInfoUpdated(YWTribe tribe) {
			}

			@Override
			public void onTribeManagerChanged(YWTribe tribe, final YWTribeMember member) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Replaces the entry with the same user id and app key by the new member
						// object, which moves it to the end of mList; the break is needed because
						// the for-each loop would fail on its next step after the list changed.
						for (final YWTribeMember tribeMember : mList) {
							if (tribeMember.getUserId().equals(member.getUserId())
									&& tribeMember.getAppKey().equals(member.getAppKey())) {
								mList.remove(tribeMember);
								mList.add(member);
								refreshAdapter();
								break;
							}
						}
					}
				});
			}

			@Override
			public void onTribeRoleChanged(YWTribe tribe, final YWTribeMember member) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						for (final YWTribeMember tribeMember : mList) {
							if (tribeMember.getUserId().equals(member.getUserId())
									&& tribeMember.getAppKey().equals(member.getAppKey())) {
								mList.remove(tribeMember);
								mList.add(member);
								refreshAdapter();
								break;
							}
						}
					}
				});
			}
		};
	}

	/**
	 * Shared runnable so profile updates can cancel and reschedule one pending refresh.
	 */
	private Runnable reindexRunnable = new Runnable() {
		@Override
		public void run() {
			refreshAdapter();
		}
	};

	private IContactProfileUpdateListener mContactProfileUpdateListener;

	private void initContactProfileUpdateListener() {
		mContactProfileUpdateListener = new IContactProfileUpdateListener() {
			@Override
			public void onProfileUpdate(String userId, String appKey) {
				if (mContactUserIdSet.contains(userId) && adapter != null) {
					// Removing and reposting debounces the refresh: three profile updates within
					// 500 ms result in one refresh 500 ms after the last one.
					WxThreadHandler.getInstance().getHandler().removeCallbacks(reindexRunnable);
					// 过滤多个联系人信息的变化，减少刷新次数
					WxThreadHandler.getInstance().getHandler().postDelayed(reindexRunnable, 500);
				}
			}

			@Override
			public void onProfileUpdate() {
			}
		};
	}

	/**
	 * Called from onCreate after both listener fields are set; the contact listener is skipped
	 * when the contact service is null.
	 */
	public void addListeners() {
		if (contactManager != null) {
			contactManager.addProfileUpdateListener(mContactProfileUpdateListener);
		}
		mTribeService.addTribeListener(mTribeChangedListener);
	}

	public void removeListeners() {
		if (contactManager != null) {
			contactManager.removeProfileUpdateListener(mContactProfileUpdateListener);
		}
		mTribeService.removeTribeListener(mTribeChangedListener);
	}

	private void onSuccessGetMembers(final List<YWTribeMember> result) {
		// A null result or a finishing activity leaves the current list unchanged.
		if (result == null || isFinishing())
			return;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Clears and refills the list and the id set on the main thread, so both stay in
				// step with the latest result.
				mList.clear();
				mList.addAll(result);
				mContactUserIdSet.clear();
				for (YWTribeMember member : result) {
					mContactUserIdSet.add(member.getUserId());
				}
				refreshAdapter();
				// Re-evaluated here because mList now holds the login user, giving the real role;
				// this call also sets myself.
				btnRight.setVisibility(getLoginUserRole() == 4 && (tribe.getTribeType() == YWTribeType.CHATTING_TRIBE
						|| tribe.getTribeType() == YWTribeType.CHATTING_GROUP) ? View.GONE : View.VISIBLE);
				if (refreshGroup != null) {
					refreshGroup.hideLoadingView();
					if (refreshGroup.isHeaderViewRefresh()) {
						refreshGroup.doHeaderViewRefreshComplete();
					}
				}
			}
		});
	}

	private void doPreloadContactProfiles(List<YWTribeMember> members) {
		// 只取前100条，避免数据量过大时频繁调用getCrossContactProfileInfos插入数据库
		int length = Math.min(members.size(), 100);
		ArrayList<IYWContact> contactList = new ArrayList<IYWContact>();
		for (int index = 0; index < length; index++) {
			YWTribeMember member = members.get(index);
			// A YWTribeMember is used directly as an IYWContact, with no conversion.
			IYWContact ywContact = member;
			contactList.add(ywContact);
		}
		// Skips the preload when the IM kit or its contact service is null.
		if (OpenImUtils.mIMKit != null && OpenImUtils.mIMKit.getContactService() != null) {
			OpenImUtils.mIMKit.getContactService().getCrossContactProfileInfos(contactList);
		}
	}

	private void getMembersFromServer() {
		mTribeService.getMembersFromServer(new IWxCallback() {
			@Override
			public void onSuccess(Object... result) {
				onSuccessGetMembers((List<YWTribeMember>) result[0]);
			}

			@Override
			public void onError(int code, String info) {
			}

			@Override
			public void onProgress(int progress) {
			}

		}, mTribeId);
	}

	/**
	 * Always posts, even on the main thread, so the adapter update runs on a later loop pass after
	 * the current mList edits finish.
	 */
	private void refreshAdapter() {
		if (mHandler != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (adapter != null) {
						adapter.refreshData(mList);
					}
				}
			});
		}
	}

	public static class ItemViewHolder extends ViewHolder {
		public ImageView avatar;
		public TextView name;
		public TextView deleteBtn;
		public TextView role;
		public View driver;
		public YWTribeMember mYWTribeMember;
	}

	/**
	 * List adapter for mList that binds name, role badge, avatar and delete button, and uses
	 * YWContactHeadLoadHelper for avatars.
	 */
	public class InfoAdapter extends YWAsyncBaseAdapter {
		private List<YWTribeMember> dataList;
		private YWContactHeadLoadHelper mContactHeadLoadHelper;
		private Activity mActivity;

		public void refreshData(List<YWTribeMember> list) {
			// Stores the caller's list reference instead of a copy, then asks the base adapter to
			// notify and start async loading.
			this.dataList = list;
			notifyDataSetChangedWithAsyncLoad();
		}

		public InfoAdapter(Activity activity) {
			this.mActivity = activity;
			this.mContactHeadLoadHelper = new YWContactHeadLoadHelper(activity, this,
					OpenImUtils.mIMKit.getUserContext());
		}

		@Override
		public int getCount() {
			// A null or empty list gives zero rows.
			if (dataList == null || dataList.isEmpty())
				return 0;
			return dataList.size();
		}

		@Override
		public YWTribeMember getItem(int position) {
			// Returns null for any position outside the list, so getView leaves such a row
			// unbound.
			if (dataList == null || position < 0 || position >= dataList.size())
				return null;
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public void loadAsyncTask() {
			if (mContactHeadLoadHelper != null) {
				mContactHeadLoadHelper.setMaxVisible(0);
				mContactHeadLoadHelper.loadAyncHead();
			}
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ItemViewHolder holder = null;

			// A recycled view without a tag is treated as new and inflated again.
			if (convertView == null || convertView.getTag() == null) {
				holder = new ItemViewHolder();
				convertView = View.inflate(mActivity, R.layout.item_tribe_account, null);
				convertView.setTag(holder);
				holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.role = (TextView) convertView.findViewById(R.id.role);
				holder.deleteBtn = (TextView) convertView.findViewById(R.id.deleteBtn);
				holder.driver = convertView.findViewById(R.id.driver);
			} else {
				Object object = convertView.getTag();
				if (object != null && object instanceof ItemViewHolder) {
					holder = (ItemViewHolder) object;
				}
			}
			if (holder == null)
				return convertView;

			final YWTribeMember item = getItem(position);
			if (item == null)
				return convertView;
			holder.mYWTribeMember = item;
			// Tags the avatar with its row position under the R.id.avatar key before the head
			// loader sets the image.
			holder.avatar.setTag(R.id.avatar, Integer.valueOf(position));
			mContactHeadLoadHelper.setHeadView(holder.avatar, item.getUserId(), item.getAppKey(), true);

			holder.name.setText(item.getTribeMemberShowName(false));

			boolean isRole = false;
			int role = item.getTribeRole();
			// Role 1 gets the owner badge and role 2 the manager badge; any other role shows no
			// badge and counts as an ordinary member.
			if (role == 1) {
				holder.role.setText("群主");
				holder.role.setBackgroundColor(getResources().getColor(R.color.tribe_host));
				isRole = true;
			} else if (role == 2) {
				holder.role.setText("管理员");
				holder.role.setBackgroundColor(getResources().getColor(R.color.tribe_manager));
				isRole = true;
			}
			holder.role.setVisibility(isRole ? View.VISIBLE : View.GONE);

			// Delete is offered only for ordinary members, and only in manage mode.
			holder.deleteBtn.setVisibility(!isRole && isMamager ? View.VISIBLE : View.GONE);
			holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					expelMember(item);
				}
			});

			// Hides the divider on the last row: with 5 rows, position 4 is GONE and positions 0
			// to 3 are VISIBLE.
			holder.driver.setVisibility(position >= getCount() - 1 ? View.GONE : View.VISIBLE);

			return convertView;
		}

		private void expelMember(final YWTribeMember member) {
			// Failure is only logged; on success a toast appears and the member is removed from
			// mList on the main thread before refreshing.
			mTribeService.expelMember(mTribeId, member, new IWxCallback() {

				@Override
				public void onProgress(int progress) {
				}

				@Override
				public void onError(int code, String info) {
					Log.e("踢人失败！==code:" + code + "==info:" + info);
				}

				@Override
				public void onSuccess(Object... result) {
					ToastHelper.toastView("踢人成功！", Gravity.CENTER, Toast.LENGTH_SHORT);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mList.remove(member);
							refreshAdapter();
						}
					});
				}

			});
		}
	}
}
