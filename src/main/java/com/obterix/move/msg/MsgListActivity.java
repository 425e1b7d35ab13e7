/*
 * Shows a list of praise and comment messages, built from a server response and a local message
 * database. On creation the latest list is fetched from the server, appended to the shared row
 * list `preData.Rows` and stored through `MsgDB`. A placeholder row is added when nothing arrives,
 * and a "view earlier" marker row is added when the database reports older history. Tapping that
 * marker switches the list into load-more mode, where pages read from the database by a `lastId`
 * cursor replace and then extend the rows. One adapter draws three row kinds chosen by `itemType`,
 * and `initData` must run before `initView` and `pullData`, because both use the objects it
 * creates.
 */
package com.obterix.move.msg;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obterix.move.BaseActivity;
import com.obterix.move.R;
import com.obterix.move.RequestConst;
import com.obterix.move.drawable.ViewHolder;
import com.obterix.move.netprotocol.BaseNdData;
import com.obterix.move.netprotocol.MsgListData;
import com.obterix.move.pullover.DataPullover;
import com.obterix.move.pullover.DrawablePullover;
import com.obterix.move.pullover.OnPullDataListener;
import com.obterix.move.systembar.SystemBarHelper;
import com.obterix.move.util.DateUtils;
import com.obterix.move.util.FontsOverride;
import com.obterix.move.util.Log;
import com.obterix.move.util.URLEmender;
import com.obterix.move.util.Utils;
import com.obterix.move.view.MetaRefreshGroup;
import com.obterix.move.view.SpecialListView;
import com.obterix.move.view.StyleAvatarView;

import java.util.ArrayList;
import java.util.Date;

public class MsgListActivity extends BaseActivity implements View.OnClickListener{

