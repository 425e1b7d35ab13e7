/*
 * Merges page data into an existing StyleForm in place: append adds rows at the head or tail, set
 * replaces rows and paging fields, shove drops as many leading rows as newData brings and then
 * appends them, and remove drops leading rows. Each method changes data.Rows directly and creates
 * the list when it is null.
 */
package com.obterix.move.style;

import com.obterix.move.style.form.StyleForm;

import java.util.ArrayList;

public class StyleDataHelper {
	public enum AppendTo {
		/** 加到尾部 */
		END,
		/** 加到头部 */
		FRIST
	}
	public enum DataOpt {
		NONE, 
		/** 追加到尾部 */
		APPEND, 
		/** data set. 若第一个参数是data，将data内容完全替换 */
		SET, 
		/** data shove. 若第一个参数是data，将data的行，从前往后取newData的行数个，剩余再追加newData 的行*/
		SHOVE, 
		/** data remove. 若第一个参数是data，将data的行，从前往后移除count行 */
		REMOVE;
	}
	private static StyleDataHelper instance;
	
	/**
	 * Lazy instance without locking; the class keeps no other fields, so any instance built by a
	 * race behaves alike.
	 */
	public static StyleDataHelper getInstance() {
		StyleDataHelper newInstance = instance;
		if (newInstance == null) {
			instance = newInstance = new StyleDataHelper();
		}
		return newInstance;
	}

	public void append(StyleForm data, StyleForm newData, AppendTo appendTo) {
		if (data != null && newData != null) {
			// Links are copied even when newData has no rows, so an empty page still updates them,
			// possibly to null.
			data.NextHref = newData.NextHref;
			// 需要更新更多的链接
			data.MoreHref = newData.MoreHref;
			if (data.Rows == null) {
				data.Rows = new ArrayList<>();
			}
			if (newData.Rows != null && !newData.Rows.isEmpty()) {
				//调整合并位置
				if (appendTo == AppendTo.FRIST) {//加到头部
					// The block goes in at index 0 keeping its order: data [a,b] with new [c,d]
					// gives [c,d,a,b].
					data.Rows.addAll(0, newData.Rows);
				}else {//添加到尾部
					data.Rows.addAll(newData.Rows);
				}
			}
		}
	}
	public void set(StyleForm data, StyleForm newData) {
		if (data != null && newData != null) {
			if (data.Rows == null) {
				data.Rows = new ArrayList<>();
			}else {
				data.Rows.clear();
			}
			//添加数据
			if (newData.Rows != null && !newData.Rows.isEmpty()) {
				data.Rows.addAll(newData.Rows);
			}
			//更新一些页码信息
			data.RowCol = newData.RowCol;
			data.RecordCount = newData.RecordCount;
			data.NextHref = newData.NextHref;
			// 需要更新更多的链接
			data.MoreHref = newData.MoreHref;
		}else if (data != null && newData == null) {
			if (data.Rows != null) {
				data.Rows.clear();
			}
		}
		
	}
	public void shove(StyleForm data, StyleForm newData) {
		if (data != null && newData != null) {
			// Null or empty new rows leave data untouched, and unlike append no links are copied
			// here.
			if (newData.Rows != null && !newData.Rows.isEmpty()) {
				if (data.Rows == null) {
					data.Rows = new ArrayList<>();
				}else {
					// Example: data [a,b,c] with newData [x,y] drops a and b, then appends, giving
					// [c,x,y]; with fewer old rows than new ones the list is simply emptied first.
					int size = newData.Rows.size();
					for (int i = 0; i < size; i++) {
						//data.Rows的数量比填充的数据多
						if (!data.Rows.isEmpty()) {
							data.Rows.remove(0);
						}
					}
				}
				data.Rows.addAll(newData.Rows);
			}
		}else if (data != null && newData == null) {
			if (data.Rows != null) {
				data.Rows.clear();
			}
		}
	}
	public void remove(StyleForm data, int count) {
		// A count of zero or less does nothing; removing more rows than exist stops at an empty
		// list, so 5 from [a,b] leaves [].
		if (data != null && count > 0) {
			if (data.Rows == null) {
				data.Rows = new ArrayList<>();
			}else {
				for (int i = 0; i < count; i++) {
					if(!data.Rows.isEmpty()){//数量大于摘除的数量
						data.Rows.remove(0);
					}
				}
			}
		}
	}
}
