/*
 * Shows a paged list of pending mutual-follow requests and lets the user accept or ignore them.
 * pullData fetches a page through DataPullover, and its callback either hands the response to
 * showView, which replaces or appends rows in InfoAdapter, or takes the error branch. Pull-down
 * reloads page one, and reaching the list bottom requests the next page or, once a row has been
 * removed locally, page one again. Row buttons and the top-right button call doRequest, which
 * reloads page one on success. curPageIndex, hasRemoveItem and preData are shared between these
 * paths.
 */
package com.obterix.move.account;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.obterix.move.BaseActivity;
import com.obterix.move.R;
import com.obterix.move.RequestConst;
import com.obterix.move.drawable.StyleDrawableObserver;
import com.obterix.move.drawable.ViewHolder;
import com.obterix.move.netprotocol.FollowBothListData;
import com.obterix.move.netprotocol.ResultData;
import com.obterix.move.openim.BindFollowUtils;
import com.obterix.move.openim.OpenImUtils;
import com.obterix.move.pullover.DataPullover;
import com.obterix.move.pullover.DrawablePullover;
import com.obterix.move.pullover.OnPullDataListener;
import com.obterix.move.systembar.SystemBarHelper;
import com.obterix.move.systembar.SystemBarTintManager;
import com.obterix.move.util.Shape;
import com.obterix.move.util.ToastHelper;
import com.obterix.move.util.URLEmender;
import com.obterix.move.util.Utils;
import com.obterix.move.view.MetaRefreshGroup;
import com.obterix.move.view.RefreshGroup;
import com.obterix.move.view.SpecialListView;
import com.obterix.move.view.StyleAvatarView;
import com.obterix.move.netprotocol.BaseNdData;

import java.util.ArrayList;

/**
 * 所有互访请求列表
 * */
