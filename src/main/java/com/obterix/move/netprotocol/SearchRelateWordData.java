package com.obterix.move.netprotocol;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 搜索词联想词 解析类
 * 解析从服务器 返回的 联想词 信息
 */
public class SearchRelateWordData extends SuperByteNdData {
	/**
	 * toString is inherited from SuperByteNdData, so it reports only NextUpdateTimeSpan and not
	 * Rows.
	 */
	private static final long serialVersionUID = 1L;

	/** 列表内容 */
	public ArrayList<RelateWord> Rows;

	/**
	 * 表单实体类
	 * 
	 */
	public class RelateWord implements Serializable {

		/**
		 * 相关联想词
		 */
		public String AssociationWord;

	}

}
