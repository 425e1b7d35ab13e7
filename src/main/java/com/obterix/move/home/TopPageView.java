/*
 * Builds and drives a paged ranking screen: a list whose header shows the user's own rank row and
 * the top three entries, and whose rows show the entries from the fourth on. The constructor reads
 * the area choices from the session, inflates the views, then asks DataPullover for the first
 * page, cache first. Later loads go through pullData, started by pull-down refresh, scrolling to
 * the bottom, the month/total toggle or picking an area. Every request builds its URL from the
 * shared state curPageIndex, curTimeParam, areaType and rankType, so that state must be set before
 * pullData runs. Results flow into showView, which fills the header through initHeadViewUI and
 * replaces or extends the InfoAdapter's rows.
 */
package com.obterix.move.home;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obterix.move.R;
import com.obterix.move.RequestConst;
import com.obterix.move.account.AccountCenterActivity;
import com.obterix.move.drawable.ViewHolder;
import com.obterix.move.level.LevelUtils;
import com.obterix.move.netprotocol.LoginData;
import com.obterix.move.netprotocol.LoginData.TopRankItem;
import com.obterix.move.netprotocol.RankListData;
import com.obterix.move.netprotocol.RankListData.RankItem;
import com.obterix.move.pullover.DataPullover;
import com.obterix.move.pullover.DataPullover.Protocol;
import com.obterix.move.pullover.DataPullover.PullFlag;
import com.obterix.move.pullover.DrawablePullover;
import com.obterix.move.pullover.OnPullDataListener;
import com.obterix.move.riding.RidingUtils;
import com.obterix.move.sessionmanage.SessionManage;
import com.obterix.move.sessionmanage.UserSessionInfo;
import com.obterix.move.util.FontsOverride;
import com.obterix.move.util.MathUtils;
import com.obterix.move.util.Shape;
import com.obterix.move.util.URLEmender;
import com.obterix.move.util.Utils;
import com.obterix.move.view.MetaRefreshGroup;
import com.obterix.move.view.RefreshGroup;
import com.obterix.move.view.SpecialListView;
import com.obterix.move.view.SpecialListView.OnScrollBottomListener;
import com.obterix.move.view.StyleAvatarView;
import com.obterix.move.netprotocol.BaseNdData;

import java.util.ArrayList;

/**
 * 骑士或车队排行榜
 */
public class TopPageView implements OnClickListener {
	/**
	 * Host activity, used for inflating views, reading resources and starting the account center.
	 */
	private Activity mActivity;
	/**
	 * Root view handed out by getView; the host places it in its own layout.
	 */
	private View view;
	/**
	 * Built once by initHeadView; it holds both the user's own row (head fields) and the top-three
	 * block (rank fields).
	 */
	private View headView;
	private TextView headRank;
	private TextView headName;
	private ImageView headAge;
	private ImageView headLevel;
	private TextView headCity;
	private TextView headTeam;
	private TextView headMsg;
	private View headBottom;
	private TextView headScore;
	private TextView headDistance;
	private TextView headSpeed;
	private SpecialListView listView;
	private MetaRefreshGroup refreshGroup;
	private TextView rankTitle;
	private View rankSecond;
	private StyleAvatarView rankSecondAvatar;
	private TextView rankSecondName;
	private ImageView rankSecondAge;
	private ImageView rankSecondLevel;
	private TextView rankSecondScore;
	private View rankSecondBtn;
	private View rankFirst;
	private StyleAvatarView rankFirstAvatar;
	private TextView rankFirstName;
	private ImageView rankFirstAge;
	private ImageView rankFirstLevel;
	private TextView rankFirstScore;
	private View rankFirstBtn;
	private View rankThird;
	private StyleAvatarView rankThirdAvatar;
	private TextView rankThirdName;
	private ImageView rankThirdAge;
	private ImageView rankThirdLevel;
	private TextView rankThirdScore;
	private View rankThirdBtn;
	
	/**
	 * Supplied by the host; when null, pullCacheData and pullData do nothing, so the page never
	 * loads.
	 */
	private DataPullover mDataPullover;
	/**
	 * Passed to every avatar view, in the header and in each list row.
	 */
	private DrawablePullover mDrawablePullover;

	/**
	 * Values for rankType, which is sent unchanged as the ranktype query parameter.
	 */
	public static final int PAGE_VIEW_KNIGHT = 0;
	public static final int PAGE_VIEW_FLEET = 1;
	
