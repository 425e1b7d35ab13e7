/*
 * Drives one user's profile screen. It binds the views under the given root view and pulls that
 * user's account data. The data fills a header, a monthly riding chart and three tabs: a riding
 * summary, a paged riding-activity feed, and a medal list run by MedalListHelper. It also handles
 * clicks and the follow and chat flows. The constructor only stores its arguments, so onCreate
 * must run before anything else; onCreate sets the pullers and calls initData, initView and
 * pullData in that order. preData, curTab, communityPageIndex, hasCommunityNextPage and pageSize
 * are shared by the pull callbacks, the refresh listeners and the tab switcher.
 */
package com.obterix.move.account;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obterix.move.R;
import com.obterix.move.RequestConst;
import com.obterix.move.challenge.MedalListActivity;
import com.obterix.move.challenge.MedalListHelper;
import com.obterix.move.dialog.AlertDialog;
import com.obterix.move.download.UploadHelper;
import com.obterix.move.drawable.StyleDrawableObserver;
import com.obterix.move.home.HomeActivity;
import com.obterix.move.kubi.KubiHelper;
import com.obterix.move.level.LevelUtils;
import com.obterix.move.ndaction.DoXAction;
import com.obterix.move.ndaction.NdActionExecutor;
import com.obterix.move.netprotocol.AccountCenterData;
import com.obterix.move.netprotocol.AccountCenterData.RidingDateItem;
import com.obterix.move.netprotocol.FollowResultData;
import com.obterix.move.netprotocol.NdActionData;
import com.obterix.move.netprotocol.PictureItem;
import com.obterix.move.netprotocol.RidingDynamicData;
import com.obterix.move.netprotocol.RidingDynamicData.DynamicItem;
import com.obterix.move.netprotocol.RidingItem;
import com.obterix.move.openim.BindFollowUtils;
import com.obterix.move.openim.OpenImUtils;
import com.obterix.move.pullover.DataPullover;
import com.obterix.move.pullover.DataPullover.PullFlag;
import com.obterix.move.pullover.DrawablePullover;
import com.obterix.move.pullover.OnPullDataListener;
import com.obterix.move.riding.RidingColumnChartHelper;
import com.obterix.move.riding.RidingRecordListActivity;
import com.obterix.move.riding.RidingStatisticalActivity;
import com.obterix.move.road.RoadListActivity;
import com.obterix.move.sessionmanage.SessionManage;
import com.obterix.move.setting.SettingActivity;
import com.obterix.move.style.StyleHelper;
import com.obterix.move.systembar.SystemBarHelper;
import com.obterix.move.systembar.SystemBarTintManager;
import com.obterix.move.util.DateUtils;
import com.obterix.move.util.FontsOverride;
import com.obterix.move.util.Log;
import com.obterix.move.util.MathUtils;
import com.obterix.move.util.ToastHelper;
import com.obterix.move.util.URLEmender;
import com.obterix.move.util.Utils;
import com.obterix.move.view.FollowButton;
import com.obterix.move.view.MetaRefreshGroup;
import com.obterix.move.view.ObservableScrollView;
import com.obterix.move.view.RefreshGroup;
import com.obterix.move.view.StyleAvatarView;
import com.obterix.move.netprotocol.BaseNdData;

import java.net.URLEncoder;
import java.util.ArrayList;

import lecho.lib.hellocharts.view.ColumnChartView;

/**
 * Serves as the single click listener for every header, tab, panel and top-bar view it binds, and
 * onClick dispatches on the view id.
 */
public class AccountCenterHelper implements OnClickListener {
    private Activity mActivity;
    private View rootView;
    /**
     * When true, the back button is made invisible and a back click does nothing, so the screen
     * cannot be closed from here.
     */
    private boolean isFromHome;
    private DataPullover mDataPullover;
    private DrawablePullover mDrawablePullover;
    private StyleDrawableObserver mStyleDrawableObserver;
    private String uid;
    /**
     * Computed in initData by comparing the session user id with uid. It controls the settings
     * button, the chat button, the road panel, the follow button and whether the avatar and
     * background can be edited.
     */
    private boolean isOwn = false;
    /**
     * Holds the last account response whose stateCode was success. It stays null until the first
     * success, so click handlers and chat and follow code check it before reading links or the
     * follow state.
     */
    private AccountCenterData preData;

    private View topBar;
    private ProgressBar progressBar;
    private TextView btnRight;
    private FollowButton followBtn;
    private LinearLayout imBtn;
    private MetaRefreshGroup refreshGroup;
    private ObservableScrollView scrollView;

    private ImageView accountBackground;
    private StyleAvatarView avatarView;
    private ImageView levelImg;
    private View headNamePanel;
    private TextView name;
    private ImageView age;
    private TextView headLocal;
    private View headBottomPanel;
    private TextView headSign;
    private TextView follow;
    private TextView fans;
    private TextView fansCount;
    private TextView score;

    private View tabUser;
    private TextView totalMeters;
    private View tabUserCursor;
    private View tabCommunity;
    private TextView totalPraiseNum;
    private View tabCommunityCursor;
    private View tabMedal;
    private TextView totalMedalNum;
    private View tabMedalCursor;
    private LinearLayout tabbarPanel;

    private TextView distance;
    private TextView time;
    private TextView speed;
    private TextView monthTitle;
    private ColumnChartView chartView;
    public RidingColumnChartHelper mRidingColumnChartHelper;
    private TextView monthStart;
    private TextView monthEnd;
    private View recordListPanel;
    private TextView recordListCount;
    private View statisticalPanel;
    private TextView statisticalCount;
    private View kubiPanel;
    private TextView kubiCount;
    private View roadPanel;
    private TextView roadCount;

    private View headView;
    private LinearLayout tabUserPanel;
    private LinearLayout tabCommunityPanel;
    private LinearLayout tabMedalPanel;

    /**
     * Height of the scrollable header in pixels. The scroll listener fades the top bar in over the
     * first third of this distance.
     */
    private int headViewHeight;
    /**
     * Selected tab: 0 is the riding summary, 1 is the community feed and 2 is medals. The refresh
     * listeners read it to decide what to reload.
     */
    private int curTab = 0;
    private boolean hasCommunityNextPage = true;
    /**
     * One-based page number of the community feed. Footer loads increment it before the request,
     * and a failed footer load decrements it again so the same page is retried.
     */
    private int communityPageIndex = 1;

    /**
     * False until the first successful updateView. It lets the first load of another user's
     * profile open the community tab.
     */
    private boolean hasLoad = false;
    /**
     * Row count that marks a full community page. A batch smaller than this is treated as the last
     * page. It is reset to 10 on a fresh community pull, and updateView overwrites it with the
     * size of the embedded first page.
     */
    private int pageSize = 10;
    private ChangeAvatarHelper mChangeAvatarHelper;
    private ChangeBackgroundHelper mChangeBackgroundHelper;