	private MetaRefreshGroup refreshGroup;
	private SpecialListView listView;
	private DataPullover mDataPullover;
	private DrawablePullover mDrawablePullover;
	private InfoAdapter adapter;
	/**
	 * The single list behind `InfoAdapter`; it mixes real message rows (`itemType` 0) with marker
	 * rows (1 for the placeholder, 2 for the history link).
	 */
	private MsgListData preData;
	private MsgDB db;
	private View noneView;
	private View historyView;
	/**
	 * Paging cursor for database history: it holds the id of the last row of the most recent page
	 * read by `pullMoreHistoryData` and stays 0 until the first page is read.
	 */
	private int lastId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_listview);
		SystemBarHelper.setSystemBarTransparent(this);
		SystemBarHelper.adjustTopHeight(findViewById(R.id.topBar));

		
		// The order matters: `initView` attaches the adapter built here, and `pullData` needs
		// `mDataPullover`, `db` and `preData`.
		initData();
		initView();
		pullData();
	}
	
	private void initData(){
		mDataPullover = new DataPullover();
		mDrawablePullover = new DrawablePullover();
		db = new MsgDB(this);
		preData = new MsgListData();
		preData.Rows = new ArrayList<MsgListData.MsgItem>();
		adapter = new InfoAdapter(this);
	}
	
	private void initView(){
		findViewById(R.id.common_back).setOnClickListener(this);
		
		TextView label = (TextView) findViewById(R.id.name_label);
		label.setText("消息");
		TextView btnRight = (TextView) findViewById(R.id.right_view);
		btnRight.setCompoundDrawablesWithIntrinsicBounds(R.drawable.search_delete_icon, 0, 0, 0);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setOnClickListener(this);
		createNoneView();
		createHistoryView();
		
		refreshGroup = (MetaRefreshGroup) findViewById(R.id.refreshGroup);
		refreshGroup.setBackgroundResource(R.color.common_background);
		refreshGroup.setMode(MetaRefreshGroup.MODE_NONE);
		refreshGroup.hideErrorPage();
		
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
		// Load-more stays off until the history row is tapped; the server list alone never pages.
		listView.needLoadMore = false;
		// `initData` has already created the adapter, so this attaches it once without replacing
		// an adapter that is already set.
		if (listView != null && listView.getAdapter() == null && adapter != null) {
			listView.setAdapter(adapter);
		}
	}
	
	/**
	 * Built once and returned as the row view for every placeholder row, so it is never inflated
	 * again or recycled into a message cell.
	 */
	private void createNoneView(){
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView tv = FontsOverride.createTextView(this);
		tv.setText("暂无新消息");
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		tv.setTextColor(getResources().getColor(R.color.common_subtitle_color));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Utils.dipDimensionInteger(71));
		params.gravity = Gravity.CENTER;
		layout.addView(tv, params);
		noneView = layout;
	}
	
	private void createHistoryView(){
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		View line = new View(this);
		line.setBackgroundResource(R.color.common_line_h_color);
		LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)getResources().getDimension(R.dimen.px_1));
		lineParams.leftMargin = Utils.dipDimensionInteger(10);
		lineParams.rightMargin = Utils.dipDimensionInteger(10);
		layout.addView(line, lineParams);
		int pad = Utils.dipDimensionInteger(10);
		TextView tv = FontsOverride.createTextView(this);
		tv.setPadding(pad, pad, pad, pad);
		tv.setText("查看更早的消息");
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		tv.setTextColor(getResources().getColor(R.color.common_title_color));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Utils.dipDimensionInteger(71));
		params.gravity = Gravity.CENTER;
		layout.addView(tv, params);
		
		tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The steps run in order: attach the bottom-scroll loader, enable paging, drop the
				// marker row, then load the first history page with `more` false so it replaces
				// the current rows. If that page is empty, the marker removal alone keeps the link
				// from staying on screen.
				listView.setOnScrollStateListener(mOnScrollBottomListener);
				listView.needLoadMore = true;
				removeHistoryItem();
				pullMoreHistoryData(false);
			}
		});
		historyView = layout;
	}

	@Override
	public void onClick(View v) {
		if (Utils.isActionEnable(v.hashCode(), 1000)) {
			switch (v.getId()) {
			case R.id.common_back:
				onBackPressed();
				break;
			case R.id.right_view:
				// Clears both the database and the in-memory rows, then shows only the placeholder
				// at the top.
				db.deleteAll();
				preData.Rows.clear();
				MsgListData.MsgItem item = preData.createMsgItem();
				// 1: "no messages" placeholder row
				item.itemType = 1;
				preData.Rows.add(0,item);
				updateAdapter();
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// Each puller is released and set to null; `pullData` checks for null, so no new request
		// starts after destruction.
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
		super.onDestroy();
	}

	@Override
	public boolean onFlingExitExcute() {
		onBackPressed();
		// A fling exit is handled as a back press; the handler then returns false.
		return false;
	}
	
	@Override
	public void onBackPressed() {
		// Calls `finish()` directly before the default back handling.
		finish();
		super.onBackPressed();
	}
	
	public void pullData() {
		if (mDataPullover != null) {
			// The request URL is the message-list constant with shared parameters appended by
			// `URLEmender`.
			StringBuffer url = new StringBuffer(RequestConst.URL_MSG_LIST);
			
			mDataPullover.pullNdData(DataPullover.Protocol.ACT,
					URLEmender.appendParams(url.toString()),
					MsgListData.class, null, null,
					new OnPullDataListener<MsgListData>() {

						@Override
						public void onPulled(MsgListData ndData, DataPullover.PullFlag flag) {
							if (ndData != null && ndData.stateCode == BaseNdData.RESULT_SUCCSSED) {
								showView(ndData);
							} else {
								// Any response whose state code is not `RESULT_SUCCSSED`,
								// including a null response, is routed to `onError`. `onError`
								// calls `showView(null)`, so the user sees the placeholder row
								// rather than an error page.
								this.onError(0, flag);
							}
						}

						@Override
						public void onError(int errorCode, DataPullover.PullFlag flag) {
							showView(null);
						}
					}, true);
		}
	}
	
	private void showView(MsgListData ndData) {
		if (refreshGroup != null) {
			refreshGroup.hideErrorPage();
			refreshGroup.hideErrorView();
			refreshGroup.hideLoadingView();
		}
		// Queried before `db.insert` below, so the answer reflects the database before this
		// response is stored.
		boolean hasMoreHistory = db.hasMoreHistory(lastId);
		if (ndData != null && ndData.Rows != null && !ndData.Rows.isEmpty()) {
			// Rows are appended, not replaced, so any rows already in the list stay above the new
			// ones.
			preData.Rows.addAll(ndData.Rows);
			db.insert(ndData);
		} else{
			MsgListData.MsgItem item = preData.createMsgItem();
			// 1: "no messages" placeholder row
			item.itemType = 1;
			// With no rows, the placeholder goes to index 0, ahead of any history marker added
			// below.
			preData.Rows.add(0,item);
		}
		if (hasMoreHistory) {
			MsgListData.MsgItem item = preData.createMsgItem();
			// 2: "view earlier messages" row
			item.itemType = 2;
			// The history marker is always appended last; `removeHistoryItem` only looks at the
			// final row to find it.
			preData.Rows.add(item);
		} 
		updateAdapter();
	}
	
	private void updateAdapter(){
		// Creates the adapter lazily and attaches it only if the list has none, so this method is
		// safe to call at any point after `initView`.
		if (adapter == null) {
			adapter = new InfoAdapter(this);
		}
		if (listView != null && listView.getAdapter() == null) {
			listView.setAdapter(adapter);
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * `more` false means a first page, which replaces the current rows. `more` true means a later
	 * page from scrolling to the bottom, which is appended. An empty first page leaves the current
	 * rows untouched.
	 */
	private void pullMoreHistoryData(boolean more) {
		MsgListData data = db.getMsgList(lastId);
		if (data != null && data.Rows != null && !data.Rows.isEmpty()) {
			// Advances the cursor to the id of the page's last row, which the next `db.getMsgList`
			// call pages from.
			lastId = data.Rows.get(data.Rows.size()-1).id;
			if (!more){
				preData.Rows.clear();
			}
			preData.Rows.addAll(data.Rows);
			// A page shorter than 10 rows is taken as the last one: for example, 7 rows stops
			// further loading, while 10 rows keeps it on.
			if (data.Rows.size()<10) {
				listView.needLoadMore = false;
			}
		} else{
			listView.needLoadMore = false;
		}
		adapter.notifyDataSetChanged();
		// Called on every path, including empty pages, so the list footer always leaves its
		// loading state.
		listView.doFooterViewRefreshComplete();
	}
	
	private void removeHistoryItem(){
		// Removes the final row only when it is the history marker (`itemType` 2); any other last
		// row is kept.
		if (preData != null && preData.Rows !=null && !preData.Rows.isEmpty()) {
			MsgListData.MsgItem item = preData.Rows.get(preData.Rows.size()-1);
			if (item != null && item.itemType == 2) {
				preData.Rows.remove(item);
			}
		}
	}
	
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Only message cells carry an `ItemViewHolder` tag. The placeholder and history views
			// have no tag, so tapping them does nothing here; the history view handles its own
			// click.
			Object tag = view.getTag();
			if (tag != null) {
				if (tag instanceof ItemViewHolder == false) {
					return;
				}
				ItemViewHolder holder = (ItemViewHolder) tag;
				if (holder != null && holder.item != null) {
					// Opens the message's `DetailHref` through `Utils.hrefTurnActivity`.
					Utils.hrefTurnActivity(MsgListActivity.this, holder.item.DetailHref);
				}
			}
		}
	};
	
	private SpecialListView.OnScrollBottomListener mOnScrollBottomListener = new SpecialListView.OnScrollBottomListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void loadMore() {
			// Each bottom-scroll event appends the next database page after `lastId`.
			pullMoreHistoryData(true);
		}
	};
	
	public class InfoAdapter extends BaseAdapter {
		private Context mContext;
		
		public InfoAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return (preData == null || preData.Rows == null ? 0
					: preData.Rows.size());
		}

		@Override
		public MsgListData.MsgItem getItem(int position) {
			return (preData == null || preData.Rows == null ? null
					: preData.Rows.get(position));
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as its id, so ids change whenever rows are inserted or
			// cleared.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final MsgListData.MsgItem item = getItem(position);
			if (item != null) {
				if (item.itemType == 0) {
					ItemViewHolder holder = null;
					// A recycled view is reused only if it has a tag. The untagged placeholder and
					// history views therefore always lead to a fresh inflated message cell instead
					// of being filled with message data.
					if (convertView == null || convertView.getTag() == null) {
						holder = new ItemViewHolder();
						convertView = View.inflate(mContext, R.layout.item_msg, null);
						convertView.setTag(holder);
						holder.driver = convertView.findViewById(R.id.driver);
						holder.item_avatar = (StyleAvatarView) convertView.findViewById(R.id.item_avatar);
						holder.item_avatar.setDrawablePullover(mDrawablePullover);
						holder.name = (TextView) convertView.findViewById(R.id.name);
						holder.praise = (ImageView) convertView.findViewById(R.id.praise);
						holder.content = (TextView) convertView.findViewById(R.id.content);
						holder.subTitle = (TextView) convertView.findViewById(R.id.subTitle);
						holder.time1 = (TextView) convertView.findViewById(R.id.time1);
						holder.time2 = (TextView) convertView.findViewById(R.id.time2);
						holder.img = (ImageView) convertView.findViewById(R.id.img);
						holder.description = (TextView) convertView.findViewById(R.id.description);
					} else {
						Object obj = convertView.getTag();
						if (obj != null && obj instanceof ItemViewHolder) {
							holder = (ItemViewHolder) obj;
						}
					}
					if (holder != null) {
						// The bound item is kept on the holder so the item click listener can read
						// `DetailHref` from the tapped view.
						holder.item = item;
						holder.item_avatar.setAvatarUrl(item.UImg);
						holder.name.setText(item.NickName);
						// Type 0: praise, Type 1: comment
						holder.praise.setVisibility(item.Type == 0 ? View.VISIBLE : View.GONE);
						holder.content.setVisibility(item.Type == 1 ? View.VISIBLE : View.GONE);
						holder.content.setText(item.Content);
						// The subtitle is always hidden for message rows.
						holder.subTitle.setVisibility(View.GONE);
						try{
							// CreateTime is parsed as epoch milliseconds; a null or non-numeric
							// value is logged and the time fields are cleared.
							Date date = new Date(Long.parseLong(item.CreateTime));
							holder.time1.setText(DateUtils.getFormatDate("MM月dd日", date));
							holder.time2.setText(DateUtils.getFormatDate("HH:mm", date));
						} catch(Exception e){
							holder.time1.setText("");
							holder.time2.setText("");
							Log.e(e);
						}
						// Only one attachment is shown, in priority order: `ImgUrl`, then
						// `TrajectoryImgUrl`, then the `Description` text; if all are empty, both
						// views are hidden.
						if (!TextUtils.isEmpty(item.ImgUrl)) {
							getImage(holder.img, item.ImgUrl);
							holder.img.setVisibility(View.VISIBLE);
							holder.description.setVisibility(View.GONE);
						} else if (!TextUtils.isEmpty(item.TrajectoryImgUrl)) {
							getImage(holder.img, item.TrajectoryImgUrl);
							holder.img.setVisibility(View.VISIBLE);
							holder.description.setVisibility(View.GONE);
						} else if (!TextUtils.isEmpty(item.Description)) {
							holder.description.setText(item.Description);
							holder.img.setVisibility(View.GONE);
							holder.description.setVisibility(View.VISIBLE);
						} else {
							holder.img.setVisibility(View.GONE);
							holder.description.setVisibility(View.GONE);
						}
						// The divider is hidden on the final row: with 5 rows, position 4
						// satisfies 4 >= 4 and hides it, while positions 0 to 3 show it.
						holder.driver.setVisibility(position >= getCount() - 1 ? View.GONE : View.VISIBLE);
					}
				} else if (item.itemType == 1) {
					// Marker rows return the shared prebuilt views regardless of `convertView`.
					convertView = noneView;
				} else if (item.itemType == 2) {
					convertView = historyView;
				}
			}
			return convertView;
		}
		
		private void getImage(final ImageView view, String url){
			if (mDrawablePullover != null && view != null && !TextUtils.isEmpty(url)) {
				final String requestUrl = url;
				// The tag records which URL this `ImageView` is waiting for. When a recycled view
				// is rebound to another URL, a late result for the old request fails the `==`
				// check against the captured string and is dropped.
				view.setTag(requestUrl);
				// Cleared first, so a recycled cell does not keep showing the previous row's image
				// while the new one loads.
				view.setImageDrawable(null);
				mDrawablePullover.pullDrawable(0, null, url, 0, new DrawablePullover.OnPullDrawableListener() {
					
					@Override
					public void onPulled(int requestId, Drawable drawable, String url) {
						if (view != null && drawable != null && view.getTag() == requestUrl) {
							view.setImageDrawable(drawable);
						}
					}
				});
			}
		}
	};
	
	/**
	 * Caches a message cell's child views and the item currently bound to it, and is stored as
	 * that cell's tag.
	 */
	public static class ItemViewHolder extends ViewHolder{
		/**
		 * Divider view at the bottom of the cell, hidden on the last row by `getView`.
		 */
		public View driver;
		public StyleAvatarView item_avatar;	//头像
		public TextView name;//用户名
		public TextView content;//评论内容
		public TextView subTitle;//描述
		public TextView time1;//时间
		public TextView time2;//时间
		public ImageView img;//图片
		public TextView description;//文字地点描述
		/**
		 * Icon shown only for praise messages (`Type` 0).
		 */
		public ImageView praise;
		public MsgListData.MsgItem item;
	}
}
