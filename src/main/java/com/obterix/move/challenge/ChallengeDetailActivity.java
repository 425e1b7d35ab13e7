/*
 * Shows the detail screen of one challenge: a header with the challenge summary and the user's
 * progress, and a list of participant rows below it. onCreate must run initData, then initView,
 * then pullData, because the request needs the ids from the intent and the reply handler needs
 * refreshGroup and the adapter. pullData fetches ChallengeData, and showView passes it to
 * setHeader for the header and to InfoAdapter for the rows. The join button calls joinChallenge;
 * on success showDialog refreshes the header, schedules a reload and opens the share screen.
 * Pull-down refresh reruns pullData, and onDestroy releases the pullovers that all requests and
 * images share.
 */
package com.obterix.move.challenge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obterix.move.BaseActivity;
import com.obterix.move.R;
import com.obterix.move.RequestConst;
import com.obterix.move.drawable.StyleDrawableObserver;
import com.obterix.move.home.HomeActivity;
import com.obterix.move.netprotocol.ChallengeData;
import com.obterix.move.netprotocol.ChallengeJoinData;
import com.obterix.move.pullover.DataPullover;
import com.obterix.move.pullover.DrawablePullover;
import com.obterix.move.pullover.OnPullDataListener;
import com.obterix.move.riding.RidingRecordListActivity;
import com.obterix.move.sessionmanage.SessionManage;
import com.obterix.move.style.StyleHelper;
import com.obterix.move.style.form.StyleForm10;
import com.obterix.move.style.view.StyleChallengeUserFormView;
import com.obterix.move.systembar.SystemBarHelper;
import com.obterix.move.util.FontsOverride;
import com.obterix.move.util.ToastHelper;
import com.obterix.move.util.URLEmender;
import com.obterix.move.util.Utils;
import com.obterix.move.view.MetaRefreshGroup;
import com.obterix.move.view.RefreshGroup;
import com.obterix.move.view.SpecialListView;
import com.obterix.move.netprotocol.BaseNdData;

import java.util.ArrayList;

/**
 * 挑战详情
 */
