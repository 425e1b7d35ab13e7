/*
 * Builds login requests as URL query strings, sends them through DataPullover, and copies the
 * returned LoginData into the caller's UserSessionInfo. login covers account, SMS and mail logins
 * and sends everything in the URL, with the password encrypted first. thirdLogin sends the same
 * base parameters but puts the third-party profile fields into a POST body. Both methods return -1
 * when no data comes back or the server's state code is not success, OPERATE_CODE_FAIL when
 * NewStatus is not 1, and OPERATE_CODE_SUCCESS otherwise. Each call leaves a message in
 * operateMessage, which callers read through getOpearteResult after the call returns.
 */
package com.obterix.move.sessionmanage;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.obterix.move.ApplicationInit;
import com.obterix.move.RequestConst;
import com.obterix.move.download.UploadHelper;
import com.obterix.move.login.LoginUserInfo;
import com.obterix.move.login.ThirdLoginHelper;
import com.obterix.move.netprotocol.BaseNdData;
import com.obterix.move.netprotocol.LoginData;
import com.obterix.move.pullover.DataPullover;
import com.obterix.move.umeng.PushHelper;
import com.obterix.move.util.DESAlgorithm;
import com.obterix.move.util.Log;
import com.obterix.move.util.TelephoneUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * 用户登录session相关操作封装类
 */
public class UserSessionInfoNetUtil {
	/**
	 * Result codes for the login methods; those methods also return -1, which differs from both,
	 * when there is no response or the server state code is not success.
	 */
	public static final int OPERATE_CODE_FAIL = 0;
	public static final int OPERATE_CODE_SUCCESS = OPERATE_CODE_FAIL + 1;
	/**
	 * Session id after a successful call, server description after a failed one; it keeps its
	 * previous value when the server returns no data at all.
	 */
	private String operateMessage;
	private String imei;
	private String imsi;

	public UserSessionInfoNetUtil(Context context) {
		this.imei = "00000000";
		this.operateMessage = null;
		// The identifiers are read once here, and imei is then sent with every request this
		// instance builds.
		imei = TelephoneUtil.getIMEI();
		imsi = TelephoneUtil.getIMSI();
	}

	/**
	 * Returns the input unchanged when it is empty, 128 characters or longer, or when encoding
	 * throws; otherwise returns the DES-encoded form. For example, a 6-character password is
	 * encoded, while a 200-character string passes through raw.
	 */
	private String encryptPwd(String pw) {
		String en_pw = pw;
		if (!TextUtils.isEmpty(en_pw) && en_pw.length() < 128) {
			try {
				en_pw = DESAlgorithm.getInstance().encode("DES_KEY_PLACEHOLDER", pw);
			} catch (Exception e) {
				Log.e(e);
			}

		}
		return en_pw;
	}

	/**
	 * Copies each response field onto the session object and does nothing if either argument is
	 * null; Status 2 turns on needShowEdit, and any other value turns it off.
	 */
	private void updateUserInfo(UserSessionInfo userInfo, LoginData loginData) {
		if (userInfo != null && loginData != null) {
			userInfo.setSessionId(loginData.SessionID);
			userInfo.setToken(loginData.Token);
			userInfo.setLogined(loginData.isLogined());
			userInfo.setNeedShowEdit(loginData.Status == 2);//2表示需要补充完整资料
			userInfo.setUserId(loginData.UID);
			userInfo.setUserName(loginData.UserName);
			userInfo.setNickname(loginData.NickName);
			userInfo.setUsign(loginData.USign);
			userInfo.setuImg(loginData.UImg);
			userInfo.setHeight(loginData.Height);
			userInfo.setWeight(loginData.Heavy);
			userInfo.setCity(loginData.City);
			userInfo.setAge(loginData.Age);
			userInfo.setGender(loginData.USex);
			userInfo.setLevel(loginData.LevelID);
			userInfo.setLevelName(loginData.PointsName);
			userInfo.setMailAddress(loginData.MailAddress);
			userInfo.setRankingPr(loginData.RankingPr);//PR值
			userInfo.setRankingCity(loginData.RankingCity);//本市PR值
			userInfo.setBgImg(loginData.PCHImg);
			userInfo.setRankList(loginData.RankList);
			userInfo.setImp(loginData.imp);
			Log.e("======userid:"+loginData.UID+"=====imp:"+loginData.imp);
		}
	}

