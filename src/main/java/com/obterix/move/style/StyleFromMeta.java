/*
 * Holds a group of StyleForm pages shown as tabs: three lists keep, per tab, its id and name, its
 * form and a pagination record, and addStyleForm fills them together so index i in each refers to
 * the same tab. tabIndex picks the current tab for the getters, which return null or 0 when it
 * falls outside the lists. getStyleFormCount turns the current form's row count into a display
 * count, and addCommunutyData puts a dynamic entry at the top of one particular tab.
 */
package com.obterix.move.style;

import android.text.TextUtils;

import com.obterix.move.community.ReleaseCommunityHelper;
import com.obterix.move.netprotocol.NdDataConst;
import com.obterix.move.style.form.StyleForm;
import com.obterix.move.style.form.StyleForm1;
import com.obterix.move.style.form.StyleForm13;
import com.obterix.move.style.form.StyleForm7;

import java.util.ArrayList;

public class StyleFromMeta {

	public String groupIndex;
	
	public ArrayList<GroupTab> groupTabList = new ArrayList<GroupTab>();
	
	public ArrayList<StyleForm> groupItemList = new ArrayList<StyleForm>();

	public ArrayList<StylePagination> groupPaginationList = new ArrayList<StylePagination>();

	/**
	 * Not range-checked when set; every getter checks it against the list size instead.
	 */
	private int tabIndex;//标签的位置

	public static class GroupTab {
		public String ID;
		public String Name;
		public GroupTab(String iD, String name) {
			super();
			ID = iD;
			Name = name;
		}
	}
	
	/**
	 * A null form adds nothing, so the three lists stay the same length.
	 */
	public void addStyleForm(StyleForm mStyleForm) {
		if (groupTabList != null && groupItemList != null && mStyleForm != null) {
			groupTabList.add(new GroupTab(mStyleForm.ID, mStyleForm.Name));
			groupItemList.add(mStyleForm);
			addStylePagination(mStyleForm);
		}
	}

	private void addStylePagination(StyleForm mStyleForm) {
		if (mStyleForm != null && groupPaginationList != null) {
			int size = mStyleForm.getStyleFormCount();
			StylePagination mPagination = new StylePagination();
			// The record's tabIndex is its own position in the list, so the third form added gets
			// 2; page 1 is counted with pageSize and recordNum both equal to the current row
			// count, and StyleMoreObserver asks for pageIndex + 1 next.
			mPagination.tabIndex = groupPaginationList.size();
			mPagination.pageIndex = 1;
			mPagination.pageSize = size;
			mPagination.recordNum = size;
			mPagination.nextHref = mStyleForm.NextHref;
			mPagination.styleForm = mStyleForm;
			
			groupPaginationList.add(mPagination);
		}
		
	}

	/////////////////////////getter and setter///////////////////////////

	public StyleForm getStyleForm() {
		if (groupTabList != null && !groupTabList.isEmpty() &&
			groupItemList != null && !groupItemList.isEmpty()	&&
			tabIndex >= 0 && tabIndex < groupItemList.size()	) {
			return groupItemList.get(tabIndex);
		}
		return null;
	}
	
	public int getStyleFormCount() {
		if (groupTabList != null && !groupTabList.isEmpty() &&
			groupItemList != null && !groupItemList.isEmpty()	&&
			tabIndex >= 0 && tabIndex < groupItemList.size()	) {
			StyleForm mStyleForm = groupItemList.get(tabIndex);
			if (mStyleForm != null) {
				int count = mStyleForm.getStyleFormCount();
				// For a StyleForm13 with IsHome set, the count becomes groups of four rounded up:
				// 9 items give 9/4 = 2, plus 1 for the remainder, so 3.
				if (mStyleForm.getFormStyle() == NdDataConst.FormStyle.BEST_INFO_LIST && 
						(mStyleForm instanceof StyleForm13)) {//首页热门推荐
					StyleForm13 mStyleForm13 = (StyleForm13) mStyleForm;
					if (mStyleForm13.IsHome) {
						if(count%4 == 0){
							return count/4;
						}else{
							return (count/4)+1;
						}
					}
				} else if(mStyleForm.getFormStyle() == NdDataConst.FormStyle.BANNER_LIST && 
						(mStyleForm instanceof StyleForm7)){
					//滚动广告栏返回为1
						return 1;
				}
				// Any other form, including a StyleForm13 without IsHome, reports its raw count.
				return count;
			}
		}
		return 0;
	}

	public StylePagination getStylePagination() {
		if (groupPaginationList != null && !groupPaginationList.isEmpty() && 
				tabIndex >= 0 && tabIndex < groupPaginationList.size()	) {
			return groupPaginationList.get(tabIndex);
		}
		return null;
	}
	
	/**
	 * A tab bar is needed only for two or more tabs.
	 */
	public boolean needTab() {
		boolean needTab = false;
		if (groupTabList != null && groupTabList.size() > 1) {
			needTab = true;
		}
		return needTab;
	}

	public int getTabIndex() {
		return tabIndex;
	}

	public void setTabIndex(int tabIndex) {
		this.tabIndex = tabIndex;
	}

	/**
	 * 发送关注论坛
	 * @param mDynamicEntity
	 */
	public void addCommunutyData(StyleForm1.DynamicEntity mDynamicEntity) {
		if (groupTabList != null && !groupTabList.isEmpty() &&
			groupItemList != null && !groupItemList.isEmpty()	&&
			tabIndex >= 0 && tabIndex < groupItemList.size()	) {
			GroupTab mGroupTab = groupTabList.get(tabIndex);
			// Acts only when the current tab sits at the index and carries the name that
			// ReleaseCommunityHelper holds; otherwise nothing changes.
			if (tabIndex == ReleaseCommunityHelper.guanzhuIndex 
					&& mGroupTab != null
					&& ReleaseCommunityHelper.guanzhuName.equals(mGroupTab.Name)) {
				//标签位置及名称正确
				StyleForm mStyleForm = groupItemList.get(tabIndex);
				if (mStyleForm instanceof StyleForm1) {
					//如果是动态帖子，则添加，否则不是有效的数据，需从初始化重建
					if (mStyleForm.Rows == null) {
						mStyleForm.Rows = new ArrayList<>();
					}
					//检查是否已经存在了
					boolean isExist = false;
					int size = mStyleForm.Rows.size();
					// Linear duplicate check by UUID; rows with an empty UUID never match, and
					// every row is cast to DynamicEntity, so a StyleForm1 here must hold only such
					// rows.
					for (int i = 0; i < size; i++) {
						//已经重复了，忽略
						StyleForm1.DynamicEntity temp = (StyleForm1.DynamicEntity)mStyleForm.Rows.get(i);
						if (temp != null && !TextUtils.isEmpty(temp.UUID) 
								&& temp.UUID.equals(mDynamicEntity.UUID)) {
							isExist = true;
							break;
						}
					}
					if (!isExist) {//当前已经存在的新的动态提交并不添加
						mStyleForm.Rows.add(0, mDynamicEntity); //放到头部
					}
				}else {
					//不然就重新添加动态帖子
					groupItemList.remove(tabIndex);
					StyleForm1 mStyleForm1 = new StyleForm1();
					mStyleForm1.Rows = new ArrayList<>();
					mStyleForm1.Rows.add(0, mDynamicEntity);
					groupItemList.add(tabIndex, mStyleForm1);
				}
			}
			
		}
	}
}
