/*
 * Builds a horizontal row of tab views from Tab descriptors and slides an optional thumb image to
 * the selected tab. setTabs creates a LinearLayout panel with a Button for each titled tab or an
 * ImageButton otherwise, and hidden divider images between them; each view's id is its index,
 * which the click path reads back as the tab index. Clicks go through OnTabClickListener, which
 * updates the selection and reports it either at once or, when a thumb exists, after a
 * TranslateAnimation ends and mTabHandler delivers MSG_TAB_CHANGED. Most setters do nothing until
 * setTabs has created views, and setOnTabChangeListener must follow setTabs because it attaches
 * click listeners only to existing views. mLastIndex, mLastDistance and isAnimationRunning are
 * shared by the click path, the animation and the handler.
 */
package com.obterix.move.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.obterix.move.R;
import com.obterix.move.util.FontsOverride;
import com.obterix.move.util.Utils;

import java.util.HashSet;

/**
 * <pre>
 * 说明   :标签Tab的控制器。 升级版
 * </pre>
 */
public class TabGroup extends FrameLayout {

	/**
	 * Message codes for mTabHandler; a MSG_TAB_CHANGED message carries the new index in arg1 and a
	 * notify flag (1 or 0) in arg2.
	 */
	private static final int MSG_TAB_CHANGED = 1000;
	private static final int MSG_CLICK_AGAIN = 1010;
	private static final int MSG_SHOW_THUMB_VIEW = 1020;
	/**
	 * Slide length in milliseconds; the click throttle in onClick uses six times this, 1200 ms,
	 * when a thumb exists.
	 */
	private static final int ANIMATION_DURATION = 200;
	private static final int TEXT_SIZE = 14; //默认文本大小值
	
	/**
	 * Set as soon as a click is accepted, before any slide finishes, so it can run ahead of the
	 * index last passed to onTabChanged.
	 */
	private int mCurrentIndex; // 当前索引
	/**
	 * Index the thumb was last moved to, or the last selected index when there is no thumb; -1
	 * makes the next click on any tab count as a change.
	 */
	private int mLastIndex = -1; // 上一次的索引
	/**
	 * X offset in pixels the thumb was last sent to; each new TranslateAnimation starts from here.
	 */
	private int mLastDistance;
	private int mThumbWidth;
	/**
	 * Count of tab views that are not VISIBLE; getThumbWidth subtracts it from the tab count.
	 */
	private int mGoneViewCount;
	/**
	 * Read only when createTabGroup builds the panel, so setTopMargin has an effect only if called
	 * before setTabs.
	 */
	private int marginTop = 0;
	private long mLastClickTime; // 最后一次点击时间
	/**
	 * When false the next slide lasts 0 ms, a jump; runThumbAnimation sets it back to true after
	 * each move.
	 */
	private boolean mIsThumbScroll;
	private boolean isClickable = true;
	/**
	 * Per instance, so a detach of this group makes its own next attach replay the last thumb
	 * position.
	 */
	private boolean needKeepLast = false;
	private boolean isAnimationRunning;
	/**
	 * Copied into arg2 of the delayed MSG_TAB_CHANGED so only clicks made with changeTab true
	 * reach onTabChanged.
	 */
	private boolean mNotifyTabChange = true;

	/**
	 * Indexed like mTabs; an entry is null where the matching Tab is null.
	 */
	private View[] mTabViews; // 标签视图
	private ImageView mThumbView; // 滑块
	/**
	 * One fewer entry than tabs, divider i sitting right of tab i; stays null when there is a
	 * single tab.
	 */
	private ImageView[] mDividerViews; // 分割图
	private OnTabChangeListener mTabChangeListener;
	private OnTabClickAgainListener mTabClickAgainListener; // 再点当前标签回调接口
	private LinearLayout mPanelTab;
	
	private Tab[] mTabs; // 标签实例
	private int mTopTextSize = TEXT_SIZE;
	/**
	 * NORMAL, CAPTION (bottom-aligned text and selection-dependent text size) or CAPTION_SPECIAL
	 * (distinct backgrounds for the first and last tabs).
	 */
	private Uiflag mUiflag;
	/**
	 * Indexes whose clicks do not select or slide; recreated empty by setTabs.
	 */
	private HashSet<Integer> unAnimSet;
	
	/**
	 * Each constructor ends in init, which starts with thumb scrolling on, index 0 and a thumb
	 * width from the screen size.
	 */
	public TabGroup(Context context) {
		super(context);
		init(context, null, 0);
	}
	
	public TabGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public TabGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	/**
	 * <pre>
	 * 说明      :打开或者禁用点击的截停
	 * @param  isClickable 
	 * </pre>
	 */
	public void enableClick(boolean isClickable){
		// When false, onClick returns at once, which also blocks programmatic selection through
		// setSelectedTabIndex since both paths end in onClick.
		this.isClickable = isClickable;
	}
	
	public void setTopMargin(int topMargin){
		this.marginTop = topMargin;
	}

	/**
	 * <pre>
	 * 说明      :设置标签Tab结构组合，紧凑连接
	 * @param  tabs
	 * </pre>
	 */
	public void setTabs(Tab... tabs) {
		setTabs(Uiflag.NORMAL, tabs);
	}
	
