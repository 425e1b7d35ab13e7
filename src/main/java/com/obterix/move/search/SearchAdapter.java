/*
 * Backs a search list that shows either keyword history rows or search results. setKeywordList and
 * setRows each store their list and set isHistory, which getCount, getItem and getView all
 * consult, so the last setter called decides what the list shows. History rows are built in code,
 * highlight the current keyword literally, and use a delete icon that removes the entry through
 * SearchHelper. Result rows are delegated to the road or the generic style view according to
 * SearchHelper's searchType.
 */
package com.obterix.move.search;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obterix.move.ApplicationInit;
import com.obterix.move.R;
import com.obterix.move.drawable.StyleDrawableObserver;
import com.obterix.move.pullover.DataPullover;
import com.obterix.move.pullover.DrawablePullover;
import com.obterix.move.style.form.StyleForm;
import com.obterix.move.style.form.StyleForm16;
import com.obterix.move.style.form.StyleForm9;
import com.obterix.move.style.view.StyleRoadFormView;
import com.obterix.move.style.view.StyleSearchFormView;
import com.obterix.move.util.FontsOverride;
import com.obterix.move.util.Log;
import com.obterix.move.util.Utils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchAdapter extends BaseAdapter {
	private ArrayList<SearchData> keywordList;
	private ArrayList<StyleForm.ItemEntity> Rows;

	/**
	 * True selects keywordList and false selects Rows. The adapter starts in history mode.
	 */
	private boolean isHistory = true;
	/**
	 * The current input text. When it is empty, history rows show a delete icon; otherwise matches
	 * are highlighted and the icon is hidden.
	 */
	private String keyword;

	private Activity mActivity;
	private DataPullover mDataPullover;
	private DrawablePullover mDrawablePullover;
	private StyleDrawableObserver mStyleDrawableObserver;
	private SearchHelper mSearchHelper;

	/**
	 * Passed only to road result rows.
	 */
	private boolean isFromRiding = false;

	/**
	 * <br>
	 * 创建一个新的实例 SearchAdapter.
	 * 
	 * @param activity
	 * @param mDataPullover
	 * @param mDrawablePullover
	 * @param mStyleDrawableObserver
	 * @param mSearchHelper
	 */
	public SearchAdapter(Activity activity, DataPullover mDataPullover,
			DrawablePullover mDrawablePullover,
			StyleDrawableObserver mStyleDrawableObserver,
			SearchHelper mSearchHelper) {
		super();
		this.mActivity = activity;
		this.mDataPullover = mDataPullover;
		this.mDrawablePullover = mDrawablePullover;
		this.mStyleDrawableObserver = mStyleDrawableObserver;
		this.mSearchHelper = mSearchHelper;
	}

	/**
	 * @return keyword : 获得字段keyword
	 */
	public String getKeyword() {
		return keyword;
	}

	/**
	 * @param keyword
	 *            : 设置字段keyword.
	 */
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	/**
	 * @param keywordList
	 *            : 设置字段keywordList.
	 */
	public void setKeywordList(ArrayList<SearchData> keywordList) {
		this.keywordList = keywordList;
		this.isHistory = true;
	}

	public void setRows(ArrayList<StyleForm.ItemEntity> Rows) {
		this.Rows = Rows;
		this.isHistory = false;
	}

	@Override
	public int getCount() {
		if (isHistory) {
			return keywordList == null ? 0 : keywordList.size();
		} else {
			return Rows == null ? 0 : Rows.size();
		}
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null or empty list; otherwise position must be in range.
		if (isHistory) {
			return keywordList == null || keywordList.isEmpty() ? null
					: keywordList.get(position);
		} else {
			return Rows == null || Rows.isEmpty() ? null : Rows.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		return isHistory ? getHistoryItemView(position, convertView)
				: getSearchItemView(position, convertView);
	}

	/**
	 * Builds a new row on every call without reusing convertView. The row is a 53dp FrameLayout
	 * holding the full-width keyword text, a 48dp delete icon pinned to the right, and a 2dp
	 * divider at the top that is hidden for the first row.
	 */
	private View getHistoryItemView(final int position, View convertView) {
		int left = Utils.dipDimensionInteger(18.5f);
		int deleView_left_top_bottom = Utils.dipDimensionInteger(15f);

		FrameLayout layout = new FrameLayout(mActivity);
		int view_height = Utils.dipDimensionInteger(53f);
		final int deleteViewWitdh = Utils.dipDimensionInteger(48f);
		FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				view_height);

		TextView mKeywordTV = FontsOverride.createTextView(mActivity);
		mKeywordTV.setId(1000);
		mKeywordTV.setGravity(Gravity.CENTER_VERTICAL);
		mKeywordTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14F);
		mKeywordTV.setSingleLine();
		mKeywordTV.setEllipsize(TextUtils.TruncateAt.END);
		mKeywordTV.setBackgroundResource(R.drawable.item_selector);
		layout.addView(mKeywordTV, lp1);

		FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(deleteViewWitdh, view_height);
		lp2.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		ImageView mDeleteImg = new ImageView(mActivity);
		mDeleteImg.setId(2000);
		// Padding of 15dp on three sides and 18.5dp on the right keeps the icon clear of the row
		// edge.
		mDeleteImg.setPadding(deleView_left_top_bottom,
				deleView_left_top_bottom, left, deleView_left_top_bottom);
		mDeleteImg.setImageResource(R.drawable.searchbook_history_selector);
		layout.addView(mDeleteImg, lp2);

		FrameLayout.LayoutParams lp3 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				Utils.dipDimensionInteger(2f));

		View divider = new View(mActivity);
		divider.setId(1001);
		divider.setBackgroundResource(R.color.common_background);
		layout.addView(divider, lp3);

		divider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);

		SearchData data = keywordList.get(position);
		// The clicked entry comes from the icon's tag, which is set only when no keyword is typed.
		// The handler removes the entry from the database and from the list, and asks
		// SearchInputActivity to hide its footer once the list is empty. It then re-enters history
		// mode and refreshes.
		mDeleteImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getTag() == null) {
					return;
				}
				SearchData key = (SearchData) v.getTag();
				if (!TextUtils.isEmpty(key.keyword)) {
					mSearchHelper.deleteKeyWord(key.keyword);
					keywordList.remove(key);
					if (keywordList == null || keywordList.size() == 0) {
						if (mActivity instanceof SearchInputActivity) {
							((SearchInputActivity) mActivity).hideFootView();
						}
					}
				}
				setKeywordList(keywordList);
				notifyDataSetChanged();
			}
		});

		switch (data.type) {
		// Placeholder rows from SearchHelper are blank, with no icon, no delete button and no tag.
		case SearchData.TYPE_UNKNOWN:
			mKeywordTV.setCompoundDrawables(null, null, null, null);
			mKeywordTV.setGravity(Gravity.CENTER_VERTICAL
					| Gravity.LEFT);
			mKeywordTV.setText("");
			mDeleteImg.setVisibility(View.GONE);
			layout.setTag(null);
			break;
		case SearchData.TYPE_HISTORY:
		case SearchData.TYPE_SERVICE:
		case SearchData.TYPE_DELETE:
			if (data.type == SearchData.TYPE_HISTORY
					|| data.type == SearchData.TYPE_SERVICE) {
				
				// History entries, and every entry while no keyword is typed, use the history
				// icon. Only service entries during a search get the search icon.
				int resID = R.drawable.icon_search;
				if (data.type == SearchData.TYPE_HISTORY
						|| TextUtils.isEmpty(keyword)) {
					resID = R.drawable.search_history_unsel;
				}
				Drawable icon = ApplicationInit.baseContext.getResources()
						.getDrawable(resID);
				mKeywordTV.setCompoundDrawablesWithIntrinsicBounds(icon,
												null, null, null);
				// Rounds 8dp to the nearest pixel: at density 1.5, 12.0 + 0.5 truncates to 12.
				int cdPad = (int) (Utils.getRawSize(TypedValue.COMPLEX_UNIT_DIP, 8.0f) + 0.5);
				mKeywordTV.setCompoundDrawablePadding(cdPad);
				mKeywordTV.setGravity(Gravity.CENTER_VERTICAL
						| Gravity.LEFT);
				if (TextUtils.isEmpty(keyword)) {
					mKeywordTV.setText(data.keyword);
					mDeleteImg.setVisibility(View.VISIBLE);
					mDeleteImg.setTag(data);
				} else { 
					SpannableString builder = new SpannableString(data.keyword);
					try {
						// The keyword is matched literally, not as a regular expression
						Pattern pattern = Pattern.compile(Pattern.quote(keyword));
						
						Matcher matcher = pattern.matcher(builder);
						// Each literal match is coloured and bolded. For keyword "ab" and entry
						// "abcab", the spans cover [0,2) and [3,5).
						while (matcher.find()) {

							int highlightColorId = R.color.common_color;
							ForegroundColorSpan span = new ForegroundColorSpan(ApplicationInit.baseContext
									.getResources().getColor(highlightColorId));
							builder.setSpan(span, matcher.start(), matcher.end(),
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							// A relative size of 1.0 leaves the text size unchanged. The span only
							// serves to turn on fake bold for both drawing and measuring, so the
							// measured width matches the bold glyphs.
							RelativeSizeSpan sizeSpan=new RelativeSizeSpan(1.0f){
								@Override
								public void updateDrawState(TextPaint ds) {
									super.updateDrawState(ds);
									ds.setFakeBoldText(true); //TextView 加粗显示
								}
								
								@Override
								public void updateMeasureState(TextPaint ds) {
									super.updateMeasureState(ds);
									ds.setFakeBoldText(true); //EditText 加粗显示
								}
							};
							builder.setSpan(sizeSpan, matcher.start(), matcher.end(),
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
					} catch (Exception e) {
						Log.d("$$$ Pattern throw Exception");
					}
					mKeywordTV.setText(builder);
					mDeleteImg.setVisibility(View.GONE);
				}

				mKeywordTV.setTextColor(ApplicationInit.baseContext
						.getResources().getColor(R.color.common_subtitle_color));
			} else if (data.type == SearchData.TYPE_DELETE) {
				mKeywordTV.setCompoundDrawables(null, null, null, null);
				mKeywordTV.setGravity(Gravity.CENTER);
				mDeleteImg.setVisibility(View.GONE);
				mKeywordTV.setText(data.keyword);
				mKeywordTV.setTextColor(ApplicationInit.baseContext.getResources()
						.getColor(R.color.common_subtitle_color));
			}

			// The left padding is 22.5dp, rounded the same way: at density 2, 45 + 0.5 truncates
			// to 45. The right padding adds the icon's side paddings so the text stops before the
			// delete icon.
			int lrPad = (int) (Utils.getRawSize(TypedValue.COMPLEX_UNIT_DIP,
					22.5f) + 0.5);
			mKeywordTV.setPadding(lrPad, 0, left
					+ deleView_left_top_bottom, 0);
			// Every row except placeholders carries its SearchData as the layout tag.
			layout.setTag(data);
			break;
		default:
			break;
		}

		return layout;
	}

	/**
	 * In road search mode, items are cast to road entities and isFromRiding is also passed;
	 * otherwise they are generic search entities. Both views are told whether the row is the last
	 * one. Any exception, including a failed cast, is logged and yields null.
	 */
	private View getSearchItemView(final int position, View convertView) {
		try {
			return mSearchHelper != null
					&& mSearchHelper.searchType == SearchHelper.SEARCH_TYPE_ROAd ? StyleRoadFormView
					.getItemView(mActivity, mDataPullover, mDrawablePullover,
							mStyleDrawableObserver,
							(StyleForm16.RoadEntity) getItem(position),
							position == getCount() - 1, isFromRiding)
					: StyleSearchFormView.getItemView(mActivity,
							mDrawablePullover, mStyleDrawableObserver,
							(StyleForm9.SearchEntity) getItem(position),
							position == getCount() - 1);
		}catch (Exception e) {
			Log.e(e);
			return null;
		}

	}
	
	public void setIsFromRiding(boolean isFromRiding) {
		this.isFromRiding = isFromRiding;
	}

}
