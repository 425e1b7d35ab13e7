/*
 * Response listing mutually followed users. Each row carries the user id, nickname, avatar, post
 * count, post message type and an auto id, all as strings.
 */
package com.obterix.move.netprotocol;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 彼此关注 <br>
 *
 */
public class FollowBothListData extends BaseNdData {

	public ArrayList<FollowBothItem> Rows;

	public class FollowBothItem implements Serializable {

		/*** 用户id */
		public String UID;

		/*** 用户昵称 */
		public String NickName;

		/*** 用户头像 */
		public String UImg;

		/*** 发动态次数 */
		public String SendDynamicsNum;

		/*** 发动态信息类型 */
		public String Rmsg;

		/*** 自动ID */
		public String AutoID;
	}

}
