/*
 * Medal list response with a medal count string and rows giving each medal's image, labels,
 * ownership flag and success message.
 */
package com.obterix.move.netprotocol;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 勋章信息
 */
public class MedalListData extends BaseNdData{

	public String MedalNum;

	public ArrayList<MedalItem> Rows;

	/**
	 * HaveMedalNum works as a 1-or-0 ownership flag, not a count.
	 */
	public class MedalItem implements Serializable {

		/*** 荧光格子图片 */
		public String MedalImg; //勋章图片

		/*** 荧光格子文字说明 */
		public String Medal;

		/*** 成就数量文字说明 */
		public String HaveMedalNumInfo;
	
		/*** 荧光格子文字说明 */
		public String Status; 

		/*** 点击荧光格子文字弹出说明  */
		public String SuccessMSG;

		/*** 完成目标简介 格子下面的文字 */
		public String Introduction;

		/*** 1=显示已拥有 0=显示未拥有 */
		public int HaveMedalNum; //有没有勋章

		public String Title;

	}

}
