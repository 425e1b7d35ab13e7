/*
 * Defines the CHALLENGE_USER_LIST section, whose ChallengeUserEntity rows hold Seq, UImg, UID,
 * NickName and NowKilometers; getMotionUrl returns an empty string, not null.
 */
package com.obterix.move.style.form;

import com.obterix.move.netprotocol.NdDataConst;

public class StyleForm10 extends StyleForm {

	public static class ChallengeUserEntity extends ItemEntity {
		public int Seq;
	    public String UImg;
	    public String UID;
	    public String NickName;
	    public String NowKilometers;
	}

	@Override
	public final NdDataConst.FormStyle getFormStyle() {
		return NdDataConst.FormStyle.CHALLENGE_USER_LIST;
	}
	
	@Override
	public String getMotionUrl() {
		return "";
	}
}
