/*
 * Abstract base for serializable request arguments. Subclasses override isEmpty, and the default
 * of false treats the arguments as complete.
 */
package com.obterix.move.netprotocol;

import java.io.Serializable;

/**
 * @describe 参数类，用来封装参数，（将需参数包装成ApiInputData）<br>
 *           每个子类请实现isEmpty()方法，用来判断必要参数是否为空<br>
 */
public abstract class Args implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 判断参数是否为空。必要参数为空应该返回true
	 * @return
	 */
	public boolean isEmpty() {
		return false;
	}
}
