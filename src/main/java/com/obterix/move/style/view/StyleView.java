/*
 * Hosts one FormView for a single style form. requestLayout returns the previous form view to the
 * shared StyleViewBuilder and obtains a new one for the form's style. It then copies this view's
 * configuration and sub-tab state into that view and asks it to lay out the form. Lifecycle calls
 * reach the current form view after the base class handles them.
 */
package com.obterix.move.style.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.obterix.move.style.form.StyleForm;

public class StyleView extends SuperStyleView {
	private StyleForm mStyleFrom;
	private FormView formView;
	private StyleListView mStyleListView;
	private boolean viewpageSupportDamping;

	public StyleView(Context context) {
		this(context, null);
	}

	public StyleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 更新主样式的xml结构布局数据
	 */
	public void requestLayout(StyleForm mStyleFrom, int position) {
		// A null form only hides this view; the previous form view stays attached.
		if (mStyleFrom != null) {
			this.mStyleFrom = mStyleFrom;
			setVisibility(VISIBLE);
			recycleStyleFormView();
			obtainContentView(position);
			// Marks the item state so that isStyleViewFrist returns false after the first
			// successful layout.
			putItemStateValue("is_styleview_frist", false);
		} else {
			setVisibility(GONE);
		}
	}

	/**
	 * 回收主样式xml结构布局的view
	 */
	public void recycleStyleFormView() {
		// Children are removed before the old form view is pushed back, so the builder receives a
		// detached view. On the first call formView is still null.
		removeAllViewsInLayout();
		if (mStyleViewBuilder != null) {
			mStyleViewBuilder.pushViews(formView);
		}
	}

	/**
	 * 获取主样式的view
	 */
	public void obtainContentView(int position) {
		if (mStyleFrom != null && mStyleViewBuilder != null) {
			// The builder picks the view type from the form's style, so the returned view may be a
			// different class from the recycled one.
			formView = mStyleViewBuilder.obtainStyleView(getContext(), mStyleFrom, mStyleFrom.getFormStyle());
			if (formView != null) {
				// position is assigned before requestLayout, because StyleTrailFormView reads it
				// to choose the one row it draws.
				formView.position = position;
				formView.setStyleView(this);
				formView.setHasNext(mHasNext);

				formView.setPageInfo(pageInfo);
				formView.setHasFooterView(mHasFooterView);

				formView.setModelCode(mModelCode);

				formView.setOnlyOne(mOnlyOne);

				// A state key of "home" gives the form view the key "home, tabIndex=0".
				formView.setStateKey(getTabStyleViewStateKey(0));
				formView.setStyleViewBuilder(mStyleViewBuilder);
				formView.setDataPullover(mDataPullover);
				formView.setDrawablePullover(mDrawablePullover);
				
				formView.setStyleMoreObserver(mStyleMoreObserver);
				formView.setArguments(mArguments);
				// Sub-state 0 is stored inside this view's item state, so each newly obtained form
				// view receives the same bundle the previous one used.
				Bundle subTabState = obtainSubState(0);
				// search_filter is true whenever arguments were supplied and are non-empty.
				subTabState.putBoolean("search_filter", !isArgumentsEmpty());
				formView.setItemState(subTabState);

				Bundle itemPosition = new Bundle();
				itemPosition.putInt("item_list_index", 0);
				itemPosition.putBoolean("view_page_support_damping", viewpageSupportDamping);
				// 传递的参数 subTabState(子级tab的状态) itemPosition(styleListView的index)
				formView.requestLayout(mStyleFrom, itemPosition);
				addView(formView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
			}
		}
	}

	/**
	 * 执行样式view的resume生命周期
	 */
	@Override
	public void resume() {
		super.resume();
		if (formView != null) {
			formView.resume();
		}
	}

	/**
	 * 执行样式的pause生命周期
	 */
	@Override
	public void pause() {
		super.pause();
		if (formView != null) {
			formView.pause();
		}
	}

	/**
	 * 执行样式view的destroy生命周期
	 */
	@Override
	public void destroy() {
		super.destroy();
		if (formView != null) {
			formView.destroy();
			// Cleared so that later resume or pause calls skip the destroyed view.
			formView = null;
		}
	}

	public void setStyleListView(StyleListView styleListView) {
		mStyleListView = styleListView;
	}

	public StyleListView getStyleListView() {
		return mStyleListView;
	}

	public void setViewPageDampingSupport(boolean dampingEnable) {
		this.viewpageSupportDamping = dampingEnable;
	}

	public FormView getFormView(){
		return formView;
	}
	
	public boolean isStyleViewFrist(){
		return getItemStateValue("is_styleview_frist", false);
	}
	
	private String getTabStyleViewStateKey(int tabIndex) {
		return getStateKey() + ", tabIndex=" + tabIndex;
	}
	/**
	 * 获取子级tab的状态
	 */
	public Bundle obtainSubState(int index) {
		// Returns null only when there is no item state. Otherwise it reuses the Bundle stored
		// under getSubTabTag(index), or creates and stores one so later calls return the same
		// object. It then refreshes the position fields, copying item_sub_tab_index and
		// item_position from the parent state with default 0.
		Bundle subState = null;
		if (mItemState != null) {
			String key = getSubTabTag(index);
			Parcelable p = mItemState.getParcelable(key);
			if (p != null && p instanceof Parcelable) {
				subState = (Bundle) p;
			}
			if (subState == null) {
				subState = new Bundle();
				mItemState.putParcelable(key, subState);
			}
			subState.putInt("item_sub_position", index);
			subState.putInt("item_sub_tab_index", mItemState.getInt("item_sub_tab_index", 0));
			subState.putInt("item_position", mItemState.getInt("item_position", 0));
		}
		return subState;
	}

	public String getSubTabTag(int index) {
		// Index 2 gives "__STAB_2".
		return "__STAB" + "_" + index;
	}
	
	public StyleLayout getStyleLayout(){
		// Returns the list view's parent only when it is a StyleLayout. Otherwise, or when no list
		// view is set, it returns null.
		StyleLayout styleLayout = null;
		if(mStyleListView!=null){
			ViewParent vp = mStyleListView.getParent();
			if(vp!=null && vp instanceof StyleLayout){
				styleLayout = (StyleLayout) vp;
			}
		}
		return styleLayout;
	}
	
}
