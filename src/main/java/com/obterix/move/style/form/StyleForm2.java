/*
 * Defines the FOLLOW_LIST section, whose FollowEntity rows pair UID, NickName, UImg and
 * Description with a long DateTime, an IsNew flag, the HasFollow and FollowState ints and an
 * OnFollowClick string.
 */
package com.obterix.move.style.form;

import com.obterix.move.netprotocol.NdDataConst;

public class StyleForm2 extends StyleForm {
	
	 public static class FollowEntity extends ItemEntity {
		 public String UID;
		 public String NickName;
		 public String UImg;
		 public String Description;
		 /** 是否是最新加注 */
		 public boolean IsNew;
		 public long DateTime;
		 /** 0:未关注  1:关注中 */
		 public int HasFollow;
		 public int FollowState;
		 public String OnFollowClick;
	 }

	@Override
	public final NdDataConst.FormStyle getFormStyle() {
		return NdDataConst.FormStyle.FOLLOW_LIST;
	}
	
	@Override
	public String getMotionUrl() {
		return "";
	}
}
