package com.obterix.move.netprotocol;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Counts such as CoinNum, FansNum and TotalMeters are held as Strings; convert them with
 * BaseNdData.parseInt or parseFloat, which fall back to 0 on bad input. HasFollow counts as
 * following when above 0, while FollowState runs from 0 to 3.
 */
public class AccountCenterData extends BaseNdData {

	/** 头像地址 */
	public String UImg;

	/*** 用户昵称 */
	public String NickName;

	/*** 用户所在地区 */
	public String PrCity;

	/*** 用户所在地区 */
	public String City;

	/*** 用户性别（0 女，1男） */
	public int USex;

	/*** 用户年龄 */
	public int Age;

	/*** 用户体重 */
	public int Heavy;

	/*** 用户身高 */
	public int Height;

	/*** 累计获赞数 */
	public String TotalPraiseNum;

	/*** 表明描述（空 无） */
	public String USign;

	/*** 金币数量 */
	public String CoinNum;

	/*** 积分称号、等级名称 */
	public String PointsName;

	/*** 积分等级等级id */
	public int LevelID;

	/*** 背景图片 */
	public String PCHImg;

	/*** 表示是否是关注 ，大于0表明关注 */
	public int HasFollow;

	/*** 关注的个数 */
	public String FollowNum;

	/*** 粉丝个数 */
	public String FansNum;

	/*** 累计时长 */
	public String TotalTime;

	/*** 累计里程 */
	public String TotalMeters;

	/*** 累计消耗 */
	public String TotalCalories;

	/*** 累计经验 */
	public String TotalExperience;

	/*** 月份 */
	public String Month;

	/*** 平均速度 */
	public String TotalAverageRate;

	/*** 累计爬升 */
	public String TotalClimb;

	/*** 月骑行时长 */
	public String MonthTime;

	/*** 月公里数 */
	public String MonthMeters;

	/*** 月平均速度 */
	public String MonthSpeed;

	/*** 最远骑行里程 */
	public String MostDistant;

	/*** 最长骑行时长 */
	public String MostLongTime;

	/*** 骑行的动态 */
	public ArrayList<RidingDynamicData.DynamicItem> RDRows;
	
	/*** 我的粉丝的链接 */
	public String FansHerf;
	
	/** 我的关注的链接 */
	public String FollowHerf;
	
	/*** 骑行记录 */
	public String RidingHistoryNnm;
	
	/*** 上个月骑行日期和骑行距离 */
	public ArrayList<RidingDateItem> Rows;
	
	public String DayNumAlert;
	
	/** 点击关注、取消关注的提示语 */
	public String OnFollowClick;
	
	/** 勋章数量 */
	public String MedalNum;
	
	/**
	 * 新粉丝数量 
	 */
	public String FansNewNum;

	/**
	 * 关注类型(0:未关注,1:已关注,2:互相关注,3:自己) 
	 */
	public int FollowState;

	/**
	 * 路书数量信息
	 */
	public String roadBookNum;

	/** 
	 * 勋章等级描述页H5网页链接 
	 */
	public String LevelDescriptionHerf;

	/**
	 * Entries of Rows; each holds only DMeters, as a String.
	 */
	public class RidingDateItem implements Serializable {

		/** 里程数 */
		public String DMeters;
	}
}
