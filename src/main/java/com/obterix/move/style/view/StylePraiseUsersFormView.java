/*
 * Renders one entry in a list of users who gave praise. onCreate passes the data through getView
 * and getFormView, which accept only a StyleForm5 whose style is PRAISE_USERS, and
 * getStyleFormView builds the content. mContentView is created once and cleared on each later
 * build, then holds the single PraiseItem at index position of Rows and a footer from
 * addFooterView. The entry shows avatar, nickname, level badge and gender icon, with a divider
 * unless it is the last row. Tapping the row, or the avatar when it has an image URL, opens that
 * user's account centre.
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
import com.obterix.move.account.AccountCenterActivity;
import com.obterix.move.level.LevelUtils;
import com.obterix.move.netprotocol.NdDataConst;
import com.obterix.move.style.form.StyleForm;
import com.obterix.move.style.form.StyleForm5;
import com.obterix.move.util.Utils;
import com.obterix.move.view.StyleAvatarView;

/**
 * 点赞用户列表
 */
public class StylePraiseUsersFormView extends FormView {
	/**
	 * Vertical container handed to setContentView; kept between builds and emptied before each
	 * refill.
	 */
	private LinearLayout mContentView;
	
    public StylePraiseUsersFormView(Context context) {
		super(context);
	}

	public StylePraiseUsersFormView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public Enum<?> getType() {
		return NdDataConst.FormStyle.PRAISE_USERS;
	}

	@Override
	public void clearQueryAndCache() {
		super.clearQueryAndCache();
	}

	@Override
	public <E> void onResume(E model, Bundle bundle) {
		if (null != model && model instanceof StyleForm) {
			
		}
	}