	/**
	 * Null until the first response: showView creates it on data, and pullData's failure path
	 * creates it to clear the list.
	 */
	private InfoAdapter adapter;
	private int rankType;

	/**
	 * 1-based page number: reset to 1 on refresh, raised before a load-more request and lowered
	 * again if that request fails.
	 */
	private int curPageIndex = 1;
	
	/**
	 * Area choices from the session; it stays null without a session, which leaves the selector
	 * panel empty.
	 */
	private ArrayList<LoginData.TopRankItem> RankList;
	/**
	 * Index of the starting area; 0 takes the first session entry.
	 */
	private int curTopIndex = 0;

	private TextView topTv;
	private View topSpace;
	private LinearLayout topSelectePanel;

	/**
	 * Sent as areatype; it stays "0" only until setRankList copies the starting area's AreaType.
	 */
	private String areaType ="0";

	/**
	 * Sent as timetype; the total ranking (0) is the default.
	 */
	private final int TIME_PARAM_TOTAL = 0;
	private final int TIME_PARAM_MONTH = 1;
	private int curTimeParam = TIME_PARAM_TOTAL;

	private TextView timeMonthTv;
	private View timeMonthImg;

	private TextView timeTotalTv;
	private View timeTotalImg;

	/**
	 * Order matters: initData must fill RankList before initTopView reads it, and initView must
	 * create refreshGroup and listView before pullCacheData's callbacks use them.
	 */
	public TopPageView(Activity mActivity, int rankType, DataPullover mDataPullover,
			DrawablePullover mDrawablePullover) {
		this.mActivity = mActivity;
		this.rankType = rankType;
		this.mDataPullover = mDataPullover;
		this.mDrawablePullover = mDrawablePullover;

		initData();
		initView();
		pullCacheData();
	}
	
	private void initData() {
		// Each new page view starts its requests from the first page.
		curPageIndex = 1;
		UserSessionInfo userInfo = SessionManage.getSessionUserInfo();
		if (userInfo != null) {
			RankList = userInfo.getRankList();
		}
	}
	
	/**
	 * Inflates the root view and wires the area/time bar, the pull-down refresh group and the list
	 * with its header; the header is added before any adapter is set, which older ListView
	 * versions require.
	 */
	private void initView() {
		view = View.inflate(mActivity, R.layout.layout_top_page_view, null);
		initTopView();	
		refreshGroup = (MetaRefreshGroup) view.findViewById(R.id.refreshGroup);
		refreshGroup.setBackgroundResource(R.color.common_background);
		refreshGroup.setMode(RefreshGroup.MODE_DOWN);
		refreshGroup.hideErrorPage();
		// A pull-down gesture reloads page 1 through onHeaderViewRefreshListener.
		refreshGroup.setOnHeaderViewRefreshListener(onHeaderViewRefreshListener);

		initHeadView();
		listView = (SpecialListView) view.findViewById(R.id.listView);
		listView.setRefreshGroup(refreshGroup);
		listView.addHeaderView(headView);
		listView.setBackgroundResource(R.color.common_background);
		listView.setFastScrollEnabled(true);
		// Transparent selector and dividers with no fading edge leave the row layouts to draw all
		// separation.
		listView.setSelector(mActivity.getResources().getDrawable(R.color.transparent));
		listView.setDivider(mActivity.getResources().getDrawable(R.color.transparent));
		listView.setDividerHeight(0);
		listView.setFadingEdgeLength(0);
		listView.setCacheColorHint(0);
		listView.setFooterDividersEnabled(true);
		// Reaching the bottom calls loadMore, which requests the next page.
		listView.setOnScrollStateListener(mOnScrollBottomListener);
		listView.setOnItemClickListener(mOnItemClickListener);
		if (listView != null) {
			if (listView.getAdapter() == null && adapter != null) {
				listView.setAdapter(adapter);
			}
		}
	}

	/**
	 * setRankList runs here with init true, so topTv and areaType already hold the starting area
	 * when the first request's URL is built.
	 */
	private void initTopView() {
		view.findViewById(R.id.top_param).setOnClickListener(this);
		topTv = (TextView) view.findViewById(R.id.top_tv);
		topSpace = view.findViewById(R.id.top_selecte_space);
		topSpace.setOnClickListener(this);
		topSelectePanel = (LinearLayout) view.findViewById(R.id.top_selecte_panel);
		setRankList(curTopIndex, true);
		view.findViewById(R.id.time_month_param).setOnClickListener(this);
		timeMonthTv = (TextView) view.findViewById(R.id.time_month_tv);
		timeMonthImg = view.findViewById(R.id.time_month_img);
		view.findViewById(R.id.time_total_param).setOnClickListener(this);
		timeTotalTv = (TextView) view.findViewById(R.id.time_total_tv);
		timeTotalImg = view.findViewById(R.id.time_total_img);
		// Puts the toggle visuals in line with the default total ranking.
		updateTimeParam(curTimeParam);
	}
	
