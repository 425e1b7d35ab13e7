/*
 * Defines the BEST_ROAD_LIST section. Each RoadEntity row holds RCID, UID, UImg, NickName, ImgUrl,
 * RCTitle, Distance, Cumulativerise and DetailHref, all as strings, and getMotionUrl returns an
 * empty string.
 */
package com.obterix.move.style.form;

import com.obterix.move.netprotocol.NdDataConst;

public class StyleForm16 extends StyleForm {

	public static class RoadEntity extends ItemEntity {
		public String RCID;
	    public String UID;
	    public String UImg;
	    public String NickName;
	    public String ImgUrl;
	    public String RCTitle;
	    public String Distance;
	    public String Cumulativerise;
	    public String DetailHref;
	}

	@Override
	public final NdDataConst.FormStyle getFormStyle() {
		return NdDataConst.FormStyle.BEST_ROAD_LIST;
	}
	
	@Override
	public String getMotionUrl() {
		return "";
	}
}
