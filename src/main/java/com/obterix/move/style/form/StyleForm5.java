/*
 * Defines the PRAISE_USERS section, which holds PraiseNum, RDID and OnPraiseClick and defines no
 * row class; getMotionUrl returns an empty string.
 */
package com.obterix.move.style.form;

import com.obterix.move.netprotocol.NdDataConst;

public class StyleForm5 extends StyleForm {
	
	public int PraiseNum;
	public String RDID;
	public String OnPraiseClick;

	@Override
	public final NdDataConst.FormStyle getFormStyle() {
		return NdDataConst.FormStyle.PRAISE_USERS;
	}
	
	@Override
	public String getMotionUrl() {
		return "";
	}
}
