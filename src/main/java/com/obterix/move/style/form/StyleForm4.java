/*
 * Defines the TRAIL_LIST section. Each TrailEntity row has a long RRID, author fields, SaveTime,
 * Age, a SportRecordJson string and a RecordImg, and getMotionUrl returns an empty string.
 */
package com.obterix.move.style.form;

import com.obterix.move.netprotocol.NdDataConst;

public class StyleForm4 extends StyleForm {
	
	public static class TrailEntity extends ItemEntity {
		public long RRID;
	    public String UID;
	    public String UImg;
	    public int LevelID;
	    public String NickName;
	    public String City;
	    public int USex;
	    public String SaveTime;
	    public int Age;
	    public String SportRecordJson;
	    public String RecordImg;
	}

	@Override
	public final NdDataConst.FormStyle getFormStyle() {
		return NdDataConst.FormStyle.TRAIL_LIST;
	}
	
	@Override
	public String getMotionUrl() {
		return "";
	}
}