	 /**
	 * <pre>
	 * 说明      :设置标签Tab结构组合，设置标签Tab结构组合
	 * @param  type
	 * @param  tabs
	 * </pre>
	 */
	public void setTabs(Uiflag type,Tab... tabs) {
		// Removes the previous panel and builds a new one; mCurrentIndex, mLastIndex and click
		// listeners are left as they are, so setOnTabChangeListener has to be called again to wire
		// the new views.
		this.mUiflag = type;
		if (mPanelTab != null && indexOfChild(mPanelTab) != -1) {
			removeView(mPanelTab);
		}
		this.mTabs = tabs;
		// Zeroed before updateThumbView so the new width divides by the full new tab count.
		mGoneViewCount = 0;
		updateThumbView();
		// Added after an existing thumb, so the panel draws above it.
		mPanelTab = createTabGroup();
		if(unAnimSet!=null){
			unAnimSet.clear();
			unAnimSet=null;
		}
		// Any indexes added for the previous tabs are dropped; addUnAnimTabIndex must be called
		// after this.
		unAnimSet=new HashSet<Integer>(tabs.length);
	}
	
	/**
	 * <pre>
	 * 说明      :自定义Tab中加入不需要滑动动画
	 * @param  unAnim
	 * </pre>
	 */
	public void addUnAnimTabIndex(int... unAnim) {
		// Does nothing before setTabs, since the set is null then; duplicate indexes collapse in
		// the set.
		if(null != unAnim && unAnim.length>0 && unAnimSet!=null){
			for(int i= 0;i<unAnim.length;i++){
				unAnimSet.add(unAnim[i]);
			}
		}
	}
	
	/**
	 * <pre>
	 * 说明      :设置对应下标的标签页是否隐藏
	 * @param  index
	 * @param  visibility
	 * </pre>
	 */
	public void setTabVisibility(int index, int visibility) {
		if(getTabCount() > 0 && index >= 0 && mTabViews.length > index){
			
			mTabViews[index].setVisibility(visibility);
			
			// The last tab has no divider to its right, so only tabs before it toggle one.
			if (index < mTabViews.length - 1) {
				mDividerViews[index].setVisibility(visibility);
			}
			
			// Recounted from scratch so repeated calls with the same visibility cannot count a tab
			// twice; null entries are not counted.
			mGoneViewCount = 0;
			for (View v : mTabViews) {
				if (v != null && v.getVisibility() != View.VISIBLE) {
					mGoneViewCount ++;
				}
			}
			
			// Only the thumb width changes here; its current x offset is not recomputed.
			updateThumbView();
		}
	}

	/**
	 * <pre>
	 * 说明      :设置标签状态图片
	 * @param  index
	 * @param comp 位置
	 * @param  resId
	 * </pre>
	 */
	public void setTabCompoundDrawable(int index, Compound comp, int resId) {
		// Button tabs get the drawable on side comp (null is treated as TOP in setTabDrawable);
		// ImageButton tabs replace their image and ignore comp; nothing is stored in params.
		if (getTabCount()>0 && index>=0 && mTabViews.length>index && resId>0) {
			if (mTabViews[index] instanceof Button) {
				setTabDrawable((Button)mTabViews[index], comp, resId);
			} else if (mTabViews[index] instanceof ImageButton) {
				((ImageButton) mTabViews[index]).setImageResource(resId);
			}
		}
	}
	
	/**
	 * <pre>
	 * 说明      :设置选项卡标签大小
	 * @param index
	 * @param textSize
	 * </pre>
	 */
	public void setTabTextSize(int index, int textSize) {
		// Size is in sp; it is also written to the tab's params, the value createTabView reads.
		if (textSize > 0 && getTabCount() > 0 && index >= 0 && mTabViews.length > index) {
			if (mTabViews[index] instanceof Button) {
				((Button)mTabViews[index]).setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
				if(mTabs[index].params != null){
					mTabs[index].params.textSize = textSize;
				}
			}
		}
	}
	
	public void setTabTextSize(int textSize) {
		if (textSize > 0 && getTabCount() > 0) {
			for (int i = 0; i < mTabViews.length; i++) {
				setTabTextSize(i, textSize);
			}
			// Kept for CAPTION mode, where setTabViewSelected gives the selected tab this size and
			// the others 2 sp less; with 16 they become 16 and 14.
			mTopTextSize = textSize;
		}
	}
	
	/**
	 * <pre>
	 * 说明      :设置选项标签字体样式
	 * @param index
	 * @param textStyle
	 * </pre>
	 */
	public void setTabTextStyle(int index, TextStyle textStyle) {
		if (textStyle != null && getTabCount() > 0 && index >= 0 && mTabViews.length > index && mTabViews[index] != null) {
			if (mTabViews[index] instanceof Button) {
				setTabTextStyle((Button)mTabViews[index], textStyle);
				if(mTabs[index].params != null){
					mTabs[index].params.textStyle = textStyle;
				}
			}
		}
	}
	
	/**
	 * <pre>
	 * 说明      :设置所有选项标签字体样式
	 * @param  textStyle
	 * </pre>
	 */
	public void setTabTextStyle(TextStyle textStyle) {
		if (textStyle != null && getTabCount() > 0) {
			for (int i = 0; i < mTabViews.length; i++) {
				setTabTextStyle(i, textStyle);
			}
		}
	}
	
	/**
	 * <pre>
	 * 说明      : 通过资源Id，设置对应的字体颜色
	 * @param  index int
	 * @param  tabResId int
	 * </pre>
	 */
	public void setTabTitleColorStateListResource(int index, int tabResId) {
		setTabTitleColorStateList(index, getResources().getColorStateList(tabResId));
	}
	
	/**
	 * <pre>
	 * 说明      :设置字体颜色，参数以ColorStateList
	 * @param index int
	 * @param  tabTitleColor ColorStateList
	 * </pre>
	 */
	public void setTabTitleColorStateList(int index, ColorStateList tabTitleColor) {
		if (tabTitleColor != null && getTabCount() > 0 && index >= 0 && index < mTabViews.length 
				&& mTabViews[index] != null && mTabViews[index] instanceof Button) {
			((Button)mTabViews[index]).setTextColor(tabTitleColor);
		}
	}
	
