/*
 * Response to uploading a riding record, returning status, an anomaly flag, the new record
 * summary, level-up toast data and the user's updated coin and experience totals.
 */
package com.obterix.move.netprotocol;

import java.io.Serializable;

/**
 * 上传骑行记录解析实体
 * 
*/
public class RidingUploadData extends BaseNdData {

	public int Status;
	//异常数据类型（0表示为正常骑行数据  1表示为骑行数据存在异常）
	public int IsProblem;
	//骑行等级信息【升级后更新页面使用的数据(无升级情况下，此信息为空)】 
	public String LevelHtml;
	
	public String Description;
	//上传骑行记录生成记录编号（非空）
	public RidingItem RecordInfo;
	
	//骑行升级提示信息
	public LevelToastData LevelToast;
	
	//用户当前骑行币
	public String RidingCoin;
	
	//用户当前骑行经验
	public String RidingExperience;
	
	/**
	 * Non-static inner class, so each LevelToastData needs an enclosing RidingUploadData instance.
	 */
	public class LevelToastData implements Serializable{
		//消息提示
		public String alert;
		//骑行等级经验ID
		public int LevelID;
		//骑行等级经验值
		public String PointsName;
		
	}
}
