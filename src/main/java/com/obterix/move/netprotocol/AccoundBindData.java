package com.obterix.move.netprotocol;

/**
 * Each platform pairs a 0/1 binding flag with a nickname.
 */
public class AccoundBindData extends BaseNdData {
	/** 微信是否已绑定（0=未绑定 1=已绑定 */
	public int WeiXinIsBinding;
	/** 微信昵称 */
	public String WeiXinNickName;
	/** 微博是否已绑定（0=未绑定 1=已绑定 */
	public int WeiBoIsBinding;
	/** 微博昵称 */
	public String WeiBoNickName;
	/** QQ是否已绑定（0=未绑定 1=已绑定 */
	public int QQIsBinding;
	/** QQ昵称 */
	public String QQNickName;
}