    /**
     * Records which picker was opened last, 1 for the avatar and 6 for the background, so
     * onActivityResult can forward the result to the matching helper; it starts at 0, so results
     * are ignored until one of them is opened.
     */
    private int picType;
    private MedalListHelper mMedalListHelper;
    private int medalType = MedalListHelper.MEDAL_TYPE_AVAILABLE;
    /**
     * Static flag that this class only reads and clears. onResumePull reloads the medal list when
     * it is true.
     */
    public static boolean needUpdateMedal = false;

    public AccountCenterHelper(Activity activity, View rootView, boolean isFromHome) {
        this.mActivity = activity;
        this.rootView = rootView;
        this.isFromHome = isFromHome;
    }

    /**
     * The pullers and uid must be set before initData runs, because initData passes them to
     * MedalListHelper.
     */
    public void onCreate(DataPullover dataPullover, DrawablePullover drawablePullover, StyleDrawableObserver styleDrawableObserver, String uid) {
        this.mDataPullover = dataPullover;
        this.mDrawablePullover = drawablePullover;
        this.mStyleDrawableObserver = styleDrawableObserver;
        this.uid = uid;
        SystemBarHelper.adjustTopHeight(rootView.findViewById(R.id.topBar));
        SystemBarHelper.adjustTopHeight(rootView.findViewById(R.id.space));
        // initData must come before initView, because initView reads isOwn and calls
        // mMedalListHelper.initData.
        initData();
        initView();
        pullData(false);
    }

    private void initData() {
        // For example, if 264dp is 792px and the status bar is 72px, headViewHeight is 864.
        headViewHeight = Utils.dipDimensionInteger(264) + SystemBarTintManager.getStatusBarHeight();
        isOwn = SessionManage.getUserId().equals(uid);
        // The medal helper receives onLoadListener, so medal loads drive this screen's progress
        // bar and medal count label.
        mMedalListHelper = new MedalListHelper(mActivity, mDataPullover, mDrawablePullover, mStyleDrawableObserver, onLoadListener, isOwn);
    }

    private void initView() {
        topBar = rootView.findViewById(R.id.topBar);
        // mutate() gives this view its own drawable state, so the alpha changes made by the scroll
        // listener do not reach other views that share the background resource. The bar starts
        // fully transparent.
        topBar.getBackground().mutate().setAlpha(0);
        rootView.findViewById(R.id.common_back).setOnClickListener(this);
        rootView.findViewById(R.id.common_back).setVisibility(isFromHome ? View.INVISIBLE : View.VISIBLE);
        progressBar = (ProgressBar) rootView.findViewById(R.id.top_progressBar);
        ((TextView) rootView.findViewById(R.id.name_label)).setText(isOwn ? "我的" : "");
        btnRight = (TextView) rootView.findViewById(R.id.right_view);
        btnRight.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_setting_selector, 0, 0, 0);
        btnRight.setVisibility(isOwn ? View.VISIBLE : View.INVISIBLE);
        btnRight.setOnClickListener(this);
        followBtn = (FollowButton) rootView.findViewById(R.id.followBtn);
        imBtn = (LinearLayout) rootView.findViewById(R.id.im_view);
        imBtn.setVisibility(isOwn ? View.GONE : View.VISIBLE);
        imBtn.setOnClickListener(this);
        refreshGroup = (MetaRefreshGroup) rootView.findViewById(R.id.refreshGroup);
        refreshGroup.setBackgroundResource(R.color.common_background);
        // The screen starts in pull-down-only mode; setTab later chooses the mode for each tab.
        refreshGroup.setMode(RefreshGroup.MODE_DOWN);
        refreshGroup.setHideHeaderView();
        refreshGroup.hideErrorPage();
        refreshGroup.hideLoadingView();
        refreshGroup.setOnLoadListener(onLoadListener);
        refreshGroup.setOnHeaderViewRefreshListener(onHeaderViewRefreshListener);
        refreshGroup.setOnFooterViewRefreshListener(onFooterViewRefreshListener);
        scrollView = (ObservableScrollView) rootView.findViewById(R.id.scrollView);
        scrollView.setScrollViewListener(scrollViewListener);

        // headView is assigned in initHeadView, and the statistics and panel lookups below read
        // from it, so this call must stay before them.
        initHeadView();

        tabUser = rootView.findViewById(R.id.tab_user);
        rootView.findViewById(R.id.tab_user_layout).setOnClickListener(this);
        totalMeters = (TextView) rootView.findViewById(R.id.total_meters);
        tabUserCursor = rootView.findViewById(R.id.tab_user_cursor);
        tabCommunity = rootView.findViewById(R.id.tab_community);
        rootView.findViewById(R.id.tab_community_layout).setOnClickListener(this);
        totalPraiseNum = (TextView) rootView.findViewById(R.id.total_praise_num);
        tabCommunityCursor = rootView.findViewById(R.id.tab_community_cursor);
        tabMedal = rootView.findViewById(R.id.tab_medal);
        rootView.findViewById(R.id.tab_medal_layout).setOnClickListener(this);
        totalMedalNum = (TextView) rootView.findViewById(R.id.total_medal_num);
        tabMedalCursor = rootView.findViewById(R.id.tab_medal_cursor);
        tabbarPanel = (LinearLayout) rootView.findViewById(R.id.tabbar_panel);
        tabUserPanel = (LinearLayout) rootView.findViewById(R.id.tab_user_panel);

        distance = (TextView) headView.findViewById(R.id.distance);
        FontsOverride.replaceNumFont(distance);
        time = (TextView) headView.findViewById(R.id.time);
        FontsOverride.replaceNumFont(time);
        speed = (TextView) headView.findViewById(R.id.speed);
        FontsOverride.replaceNumFont(speed);
        monthTitle = (TextView) headView.findViewById(R.id.month_title);
        chartView = (ColumnChartView) headView.findViewById(R.id.chart);
        mRidingColumnChartHelper = new RidingColumnChartHelper(mActivity, chartView);
        // Draws a blank 30-by-30 chart so the area is not empty before data arrives.
        setEmptyChart();
        monthStart = (TextView) headView.findViewById(R.id.month_start);
        monthEnd = (TextView) headView.findViewById(R.id.month_end);
        recordListPanel = headView.findViewById(R.id.record_list);
        recordListPanel.setOnClickListener(this);
        recordListCount = (TextView) headView.findViewById(R.id.record_list_count);
        statisticalPanel = headView.findViewById(R.id.statistical);
        statisticalPanel.setOnClickListener(this);
        statisticalCount = (TextView) headView.findViewById(R.id.statistical_count);
        kubiPanel = headView.findViewById(R.id.kubi);
        kubiPanel.setOnClickListener(this);
        kubiCount = (TextView) headView.findViewById(R.id.kubi_count);
        ((TextView) rootView.findViewById(R.id.kubi_title)).setText(isOwn ? "我的酷币" : "TA的酷币");
        roadPanel = headView.findViewById(R.id.road);
        roadPanel.setVisibility(isOwn ? View.VISIBLE : View.GONE);
        roadPanel.setOnClickListener(this);
        roadCount = (TextView) headView.findViewById(R.id.road_count);

