/*
 * Feeds a sectioned list with pinned headers, where each section is one StyleFromMeta from
 * mStyleList and each row is drawn by a StyleView. A section's selected tab is kept in step in
 * three places by setTabIndex: the meta object, the section's state Bundle in mItemStateArray, and
 * a global value in StyleLayout under getTabIndexKey(section). getItemView gives new StyleViews
 * the layout's shared helpers and hands each one a state Bundle from obtainItemState.
 * getSectionHeaderView builds a ViewPageBarView whose tab clicks change the section's tab and
 * refresh the list. setStyleList must supply data first; with a null list every count is zero.
 */
package com.obterix.move.style.view;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.obterix.move.community.ReleaseCommunityHelper;
import com.obterix.move.style.StyleFromMeta;
import com.obterix.move.style.StylePagination;
import com.obterix.move.style.form.StyleForm;
import com.obterix.move.style.form.StyleForm1;
import com.obterix.move.util.Utils;
import com.obterix.move.view.Pad;
import com.obterix.move.view.ViewPageBarView;
import com.ssk.libs.pinnedheaderlistview.SectionedBaseAdapter;

import java.util.ArrayList;

public class StyleAdapter extends SectionedBaseAdapter{ 
	/** 主题
	 * 
	 * {@link StyleLayout#mContext} */
	private Context mContext;
	
	/** 布局
	 * 
	 * {@link StyleLayout} */
	private StyleLayout mStyleLayout;
	
	/** 数据列表 */
	private ArrayList<StyleFromMeta> mStyleList;
	
	/** 状态集合
	 * 
	 * {@link StyleView#mItemState} */
	public SparseArray<Bundle> mItemStateArray;
	
	/**
	 * setTabIndex, obtainItemState and getLastTabIndex use the layout without a null check, so a
	 * non-null layout is expected.
	 */
	public StyleAdapter(Context context, StyleLayout layout){
		mContext = context;
		mStyleLayout = layout;
		mItemStateArray = new SparseArray<Bundle>();
	}
	
	/** 设置数据列表
	 * 
	 * @param list 数据列表
	 * {@link StyleAdapter#mStyleList} */
	public void setStyleList(ArrayList<StyleFromMeta> list){
		// The list is kept by reference, so clear() also empties the caller's list.
		mStyleList = list;
		if(mStyleList != null && !mStyleList.isEmpty()){
			for(int i=0, size=mStyleList.size(); i<size; i++){
				StyleFromMeta STYLE_FORM_META = mStyleList.get(i);
				// Restores each section's tab from the layout's global value, so a section whose
				// key holds 2 reopens on tab 2, and one that has never been set opens on tab 0.
				STYLE_FORM_META.setTabIndex(getLastTabIndex(i));
			}
		}
	}
	
	/** 添加新数据
	 * 
	 * @param FORM 新数据
	 * {@link ReleaseCommunityHelper#guanzhuIndex} */
	public void addCommunutyData(StyleForm1.DynamicEntity FORM){
		if(FORM != null){
			// Section 0 is switched to the tab at guanzhuIndex before the entity is added to it.
			// This runs even when there is no section 0, which still creates the state Bundle and
			// the global value.
			setTabIndex(0, ReleaseCommunityHelper.guanzhuIndex);
			StyleFromMeta STYLE_FORM_META = getStyleFromMeta(0);
			if(STYLE_FORM_META != null){
				STYLE_FORM_META.addCommunutyData(FORM);
			}
			//更新
			notifyDataSetChanged();
		}
	}

	@Override
	public StyleForm getItem(int section, int position) {
		StyleFromMeta STYLE_FORM_META = getStyleFromMeta(section);
		// Every position in a section maps to the same StyleForm, and the row index is passed on
		// separately to requestLayout.
		return STYLE_FORM_META != null ? STYLE_FORM_META.getStyleForm() : null; 
	}

	@Override
	public long getItemId(int section, int position) {
		// Ids are positions within a section, so they repeat across sections.
		return position;
	}
	
	/** 获取对应{@code section}的{@link StyleFromMeta}
	 * 
	 * @param section 分组ID
	 * @return {@link StyleFromMeta}
	 * {@link StyleAdapter#mStyleList} */
	private StyleFromMeta getStyleFromMeta(int section){
		// An empty list or an out-of-range section gives null, which callers treat as an absent
		// section.
		return mStyleList != null && !mStyleList.isEmpty()
				&& section >= 0 && section < mStyleList.size() ? mStyleList.get(section) : null;
	}
	
	/** 设置层ID
	 * 
	 * @param section 分组ID
	 * @param index 层ID
	 * {@link StyleAdapter#mStyleList}<br/>
	 * {@link StyleLayout#getTabIndexKey(int)} */
	private void setTabIndex(int section, int index){
		StyleFromMeta STYLE_FORM_META = getStyleFromMeta(section);
		if(STYLE_FORM_META != null){
			STYLE_FORM_META.setTabIndex(index);
		}
		// getItemState creates the Bundle if it is missing, so this write always lands.
		getItemState(section).putInt("item_tabindex", index);
		// The global value outlives setStyleList replacing the metas, and getLastTabIndex and
		// obtainItemState read it back.
		mStyleLayout.putGlobalValue(mStyleLayout.getTabIndexKey(section), index);
	}
	
