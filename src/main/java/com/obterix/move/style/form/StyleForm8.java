/*
 * Defines the CHALLENGE_LIST section. Each ChallengeEntity row keeps DekaronID, Title, Medal,
 * MedalImg, Introduction, UserStatus, JoinNum, ResidualTime and DekaronHref, all as strings, and
 * getMotionUrl returns an empty string.
 */
package com.obterix.move.style.form;

import com.obterix.move.netprotocol.NdDataConst;

public class StyleForm8 extends StyleForm {
	
	public static class ChallengeEntity extends ItemEntity {
	     public String DekaronID;
	     public String Title;
	     public String Medal;
	     public String MedalImg;
	     public String Introduction;
	     public String UserStatus;
	     public String JoinNum;
	     public String ResidualTime;
	     public String DekaronHref;
    }

	@Override
	public final NdDataConst.FormStyle getFormStyle() {
		return NdDataConst.FormStyle.CHALLENGE_LIST;
	}
	
	@Override
	public String getMotionUrl() {
		return "";
	}
}
