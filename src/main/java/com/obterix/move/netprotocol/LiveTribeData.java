/*
 * Live-stream entry for a tribe, extending StyleFormData with ids, avatar, sex, stream link and
 * nickname. The SuperTable annotation carries version 6.
 */
package com.obterix.move.netprotocol;

@SuperTable(version = 6)
public class LiveTribeData extends StyleFormData {

	private static final long serialVersionUID = 1L;

	/** 直播id */
	public String LiveID;

	/** 部落id */
	public String TribeId;

	/** 图片 */
	public String UImg;

	/** 用户id */
	public String LiveUID;

	/** 用户性别，0：女，1：男 */
	public int USex;

	/** 直播链接 */
	public String LiveUrl;

	/** 昵称 */
	public String NickName;

}