	/** 获取{@link StyleFromMeta#getTabIndex()}
	 * 
	 * @param section 分组ID
	 * @return 层ID
	 * {@link StyleAdapter#mStyleList}<br/>
	 * {@link StyleFromMeta#getTabIndex()} */
	private int getTabIndex(int section){
		StyleFromMeta STYLE_FORM_META = getStyleFromMeta(section);
		return STYLE_FORM_META != null ? STYLE_FORM_META.getTabIndex() : 0;
	}
	
	/** 获取{@link StyleFromMeta#getStylePagination()}
	 * 
	 * @param section 分组ID
	 * @return {@link StylePagination}
	 * {@link StyleAdapter#mStyleList}<br/>
	 * {@link StyleFromMeta#getStylePagination()} */
	private StylePagination getStylePagination(int section){
		StyleFromMeta STYLE_FORM_META = getStyleFromMeta(section);
		return STYLE_FORM_META != null ? STYLE_FORM_META.getStylePagination() : null;
	}
	
	@Override
	public int getSectionCount() {
		return mStyleList != null ? mStyleList.size() : 0;
	}

	@Override
	public int getCountForSection(int section) {
		if(mStyleList != null && !mStyleList.isEmpty()
				&& section >= 0 && section < mStyleList.size()){
			StyleFromMeta STYLE_FORM_META = mStyleList.get(section);
			if(STYLE_FORM_META != null){
				return STYLE_FORM_META.getStyleFormCount();
			}
		}
		return 0;
	}

	@Override
	public View getItemView(int section, int position, View convertView,
			ViewGroup parent) {
		
		if(mStyleLayout != null){
			StyleView itemView;
			// The layout's shared helpers are set only when a view is created, so recycled views
			// keep the ones they were given first.
			if(convertView == null){
				itemView = new StyleView(mContext);
				if(itemView != null){
					//列表支持
					itemView.setStyleListView(mStyleLayout.mStyleListView);
					//数据处理器
					itemView.setStyleViewBuilder(mStyleLayout.mStyleViewBuilder);
					//数据源补充器
					itemView.setDataPullover(mStyleLayout.mDataPullover);
					//多媒体补充器
					itemView.setDrawablePullover(mStyleLayout.mDrawablePullover);
					//多媒体观察器
					itemView.setStyleDrawableObserver(mStyleLayout.mStyleDrawableObserver);
					//更多数据观察者
					itemView.setStyleMoreObserver(mStyleLayout.mStyleMoreObserver);
					//设置 ViewPage 阻尼效果
					itemView.setViewPageDampingSupport(mStyleLayout.isViewPageDampingSupport);
				}
			}else{
				itemView = (StyleView)convertView;
			}
			
			StyleForm STYLE_FORM = getItem(section, position);
			if(STYLE_FORM != null){
				// Cleared first because a recycled view may still carry a footer from its earlier
				// row.
				itemView.setHasFooterView(false);
				//分页信息
				StylePagination STYLE_PAGINATION = getStylePagination(section);
				//后面是否还有分组
				final boolean hasNext = section < (getSectionCount() - 1);
				// On the last row of the last section, pagination is passed to the layout. On the
				// last row of any other section, the row shows a footer when that section has a
				// next page.
				if(position == (getCountForSection(section) - 1)){
					//最后一个分组的分页信息交给布局处理
					if(!hasNext){
						if(mStyleLayout != null){
							mStyleLayout.setPageInfo(STYLE_PAGINATION);
						}
					}else{
						itemView.setHasFooterView(STYLE_PAGINATION != null && STYLE_PAGINATION.hasNext());
					}
				}
				//设置分页信息
				itemView.setPageInfo(STYLE_PAGINATION);
				//后面是否还有分组
				itemView.setHasNext(hasNext);
				//状态设置
				Bundle state = obtainItemState(section, position, getTabIndex(section));
				//设置状态
				itemView.setItemState(state);
				//设置附加外部参数
				itemView.setArguments(mStyleLayout.mArguments);
				//设置模块码
				itemView.setModelCode(mStyleLayout.mModelCode);
				//是否是一个项目
				itemView.setOnlyOne(getCountForSection(section) == 1);
				// When the section has no form, the view is returned without being laid out again.
				itemView.requestLayout(STYLE_FORM, position);
			}
			return itemView;
		}
		return null;
	}

	@Override
	public View getSectionHeaderView(int section, View convertView,
			ViewGroup parent) {
		ViewPageBarView topBar;
		if(convertView == null) {
			topBar = new ViewPageBarView(mContext);
			// New headers start hidden until initTopBar decides whether tabs are shown.
			AbsListView.LayoutParams params=new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
			
			topBar.setLayoutParams(params);
			//默认情况下不显示
			topBar.setVisibility(View.GONE);
		} else {
			topBar=(ViewPageBarView)convertView;
		}
		final StyleFromMeta STYLE_FORM_META = getStyleFromMeta(section);
		initTopBar(section, topBar, STYLE_FORM_META);
		if(topBar != null && STYLE_FORM_META != null){
			// The tag records which group this header shows, which lets initTopBar skip rebuilding
			// a recycled header for the same group.
			topBar.setTag(STYLE_FORM_META.groupIndex);
		}
		return topBar;
	}
	
