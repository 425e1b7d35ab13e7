/*
 * Home page response with running totals, lists of challenge medal items and notices, and counts
 * of new fans, new dynamics, mutual follows and unread instant messages. The item classes are
 * inner, not static, so each instance holds a reference to an enclosing HomePageData. Serializing
 * an item therefore writes that enclosing object too. testData fills only the challenge list with
 * two fixed sample medals.
 */
package com.obterix.move.netprotocol;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 首页数据
 * 
 */
public class HomePageData extends BaseNdData{
	private static final long serialVersionUID = 1L;

	/** 累计使用时间 */
	public String TotalCumulativeUse;

	/** 累计里程 */
	public String TotalMeters;

	/** 累计运动次数 */
	public String TotalMovementTimes;

	/** 平均速率 */
	public String TotalAverageRate;

	/** 挑战赛集合信息 */
	public ArrayList<ChallengeItem> DekaronRows;

	/** 公告集合 */
	public ArrayList<NoticeItem> NoticeRows;
	
	/*** 关注我的人增加的新粉丝数量 */
	public String FansNewNum;
	
	/** 关注动态数量 */
	public String DynamicNewNum;
	
	/** 彼此关注 */
	public String EachOtherNum;

	/** 即时通讯未读消息数量 */
	public int ImUnReadCount;

	/**
	 * Creating an item needs an enclosing instance; inside testData it is supplied implicitly
	 * through this.
	 */
	public class ChallengeItem implements Serializable {

		/** 勋章图片 */
		public String MedalImg; //勋章图片

		/** 勋章名称 */
		public String Medal;

		/** 官方介绍 */
		public String Introduction;

		/** 状态 */
		public String Status;

		/** 标题 */
		public String Title;
		
		/** 成功提示 */
		public String SuccessMSG;
		
		public int HaveMedalNum; //有没有勋章
		
		public String HaveMedalNumInfo; //多少人有这种勋章
	}

	public class NoticeItem implements Serializable {
		/** 公告标题 */
		public String Title;

		/** 公告时间 */
		public String Time;

		/** 公告跳转 */
		public String NoticeHerf;

		/** 公告内容 */
		public String Content;
	}

	/**
	 * 填充首页测试数据
	 * 
	 */
	public void testData() {
		// Assigns a new list, discarding any rows already parsed, while all other fields stay as
		// they were.
		DekaronRows = new ArrayList<ChallengeItem>();
		ChallengeItem childe1 = new ChallengeItem();
		childe1.Medal = "最赞骑士";
		childe1.MedalImg = "http://img.example/dekaron/5.png";
		childe1.HaveMedalNum = 0;
		childe1.HaveMedalNumInfo = "0人点亮该勋章";
		childe1.Introduction = "累计获得300个赞";
		childe1.Status = "最赞骑士";
		childe1.SuccessMSG = "完成最赞骑士的任务，获得最赞骑士勋章1枚";
		DekaronRows.add(childe1);

		ChallengeItem childe2 = new ChallengeItem();
		childe2.Medal = "最赞骑士2";
		childe2.MedalImg = "http://img.example/dekaron/6.png";
		childe2.HaveMedalNum = 1;
		childe2.HaveMedalNumInfo = "1人点亮该勋章";
		childe2.Introduction = "累计获得600个赞";
		childe2.Status = "最赞骑士2";
		childe2.SuccessMSG = "完成最赞骑士的任务，获得最赞骑士勋章2枚";
		DekaronRows.add(childe2);
	}
}
