package com.obterix.move.netprotocol;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 批量查询用户是否彼此关注 <br>
 * <p>
 * 注：Rows渠道： 关注的人/粉丝的人
 */
public class FollowBothCheckData extends BaseNdData {

	public ArrayList<FollowBothCheckItem> Rows;

	/**
	 * FollowState here stops at 2; AccountCenterData.FollowState also uses 3.
	 */
	public class FollowBothCheckItem implements Serializable {

		/*** 关注类型（0:未关注, 1:已关注未被对方关注, 2:已关注并且被对方关注又关注他） */
		public int FollowState;

		/*** 用户id */
		public String UID;
	}

}
