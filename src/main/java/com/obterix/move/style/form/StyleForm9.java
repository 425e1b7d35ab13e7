/*
 * Defines the SEARCH_LIST section, whose SearchEntity rows mix string fields with the USex,
 * LevelID, HasFollow and FollowState ints plus an OnFollowClick string; getMotionUrl returns an
 * empty string.
 */
package com.obterix.move.style.form;

import com.obterix.move.netprotocol.NdDataConst;

public class StyleForm9 extends StyleForm {
	
	public static class SearchEntity extends ItemEntity {
		public String UID;
	    public String NickName;
	    public int USex;
	    public int LevelID;
	    public String PrCity;
	    public String UImg;
	    public int HasFollow;
	    public int FollowState;
	    public String OnFollowClick;
	}

	@Override
	public final NdDataConst.FormStyle getFormStyle() {
		return NdDataConst.FormStyle.SEARCH_LIST;
	}
	
	@Override
	public String getMotionUrl() {
		return "";
	}
}
