/*
 * Mutable connect and read timeouts in milliseconds, each starting at 30000.
 */
package com.obterix.move.net.netengine;

public class ConstantParam {
	
	//参数
	protected static int connectTimeout=30000; //30秒
	protected static int readTimeout=30000; //30秒
}
