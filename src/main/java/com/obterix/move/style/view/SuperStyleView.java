/*
 * Base FrameLayout for style views that holds the configuration a host passes down: arguments, an
 * item state Bundle, pagination, footer and next flags, a model code, the view builder, pullovers
 * and observers. StyleView copies these fields into each FormView it obtains, and subclasses read
 * them while building content. Typed accessors read and write the item state Bundle, and hit-test
 * helpers find the child under a point. The lifecycle methods are empty hooks for subclasses, and
 * the nested interfaces declare callbacks for pagination, more-button, click and state-change
 * events.
 */
package com.obterix.move.style.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.obterix.move.drawable.StyleDrawableObserver;
import com.obterix.move.netprotocol.NdDataConst;
import com.obterix.move.pullover.DataPullover;
import com.obterix.move.pullover.DrawablePullover;
import com.obterix.move.style.StyleMoreObserver;
import com.obterix.move.style.StylePagination;
import com.obterix.move.style.StyleViewBuilder;

import java.io.Serializable;

/**
 * 样式的SuperStyleView
 */
public class SuperStyleView extends FrameLayout implements LifeCycle {
	/**
	 * Per-item state Bundle, created empty in initData and replaced through setItemState. The
	 * typed accessors below all read and write it.
	 */
	protected Bundle mItemState; 
	protected Bundle mArguments;
	protected boolean mOnlyOne; 
	protected boolean mHasNext;
	protected int mModelCode;
	/**
	 * Key identifying this view's state; StyleView extends it with a tab index for its form view.
	 */
	private String mStateKey;
	
	protected StylePagination pageInfo;
	protected boolean mHasFooterView;
	protected StyleViewBuilder mStyleViewBuilder;
	protected StyleDrawableObserver mStyleDrawableObserver;
	protected DataPullover mDataPullover;
	protected DrawablePullover mDrawablePullover;
	protected StyleMoreObserver mStyleMoreObserver;
	/**
	 * Set through setRecycledFlag; the shown code never resets it.
	 */
	private boolean mIsRecycled;
    /**
     * Rectangle reused by every hit test, allocated once in initData.
     */
    private Rect mTouchFrame;
	
	
	
	public SuperStyleView(Context context) {
        this(context, null);
    }
	