	@Override
	public <E> void onCreate(E data, Bundle bundle) {
		super.onCreate(data, bundle);
		setContentView(getView(data, bundle),
				new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
	}

	private <E> View getView(E data, Bundle bundle) {
		View result = null;
		if (data != null && data instanceof StyleForm) {
			result = getFormView((StyleForm) data, bundle);
		}
		return result;
	}

	/**
	 * 根据formStyle返回添加Style View
	 * 
	 * @param mStyleForm
	 * @return
	 */
	private View getFormView(StyleForm mStyleForm, Bundle bundle) {
		View view = null;
		if (mStyleForm != null && mStyleForm.getFormStyle() == NdDataConst.FormStyle.PRAISE_USERS
				&& mStyleForm instanceof StyleForm5) {
			view = getStyleFormView((StyleForm5) mStyleForm, bundle);
		}
		return view;

	}

	private View getStyleFormView(StyleForm5 styleForm, Bundle bundle) {
		if (mContentView == null) {
			mContentView = new LinearLayout(getContext());
			mContentView.setOrientation(LinearLayout.VERTICAL);
		} else {
			mContentView.removeAllViews();
		}
		// With a null form or empty Rows the container is returned empty and no footer is added.
		if (styleForm != null && styleForm.Rows != null && !styleForm.Rows.isEmpty()) {
			int size = styleForm.Rows.size();
			// position indexes Rows; past the end no entry is drawn, but the footer is still
			// added.
			if (position < size) {
				final StyleForm.ItemEntity tempEntity = styleForm.Rows.get(position);
				// Entries that are not PraiseItem are skipped without adding a row.
				if (tempEntity != null && tempEntity instanceof StyleForm.PraiseItem) {
					addContentView(mContentView,
							getItemView((StyleForm.PraiseItem) tempEntity, isLastItem(position, size)));
				}
			}
			addFooterView(mContentView);
		}
		return mContentView;
	}

	private View getItemView(final StyleForm.PraiseItem mPraiseItem, boolean isLast) {
		// mPraiseItem is dereferenced without a check, and getStyleFormView only passes one that
		// passed its null test.
		View psView = View.inflate(getContext(), R.layout.layout_user, null);
		setAuthorImg(psView, R.id.avatar, mPraiseItem.UImg, mPraiseItem.UID);
		setText(psView, R.id.name, mPraiseItem.NickName, false);
		// If getLevelResId returns 0, setImage ignores it and the badge view stays as inflated.
		setImage(psView, R.id.level, LevelUtils.getLevelResId(mPraiseItem.LevelID));
		// USex 2 picks the girl icon; every other value, including 0, shows the boy icon.
		setImage(psView, R.id.age, (mPraiseItem.USex == 2 ? R.drawable.ic_gender_girl : R.drawable.ic_gender_boy));
		// isLast comes from isLastItem(position, size), so only the final row hides its divider.
		showDivide(psView, R.id.driver, !isLast);
		psView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AccountCenterActivity.gotoAccountCenter(getActivity(),mPraiseItem.UID);
			}
		});
		return psView;
	}
	
	private void setAuthorImg(View view, int resId, String herf, final String uID) {
		if (view == null || resId == 0) {
			return;
		}
		StyleAvatarView avatarView = (StyleAvatarView) view.findViewById(resId);
		if (avatarView != null) {
			avatarView.setVisibility(View.VISIBLE);
			// The default avatar and selector are set first, so a missing URL or pullover still
			// leaves a placeholder showing.
			avatarView.setDefaultAvatarDrawable();
			avatarView.setDefaultAvatarSelector();
			// The remote image and the avatar's own click handler are set only when there is a
			// non-empty URL and a pullover to load it.
			if(!TextUtils.isEmpty(herf)&&mDrawablePullover!=null){
				avatarView.setDrawableObserver(mStyleDrawableObserver);
				avatarView.setDrawablePullover(mDrawablePullover);
				avatarView.setAvatarUrl(herf);
				avatarView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						AccountCenterActivity.gotoAccountCenter(getActivity(), uID);
					}
				});
			}
		}
	}

	/**
	 * 设置文字内容（如果包含html标签，转为富文本）
	 * 
	 * @param parent
	 *            父View
	 * @param resId
	 *            文字显示的VIEW的ID
	 * @param s
	 *            文字内容
	 * @param needHtml
	 *            是否是HTML
	 */
	private void setText(View parent, int resId, String s, boolean needHtml) {
		if (parent == null || resId == 0 || TextUtils.isEmpty(s)) {
			return;
		}

		TextView tv = (TextView) parent.findViewById(resId);
		if (tv != null) {
			tv.setText(needHtml ? Html.fromHtml(s) : s);
			tv.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置图片资源
	 * 
	 * @param parent
	 * @param resId
	 * @param drawableResId
	 */
	private void setImage(View parent, int resId, int drawableResId) {
		// A zero view id or drawable id returns early and leaves the view as inflated.
		if (parent == null || resId == 0 || drawableResId == 0) {
			return;
		}
		ImageView img = (ImageView) parent.findViewById(resId);
		if (img != null) {
			// The drawable is set as the background rather than the image source, so it is drawn
			// across the view's bounds.
			img.setBackgroundResource(drawableResId);
			img.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 是否显示底部分割线
	 * 
	 * @param view
	 *            整个条目布局
	 * @param resId
	 *            分割线ID
	 * @param isShow
	 *            是否显示 true：显示 false：不显示
	 */
	private void showDivide(View view, int resId, boolean isShow) {
		if (view == null || resId == 0) {
			return;
		}
		View divide = view.findViewById(resId);
		if (divide != null) {
			if (isShow) {
				divide.setVisibility(View.VISIBLE);
			} else {
				// GONE also removes the divider's space, so the last row loses that height.
				divide.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * 添加内容项到内容视图
	 * 
	 * @param parent
	 * @param view
	 */
	private void addContentView(LinearLayout parent, View view) {
		if(parent == null || view == null){
			return;
		}
		// Each entry gets a fixed height of 50 dip, unlike the hot-info rows, which wrap their
		// content.
		parent.addView(view,
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, Utils.dipDimensionInteger(50)));
	}
}
