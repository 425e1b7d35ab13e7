/*
 * Defines the BEST_INFO_LIST section with BestInfoEntity rows, whose Seq and PraiseNum are
 * strings, plus an IsHome flag; getMotionUrl returns an empty string.
 */
package com.obterix.move.style.form;

import com.obterix.move.netprotocol.NdDataConst;

public class StyleForm13 extends StyleForm {
	
	public static class BestInfoEntity extends ItemEntity {
		public String UID;
	    public String UImg;
	    public String NickName;
	    public String Seq;
	    public String PraiseNum;
	}
    
    /** 是否首页显示 */ 
	public boolean IsHome;

	@Override
	public final NdDataConst.FormStyle getFormStyle() {
		return NdDataConst.FormStyle.BEST_INFO_LIST;
	}
	
	@Override
	public String getMotionUrl() {
		return "";
	}
}
