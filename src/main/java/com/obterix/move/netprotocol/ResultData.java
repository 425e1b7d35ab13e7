/*
 * Generic operation result carrying a status code, success flag, debug error message and
 * description.
 */
package com.obterix.move.netprotocol;

public class ResultData extends BaseNdData {
	/**
	 * 状态码
	 */
	public int Status;

	/**
	 * 0：操作失败；1：操作成功
	 */
	public int Success;

	/**
	 * 用于显示次级报错信息。不适合在前台显示给用户的报错信息，用于测试用户时的调试信息提示。
	 */
	public String ErrorMsg;
	
	/**
	 * 描述信息
	 */
	public String Description;
}
