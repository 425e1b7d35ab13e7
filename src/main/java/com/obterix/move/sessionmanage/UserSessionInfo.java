/*
 * Holds one user's session and profile as plain fields with getters and setters and no logic: no
 * validation, defaults or copying. A new instance has null strings, zero ints, false flags and a
 * null rank list until a caller fills them in. The same object carries what a login request sends,
 * such as the password, SMS code and mail id, alongside the returned profile. Reference fields are
 * stored and returned as given, so the caller and this object share the list passed to
 * setRankList.
 */
package com.obterix.move.sessionmanage;

import com.obterix.move.netprotocol.LoginData;

import java.util.ArrayList;

/**
 * 描述：用户会话信息（登录接口返回、UserSessionInfoDao存取）
 */
public class UserSessionInfo {

	/** 用户id */
	private String userId;

	/** 用户名 */
	private String userName;

	/** 昵称 */
	private String nickname;

	/** 个性签名 */
	private String usign;

	/** 头像 */
	private String uImg;

	/** 背景图 */
	private String bgImg;

	/** 城市 */
	private String city;

	/** 等级名称 */
	private String levelName;

	/** 邮箱 */
	private String mailAddress;

	/** PR值 */
	private String rankingPr;

	/** 本市PR值 */
	private String rankingCity;

	/** im认证值 */
	private String imp;

	/** 会话id */
	private String sessionId;

	/** token，第三方登录使用 */
	private String token;

	/** 密码（登录请求用，不入库） */
	private String password;

	/** 短信验证码 */
	private String smsCode;

	/** uid验证码 */
	private String uidCode;

	/** 邮箱登录账号 */
	private String mailId;

	/** 身高 */
	private int height;

	/** 体重 */
	private int weight;

	/** 年龄 */
	private int age;

	/** 性别 */
	private int gender;

	/** 等级 */
	private int level;

	/** 登录类型 */
	private int loginType;

	/** 邮箱登录类型（是否注册） */
	private int mailLoginType;

	/** 是否处于登录状态 */
	private boolean logined;

	/** 是否需要补充完整资料 */
	private boolean needShowEdit;

	/** 排行区间列表 */
	private ArrayList<LoginData.TopRankItem> rankList;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getUsign() {
		return usign;
	}

	public void setUsign(String usign) {
		this.usign = usign;
	}

	/**
	 * The accessors follow the field name uImg with its lowercase u, so callers must use getuImg
	 * and setuImg.
	 */
	public String getuImg() {
		return uImg;
	}

	public void setuImg(String uImg) {
		this.uImg = uImg;
	}

	public String getBgImg() {
		return bgImg;
	}

	public void setBgImg(String bgImg) {
		this.bgImg = bgImg;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getLevelName() {
		return levelName;
	}

	public void setLevelName(String levelName) {
		this.levelName = levelName;
	}

	public String getMailAddress() {
		return mailAddress;
	}

	public void setMailAddress(String mailAddress) {
		this.mailAddress = mailAddress;
	}

	/**
	 * The PR rankings are kept as strings. Nothing here parses or checks them.
	 */
	public String getRankingPr() {
		return rankingPr;
	}

	public void setRankingPr(String rankingPr) {
		this.rankingPr = rankingPr;
	}

	public String getRankingCity() {
		return rankingCity;
	}

	public void setRankingCity(String rankingCity) {
		this.rankingCity = rankingCity;
	}

	public String getImp() {
		return imp;
	}

	public void setImp(String imp) {
		this.imp = imp;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getSmsCode() {
		return smsCode;
	}

	public void setSmsCode(String smsCode) {
		this.smsCode = smsCode;
	}

	public String getUidCode() {
		return uidCode;
	}

	public void setUidCode(String uidCode) {
		this.uidCode = uidCode;
	}

	public String getMailId() {
		return mailId;
	}

	public void setMailId(String mailId) {
		this.mailId = mailId;
	}

	/**
	 * height, weight and age are ints with no unit or range checks here. Zero is also the value of
	 * an unset field.
	 */
	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	/**
	 * gender is a bare int, and this class defines no mapping of its values.
	 */
	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	/**
	 * loginType and mailLoginType are bare ints. Callers set them, and nothing here checks their
	 * values.
	 */
	public int getLoginType() {
		return loginType;
	}

	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}

	public int getMailLoginType() {
		return mailLoginType;
	}

	public void setMailLoginType(int mailLoginType) {
		this.mailLoginType = mailLoginType;
	}

	/**
	 * logined starts false and changes only through setLogined. Nothing here ties it to sessionId
	 * being set.
	 */
	public boolean isLogined() {
		return logined;
	}

	public void setLogined(boolean logined) {
		this.logined = logined;
	}

	public boolean isNeedShowEdit() {
		return needShowEdit;
	}

	public void setNeedShowEdit(boolean needShowEdit) {
		this.needShowEdit = needShowEdit;
	}

	/**
	 * Returns the stored list itself, possibly null, so changes a caller makes to it show up in
	 * this object.
	 */
	public ArrayList<LoginData.TopRankItem> getRankList() {
		return rankList;
	}

	/**
	 * Keeps the caller's list rather than a copy.
	 */
	public void setRankList(ArrayList<LoginData.TopRankItem> rankList) {
		this.rankList = rankList;
	}
}
