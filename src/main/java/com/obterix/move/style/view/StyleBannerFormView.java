/*
 * Shows a banner form as a pager of images 110dp high that turns its own pages. onCreate goes
 * through getView, getFormView and getStyleFormView, which build content only for a BANNER_LIST
 * StyleForm7 that has rows. That path creates a TimerPagerLayout and an adapter over the rows,
 * restores the last page from the owning StyleView's item state, and starts the timer when there
 * is more than one row. Page changes write "item_page" back to that state, so a recycled row
 * reopens on the same page, and taps open the row's Href. pause and resume stop and start the
 * timer; destroy clears the rows and tears down the layout.
 */
package com.obterix.move.style.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obterix.move.drawable.ViewHolder;
import com.obterix.move.netprotocol.NdDataConst;
import com.obterix.move.style.form.StyleForm;
import com.obterix.move.style.form.StyleForm7;
import com.obterix.move.util.Log;
import com.obterix.move.util.Utils;
import com.obterix.move.view.PagerLayout;
import com.obterix.move.view.PagerView;
import com.obterix.move.view.TimerPagerLayout;

import java.util.ArrayList;

import lexun.android.support.v4.view.PagerAdapter;

/**
 * Banner
 */
public class StyleBannerFormView extends FormView {

	/** 切换时间 */
	int interval = 3000;

	/** viewPager */
	private TimerPagerLayout layout;
	/** 适配器 */
	protected ViewPagerAdapter viewPagerAdapter = null;
	/** 列表数据 */
	protected ArrayList<StyleForm.ItemEntity> dataList = null;

	public StyleBannerFormView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StyleBannerFormView(Context context) {
		super(context);
	}

	@Override
	public Enum<?> getType() {
		return NdDataConst.FormStyle.BANNER_LIST;
	}

	@Override
	public void clearQueryAndCache() {
		super.clearQueryAndCache();
		// Stops the pager when cached content is dropped.
		if (layout != null) {
			layout.destroy();
		}
	}

	@Override
	public <E> void onResume(E e, Bundle state) {
		if (e != null && e instanceof StyleForm) {

		}
	}

	@Override
	public <E> void onCreate(E e, Bundle state) {
		super.onCreate(e, state);
		FrameLayout.LayoutParams CONTENT_VIEW_LAYOUT_PARAMS = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		// Only the height is fixed at 110dp; the width still matches the parent.
		CONTENT_VIEW_LAYOUT_PARAMS.height = Utils.dipDimensionInteger(110);
		setContentView(getView(e, state), CONTENT_VIEW_LAYOUT_PARAMS);
	}
	
	//--------------------------------------------------------------------------------------------------
	
	/** 获取视图 */
	private <E> View getView(E e, Bundle state) {
		View view = null;
		if (e != null && e instanceof StyleForm) {
			view = getFormView((StyleForm) e, state);
		}
		return view;
	}

	/**
	 * 获取对应的表单视图
	 * @param formEntry 表单对象
	 * @param onstate 状态参数
	 * @return 对应的表单视图
	 */
	private View getFormView(StyleForm formEntry, Bundle onstate) {
		View view = null;
		if (formEntry != null && formEntry.getFormStyle() == NdDataConst.FormStyle.BANNER_LIST) {
			if (formEntry instanceof StyleForm7) {
				view = getStyleFormView((StyleForm7) formEntry, onstate);
			}
		}
		return view;
	}

	/**
	 * 获取表单数据列表的View视图
	 * @param formData 表单对象
	 * @param onstate 状态参数
	 * @return 表单数据列表的View视图
	 */
	private View getStyleFormView(StyleForm7 formData, Bundle onstate) {
		// With no rows, this returns whatever the layout field already holds, which is null on the
		// first build.
		if (formData != null && formData.Rows != null
				&& !formData.Rows.isEmpty()) {
			//数据
			dataList = formData.Rows;
			//设置间隔时间
			if (formData.Interval > 0) {
				// An Interval of zero or less keeps the current value, which starts at 3000 ms.
				interval = formData.Interval;
			}
			//布局
			initLayout(onstate);
			//适配器
			initViewPagerAdapter();
			viewPagerAdapter.setDataList(dataList);
			layout.setAdapter(viewPagerAdapter);
			final StyleView STYLE_VIEW = getStyleView();
			if(STYLE_VIEW != null){
				// Page 0 is skipped because a new pager already starts there.
				final int CUR_ITEM = STYLE_VIEW.getItemStateValue("item_page", 0);
				if(CUR_ITEM != 0){
					layout.setCurrentItem(CUR_ITEM);
				}
			}
			// A single banner gets no timer, so it stays still.
			if(formData.Rows.size() > 1){
				//设置循环周期
				layout.setPeriod(interval);
				//开始计时
				layout.startTimer();
			}
			//设置支持阻尼
			layout.setDampingSupport(true);
		}
		return layout;
	}

	/** 初始化布局
	 * 
	 * @param onstate 状态参数 */
	private void initLayout(Bundle onstate){
		//创建布局
		layout = new TimerPagerLayout(getContext(), null, 0, false);
		//设置阻尼效果
		layout.setDampingSupport(onstate.getBoolean("view_page_support_damping", true));
		//PagerLayout 选择后的回调接口
		layout.setOnPagerChangedListener(listener);
		//设置点击事件
		layout.setOnSingleTouchListener(signleTouchListener);
		//设置指示器的底边距
		layout.setFloatBottomMargin(Utils.dipDimensionInteger(2.5f));
	}
	