        tabCommunityPanel = (LinearLayout) rootView.findViewById(R.id.tab_community_panel);
        tabMedalPanel = (LinearLayout) rootView.findViewById(R.id.tab_medal_panel);
        // Hands the medal helper the shared refresh group and the panel it fills.
        mMedalListHelper.initData(uid, refreshGroup, tabMedalPanel);
    }

    private void initHeadView() {
        headView = rootView.findViewById(R.id.headView);
        accountBackground = (ImageView) headView.findViewById(R.id.account_background);
        avatarView = (StyleAvatarView) headView.findViewById(R.id.avatar);
        avatarView.setDrawablePullover(mDrawablePullover);
        levelImg = (ImageView) headView.findViewById(R.id.level_img);
        levelImg.setOnClickListener(this);
        headNamePanel = headView.findViewById(R.id.head_name_panel);
        headNamePanel.setOnClickListener(this);
        name = (TextView) headView.findViewById(R.id.name);
        age = (ImageView) headView.findViewById(R.id.age);
        headLocal = (TextView) headView.findViewById(R.id.head_local);
        headLocal.setOnClickListener(this);
        headBottomPanel = headView.findViewById(R.id.head_bottom_panel);
        headSign = (TextView) headView.findViewById(R.id.head_sign);
        headSign.setOnClickListener(this);
        headView.findViewById(R.id.follow_panel).setOnClickListener(this);
        follow = (TextView) headView.findViewById(R.id.follow);
        headView.findViewById(R.id.fans_panel).setOnClickListener(this);
        fans = (TextView) headView.findViewById(R.id.fans);
        fansCount = (TextView) headView.findViewById(R.id.fans_count);
        headView.findViewById(R.id.score_panel).setOnClickListener(this);
        score = (TextView) headView.findViewById(R.id.score);

        // Avatar and background editing is wired only for the own profile. For others the helpers
        // stay null, and the matching onClick cases do nothing.
        if (isOwn) {
            avatarView.setOnClickListener(this);
            accountBackground.setOnClickListener(this);
            mChangeAvatarHelper = new ChangeAvatarHelper(mActivity, mDataPullover, mOnSetPicListener, avatarView);
            mChangeBackgroundHelper = new ChangeBackgroundHelper(mActivity, mDataPullover, null, accountBackground);
        }
    }

    /**
     * Records the tab, shows its panel and cursor, hides the other two, and sets the refresh mode
     * for that tab. The tab bar panel is made visible on every call.
     */
    private void setTab(int tab) {
        curTab = tab;
        tabbarPanel.setVisibility(View.VISIBLE);
        if (tab == 0) {
            // The summary tab has no paging, so only pull-down refresh is enabled.
            refreshGroup.setMode(RefreshGroup.MODE_DOWN);
            tabUser.setSelected(true);
            tabUserCursor.setVisibility(View.VISIBLE);
            tabUserPanel.setVisibility(View.VISIBLE);
            tabCommunity.setSelected(false);
            tabCommunityCursor.setVisibility(View.INVISIBLE);
            tabCommunityPanel.setVisibility(View.GONE);
            tabMedal.setSelected(false);
            tabMedalCursor.setVisibility(View.INVISIBLE);
            tabMedalPanel.setVisibility(View.GONE);
        } else if (tab == 1) {
            // Footer loading uses MODE_BOTH only while another community page may exist;
            // otherwise MODE_DOWN.
            refreshGroup.setMode(hasCommunityNextPage ? RefreshGroup.MODE_BOTH : RefreshGroup.MODE_DOWN);
            tabUser.setSelected(false);
            tabUserCursor.setVisibility(View.INVISIBLE);
            tabUserPanel.setVisibility(View.GONE);
            tabCommunity.setSelected(true);
            tabCommunityCursor.setVisibility(View.VISIBLE);
            tabCommunityPanel.setVisibility(View.VISIBLE);
            tabMedal.setSelected(false);
            tabMedalCursor.setVisibility(View.INVISIBLE);
            tabMedalPanel.setVisibility(View.GONE);
        } else if (tab == 2) {
            // Footer loading on the medal tab is enabled only while the medal helper reports
            // another page.
            refreshGroup.setMode(mMedalListHelper != null && mMedalListHelper.hasNextPage() ? RefreshGroup.MODE_BOTH : RefreshGroup.MODE_DOWN);
            tabUser.setSelected(false);
            tabUserCursor.setVisibility(View.INVISIBLE);
            tabUserPanel.setVisibility(View.GONE);
            tabCommunity.setSelected(false);
            tabCommunityCursor.setVisibility(View.INVISIBLE);
            tabCommunityPanel.setVisibility(View.GONE);
            tabMedal.setSelected(true);
            tabMedalCursor.setVisibility(View.VISIBLE);
            tabMedalPanel.setVisibility(View.VISIBLE);
            // The medal list is loaded lazily the first time the medal tab is shown.
            if (mMedalListHelper != null && !mMedalListHelper.hasLoaded()) {
                mMedalListHelper.pullList(false, medalType);
            }
        }
    }

    /**
     * Reloads account data with isRefresh true, which takes the pullNdData path instead of the
     * cache-first path. It also reloads medals once when needUpdateMedal is set and then clears
     * the flag.
     */
    public void onResumePull() {
        pullData(true);
        if (needUpdateMedal) {
            if (mMedalListHelper != null) {
                mMedalListHelper.pullList(false, medalType);
                needUpdateMedal = false;
            }
        }
    }

    /**
     * Requests the account data for uid and shows the progress bar until a result or an error
     * arrives. Only the own profile gets a data file path; for others null is passed. isRefresh
     * chooses between pullNdData and pullCacheNdDataFirst.
     */
    public void pullData(boolean isRefresh) {
        if (mDataPullover != null) {
            onLoadListener.showLoading();
            StringBuffer sb = new StringBuffer(RequestConst.URL_ACCOUNT_CENTER);
            sb.append("&uid=").append(uid);
            String url = URLEmender.appendParams(sb.toString());
            String dataFilePath = null;
            if (isOwn) {
                dataFilePath = mDataPullover.getNdDataPath(DataPullover.Protocol.ACT, url, null, null, AccountCenterData.class);
            }
            OnPullDataListener pullDataListener = new OnPullDataListener<AccountCenterData>() {
                @Override
                public void onPulled(AccountCenterData ndData, PullFlag flag) {
                    // The header refresh animation is ended whether or not the data is usable.
                    if (refreshGroup.isHeaderViewRefresh()) {
                        refreshGroup.doHeaderViewRefreshComplete();
                    }
                    onLoadListener.hideLoading();
                    // Only a success response replaces preData, so on failure the screen keeps the
                    // previous data and views.
                    if (ndData != null && ndData.stateCode == BaseNdData.RESULT_SUCCSSED) {
                        preData = ndData;
                        // The cache flag is passed on so updateView skips the new-fans badge when
                        // the data came from a cache.
                        updateView(flag != null && flag.isCache);
                    }
                }

                @Override
                public void onError(int errorCode, PullFlag flag) {
                    if (refreshGroup.isHeaderViewRefresh()) {
                        refreshGroup.doHeaderViewRefreshComplete();
                    }
                    onLoadListener.hideLoading();
                }
            };
            if (isRefresh) {
                mDataPullover.pullNdData(DataPullover.Protocol.ACT, url, AccountCenterData.class, null, dataFilePath, pullDataListener, true);
            } else {
                mDataPullover.pullCacheNdDataFirst(DataPullover.Protocol.ACT, url, AccountCenterData.class, null, dataFilePath, pullDataListener, true);
            }
        }
    }

    /**
     * Fetches one page of the riding-activity feed. When pullMore is false it restarts at page 1
     * with pageSize 10 and shows the progress bar; when true it asks for the next page.
     */
    public void pullCommunityData(final boolean pullMore) {
        if (mDataPullover != null) {
            if (pullMore) {
                communityPageIndex++;
            } else {
                communityPageIndex = 1;
                onLoadListener.showLoading();
                pageSize = 10;
            }
            StringBuffer url = new StringBuffer(RequestConst.URL_RIDING_DYNAMIC);
            url.append("&uid=").append(uid);
            url.append("&pageindex=").append(communityPageIndex);
            url.append("&pagesize=").append(pageSize);

            // Feed pages are always pulled with no data file path.
            mDataPullover.pullNdData(DataPullover.Protocol.ACT, URLEmender.appendParams(url.toString()), RidingDynamicData.class, null, null, new OnPullDataListener<RidingDynamicData>() {
                @Override
                public void onPulled(RidingDynamicData ndData, PullFlag flag) {
                    onLoadListener.hideLoading();
                    if (refreshGroup != null) {
                        refreshGroup.hideLoadingView();
                        // Which refresh animation to end depends on whether this was a footer load
                        // or a fresh load.
                        if (pullMore) {
                            if (refreshGroup.isFooterViewRefresh()) {
                                refreshGroup.doFooterViewRefreshComplete();
                            }
                        } else {
                            if (refreshGroup.isHeaderViewRefresh()) {
                                refreshGroup.doHeaderViewRefreshComplete();
                            }
                        }
                    }
                    if (ndData != null && ndData.stateCode == BaseNdData.RESULT_SUCCSSED) {
                        updateCommunityView(ndData.Rows, pullMore);
                    } else {
                        // A non-success response goes through onError, so a failed footer load
                        // still rolls back the page index and a failed fresh load still shows the
                        // error state.
                        onError(0, null);
                    }
                }

                @Override
                public void onError(int errorCode, PullFlag flag) {
                    if (pullMore) {
                        if (refreshGroup != null && refreshGroup.isFooterViewRefresh()) {
                            refreshGroup.doFooterViewRefreshComplete();
                        }
                        // Undoes the increment made before the request. For example, if page 3
                        // fails the index returns to 2, and the next footer pull asks for page 3
                        // again.
                        communityPageIndex--;
                    } else {
                        if (refreshGroup.isHeaderViewRefresh()) {
                            refreshGroup.doHeaderViewRefreshComplete();
                        }
                        refreshGroup.hideLoadingView();
                        // A failed fresh load shows the error page and replaces the feed with the
                        // empty message, which also turns paging off.
                        refreshGroup.showErrorPage();
                        showEmptyView();
                    }
                    onLoadListener.hideLoading();
                }
            }, true);
        }
    }

    /**
     * Shared by this class and MedalListHelper. The loading callbacks toggle the top progress bar,
     * and update writes the medal count with its suffix, using 0 when the text is empty. Each
     * method checks for a null view because it may be called before initView binds the views.
     */
    private MedalListActivity.OnMedalLoadListener onLoadListener = new MedalListActivity.OnMedalLoadListener() {
        @Override
        public void showLoading() {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void hideLoading() {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }

        public void update(String data) {
            if (totalMedalNum != null) {
                if (TextUtils.isEmpty(data)) {
                    totalMedalNum.setText("0个");
                } else {
                    totalMedalNum.setText(data + "个");
                }
            }
        }
    };
    /**
     * Pull-down refresh. On the medal tab it reloads only the medal list. On the community tab it
     * first resets paging and enables footer loading, and then, like the summary tab, it reloads
     * the whole account, whose response rebuilds the feed from its embedded rows.
     */
    private RefreshGroup.OnRefreshListener onHeaderViewRefreshListener = new RefreshGroup.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (curTab == 2) {
                if (mMedalListHelper != null) {
                    mMedalListHelper.pullList(false, medalType);
                    refreshGroup.setMode(RefreshGroup.MODE_BOTH);
                }
            } else {
                if (curTab == 1) {
                    hasCommunityNextPage = true;
                    communityPageIndex = 1;
                    refreshGroup.setMode(RefreshGroup.MODE_BOTH);
                }
                pullData(true);
            }
        }

        @Override
        public void onScrollChanged(int x) {
        }
    };
    /**
     * Footer loading appends the next feed page on tab 1 or the next medal page on tab 2; tab 0
     * does nothing.
     */
    private RefreshGroup.OnRefreshListener onFooterViewRefreshListener = new RefreshGroup.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (curTab == 1) {
                pullCommunityData(true);
            } else if (curTab == 2) {
                if (mMedalListHelper != null) {
                    mMedalListHelper.pullList(true, medalType);
                }
            }
        }

        @Override
        public void onScrollChanged(int x) {
        }
    };

    /**
     * Copies every field of preData into the views. The whole body is inside one try, so a failed
     * parse such as Double.valueOf on an empty MonthMeters is logged and stops filling at that
     * point, leaving the views set so far updated.
     */
    private void updateView(boolean isCache) {
        try {
            if (preData != null) {
                if (!isOwn) {
                    // The follow button is set only for other users. It receives updateFollowState
                    // so later button changes write back into preData.
                    followBtn.setFollowBtn(this.preData.FollowState, this.preData.OnFollowClick, true, uid, updateFollowState);
                }
                // The background image is replaced only when a URL is present; otherwise the
                // current image stays.
                if (!TextUtils.isEmpty(this.preData.PCHImg)) {
                    StyleHelper.setImage(accountBackground, "", this.preData.PCHImg, R.drawable.account_head_bg, mDrawablePullover, mStyleDrawableObserver, null);
                }
                avatarView.setAvatarUrl(this.preData.UImg);
                levelImg.setImageResource(LevelUtils.getLevelResId(this.preData.LevelID));
                levelImg.setVisibility(View.VISIBLE);
                headLocal.setVisibility(View.VISIBLE);
                headLocal.setText(TextUtils.isEmpty(this.preData.PrCity) ? "未定位城市" : this.preData.PrCity);
                headNamePanel.setVisibility(View.VISIBLE);
                name.setText(this.preData.NickName);
                // A USex of 2 shows the girl icon; any other value shows the boy icon.
                age.setBackgroundResource(this.preData.USex == 2 ? R.drawable.ic_gender_girl : R.drawable.ic_gender_boy);
                headBottomPanel.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(this.preData.USign)) {
                    // When the signature is empty, a placeholder text is shown, and it differs
                    // between the own profile and others.
                    headSign.setText(isOwn ? "编辑我的个性签名" : "心无界，路无限");
                } else {
                    headSign.setText(this.preData.USign);
                }
                follow.setText(this.preData.FollowNum);
                fans.setText(this.preData.FansNum);
                // The new-fans badge is set only from network data, never from cached data.
                if (!isCache) {
                    setFansCount(this.preData.FansNewNum);
                }
                score.setText(this.preData.TotalExperience);

                if (TextUtils.isEmpty(this.preData.TotalMeters)) {
                    totalMeters.setText("0km");
                } else {
                    // Converts the metre total to kilometres before formatting. For example,
                    // "12345" becomes 12.345 and then MathUtils.formatDouble formats it.
                    totalMeters.setText(MathUtils.formatDouble(Double.valueOf(this.preData.TotalMeters) / 1000, true) + "km");
                }
                if (TextUtils.isEmpty(this.preData.TotalPraiseNum)) {
                    totalPraiseNum.setText("0赞");
                } else {
                    totalPraiseNum.setText(this.preData.TotalPraiseNum + "赞");
                }
                if (TextUtils.isEmpty(this.preData.MedalNum)) {
                    totalMedalNum.setText("0个");
                } else {
                    totalMedalNum.setText(this.preData.MedalNum + "个");
                }
                // Monthly distance is in kilometres (metres / 1000), time is in hours (seconds /
                // 3600), and speed multiplies by 3.6, which converts metres per second to km/h;
                // for example, 5 becomes 18.
                distance.setText(MathUtils.formatDouble(Double.valueOf(this.preData.MonthMeters) / 1000, true));
                time.setText(MathUtils.formatDouble(Double.valueOf(this.preData.MonthTime) / 3600));
                speed.setText(MathUtils.formatDouble(Double.valueOf(this.preData.MonthSpeed) * 3.6, true));
                monthTitle.setVisibility(View.VISIBLE);
                monthTitle.setText(this.preData.DayNumAlert);
                monthStart.setVisibility(View.VISIBLE);
                monthStart.setText(this.preData.Month + "/1");
                monthEnd.setVisibility(View.VISIBLE);
                // The month-end label uses the number of daily rows as the last day. For example,
                // 30 rows give "Month/30". A null Rows throws here, and the outer catch logs it.
                monthEnd.setText(this.preData.Month + "/" + this.preData.Rows.size());
                setChart(this.preData.Rows);
                recordListCount.setText(this.preData.RidingHistoryNnm);
                kubiCount.setText(this.preData.CoinNum);
                roadCount.setText(this.preData.roadBookNum);
                // The embedded first page sets the page size. For example, with 8 rows a later
                // page of fewer than 8 rows ends paging; an empty or null list keeps the previous
                // pageSize.
                if (this.preData.RDRows != null && !this.preData.RDRows.isEmpty()) {
                    pageSize = this.preData.RDRows.size();
                }
                // The embedded rows count as page 1, so paging restarts before the feed is rebuilt
                // from them.
                communityPageIndex = 1;
                hasCommunityNextPage = true;
                updateCommunityView(this.preData.RDRows, false);
                // A reload never moves the user away from the medal tab.
                if (curTab != 2) {
                    // Only on the first load of another user's profile with feed rows does the
                    // community tab open. After that, every reload while on tab 0 or 1 selects tab
                    // 0.
                    if (!hasLoad && !isOwn && this.preData.RDRows != null && !this.preData.RDRows.isEmpty()) {
                        setTab(1);
                    } else {
                        setTab(0);
                    }
                }
                hasLoad = true;
            }
        } catch (Exception e) {
            Log.e(e);
        }
    }

    /**
     * Shows the new-fans badge with a text size that fits the digit count. A count of 0 or less
     * hides the badge, 1 to 9 uses 13dp, 10 to 99 uses 11dp, and 100 or more shows "99+" at 8dp.
     * Non-numeric input is caught and logged, and the badge is left as it was.
     */
    public void setFansCount(String FansNum) {
        try {
            int count = Integer.parseInt(FansNum);
            if (count > 0) {
                if (count < 10) {// 个位数
                    fansCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                    fansCount.setText(count + "");
                } else if (count < 100) {//两位数
                    fansCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
                    fansCount.setText(count + "");
                } else { //三位数
                    fansCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
                    fansCount.setText("99+");
                }
                fansCount.setVisibility(View.VISIBLE);
            } else {
                fansCount.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.e(e);
        }

    }

    /**
     * Renders one batch of feed rows. A fresh batch clears the panel first, while a pullMore batch
     * is appended. It also decides whether more pages remain.
     */
    private void updateCommunityView(ArrayList<DynamicItem> Rows, boolean pullMore) {
        if (!pullMore) {
            tabCommunityPanel.removeAllViews();
        }
        if (Rows != null && !Rows.isEmpty()) {
            final int size = Rows.size();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // lastDate is tracked only within this batch. The first row of an appended page
            // therefore always shows its date header, even when it matches the last date of the
            // previous page.
            String lastDate = null;
            for (int i = 0; i < size; i++) {
                final DynamicItem dynamicData = Rows.get(i);
                if (dynamicData != null) {
                    // CreateTime must be a numeric string; it is formatted as "MM-dd" for the date
                    // header and for comparison with the previous row.
                    String date = DateUtils.getFormatDate("MM-dd", Long.parseLong(dynamicData.CreateTime));
                    createDynamicView(dynamicData, params, date, lastDate);
                    lastDate = date;
                }
            }
            // Fewer rows than pageSize means this was the last page, so further paging is turned
            // off with MODE_DOWN.
            if (size < pageSize) {
                hasCommunityNextPage = false;
                refreshGroup.setMode(RefreshGroup.MODE_DOWN);
            }
        } else {
            // An empty fresh batch shows the empty message. An empty appended batch only ends
            // paging and keeps the rows already shown.
            if (!pullMore) {
                showEmptyView();
            } else {
                hasCommunityNextPage = false;
                refreshGroup.setMode(RefreshGroup.MODE_DOWN);
            }
        }
    }

    /**
     * Inflates one feed item and picks its layout. WebType 1 uses the article layout. Otherwise
     * the image count decides: 0 images show the title and riding record, 1 image uses the
     * image-with-text panel, and 2 or more use the image grid. Only the first entry of RecordRows
     * is shown.
     */
    private void createDynamicView(final DynamicItem dynamicData, LinearLayout.LayoutParams params, String date, String lastDate) {
        if (tabCommunityPanel != null && dynamicData != null && !TextUtils.isEmpty(date)) {
            // The date header is shown only when this row's date differs from the previous row's
            // date; otherwise the timeline line continues.
            boolean needShowDate = date.equals(lastDate) ? false : true;
            boolean hasTitle = TextUtils.isEmpty(dynamicData.Title) ? false : true;
            boolean isArticle = dynamicData.WebType == 1 ? true : false;

            RidingItem mRidingItem = null;
            if (dynamicData.RecordRows != null && !dynamicData.RecordRows.isEmpty()) {
                mRidingItem = dynamicData.RecordRows.get(0);
            }

            View view = View.inflate(mActivity, R.layout.item_riding_dynamic, null);
            setDate(view, needShowDate, date);

            View dynamicPanel = view.findViewById(R.id.dynamic_panel);
            // The whole item opens DetailHref only when it is non-empty; otherwise the item has no
            // click handler.
            if (!TextUtils.isEmpty(dynamicData.DetailHref)) {
                dynamicPanel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utils.hrefTurnActivity(mActivity, dynamicData.DetailHref);
                    }
                });
            }


            if (isArticle) {
                setTitle(dynamicPanel, hasTitle, dynamicData.Title);
                dynamicPanel.findViewById(R.id.image_panel).setVisibility(View.GONE);
                dynamicPanel.findViewById(R.id.image_text_panel).setVisibility(View.GONE);
                dynamicPanel.findViewById(R.id.record_panel).setVisibility(View.GONE);
                setArticle(dynamicPanel, hasTitle, dynamicData);
            } else {
                dynamicPanel.findViewById(R.id.article_panel).setVisibility(View.GONE);
                int picSize = 0;
                if (dynamicData.ImgUrl != null) {
                    picSize = dynamicData.ImgUrl.size();
                }
                if (picSize == 0) {
                    setTitle(dynamicPanel, hasTitle, dynamicData.Title);
                    dynamicPanel.findViewById(R.id.image_panel).setVisibility(View.GONE);
                    dynamicPanel.findViewById(R.id.image_text_panel).setVisibility(View.GONE);
                    setRecord(dynamicPanel, hasTitle, mRidingItem);
                } else if (picSize == 1) {
                    // With a single image the title moves into the image-text panel as its
                    // subtitle, so the standalone title is hidden and the record below always gets
                    // top padding.
                    dynamicPanel.findViewById(R.id.title).setVisibility(View.GONE);
                    dynamicPanel.findViewById(R.id.image_panel).setVisibility(View.GONE);
                    setImageTextPanel(dynamicPanel, dynamicData.ImgUrl.get(0), dynamicData.Title);
                    setRecord(dynamicPanel, true, mRidingItem);
                } else {
                    setTitle(dynamicPanel, hasTitle, dynamicData.Title);
                    dynamicPanel.findViewById(R.id.image_text_panel).setVisibility(View.GONE);
                    // With several images the grid gets top padding only when a title sits above
                    // it, while the record below always gets padding.
                    setImagePanel(dynamicPanel, hasTitle, dynamicData.ImgUrl);
                    setRecord(dynamicPanel, true, mRidingItem);
                }
            }
            tabCommunityPanel.addView(view, params);
        }
    }

    /**
     * Shows either a dated node (point, day and month) or a plain continuation line, never both.
     * For example, "07-15" sets the day to "15" and the month to DateUtils.getChineseMonth("07").
     * A date that does not split into exactly two parts leaves the texts unset.
     */
    private void setDate(View view, boolean needShowDate, String date) {
        View line = view.findViewById(R.id.line);
        View point = view.findViewById(R.id.point);
        TextView day = (TextView) view.findViewById(R.id.day);
        TextView month = (TextView) view.findViewById(R.id.month);

        line.setVisibility(needShowDate ? View.GONE : View.VISIBLE);
        point.setVisibility(needShowDate ? View.VISIBLE : View.GONE);
        day.setVisibility(needShowDate ? View.VISIBLE : View.GONE);
        month.setVisibility(needShowDate ? View.VISIBLE : View.GONE);

        if (needShowDate) {
            String[] strs = date.split("-");
            if (strs != null && strs.length == 2) {
                day.setText(strs[1]);
                month.setText(DateUtils.getChineseMonth(strs[0]));
            }
        }
    }

    /**
     * The title text is set even when hidden, so the view always holds the current row's value.
     */
    private void setTitle(View view, boolean hasTitle, String titleStr) {
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setVisibility(hasTitle ? View.VISIBLE : View.GONE);
        title.setText(titleStr);
    }

    private void setImageTextPanel(View view, PictureItem item, String titleStr) {
        view.findViewById(R.id.image_text_panel).setVisibility(View.VISIBLE);
        TextView subTitle = (TextView) view.findViewById(R.id.sub_title);
        subTitle.setText(titleStr);
        ImageView image = (ImageView) view.findViewById(R.id.image);
        Utils.setPreviewImage(mActivity, image, item, false);
    }

    /**
     * Adds 10dp of top padding when something sits above the grid, and lets
     * Utils.setPreviewImagePanel fill the images.
     */
    private void setImagePanel(View view, boolean hasTop, ArrayList<PictureItem> items) {
        LinearLayout imagePanel = (LinearLayout) view.findViewById(R.id.image_panel);
        if (hasTop) {
            imagePanel.setPadding(0, Utils.dipDimensionInteger(10), 0, 0);
        }
        Utils.setPreviewImagePanel(mActivity, imagePanel, items, false);
        imagePanel.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the riding record only when one exists, with 10dp of top padding when content sits
     * above it; with no record the panel is hidden.
     */
    private void setRecord(View view, boolean hasTop, RidingItem item) {
        LinearLayout recordPanel = (LinearLayout) view.findViewById(R.id.record_panel);
        if (item != null) {
            Utils.setRecordItem(mActivity, recordPanel, item, true);
            if (hasTop) {
                recordPanel.setPadding(0, Utils.dipDimensionInteger(10), 0, 0);
            }
            recordPanel.setVisibility(View.VISIBLE);
        } else {
            recordPanel.setVisibility(View.GONE);
        }
    }

    /**
     * The article panel opens WebUrl, while the surrounding item opens DetailHref, so the two can
     * lead to different pages. The first image is used as the thumbnail when there is one.
     */
    private void setArticle(View view, boolean hasTop, final DynamicItem dynamicData) {
        LinearLayout articlePanel = (LinearLayout) view.findViewById(R.id.article_panel);
        if (dynamicData != null) {
            articlePanel.setVisibility(View.VISIBLE);
            if (hasTop) {
                articlePanel.setPadding(0, Utils.dipDimensionInteger(10), 0, 0);
            }
            ImageView articleImg = (ImageView) articlePanel.findViewById(R.id.article_img);
            if (dynamicData.ImgUrl != null && !dynamicData.ImgUrl.isEmpty()) {
                Utils.setPreviewImage(mActivity, articleImg, dynamicData.ImgUrl.get(0), false);
            }
            TextView articleTitle = (TextView) articlePanel.findViewById(R.id.article_title);
            articleTitle.setText(dynamicData.WebTitle);
            articlePanel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.hrefTurnActivity(mActivity, dynamicData.WebUrl);
                }
            });
        } else {
            articlePanel.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces all feed content with a centred message with 30dp margins, and turns off footer
     * paging so no further page is requested.
     */
    private void showEmptyView() {
        tabCommunityPanel.removeAllViews();
        TextView tv = new TextView(mActivity);
        tv.setText("暂无骑行动态！");
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(mActivity.getResources().getColor(R.color.common_subtitle_color));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        params.topMargin = Utils.dipDimensionInteger(30);
        params.bottomMargin = Utils.dipDimensionInteger(30);
        tabCommunityPanel.addView(tv, params);
        hasCommunityNextPage = false;
        refreshGroup.setMode(RefreshGroup.MODE_DOWN);
    }

    /**
     * Plots one column per daily row, converting DMeters to kilometres. For example, [0, 5200, 0]
     * gives [0, 5.2, 0], with maxX 3 and maxY 5.2. If any row fails to parse, the method returns
     * before touching the chart, so the previous chart stays. An empty or null list also leaves it
     * unchanged.
     */
    private void setChart(ArrayList<RidingDateItem> list) {
        if (list != null && !list.isEmpty()) {
            int size = list.size();
            ArrayList<Double> data = new ArrayList<Double>();
            double maxY = 0;

            for (int i = 0; i < size; i++) {
                RidingDateItem item = list.get(i);
                try {
                    double m = Double.valueOf(item.DMeters) / 1000;
                    data.add(m);
                    if (maxY < m) {
                        maxY = m;
                    }
                } catch (Exception e) {
                    Log.e(e);
                    return;
                }
            }

            // A month with no distance would give a zero-height axis, so 30 is used as the scale
            // instead.
            if (maxY == 0) {
                maxY = 30;
            }

            mRidingColumnChartHelper.setMaxX(size);
            mRidingColumnChartHelper.setMaxY(maxY);
            mRidingColumnChartHelper.setList(data);
            mRidingColumnChartHelper.start();
        }
    }

    /**
     * Fades in the top bar background while the first third of the header scrolls away. For
     * example, with headViewHeight 864 the ramp ends at 288px; at y 144 the alpha is 110160/864 =
     * 127, minus 1, giving 126. Math.max keeps the first pixels at 0, and from 288 on the bar is
     * opaque.
     */
    private ObservableScrollView.ScrollViewListener scrollViewListener = new ObservableScrollView.ScrollViewListener() {
        @Override
        public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
            if (y == 0) {
                topBar.getBackground().setAlpha(0);
            } else if (y < headViewHeight / 3) {
                topBar.getBackground().setAlpha(Math.max(0, y * 255 * 3 / headViewHeight - 1));
            } else {
                topBar.getBackground().setAlpha(255);
            }
        }
    };

    /**
     * Placeholder chart with 30 columns and a 30 axis and no data, shown before any account data
     * arrives.
     */
    private void setEmptyChart() {
        mRidingColumnChartHelper.setMaxX(30);
        mRidingColumnChartHelper.setMaxY(30);
        mRidingColumnChartHelper.setList(null);
        mRidingColumnChartHelper.start();
    }

    /**
     * A click is handled only when Utils.isActionEnable allows it for this view's hash code with
     * the value 1000; otherwise it is ignored.
     */
    @Override
    public void onClick(View v) {
        if (Utils.isActionEnable(v.hashCode(), 1000)) {
            switch (v.getId()) {
                case R.id.account_background:
                    Utils.hiddenKeyboard(mActivity);
                    if (mChangeBackgroundHelper != null) {
                        // picType records which picker was opened, so the later activity result
                        // reaches the helper that started it.
                        picType = 6;
                        mChangeBackgroundHelper.showDialog();
                    }
                    break;
                case R.id.avatar:
                    Utils.hiddenKeyboard(mActivity);
                    if (mChangeAvatarHelper != null) {
                        picType = 1;
                        mChangeAvatarHelper.showDialog();
                    }
                    break;
                case R.id.level_img:
                    gotolevelHref();
                    break;
                case R.id.head_name_panel:
                case R.id.head_local:
                // The name, city and signature open the edit screen only on the own profile; for
                // others the click does nothing.
                case R.id.head_sign: {
                    if (isOwn) {
                        Intent intent = new Intent(mActivity, AccountEditActivity.class);
                        mActivity.startActivity(intent);
                    }
                }
                    break;
                case R.id.follow_panel: {
                    // The follow list link comes from the response, so nothing opens before the
                    // first successful load.
                    if (preData != null) {
                        Utils.hrefTurnActivity(mActivity, preData.FollowHerf);
                    }
                }
                    break;
                case R.id.fans_panel: {
                    if (preData != null) {
                        Utils.hrefTurnActivity(mActivity, preData.FansHerf);
                    }
                    // The new-fans badge and the home screen's account dot are cleared on every
                    // fans-panel click, even before data has loaded.
                    fansCount.setVisibility(View.GONE);
                    HomeActivity.hideAccountPoint();
                }
                    break;
                case R.id.score_panel: {
                    gotolevelHref();
                }
                    break;
                case R.id.tab_user_layout: {
                    setTab(0);
                }
                    break;
                case R.id.tab_community_layout: {
                    setTab(1);
                }
                    break;
                case R.id.tab_medal_layout: {
                    setTab(2);
                }
                    break;
                case R.id.record_list: {
                    Intent intent = new Intent(mActivity, RidingRecordListActivity.class);
                    intent.putExtra("user_id", uid);
                    mActivity.startActivity(intent);
                }
                    break;
                case R.id.statistical: {
                    if (preData != null) {
                        Intent intent = new Intent(mActivity, RidingStatisticalActivity.class);
                        // Passes the whole response to the statistics screen as an intent extra.
                        intent.putExtra("data", preData);
                        mActivity.startActivity(intent);
                    }
                }
                    break;
                case R.id.road: {
                    mActivity.startActivity(new Intent(mActivity, RoadListActivity.class));
                }
                    break;
                case R.id.kubi: {
                    KubiHelper.gotoKuqiExchangeHome(mActivity);
                }
                    break;
                case R.id.common_back:
                    // Back is ignored when the screen is shown inside home, matching the hidden
                    // back button.
                    if (!isFromHome) {
                        mActivity.onBackPressed();
                    }
                    break;
                case R.id.right_view: {
                    Intent intent = new Intent(mActivity, SettingActivity.class);
                    mActivity.startActivity(intent);
                }
                    break;
                case R.id.im_view:
                    btnChatting();
                    break;
            }
        }
    }

    private void gotolevelHref() {
        if (preData != null) {
            Utils.hrefTurnActivity(mActivity, preData.LevelDescriptionHerf);
        }
    }

    private ChangeAvatarHelper.OnSetPicListener mOnSetPicListener = new ChangeAvatarHelper.OnSetPicListener() {
        @Override
        public void onUpdateSuccess() {
        }

        @Override
        public void onUpdateFail() {
        }

        @Override
        public void onSetPicListener(Bitmap croppedImage) {
        }
    };

    /**
     * Forwards the picker result only to the helper picked by picType. Before either picker is
     * opened picType is 0, so results are dropped.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (picType == 1) {
            if (mChangeAvatarHelper != null) {
                mChangeAvatarHelper.onActivityResult(requestCode, resultCode, data);
            }
        } else if (picType == 6) {
            if (mChangeBackgroundHelper != null) {
                mChangeBackgroundHelper.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Picks the chat path from the follow state. Users for whom BindFollowUtils.isKUser is true
     * open chat directly. States 0 and 1 show the follow-request dialog, state 2 opens chat, state
     * 3 asks to follow first, and any other state does nothing.
     */
    private void btnChatting() {
        if (preData != null) {
            if (BindFollowUtils.isKUser(uid)) {
                OpenImUtils.getChattingActivityIntent(mActivity, uid);
            } else {
                if (preData.FollowState == 0) {
                    showDialogFollowState0();
                } else if (preData.FollowState == 1) {
                    showDialogFollowState0();
                } else if (preData.FollowState == 2) {
                    OpenImUtils.getChattingActivityIntent(mActivity, uid);
                } else if (preData.FollowState == 3) {
                    showDialogFollowState3();
                }
            }
        }
    }

    /**
     * Shows a custom dialog with a message box. Confirm dismisses it, hides the keyboard and sends
     * the typed text, which may be empty, to doFollowRequest; cancel only closes it.
     */
    private void showDialogFollowState0() {
        final AlertDialog dialog;

        View layout = View.inflate(mActivity, R.layout.layout_follow_request_dialog, null);
        final EditText editText = (EditText) layout.findViewById(R.id.editText);

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setView(layout);
        // Closing the dialog by back or an outside touch goes through this listener, which
        // dismisses it.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (d != null) {
                    d.dismiss();
                }
            }
        });
        dialog = builder.create();
        // The buttons are wired after show() from the inflated layout; the final dialog reference
        // lets their handlers dismiss it.
        dialog.show();
        layout.findViewById(R.id.cancelBtn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                Utils.hiddenKeyboard(mActivity);
            }
        });
        layout.findViewById(R.id.confirmBtn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                Utils.hiddenKeyboard(mActivity);
                // A missing text box or text falls back to an empty string, and doFollowRequest
                // replaces that with its default message.
                String s = (editText != null && editText.getText() != null) ? editText.getText().toString() : "";
                doFollowRequest(s);
            }
        });
    }

    /**
     * Asks for confirmation before following. Confirm runs addFollow; cancel only dismisses.
     */
    private void showDialogFollowState3() {

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setMessage("需要关注TA后，才能开始聊天，是否立即关注并进入聊天？");
        builder.setPositiveButton(R.string.common_btn_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                addFollow();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        builder.create().show();
    }

    /**
     * Runs the follow action from preData.OnFollowClick with the argument "0". On success it
     * stores the new follow state in preData, the follow button and the BindFollowUtils record.
     * Then it either opens chat and sends a system message when the state is 2, or shows a
     * request-sent toast.
     */
    private void addFollow() {
        if (mActivity != null && preData != null) {
            NdActionExecutor.executeDo(mActivity, preData.OnFollowClick, "0",
                    null, new DoXAction.OnDoListener() {

                        @Override
                        public void onSuccess(NdActionData ndData) {
                            if (ndData != null && ndData.stateCode == BaseNdData.RESULT_SUCCSSED) {
                                AccountCenterHelper.this.preData.FollowState = ndData.FollowState;
                                if (AccountCenterHelper.this.followBtn != null) {
                                    followBtn.setFollowBtn(AccountCenterHelper.this.preData.FollowState, AccountCenterHelper.this.preData.OnFollowClick, true, uid, updateFollowState);
                                }
                                BindFollowUtils.insertOrUpdate(uid, ndData.FollowState);
                                if (AccountCenterHelper.this.preData.FollowState == 2) {
                                    OpenImUtils.getChattingActivityIntent(mActivity, uid);
                                    OpenImUtils.sendSysMessage("互粉成功，你们可以开始聊天了", uid);
                                } else {
                                    ToastHelper.toastView("已发出互粉请求给TA！", Gravity.CENTER, Toast.LENGTH_SHORT);
                                }
                            } else {
                                if (ndData != null && !TextUtils.isEmpty(ndData.Description)) {
                                    ToastHelper.toastView(ndData.Description, Gravity.CENTER, Toast.LENGTH_SHORT);
                                }
                                // A non-success response shows its Description when present and
                                // then calls the empty onFail, so nothing else changes.
                                onFail(ndData);
                            }
                        }

                        @Override
                        public void onFail(NdActionData ndData) {
                        }
                    }, false);
        }
    }

    /**
     * Callback from the follow button that writes its new state into preData, so btnChatting and
     * the dialogs act on the current follow state.
     */
    private FollowButton.UpdateFollowState updateFollowState = new FollowButton.UpdateFollowState() {
        @Override
        public void onSuccess(int FormNewStatus) {
            preData.FollowState = FormNewStatus;
        }

        @Override
        public void onFail() {

        }
    };

    /**
     * Posts a follow request to uid. The message, or a default text when it is empty, is
     * URL-encoded as UTF-8 and sent as the rmsg field. If encoding throws, the error is logged and
     * the request is still sent with null upload data.
     */
    private void doFollowRequest(final String msg) {
        if (mDataPullover != null) {
            onLoadListener.showLoading();
            StringBuffer url = new StringBuffer(RequestConst.URL_FOLLOW_REQUEST);
            url.append("&ruid=").append(uid);
            byte[] uploadData = null;
            try {
                uploadData = UploadHelper.encode(new UploadHelper.UploadEntity("rmsg", URLEncoder.encode(TextUtils.isEmpty(msg) ? "可以关注我吗？" : msg, "utf-8")));
            } catch (Exception e) {
                Log.e(e);
            }
            mDataPullover.pullNdData4Post(DataPullover.Protocol.ACT, URLEmender.appendParams(url.toString()), FollowResultData.class, null, null, new OnPullDataListener<FollowResultData>() {
                @Override
                public void onPulled(FollowResultData ndData, PullFlag flag) {
                    onLoadListener.hideLoading();
                    // A request counts as accepted only when stateCode is success and Status is 1.
                    // It then updates the follow state in preData, the button and BindFollowUtils,
                    // and opens chat if the state became 2.
                    if (ndData != null && ndData.stateCode == BaseNdData.RESULT_SUCCSSED && ndData.Status == 1) {
                        AccountCenterHelper.this.preData.FollowState = ndData.FollowState;
                        if (AccountCenterHelper.this.followBtn != null) {
                            followBtn.setFollowBtn(ndData.FollowState, AccountCenterHelper.this.preData.OnFollowClick, true, uid, updateFollowState);
                        }
                        BindFollowUtils.insertOrUpdate(uid, ndData.FollowState);
                        if (ndData.FollowState == 2) {
                            OpenImUtils.getChattingActivityIntent(mActivity, uid);
                            OpenImUtils.sendSysMessage("互粉成功，你们可以开始聊天了", uid);
                        } else {
                            ToastHelper.toastView("已发出互粉请求给TA！", Gravity.CENTER, Toast.LENGTH_SHORT);
                        }
                    } else {
                        // A rejected request shows the server's Description when there is one and
                        // changes no state.
                        if (ndData != null && !TextUtils.isEmpty(ndData.Description)) {
                            ToastHelper.toastView(ndData.Description, Gravity.CENTER, Toast.LENGTH_SHORT);
                        }
                    }
                }

                @Override
                public void onError(int errorCode, PullFlag flag) {
                    onLoadListener.hideLoading();
                    // A network error hides the progress bar and shows a short failure toast.
                    ToastHelper.shortToastText("互粉失败");
                }
            }, uploadData);
        }
    }
}