	private void initHeadView() {
		// The guard keeps repeated calls from inflating a second header and rebinding the fields.
		if (headView == null) {
			headView = View.inflate(mActivity, R.layout.item_rank_head, null);
			headRank = (TextView) headView.findViewById(R.id.head_rank);
			FontsOverride.replaceNumFont(headRank);
			headName = (TextView) headView.findViewById(R.id.head_name);
			headAge = (ImageView) headView.findViewById(R.id.head_age);
			headLevel = (ImageView) headView.findViewById(R.id.head_level);
			headCity = (TextView) headView.findViewById(R.id.head_city);
			headTeam = (TextView) headView.findViewById(R.id.head_team);
			headMsg = (TextView) headView.findViewById(R.id.head_msg);
			headBottom = headView.findViewById(R.id.head_bottom);
			headScore = (TextView) headView.findViewById(R.id.head_score);
			headDistance = (TextView) headView.findViewById(R.id.head_distance);
			headSpeed = (TextView) headView.findViewById(R.id.head_speed);
			rankTitle = (TextView) headView.findViewById(R.id.rank_title);
			rankSecond = headView.findViewById(R.id.rank_second);
			rankSecondAvatar = (StyleAvatarView) headView.findViewById(R.id.rank_second_avatar);
			rankSecondAvatar.setDrawablePullover(mDrawablePullover);
			rankSecondName = (TextView) headView.findViewById(R.id.rank_second_name);
			rankSecondAge = (ImageView) headView.findViewById(R.id.rank_second_age);
			rankSecondLevel = (ImageView) headView.findViewById(R.id.rank_second_level);
			rankSecondScore = (TextView) headView.findViewById(R.id.rank_second_score);
			rankSecondBtn = headView.findViewById(R.id.rank_second_btn);
			rankFirst = headView.findViewById(R.id.rank_first);
			rankFirstAvatar = (StyleAvatarView) headView.findViewById(R.id.rank_first_avatar);
			rankFirstAvatar.setDrawablePullover(mDrawablePullover);
			rankFirstName = (TextView) headView.findViewById(R.id.rank_first_name);
			rankFirstAge = (ImageView) headView.findViewById(R.id.rank_first_age);
			rankFirstLevel = (ImageView) headView.findViewById(R.id.rank_first_level);
			rankFirstScore = (TextView) headView.findViewById(R.id.rank_first_score);
			rankFirstBtn = headView.findViewById(R.id.rank_first_btn);
			rankThird = headView.findViewById(R.id.rank_third);
			rankThirdAvatar = (StyleAvatarView) headView.findViewById(R.id.rank_third_avatar);
			rankThirdAvatar.setDrawablePullover(mDrawablePullover);
			rankThirdName = (TextView) headView.findViewById(R.id.rank_third_name);
			rankThirdAge = (ImageView) headView.findViewById(R.id.rank_third_age);
			rankThirdLevel = (ImageView) headView.findViewById(R.id.rank_third_level);
			rankThirdScore = (TextView) headView.findViewById(R.id.rank_third_score);
			rankThirdBtn = headView.findViewById(R.id.rank_third_btn);
		}
	}

	@Override
	public void onClick(View v) {
		// Area choices are handled by listeners made in addTopSelecteItem, not here.
		switch (v.getId()) {
		case R.id.top_param:
			showTopSelectePanel();
			break;
		case R.id.time_month_param:
			// A time toggle stores the new value first, since pullData reads curTimeParam when it
			// builds the URL; it then reloads from page 1 with the loading view.
			updateTimeParam(TIME_PARAM_MONTH);
			pullData(false, true);
			break;
		case R.id.time_total_param:
			updateTimeParam(TIME_PARAM_TOTAL);
			pullData(false, true);
			break;
		case R.id.top_selecte_space:
			hideTopSelectePanel();
			break;
		default:
			break;
		}
	}