	public SuperStyleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initData runs inside the constructor, so mTouchFrame and mItemState exist before any
        // subclass code uses them.
        initData(context);
        initView(context);
    }


	public void setOnlyOne(boolean onlyOne) {
		mOnlyOne = onlyOne;
	}	
	
	public void setModelCode(int modelCode){
		mModelCode = modelCode;
	}
	
	public void setHasNext(boolean hasNext) {
		mHasNext = hasNext;
	}
	
	public String getStateKey() {
		return mStateKey;
	}

	public void setStateKey(String stateKey) {
		this.mStateKey = stateKey;
	}
	
	public boolean isRecycled(){
    	return mIsRecycled;
    }
    public void setRecycledFlag(){
    	mIsRecycled=true;
    }
    
	public void setArguments(Bundle bundle) {
		mArguments = bundle;
	}
	
	/**
	 * Returns null when no arguments are set or the key is absent.
	 */
	public Serializable getArgumentsValue(String key){
		Serializable value = null;
		if(mArguments!=null){
			value = mArguments.getSerializable(key);
		}
		return value;
	}
	
	/**
	 * A null argument keeps the current Bundle. The result is never null, because an empty Bundle
	 * is created when none exists.
	 */
	public Bundle setItemState(Bundle itemState){
		if(itemState!=null){
			mItemState = itemState;
		}
		if(mItemState==null){
			mItemState= new Bundle();
		}
		return mItemState;
	}
	
	public final boolean containsKey(String key) {
		return mItemState != null && mItemState.containsKey(key);
	}

	public final int getItemStateValue(String key, int defaultValue) {
		int value = defaultValue;
		if (mItemState != null) {
			value = mItemState.getInt(key, defaultValue);
		}
		return value;
	}

	public final void putItemStateValue(String key, int value) {
		if (mItemState != null) {
			mItemState.putInt(key, value);
		}
	}
	
	public final boolean getItemStateValue(String key, boolean defaultValue) {
		boolean value = defaultValue;
		if (mItemState != null) {
			value = mItemState.getBoolean(key, defaultValue);
		}
		return value;
	}
	
	public final void putItemStateValue(String key, boolean value) {
		if (mItemState != null) {
			mItemState.putBoolean(key, value);
		}
	}

	public final Serializable getItemStateValue(String key) {
		Serializable value = null;
		if (mItemState != null) {
			value = mItemState.getSerializable(key);
		}
		return value;
	}

	public final void putItemStateValue(String key, Serializable value) {
		putItemStateValue(key, value, true);
	}

	public final void putItemStateValue(String key, Serializable value, boolean coverage) {
		// With coverage false an existing key is kept: putting "k" twice with coverage false
		// leaves the first value.
		if (mItemState != null && (!mItemState.containsKey(key) || coverage)) {
			mItemState.putSerializable(key, value);
		}
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}
    
    /**
     * The default returns null; subclasses override it to find the touched child.
     */
    protected View pointToPosition(int x, int y) {
		return null;
	}

    /**
     * Scans children from last to first, so the one drawn on top wins when hit rectangles overlap.
     * A visible view that is not a group is returned without a bounds check. An invisible or null
     * view yields null.
     */
    protected final View pointToPosition(View view, int x, int y) {
		View touchChild = null;
    	if(view!=null&&view.getVisibility() == View.VISIBLE){
    		if(view instanceof ViewGroup){
        		ViewGroup vg = (ViewGroup) view;
    			int count = vg.getChildCount();
    			for (int i = count - 1; i >= 0; i--) {
    				View child = vg.getChildAt(i);
    				if (isPointToView(child, x, y)) {
    					touchChild = child;
    					break;
    				}
    			}
    		}else{
    			touchChild = view;
    		}
    	}
		return touchChild;
	}
    
    protected final boolean isPointToView(View view, int x, int y) {
    	boolean isPoint = false;
    	if(view!=null && view.getVisibility()==View.VISIBLE){
    		// getHitRect gives the child's bounds in its parent's coordinates, so x and y must be
    		// in the coordinate space of the group being scanned.
    		view.getHitRect(mTouchFrame);
			isPoint = mTouchFrame.contains(x, y);
    	}
		return isPoint;
	}
    
	protected boolean isLastItem(int position, int size){
		// With size 5 only position 4 counts as last; with size 0 no non-negative position
		// matches.
		return position==size-1;
	}
	
	@Override
	public void resume() {
	}

	@Override
	public void pause() {
	}

	@Override
	public void destroy() {
	}	

	public void notifyDataSetChanged() {
		ViewParent vp = getParent();
		// Does nothing unless the direct parent is a StyleLayout. The false argument is passed
		// through unchanged.
		if (vp != null && vp instanceof StyleLayout) {
			((StyleLayout) vp).notifyDataSetChanged(false);
		}
	}
	
	public void setStyleViewBuilder(StyleViewBuilder styleViewBuilder) {
		mStyleViewBuilder = styleViewBuilder;
	}

	public void setDataPullover(DataPullover dataPullover) {
		mDataPullover = dataPullover;
	}

	public void setStyleDrawableObserver(StyleDrawableObserver styleDrawableObserver) {
		mStyleDrawableObserver = styleDrawableObserver;
	}

	public void setDrawablePullover(DrawablePullover drawablePullover) {
		mDrawablePullover = drawablePullover;
	}
	
	public StyleMoreObserver getStyleMoreObserver()  {
		return mStyleMoreObserver;
	}


	public void setStyleMoreObserver(StyleMoreObserver l) {
		mStyleMoreObserver = l;
	}
	
	private void initData(Context context) { 
		mTouchFrame = new Rect();
		mItemState = new Bundle();
		mModelCode = 0;
	}
	
	private void initView(Context context){
	}
	@Override
	public void setVisibility(int visibility) {
		// The super call is skipped when the visibility is unchanged.
		if (getVisibility() != visibility) {
			super.setVisibility(visibility);
		}
	}
	public boolean isArgumentsEmpty(){
		// True when arguments are null or contain no keys.
		return mArguments==null || mArguments.isEmpty();
	}

	public StylePagination getPageInfo() {
		return pageInfo;
	}

	public void setPageInfo(StylePagination pageInfo) {
		this.pageInfo = pageInfo;
	}

	public boolean isHasFooterView() {
		return mHasFooterView;
	}

	public void setHasFooterView(boolean hasFooterView) {
		this.mHasFooterView = hasFooterView;
	}
	
	/**
	 * Callbacks for pagination changes and for updates to whether a more button applies.
	 */
	public interface OnStyleMoreListener {
		/**
		 * 有更多翻页的改变
		 */
		public void onPaginationChanged(StylePagination paginationInfo);
		/**
		 * 有更多按钮更新事件
		 */
		public void onMoreFunChanged(boolean hasMore);
	}

	/**
	 * This and the next sub-interface add no methods; they differ from OnStyleMoreListener only by
	 * type.
	 */
	public interface OnStyleViewMoreListener extends OnStyleMoreListener {
	}

	public interface OnStyleLayoutMoreListener extends OnStyleMoreListener {
	}
	
	public interface OnStyleClickListener {
		/**
		 * 样式view中子item点击
		 * 
		 * @param contentView
		 */
		public void onStyleClicked(NdDataConst.FormStyle StyleType, String modelCode,
				View contentView, Bundle args);
	}

	/**
	 * Receives a state Bundle when an item's state changes.
	 */
	public interface OnItemStateChangedListener {
		public void onStateChanged(Bundle bundle);
	}
}
