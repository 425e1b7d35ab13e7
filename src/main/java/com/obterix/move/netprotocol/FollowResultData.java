package com.obterix.move.netprotocol;

/**
 * 关注、取消关注返回的数据<br>
 *
 */
public class FollowResultData extends BaseNdData {

	/*** 状态类型（0 关注失败， 1关注成功，-1 取消关注失败， -2取消关注成功,-3无动作关注） */
	public int Status;

	/*** 详细描述 */
	public String Description;

	/*** 关注类型（0,1,2,3）(是否显示关注button) */
	public int FollowState;

}
