package com.obterix.move.netprotocol;

import com.obterix.move.style.form.StyleForm10;

import java.util.ArrayList;

/**
 * 挑战赛 数据
 * <br>====称号信息====================<br>
 * Title 称号 <br>
 * DekaronID 挑战赛ID <br>
 * Medal 勋章 <br>
 * MedalImg 勋章图片 <br>
 * ChallengeGoal 目标：如：骑行30公里 <br>
 * <br>====排行信息====================<br>
 * TotalMileage 总共行程 如：2351公里 <br>
 * TotalMileageTitle 总共行程标题 如：行程 <br>
 * Rows 排行数据 <br>
 * 
 */
public class ChallengeData extends BaseNdData {

	/** 挑战赛ID */
	public String DekaronID;

	/** 标题 */
	public String Title;

	/** 参加总人数 */
	public String JoinNum;

	/** 勋章图片 */
	public String MedalImg; //勋章图片

	/** 完成目标进度 0~100 */
	public String Percentage;//完成目标进度

	/** 勋章名称 */
	public String Medal;

	/** 官方介绍 */
	public String Introduction;

	/** 剩余任务说明 */
	public String ResidualTime;

	/** 当前进度 */
	public String NowKilometers; //当前进度

	/** 目标行程 */
	public String ObjectiveKilometers; //目标行程

	/** 挑战目标 */
	public String ChallengeGoal; //目标

	/** 排行数据 */
	public ArrayList<StyleForm10.ChallengeUserEntity> Rows;

	/** 我信息 中间数据 */
	public String TotalMileageTitle; //行程

	/** 我信息 总数据 */
	public String TotalMileage; //总共行程

	/** 勋章提示语说明 */
	public String MedalDesc; 

	/**
	 * 勋章处理最新进度状态
	 */
	public String UserStatus;

	/* 下一轮挑战赛跳转地址 */
	public String NextHref;


}
