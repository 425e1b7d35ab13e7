/*
 * Abstract Android view that shows one data object, usually a StyleForm. On each
 * requestLayout(object, bundle) it either rebuilds through onCreate and then onResume, or only
 * refreshes through onResume. Subclasses install content with setContentView and read int options
 * with getParams. It passes resume, pause and destroy down to nested FormViews, and it can append
 * a load-more footer that asks mStyleMoreObserver for the next page.
 */
package com.obterix.move.style.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obterix.move.R;
import com.obterix.move.style.StyleMoreObserver;
import com.obterix.move.style.StylePagination;
import com.obterix.move.style.form.StyleForm;
import com.obterix.move.util.ToastHelper;
import com.obterix.move.view.PagerLayout;
import com.obterix.move.view.ViewHelper;

public abstract class FormView extends SuperStyleView {
	
	protected int position;
	
	private View mContentView;
	/**
	 * Last object stored by a rebuild; isDataEqual compares incoming objects against it, get
	 * returns it, and toString uses it.
	 */
	private Object mData;
	private Bundle mParams;
	
	private StyleView mStyleView;
	private boolean mIsInited;
	
	protected boolean mIsDataEqual;
	
	// 子类使用这个来实现删除item
	protected int mRemoveCount;

	public FormView(Context context) {
		this(context, null);
	}

