/*
 * Defines the TITLE section, which carries only Title and RightTitle text and defines no row
 * class.
 */
package com.obterix.move.style.form;

import com.obterix.move.netprotocol.NdDataConst;

public class StyleForm12 extends StyleForm {
	 public String Title;
	 public String RightTitle;

	@Override
	public final NdDataConst.FormStyle getFormStyle() {
		return NdDataConst.FormStyle.TITLE;
	}
	
	@Override
	public String getMotionUrl() {
		return "";
	}
}
