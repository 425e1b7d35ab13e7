/*
 * Renders one row of a hot-info list form. onCreate passes the data through getView and
 * getFormView, which accept only a StyleForm11 whose style is HOT_INFO_LIST, and getStyleFormView
 * builds the content. mContentView is created once and emptied on each later build, so repeated
 * builds reuse the same container. Only the row at index position of Rows is drawn, as a card with
 * image, title, source, formatted time and praise count, followed by a footer from addFooterView.
 * Tapping the row records it as read in preferences, greys its title and opens its InfoUrl.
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
import com.obterix.move.style.form.StyleForm11;
import com.obterix.move.util.DateUtils;
import com.obterix.move.util.PreferenceUtils;
import com.obterix.move.util.Utils;

import java.util.Date;

/**
 * 热门攻略
 */
public class StyleHotInfoFormView extends FormView {
	/**
	 * Vertical container handed to setContentView; kept between builds so getStyleFormView clears
	 * and refills it instead of making a new one.
	 */
	private LinearLayout mContentView;
	
    public StyleHotInfoFormView(Context context) {
		super(context);
	}

	public StyleHotInfoFormView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public Enum<?> getType() {
		return NdDataConst.FormStyle.HOT_INFO_LIST;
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
		if (mStyleForm != null && mStyleForm.getFormStyle() == NdDataConst.FormStyle.HOT_INFO_LIST
				&& mStyleForm instanceof StyleForm11) {
			view = getStyleFormView((StyleForm11) mStyleForm, bundle);
		}
		return view;

	}

	private View getStyleFormView(StyleForm11 styleForm, Bundle bundle) {
		if (mContentView == null) {
			mContentView = new LinearLayout(getContext());
			mContentView.setOrientation(LinearLayout.VERTICAL);
		} else {
			mContentView.removeAllViews();
		}
		// With a null form or empty Rows the container is returned empty and no footer is added.
		if (styleForm != null && styleForm.Rows != null && !styleForm.Rows.isEmpty()) {
			int size = styleForm.Rows.size();
			// position indexes Rows; when it is past the end no row is drawn, but the footer is
			// still added below.
			if (position < size) {
				final StyleForm.ItemEntity tempEntity = styleForm.Rows.get(position);
				// Entries of any other ItemEntity subclass are skipped without adding a row.
				if (tempEntity != null && tempEntity instanceof StyleForm11.HotInfoEntity) {
					addContentView(mContentView,
							getItemView((StyleForm11.HotInfoEntity) tempEntity, isLastItem(position, size)));
				}
			}
			addFooterView(mContentView);
		}
		return mContentView;
	}

	public View getItemView(final StyleForm11.HotInfoEntity entity, boolean isLast) {
		final View  layout = View.inflate(getActivity(), R.layout.style_hot_info, null);
		if (entity != null) {
			setImage(layout, R.id.info_image, entity.ImgUrl);
			setText(layout, R.id.info_title, entity.Title, false);
			setText(layout, R.id.info_source, entity.SourceName, false);
			// CreateTime must be a decimal count of milliseconds since the epoch. A null or
			// non-numeric value leaves the time blank.
			String createTime = null;
			// Long.parseLong throws NumberFormatException for a null string as well, so this
			// single catch covers both cases named above.
			try {
				createTime = DateUtils.dateFormat(new Date(Long.parseLong(entity.CreateTime)));
			} catch (NumberFormatException e) {
				createTime = null;
			}
			// setText does nothing for null or empty text, so a failed parse leaves the time view
			// as the layout inflated it.
			setText(layout, R.id.info_time, createTime, false);
			setText(layout, R.id.info_Num, Utils.getNum2String(entity.PraiseNum), false);
			// The read flag is keyed per InformationID, e.g. ID 42 gives "hot_info_42"; a null ID
			// gives "hot_info_null", which every such row shares.
			final String key = "hot_info_" + entity.InformationID;
			boolean hasRead = PreferenceUtils.hasRead(key);
			// Checked on each build, so a row read earlier shows the read colour again after the
			// list is rebuilt.
			if (hasRead) {
				setTitleHasReadColor(layout);
			}
			layout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The flag is saved before navigating, so the title stays grey when the row is
					// built again later.
					PreferenceUtils.setHasRead(key, true);
					setTitleHasReadColor(layout);
					Utils.hrefTurnActivity(getActivity(), entity.InfoUrl, null, entity.Title, entity.ImgUrl);
				}
			});
		}

		return layout;
	}

	/**
	 * 设置已读颜色
	 * 
	 * @param layout
	 */
	private void setTitleHasReadColor(View layout) {
		// Relies on R.id.info_title being present in the inflated layout, since the result is used
		// without a null check.
		TextView tv = (TextView) layout.findViewById(R.id.info_title);
		tv.setTextColor(getContext().getResources().getColor(R.color.common_subtitle_color));
	}

	/**
	 * 设置图片
	 * 
	 * @param parent
	 *            父View
	 * @param resId
	 *            图片View的ID
	 * @param url
	 *            图片地址
	 */
	private void setImage(View parent, int resId, String url) {
		// A zero id means there is no target view, so no image is requested.
		if (parent == null || resId == 0) {
			return;
		}
		ImageView img = (ImageView) parent.findViewById(resId);
		if (img != null) {
			// Loading goes through StyleHelper with this view's mDrawablePullover and
			// mStyleDrawableObserver.
			StyleHelper.setImage(img, "", url, 0, mDrawablePullover, mStyleDrawableObserver, null);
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
	private static void setText(View parent, int resId, String s, boolean needHtml) {
		// Null or empty text returns before the view is touched, so it is only forced VISIBLE when
		// there is something to show.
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
	 * 添加内容项到内容视图
	 * 
	 * @param parent
	 * @param view
	 */
	private void addContentView(LinearLayout parent, View view) {
		if(parent == null || view == null){
			return;
		}
		// The row fills the width and wraps its height.
		parent.addView(view,
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}
}
