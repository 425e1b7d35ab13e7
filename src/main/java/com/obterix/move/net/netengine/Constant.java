/*
 * Integer result codes: zero for success, one for an existing file, and distinct negative values
 * for each kind of failure. It also holds a version string visible within the package and to
 * subclasses.
 */
package com.obterix.move.net.netengine;

public class Constant {
	public static final int CORRECT = 0; //正确
	public static final int EXIST_FILE = 1; //文件已存在
	public static final int ERROR=-1; //错误
	public static final int PARM_ERROR=-2; //参数错误
	public static final int MEMORY_ERROR=-3; //内存不足或者设置内存错误
	public static final int FILE_ERROR=-4; //文件操作错误
	public static final int CONNECT_ERROR=-5; //连接服务器错误
	public static final int READ_ERROR=-6; //读取数据错误
	public static final int SPACE_INSUFFICIENT=-7; //空间不足
	public static final int INTERNAL_ERROR=-100; //内部错误

	
	protected final static String Version = "1.03";		//版本号
	
}
