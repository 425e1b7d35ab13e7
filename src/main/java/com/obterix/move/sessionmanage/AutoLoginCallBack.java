package com.obterix.move.sessionmanage;

/**
 * 
 * 
 * 描述：关于自动登陆的回调操作
 */

public abstract class AutoLoginCallBack {
	
	/**
	 * 描述：自动登陆失败.
	 * @param hasShownMsg 是否显示提示
	 */
	public abstract void onAutoLoginFail(boolean hasShownMsg);
	
	/**
	 * 
	 * 描述：自动登陆成功.
	 */
	public abstract void onAutoLoaginSuccess();

}
