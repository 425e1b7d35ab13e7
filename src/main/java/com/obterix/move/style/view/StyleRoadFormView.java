/*
 * Builds the vertical content for one best-road list entry: onCreate passes the data through
 * getView and getFormView, which accept only a StyleForm16 whose form style is BEST_ROAD_LIST.
 * getStyleFormView then takes the row at the inherited position and places it inside a reused
 * LinearLayout. The static getItemView fills that row with title, author avatar, road id,
 * distance, climb and picture, and wires two taps that hand the road id to RoadHelper. Whether the
 * host is a RoadListActivity in riding mode is read once and carried into both taps.
 */
package com.obterix.move.style.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obterix.move.R;
import com.obterix.move.account.AccountCenterActivity;
import com.obterix.move.drawable.StyleDrawableObserver;
import com.obterix.move.netprotocol.NdDataConst;
import com.obterix.move.pullover.DataPullover;
import com.obterix.move.pullover.DrawablePullover;
import com.obterix.move.road.RoadHelper;
import com.obterix.move.road.RoadListActivity;
import com.obterix.move.style.StyleHelper;
import com.obterix.move.style.form.StyleForm;
import com.obterix.move.style.form.StyleForm16;
import com.obterix.move.util.Log;
import com.obterix.move.util.MathUtils;
import com.obterix.move.view.StyleAvatarView;

public class StyleRoadFormView extends FormView {

	/**
	 * Container kept across onCreate calls; it is cleared rather than recreated, and
	 * getStyleFormView adds at most one row to it.
	 */
	private LinearLayout mContentView;

	public StyleRoadFormView(Context context) {
		super(context);
	}

	public StyleRoadFormView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public Enum<?> getType() {
		// Same style value that getFormView checks the data against.
		return NdDataConst.FormStyle.BEST_ROAD_LIST;
	}

	@Override
	public void clearQueryAndCache() {
		super.clearQueryAndCache();
	}

	@Override
	public <E> void onResume(E data, Bundle args) {
		if (data != null && data instanceof StyleForm) {
		}
	}

