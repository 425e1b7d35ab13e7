/*
 * Shows a paged list of one user's riding records, fetched ten per page from a server URL keyed by
 * the user id taken from the intent. onCreate wires the views and requests page 1. Pull-to-refresh
 * requests page 1 again and reaching the list bottom requests the next page, both through
 * pullData, whose callback passes successful responses to showView to replace or append the
 * adapter's rows. InfoAdapter turns each record's URL-decoded JSON into a summary row and loads
 * its thumbnail through the shared DrawablePullover. Tapping a row either returns the record to
 * the caller (when opened with from_release) or opens the detail screen with the record JSON and
 * the owner's profile fields.
 */
package com.obterix.move.riding;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.obterix.move.netprotocol.RidingListData;
import com.obterix.move.photo.WatermarkHelper;
import com.obterix.move.pullover.DataPullover;
import com.obterix.move.pullover.DrawablePullover;
import com.obterix.move.pullover.OnPullDataListener;
import com.obterix.move.sessionmanage.SessionManage;
import com.obterix.move.systembar.SystemBarHelper;
import com.obterix.move.systembar.SystemBarTintManager;
import com.obterix.move.util.DateUtils;
import com.obterix.move.util.FontsOverride;
import com.obterix.move.util.Log;
import com.obterix.move.util.MathUtils;
import com.obterix.move.util.Shape;
import com.obterix.move.util.URLEmender;
import com.obterix.move.util.Utils;
import com.obterix.move.view.MetaRefreshGroup;
import com.obterix.move.view.RefreshGroup;
import com.obterix.move.view.SpecialListView;
import com.obterix.move.netprotocol.BaseNdData;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;