    /**
     * 清除所有数据及状态
     * {@link StyleAdapter#mItemStateArray}
     * {@link StyleAdapter#mStyleList} */
	public void clear(){
		if(mItemStateArray != null){
			mItemStateArray.clear();
		}
		if(mStyleList != null){
			mStyleList.clear();
		}
	}
	
	private void initTopBar(final int section, final ViewPageBarView mTopBar, final StyleFromMeta STYLE_FORM_META){
		if(mTopBar != null && STYLE_FORM_META != null){
			// The tab colour is refreshed on every bind, even when the bar is not rebuilt.
			mTopBar.setTabNameColor(STYLE_FORM_META.getTabIndex());
			if(!(mTopBar.getTag() != null && STYLE_FORM_META.groupIndex != null && STYLE_FORM_META.groupIndex.equals(mTopBar.getTag().toString()))){
				// Tabs show only when needTab is true and groupIndex is neither "" nor "0";
				// otherwise the header is hidden.
				if(STYLE_FORM_META.needTab() && !"".equals(STYLE_FORM_META.groupIndex) && !"0".equals(STYLE_FORM_META.groupIndex)){
					//需要显示
					final ArrayList<String> tab=initTab(STYLE_FORM_META);
					mTopBar.setTabGroup(tab);
					mTopBar.setPadding(new Pad(Utils.dipDimensionInteger(20), 0, Utils.dipDimensionInteger(20), 0));
					mTopBar.setOnTitleItemClick(new ViewPageBarView.OnTitleItemClick() {
						@Override
						public void onClick(View v) {
							// Each tab view's tag holds its index as an Integer. A click on the
							// tab that is already selected does nothing.
							final int pos=(Integer)v.getTag();
							if(pos!=getTabIndex(section)){
								//设置状态
								setTabIndex(section, pos);
								//设置标签颜色
								mTopBar.setTabNameColor(pos);
								//更新数据
								notifyDataSetChanged();
							}
						}
					});
					mTopBar.startBuildBar();
					mTopBar.setTabNameColor(STYLE_FORM_META.getTabIndex());
					mTopBar.setVisibility(View.VISIBLE);
				}else{
					//不需要显示标签头
					mTopBar.setVisibility(View.GONE);
				}
			}
		}
	}
	
    /**
     * 用于初始化顶部标签栏
     */
    private ArrayList<String> initTab(StyleFromMeta form){
    	// Returns null when the meta has no group tabs. Null entries are skipped, so the returned
    	// list can be shorter than groupTabList.
    	ArrayList<String> tab=null;
    	//获取列表数据
    	ArrayList<StyleFromMeta.GroupTab> dataList=form.groupTabList;
    	if(dataList!=null && !dataList.isEmpty()){
	    	final int size=dataList.size();
	    	tab=new ArrayList<String>(size);
	    	StyleFromMeta.GroupTab entity=null;
	    	for(int i=0;i<size;i++){
	    		entity=dataList.get(i);
	    		if(entity!=null){
	    			tab.add(entity.Name);
	    		}
	    	}
    	}
    	return tab;
    }
	
    /**
     * 获取 Item 状态参数及保证不会返回空值
     * {@link StyleView#mItemState} */
    private Bundle getItemState(int position){
    	Bundle state = null;
    	// Without a layout, the Bundle is stored under key -1.
    	int key = -1;
    	if(mStyleLayout != null){
    		key = mStyleLayout.getLayoutTabKey(position);
    		if(mItemStateArray != null){
    			state = mItemStateArray.get(key);
    		}
    	}
    	if (state == null) {
    		state = new Bundle();
    		//第一次创建
    		state.putBoolean("is_styleview_frist", true);
    		if(mItemStateArray != null){
    			mItemStateArray.put(key, state);
    		}
    	}
    	return state;
    }
	
	//--------------------------------------------------------------------------------------------------
	
	public Bundle obtainItemState(int section, int position, int tabIndex) {
		Bundle state = getItemState(section);
		//设置类型
		state.putInt("item_position", section);
		//设置位置
		state.putInt("item_sub_position", position);
		//设置层ID
		state.putInt("item_tabindex",
				mStyleLayout.getGlobalValue(mStyleLayout.getTabIndexKey(section), 0));
		return state;
	}
	
	/** 获取最后显示的tab位置
	 * 
	 * @param position 分组ID
	 * @return 层ID
	 * {@link StyleLayout#getTabIndexKey(int)} */
	private int getLastTabIndex(int position){
		return mStyleLayout.getGlobalValue(mStyleLayout.getTabIndexKey(position), 0);
	}
	
	
}