	/** 初始化{@link StyleBannerFormView#viewPagerAdapter} */
	private void initViewPagerAdapter(){
		// A new adapter is made on every build, so no page state carries over from an earlier one.
		viewPagerAdapter = new ViewPagerAdapter();
	}
	
	/**
	 * 定义Pager的适配器
	 */
	private class ViewPagerAdapter extends PagerAdapter {
		/** 列表数据
		 * 
		 * {@link ViewPagerAdapter#setDataList(ArrayList)}
		 * {@link ViewPagerAdapter#createViewItem(int, ArrayList)}
		 * {@link ViewPagerAdapter#getCount()} */
		private ArrayList<StyleForm.ItemEntity> dataList;

		public void setDataList(ArrayList<StyleForm.ItemEntity> dataList) {
			this.dataList = dataList;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return dataList != null ? dataList.size() : 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// DataSet数据源发生改变时 强制刷新
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (position < getCount() && object != null
					&& object instanceof View) {
				View view = (View) object;
				container.removeView(view);
			}
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position,
				Object object) {
			super.setPrimaryItem(container, position, object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object object = null;
			if (dataList != null && !dataList.isEmpty()) {
				// A position past the data gives a null page object.
				if (position < dataList.size()) {
					View view = createViewItem(position, dataList);
					if (view != null) {
						container.addView(view);
						object = view;
					}
				}
			}
			return object;
		}
	
		/** 创建页面对应的{@link View}
		 * 
		 * @param position 数据列表中的相对位置
		 * @param dataList 数据列表
		 * @return 对应的{@link View}或null
		 * {@link StyleForm7#Rows} */
		private View createViewItem(int position,
				ArrayList<StyleForm.ItemEntity> dataList) {
			View view = null;
			if(dataList != null && !dataList.isEmpty()){
				final int SIZE = dataList.size();
				if(position < SIZE){
					StyleForm.ItemEntity item = dataList.get(position);
					// Only BannerEntity rows get a view; any other item type leaves the page null.
					if(item != null && item instanceof StyleForm7.BannerEntity){
						try{
							final StyleForm7.BannerEntity entity = (StyleForm7.BannerEntity) item;
							view = createAdViewItem(entity);
							// The click listener is attached only when there is a link to open.
							if (view != null && !TextUtils.isEmpty(entity.Href)) {
								view.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										Utils.hrefTurnActivity(
												getActivity(), entity.Href);
									}

								});
							}
						}catch(OutOfMemoryError e){
							Log.e(e);
						}
					}
				}
			}
			return view;
		}
		
		protected View createAdViewItem(StyleForm7.BannerEntity entity) {
			View view = null;
			if (entity != null) {
				final ImageView IMAGE_VIEW = new ImageView(getContext());
				IMAGE_VIEW.setScaleType(ImageView.ScaleType.FIT_XY);

				// The image is fetched through the inherited mDrawablePullover, which is given the
				// view and entity.ImageUrl.
				mDrawablePullover.addPullDrawable(null, new ViewHolder(
						IMAGE_VIEW, false, entity.ImageUrl));
				view = IMAGE_VIEW;
			}
			return view;
		}
	}
	
	//======================================================================================	控制事件
	/** 手势选择页改变监听 */
	private PagerLayout.OnPagerChangedListener listener = new PagerLayout.OnPagerChangedListener() {

		@Override
		public void OnPagerChanged(int position) {
			StyleView view = getStyleView();
			if(view != null){
				// Saves the page in the row's state so getStyleFormView can restore it when the
				// view is rebuilt.
				view.putItemStateValue("item_page", position);
			}
		}
	};
	
	/** 单击监听 */
	private PagerView.OnSingleTouchListener signleTouchListener =
			new PagerView.OnSingleTouchListener() {

		@Override
		public void onSingleTouch(int position) {
			// The position is bounds-checked against the outer dataList, so a touch after
			// destroy() does nothing.
			if (dataList != null && !dataList.isEmpty()
					&& dataList.size() > position && position > -1) {
				StyleForm.ItemEntity item = dataList.get(position);
				if(item != null && item instanceof StyleForm7.BannerEntity){
					StyleForm7.BannerEntity entity = (StyleForm7.BannerEntity) item;
					if (!TextUtils.isEmpty(entity.Href)) {
						Utils.hrefTurnActivity(getActivity(), entity.Href);
					}
				}
			}
		}
	};
	
    //--------------------------------------------------------------------------------------------------
	
	public void stopTimer(){
		if(layout != null){
			layout.stopTimer();
		}
	}
	
	public void startTimer(){
		if(layout != null){
			layout.startTimer();
		}
	}
	
	@Override
	public void pause() {
		stopTimer();
	}
	
	@Override
	public void resume() {
		startTimer();
	}
	
	@Override
    public void destroy(){
		super.destroy();
    	// Because dataList is the form's Rows list, clearing it also empties the form's rows and
    	// the adapter's list.
    	if(dataList != null){
    		dataList.clear();
    		dataList = null;
    	}
    	if(layout != null){
    		layout.destroy();
    	}
    }
	
	
}