	public FormView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData(context);
		initView(context);
	}
	
	/**
	 * Returns the hosting Activity only when the view's Context is itself an Activity; any other
	 * Context, such as a wrapper, yields null.
	 */
	public Activity getActivity() {
		Activity activity = null;
		Context context = getContext();
		if (context != null && context instanceof Activity) {
			activity = (Activity)context;
		}
		return activity;
	}

	public abstract Enum<?> getType();
	
	/**
	 * Entry point for new data. A StyleForm's needUpdate is read and then cleared, so the flag
	 * forces at most one rebuild. A full rebuild happens when the flag was set, the data differs,
	 * the style view is first, there are no children or no height, or a subclass asks for it.
	 * Otherwise only onResume and a plain layout pass run.
	 */
	public <E> void requestLayout(E object, Bundle bundle) {
		boolean needUpdate = false;
		if (object != null && (object instanceof StyleForm)) {
			needUpdate = ((StyleForm)object).needUpdate;
			// 将需要刷新的StyleForm的needUpdate置为false
			((StyleForm)object).needUpdate = false;
		}
		
		// Evaluated before mData is replaced, so the comparison is against the previous object.
		mIsDataEqual = isDataEqual(object);
		if (needUpdate || !mIsDataEqual || isStyleViewFrist() || getChildCount() <= 0 || getHeight() <= 0 || isNeedToInvalidateView()) {
			mData = object;
			mParams = bundle;
			
			// Called before onCreate so that overriding subclasses can drop state tied to the old
			// data.
			clearQueryAndCache();
			
			requestLayout(true);
			return;
		}
		
		onResume(object, bundle);
		requestLayout(); // 布局改变时重新显示
	}
	
	/**
	 * true rebuilds from the stored mData and mParams, calling onCreate and then onResume on every
	 * rebuild, and does nothing while mData is null; false only triggers the standard View layout
	 * request.
	 */
	public void requestLayout(boolean isLayoutByData) {
		if (isLayoutByData) {
			if (mData != null) {
				mIsInited = false;
				
				if (!mIsInited) {
					onCreate(mData, mParams);
					mIsInited = true;
				}
				onResume(mData, mParams);
			}
		} else {
			super.requestLayout();
		}
	}
	
	protected void updateParams(FrameLayout.LayoutParams lp) {
		if (mContentView != null && (lp != null)) {
			mContentView.setLayoutParams(lp);
		}
	}
	
	protected <E> void onCreate(E entity, Bundle bundle) {}
	
	public <E> void onResume(E entity, Bundle bundle) {}
	
	/**
	 * Replaces all children with view. A FrameLayout that is not a PagerLayout goes to
	 * ViewHelper.copyFrameLayout instead of addView. A view that already has a parent, or a null
	 * lp, leaves this view empty even though mContentView still points to the view.
	 */
	protected final void setContentView(View view, FrameLayout.LayoutParams lp) {
		mContentView = view;
		removeAllViews();
		if ((view != null) && (view.getParent() == null) && (lp != null)) {
			if ((view instanceof FrameLayout) && !(view instanceof PagerLayout)) {
				ViewHelper.copyFrameLayout(this, (FrameLayout)view);
			} else {
				addView(view, lp);
			}
		}
	}
	
	protected boolean isNeedToAdapt() {
		return false;
	}
	
	public View getItemListView() {
		return mContentView;
	}
	
	public Object get() {
		return mData;
	}
	
	public void removeSeveralChildView(ViewGroup parent) {
		removeSeveralChildView(parent, mRemoveCount);
	}
	
	/**
	 * 外部调用，设置子view的显示或隐藏
	 */
	public void setChildViewDriver(ViewGroup parent, int position, int viewId, int visibility) {
		// Changes the visibility of the descendant viewId inside the child at position; a
		// non-positive id, a missing child or a missing descendant is ignored.
		if (parent != null && viewId > 0) {
			View child = parent.getChildAt(position);
			if (child != null && child.findViewById(viewId) != null) {
				child.findViewById(viewId).setVisibility(visibility);
			}
		}
	}
	
	/**
	 * 从ViewGroup中移除前几个view
	 */
	public void removeSeveralChildView(ViewGroup parent, int removeCount) {
		// Always removes index 0, so the rest shift down; for example, 5 children with removeCount
		// 3 leave the last 2, and removeCount 8 clears all 5.
		if (parent != null && removeCount > 0) {
			int realRemoveCount = Math.min(parent.getChildCount(), removeCount);
			if (realRemoveCount > 0) {
				for (int i = 0; i < realRemoveCount; i++) {
					parent.removeViewAt(0);
				}
			}
		}
	}

	/**
	 * 从ViewGroup中移除指定的索引的View
	 */
	public void removeChildViewAt(ViewGroup parent, int index) {
		// Indexes out of range are ignored; index 4 with 4 children does nothing.
		if (parent != null && index >= 0) {
			int childCount = parent.getChildCount();
			if (childCount > 0 && childCount > index) {
				parent.removeViewAt(index);
			}
		}
	}
	
	public StyleLayout getStyleLayout() {
		return mStyleView != null ? mStyleView.getStyleLayout() : null;
	}
	
	/**
	 * False when no StyleView is attached; the show and hide helpers below also do nothing in that
	 * case.
	 */
	public boolean isStyleLayoutWaitting() {
		StyleLayout styleLayout = getStyleLayout();
		return styleLayout != null ? styleLayout.isLoadingViewShow() : false;
	}
	
	public void showStyleLayoutWaitting() {
		StyleLayout styleLayout = getStyleLayout();
		if (styleLayout != null) {
			styleLayout.showLoadingView();
		}
	}
	
	public void hideStyleLayoutWaitting() {
		StyleLayout styleLayout = getStyleLayout();
		if (styleLayout != null) {
			styleLayout.hideLoadingView();
		}
	}
	
	@Override
	public View pointToPosition(int x, int y) {
		return pointToPosition(mContentView, x, y);
	}
	
	protected boolean isNeedToInvalidateView() {
		return false;
	}
	
	/**
	 * True when both are null, both are the same reference, or mData.equals(entity); for StyleForm
	 * or FormEntity this means identical toString output.
	 */
	public <E> boolean isDataEqual(E entity) {
		if ((entity == null && mData == null) || (mData == entity) || (mData != null && entity != null && mData.equals(entity))) {
			return true;
		}
		return false;
	}
	
	public boolean isStyleViewFrist() {
		return mStyleView != null ? mStyleView.isStyleViewFrist() : false;
	}
	
	@Override
	protected boolean isLastItem(int currentPosition, int dataCount) {
		return currentPosition == dataCount - 1;
	}
	
	public StyleView getStyleView() {
		return mStyleView;
	}

	public void setStyleView(StyleView styleView) {
		mStyleView = styleView;
	}
	
	public static class FormTag {
		public boolean performClick;
		
		public FormTag(boolean performClick) {
			this.performClick = performClick;
		}
	}

	public void clearQueryAndCache() {}

	@Override
	public void resume() {
		super.resume();
		resume(this, true);
	}
	
	/**
	 * Depth-first: it descends through plain ViewGroups but stops at the first FormView on each
	 * branch, because that FormView's own resume continues the walk below it.
	 */
	private void resume(View itemView, boolean isFirst) {
		if (itemView != null) {
			if (itemView instanceof FormView && !isFirst) {
				((FormView) itemView).resume();
			} else if (itemView instanceof ViewGroup) {
				int childCount = ((ViewGroup) itemView).getChildCount();
				for (int i = 0; i < childCount; i++) {
					View childView = ((ViewGroup) itemView).getChildAt(i);
					resume(childView, false);
				}
			}
		}
	}
	
	@Override
	public void pause() {
		super.pause();
		pause(this, true);
	}
	
	private void pause(View itemView, boolean isFirst) {
		if (itemView != null) {
			if (itemView instanceof FormView && !isFirst) {
				((FormView) itemView).pause();
			} else if (itemView instanceof ViewGroup) {
				int childCount = ((ViewGroup) itemView).getChildCount();
				for (int i = 0; i < childCount; i++) {
					View childView = ((ViewGroup) itemView).getChildAt(i);
					pause(childView, false);
				}
			}
		}
	}
	
	@Override
	public void destroy() {
		super.destroy();
		destory(this, true);
	}
	
	private void destory(View itemView, boolean isFirst) {
		if (itemView != null) {
			if (itemView instanceof FormView && !isFirst) {
				((FormView) itemView).destroy();
			} else if (itemView instanceof ViewGroup) {
				int childCount = ((ViewGroup) itemView).getChildCount();
				for (int i = 0; i < childCount; i++) {
					View childView = ((ViewGroup) itemView).getChildAt(i);
					destory(childView, false);
				}
			}
		}
	}

	private void initData(Context context) {
		
	}
	private void initView(Context context) {
		
	}
	
	/**
	 * Reads an int option from the bundle stored at the last rebuild; it gives defaultValue when
	 * no bundle is stored or the key is absent.
	 */
	protected int getParams(String key, int defaultValue) {
		int result = defaultValue;
		if (mParams != null) {
			result = mParams.getInt(key, defaultValue);
		}
		return result;
	}
	
	@Override
	public String toString() {
		return mData != null ? mData.toString() : super.toString();
	}
	
	/**
	 * Adds the footer only when footers are enabled, parent is non-null and pageInfo reports
	 * another page. A click swaps the button for a progress bar and queries more data. Success
	 * removes the footer, disables further footers and notifies the StyleLayout. An error restores
	 * the button.
	 */
	protected void addFooterView(final LinearLayout parent) {
		if (!mHasFooterView || parent == null || pageInfo == null || !pageInfo.hasNext()) {
			return;
		}
		
		final View mFooterView = View.inflate(getContext(), R.layout.style_footer, null);
		final TextView mBtnLoadMore = (TextView)mFooterView.findViewById(R.id.btn_load_more);
		final View mBarLoadMore = mFooterView.findViewById(R.id.bar_load_more);
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        parent.addView(mFooterView, lp);
        
        final StyleMoreObserver.Listener moreListener = new StyleMoreObserver.Listener() {

			@Override
			public void onUpdate(StylePagination pagination) {
				// Only results for this view's own pageInfo, compared by reference, change the
				// footer.
				if (pagination == pageInfo) {
					parent.removeView(mFooterView);
					mHasFooterView = false;
					StyleLayout mStyleLayout = getStyleLayout();
					if (mStyleLayout != null) {
						mStyleLayout.notifyDataSetChanged(false);
					}
				}
			}

			@Override
			public void onError(StylePagination pagination) {
				// The toast shows for any pagination's error; only the button and bar reset is
				// limited to this pageInfo.
				ToastHelper.shortToastText(R.string.network_error);
				if (pagination == pageInfo) {
					if (mBarLoadMore != null) {
						mBarLoadMore.setVisibility(View.INVISIBLE);
					}
					if (mBtnLoadMore != null) {
						mBtnLoadMore.setVisibility(View.VISIBLE);
					}
				}
			}
        	
        };
        mBtnLoadMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mBarLoadMore != null) {
					mBarLoadMore.setVisibility(View.VISIBLE);
				}
				if (mBtnLoadMore != null) {
					mBtnLoadMore.setVisibility(View.INVISIBLE);
				}
				
				if (mStyleMoreObserver != null) {
					mStyleMoreObserver.queryMore(mDataPullover, pageInfo, moreListener);
				}
			}
        	
        });
	}
}
