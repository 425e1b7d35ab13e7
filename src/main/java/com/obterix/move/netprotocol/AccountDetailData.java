/*
 * Account detail response holding the balance, route strings for several income-related screens,
 * and an advertisement image with its route. It also holds a list of income rows, each with a
 * title, info text and its own route.
 */
package com.obterix.move.netprotocol;

import java.util.ArrayList;

public class AccountDetailData extends BaseNdData{
	private static final long serialVersionUID = 1L;
	
	public String UID;
	
	/** 账户余额 */
	public String AccountBalance;
	
	/** 收益明细界面路由（^9^==^9^uid=83531&#post=1） */
	public String RevenueBreakdownHref;
	
	/** 老板，请带我一起赚钱 界面路由（^9^==^9^uid=83531&#post=1&amp;KeyID=638，需额外处理） */
	public String MakeMoneyHref;
	
	/** 我要收徒弟界面路由（^9^==^9^uid=83531&#post=1） */
	public String WantApprenticeHref;
	
	/** 查看TA的界面路由（^9^==^9^uid=83531&#post=1） */
	public String TheSunHref;
	
	/** 广告界面路由点击广告进入 */
	public String AdvertisementHref;
	
	/** 广告图片 */
	public String AdvertisementImg;
	
	/**
	 * Each item's HandleGo is a route in the same form as the Href fields above, and may carry
	 * extra parameters such as KeyID.
	 */
	public ArrayList<IncomeItem> Rows;
	
	public class IncomeItem implements java.io.Serializable {
		/** 项目标题 */
		public String Title; //项目标题
		
		/**
		 * ND格式 item 所执行操作路由，每个类型不同样子可参考以上5个路由的路由地址(路由可能带额外参数，如KeyID)
		 */
		public String HandleGo; 
		
		/**
		 * 项目提示描述说明
		 */
		public String Info; //内容
	}
}