	@Override
	public <E> void onCreate(E data, Bundle args) {
		super.onCreate(data, args);
		// getView returns null when the data is not a StyleForm16 with the BEST_ROAD_LIST style,
		// so setContentView can receive null here.
		setContentView(getView(data, args), new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
	}

	private <E> View getView(E data, Bundle args) {
		View view = null;
		if (data != null && data instanceof StyleForm) {
			StyleForm styleForm = (StyleForm) data;
			view = getFormView(styleForm, args);
		}
		return view;

	}

	private View getFormView(StyleForm data, Bundle args) {
		View view = null;
		if (data != null
				&& data.getFormStyle() == NdDataConst.FormStyle.BEST_ROAD_LIST) {
			if (data instanceof StyleForm16) {
				view = getStyleFormView((StyleForm16) data, args);
			}
		}
		return view;
	}

	private View getStyleFormView(StyleForm16 form, Bundle args) {
		if (mContentView == null) {
			mContentView = new LinearLayout(getContext());
			mContentView.setOrientation(LinearLayout.VERTICAL);
		} else {
			// Clearing the old children keeps a second onCreate from stacking a stale row above
			// the new one.
			mContentView.removeAllViews();
		}
		if (form != null && form.Rows != null && !form.Rows.isEmpty()) {
			int count = form.Rows.size();
			// Only the row at the inherited position is shown; with 3 rows, position 3 or more
			// leaves the container empty.
			if (position < count) {
				StyleForm.ItemEntity tempEntity = form.Rows.get(position);
				if (tempEntity != null
						&& tempEntity instanceof StyleForm16.RoadEntity) {
					Activity mActivity = getActivity();
					// Riding mode stays false unless the host activity is a RoadListActivity,
					// whose flag is copied and later passed to both click handlers.
					boolean isFromRiding = false;
					if (mActivity instanceof RoadListActivity) {
						isFromRiding = ((RoadListActivity) mActivity).isFromRiding;
					}
					addContentView(
							mContentView,
							getItemView(mActivity, mDataPullover,
									mDrawablePullover, mStyleDrawableObserver,
									(StyleForm16.RoadEntity) tempEntity,
									isLastItem(position, count), isFromRiding));
				}
			}
		}
		return mContentView;
	}

	/**
	 * Static, so it depends only on its arguments: it inflates item_road_info and fills it from
	 * entity, and a null entity gets back the bare inflated layout with no text or listeners.
	 */
	public static View getItemView(final Activity mActivity,
			final DataPullover mDataPullover, DrawablePullover mDrawablePullover,
			StyleDrawableObserver mStyleDrawableObserver,
			final StyleForm16.RoadEntity entity, boolean isLastItem,final boolean isFromRiding) {
		View layout = View.inflate(mActivity, R.layout.item_road_info, null);
		if (layout != null && entity != null) {
			setText(layout, R.id.title, entity.RCTitle, false);
			setAvatar(mActivity, layout, entity.UImg, entity.UID,
					mDrawablePullover, mStyleDrawableObserver);
			setText(layout, R.id.name, entity.NickName, false);
			setText(layout, R.id.road_id, entity.RCID, false);
			// Distance is divided by 1000 before formatting, while climb is not; a Distance of
			// "12500" reaches MathUtils.formatDouble as 12.5 and a Cumulativerise of "340" as 340.
			setText(layout, R.id.distance, format(entity.Distance, true), false);
			setText(layout, R.id.climb, format(entity.Cumulativerise, false),
					false);
			setImage(layout, R.id.image, entity.ImgUrl, mDrawablePullover,
					mStyleDrawableObserver);
			// The layout must contain btn_next; that button fetches and uses the road through
			// RoadHelper.getRoadDataAndUse, while a tap elsewhere on the row opens the road
			// detail, and both pass the riding flag.
			layout.findViewById(R.id.btn_next).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							RoadHelper.getRoadDataAndUse(mActivity, entity.RCID,mDataPullover,isFromRiding);
						}
					});
			layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					RoadHelper.gotoDetail(mActivity, entity.RCID,isFromRiding);
				}
			});
		}
		return layout;
	}

	// Formats a numeric string, optionally dividing by 1000; falls back to "0" on parse errors
	private static String format(String final_value, boolean convertUnit) {
		// Starting at "0" means a null or non-numeric string, which makes Double.valueOf throw,
		// yields "0" once the exception is logged.
		String distance = "0";
		try {
			double value = Double.valueOf(final_value);
			if (convertUnit) {
				value = value / 1000;
			}
			distance = MathUtils.formatDouble(value);
		} catch (Exception e) {
			Log.e(e);
		}
		return distance;
	}

	private static void setImage(View layout, int img, String href,
			DrawablePullover mDrawablePullover,
			StyleDrawableObserver mStyleDrawableObserver) {
		// A zero view id is skipped; the URL, pullover and observer go to StyleHelper.setImage,
		// which does the loading.
		if (layout != null && img != 0) {
			ImageView imageView = (ImageView) layout.findViewById(img);
			if (imageView != null) {
				StyleHelper.setImage(imageView, "", href, 0, mDrawablePullover,
						mStyleDrawableObserver, null);
			}
		}
	}

	private static void setAvatar(final Activity act, View layout,
			final String herf, final String uID,
			DrawablePullover mDrawablePullover,
			StyleDrawableObserver mStyleDrawableObserver) {
		if (act != null && layout != null) {
			StyleAvatarView avatar = (StyleAvatarView) layout
					.findViewById(R.id.avatar);
			if (avatar != null) {
				// The default drawable and selector are applied first, so the avatar shows a
				// placeholder when the URL is empty or there is no pullover; only with both does
				// it load the URL and open uID's account center on tap.
				avatar.setVisibility(View.VISIBLE);
				avatar.setDefaultAvatarDrawable();
				avatar.setDefaultAvatarSelector();
				if (!TextUtils.isEmpty(herf) && mDrawablePullover != null) {
					avatar.setDrawableObserver(mStyleDrawableObserver);
					avatar.setDrawablePullover(mDrawablePullover);
					avatar.setAvatarUrl(herf);
					avatar.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							AccountCenterActivity.gotoAccountCenter(act, uID);
						}
					});
				}
			}
		}
	}

	private static void setText(View layout, int stringId, String text,
			boolean isHtml) {
		if (layout != null) {
			TextView tv = (TextView) layout.findViewById(stringId);
			if (tv != null) {
				// Null or empty text clears the view instead of keeping the layout's text, and the
				// view is made visible either way.
				if (TextUtils.isEmpty(text)) {
					tv.setText("");
				} else {
					tv.setText(isHtml ? Html.fromHtml(text) : text);
				}
				tv.setVisibility(View.VISIBLE);
			}
		}
	}

	private void addContentView(LinearLayout mContentView, View contentView) {
		if (mContentView != null && contentView != null) {
			// Each row spans the full width and wraps its own height.
			mContentView.addView(contentView, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}

}