	public int login(UserSessionInfo reqUserInfo, boolean isSmsLogin) throws IOException {
		// The user id is sent as the username parameter.
		String userName = reqUserInfo.getUserId();
		String password = encryptPwd(reqUserInfo.getPassword());

		StringBuffer loginUrl = new StringBuffer(RequestConst.URL_LOGIN_REGISTER);
		loginUrl.append("&username=");
		// The username key is always appended, with an empty value when there is no name; the name
		// is lowercased with the default locale, so "Alice" and "alice" produce the same request.
		if (!TextUtils.isEmpty(userName)) {
			loginUrl.append(URLEncoder.encode(userName.toLowerCase(Locale.getDefault()), "utf-8"));
		}
		loginUrl.append("&password=");
		if (!TextUtils.isEmpty(password)) {
			loginUrl.append(URLEncoder.encode(password, "utf-8"));
		}
		// Unlike username and password, the token key is left out entirely when there is no token.
		if (!TextUtils.isEmpty(reqUserInfo.getToken())) {
			loginUrl.append("&token=");
			loginUrl.append(URLEncoder.encode(reqUserInfo.getToken(), "utf-8"));
		}
		loginUrl.append("&smscode=");
		if (!TextUtils.isEmpty(reqUserInfo.getSmsCode())) {
			loginUrl.append(URLEncoder.encode(reqUserInfo.getSmsCode(), "utf-8"));
		}
		loginUrl.append("&uidcode=");
		if (!TextUtils.isEmpty(reqUserInfo.getUidCode())) {
			loginUrl.append(URLEncoder.encode(reqUserInfo.getUidCode(), "utf-8"));
		}
		loginUrl.append("&logintype=");
		loginUrl.append(reqUserInfo.getLoginType());
		loginUrl.append("&chlid=").append(ApplicationInit.chl);
		loginUrl.append("&ver=").append(ApplicationInit.serverVer + "_" + ApplicationInit.clientVer);
		loginUrl.append("&imei=").append(imei);
		loginUrl.append("&resolution=").append(ApplicationInit.resolution);
		loginUrl.append("&mt=4");
		loginUrl.append("&ump=" + PushHelper.getPushBindInfo());
		// The third-party uid and the isreg flag are sent only when a mail id is set.
		if (!TextUtils.isEmpty(reqUserInfo.getMailId())) {
			loginUrl.append("&thirduid=").append(URLEncoder.encode(reqUserInfo.getMailId().toLowerCase(Locale.getDefault()), "utf-8"));
			loginUrl.append("&isreg=").append(reqUserInfo.getMailLoginType());
		}
		int result = -1;
		DataPullover mDataPullover = new DataPullover(Looper.getMainLooper());
		// The response is taken directly from getNdData's return value and parsed into LoginData.
		LoginData loginData = mDataPullover.getNdData(DataPullover.Protocol.ACT, loginUrl.toString(), LoginData.class);
		if (loginData!=null) {
			// SessionID is stored first so that a successful call leaves the session id in
			// operateMessage; both failure branches overwrite it.
			operateMessage = loginData.SessionID;
			
			// Two checks are needed: the state code must be success, and then NewStatus must be 1;
			// passing only the first yields OPERATE_CODE_FAIL with NewDescription.
			if(loginData.stateCode==BaseNdData.RESULT_SUCCSSED){
				if(loginData.NewStatus==1) {
					result = OPERATE_CODE_SUCCESS;
					updateUserInfo(reqUserInfo, loginData);
					// Marks the session as a normal, non-third-party login.
					ThirdLoginHelper.setThirdLogin(false);
				} else {
					result = OPERATE_CODE_FAIL;
					operateMessage = loginData.NewDescription;
				}
			} else {
				operateMessage = loginData.stateDescription;
			}
		}

		return result;
	}

	/**
	 * Returns -1 without sending anything when loginUserInfo is null or the POST body cannot be
	 * built; otherwise it interprets the response the same way login does.
	 */
	public int thirdLogin(UserSessionInfo reqUserInfo, LoginUserInfo loginUserInfo) throws IOException {
		int result = -1;
		if (loginUserInfo != null) {
			StringBuffer loginUrl = new StringBuffer(RequestConst.URL_LOGIN_REGISTER);
			// The username and password keys are sent with empty values, because third-party
			// logins identify the user through the token and the POST body.
			loginUrl.append("&username=");
			loginUrl.append("&password=");
			loginUrl.append("&token=");
			loginUrl.append(URLEncoder.encode(loginUserInfo.ourToken, "utf-8"));
			loginUrl.append("&logintype=");
			loginUrl.append(loginUserInfo.loginType);
			loginUrl.append("&chlid=").append(ApplicationInit.chl);
			loginUrl.append("&ver=").append(ApplicationInit.serverVer + "_" + ApplicationInit.clientVer);
			loginUrl.append("&imei=").append(imei);
			loginUrl.append("&resolution=").append(ApplicationInit.resolution);
			loginUrl.append("&mt=4");
			loginUrl.append("&ump=" + PushHelper.getPushBindInfo());

			byte[] postData = null;
			try {
				// The username, nickname and avatar URL are URL-encoded before they go into the
				// body, while the uid, access token and sex are passed as they are.
				postData = UploadHelper
						.encode(new UploadHelper.UploadEntity("thirduid", loginUserInfo.UID), new UploadHelper.UploadEntity("thirdusername",
								URLEncoder.encode(loginUserInfo.userName, "utf-8")), new UploadHelper.UploadEntity("thirdnickname",
								URLEncoder.encode(loginUserInfo.nickName, "utf-8")),
								new UploadHelper.UploadEntity("thirdtoken", loginUserInfo.accessToken), new UploadHelper.UploadEntity(
										"thirdusex", loginUserInfo.sex), new UploadHelper.UploadEntity("thirduimg",
										URLEncoder.encode(loginUserInfo.headImgurl, "utf-8")));
			} catch (Exception e1) {
				Log.e(e1);
				// Any exception while building the body ends the call with -1 before a request is
				// made.
				return result;
			}
			DataPullover mDataPullover = new DataPullover(Looper.getMainLooper());
			// The same URL is posted through getNdData4Post with the encoded body, and null is
			// passed for the three optional arguments.
			LoginData loginData = mDataPullover.getNdData4Post(DataPullover.Protocol.ACT, loginUrl.toString(), LoginData.class, null, null, null, postData);
			if (loginData!=null) {
				operateMessage = loginData.SessionID;
				if(loginData.stateCode==BaseNdData.RESULT_SUCCSSED){
					if(loginData.NewStatus==1) {
						result = OPERATE_CODE_SUCCESS;
						updateUserInfo(reqUserInfo, loginData);
						// Marks the session as a third-party login.
						ThirdLoginHelper.setThirdLogin(true);
					} else {
						result = OPERATE_CODE_FAIL;
						operateMessage = loginData.NewDescription;
					}
				} else {
					operateMessage = loginData.stateDescription;
				}
			}
		}
		return result;
	}

	/**
	 * Returns the message left by the most recent login or thirdLogin call on this instance.
	 */
	public String getOpearteResult() {
		return operateMessage;
	}

}