	/**
	 * Only stores the value and updates the visuals; callers must call pullData to fetch matching
	 * data.
	 */
	private void updateTimeParam(int param) {
		curTimeParam = param;
		if (curTimeParam == TIME_PARAM_MONTH) {
			timeMonthTv.setSelected(true);
			timeMonthImg.setVisibility(View.VISIBLE);
			timeTotalTv.setSelected(false);
			timeTotalImg.setVisibility(View.GONE);
		} else if (curTimeParam == TIME_PARAM_TOTAL) {
			timeMonthTv.setSelected(false);
			timeMonthImg.setVisibility(View.GONE);
			timeTotalTv.setSelected(true);
			timeTotalImg.setVisibility(View.VISIBLE);
		}
	}

	private void showTopSelectePanel() {
		// The panel holds only the areas other than the current one, so with a single area it has
		// no children and is never shown.
		if (topSelectePanel.getChildCount() > 0) {
			topSelectePanel.setVisibility(View.VISIBLE);
			topSpace.setVisibility(View.VISIBLE);
		}
	}

	private void hideTopSelectePanel() {
		// topSpace is shown together with the panel, and tapping it closes both.
		topSelectePanel.setVisibility(View.GONE);
		topSpace.setVisibility(View.GONE);
	}

	public View getView() {
		return view;
	}

	/**
	 * The icon is chosen by sex alone: 2 gives the girl icon and any other value the boy icon.
	 */
	private void setAgeView(ImageView view, int age, int sex) {
		if (view != null) {
			view.setBackgroundResource(sex == 2 ? R.drawable.ic_gender_girl : R.drawable.ic_gender_boy);
		}
	}

	/**
	 * Builds the page URL from the current state and asks DataPullover for cached data first. For
	 * example, at construction with defaults the query reads pageindex=1, pagesize=10, timetype=0,
	 * areatype=0 and ranktype=rankType before URLEmender.appendParams adjusts it.
	 */
	private void pullCacheData() {
		if (mDataPullover != null) {
			if (refreshGroup != null) {
				refreshGroup.showLoadingView();
			}
			StringBuffer sb = new StringBuffer(RequestConst.URL_TOP);
			sb.append("&pageindex=").append(curPageIndex);
			sb.append("&pagesize=").append(10);
			sb.append("&timetype=").append(curTimeParam);
			sb.append("&areatype=").append(areaType);
			sb.append("&ranktype=").append(rankType);
			String url = URLEmender.appendParams(sb.toString());
			String dataFilePath = mDataPullover.getNdDataPath(Protocol.ACT, url, null, null,
					RankListData.class);
			mDataPullover.pullCacheNdDataFirst(Protocol.ACT, url, RankListData.class, null, dataFilePath,
					new OnPullDataListener<RankListData>() {
						@Override
						public void onPulled(RankListData ndData, PullFlag flag) {
							if (refreshGroup != null) {
								refreshGroup.hideLoadingView();
								if (refreshGroup.isHeaderViewRefresh()) {
									refreshGroup.doHeaderViewRefreshComplete();
								}
							}
							// Success needs both a response and stateCode RESULT_SUCCSSED;
							// anything else goes to onError with code 0.
							if (ndData != null && ndData.stateCode == BaseNdData.RESULT_SUCCSSED) {
								showView(ndData, false);
							} else {
								onError(0, flag);
							}
						}

						@Override
						public void onError(int errorCode, PullFlag flag) {
							if (refreshGroup != null) {
								refreshGroup.hideLoadingView();
								if (refreshGroup.isHeaderViewRefresh()) {
									refreshGroup.doHeaderViewRefreshComplete();
								}
								
								// The error page covers the list only when no rows are shown, so
								// rows already on screen stay visible after a failed load.
								if (adapter == null || (adapter != null && adapter.getCount() == 0)) {
									refreshGroup.showErrorPage();
								}
							}
						}
					}, true);
		}
	}

