/*
 * Renders one row of a best-info ranking list from a StyleForm13 into a reusable vertical
 * LinearLayout, with the row chosen by the inherited position index. onCreate passes the form
 * object through getView, getFormView and getStyleFormView, and any object that is not a
 * StyleForm13 with the BEST_INFO_LIST style yields a null content view. On home forms each row
 * packs four entries into the item_best_info grid, and only the last row shows a 10dp spacer.
 * Otherwise each row is one item_best_info_ex entry with rank, avatar, name and praise count.
 * Tapping an entry, or its loaded avatar, opens the account center for that entry's UID.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obterix.move.R;
import com.obterix.move.account.AccountCenterActivity;
import com.obterix.move.drawable.StyleDrawableObserver;
import com.obterix.move.netprotocol.NdDataConst;
import com.obterix.move.pullover.DrawablePullover;
import com.obterix.move.style.form.StyleForm;
import com.obterix.move.style.form.StyleForm13;
import com.obterix.move.util.Log;
import com.obterix.move.util.Utils;
import com.obterix.move.view.StyleAvatarView;

public class StyleBestInfoFormView extends FormView {

	/**
	 * Returned as the content view; it is created on the first build and emptied with
	 * removeAllViews on later builds, so rebuilt rows never pile up.
	 */
	private LinearLayout mContentView;

	public StyleBestInfoFormView(Context context) {
		super(context);
	}

	public StyleBestInfoFormView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public Enum<?> getType() {
		return NdDataConst.FormStyle.BEST_INFO_LIST;
	}

	@Override
	public void clearQueryAndCache() {
		super.clearQueryAndCache();
	}

	@Override
	public <E> void onResume(E obj, Bundle bundle) {
		if (obj != null && obj instanceof StyleForm) {
		}
	}

	@Override
	public <E> void onCreate(E obj, Bundle bundle) {
		super.onCreate(obj, bundle);
		setContentView(getView(obj, bundle), new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Returns null when obj is not a StyleForm, and that null is what onCreate hands to
	 * setContentView.
	 */
	private <E> View getView(E obj, Bundle bundle) {
		View view = null;
		if (obj != null && obj instanceof StyleForm) {
			view = getFormView((StyleForm) obj, bundle);
		}
		return view;
	}

	/**
	 * Requires both the BEST_INFO_LIST style and the StyleForm13 subtype; a mismatch in either
	 * returns null.
	 */
	private View getFormView(StyleForm styleForm, Bundle bundle) {
		View view = null;
		if (styleForm != null
				&& styleForm.getFormStyle() == NdDataConst.FormStyle.BEST_INFO_LIST) {
			if (styleForm instanceof StyleForm13) {
				view = getStyleFormView((StyleForm13) styleForm, bundle);
			}
		}
		return view;
	}

	@SuppressWarnings("deprecation")
	private View getStyleFormView(StyleForm13 styleForm, Bundle bundle) {
		if (mContentView == null) {
			mContentView = new LinearLayout(getContext());
			mContentView.setOrientation(LinearLayout.VERTICAL);
		} else {
			mContentView.removeAllViews();
		}
		// With null or empty Rows the cleared container is still returned, so the row renders
		// empty.
		if (styleForm != null && styleForm.Rows != null
				&& !styleForm.Rows.isEmpty()) {
			View view = getItemView(styleForm);
			if (view != null) {
				addContentView(mContentView, view);
			}
		}
		return mContentView;
	}

	/**
	 * Builds the row for the inherited position, or returns null when position is past the last
	 * row. On home forms size becomes a count of four-entry lines rounded up: 9 entries give 9/4 =
	 * 2 with a remainder, so 3 lines, and position 2 is then the last line.
	 */
	private View getItemView(final StyleForm13 styleForm) {
		if (styleForm != null && styleForm.Rows != null) {
			int size = styleForm.Rows.size();
			// On the home page four entries share one line
			if (styleForm.IsHome) {
				if (size % 4 == 0) {
					size = size / 4;
				} else {
					size = size / 4 + 1;
				}
			}
			if (position < size) {
				boolean isLastLine = false;
				if (position == size - 1) {
					isLastLine = true;
				}
				LinearLayout layout = new LinearLayout(getActivity());
				layout.setBackgroundResource(R.color.common_background);
				layout.setOrientation(LinearLayout.VERTICAL);
				View child;
				if (styleForm.IsHome) {
					child = getChildView(styleForm);
					child.setBackgroundResource(R.color.common_item);
				} else {
					child = getChildViewEx(styleForm);
				}
				layout.addView(child, new FrameLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				View driver = new View(getActivity());
				// The 10dp spacer under the row shows only below the last home line; every other
				// row collapses it with GONE.
				driver.setVisibility((styleForm.IsHome && isLastLine) ? View.VISIBLE
						: View.GONE);
				layout.addView(
						driver,
						new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
								Utils.dipDimensionInteger(10)));
				return layout;
			}
		}
		return null;
	}

	/**
	 * Non-home layout holds one entry per row, read straight from Rows.get(position), so here
	 * position indexes entries rather than four-entry lines.
	 */
	private View getChildViewEx(final StyleForm13 styleForm) {
		View layout = View.inflate(getContext(), R.layout.item_best_info_ex,
				null);
		final Activity act = getActivity();
		final StyleForm13.BestInfoEntity entity = (StyleForm13.BestInfoEntity) styleForm.Rows
				.get(position);

		setSort(act, layout, entity.Seq);
		setAvatar(act, layout, entity.UImg, entity.UID, mDrawablePullover,
				mStyleDrawableObserver);
		setText(layout, R.id.name, entity.NickName, false);
		// PraiseNum is rendered as HTML while NickName stays plain text.
		setText(layout, R.id.text, entity.PraiseNum, true);
		layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AccountCenterActivity.gotoAccountCenter(act, entity.UID);
			}
		});
		return layout;
	}

	private View getChildView(final StyleForm13 styleForm) {

		// Fills the four cells of one home line; each cell index from 0 to 3 selects the matching
		// item0 to item3 views in item_best_info.
		View parent = View.inflate(getContext(), R.layout.item_best_info, null);

		setItemView(parent, 0, styleForm);
		setItemView(parent, 1, styleForm);
		setItemView(parent, 2, styleForm);
		setItemView(parent, 3, styleForm);

		return parent;
	}

	/**
	 * Cell index maps to entry position*4 + index; for example, position 2 with index 1 reads
	 * entry 9. Ids are looked up by name at run time. If an itemN, itemN_avatar, itemN_bg,
	 * itemN_name or itemN_count id is absent, findViewById returns null, the resulting exception
	 * is caught and logged, and the cell stays as inflated.
	 */
	private void setItemView(View parent, int index,
			final StyleForm13 styleForm) {
		try {
			if (parent != null) {
				int size = styleForm.Rows.size();
				int firstIndex = position * 4;

				int id = Utils.getResIdByName(getContext(), "id", "item"
						+ index);
				int image_id = Utils.getResIdByName(getContext(), "id", "item"
						+ index + "_avatar");
				int bg_id = Utils.getResIdByName(getContext(), "id", "item"
						+ index + "_bg");
				int name_id = Utils.getResIdByName(getContext(), "id", "item"
						+ index + "_name");
				int count_id = Utils.getResIdByName(getContext(), "id", "item"
						+ index + "_count");

				View item = parent.findViewById(id);
				final StyleAvatarView avatar = (StyleAvatarView) parent
						.findViewById(image_id);
				avatar.setDrawablePullover(mDrawablePullover);
				View bg = parent.findViewById(bg_id);
				TextView name = (TextView) parent.findViewById(name_id);
				TextView count = (TextView) parent.findViewById(count_id);

				if (firstIndex + index >= size) {
					item.setVisibility(View.INVISIBLE);
				} else {
					final StyleForm13.BestInfoEntity entity = (StyleForm13.BestInfoEntity) styleForm.Rows
							.get(firstIndex + index);
					item.setVisibility(View.VISIBLE);
					item.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							AccountCenterActivity.gotoAccountCenter(
									getActivity(), entity.UID);
						}
					});
					avatar.setAvatarUrl(entity.UImg);

					// Seq is parsed as an integer here. A non-numeric value throws, and the catch
					// below logs it, leaving this cell's background, name and count as inflated.
					int seq = Integer.parseInt(entity.Seq);
					// Ranks 1 to 3 get medal backgrounds; any other rank hides the background view
					// with INVISIBLE.
					if (seq == 1) {
						bg.setBackgroundResource(R.drawable.bg_first_rank);
						bg.setVisibility(View.VISIBLE);
					} else if (seq == 2) {
						bg.setBackgroundResource(R.drawable.bg_second_rank);
						bg.setVisibility(View.VISIBLE);
					} else if (seq == 3) {
						bg.setBackgroundResource(R.drawable.bg_third_rank);
						bg.setVisibility(View.VISIBLE);
					} else {
						bg.setVisibility(View.INVISIBLE);
					}
					name.setText(Html.fromHtml(entity.NickName));
					count.setText(Html.fromHtml(entity.PraiseNum));
				}
			}
		} catch (Exception e) {
			Log.e(e);
		}
	}

	/**
	 * Compares Seq as a string. "1" to "3" swap in a badge drawable and blank the text; any other
	 * value clears the background and shows Seq itself as text.
	 */
	private static void setSort(Activity act, View parent, String seq) {
		if (act != null && parent != null) {
			TextView sort = (TextView) parent.findViewById(R.id.sort);
			if (sort != null) {
				if ("1".equals(seq)) {
					sort.setBackgroundResource(R.drawable.ic_sort_1);
					sort.setText("");
				} else if ("2".equals(seq)) {
					sort.setBackgroundResource(R.drawable.ic_sort_2);
					sort.setText("");
				} else if ("3".equals(seq)) {
					sort.setBackgroundResource(R.drawable.ic_sort_3);
					sort.setText("");
				} else {
					sort.setBackgroundDrawable(null);
					sort.setText(seq + "");
				}
			}
		}
	}

	/**
	 * The placeholder drawable and selector are set before any URL. An entry with an empty image
	 * URL, or a call with no pullover, therefore keeps the default avatar and gets no avatar click
	 * listener, though the row's own listener still opens the account center.
	 */
	private static void setAvatar(final Activity act, View parent,
			String herf, final String uID,
			DrawablePullover mDrawablePullover,
			StyleDrawableObserver mStyleDrawableObserver) {
		if (act != null && parent != null) {
			StyleAvatarView avatarView = (StyleAvatarView) parent
					.findViewById(R.id.avatar);
			if (avatarView != null) {
				avatarView.setVisibility(View.VISIBLE);
				avatarView.setDefaultAvatarDrawable();
				avatarView.setDefaultAvatarSelector();
				if (!TextUtils.isEmpty(herf) && mDrawablePullover != null) {
					avatarView.setDrawableObserver(mStyleDrawableObserver);
					avatarView.setDrawablePullover(mDrawablePullover);
					avatarView.setAvatarUrl(herf);
					avatarView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							AccountCenterActivity.gotoAccountCenter(act, uID);
						}
					});
				}
			}
		}
	}

	/**
	 * Empty or null text clears the view instead of keeping the layout's text, and the view is
	 * made visible in both cases.
	 */
	private static void setText(View parent, int id, String text,
			boolean isHtml) {
		if (parent != null) {
			TextView view = (TextView) parent.findViewById(id);
			if (view != null) {
				if (TextUtils.isEmpty(text)) {
					view.setText("");
				} else {
					view.setText(isHtml ? Html.fromHtml(text) : text);
				}
				view.setVisibility(View.VISIBLE);
			}
		}
	}

	private void addContentView(LinearLayout parent, View view) {
		if (parent != null && view != null) {
			parent.addView(view, new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}
}
