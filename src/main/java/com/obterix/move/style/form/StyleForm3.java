/*
 * Defines the HINT section, a single block of InnerHtml plus an int State code; getMotionUrl
 * returns an empty string.
 */
package com.obterix.move.style.form;

import com.obterix.move.netprotocol.NdDataConst;

public class StyleForm3 extends StyleForm {
	 public String InnerHtml;
	 /** State:-1: 失败 0:成功 1:info 2:loading  3:温馨提示  4:您关注的骑友没有在线骑行记录*/
	 public int State;

	@Override
	public final NdDataConst.FormStyle getFormStyle() {
		return NdDataConst.FormStyle.HINT;
	}
	
	@Override
	public String getMotionUrl() {
		return "";
	}
}