	/**
	 * pullMore true fetches the next page and appends it; false resets to page 1 and replaces the
	 * list. needShowLoad adds the loading view; refresh and load-more pass false because their own
	 * indicators already show progress.
	 */
	public void pullData(final boolean pullMore, final boolean needShowLoad) {
		if (mDataPullover != null) {
			if (needShowLoad) {
				if (refreshGroup != null) {
					refreshGroup.showLoadingView();
				}
			}
			// For example, after pages 1 and 2 are loaded, a load-more asks for pageindex=3; if it
			// fails, onError sets curPageIndex back to 2.
			if (pullMore) {
				curPageIndex++;
			} else {
				curPageIndex = 1;
			}
			StringBuffer sb = new StringBuffer(RequestConst.URL_TOP);
			sb.append("&pageindex=").append(curPageIndex);
			sb.append("&pagesize=").append(10);
			sb.append("&timetype=").append(curTimeParam);
			sb.append("&areatype=").append(areaType);
			sb.append("&ranktype=").append(rankType);
			String url = URLEmender.appendParams(sb.toString());
			String dataFilePath = mDataPullover.getNdDataPath(Protocol.ACT, url, null, null,
					RankListData.class);
			mDataPullover.pullNdData(Protocol.ACT, url, RankListData.class, null, dataFilePath,
					new OnPullDataListener<RankListData>() {
						@Override
						public void onPulled(RankListData ndData, PullFlag flag) {
							// Closes the footer indicator that the list opened for a load-more.
							if (pullMore && listView != null) {
								listView.doFooterViewRefreshComplete();
							}
							if (refreshGroup != null) {
								refreshGroup.hideLoadingView();
								// Only a page-1 load can have started the header refresh, so only
								// such a load completes it.
								if (!pullMore && refreshGroup.isHeaderViewRefresh()) {
									refreshGroup.doHeaderViewRefreshComplete();
								}
							}
							if (ndData != null && ndData.stateCode == BaseNdData.RESULT_SUCCSSED) {
								showView(ndData, pullMore);
							} else {
								onError(0, flag);
							}
						}

						@Override
						public void onError(int errorCode, PullFlag flag) {
							if (refreshGroup != null) {
								refreshGroup.hideLoadingView();
							}
							if (pullMore) {
								if (listView != null) {
									listView.doFooterViewRefreshComplete();
								}
								// Undoes the increment so the next load-more asks for the same
								// page again.
								curPageIndex--;
							} else {
								if (refreshGroup.isHeaderViewRefresh()) {
									refreshGroup.doHeaderViewRefreshComplete();
								}
								// A failed page-1 load empties the list: the adapter gets null, so
								// getCount returns 0 and only the error page shows.
								refreshGroup.showErrorPage();
								if (adapter == null) {
									adapter = new InfoAdapter(mActivity);
								}
								adapter.setDataList(null);
								adapter.notifyDataSetChanged();
							}
						}
					}, true);
		}
	}

	/**
	 * Clears the error and loading states, then rebuilds the header only on page-1 loads so that
	 * appended pages keep the current user row and top three.
	 */
	private void showView(RankListData ndData, boolean pullMore) {
		if (refreshGroup != null) {
			refreshGroup.hideErrorPage();
			refreshGroup.hideErrorView();
			refreshGroup.hideLoadingView();
		}
		if (ndData != null) {
			if (!pullMore) {
				initHeadViewUI(ndData);
			}
			if (ndData.Rows != null && !ndData.Rows.isEmpty()) {
				if (refreshGroup != null) {
					// Fewer rows than the page size of 10 marks the last page and stops further
					// load-more calls. Exactly 10 allows one more request; if it comes back empty,
					// the empty-rows branch below turns load-more off.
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
					adapter = new InfoAdapter(mActivity);
				}
				if (listView != null) {
					if (listView.getAdapter() == null) {
						listView.setAdapter(adapter);
					}
				}
				// Load-more appends to the rows already held; a page-1 load replaces them.
				if (pullMore) {
					adapter.addDataList(ndData.Rows);
				} else {
					adapter.setDataList(ndData.Rows);
				}
				adapter.notifyDataSetChanged();
			} else {
				// An empty page-1 result clears the old rows, while an empty load-more keeps what
				// is shown.
				if (!pullMore) {
					if (adapter == null) {
						adapter = new InfoAdapter(mActivity);
					}
					adapter.setDataList(null);
					adapter.notifyDataSetChanged();
				}
				if (listView != null) {
					listView.needLoadMore = false;
				}
			}
			// Every page-1 load scrolls back to the top.
			if (!pullMore) {
				listView.setSelection(0);
			}
		}
	}

