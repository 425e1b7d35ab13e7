package com.obterix.move.netprotocol;

/**
 * Check Status (1 = success) before relying on the returned profile fields.
 */
public class AccountEditData extends BaseNdData {
	
	public String UserName;
	
	/* 状态类型（0 编辑失败 ， 1编辑成功）*/
	public int Status;
	
	/* 说明（编辑失败信息,暂时未使用）*/
	public String Description;
	
	public int LevelID;
	
	/* 用户积分类型名称，如：等级名称2*/
	public String PointsName;
	
	/* 个人简介*/
	public String USign;
	
	/* 用户的性别（0 女，1男）*/
	public int USex;
	
	/* 用户所在地区*/
	public String City;
	
	/* 年龄*/
	public int Age;
	
	/* 体重*/
	public int Heavy;
	
	/* 身高*/
	public int Height;
	
	/* 图片地址*/
	public String UImg;
	
	/* 背景图片*/
	public String PCHImg;    
	
	/* 用户昵称*/
	public String NickName;    
}
