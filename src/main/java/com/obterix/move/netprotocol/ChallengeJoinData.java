/*
 * Challenge sign-up response with a status code, prompt text, the related challenge data and a
 * share tip.
 */
package com.obterix.move.netprotocol;

/**
 * 报名
 * 
 */
public class ChallengeJoinData extends BaseNdData{

	/** 提示语句 */
	public String Description;

	/** 0：已报名，1：还未报名，2：不是报名期间 */
	public int Status;

	/** 行走报名信息数据 */
	public ChallengeData ChallengeInfo;
	
	public String shareTip;
	
}