public class RidingRecordListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys: the user id must be non-empty, and from_release makes a row tap return
     * the record instead of opening the detail screen.
     */
    public static final String PARAMS_USER_ID = "user_id";
    public static final String PARAMS_FROM_RELEASE = "from_release";

    private String userId;
    private boolean isFromRelease;

    /**
     * 1-based number of the last requested page; pullData sets it before each request and onError
     * steps it back after a failed load-more.
     */
    private int curPageIndex = 1;

    private DataPullover mDataPullover;
    private DrawablePullover mDrawablePullover;
    private MetaRefreshGroup refreshGroup;
    private SpecialListView listView;
    private InfoAdapter adapter;
    /**
     * Last successful response; its owner fields (UID, image, nickname, level, age, sex) are
     * copied into the detail intent when a row is tapped.
     */
    private RidingListData preData;

    /**
     * Set when InfoAdapter.removeItem drops a row; while set, load-more refetches page 1 instead
     * of the next page, and any page-1 fetch clears it.
     */
    private boolean hasRemoveItem = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_listview);

        SystemBarHelper.setSystemBarTransparent(this);
        SystemBarHelper.adjustTopHeight(findViewById(R.id.topBar));

        // initData must run before initView so the adapter exists when the list is bound;
        // pullData(false) then loads page 1.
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

        userId = getIntent().getStringExtra(PARAMS_USER_ID);
        if (TextUtils.isEmpty(userId)) {
            onBackPressed();
        }
        isFromRelease = getIntent().getBooleanExtra(PARAMS_FROM_RELEASE, false);

        curPageIndex = 1;
        adapter = new InfoAdapter(this);
        // Starts with no rows and needShowNone false, so the list shows one blank placeholder row
        // until the first response arrives.
        adapter.setDataList(null);
    }

    private void initView() {
        findViewById(R.id.common_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.name_label)).setText("骑行历史");
        refreshGroup = (MetaRefreshGroup) findViewById(R.id.refreshGroup);
        refreshGroup.setBackgroundResource(R.color.common_background);
        refreshGroup.setMode(RefreshGroup.MODE_DOWN);
        refreshGroup.hideErrorPage();
        refreshGroup.setOnHeaderViewRefreshListener(onHeaderViewRefreshListener);
        listView = (SpecialListView) findViewById(R.id.listView);
        listView.setRefreshGroup(refreshGroup);
        listView.setBackgroundResource(R.color.common_background);
        listView.setFastScrollEnabled(true);

        // Transparent selector and divider, zero divider height and no fading edge remove the
        // default list chrome; rows draw their own separator through the holder's driver view.
        listView.setSelector(getResources().getDrawable(R.color.transparent));
        listView.setDivider(getResources().getDrawable(R.color.transparent));
        listView.setDividerHeight(0);
        listView.setFadingEdgeLength(0);
        listView.setCacheColorHint(0);
        listView.setFooterDividersEnabled(true);

        // Bottom-of-list events drive load-more, and item clicks read the tapped row's holder.
        listView.setOnScrollStateListener(mOnScrollBottomListener);
        listView.setOnItemClickListener(mOnItemClickListener);
        if (listView != null && listView.getAdapter() == null && adapter != null) {
            listView.setAdapter(adapter);
        }
    }

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only record rows carry an ItemViewHolder tag; the placeholder row has none, so a tap
            // on it does nothing.
            Object tag = view.getTag();
            if (tag != null && tag instanceof ItemViewHolder) {
                ItemViewHolder holder = (ItemViewHolder) tag;
                if (holder != null) {
                    // In the release flow the tapped record goes back to the caller as record_data
                    // with RESULT_OK and this screen closes.
                    if (isFromRelease) {
                        if (holder.record != null) {
                            Intent intent = new Intent();
                            intent.putExtra("record_data", holder.record);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    } else {
                        if (!TextUtils.isEmpty(holder.jsonData)) {
                            Intent intent = new Intent(RidingRecordListActivity.this, RidingRecordDetailActivity.class);
                            intent.putExtra("need_coordinate", true);
                            // Records whose JSON has a track and is under 250000 characters are
                            // passed whole with need_pull false; any other record, for example one
                            // with a track but 300000 characters, sets need_pull and
                            // need_preloading so the detail screen fetches the data itself.
                            if (holder.hasTrack && holder.jsonData.length() < 250000) {
                                intent.putExtra("need_pull", false);
                            } else {
                                intent.putExtra("need_pull", true);
                                intent.putExtra("need_preloading", true);
                            }
                            intent.putExtra("data", holder.jsonData);
                            intent.putExtra("record_id", holder.recordId);
                            intent.putExtra("item_position", position);
                            intent.putExtra("is_problem", holder.isProblem);
                            if (preData != null) {// 设置用户信息
                                intent.putExtra("user_id", preData.UID);
                                intent.putExtra("user_img", preData.UImg);
                                intent.putExtra("user_name", preData.NickName);
                                intent.putExtra("user_level", preData.LevelID);
                                intent.putExtra("user_age", preData.Age);
                                intent.putExtra("user_sex", preData.USex);
                            }
                            startActivity(intent);
                        }
                    }
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Returns without acting unless Utils.isActionEnable, keyed by this view's hash code and
        // given 1000, allows the click.
        if (!Utils.isActionEnable(v.hashCode(), 1000))
            return;
        switch (v.getId()) {
        case R.id.common_back:
            onBackPressed();
            break;
        }
    }

    @Override
    protected void onDestroy() {
        // Both pullovers are released and nulled; pullData and getImage check for null, so calls
        // after this point do nothing.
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
        return false;
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    private RefreshGroup.OnRefreshListener onHeaderViewRefreshListener = new RefreshGroup.OnRefreshListener() {

        @Override
        public void onRefresh() {
            pullData(false);
        }

        @Override
        public void onScrollChanged(int scrollY) {

        }
    };

    /**
     * 加载更多
     */
    private SpecialListView.OnScrollBottomListener mOnScrollBottomListener = new SpecialListView.OnScrollBottomListener() {
        @Override
        public void loadMore() {
            // Normally requests the next page to append; after a row was removed it reloads page 1
            // and replaces the list instead.
            pullData(!hasRemoveItem);
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }
    };

    /**
     * pullMore true increments the page and appends the result; false resets to page 1, clears
     * hasRemoveItem and replaces the list. The page size is fixed at 10, which showView relies on
     * when it treats a shorter page as the last one.
     */
    public void pullData(final boolean pullMore) {
        if (mDataPullover != null) {
            if (pullMore) {
                curPageIndex += 1;
            } else {
                curPageIndex = 1;
                hasRemoveItem = false;
            }

            final int pageSize = 10;

            StringBuffer urlBuffer = new StringBuffer(RequestConst.URL_MY_RECORD);
            urlBuffer.append("&uid=").append(userId);
            urlBuffer.append("&pageindex=").append(curPageIndex);
            urlBuffer.append("&pagesize=").append(pageSize);

            mDataPullover.pullNdData(DataPullover.Protocol.ACT, URLEmender.appendParams(urlBuffer.toString()), RidingListData.class, null, null, new OnPullDataListener<RidingListData>() {

                @Override
                public void onPulled(RidingListData ndData, DataPullover.PullFlag flag) {
                    // Ends whichever spinner started this request: the footer for load-more, the
                    // header for a pull-to-refresh.
                    if (pullMore && listView != null) {
                        listView.doFooterViewRefreshComplete();
                    }
                    if (refreshGroup != null) {
                        refreshGroup.hideLoadingView();
                        if (!pullMore && refreshGroup.isHeaderViewRefresh()) {
                            refreshGroup.doHeaderViewRefreshComplete();
                        }
                    }
                    // A response without the success state code takes the same path as a network
                    // failure, with error code 0.
                    if (ndData != null && ndData.stateCode == BaseNdData.RESULT_SUCCSSED) {
                        showView(ndData, pullMore);
                    } else {
                        onError(0, flag);
                    }
                }

                @Override
                public void onError(int errorCode, DataPullover.PullFlag flag) {
                    if (pullMore) {
                        if (listView != null) {
                            listView.doFooterViewRefreshComplete();
                        }
                        // Rolls the page back so the next load-more asks for the same page again;
                        // a failed request for page 3 leaves curPageIndex at 2.
                        curPageIndex -= 1;
                    } else {
                        if (refreshGroup.isHeaderViewRefresh()) {
                            refreshGroup.doHeaderViewRefreshComplete();
                        }
                        refreshGroup.hideLoadingView();
                        // A failed first-page load shows the error page and clears the rows, and
                        // needShowNone makes the placeholder row show the no-records text.
                        refreshGroup.showErrorPage();
                        adapter.setNeedShowNone(true);
                        adapter.setDataList(null);
                        adapter.notifyDataSetChanged();
                    }
                }
            }, true);

        }
    }

    private void showView(RidingListData ndData, boolean pullMore) {
        if (refreshGroup != null) {
            refreshGroup.hideErrorPage();
            refreshGroup.hideErrorView();
            refreshGroup.hideLoadingView();
        }
        if (ndData != null) {
            // Stored before the Rows check, so the detail intent always carries the profile from
            // the latest successful response.
            preData = ndData;
            if (ndData.Rows != null && !ndData.Rows.isEmpty()) {
                if (refreshGroup != null) {
                    // A page shorter than the page size of 10 is taken as the last one: 7 rows
                    // turns load-more off, 10 rows leaves it on.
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
                    adapter = new InfoAdapter(this);
                }
                if (listView != null && listView.getAdapter() == null) {
                    listView.setAdapter(adapter);
                }

                if (pullMore) {
                    adapter.addDataList(ndData.Rows);
                } else {
                    try {
                        // On a fresh load of the signed-in user's own history, the first row's id,
                        // save time, thumbnail and parsed score, duration, distance and average
                        // speed are stored through WatermarkHelper. A failure here, such as a
                        // missing session id or unparsable JSON, is only logged, so the list still
                        // updates.
                        if (SessionManage.getUserId().equals(userId)) {
                            RidingListData.RidingRecordItem item = ndData.Rows.get(0);
                            RidingJsonData data = RidingUtils.parseData(URLDecoder.decode(item.SportRecordJson));
                            WatermarkHelper.setLastRidingInfo(item.RRID, item.SaveTime, item.RecordImgThumb, data.score + "", data.durationtime + "", data.distance + "", data.avgspeed + "");
                        }
                    } catch (Exception e) {
                        Log.e(e);
                    }
                    adapter.setDataList(ndData.Rows);
                }
                adapter.notifyDataSetChanged();

            } else {
                // An empty load-more keeps the rows already shown, while an empty first page
                // switches to the no-records placeholder; both turn load-more off.
                if (!pullMore) {
                    adapter.setNeedShowNone(true);
                    adapter.setDataList(null);
                    adapter.notifyDataSetChanged();
                }
                if (listView != null) {
                    listView.needLoadMore = false;
                }
            }
        }
    }

    private void showEmptyView() {
        if (refreshGroup != null) {
            refreshGroup.hideLoadingView();
        }

        if (listView != null) {
            listView.setVisibility(View.GONE);
        }
        if (refreshGroup != null) {
            refreshGroup.setErrorMessage("暂无骑行记录");
            refreshGroup.showErrorView();
            refreshGroup.hideErrorPage();
        }
    }

    /**
     * Removes a row by position; the adapter ignores out-of-range positions and sets hasRemoveItem
     * so the next load-more restarts from page 1.
     */
    public void removeItem(int position) {
        if (adapter != null) {
            adapter.removeItem(position);
        }
    }

    /**
     * Views of one record row plus the record fields the click listener needs, cached on the row
     * so a tap needs no adapter lookup.
     */
    public static class ItemViewHolder extends ViewHolder {
        public View img_panel;
        public ImageView img;
        public TextView saveTime;
        public ImageView error_img;
        public TextView distance;
        public TextView time;
        public TextView speed;
        public TextView calorie;
        public TextView score;
        public View driver;
        public String jsonData;
        public long recordId;
        public boolean hasTrack;
        public RidingListData.RidingRecordItem record;
        public String isProblem;
    }

    /**
     * Holds the record rows; a null or empty dataList means a single placeholder row is shown
     * instead.
     */
    public class InfoAdapter extends BaseAdapter {

        private ArrayList<RidingListData.RidingRecordItem> dataList;
        private Context mContext;
        private LinearLayout.LayoutParams params;

        public InfoAdapter(Context context) {
            this.mContext = context;
            // The image panel spans the screen width with a height scaled by RidingUtils' image
            // width and height, computed once and shared by every row.
            int w = Shape.getShape().width;
            int h = Utils.getRealHeight(w, RidingUtils.IMG_WIDTH, RidingUtils.IMG_HEIGHT);
            this.params = new LinearLayout.LayoutParams(w, h);
        }

        public void setDataList(ArrayList<RidingListData.RidingRecordItem> dataList) {
            this.dataList = dataList;
        }

        public void addDataList(ArrayList<RidingListData.RidingRecordItem> dataList) {
            // Appending before any list was set starts a new list, so load-more works even after
            // an error cleared the rows.
            if (this.dataList == null) {
                this.dataList = new ArrayList<RidingListData.RidingRecordItem>();
            }
            this.dataList.addAll(dataList);
        }

        public void removeItem(int position) {
            if (this.dataList != null && position >= 0 && position < this.dataList.size()) {
                this.dataList.remove(position);
                notifyDataSetChanged();
                hasRemoveItem = true;
            }
        }

        private boolean needShowNone = false;

        public void setNeedShowNone(boolean needShowNone) {
            this.needShowNone = needShowNone;
        }

        @Override
        public int getCount() {
            // Returns 1 when there is no data so the placeholder row fills the list: 0 records
            // gives a count of 1, 12 records gives 12.
            return dataList != null && !dataList.isEmpty() ? dataList.size() : 1;
        }

        @Override
        public RidingListData.RidingRecordItem getItem(int position) {
            return dataList != null && position >= 0 && position < dataList.size() ? dataList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (dataList == null || dataList.isEmpty()) {
                View view = View.inflate(mContext, R.layout.item_none_content, null);
                TextView tv = (TextView) view.findViewById(R.id.nonetext);
                tv.setText(needShowNone ? "暂无骑行记录" : "");
                // The placeholder is sized to the screen height minus 264dp and the status bar. It
                // is inflated fresh and never tagged, so when recycled it fails the tag check
                // below and a record row is inflated in its place.
                view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Shape.getShape().height - Utils.dipDimensionInteger(264) - SystemBarTintManager.getStatusBarHeight()));
                return view;
            }

            ItemViewHolder holder = null;
            if (convertView == null || convertView.getTag() == null) {
                holder = new ItemViewHolder();
                convertView = View.inflate(mContext, R.layout.item_riding_record, null);
                convertView.setTag(holder);

                holder.img_panel = convertView.findViewById(R.id.img_panel);
                holder.img_panel.setLayoutParams(params);
                holder.img = (ImageView) convertView.findViewById(R.id.img);

                holder.saveTime = (TextView) convertView.findViewById(R.id.saveTime);
                holder.error_img = (ImageView) convertView.findViewById(R.id.error_img);
                holder.distance = (TextView) convertView.findViewById(R.id.distance);
                FontsOverride.replaceNumFont(holder.distance);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                FontsOverride.replaceNumFont(holder.time);
                holder.speed = (TextView) convertView.findViewById(R.id.speed);
                FontsOverride.replaceNumFont(holder.speed);
                holder.calorie = (TextView) convertView.findViewById(R.id.calorie);
                FontsOverride.replaceNumFont(holder.calorie);
                holder.score = (TextView) convertView.findViewById(R.id.score);
                FontsOverride.replaceNumFont(holder.score);
                holder.driver = convertView.findViewById(R.id.driver);
            } else {
                Object obj = convertView.getTag();
                if (obj != null && obj instanceof ItemViewHolder) {
                    holder = (ItemViewHolder) obj;
                }
            }
            if (holder != null) {
                RidingListData.RidingRecordItem item = getItem(position);
                if (item != null) {
                    holder.record = item;
                    getImage(holder.img, item.RecordImg);
                    // Kept decoded so the click handler can pass it to the detail screen and
                    // compare its length with the size limit.
                    holder.jsonData = URLDecoder.decode(item.SportRecordJson);
                    holder.recordId = item.RRID;
                    holder.isProblem = item.IsProblem;

                    RidingJsonData data = RidingUtils.parseData(holder.jsonData);
                    // Reset for recycled holders; it becomes true only when the parsed data has a
                    // non-empty track.
                    holder.hasTrack = false;
                    // Unparsable JSON blanks every stat so a recycled row shows none of the
                    // previous record's values.
                    if (data == null) {
                        holder.saveTime.setText("");
                        holder.distance.setText("");
                        holder.time.setText("");
                        holder.speed.setText("");
                        holder.calorie.setText("");
                        holder.score.setText("");
                    }
                    if (data != null) {
                        holder.hasTrack = !TextUtils.isEmpty(data.track);
                        try {
                            // endtime is in epoch milliseconds; a formatting failure is logged and
                            // leaves the label's previous text.
                            holder.saveTime.setText(DateUtils.dateFormatEx(new Date(data.endtime)));
                        } catch (Exception e) {
                            Log.e(e);
                        }
                        // Distance in metres and speed in metres per second are converted for
                        // display: 12345 m divides to 12.345 km, and 5 m/s times 3.6 gives 18
                        // km/h; duration in seconds is multiplied by 1000 for the millisecond
                        // formatter.
                        holder.distance.setText(MathUtils.formatDouble(data.distance / 1000d, true));
                        holder.time.setText(DateUtils.dateFormat((long) (data.durationtime * 1000)));
                        holder.speed.setText(MathUtils.formatDouble(data.avgspeed * 3.6, true));
                        holder.calorie.setText(MathUtils.formatDouble(data.calories));
                        holder.score.setText(MathUtils.formatDouble(data.score));
                    }
                    // The warning icon is visible only when IsProblem is exactly "1".
                    holder.error_img.setVisibility("1".equals(item.IsProblem) ? View.VISIBLE : View.GONE);
                }
                // The separator is hidden on the last row: with 5 rows, positions 0 to 3 show it
                // and position 4 does not.
                if (position < getCount() - 1) {
                    holder.driver.setVisibility(View.VISIBLE);
                } else {
                    holder.driver.setVisibility(View.GONE);
                }

            }
            return convertView;
        }

        /**
         * Clears the image and tags the view with the requested URL before fetching; the callback
         * applies the drawable only while the tag still matches, so a recycled row never shows a
         * picture requested for an earlier record. A null drawable leaves the image empty.
         */
        private void getImage(final ImageView view, final String url) {
            if (view != null) {
                view.setImageDrawable(null);
                view.setTag(R.id.img, url);
            }
            if (mDrawablePullover != null && view != null && !TextUtils.isEmpty(url)) {
                mDrawablePullover.pullDrawable(0, null, url, 0, new DrawablePullover.OnPullDrawableListener() {

                    @Override
                    public void onPulled(int flag, Drawable drawable, String imgUrl) {
                        if (view != null && url.equals(view.getTag(R.id.img))) {
                            if (drawable != null) {
                                view.setImageDrawable(drawable);
                            }
                        }
                    }
                });
            }
        }

    }
}