	/**
	 * <pre>
	 * 说明      :设置选项标签字体颜色，以ColorStateList方式
	 * @param  tabTitleColor ColorStateList
	 * </pre>
	 */
	public void setTabTitleColorStateList(ColorStateList tabTitleColor) {
		if (tabTitleColor != null && getTabCount() > 0) {
			for (int i = 0; i < mTabViews.length; i++) {
				setTabTitleColorStateList(i, tabTitleColor);
			}
		}
	}
	
	/**
	 * <pre>
	 * 说明      :通过选择器设置字体颜色
	 * @param  colorResId
	 * </pre>
	 */
	public void setTabTitleColorStateListResource(int colorResId) {
		setTabTitleColorStateList(getResources().getColorStateList(colorResId));
	}
	
	/**
	 * <pre>
	 * 说明      :设置Tab背景选择器，以资源Id
	 * @param  index int
	 * @param  tabResId int
	 * </pre>
	 */
	public void setTabBackgroundResource(int index, int tabResId) {
		if(getTabCount()>0 && index >=0 && mTabViews.length>index  && mTabViews[index] != null){
			mTabViews[index].setBackgroundResource(tabResId);
		}
	}
	
	/**
	 * <pre>
	 * 说明      :设置tab的背景
	 * @param  tabResId
	 * </pre>
	 */
	public void setTabBackgroundResource(int tabResId) {
		if(getTabCount() > 0){
			int size = mTabViews.length;
			for(int i = 0; i < size; i++){
				// In CAPTION_SPECIAL mode index 0 and the last index get caption-specific
				// selectors and only middle tabs get tabResId; with 3 tabs, index 0 gets
				// caption_left_radiu_selector, 1 gets tabResId, 2 gets
				// caption_right_radiu_selector, and a single tab gets caption_radius_selector.
				if(mUiflag == Uiflag.CAPTION_SPECIAL){
					if(i == 0 && i == size - 1){
						setTabBackgroundResource(i,R.drawable.caption_radius_selector);
					}else if(i == 0){
						setTabBackgroundResource(i,R.drawable.caption_left_radiu_selector);
					}else if(i == size - 1){
						setTabBackgroundResource(i,R.drawable.caption_right_radiu_selector);
					}else{
						setTabBackgroundResource(i,tabResId);
					}
				}else{
					setTabBackgroundResource(i,tabResId);
				}
			}
		}
	}
	
	@Override
	public void setSoundEffectsEnabled(boolean soundEffectsEnabled) {
		super.setSoundEffectsEnabled(soundEffectsEnabled);
		// Reaches only tab views that exist now; views created by a later setTabs keep their
		// default.
		if (mTabViews != null && mTabViews.length > 0) {
			for (int i = 0; i < mTabViews.length; i++) {
				if (mTabViews[i] != null) {
					mTabViews[i].setSoundEffectsEnabled(soundEffectsEnabled);
				}
			}
		}
	}
	
	@Override
	public ViewParent invalidateChildInParent(int[] location, Rect dirty) {
		return super.invalidateChildInParent(location, dirty);
	}

	@Override
	public void invalidate() {
		super.invalidate();
	}
	
	@Override
	protected void onLayout(boolean changed,int left,int top,int right,int bottom){
		super.onLayout(changed, left, top, right, bottom);
	}
	
	/**
	 * A resource id of 0 removes the thumb, after which hasThumbView is false and clicks report
	 * onTabChanged synchronously; any other id creates the thumb once and reuses it.
	 */
	public void setThumbDrawableResource(int thumbDrawableResId) {
		Drawable drawable = null;
		if (thumbDrawableResId == 0) {
			if (mThumbView != null && indexOfChild(mThumbView) != -1) {
				removeView(mThumbView);
			}
			mThumbView = null;
		} else {
			if (mThumbView == null) {
				mThumbView = createThumbView(getContext());
			} 
			mThumbView.setImageDrawable(thumbDrawableResId != 0 ? getResources().getDrawable(thumbDrawableResId) : drawable);
			
			if (mPanelTab != null) {
				// The thumb is added as the last child and would draw over the tabs, so the panel
				// is brought back on top.
				mPanelTab.bringToFront();
			}
		}
	}

	/**
	 * <pre>
	 * 说明      :设置选项标签分割图
	 * @param  resId int
	 * </pre>
	 */
	public void setTabDividerResource(int resId) {
		// Dividers start GONE, so this is how they are shown; resId of 0 or less hides all of
		// them.
		if (mDividerViews != null && mDividerViews.length > 0) {
			for (ImageView divider: mDividerViews) {
				if (divider != null) {
					if (resId > 0) {
						divider.setImageResource(resId);
						divider.setVisibility(View.VISIBLE);
					} else {
						divider.setVisibility(View.GONE);
					}
				}
			}
		}
	}
	

	public void setTabDividerResource(int resId, int width) {
		if (mDividerViews != null && mDividerViews.length > 0) {
			for (ImageView divider: mDividerViews) {
				if (divider != null) {
					if (resId > 0 && width > 0) {
						// Every divider shares the one LayoutParams object created in
						// createTabGroup, so this width applies to all of them.
						divider.getLayoutParams().width = width;
						divider.setImageResource(resId);
						divider.setVisibility(View.VISIBLE);
					} else {
						divider.setVisibility(View.GONE);
					}
				}
			}
		}
	}
	/**
	 * <pre>
	 * 说明      :设置选项标签位置大小
	 * @param index
	 * @param width
	 * @param height
	 * @param weight
	 * </pre>
	 */
	public void setTabParams(int index, int width, int height, int weight) {
		if (getTabCount() > 0 && index >= 0 && mTabViews.length > index && mTabViews[index] != null) {
			// The cast holds because createTabGroup gives every tab view a TabParams as its layout
			// params.
			TabParams parames = (TabParams) mTabViews[index].getLayoutParams();
			parames.width = width;
			parames.height = height;
			parames.weight = weight;
			
			requestLayout();
			invalidate();
		}
	}
	
