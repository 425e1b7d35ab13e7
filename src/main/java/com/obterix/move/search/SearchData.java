/*
 * Holds one search list row: its keyword and a type telling SearchAdapter to draw a placeholder,
 * history, popular or clear-history row.
 */
package com.obterix.move.search;

public class SearchData {
	public static final int TYPE_UNKNOWN = 0;//未定义
	public static final int TYPE_HISTORY = 1;//历史搜索
	public static final int TYPE_SERVICE = 2;//大家都在搜
	public static final int TYPE_DELETE  = 3;//清空历史
    
	public int type;//类型
	public String keyword;
	
	
	public SearchData(int type, String keyword) {
		super();
		this.type = type;
		this.keyword = keyword;
	}


	@Override
	public String toString() {
		return "SearchData [type=" + type + ", keyword=" + keyword + "]";
	}
	
}
