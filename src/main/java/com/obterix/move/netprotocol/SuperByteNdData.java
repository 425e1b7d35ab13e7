/*
 * Base for form-style responses, adding the interval the server gives before the next automatic
 * request.
 */
package com.obterix.move.netprotocol;

/**
 * 对应表单数据请求
 * 
 */
public class SuperByteNdData extends BaseNdData {
	
	private static final long serialVersionUID = 1L;

	/**
	 * 自动下一次请求时间间隔
	 */
	public int NextUpdateTimeSpan;
	
	
	/**
	 * The text holds only the interval line; StyleFormData prepends it to its own text.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("NextUpdateTimeSpan: ").append(NextUpdateTimeSpan).append("\n");
		
		return sb.toString();
	}
}