	public void setTabParams(int width, int height, int weight) {
		if (getTabCount() > 0) {
			for (int i = 0; i < mTabViews.length; i++) {
				setTabParams(i, width, height, weight);
			}
		}
	}

	public void setTabPadding(int left, int top, int right, int bottom) {
		if (getTabCount() > 0) {
			for (int i = 0; i < mTabViews.length; i++) {
				setTabPadding(i, left, top, right, bottom);
			}
		}
	}
	
	public void setTabPadding(int index, int left, int top, int right, int bottom) {
		if (getTabCount() > 0 && index >= 0 && mTabViews.length > index && mTabViews[index] != null) {
			// -1 for a side keeps that side's current padding; setTabPadding(0, -1, 8, -1, -1)
			// changes only the top of tab 0 to 8.
			mTabViews[index].setPadding(left == -1 ? mTabViews[index].getPaddingLeft(): left, top == -1 ? mTabViews[index].getPaddingTop(): top, right == -1 ? mTabViews[index].getPaddingRight(): right, 
					bottom == -1 ? mTabViews[index].getPaddingBottom(): bottom);
		}
	}

	public void setTabMargin(int left, int top, int right, int bottom) {
		if (getTabCount() > 0) {
			for (int i = 0; i < mTabViews.length; i++) {
				setTabMargin(i, left, top, right, bottom);
			}
		}
	}
	public void setTabMargin(int index, int left, int top, int right, int bottom) {
		if (getTabCount() > 0 && index >= 0 && mTabViews.length > index && mTabViews[index] != null) {
			TabParams parames = (TabParams) mTabViews[index].getLayoutParams();
			// Unlike setTabPadding, -1 here sets the margin to 0 instead of keeping it.
			parames.leftMargin = left == -1 ? 0 : left;
			parames.topMargin = top == -1 ? 0 : top;
			parames.rightMargin = right == -1 ? 0 : right;
			parames.bottomMargin = bottom == -1 ? 0 : bottom;
			
			requestLayout();
			invalidate();
		}
	}
	
	/**
	 * <pre>
	 * 说明      :返回选项标签总数
	 * </pre>
	 */
	public int getTabCount() {
		// 0 before setTabs; most public methods check this before touching mTabViews.
		return mTabViews != null ? mTabViews.length : 0;
	}
	
	/**
	 * <pre>
	 * 说明      :返回选项标签控件
	 * @param index
	 * </pre>
	 */
	public View getTabView(int index) {
		return (getTabCount() > 0 && index >= 0 && mTabViews.length > index) ? mTabViews[index] : null;
	}
	
	/**
	 * <pre>
	 * 说明      :设置标签图片与文字的间距
	 * @param  drawablePadding
	 * </pre>
	 */
	public void setTabCompoundPadding(int drawablePadding) {
		if(getTabCount() > 0){
			for (View tempTab : mTabViews) {
				if (tempTab != null && tempTab instanceof Button) {
					((Button) tempTab).setCompoundDrawablePadding(drawablePadding);
				}
			}
		}
	}
	
	/**
	 * <pre>
	 * 说明      :选中对应下标的标签
	 * @param  selectedTabId
	 * </pre>
	 */
	public void setSelectedTabIndex(int selectedTabId) {
		// Goes through performClick with a sliding thumb.
		setSelectedTabIndex(selectedTabId,true);
	}
	
	/**
	 * <pre>
	 * 说明      :选中对应下标的标签
	 * @param  selectedTabId
	 * @param  isThumbScroll
	 * </pre>
	 */
	public void setSelectedTabIndex(int selectedTabId, boolean isThumbScroll) {
		setSelectedTabIndex(selectedTabId,true,isThumbScroll);
	}
	
	/**
	 * <pre>
	 * 说明      :选中对应下标的标签
	 * @param selectedTabId
	 * @param isPerformClick
	 * @param isThumbScroll
	 * </pre>
	 */
	public void setSelectedTabIndex(int selectedTabId, boolean isPerformClick, boolean isThumbScroll) {
		if (getTabCount() > 0 && selectedTabId >= 0 && mTabViews.length > selectedTabId && mTabViews[selectedTabId] != null) {
            // False makes the slide for this selection a 0 ms jump.
            mIsThumbScroll = isThumbScroll;
            if (mIsThumbScroll && mThumbView != null && mThumbView.getVisibility() != View.VISIBLE) {
            	mThumbView.setVisibility(View.VISIBLE);
            }
            // performClick changes the tab only if setOnTabChangeListener attached click
            // listeners. The other path uses changeTab = false, so onPrepare and the synchronous
            // callbacks are skipped, and with a thumb the delayed onTabChanged from mTabHandler
            // is skipped as well.
            if(isPerformClick){
            	mTabViews[selectedTabId].performClick();
            }else{
            	new OnTabClickListener(false).onClick(mTabViews[selectedTabId]);
            }
        }
	}
	
	/**
	 * <pre>
	 * 说明      :返回选项卡标签当前索引值
	 * </pre>
	 */
	public int getSelectedTabIndex() {
		return mCurrentIndex;
	}
	
