/*
 * Loads one user's medals a page at a time and lays them out as a three-column grid inside a
 * LinearLayout owned by the calling activity. After the constructor, initData must supply the uid,
 * the refresh layout and the container before pullList does anything. pullList builds the URL from
 * pageIndex, pageSize and type. On success the callback hands the rows to updateView; otherwise it
 * falls into onError. For a first load, onError shows the error page and empty text; for a pull-up
 * it undoes the page increment. hasNextPage turns false, and the layout returns to MODE_DOWN,
 * whenever a page is empty or shorter than pageSize.
 */
package com.obterix.move.challenge;

import android.app.Activity;
import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.obterix.move.R;
import com.obterix.move.RequestConst;
import com.obterix.move.drawable.StyleDrawableObserver;
import com.obterix.move.netprotocol.MedalListData;
import com.obterix.move.pullover.DataPullover;
import com.obterix.move.pullover.DrawablePullover;
import com.obterix.move.pullover.OnPullDataListener;
import com.obterix.move.style.StyleHelper;
import com.obterix.move.util.URLEmender;
import com.obterix.move.util.Utils;
import com.obterix.move.view.MetaRefreshGroup;
import com.obterix.move.view.RefreshGroup;
import com.obterix.move.netprotocol.BaseNdData;

import java.util.ArrayList;

public class MedalListHelper {
	/**待机*/
	public static int MEDAL_TYPE_AVAILABLE = 0;
	/**过期*/
	public static int MEDAL_TYPE_OVERDUE = 1;
	
	/**网络接口数据获取*/
	private DataPullover mDataPullover;
	/**图片获取*/
	private DrawablePullover mDrawablePullover;
	/**样式改变接口*/
	private StyleDrawableObserver mStyleDrawableObserver;
	
	private Activity mActivity;
	private String uid;//用户uid
	/**
	 * Page numbers start at 1. The index is incremented before a pull-up request and decremented
	 * if that request fails.
	 */
	private int pageIndex = 1;//页码
	private int pageSize = 15;//每页显示个数
	private boolean hasNextPage = true;//是否有下一页
	/**
	 * Set as soon as a request is issued, so it reads true even if that request later failed.
	 */
	private boolean hasLoaded = false;//数据是否已请求
	
	private MetaRefreshGroup refreshGroup;//列表顶层刷新布局
	private LinearLayout rootView;//列表显示布局
	private MedalListActivity.OnMedalLoadListener onLoadListener;
	
	/**
	 * Passed unchanged to the detail page.
	 */
	private boolean isOwn = false;
	
	public MedalListHelper(Activity activity, DataPullover mDataPullover, DrawablePullover mDrawablePullover, 
			StyleDrawableObserver mStyleDrawableObserver, MedalListActivity.OnMedalLoadListener listener, boolean isOwn) {
		this.mActivity = activity;
		
		this.mDataPullover = mDataPullover;
		this.mDrawablePullover = mDrawablePullover;
		this.mStyleDrawableObserver = mStyleDrawableObserver;
		this.onLoadListener = listener;
		this.isOwn = isOwn;
	}
	
	public void initData(String uid, MetaRefreshGroup refreshGroup, LinearLayout rootView) {
		this.uid = uid;
		this.refreshGroup = refreshGroup;
		this.rootView = rootView;
	}
	
	public boolean hasNextPage() {
		return hasNextPage;
	}
	
	public boolean hasLoaded() {
		return hasLoaded;
	}
	
