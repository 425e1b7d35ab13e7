package com.obterix.move.login;

import java.io.Serializable;

/**
 * 登录用户相关信息
 */
public class LoginUserInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * All string fields start as empty strings rather than null.
	 */
	public String UID = "";// 用户ID
	public String userName = "";// 用户名
	public String nickName = "";// 网名
	public String sex = "";// 性别
	public String headImgurl = "";// 用户头像URL
	public int loginType = 0;// 帐号来源 0：本站
	public String accessToken = "";// 其他网站访问接口的凭证
	public String ourToken = "";// 本站的anything_key
}