	/**
	 * <pre>
	 * 说明      :设置 tab 切换监听器
	 * </pre>
	 */
	public void setOnTabChangeListener(OnTabChangeListener listener) {
		mTabChangeListener = listener;
		
		if (getTabCount() > 0) {
			for (View tempTab : mTabViews) {
				if (tempTab != null) {
					// A null listener clears the click listeners, so taps stop changing tabs and
					// performClick-based selection does nothing.
					tempTab.setOnClickListener(listener != null ? new OnTabClickListener(true): null);
				}
			}
		}
	}
	
	/**
	 * <pre>
	 * 说明      :设置再次点击当前 tab 的回调接口
	 * </pre>
	 */
	public void setClickAgainListener(OnTabClickAgainListener onClickAgainListener) {
		mTabClickAgainListener = onClickAgainListener;
	}
	
	private class OnTabClickListener implements OnClickListener{
		
		/**
		 * True for listeners attached to tab views; false for the silent path in
		 * setSelectedTabIndex, which selects without onPrepare, onTabChanged or onClickAgain.
		 */
		private boolean changeTab;

		public OnTabClickListener(boolean onTabChanged) {
			this.changeTab = onTabChanged;
		}
		@Override
		public void onClick(View v) {
			// isAnimationRunning is set in onAnimationStart and cleared by the
			// MSG_TAB_CHANGED handler; until then every tab click is dropped here.
			if (!isClickable || isAnimationRunning) {
				return;
			}
			long nowTime = System.currentTimeMillis();// 获取当前时间
			// With a thumb, a click is handled only if more than 1200 ms have passed since
			// mLastClickTime; without a thumb there is no throttle.
			if (nowTime - mLastClickTime > ANIMATION_DURATION * 6 || !hasThumbView()) {
				// Equals the tab index because createTabView sets each view's id to its index.
				int tempIndex = getThumbIndex(v.getId());
				if (tempIndex != mLastIndex) {
					// A tab in unAnimSet is not selected: mCurrentIndex, the selected states and
					// mLastIndex stay as they were, and it only reports its index through
					// onTabChanged below.
					if(!isUnRunAnimation(tempIndex)){
						mCurrentIndex = tempIndex;
						if(mTabChangeListener != null && changeTab){
							mTabChangeListener.onPrepare(mCurrentIndex);
						}
						setTabViewSelected();
						if(hasThumbView()){
							// With a thumb, onTabChanged is deferred to MSG_TAB_CHANGED after the
							// slide, and runThumbAnimation records mLastIndex.
							mNotifyTabChange = changeTab;
							runThumbAnimation(mCurrentIndex,getVisibility()==View.VISIBLE);
							return;
						}else{
							mLastIndex = tempIndex;
						}
					} else if(needToAdapt()){
						// On devices matching needToAdapt, re-places the thumb at mLastIndex
						// without animation after a click on a tab in unAnimSet.
						keepLastThumbAnimation();
					}
					if(mTabChangeListener != null && changeTab){
						mTabChangeListener.onTabChanged(TabGroup.this, tempIndex);
					}
				} else if(!isAnimationRunning){
					// Reselecting the current tab calls onClickAgain only for listener clicks, so
					// setSelectedTabIndex with the same index is silent.
					if(mTabClickAgainListener != null && changeTab){
						mTabClickAgainListener.onClickAgain(TabGroup.this, mCurrentIndex);
						setTabViewSelected();
					}
				}
				mLastClickTime = nowTime;
			}
		}
	}

	/**
	 *	初始化进行数据填充
	 */
	private void init(Context context, AttributeSet attrs, int defStyle) {
		mIsThumbScroll = true;
		mCurrentIndex = 0;
		
		mThumbWidth = getThumbWidth(context);
	}

	/**
	 * <pre>
	 * 说明      :创建滑块控件
	 * @param  context
	 * </pre>
	 */
	private ImageView createThumbView(Context context){
		ImageView thumbView = new ImageView(context);
		thumbView.setScaleType(ScaleType.FIT_XY);
		// Stays hidden until MSG_SHOW_THUMB_VIEW or setSelectedTabIndex shows it; it sits at the
		// group's left edge and is moved only by TranslateAnimation.
		thumbView.setVisibility(View.INVISIBLE);
		FrameLayout.LayoutParams thumbParas = new FrameLayout.LayoutParams(mThumbWidth, LayoutParams.MATCH_PARENT);
		thumbParas.gravity = Gravity.CENTER_VERTICAL;
		addView(thumbView,thumbParas);
		return thumbView; 
	}
	
	/**
	 * <pre>
	 * 说明      :更新对应 thumb 的宽度
	 * </pre>
	 */
	private void updateThumbView() {
		mThumbWidth = getThumbWidth(getContext());
		if (mThumbView != null) {
			mThumbView.getLayoutParams().width = mThumbWidth;
			mThumbView.requestLayout();
		}
	}

	/**
	 * <pre>
	 * 说明      :创建一个包括多个选项卡标签的容器
	 * </pre>
	 */
	private LinearLayout createTabGroup() {
		LinearLayout panelTab = new LinearLayout(getContext());
		panelTab.setGravity(Gravity.CENTER_VERTICAL);
		panelTab.setOrientation(LinearLayout.HORIZONTAL);
		
		// The panel is added even when no tabs are given.
		FrameLayout.LayoutParams tabParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		tabParams.gravity = Gravity.CENTER_VERTICAL;
		tabParams.topMargin = marginTop;
		addView(panelTab, tabParams);
		
		if (mTabs != null && mTabs.length > 0) {
			mTabViews = new View[mTabs.length];
			if (mTabs.length > 1) {
				mDividerViews = new ImageView[mTabs.length - 1];
			}

			LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			for (int i = 0; i < mTabs.length; i++) {
				// A null Tab leaves a null view and no divider after it.
				if(mTabs[i] != null){
					// Default params are stored back into the Tab, so the Tab object and the view
					// share the same TabParams from here on.
					if (mTabs[i].params == null) {
						mTabs[i].params = createTabParams();
					}
					mTabViews[i] = createTabView(i);
					panelTab.addView(mTabViews[i], mTabs[i].params);
					if (i < mTabs.length -1) {
						mDividerViews[i] = createDivider();
						panelTab.addView(mDividerViews[i], dividerParams);
					}
				}
			}
		}

		return panelTab;
	}
	