	/**
	 * Fills the user's own row from OurKnightRank. When Msg is empty it shows score, distance and
	 * speed; otherwise Msg is rendered as HTML in place of those numbers. Distance is divided by
	 * 1000 and speed multiplied by 3.6, so 12500 shows as 12.5 and 5 shows as 18.
	 */
	private void initHeadViewUI(RankListData data) {
		if (data != null) {
			RankItem headData = data.OurKnightRank;
			if (headData != null) {
				headRank.setText(headData.Seq);
				headName.setText(headData.NickName);
				setAgeView(headAge, headData.Age, headData.USex);
				headLevel.setBackgroundResource(LevelUtils.getLevelResId(headData.LevelID));
				headCity.setText(headData.City);
				headTeam.setText(headData.TeamName);
				if (TextUtils.isEmpty(headData.Msg)) {
					headMsg.setVisibility(View.GONE);
					headBottom.setVisibility(View.VISIBLE);
					headScore.setText(MathUtils.formatDouble(Double.valueOf(headData.TotalExperience).doubleValue()));
					headDistance.setText(MathUtils.formatDouble(
							Double.valueOf(headData.TotalKilometers).doubleValue() / 1000, true));
					headSpeed.setText(MathUtils.formatDouble(
							Double.valueOf(headData.TotalAverageRate).doubleValue() * 3.6, true));
				} else {
					headMsg.setVisibility(View.VISIBLE);
					headBottom.setVisibility(View.GONE);
					headMsg.setText(Html.fromHtml(headData.Msg));
				}
				rankTitle.setText(headData.Title);
			}
			// Each of the top three is filled when its row exists and hidden otherwise, so fewer
			// than 3 rows never leave entries from earlier data on screen.
			int rowCount = data.Rows == null ? 0 : data.Rows.size();
			// INVISIBLE rather than GONE keeps the empty slots' space, so the remaining entries
			// stay in their places.
			rankFirst.setVisibility(rowCount > 0 ? View.VISIBLE : View.INVISIBLE);
			rankFirstBtn.setVisibility(rowCount > 0 ? View.VISIBLE : View.INVISIBLE);
			rankSecond.setVisibility(rowCount > 1 ? View.VISIBLE : View.INVISIBLE);
			rankSecondBtn.setVisibility(rowCount > 1 ? View.VISIBLE : View.INVISIBLE);
			rankThird.setVisibility(rowCount > 2 ? View.VISIBLE : View.INVISIBLE);
			rankThirdBtn.setVisibility(rowCount > 2 ? View.VISIBLE : View.INVISIBLE);
			if (rowCount > 0) {
				RankItem firstItem = data.Rows.get(0);
				// The entry and its button open the same user's account center.
				rankFirst.setOnClickListener(new DetailOnClickListener(firstItem.UID));
				rankFirstAvatar.setAvatarUrl(firstItem.UImg);
				rankFirstName.setText(firstItem.NickName);
				rankFirstLevel.setBackgroundResource(LevelUtils.getLevelResId(firstItem.LevelID));
				setAgeView(rankFirstAge, firstItem.Age, firstItem.USex);
				rankFirstScore.setText(MathUtils.formatDouble(Double.valueOf(firstItem.TotalExperience).doubleValue()));
				rankFirstBtn.setOnClickListener(new DetailOnClickListener(firstItem.UID));
			}
			if (rowCount > 1) {
				RankItem secondItem = data.Rows.get(1);
				rankSecond.setOnClickListener(new DetailOnClickListener(secondItem.UID));
				rankSecondAvatar.setAvatarUrl(secondItem.UImg);
				rankSecondName.setText(secondItem.NickName);
				rankSecondLevel.setBackgroundResource(LevelUtils.getLevelResId(secondItem.LevelID));
				setAgeView(rankSecondAge, secondItem.Age, secondItem.USex);
				rankSecondScore.setText(MathUtils.formatDouble(Double.valueOf(secondItem.TotalExperience).doubleValue()));
				rankSecondBtn.setOnClickListener(new DetailOnClickListener(secondItem.UID));
			}
			if (rowCount > 2) {
				RankItem thirdItem = data.Rows.get(2);
				rankThird.setOnClickListener(new DetailOnClickListener(thirdItem.UID));
				rankThirdAvatar.setAvatarUrl(thirdItem.UImg);
				rankThirdName.setText(thirdItem.NickName);
				rankThirdLevel.setBackgroundResource(LevelUtils.getLevelResId(thirdItem.LevelID));
				setAgeView(rankThirdAge, thirdItem.Age, thirdItem.USex);
				rankThirdScore.setText(MathUtils.formatDouble(Double.valueOf(thirdItem.TotalExperience).doubleValue()));
				rankThirdBtn.setOnClickListener(new DetailOnClickListener(thirdItem.UID));
			}
		}
	}

