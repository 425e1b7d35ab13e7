package com.obterix.move.netprotocol;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * public String UID;//用户id, 
 * public String SessionID;//会话id，用于访问资源，权限的凭证
 * public String UserName;//用户名
 * public String NickName;//用户昵称
 * public String City;//用户所在城市
 * public int USex;//用户性别（0：女，1：男）
 * public int Age;//用户年龄
 * public String MailAddress;//用户邮箱
 * public int Heavy;//用户体重
 * public String USign; //用户个性签名
 * public String Token;//用户token, 第三方登录使用
 * public int Status;//状态（0：失败，1:成功）
 * public int Height; 身高
 * 
 */
public class LoginData extends BaseNdData {
	/**
	 * Keep this value when fields change, or stored serialized instances stop deserializing.
	 */
	private static final long serialVersionUID = 1L;


	
	public String UID;//用户id, 
	/*** 用户头像地址*/
	public String UImg;
	/*** 会话id，用于访问资源，权限的凭证 */
	public String SessionID;//会话ID
	/*** 用户名*/
	public String UserName;//用户名
	/*** 用户昵称*/
	public String NickName;//用户昵称
	
	/*** 用户的性别（0 女，1男）*/
	public int USex;
	
	/*** 用户年龄*/
	public int Age;
	
	/*** 体重*/
	public int Heavy;
	
	/*** 身高*/
	public int Height;
	
	/*** 用户等级*/
	public int LevelID;

	public String MailAddress;

	public String City;//用户所在城市
	
	/*** 个人说明词*/
	public String USign; //用户个性签名

	/*** 用户token, 第三方登录使用 */
	public String Token;

	/*** 状态（0：失败，1:成功） */
	public int Status;

	/*** 用户等级*/
	public String PointsName;
	
	/*** 背景图片*/
	public String PCHImg;

	/*** 城市排名 */
	public String RankingCity;

	/*** 省份排名 */
	public String RankingPr;
	
	public String NewDescription;
	
	public int NewStatus;
	
	/** 排行区间列表 */
	public ArrayList<TopRankItem> RankList;
	
	public String imp;

	/**
	 * 判断是否是登录状态
	 */
	public boolean isLogined() {
		// Any nonzero Status counts as logged in, not only 1.
		return Status == 0 ? false : true;
	}

	/*用户登陆后后要获得他的排名，判断是否进入，或者用户升级的时候要判断是否有进入排行榜最突出的等级区间。*/
	public static class TopRankItem implements Serializable {

		/*** 区间名称 例如百里骑兴趣小骑士-500.. */
		public String AreaName;
		
		/*** 0：提醒用户可以设置在本城市和同等级的排名，1：提醒用户他可以设置全国等级歌排名 */
		public String AreaType;
	}
}
