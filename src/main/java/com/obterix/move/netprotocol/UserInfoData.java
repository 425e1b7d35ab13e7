/*
 * User profile response: UserInfo holds the user's own fields plus balances with their link
 * targets, while Items groups entries into named sections, each with content rows that may carry
 * tags.
 */
package com.obterix.move.netprotocol;

import java.io.Serializable;
import java.util.ArrayList;

public class UserInfoData extends BaseNdData{
	
	private static final long serialVersionUID = 1L;
	public UserInfo_ UserInfo;
	public ArrayList<UserItem> Items;
	
	/**
	 * Non-static inner class, so each UserInfo_ needs an enclosing UserInfoData instance; the same
	 * holds for UserItem, UserContent and TagData.
	 */
	public class UserInfo_ implements Serializable{
		public String UID;          //用户ID
		public String UImg;         //用户头像
		public int USex;           // 用户性别（0：未知；1：男；2女）
		public String NickName;     //用户昵称
		public String Apprentice;
		public String ApprenticeHref;
		public String ShowCash;       //leskinCoin余额
		public String ShowCashHref;   //获取leskinCoin获取页面跳转地址
		public String ShowCoin;       //leskinBIn余额
		public String ShowCoinHref;   //获取leskinBIn获取页面跳转地址
		public String ShowBean;       //leskinBean余额
		public String ShowBeanHref;   //获取leskinBean获取页面跳转地址
		public String USign; 
	}
	
	public class UserItem{
		public String ID;
		public String Name;
		/**
		 * Rows holds the content entries shown in this section.
		 */
		public ArrayList<UserContent> Rows;
		
	}
	
	public class UserContent{
		public String ID;
		public String Name;
		public String Href;
		public String Badge;
		public String ImageUrl;
		/**
		 * Each content row has its own list of tags, each with an ID, a name and a link.
		 */
		public ArrayList<TagData> TagList;
	}
	
	public class TagData implements Serializable{
		public String ID;
		public String Name;
		public String Href;
	}

	
}
