/*
 * Serializable pair of URLs for the small and the full-size version of one picture.
 */
package com.obterix.move.netprotocol;

import java.io.Serializable;

public class PictureItem implements Serializable {
	public String SmallImg; // 小图地址
	public String BigImg; // 匹配原图地址
}