public class FollowBothListActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Makes both the list requests and the accept/ignore requests; set to null in onDestroy, after
	 * which pullData and doRequest do nothing.
	 */
	private DataPullover mDataPullover;
	private InfoAdapter adapter;
	private MetaRefreshGroup refreshGroup;
	private SpecialListView listView;
	/**
	 * 1-based page number sent as pageindex; reset to 1 on a fresh load, incremented before a
	 * load-more, and decremented again if that load-more fails.
	 */
	private int curPageIndex = 1;
	public StyleDrawableObserver mStyleDrawableObserver;
	private DrawablePullover mDrawablePullover;
	/**
	 * Set when InfoAdapter drops a row; while true, load-more reloads page one instead of the next
	 * page. Every fresh load clears it.
	 */
	private boolean hasRemoveItem = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_listview);
		SystemBarHelper.setSystemBarTransparent(this);
		SystemBarHelper.adjustTopHeight(findViewById(R.id.topBar));
		// initData must run first, because initView attaches the adapter it creates and the first
		// pullData callback needs both the adapter and the views.
		initData();
		initView();
		pullData(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
	} 

	private void initData() {
		mDataPullover = new DataPullover();
		mDrawablePullover = new DrawablePullover();
		mStyleDrawableObserver = StyleDrawableObserver.newInstance();
		curPageIndex = 1;
		adapter = new InfoAdapter(this);
		// A null list makes getCount return 1, so a single placeholder row with empty text shows
		// until the first response arrives.
		adapter.setDataList(null);
	}

	private void initView() {
		findViewById(R.id.common_back).setOnClickListener(this);
		((TextView) findViewById(R.id.name_label)).setText("所有互粉请求");
		TextView btnRight = (TextView) findViewById(R.id.right_view);
		btnRight.setText("忽略全部");
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setOnClickListener(this);
		refreshGroup = (MetaRefreshGroup) findViewById(R.id.refreshGroup);
		refreshGroup.setBackgroundResource(R.color.follow_both_list_background);
		refreshGroup.setMode(RefreshGroup.MODE_DOWN);
		refreshGroup.hideErrorPage();
		refreshGroup.setOnHeaderViewRefreshListener(onHeaderViewRefreshListener);
		listView = (SpecialListView) findViewById(R.id.listView);
		listView.setRefreshGroup(refreshGroup);
		listView.setBackgroundResource(R.color.follow_both_list_background);
		listView.setFastScrollEnabled(true);
		listView.setSelector(getResources().getDrawable(R.color.transparent));
		listView.setDivider(getResources().getDrawable(R.color.transparent));
		listView.setDividerHeight(0);
		listView.setFadingEdgeLength(0);
		listView.setCacheColorHint(0);
		listView.setFooterDividersEnabled(true);
		listView.setOnScrollStateListener(mOnScrollBottomListener);
		listView.setOnItemClickListener(mOnItemClickListener);
		if (listView != null && listView.getAdapter() == null && adapter != null) {
			listView.setAdapter(adapter);
		}
	}

	@Override
	public void onClick(View v) {
		if (Utils.isActionEnable(v.hashCode(), 1000)) {// 避免连续两次点击同一按钮间隔过短产生点击事件的异常
			switch (v.getId()) {
			case R.id.common_back:
				onBackPressed();
				break;
			case R.id.right_view:
				// Status 2 with every AutoID from the last loaded page ignores them all; the empty
				// uid skips the chat step in doRequest.
				doRequest(2, getIds(), "");
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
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
	public boolean onFlingExitExcute() {
		onBackPressed();
		return false;
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	/**
	 * pullMore=true requests curPageIndex+1 and appends the rows; false resets to page 1 and
	 * replaces the list. Example: after pages 1 and 2 are loaded, a refresh sends pageindex=1 and
	 * clears hasRemoveItem.
	 */
	public void pullData(final boolean pullMore) {
		if (mDataPullover != null) {
			if (pullMore) {
				curPageIndex++;
			} else {
				curPageIndex = 1;
				hasRemoveItem = false;
			}
			mDataPullover.pullNdData(DataPullover.Protocol.ACT, 
					URLEmender.appendParams(RequestConst.URL_FOLLOW_REQUEST_LIST + "&pageindex=" + curPageIndex), 
					FollowBothListData.class, null, null, 
					new OnPullDataListener<FollowBothListData>() {
				@Override
				public void onPulled(final FollowBothListData ndData, final DataPullover.PullFlag flag) {
					// Footer and header spinners are stopped before the result is checked, so they
					// also stop when the response reports failure.
					if (pullMore && listView != null) {
						listView.doFooterViewRefreshComplete();
					}
					if (refreshGroup != null) {
						refreshGroup.hideLoadingView();
						if (!pullMore && refreshGroup.isHeaderViewRefresh()) {
							refreshGroup.doHeaderViewRefreshComplete();
						}
					}
					// A response that arrived but reports a non-success state goes through the
					// same error path, with error code 0.
					if (ndData != null && ndData.stateCode == BaseNdData.RESULT_SUCCSSED) {
						showView(ndData, pullMore);
					} else {
						onError(0, flag);
					}
				}

				@Override
				public void onError(final int errorCode, final DataPullover.PullFlag flag) {
					if (pullMore) {
						if (listView != null) {
							listView.doFooterViewRefreshComplete();
						}
						// Undoes the increment so the next load-more asks for the same page again;
						// for example, a failed request for page 3 leaves curPageIndex at 2.
						curPageIndex--;
					} else {
						// A failed fresh load empties the list and shows the error page together
						// with the placeholder row carrying its no-records text.
						if (refreshGroup.isHeaderViewRefresh()) {
							refreshGroup.doHeaderViewRefreshComplete();
						}
						refreshGroup.hideLoadingView();
						refreshGroup.showErrorPage();
						adapter.setNeedShowNone(true);
						adapter.setDataList(null);
						adapter.notifyDataSetChanged();
					}
				}
			}, true);
		}
	}
	
	private void showView(final FollowBothListData ndData, final boolean pullMore) {
		if (refreshGroup != null) {
			refreshGroup.hideErrorPage();
			refreshGroup.hideErrorView();
			refreshGroup.hideLoadingView();	
		}
		if (ndData != null) {
			// Read by getIds. It holds only the latest successful page, even after load-more, and
			// is replaced even when that page is empty.
			preData = ndData;
			// An empty page on a fresh load shows the placeholder, while on load-more it leaves
			// the existing rows. In both cases load-more is switched off.
			if (ndData.Rows == null || ndData.Rows.isEmpty()) {
				if (!pullMore) {
					adapter.setNeedShowNone(true);
					adapter.setDataList(null);
					adapter.notifyDataSetChanged();
				}
				if (listView != null) {
					listView.needLoadMore = false;
				}
			} else {
				if (refreshGroup != null) {
					// A page with fewer than 10 rows is treated as the last one: 7 rows turns
					// load-more off, while 10 keeps it on.
					if (ndData.Rows.size() < 10) {
						if (listView != null) {
							listView.needLoadMore = false;
						}
					} else {
						if (listView != null) {
							listView.needLoadMore = true;
						}
					}
				}
				if (listView != null) {
					listView.setVisibility(View.VISIBLE);
				}
				if (adapter == null) {
					adapter = new InfoAdapter(FollowBothListActivity.this);
				}
				if (listView != null && listView.getAdapter() == null ) {
					listView.setAdapter(adapter);
				}
				// Load-more appends to the current rows; a fresh load swaps in the response's own
				// list.
				if (pullMore) {
					adapter.addDataList(ndData.Rows);
				} else {
					adapter.setDataList(ndData.Rows);
				}
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	@SuppressWarnings("unused")
	private void showEmptyView() {
		if (refreshGroup != null) {
			refreshGroup.hideLoadingView();
		}
		if (listView != null) {
			listView.setVisibility(View.GONE);
		}
		if (refreshGroup != null) {
			refreshGroup.setErrorMessage("暂无互粉请求记录");
			refreshGroup.showErrorView();
			refreshGroup.hideErrorPage();
		}
	}

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		}
	};

	/**
	 * Pulling the header down always reloads from page one.
	 */
	private RefreshGroup.OnRefreshListener onHeaderViewRefreshListener = new RefreshGroup.OnRefreshListener() {
		@Override
		public void onRefresh() {
			pullData(false);
		}

		@Override
		public void onScrollChanged(final int y) {
		}
	};

	private SpecialListView.OnScrollBottomListener mOnScrollBottomListener = new SpecialListView.OnScrollBottomListener() {
		@Override
		public void onScrollStateChanged(final AbsListView view, final int scrollState) {
		}

		@Override
		public void loadMore() {
			// After a local removal the next page is not requested. A page-one load runs instead,
			// and that load also clears hasRemoveItem.
			pullData(!hasRemoveItem);
		}
	};
	
	/**
	 * Caches one row's child views and the item last bound to them. It is stored as the row view's
	 * tag, so recycled rows skip findViewById.
	 */
	public static class ItemViewHolder extends ViewHolder {
		public StyleAvatarView avatar;
		public TextView name;
		public TextView count;
		public TextView msg;
		public TextView cancelBtn;
		public TextView confirmBtn;
		public FollowBothListData.FollowBothItem record;
	}

	/**
	 * Delegates to the adapter, which ignores out-of-range positions and sets hasRemoveItem when a
	 * row is dropped.
	 */
	public void removeItem(int position) {
		if (adapter != null) {
			adapter.removeItem(position);
		}
	}
	
	/**
	 * Joins the AutoID of every row in preData, each followed by a comma, so ids a and b give
	 * "a,b,". With nothing loaded it returns an empty string, and doRequest then does nothing.
	 */
	private String getIds() {
		String ids = "";
		if (preData != null && preData.Rows != null) {
			int size = preData.Rows.size();
			for (int i = 0; i < size; i++) {
				FollowBothListData.FollowBothItem item = preData.Rows.get(i);
				ids += (item.AutoID + ",");
			}
		}
		return ids;
	}
	private FollowBothListData preData;
	
	/**
	 * Sends an accept (Status 1) or an ignore (Status 2) for the comma-joined ids, and does
	 * nothing when ids is empty. The waiting indicator shown here is hidden on both success and
	 * error.
	 */
	private void doRequest(final int Status, final String ids, final String uid) {
		if (mDataPullover != null && !TextUtils.isEmpty(ids)) {
			showWaiting(0);
			StringBuffer url = new StringBuffer(RequestConst.URL_FOLLOW_REQUEST_CHEDK);
			url.append("&status=").append(Status);
			url.append("&ids=").append(ids);
			mDataPullover.pullNdData(DataPullover.Protocol.ACT, URLEmender.appendParams(url.toString()), ResultData.class, null, null, new OnPullDataListener<ResultData>() {
				@Override
				public void onPulled(final ResultData ndData, final DataPullover.PullFlag flag) {
					hideWaiting();
					// Success requires both a successful state code and the server's own Status of
					// 1; the list is then reloaded from page one.
					if (ndData != null && ndData.stateCode == BaseNdData.RESULT_SUCCSSED && ndData.Status == 1) {
						pullData(false);
						// Only an accept that carries a uid records the follow link through
						// BindFollowUtils and sends the chat greeting to that user.
						if (Status == 1 && !TextUtils.isEmpty(uid)) {
							BindFollowUtils.insertOrUpdate(uid, 2);
							OpenImUtils.sendMessage("我通过了你的互访请求，现在我们可以聊天了", uid);
							OpenImUtils.getChattingActivityIntent(FollowBothListActivity.this, uid);
						}
					} else {
						// On failure the server's Description is shown as a toast when present;
						// otherwise nothing is shown.
						if (ndData != null && !TextUtils.isEmpty(ndData.Description)) {
							ToastHelper.toastView(ndData.Description, Gravity.CENTER, Toast.LENGTH_SHORT);
						}
					}
				}

				@Override
				public void onError(final int errorCode, final DataPullover.PullFlag flag) {
					hideWaiting();
				}
			}, true);
		}
	}
	
	/**
	 * Backs the list with the fetched rows. A null or empty list still yields one placeholder row,
	 * and needShowNone decides whether that row shows the no-records text.
	 */
	public class InfoAdapter extends BaseAdapter {

		private Context mContext;
		private ArrayList<FollowBothListData.FollowBothItem> dataList;
		private boolean needShowNone = false;

		public InfoAdapter(final Context context) {
			mContext = context;
		}

		public void setDataList(final ArrayList<FollowBothListData.FollowBothItem> list) {
			// Keeps the given list without copying, so later addDataList and removeItem calls
			// change that same list.
			dataList = list;
		}

		public void addDataList(final ArrayList<FollowBothListData.FollowBothItem> list) {
			if (dataList == null) {
				dataList = new ArrayList<FollowBothListData.FollowBothItem>();
			}
			// list must be non-null; showView only calls this with a non-empty page.
			dataList.addAll(list);
		}
		
		public void removeItem(int position) {
			if (dataList != null && position >= 0 && position < dataList.size()) {
				dataList.remove(position);
				notifyDataSetChanged();
				hasRemoveItem = true;
			}
		}

		public void setNeedShowNone(boolean need) {
			needShowNone = need;
		}

		@Override
		public int getCount() {
			// Returns 1 for a null or empty list so the placeholder row is drawn.
			return (dataList == null || dataList.isEmpty() ? 1 : dataList.size());
		}

		@Override
		public FollowBothListData.FollowBothItem getItem(int position) {
			FollowBothListData.FollowBothItem info = null;
			if (dataList != null) {
				if (position >= 0 && position < dataList.size()) {
					info = dataList.get(position);
				}
			}
			return info;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder holder = null;
			// The placeholder is inflated fresh each time and gets no tag, so when data arrives it
			// is replaced by a newly inflated row instead of being reused.
			if (dataList == null || dataList.isEmpty()) {
				view = View.inflate(mContext, R.layout.item_none_content, null);
				TextView btnNoNet = ((TextView) view.findViewById(R.id.nonetext));
				btnNoNet.setText(needShowNone ? "暂无互粉请求记录" : "");
				// Height is the screen height minus 264dp and minus the status bar height.
				AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
						Shape.getShape().height - Utils.dipDimensionInteger(264.0F) - SystemBarTintManager.getStatusBarHeight());
				view.setLayoutParams(param);
				view.setBackgroundResource(R.color.follow_both_list_background);
			} else {
				// A convertView with a tag is reused through its ItemViewHolder; an untagged one,
				// such as the placeholder, is replaced by a new row view.
				if (view != null && view.getTag() != null) {
					Object object = view.getTag();
					if (object != null && object instanceof ItemViewHolder) {
						holder = (ItemViewHolder) object;
					}
				} else {
					holder = new ItemViewHolder();
					view = View.inflate(mContext, R.layout.item_follow_both, null);
					view.setTag(holder);
					((ItemViewHolder) holder).avatar = (StyleAvatarView) view.findViewById(R.id.avatar);
					((ItemViewHolder) holder).name = ((TextView) view.findViewById(R.id.name));
					((ItemViewHolder) holder).count = ((TextView) view.findViewById(R.id.count));
					((ItemViewHolder) holder).msg = ((TextView) view.findViewById(R.id.msg));
					((ItemViewHolder) holder).cancelBtn = ((TextView) view.findViewById(R.id.cancelBtn));
					((ItemViewHolder) holder).confirmBtn = ((TextView) view.findViewById(R.id.confirmBtn));
				}
				if (holder != null) {
					// The final item lets the click listeners below act on this row's data; a null
					// item leaves the view unbound.
					final FollowBothListData.FollowBothItem item = getItem(position);
					if (item != null) {
						((ItemViewHolder) holder).record = item;
						
						((ItemViewHolder) holder).avatar.setDefaultAvatarDrawable();
						((ItemViewHolder) holder).avatar.setDefaultAvatarSelector();
						// The remote avatar and its click-through to the account page are set only
						// when an image URL exists and the image loader has not been released.
						if (!TextUtils.isEmpty(item.UImg) && mDrawablePullover != null) {
							((ItemViewHolder) holder).avatar.setDrawableObserver(mStyleDrawableObserver);
							((ItemViewHolder) holder).avatar.setDrawablePullover(mDrawablePullover);
							((ItemViewHolder) holder).avatar.setAvatarUrl(item.UImg);
							((ItemViewHolder) holder).avatar.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									AccountCenterActivity.gotoAccountCenter(FollowBothListActivity.this, item.UID);
								}
							});
						}	
						((ItemViewHolder) holder).name.setText(item.NickName);
						
						// The count is shown and clickable only when it is non-empty; otherwise it
						// is hidden, so a recycled row shows no earlier value.
						if (!TextUtils.isEmpty(item.SendDynamicsNum)) {
							((ItemViewHolder) holder).count.setText(item.SendDynamicsNum);
							((ItemViewHolder) holder).count.setVisibility(View.VISIBLE);
							((ItemViewHolder) holder).count.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									AccountCenterActivity.gotoAccountCenter(FollowBothListActivity.this, item.UID);
								}
							});
						} else {
							((ItemViewHolder) holder).count.setVisibility(View.GONE);
						}
						
						((ItemViewHolder) holder).msg.setText(item.Rmsg);	
						((ItemViewHolder) holder).cancelBtn.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Ignores this single request; the uid is passed, but doRequest
								// uses it only after an accept.
								doRequest(2, item.AutoID, item.UID);
							}
						});
						((ItemViewHolder) holder).confirmBtn.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Accepts this request; on success doRequest also records the
								// follow link and sends the chat greeting to item.UID.
								doRequest(1, item.AutoID, item.UID);
							}
						});
					}
				}
			}
			return view;
		}
	}
	
}
