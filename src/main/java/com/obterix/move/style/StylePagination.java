/*
 * Extends the base pagination record with the next-page link, the tab position, a fallback tag and
 * the StyleForm whose rows it pages through; hasNext and getTag supply what the next-page request
 * needs.
 */
package com.obterix.move.style;

import android.text.TextUtils;

import com.obterix.move.netprotocol.BaseNdData;
import com.obterix.move.style.form.StyleForm;

public class StylePagination extends BaseNdData.Pagination {

	public boolean isSpecify = false;//是否指定接口
	
	public String nextHref;//指定接口

	public StyleForm styleForm;
	public String tag = "";

	public int tabIndex;// 记录tab的位置

	@Override
	public String toString() {
		return "ExtendPagination [tabIndex=" + tabIndex + ", isSpecify=" + isSpecify + ", nextHref=" + nextHref + ", tag=" + tag + ", recordNum=" + recordNum + ", pageSize=" + pageSize + ", pageIndex="
				+ pageIndex + ", pageNum=" + pageNum + "]";
	}

	/**
	 * 是否有下一页接口
	 * 
	 * @return
	 */
	public boolean hasNext() {
		return !TextUtils.isEmpty(nextHref);
	}
	
	public String getTag() {
		String result = tag;
		// The Tag of the last loaded row wins; the tag field, empty by default, is used only when
		// there are no rows.
		if (styleForm != null && styleForm.Rows != null && !styleForm.Rows.isEmpty()) {
			result = styleForm.Rows.get(styleForm.Rows.size() - 1).Tag;
		}
		return result;
	}
}
