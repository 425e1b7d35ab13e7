package com.obterix.move.sessionmanage;

/**
 * 
 * 
 * 描述：action result
 */
public class ActionResult {

	/**
	 * 
	 * 描述：取消操作
	 */
	public static final int ACTION_CANCEL = 0;
	/**
	 * 
	 * 描述：成功操作
	 */
	public static final int ACTION_SUCCESS = 1;
	/**
	 * 
	 * 描述：失败
	 */
	public static final int ACTION_FAIL = 2;
	/**
	 * 
	 * 描述：失败，但提示已显示
	 */
	public static final int ACTION_FAIL_MSG_HAS_SHOWED = 3;
	/**
	 * 结果码， 0:取消操作;1:成功操作；2：失败且需要在外层显示提示信息；3 失败，但提示已显示
	 */
	private int resultCode;
	/**
	 * 结果的message，只在失败资源码时有效
	 */
	private String resultMessage;

	/**
	 * 
	 * 描述：取得结果码.
	 * 
	 * @return 结果码
	 */
	public final int getResultCode() {
		return resultCode;
	}

	/**
	 * 
	 * 描述：设置结果码.
	 * 
	 * @param resultCode
	 *            结果码
	 */
	public final void setResultCode(final int resultCode) {
		this.resultCode = resultCode;
	}

	/**
	 * 获取失败时的message
	 * 
	 * @return message消息
	 */
	public final String getResultMessage() {
		return resultMessage;
	}

	/**
	 * 设置失败时消息
	 * 
	 * @param resultMessage
	 *            失败时的消息
	 */
	public final void setResultMessage(final String resultMessage) {
		this.resultMessage = resultMessage;
	}
	
}
