/*
 * Renders one challenge entry from a StyleForm8 with the CHALLENGE_LIST style, chosen by the
 * inherited position index, inside a reusable vertical LinearLayout. onCreate routes the form
 * through getView, getFormView and getStyleFormView, and any other form yields a null content
 * view. Each entry shows a medal image, title, HTML introduction and remaining time, join count
 * and a status marker. Tapping an entry hands its DekaronHref to Utils.hrefTurnActivity.
 */
package com.obterix.move.style.view;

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
import com.obterix.move.netprotocol.NdDataConst;
import com.obterix.move.style.StyleHelper;
import com.obterix.move.style.form.StyleForm;
import com.obterix.move.style.form.StyleForm8;
import com.obterix.move.util.Utils;

public class StyleChallengeFormView extends FormView {

	/**
	 * Created once and emptied with removeAllViews on each rebuild, so old rows and footers do not
	 * accumulate.
	 */
	private LinearLayout mContentView;

	public StyleChallengeFormView(Context context) {
		super(context);
	}

	public StyleChallengeFormView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public Enum<?> getType() {
		return NdDataConst.FormStyle.CHALLENGE_LIST;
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
				&& styleForm.getFormStyle() == NdDataConst.FormStyle.CHALLENGE_LIST) {
			if (styleForm instanceof StyleForm8) {
				view = getStyleFormView((StyleForm8) styleForm, bundle);
			}
		}
		return view;
	}

	@SuppressWarnings("deprecation")
	private View getStyleFormView(StyleForm8 styleForm, Bundle bundle) {
		if (mContentView == null) {
			mContentView = new LinearLayout(getContext());
			mContentView.setOrientation(LinearLayout.VERTICAL);
		} else {
			mContentView.removeAllViews();
		}
		// Whenever Rows is non-empty the footer is appended, even when position is past the end
		// and no entry was added. Null or empty Rows return the cleared container with no footer.
		if (styleForm != null && styleForm.Rows != null
				&& !styleForm.Rows.isEmpty()) {
			int size = styleForm.Rows.size();
			if (position < size) {
				StyleForm.ItemEntity tempEntity = styleForm.Rows.get(position);
				// Entries of any other ItemEntity subtype, or null entries, are skipped, leaving
				// only the footer.
				if (tempEntity != null
						&& tempEntity instanceof StyleForm8.ChallengeEntity) {
					addContentView(
							mContentView,
							getItemView(
									(StyleForm8.ChallengeEntity) tempEntity,
									isLastItem(position, size)));
				}
			}
			addFooterView(mContentView);
		}
		return mContentView;
	}

	public View getItemView(final StyleForm8.ChallengeEntity entity,
			boolean isLast) {
		View layout = View.inflate(getActivity(), R.layout.layout_challenge,
				null);
		if (entity != null) {
			setImage(layout, R.id.img, entity.MedalImg);
			setUserStatus(layout, entity.UserStatus);
			setText(layout, R.id.title, entity.Title, false);
			setText(layout, R.id.introduction, entity.Introduction, true);
			setText(layout, R.id.residualTime, entity.ResidualTime, true);
			setText(layout, R.id.joinNum, entity.JoinNum, false);
			layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Utils.hrefTurnActivity(getActivity(), entity.DekaronHref);
				}
			});
		}
		return layout;
	}

	/**
	 * Status "1" shows the status view and "2" shows the complete view. Any other value, including
	 * null, hides both.
	 */
	private void setUserStatus(View parent, String userStatus) {
		if (parent != null) {
			if ("1".equals(userStatus)) {
				parent.findViewById(R.id.status).setVisibility(View.VISIBLE);
				parent.findViewById(R.id.complete).setVisibility(View.GONE);
			} else if ("2".equals(userStatus)) {
				parent.findViewById(R.id.status).setVisibility(View.GONE);
				parent.findViewById(R.id.complete).setVisibility(View.VISIBLE);
			} else {
				parent.findViewById(R.id.status).setVisibility(View.GONE);
				parent.findViewById(R.id.complete).setVisibility(View.GONE);
			}
		}
	}

	private void setImage(View parent, int id, String url) {
		if (parent != null && id != 0) {
			ImageView img = (ImageView) parent.findViewById(id);
			if (img != null) {
				// Loading goes through StyleHelper with medal_default as the resource argument and
				// the inherited pullover and observer.
				StyleHelper.setImage(img, "", url, R.drawable.medal_default,
						mDrawablePullover, mStyleDrawableObserver, null);
			}
		}
	}

	/**
	 * Empty text or a zero id changes nothing, so the view keeps whatever text and visibility the
	 * layout gave it.
	 */
	private static void setText(View parent, int id, String text,
			boolean isHtml) {
		if (parent != null && id != 0 && !TextUtils.isEmpty(text)) {
			TextView view = (TextView) parent.findViewById(id);
			if (view != null) {
				view.setText(isHtml ? Html.fromHtml(text) : text);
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