	/**勋章数据请求
	 * @param pullMore 是否加载更多
	 * @param type 类型 0:可用，1:过期*/
	public void pullList(final boolean pullMore, int type) {
		if (mActivity == null || rootView == null) {
			return;
		}
		
		if (mDataPullover == null) {
			return;
		}
		
		// This is set after the guards, so a call that returns early leaves hasLoaded unchanged.
		hasLoaded = true;
		
		if (pullMore) {
			// Example: the first load asks for page 1, and two pull-ups ask for pages 2 and 3. If
			// page 3 fails, pageIndex drops back to 2, so the next pull-up asks for page 3 again.
			pageIndex++;
		} else {
			pageIndex = 1;//重新获取时从最新开始显示
			hasNextPage = true;//有下一页
			
			// Only a full reload shows the top progress bar; a pull-up relies on the layout's
			// footer spinner.
			if(onLoadListener != null) { onLoadListener.showLoading(); }//显示布顶部加载框
		}
		
		StringBuffer url = new StringBuffer(RequestConst.URL_MEDAL_LIST);		
		// The parameters are joined with '&', so URL_MEDAL_LIST must already contain a query
		// string.
		url.append("&uid=").append(uid);//用户uid
		url.append("&pageindex=").append(pageIndex);//页码
		url.append("&pagesize=").append(pageSize);//显示条数
		url.append("&type=").append(type);//类型
		
		mDataPullover.pullNdData(DataPullover.Protocol.ACT, URLEmender.appendParams(url.toString()), MedalListData.class, null, null, new OnPullDataListener<MedalListData>() {
			@Override
			public void onPulled(MedalListData data, com.obterix.move.pullover.DataPullover.PullFlag flag) {
				if (onLoadListener != null) { onLoadListener.hideLoading(); }//隐藏布顶部加载框
				
				// Only the spinner for the gesture that started this request is closed: the footer
				// for a pull-up, the header for a reload.
				if (refreshGroup != null) {
					refreshGroup.hideLoadingView();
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
				
				// A null body and a non-success stateCode both go through onError with error 0, so
				// a failed first load shows the error page and the empty text.
				if (data != null && data.stateCode == BaseNdData.RESULT_SUCCSSED) {
					if (onLoadListener != null) { onLoadListener.update(data.MedalNum); }
					updateView(data.Rows, pullMore);//勋章显示
				} else {
					onError(0, null);
				}
			}
			
			@Override
			public void onError(int error, com.obterix.move.pullover.DataPullover.PullFlag flag) {
				if (refreshGroup != null) {
					if (pullMore) {					
						if (refreshGroup.isFooterViewRefresh()) {
							refreshGroup.doFooterViewRefreshComplete();
						}
					} else {
						if (refreshGroup.isHeaderViewRefresh()) {
							refreshGroup.doHeaderViewRefreshComplete();
						}
						
						// Only a first load replaces the content. A failed pull-up leaves the rows
						// already shown in place.
						refreshGroup.hideLoadingView();
						refreshGroup.showErrorPage();//显示错误页面
					}
				}
				
				if (pullMore) {
					pageIndex--;
				} else {
					showEmptyView();//显示空页面
				}
				
				if (onLoadListener != null) { onLoadListener.hideLoading(); }//隐藏布局加载框
			}
		}, true);
	}
	
	/**勋章显示
	 * @param Rows 数据
	 * @param pullMore 是否加载更多*/
	private void updateView(final ArrayList<MedalListData.MedalItem> Rows, boolean pullMore) {
		// A pull-up appends below the existing rows, so each page forms its own rows. For example,
		// a page of 4 ends with a row holding one visible cell and two hidden cells, and the next
		// page starts a new row.
		if (!pullMore) { rootView.removeAllViews(); }//初次加载前先清除,避免重复显示
		
		if (Rows == null || Rows.isEmpty()) {
			if (!pullMore) {
				showEmptyView();
			} else {
				hasNextPage = false;//没有下一页
				refreshGroup.setMode(RefreshGroup.MODE_DOWN);//显示到没有更多数据模式
			}
		} else {
			//将连续的数据显示成如下形式
			//row1_0,row1_1,row1_2
			//row2_0,row2_1,row2_2
			//row3_0,row3_1,row3_2
			//parent view 每行的容器
			//child view 每个勋章的容器
			int size = Rows.size();
			int rowCol = 3;//每行显示个数
			// This rounds up the division: 15 items give 5 rows, and 16 items give 6 rows.
			int rankCol = size % rowCol == 0 ? (size / rowCol) : (size / rowCol + 1);//总行数
			
			int itemWidth = Utils.dipDimensionInteger(90);
			
			LayoutParams parentParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			LayoutParams childParams = new LayoutParams(itemWidth, LayoutParams.WRAP_CONTENT);
			//行与行之间的间距
			LayoutParams rankSpaceParams = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.dipDimensionInteger(20));
			//行内勋章之间的间距
			LayoutParams rowSpaceParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// Each row holds four weight-1 spacers around three fixed 90dp cells. The spacers
			// share the leftover width equally, so the columns are evenly spaced.
			rowSpaceParams.weight = 1;
			
			for (int i=0; i<rankCol; i++) {
				//行前间距
				rootView.addView(new LinearLayout(mActivity), rankSpaceParams);
				
				LinearLayout parent = new LinearLayout(mActivity);
				parent.setOrientation(LinearLayout.HORIZONTAL);
				parent.setGravity(Gravity.CENTER_VERTICAL);
				
				for (int j=0; j<rowCol; j++) {
					//排间距
					parent.addView(new LinearLayout(mActivity), rowSpaceParams);
					
					View itemView = null;
					int rowIndex = i * rowCol + j;//原始连续数据下标
					if (rowIndex < size) {
						itemView = createMedalView(Rows, rowIndex);
					}
					// Empty positions in the last row get an INVISIBLE placeholder, which still
					// takes up space. This keeps a short row's cells in the same columns as a full
					// row.
					if (itemView == null) {
						itemView = createMedalView(Rows, -1);
						itemView.setVisibility(View.INVISIBLE);
					}
					parent.addView(itemView, childParams);
				}
				
				//排间距
				parent.addView(new LinearLayout(mActivity), rowSpaceParams);
				
				rootView.addView(parent, parentParams);
			}
			
			//最后一行间距
			if (size < pageSize) {
				rootView.addView(new LinearLayout(mActivity), rankSpaceParams);
				
				hasNextPage = false;//没有下一页
				refreshGroup.setMode(RefreshGroup.MODE_DOWN);//显示到没有更多数据模式
			}
		}
	}
	
