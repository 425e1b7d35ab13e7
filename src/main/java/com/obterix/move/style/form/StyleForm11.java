/*
 * Defines the HOT_INFO_LIST section, whose HotInfoEntity rows keep every field as a String,
 * including CreateTime and PraiseNum; getMotionUrl returns an empty string instead of null.
 */
package com.obterix.move.style.form;

import com.obterix.move.netprotocol.NdDataConst;

public class StyleForm11 extends StyleForm {
	
	public static class HotInfoEntity extends ItemEntity {
		public String CreateTime;
	    public String ImgUrl;
	    public String InformationID;
	    public String InfoUrl;
	    public String PraiseNum;
	    public String SourceName;
	    public String Title;
	}

	@Override
	public final NdDataConst.FormStyle getFormStyle() {
		return NdDataConst.FormStyle.HOT_INFO_LIST;
	}
	
	@Override
	public String getMotionUrl() {
		return "";
	}
}