	/**
	 * <pre>
	 * 说明      :创建对应下标的标签视图
	 * @param  i
	 * </pre>
	 */
	public View createTabView(int i) {
		View view = null;
		if (mTabs != null && i >= 0 && i < mTabs.length) {
			// An empty title gives an image-only ImageButton; the Button branch needs params set,
			// which createTabGroup ensures.
			if (TextUtils.isEmpty(mTabs[i].title)) {
				ImageButton tempTab = new ImageButton(getContext(), null, 0);
				view = tempTab;
				tempTab.setScaleType(ScaleType.CENTER);
				tempTab.setImageResource(mTabs[i].imgId);
			} else {
				Button tempTab = FontsOverride.createButton(getContext());
				view = tempTab;
				
				if(mUiflag == Uiflag.CAPTION){
					tempTab.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
				}else{
					tempTab.setGravity(Gravity.CENTER);
				}
				// Adds 2 sp of extra spacing between lines, converted to pixels for this display.
				tempTab.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 2, getResources().getDisplayMetrics()), 1);
				tempTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTabs[i].params.textSize);
				setTabTextStyle(tempTab, mTabs[i].params.textStyle);
				tempTab.setText(mTabs[i].title);
				setTabDrawable(tempTab, mTabs[i].params.compound, mTabs[i].imgId);
			}
			// The id doubles as the tab index read back by getThumbIndex in onClick.
			view.setId(i);
		}
		return view;
	}

	/**
	 * <pre>
	 * 说明      :创建分割图，默认不显示，需要进行显示。需要根据需求而进行设置
	 * </pre>
	 */
	private ImageView createDivider(){
		ImageView tmpView = new ImageView(getContext());
		tmpView.setScaleType(ScaleType.FIT_XY);
		tmpView.setVisibility(View.GONE);
		return tmpView;
	}
	
	private void setTabTextStyle(Button tab,TextStyle textStyle) {
		if(tab != null && textStyle != null){
			// A null typeface with a style makes the platform pick its default typeface in that
			// style.
			switch (textStyle) {
			case BOLD:
				tab.setTypeface(null, Typeface.BOLD);
				break;
			case ITALIC:
				tab.setTypeface(null, Typeface.ITALIC);
				break;
			case BOLD_ITALIC:
				tab.setTypeface(null, Typeface.BOLD_ITALIC);
				break;
			case NORMAL:
			default:
				tab.setTypeface(null, Typeface.NORMAL);
				break;
			}
		}
	}
	
	private void setTabDrawable(Button tab,Compound comp, int tabResId) {
		if(tabResId > 0 && tab != null){
			// Null becomes TOP here, whereas TabParams.setCompound turns null into LEFT.
			comp = comp == null ? Compound.TOP : comp;
			switch (comp) {
			case LEFT:
				// The drawable is placed only on the chosen side; 0 on the other sides clears any
				// drawable there.
				tab.setCompoundDrawablesWithIntrinsicBounds(tabResId, 0, 0, 0);
				break;
			case RIGHT:
				tab.setCompoundDrawablesWithIntrinsicBounds(0, 0, tabResId, 0);
				break;
			case BOTTOM:
				tab.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, tabResId);
				break;
			case TOP:
			default:
				tab.setCompoundDrawablesWithIntrinsicBounds(0, tabResId, 0, 0);
				break;
			}
		}
	}

	/**
	 * The selected flag lets selector backgrounds and color lists show the current tab; in CAPTION
	 * mode the selected tab also gets mTopTextSize and 2 dp bottom padding, the others 2 sp less
	 * and 2.25 dp, and the sizes are written into params.
	 */
	private void setTabViewSelected() {
		if (getTabCount() > 0) {
			for (int i = 0; i < mTabViews.length; i++) {
				if (mTabViews[i] != null) {
					mTabViews[i].setSelected(i == mCurrentIndex);
					if(mUiflag == Uiflag.CAPTION && mTabViews[i] instanceof Button){
						if (i == mCurrentIndex) {
							((Button)mTabViews[i]).setTextSize(TypedValue.COMPLEX_UNIT_SP, mTopTextSize);
							mTabViews[i].setPadding(mTabViews[i].getPaddingLeft(), mTabViews[i].getPaddingTop(), mTabViews[i].getPaddingRight(), Utils.dipDimensionInteger(2));
							if(mTabs[i].params != null){
								mTabs[i].params.textSize = mTopTextSize;
							}
						}else{
							((Button)mTabViews[i]).setTextSize(TypedValue.COMPLEX_UNIT_SP, mTopTextSize - 2);
							mTabViews[i].setPadding(mTabViews[i].getPaddingLeft(), mTabViews[i].getPaddingTop(), mTabViews[i].getPaddingRight(), Utils.dipDimensionInteger(2.25f));
							if(mTabs[i].params != null){
								mTabs[i].params.textSize = mTopTextSize - 2;
							}
						}
					}
				}
			}
			requestLayout();
			invalidate();
		}
	}
	
	/**
	 * <pre>
	 * 说明      :运行对应的滑块动画
	 * @param index
	 * @param runAnim
	 * </pre>
	 */
	private void runThumbAnimation(final int index, boolean runAnim) {
		// Does nothing for the index the thumb is already on, without a thumb, or for an index in
		// unAnimSet.
		if(index != mLastIndex && hasThumbView() && !isUnRunAnimation(index)){
			// The notify flag travels as an int because Message arguments are ints.
			final int notify = mNotifyTabChange ? 1 : 0;
			int[] pos = new int[2];
			if(mTabViews != null && index >= 0 && index < mTabViews.length){
				mTabViews[index].getLocationOnScreen(pos);
			}
			int distance;
			// The thumb moves to the tab's x relative to this group, or to index * mThumbWidth when
			// the tab's screen x is 0 or the index is 0. With a thumb width of 270 px, index 2 falls back to 540.
			if(pos == null || index == 0 || pos[0] == 0){ //取不到屏幕位置时按滑块宽度计算
				distance = index * mThumbWidth;
			}else{
				int[] own = new int[2];
				getLocationOnScreen(own);
				distance = pos[0] - own[0];
			}
			// runAnim is true when the group is VISIBLE at click time.
			if(runAnim){ //当页面显示的状态下，才运行动画，否则不需要运行动画
				TranslateAnimation translateAnimation = new TranslateAnimation(
						Animation.ABSOLUTE, mLastDistance,
						Animation.ABSOLUTE, distance,
						Animation.RELATIVE_TO_SELF, 0,
						Animation.RELATIVE_TO_SELF, 0);
				// FillAfter keeps the thumb drawn at the end offset, since its layout position
				// never moves.
				translateAnimation.setFillAfter(true);
				translateAnimation.setDuration(mIsThumbScroll ? ANIMATION_DURATION : 0);
				translateAnimation.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						isAnimationRunning = true;
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						// The 10 ms delay posts the result after the animation has ended;
						// MSG_TAB_CHANGED reports the change and clears isAnimationRunning.
						if(mTabHandler != null){
							mTabHandler.sendMessageDelayed(mTabHandler.obtainMessage(MSG_TAB_CHANGED, index, notify, null), 10);
							mTabHandler.sendEmptyMessageDelayed(MSG_SHOW_THUMB_VIEW, 10);
						}
					}
				});
				mThumbView.startAnimation(translateAnimation);
			}else if(mTabHandler != null){ //当页面隐藏的时候，不走动画，直接发送对应的信息，最终结果为没有动画效果
				// No animation starts, so onAnimationStart never sets isAnimationRunning; the
				// messages arrive after 210 ms, the slide length plus the same 10 ms.
				mTabHandler.sendMessageDelayed(mTabHandler.obtainMessage(MSG_TAB_CHANGED, index, notify, null), 210);
				mTabHandler.sendEmptyMessageDelayed(MSG_SHOW_THUMB_VIEW, 210);
			}
			// Recorded even when no animation ran, so the next slide starts from this offset.
			mLastIndex = index;
			mLastDistance = distance;
			mIsThumbScroll = true;
		}
	}
	
	/**
	 * <pre>
	 * 说明      :按上次的滑块位置，无动画地恢复滑块显示
	 * </pre>
	 */
	private void keepLastThumbAnimation() {
		// Runs a 0 ms TranslateAnimation from mLastDistance to the recomputed offset of
		// mLastIndex, using the same fallback as runThumbAnimation; called on reattach and from
		// onClick on devices matching needToAdapt.
		if(hasThumbView() && !isUnRunAnimation(mLastIndex)){
			int[] pos = new int[2];
			if(mTabViews != null && mLastIndex >= 0 && mLastIndex < mTabViews.length){
				mTabViews[mLastIndex].getLocationOnScreen(pos);
			}
			int distance;
			if(pos == null || mLastIndex == 0 || pos[0] == 0){
				distance = mLastIndex * mThumbWidth;
			}else{
				int[] own = new int[2];
				getLocationOnScreen(own);
				distance = pos[0] - own[0];
			}
			TranslateAnimation translateAnimation = new TranslateAnimation(
					Animation.ABSOLUTE, mLastDistance,
					Animation.ABSOLUTE, distance,
					Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0);
			translateAnimation.setFillAfter(true);
			translateAnimation.setDuration(0); //时长为0，直接显示到位
			mThumbView.startAnimation(translateAnimation);
		}
	}
	
	/**
	 * <pre>
	 * 说明      :返回 Thumb 的标签索引值
	 * @param thumbId
	 * </pre>
	 */
	private int getThumbIndex(int thumbId ){
		// Identity mapping, valid because createTabView sets each view's id to its index.
		return thumbId;
	}

	/**
	 * <pre>
  	 * 说明      :获取滑块的宽度大小
	 * @param  context 当前上下文
	 * </pre>
	 */
	private int getThumbWidth(Context context) {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int screenWidth;
		// Using the shorter side keeps the width the same in portrait and landscape.
		if (dm.widthPixels < dm.heightPixels) {
			screenWidth = dm.widthPixels;
		} else {
			screenWidth = dm.heightPixels;
		}
		// The width is the shorter screen side divided by the visible tab count (at least 1), or by 4 before
		// any tabs are set. Example: 1080x1920 with 5 tabs, 1 of them gone, gives 1080 / 4 = 270.
		int selectWidth = screenWidth / Math.max(1, (mTabs == null ? 4 : mTabs.length) - mGoneViewCount);
		return selectWidth;
	}
	
	/**
	 * <pre>
	 * 说明      :创建一个自定义的 LayoutParams 参数
	 * </pre>
	 */
	private static TabParams createTabParams(){
		// Every default tab gets weight 1, so default tabs share the row's width equally.
		TabParams params = new TabParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		params.weight = 1;
		return params;
	}
	
	/**
	 * <pre>
	 * 说明      :判断该下标的标签是否不运行滑块动画
	 * @param  index
	 * </pre>
	 */
	private boolean isUnRunAnimation(int index){
		return unAnimSet != null && unAnimSet.contains(index);
	}
	
	/**
	 * <pre>
	 * 说明      :判断是否含有滑块
	 * </pre>
	 */
	private boolean hasThumbView(){
		return mThumbView != null;
	}
	
	/**
	 * <pre>
	 * 说明      :判断是否需要进行适配（HTC 802 系列机型）
	 * </pre>
	 */
	private boolean needToAdapt(){
		// An empty or missing model string gives false.
		String  model = Build.MODEL; 
		return !TextUtils.isEmpty(model) && model.startsWith("HTC 802");
	}
	
	/**
	 * <pre>
	 * 说明      :清除以前滑动块的动画位置
	 * </pre>
	 */
	public void clearQuery() {
		// Afterwards the next click on any tab, even the current one, is treated as a change and
		// slides from mLastDistance.
		mLastIndex = -1;
	}
	
	/**
	 * Created without a Looper argument, so it uses the looper of the thread that constructs the
	 * view.
	 */
	private Handler mTabHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_TAB_CHANGED) {
				// arg2 is 1 only when the click that started the slide had changeTab true.
				if(mTabChangeListener != null && msg.arg2 == 1){
					mTabChangeListener.onTabChanged(TabGroup.this, msg.arg1);
				}
				// Cleared even without a listener, which lets clicks through onClick again.
				isAnimationRunning = false;
			} else if (msg.what == MSG_SHOW_THUMB_VIEW) { //显示滑块
				if(mThumbView != null && mThumbView.getVisibility() != View.VISIBLE){
					mThumbView.setVisibility(View.VISIBLE);
				}
			}
		};
	};
	
	@Override
	protected void onAttachedToWindow() {
		// A detach earlier set needKeepLast, so the thumb is put back at mLastIndex before the
		// normal attach work.
		if(needKeepLast){
			keepLastThumbAnimation();
			needKeepLast = false;
		}
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		if(!needKeepLast){
			needKeepLast = true;
		}
		super.onDetachedFromWindow();
	}

	public void setTabTitleValue(int index, String value) {
		// Empty values are ignored, and only Button tabs are changed, so an image-only tab cannot
		// gain text this way.
		if (!TextUtils.isEmpty(value) && getTabCount() > 0 && index >= 0 && index < mTabViews.length
				&& mTabViews[index] != null && mTabViews[index] instanceof Button) {
			((Button) mTabViews[index]).setText(value);
		}
	}

	public enum TextStyle {
		NORMAL, // 默认字体样式
		BOLD, // 粗字体样式
		ITALIC, // 斜字体样式
		BOLD_ITALIC //粗斜字体样式
	}
	
	public enum Compound{
		LEFT,TOP,RIGHT,BOTTOM
	}
	
	public enum Layer{
		TOPPER,LOWER
	}
	
	public enum Uiflag{
		NORMAL,CAPTION,CAPTION_SPECIAL
	}

	/**
	 * An empty title makes an image-only tab; imgId 0 shows no image or drawable; null params are
	 * filled with defaults by createTabGroup.
	 */
	public static class Tab {
		public CharSequence title;
		public int imgId;
		public TabParams params;

		public Tab(CharSequence title) {
			this(title, 0);
		}
		
		public Tab(CharSequence title, int imgId) {
			this(title,imgId,null);
		}
        
		public Tab(CharSequence title, int imgId, TabParams params) {
			this.title = title;
			this.imgId = imgId;
			this.params = params;
		}
		
		public Tab setTabParams(TabParams params){
			this.params = params;
			return this;
		}
	}

	/**
	 * Layout params that also carry each tab's text setup; defaults are TOP, 14 sp and NORMAL.
	 */
	public static class TabParams extends LinearLayout.LayoutParams{
		
		public Compound compound = Compound.TOP;
		public int textSize = TEXT_SIZE;
		public TextStyle textStyle = TextStyle.NORMAL;
		
		/**
		 * Copies the defaults from createTabParams: MATCH_PARENT width, WRAP_CONTENT height,
		 * weight 1, centred vertically.
		 */
		public TabParams() {
			super(TabGroup.createTabParams());
		}
		public TabParams(int w, int h) {
			super(w, h);
		}
		 
		public TabParams(int w, int h, float initWeight) {
			super(w, h, initWeight);
		}
		
		public TabParams setTextSize(int textSize){
			this.textSize = textSize;
			return this;
		}
		
		public TabParams setCompound(Compound compound){
			// Null becomes LEFT here, while setTabDrawable treats a null side as TOP.
			this.compound = compound == null ? Compound.LEFT : compound;
			return this;
		}
		
		public TabParams setTextStyle(TextStyle textStyle){
			this.textStyle = textStyle;
			return this;
		}
	}
	
	/**
	 * onPrepare runs before selection and animation; onTabChanged runs after the slide ends when a
	 * thumb exists, and at once when there is none.
	 */
	public abstract static class OnTabChangeListener{
		public void onPrepare(int index){}
		
		public abstract void onTabChanged(TabGroup tabGroup, int index);
	}
	
	/**
	 * Called when the already selected tab is clicked again by the user.
	 */
	public interface OnTabClickAgainListener{
		public void onClickAgain(TabGroup tabGroup, int index);
	}
	
}
