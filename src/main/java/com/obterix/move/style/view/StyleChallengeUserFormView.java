/*
 * Renders one ranked user from a StyleForm10 with the CHALLENGE_USER_LIST style, chosen by the
 * inherited position index, into a reusable vertical LinearLayout followed by a footer. onCreate
 * routes the form through getView, getFormView and getStyleFormView, and any other form yields a
 * null content view. Each row shows a rank badge or number, an avatar, the nickname and
 * NowKilometers rendered as HTML. Tapping the row, or a loaded avatar, opens the account center
 * for the user's UID.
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
import com.obterix.move.style.form.StyleForm10;
import com.obterix.move.view.StyleAvatarView;

public class StyleChallengeUserFormView extends FormView {

	/**
	 * Created once and emptied with removeAllViews on each rebuild, so the row and footer are
	 * never added twice.
	 */
	private LinearLayout mContentView;

	public StyleChallengeUserFormView(Context context) {
		super(context);
	}

	public StyleChallengeUserFormView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public Enum<?> getType() {
		return NdDataConst.FormStyle.CHALLENGE_USER_LIST;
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

	private <E> View getView(E obj, Bundle bundle) {
		View view = null;
		if (obj != null && obj instanceof StyleForm) {
			view = getFormView((StyleForm) obj, bundle);
		}
		return view;
	}

	private View getFormView(StyleForm styleForm, Bundle bundle) {
		View view = null;
		if (styleForm != null
				&& styleForm.getFormStyle() == NdDataConst.FormStyle.CHALLENGE_USER_LIST) {
			if (styleForm instanceof StyleForm10) {
				view = getStyleFormView((StyleForm10) styleForm, bundle);
			}
		}
		return view;
	}

	@SuppressWarnings("deprecation")
	private View getStyleFormView(StyleForm10 styleForm, Bundle bundle) {
		if (mContentView == null) {
			mContentView = new LinearLayout(getContext());
			mContentView.setOrientation(LinearLayout.VERTICAL);
		} else {
			mContentView.removeAllViews();
		}
		// The footer is added whenever Rows is non-empty, even if position is out of range or the
		// entry has another type. Null or empty Rows return the cleared container alone.
		if (styleForm != null && styleForm.Rows != null
				&& !styleForm.Rows.isEmpty()) {
			int size = styleForm.Rows.size();
			if (position < size) {
				StyleForm.ItemEntity tempEntity = styleForm.Rows.get(position);
				if (tempEntity != null
						&& tempEntity instanceof StyleForm10.ChallengeUserEntity) {
					addContentView(
							mContentView,
							getItemView(
									getActivity(),
									(StyleForm10.ChallengeUserEntity) tempEntity,
									mDrawablePullover, mStyleDrawableObserver));
				}
			}
			addFooterView(mContentView);
		}
		return mContentView;
	}

	/**
	 * Static, and takes the activity, pullover and observer as arguments, so it builds a row
	 * without an instance of this view. entity must be non-null, since its fields are read
	 * directly.
	 */
	public static View getItemView(final Activity act,
			final StyleForm10.ChallengeUserEntity entity,
			DrawablePullover mDrawablePullover,
			StyleDrawableObserver mStyleDrawableObserver) {
		View layout = View
				.inflate(act, R.layout.layout_challenge_user, null);
		setSort(act, layout, entity.Seq);
		setAvatar(act, layout, entity.UImg, entity.UID, mDrawablePullover,
				mStyleDrawableObserver);
		setText(layout, R.id.name, entity.NickName, false);
		setText(layout, R.id.text, entity.NowKilometers, true);
		layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AccountCenterActivity.gotoAccountCenter(act, entity.UID);
			}
		});
		return layout;
	}

	/**
	 * Here Seq is an int. Values 1 to 3 show badge drawables with blank text; any other value,
	 * including 0 or negatives, clears the background and shows the number, so 7 displays "7".
	 */
	private static void setSort(Activity act, View parent, int seq) {
		if (act != null && parent != null) {
			TextView sort = (TextView) parent.findViewById(R.id.sort);
			if (sort != null) {
				if (seq == 1) {
					sort.setBackgroundResource(R.drawable.ic_sort_1);
					sort.setText("");
				} else if (seq == 2) {
					sort.setBackgroundResource(R.drawable.ic_sort_2);
					sort.setText("");
				} else if (seq == 3) {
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
	 * The default avatar and selector are applied first. The URL, observer and avatar click
	 * listener are set only when the URL is non-empty and a pullover exists.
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
	 * Empty or null text clears the view rather than keeping the layout's text, and the view is
	 * made visible either way.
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
