/*
 * Form-carrying response that adds a status code and description to the StyleFormData fields.
 */
package com.obterix.move.netprotocol;

public class ResultFormData extends StyleFormData {

	/**
	 * 状态码
	 */
	public int Status;
	
	/**
	 * 描述信息
	 */
	public String Description;
}