	/**无数据显示*/
	private void showEmptyView() {
		// This also removes any rows loaded by earlier pages.
		rootView.removeAllViews();//清空布局避免重复显示
		
		TextView emptyView = new TextView(mActivity);
		emptyView.setText("暂无勋章！");
		emptyView.setGravity(Gravity.CENTER);
		emptyView.setTextColor(mActivity.getResources().getColor(R.color.common_subtitle_color));
		emptyView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		params.topMargin = Utils.dipDimensionInteger(30);
		params.bottomMargin = Utils.dipDimensionInteger(30);
		rootView.addView(emptyView, params);
		
		hasNextPage = false;//没有下一页
		refreshGroup.setMode(RefreshGroup.MODE_DOWN);//显示到没有更多数据模式
	}
	
	/**勋章显示布局
	 * @param Rows 数据
	 * @param index 数据下标*/
	private View createMedalView(final ArrayList<MedalListData.MedalItem> Rows, int index) {
		View layout = View.inflate(mActivity, R.layout.item_medal, null);
		// An index of -1 or one out of range returns the bare inflated layout, with no data and no
		// click handler; the grid uses these as hidden placeholders.
		if (layout != null && index >= 0 && Rows != null && index < Rows.size()) {
			final MedalListData.MedalItem item = Rows.get(index);
			
			TextView medal_text = (TextView) layout.findViewById(R.id.medal_text);
			medal_text.setText(item.Medal);
			
			ImageView medal_img = (ImageView) layout.findViewById(R.id.medal_img);
			StyleHelper.setImage(medal_img, "", item.MedalImg, R.drawable.medal_default, mDrawablePullover, null, null);
			// A Status of "1" passes 1f to grayImageView; any other status passes 0f.
			Utils.grayImageView(medal_img, "1".equals(item.Status) ? 1f : 0f);//灰色处理
			
			final int finalIndex = index;
			layout.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					// Status "2" opens another MedalListActivity for the same uid in expired mode,
					// instead of the detail page.
					if ("2".equals(item.Status)) {//点击过期类型-布局跳转
						Intent intent = new Intent(mActivity, MedalListActivity.class);
						intent.putExtra(MedalListActivity.PARAMS_IS_OVERDUE, true);
						intent.putExtra(MedalListActivity.PARAMS_USER_ID, uid);
						mActivity.startActivity(intent);
					} else {//勋章待机说明页面
						Intent intent = new Intent(mActivity, MedalDetailActivity.class);
						// The detail page gets only the list from the page this cell was built
						// from, plus the cell's index within that list, not every medal loaded so
						// far.
						intent.putExtra(MedalDetailActivity.PARAMS_DATA, Rows);//勋章数据
						intent.putExtra(MedalDetailActivity.PARAMS_INDEX, finalIndex);//勋章数据对应下标	
						intent.putExtra(MedalDetailActivity.PARAMS_IS_OWN, isOwn);//是否是本人
						mActivity.startActivity(intent);
					}
				}
			});
		}
		return layout;
	}
}
