/*
 * Topic label list response; Rows carries one LabelEntity per label, each holding only its label
 * name.
 */
package com.obterix.move.netprotocol;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 话题列表解析实体
*/
public class ReleaseInfoData extends BaseNdData {

	private static final long serialVersionUID = 1L;

	public ArrayList<LabelEntity> Rows;

	public class LabelEntity implements Serializable {
		//标签名称
		public String LabelName;
	}
}
