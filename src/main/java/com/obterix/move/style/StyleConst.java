/*
 * String keys for item position, page, tab and list indexes, data tags and view flags, plus
 * integer codes for row operations and change flags; the two FLAG_ change values are separate
 * bits, so both can be set in one int.
 */
package com.obterix.move.style;

public class StyleConst {

	
	public static final String ITEM_POSITION = "item_position";

	public static final String ITEM_PAGE = "item_page";

	public static final String SHOW_SEARCH_FILTER = "search_filter";
	public static final String ITEM_SUB_POSITION = "item_sub_position";

	public static final String ITEM_TABINDEX = "item_tabindex";

	public static final String ITEM_SUB_TAB_INDEX = "item_sub_tab_index";

	public static final String ITEM_LIST_INDEX = "item_list_index";
	/**从缓存取的数据*/
	public static final String TAG_DATA_CACHE = "data_cache";
	/**从通知收到改变了的数据*/
	public static final String TAG_DATA_CHANG = "data_chang";
	public static final String DATA_IS_ONESELF = "data_is_oneself";

	/**
	 * The stored key is is_view_init, not a string matching the constant name, so readers of the
	 * value must use this string.
	 */
	public static final String ITEM_IS_TAB_INIT = "is_view_init";
	public static final String ITEM_IS_STYLEVIEW_FRIST = "is_styleview_frist";
	public static final String VIEW_PAGE_SUPPORT_DAMPING = "view_page_support_damping";
	/**
	 * OPT_ codes 0 to 4 run in the same order as StyleDataHelper.DataOpt, NONE to REMOVE, so each
	 * enum constant's ordinal equals its code here.
	 */
	public static final int OPT_NONE = 0;
	/** 追加到尾部 */
	public static final int OPT_APPEND = 1;
	/** data set. 若第一个参数是data，将data内容完全替换 */
	public static final int OPT_SET = 2;
	/** data shove. 若第一个参数是data，将data的行，从前往后取newData的行数个，剩余再追加newData 的行*/
	public static final int OPT_SHOVE = 3;
	/** data remove. 若第一个参数是data，将data的行，从前往后移除count行 */
	public static final int OPT_REMOVE = 4;
	
	/**字段有改变，需要刷新*/
	public static final int FLAG_ITEM_DATA_CHANGED = 0x1;
	/**子字段有改变，需要刷新*/
	public static final int FLAG_SUB_DATA_CHANGED = 0x2;
	/**无改变，无需刷新*/
	public static final int FLAG_NONE = 0x0;
}