	/**
	 * Holds every row of the ranking, the first three included; list position p maps to dataList
	 * index p + 3 because those three are shown in the header.
	 */
	public class InfoAdapter extends BaseAdapter {
		private Context mContext;
		private ArrayList<RankItem> dataList;
		private LinearLayout.LayoutParams params;

		public InfoAdapter(Context mContext) {
			this.mContext = mContext;
			int w = Shape.getShape().width;
			int h = Utils.getRealHeight(w, RidingUtils.IMG_WIDTH, RidingUtils.IMG_HEIGHT);
			params = new LinearLayout.LayoutParams(w, h);
		}

		/**
		 * Stores the given list itself; null clears the rows.
		 */
		public void setDataList(ArrayList<RankItem> dataList) {
			this.dataList = dataList;
		}

		/**
		 * Appends a later page, creating the list when none is held yet.
		 */
		public void addDataList(ArrayList<RankItem> dataList) {
			if (this.dataList == null) {
				this.dataList = new ArrayList<RankItem>();
			}
			this.dataList.addAll(dataList);
		}

		// The first three entries are shown in the header, the list holds the rest
		@Override
		public int getCount() {
			// Example: 13 rows give 10 list rows; 1 to 3 rows give one placeholder row; null or no
			// rows give 0.
			return hasItems() ? (dataList.size() - 3) : ((dataList == null || dataList.size() <= 0) ? 0 : 1);
		}