public class ChallengeDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key for the user whose progress is shown; initData falls back to the session
     * user when this extra is absent or empty.
     */
    public static final String PARAMS_USER_ID = "user_id";

    /**
     * Intent extra key for the challenge id; pullData and joinChallenge both send it as the
     * dekaronid parameter.
     */
    public static String PARAMS_CHALLENGE_ID="challenge_id";

    private String dekaronid;
    private String userId;

    private MetaRefreshGroup refreshGroup;
	private SpecialListView listView;

	/**
	 * headView holds the challenge summary; footView is the "更多" link, shown only when a full
	 * reload returns a NextHref.
	 */
	private View headView,footView;

    private ImageView img;
    private TextView title;
    private TextView subtitle;
    private TextView residualTime;
    private TextView joinNum;
    private TextView totalMileage;
    private TextView totalMileageStr;
    private TextView introduction;

    /**
     * Progress block, shown only when UserStatus is "1" or "2".
     */
    private View layoutChallengeProgress;
    private ProgressBar progress;
    private TextView nowKilometers;
    private TextView percent;
    private TextView objectiveKilometers;

    /**
     * Join button block, shown only when UserStatus is not "1", "2" or "3".
     */
    private View layoutChallengeBtn;
    private TextView btnChallenge;

    /**
     * Status badge: the complete icon for "2", the ended icon for "3", hidden otherwise.
     */
    private ImageView status;
    private TextView more;

    /**
     * pullData and joinChallenge send no request once onDestroy has set this to null.
     */
    private DataPullover mDataPullover;
    /**
     * Image loader and observer shared by the header image and every participant row; onDestroy
     * releases them.
     */
    private DrawablePullover mDrawablePullover;
    private StyleDrawableObserver mStyleDrawableObserver;
    private InfoAdapter adapter;

    /**
     * A pull-down in the refresh group reloads the whole detail through pullData; scroll changes
     * are ignored.
     */
    private RefreshGroup.OnRefreshListener onHeaderViewRefreshListener=new RefreshGroup.OnRefreshListener() {
        @Override
        public void onRefresh() {
            pullData();
        }

        @Override
        public void onScrollChanged(int deltaY) {

        }
    };

    private AdapterView.OnItemClickListener mOnItemClickListener=new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
            Object obj = view.getTag();
            if (obj != null && obj instanceof RidingRecordListActivity.ItemViewHolder) {
                RidingRecordListActivity.ItemViewHolder holder = (RidingRecordListActivity.ItemViewHolder) obj;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_listview);
        SystemBarHelper.setSystemBarTransparent(this);
        SystemBarHelper.adjustTopHeight(findViewById(R.id.topBar));
        initData();
        initView();
        pullData();
    }

    private void initData() {
        // Both extras are read before any view exists, because pullData builds its URL from them.
        dekaronid = getIntent().getStringExtra(PARAMS_CHALLENGE_ID);
        userId=getIntent().getStringExtra(PARAMS_USER_ID);
        if (TextUtils.isEmpty(userId)) {
            userId= SessionManage.getUserId();
        }
        if (TextUtils.isEmpty(dekaronid)) {
            // With no challenge id the screen closes through onBackPressed, which calls finish.
            onBackPressed();
        }
        mDataPullover = new DataPullover();
        mDrawablePullover=new DrawablePullover();
        mStyleDrawableObserver = StyleDrawableObserver.newInstance();
        adapter=new InfoAdapter(this);
    }

    private void initView() {
        findViewById(R.id.common_back).setOnClickListener(this);
        // This local title is the top bar label; it hides the header field of the same name, which
        // initHeadView fills.
        TextView title= (TextView) findViewById(R.id.name_label);
        title.setText("挑战详情");
        TextView btnRight= (TextView) findViewById(R.id.right_view);
        btnRight.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_share_selector,0,0,0);
        // The share button is wired to onClick but kept INVISIBLE, so it keeps its space in the
        // top bar.
        btnRight.setVisibility(View.INVISIBLE);
        btnRight.setOnClickListener(this);
        refreshGroup = (MetaRefreshGroup) findViewById(R.id.refreshGroup);
        refreshGroup.setBackgroundResource(R.color.common_background);
        // Only pull-down refresh is enabled, and the error page starts hidden until a request
        // fails.
        refreshGroup.setMode(RefreshGroup.MODE_DOWN);
        refreshGroup.hideErrorPage();
        refreshGroup.setOnHeaderViewRefreshListener(onHeaderViewRefreshListener);
        // The header and footer must exist before they are added to the list below.
        initHeadView();
        initFootView();
        listView = (SpecialListView) findViewById(R.id.listView);
        listView.setRefreshGroup(refreshGroup);
        // The header and footer are added while no adapter is set; showView attaches the adapter
        // only after the first successful load.
        listView.addHeaderView(headView);
        listView.addFooterView(footView);
        listView.setBackgroundResource(R.color.common_background);
        listView.setFastScrollEnabled(true);
        listView.setSelector(getResources().getDrawable(
                R.color.transparent));
        listView.setDivider(getResources().getDrawable(
                R.color.transparent));
        listView.setDividerHeight(0);
        listView.setFadingEdgeLength(0);
        listView.setCacheColorHint(0);
        listView.setFooterDividersEnabled(true);
        listView.setOnItemClickListener(mOnItemClickListener);
    }

    private void initHeadView() {
        // The null check lets repeated calls reuse the same inflated header and field bindings.
        if (null==headView) {
            headView = View.inflate(this, R.layout.layout_challenge_detail_head, null);
            img= (ImageView) headView.findViewById(R.id.img);
            title= (TextView) headView.findViewById(R.id.title);
            subtitle= (TextView) headView.findViewById(R.id.subtitle);
            residualTime= (TextView) headView.findViewById(R.id.residualTime);
            joinNum= (TextView) headView.findViewById(R.id.joinNum);
            totalMileage= (TextView) headView.findViewById(R.id.totalMileage);
            totalMileageStr= (TextView) headView.findViewById(R.id.totalMileageStr);
            introduction= (TextView) headView.findViewById(R.id.introduction);

            layoutChallengeProgress=headView.findViewById(R.id.layout_challenge_progress);
            progress= (ProgressBar) headView.findViewById(R.id.progress);
            nowKilometers= (TextView) headView.findViewById(R.id.nowKilometers);
            percent= (TextView) headView.findViewById(R.id.percent);
            objectiveKilometers= (TextView) headView.findViewById(R.id.objectiveKilometers);

            layoutChallengeBtn=headView.findViewById(R.id.layout_challenge_btn);
            btnChallenge= (TextView) headView.findViewById(R.id.btn_challenge);

            status= (ImageView) headView.findViewById(R.id.status);
            more= (TextView) headView.findViewById(R.id.more);
        }
    }

    //加载更多按钮
    private void initFootView() {
        // A 46dp tall centered text row; it stays GONE until setHeader finds a NextHref.
        TextView tv= FontsOverride.createTextView(this);
        tv.setText("更多");
        tv.setGravity(Gravity.CENTER);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                Utils.dipDimensionInteger(46f));
        tv.setLayoutParams(params);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tv.setTextColor(getResources().getColor(R.color.common_subtitle_color));
        footView=tv;
        footView.setVisibility(View.GONE);
    }

    /**
     * Builds the detail URL as the base URL plus "&dekaronid=<id>&uid=<user>", lets
     * URLEmender.appendParams add its parameters, and requests a ChallengeData through the shared
     * pullover.
     */
    public void pullData() {
        if (mDataPullover != null) {
            StringBuffer url = new StringBuffer(RequestConst.URL_CHALLENGE_DETAIL);
            url.append("&dekaronid=").append(dekaronid);
            url.append("&uid=").append(userId);
            mDataPullover.pullNdData(DataPullover.Protocol.ACT, URLEmender.appendParams(url.toString()), ChallengeData.class, null, null, new OnPullDataListener<ChallengeData>() {
				@Override
				public void onPulled(ChallengeData ndData, DataPullover.PullFlag flag) {
                    // The loading view and any header refresh are stopped on every reply, so the
                    // spinner ends whether or not the data is usable.
                    refreshGroup.hideLoadingView();
                    if (refreshGroup.isHeaderViewRefresh()) {
                        refreshGroup.doHeaderViewRefreshComplete();
                    }
                    // Only a non-null reply with stateCode RESULT_SUCCSSED counts; anything else
                    // goes through onError with code 0, so both failure paths show the same error
                    // page.
                    if (ndData != null && ndData.stateCode == BaseNdData.RESULT_SUCCSSED){
                        showView(ndData, true);
                    } else {
                        onError(0, flag);
                    }
				}

				@Override
				public void onError(int errorCode, DataPullover.PullFlag flag) {
					if (refreshGroup.isHeaderViewRefresh()) {
                        refreshGroup.doHeaderViewRefreshComplete();
                    }
                    refreshGroup.hideLoadingView();
                    refreshGroup.showErrorPage();
                    // With no data, getCount returns 1 and the adapter draws the empty-ranking
                    // row.
                    adapter.setDataList(null);
                    adapter.notifyDataSetChanged();
				}
			}, true);
        }

    }

    /**
     * refreshList is true for a full reload; showDialog passes false so that only the header
     * fields change and the rows and footer keep their state.
     */
    private void showView(ChallengeData ndData, boolean refreshList) {
        if(refreshGroup != null)
        {
            refreshGroup.hideErrorPage();
            refreshGroup.hideErrorView();
            refreshGroup.hideLoadingView();
        }
        if (null!=ndData) {
			setHeader(ndData,refreshList);
			if (refreshList) {
				if (listView != null) {
					listView.setVisibility(View.VISIBLE);
				}
				// The adapter is created if it is null and set on the list only once; later loads
				// just swap its data.
				if(adapter == null) {
					adapter = new InfoAdapter(this);
				}
				if (listView != null && listView.getAdapter() == null) {
					listView.setAdapter(adapter);
				}
				// A null or empty Rows makes the adapter show the single placeholder row.
				adapter.setDataList(ndData.Rows);
                adapter.notifyDataSetChanged();
			}
		}
    }

    /**
     * Fills the header from the reply and chooses one of four layouts by the string UserStatus:
     * "1" in progress, "2" complete, "3" ended, anything else can join.
     */
    private void setHeader(final ChallengeData ndData, boolean refreshList) {
        if (null!=ndData) {
            StyleHelper.setImage(img, "", ndData.MedalImg, R.drawable.medal_default, mDrawablePullover, null, null);
            title.setText(Html.fromHtml(ndData.Title));
            subtitle.setText(ndData.ChallengeGoal);
            residualTime.setText(ndData.ResidualTime);
            joinNum.setText(ndData.JoinNum);
            totalMileage.setText(ndData.TotalMileage);
            totalMileageStr.setText(ndData.TotalMileageTitle);
            introduction.setText(Html.fromHtml(ndData.MedalDesc));

            if ("1".equals(ndData.UserStatus) || "2".equals(ndData.UserStatus)) {
                layoutChallengeProgress.setVisibility(View.VISIBLE);
                layoutChallengeBtn.setVisibility(View.GONE);
                // Percentage is a fraction scaled to a whole percent and truncated; for example
                // "0.456" becomes 45.6, then 45, which sets the progress and the text "45%".
                int pro = (int) (Double.parseDouble(ndData.Percentage) * 100);
                progress.setProgress(pro);
                nowKilometers.setText(Html.fromHtml(ndData.NowKilometers));
                percent.setText(pro + "%");
                objectiveKilometers.setText(Html.fromHtml(ndData.ObjectiveKilometers));
                // A completed challenge still shows its progress, with the complete badge added.
                if ("2".equals(ndData.UserStatus)) {
                    status.setBackgroundResource(R.drawable.ic_complete);
                    status.setVisibility(View.VISIBLE);
                } else {
                    status.setVisibility(View.GONE);
                }
            } else if ("3".equals(ndData.UserStatus)) {
                // INVISIBLE keeps the progress block's space in the layout, while the join branch
                // uses GONE and collapses it.
                layoutChallengeProgress.setVisibility(View.INVISIBLE);
                layoutChallengeBtn.setVisibility(View.GONE);
                status.setBackgroundResource(R.drawable.ic_ender);
                status.setVisibility(View.VISIBLE);
            } else {
                layoutChallengeProgress.setVisibility(View.GONE);
                layoutChallengeBtn.setVisibility(View.VISIBLE);
                status.setVisibility(View.GONE);

                // The listener is replaced on each header fill, so the button has one click
                // handler that starts joinChallenge.
                btnChallenge.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        joinChallenge();
                    }
                });
            }
            // The footer is updated only on a full reload, so a join reply keeps the previous
            // footer.
            if (refreshList) {
                if (TextUtils.isEmpty(ndData.NextHref)) {
                    footView.setVisibility(View.GONE);
                    footView.setOnClickListener(null);
                } else {
                    footView.setVisibility(View.VISIBLE);
                    footView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The footer opens the NextHref from the ChallengeData captured when
                            // this listener was set.
                            Utils.hrefTurnActivity(ChallengeDetailActivity.this, ndData.NextHref);
                        }
                    });
                }
            }
        }
	}

    @Override
    public void onClick(View view) {
        // Every click first passes Utils.isActionEnable with this view's hashCode and 1000; when
        // it returns false the click is dropped.
        if (Utils.isActionEnable(view.hashCode(), 1000)) {
            switch (view.getId()) {
                case R.id.common_back:
                    onBackPressed();
                    break;
                case R.id.right_view:
                    // Opened from the top bar, the share screen gets no extras; showDialog passes
                    // the join data under PARAMS_DATA.
                    Intent intent=new Intent(this,ChallengeShareActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    }

    @Override
	protected void onDestroy() {
		if(mDataPullover != null) {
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

    /**
     * The fling-to-exit gesture closes the screen the same way as the back button, and returns
     * false.
     */
    public boolean onFlingExitExcute() {
        onBackPressed();
        return false;
    }

    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    private View noneView;

    /**
     * Builds the empty-ranking text row once and returns the cached view on every later call.
     */
    private View createNoneView() {
        if (noneView==null) {
            TextView tv= FontsOverride.createTextView(this);
            tv.setText("暂无挑战者达人排名记录");
            tv.setGravity(Gravity.CENTER);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    Utils.dipDimensionInteger(46f));
            tv.setLayoutParams(params);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            tv.setTextColor(getResources().getColor(R.color.common_subtitle_color));
            noneView=tv;
        }
        return noneView;
    }

    /**
     * Always reports at least one row: either the participant entries or a single placeholder.
     */
    public class InfoAdapter extends BaseAdapter {
        private Activity mActivity;
        private ArrayList<StyleForm10.ChallengeUserEntity> dataList;
        public InfoAdapter(Activity activity) {
            mActivity=activity;
        }

        public void setDataList(ArrayList<StyleForm10.ChallengeUserEntity> dataList) {
            this.dataList=dataList;
        }

        @Override
        public int getCount() {
            // For example, 3 entries give a count of 3, while null or empty data gives 1 so the
            // placeholder can be drawn.
            return (null!=dataList&&!dataList.isEmpty()) ? dataList.size() : 1;
        }

        @Override
        public StyleForm10.ChallengeUserEntity getItem(int i) {
            // Returns null for a negative or too large index, or when there is no data.
            return (null!=dataList&&i>=0&&i<dataList.size()) ? dataList.get(i) : null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            // Real rows ignore convertView and are built fresh by
            // StyleChallengeUserFormView.getItemView; if the item is null, the given convertView
            // is returned unchanged.
            if (null!=dataList&&!dataList.isEmpty()) {
                StyleForm10.ChallengeUserEntity item=getItem(i);
                if (null!=item) {
                    convertView=StyleChallengeUserFormView.getItemView(mActivity, item, mDrawablePullover, mStyleDrawableObserver);
                }
            } else {
                convertView=createNoneView();
            }
            return convertView;
        }
    }

    /**
     * Sends the join request with only the challenge id and shows a waiting view; every reply path
     * hides it again.
     */
    private void joinChallenge() {
		if (mDataPullover != null) {
            showWaiting(0);
            StringBuffer url=new StringBuffer(RequestConst.URL_CHALLENGE_JOIN);
            url.append("&dekaronid=").append(dekaronid);
			mDataPullover.pullNdData(DataPullover.Protocol.ACT, URLEmender.appendParams(url.toString()), ChallengeJoinData.class, null, null, new OnPullDataListener<ChallengeJoinData>() {
				@Override
				public void onPulled(ChallengeJoinData ndData, DataPullover.PullFlag flag) {
                    hideWaiting();
                    if (null!=ndData&&ndData.stateCode==BaseNdData.RESULT_SUCCSSED) {
                        // Status 1 means joined: the home screen's challenge data is refreshed
                        // before showDialog. Any other status only shows the server's Description
                        // as a toast when it is not empty.
                        if (ndData.Status==1) {
                            HomeActivity.refreshChallenge();
                            showDialog(ndData);
                        } else {
                            if (!TextUtils.isEmpty(ndData.Description)) {
                                ToastHelper.toastView(ndData.Description , Gravity.CENTER, Toast.LENGTH_SHORT);
                            }
                        }
                    } else {
                        // A null reply or failed state code goes to onError, which shows the
                        // "报名失败" toast.
                        onError(0, null);
                    }
				}

				@Override
				public void onError(int errorCode, DataPullover.PullFlag flag) {
                    hideWaiting();
                    ToastHelper.shortToastText("报名失败");
				}
			}, true);
		}
	}

    /**
     * Updates the header at once from the returned ChallengeInfo, then opens the share screen with
     * the join data.
     */
    private void showDialog(final ChallengeJoinData data) {
        if (null!=data) {
            if (null!=data.ChallengeInfo) {
                showView(data.ChallengeInfo, false);
            }
            // This Handler uses the calling thread's looper and reruns pullData 1000 ms later, so
            // the list and footer are reloaded after the join.
            final Handler mHandler=new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    pullData();
                }
            };
            mHandler.sendEmptyMessageDelayed(0, 1000);

            Intent intent = new Intent(this, ChallengeShareActivity.class);
            intent.putExtra(ChallengeShareActivity.PARAMS_DATA, data);
            startActivity(intent);
        }
    }

}