		@Override
		public RankItem getItem(int position) {
			// Out-of-range positions and a null list return null instead of throwing.
			return (dataList != null && position >= 0 && position < dataList.size()) ? dataList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private boolean hasItems() {
			return dataList != null && dataList.size() > 3;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// With 1 to 3 rows, all entries are in the header, and the single list row is an
			// empty-text placeholder that fills the list in the title-bar color; it is inflated
			// anew on each call.
			if (!hasItems()) {
				View view = View.inflate(mContext, R.layout.item_none_content, null);
				((TextView) view.findViewById(R.id.nonetext)).setText("");
				view.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT));
				view.setBackgroundResource(R.color.common_titlebar);
				return view;
			} else {
				ItemViewHolder holder = null;
				// A recycled row brings its ItemViewHolder in its tag, so its child views are not
				// looked up again.
				if (convertView != null && convertView.getTag() != null) {
					Object o = convertView.getTag();
					if (o != null && o instanceof ItemViewHolder) {
						holder = (ItemViewHolder) o;
					}
				} else {
					holder = new ItemViewHolder();
					convertView = View.inflate(mContext, R.layout.item_rank, null);
					convertView.setTag(holder);
					holder.item_avatar = (StyleAvatarView) convertView.findViewById(R.id.item_avatar);
					holder.item_avatar.setDrawablePullover(mDrawablePullover);
					holder.item_name = (TextView) convertView.findViewById(R.id.item_name);
					holder.item_age = (ImageView) convertView.findViewById(R.id.item_age);
					holder.item_level = (ImageView) convertView.findViewById(R.id.item_level);
					holder.item_city = (TextView) convertView.findViewById(R.id.item_city);
					holder.item_team = (TextView) convertView.findViewById(R.id.item_team);
					holder.item_score = (TextView) convertView.findViewById(R.id.item_score);
					holder.item_distance = (TextView) convertView.findViewById(R.id.item_distance);
					holder.item_speed = (TextView) convertView.findViewById(R.id.item_speed);
					holder.item_index = (TextView) convertView.findViewById(R.id.item_index);
					FontsOverride.replaceNumFont(holder.item_index);
				}
				// Position p shows dataList entry p + 3 under rank label p + 4; for example, p = 0
				// shows the fourth entry labelled 4.
				if (holder != null && position < getCount()) {
					RankItem item = getItem(position + 3);
					if (item != null) {
						// The UID is kept in the holder so mOnItemClickListener can open the
						// tapped user's account center.
						holder.uid = item.UID;
						holder.item_avatar.setAvatarUrl(item.UImg);
						holder.item_name.setText(item.NickName);
						holder.item_level.setBackgroundResource(LevelUtils.getLevelResId(item.LevelID));
						setAgeView(holder.item_age, item.Age, item.USex);
						holder.item_city.setText(item.City);
						holder.item_team.setText(item.TeamName);
						holder.item_score.setText(MathUtils.formatDouble(Double.valueOf(item.TotalExperience)
								.doubleValue()));
						holder.item_distance.setText(MathUtils.formatDouble(
								Double.valueOf(item.TotalKilometers).doubleValue() / 1000, true));
						holder.item_speed.setText(MathUtils.formatDouble(
								Double.valueOf(item.TotalAverageRate).doubleValue() * 3.6, true));

						holder.item_index.setText((position + 4) + "");
					}
				}
				return convertView;
			}
		}

	}

	/**
	 * Caches a rank row's child views plus the UID of the entry it is bound to; the row view
	 * carries it as its tag.
	 */
	public static class ItemViewHolder extends ViewHolder {
		public StyleAvatarView item_avatar;
		public TextView item_name;
		public ImageView item_age;
		public ImageView item_level;
		public TextView item_city;
		public TextView item_team;
		public TextView item_score;
		public TextView item_distance;
		public TextView item_speed;
		public TextView item_index;
		public String uid;
	}

	/**
	 * A pull-down reloads page 1 without the extra loading view, since the refresh header already
	 * shows progress.
	 */
	private RefreshGroup.OnRefreshListener onHeaderViewRefreshListener = new RefreshGroup.OnRefreshListener() {

		@Override
		public void onRefresh() {
			pullData(false, false);
		}

		@Override
		public void onScrollChanged(int dy) {

		}
	};

	private OnItemClickListener mOnItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Only rows bound by InfoAdapter carry an ItemViewHolder tag, so taps on the header or
			// on the placeholder row do nothing here.
			Object tag = view.getTag();
			if (tag != null && tag instanceof ItemViewHolder) {
				ItemViewHolder holder = (ItemViewHolder) tag;
				if (holder != null && !TextUtils.isEmpty(holder.uid)) {
					gotoDetail(holder.uid);
				}
			}
		}
	};

	/**
	 * Captures the UID when the top three are bound, so each click opens the entry that was shown
	 * at that moment.
	 */
	private class DetailOnClickListener implements OnClickListener {
		private String uid;

		public DetailOnClickListener(String uid) {
			this.uid = uid;
		}

		@Override
		public void onClick(View v) {
			gotoDetail(uid);
		}
	}

	private void gotoDetail(String uid) {
		AccountCenterActivity.gotoAccountCenter(mActivity, uid);
	}

	/**
	 * loadMore fires when the list reaches the bottom while showView has left needLoadMore set.
	 */
	private OnScrollBottomListener mOnScrollBottomListener = new OnScrollBottomListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void loadMore() {
			pullData(true, false);
		}
	};

	/**
	 * Rebuilds the panel with every area except the one at index. With init true it also applies
	 * that area's name and AreaType; after a pick it is called with init false because the item's
	 * click listener has already applied them. For example, with areas A, B and C, picking B
	 * leaves A and C in the panel.
	 */
	private void setRankList(int index, boolean init) {
		if (topSelectePanel != null) {
			topSelectePanel.removeAllViews();
			if (RankList != null && !RankList.isEmpty()) {
				int size = RankList.size();
				for (int i = 0; i < size; i++) {
					TopRankItem item = RankList.get(i);
					if (i == index) {
						if (init) {
							if (topTv != null) {
								topTv.setText(item.AreaName);
							}
							areaType = item.AreaType;
						}
					} else {
						addTopSelecteItem(item, i);
					}
				}
			}
		}
	}

	private void addTopSelecteItem(final TopRankItem item, final int index) {
		// Items without an area are skipped, so a null entry adds nothing to the panel.
		if (topSelectePanel != null && item != null) {
			TextView tv = FontsOverride.createTextView(mActivity);
			tv.setBackgroundResource(R.drawable.item_selector);
			tv.setSingleLine(true);
			tv.setTextColor(mActivity.getResources().getColor(R.color.common_subtitle_color));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			tv.setText(item.AreaName);
			tv.setGravity(Gravity.CENTER);
			// The new areaType is set before pullData, which reads it to build the URL; the panel
			// is then rebuilt so it lists every area except the chosen one.
			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (topTv != null) {
						topTv.setText(item.AreaName);
					}
					areaType = item.AreaType;
					pullData(false, true);
					hideTopSelectePanel();
					setRankList(index, false);
				}
			});
			// Each choice fills the panel width, is 40dp tall and sits 2dp below the one above it.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					Utils.dipDimensionInteger(40));
			params.topMargin = Utils.dipDimensionInteger(2);
			params.gravity = Gravity.CENTER;
			topSelectePanel.addView(tv, params);
		}
	}

}
