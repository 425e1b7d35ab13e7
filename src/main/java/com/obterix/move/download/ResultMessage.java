/*
 * Carries the outcome of a network request (a numeric result, text fields for display, a map of
 * URLs and a list of error messages) and moves it between Android components as a Parcelable.
 * Values come in through the constructors or setters and go out through getters. The getters for
 * the URL map and the error list return the live collections, so changes made through them show up
 * in this object. writeToParcel and readFromParcel must list the fields in the same order and with
 * the same types, because a Parcel holds values by position, not by name.
 */
package com.obterix.move.download;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 网络请求返回结果类型
 */
public class ResultMessage implements Parcelable {
	/**
	 * Key under which getUrl and setUrl keep the single URL inside urlMap, so calling putUrl with
	 * this same key replaces that URL.
	 */
	private static final String CODE_DEFAULT_URL = "__default_url";
	public static final int RESULT_DISPATCH = 1;

	public static final int RESULT_SUCCESS = 0;
	public static final int RESULT_FAIL = -9;
	public static final int RESULT_ERROR_NETWORK = -11;
	public static final int RESULT_ERROR_RESPONE = -12;
	public static final int RESULT_ERROR_DATA_FORMAT = -13;
	public static final int RESULT_ERROR_ND_RECHARGE = -14;

	public static final int RESULT_NULL_URL = -20;
	public static final int RESULT_NULL_FILE = -21;
	// 未知错误
	public static final int RESULT_UNKNOWN = -90;
	// 已购买
	public static final int RESULT_PURCHASED = 5;

	private int result;
	private String description;
	private String code;
	private String hrefUrl;
	private int downloadcount;// 资源下载次数
	private String batchMessage;
	private HashMap<String, String> urlMap = new HashMap<String, String>();
	private int resourceType;
	private String dispatchMessage;
	private List<String> errorList = new ArrayList<String>();
	// 返回成功后后台提示语
	private String returnmsg;
	private String headtitle ;
	private String bottomtip;
	private String  toptip;
	private String noviceGiftMessage;//新手礼包文字
	private String  noviceGiftHref;  //新手礼包对应的url
	private String flowernumber;
	
	public ResultMessage(int resoult) {
		super();
		this.result = resoult;
	}

	/**
	 * A call with an int and three Strings, such as new ResultMessage(0, c, u, m), resolves here
	 * and not to the varargs constructor, because Java tries non-varargs matches first; to pass a
	 * description with one error message, pass the messages as an explicit String array.
	 */
	public ResultMessage(int resoult, String code, String url,
			String dispatchMessage) {
		super();
		this.result = resoult;
		this.code = code;
		this.dispatchMessage = dispatchMessage;
		urlMap.put(CODE_DEFAULT_URL, url);
	}

	public ResultMessage(int resoult, String code, String description,
			String... errorMessages) {
		super();
		this.result = resoult;
		this.code = code;
		this.description = description;
		// A null or empty varargs array leaves errorList as the empty list created by its
		// initializer.
		if (errorMessages != null && errorMessages.length > 0)
			errorList.addAll(Arrays.asList(errorMessages));
	}

	/**
	 * Field initializers run before this body, so urlMap and errorList already exist when
	 * readFromParcel fills them.
	 */
	public ResultMessage(Parcel source) {
		readFromParcel(source);
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getUrl() {
		return urlMap.get(CODE_DEFAULT_URL);
	}

	public void setUrl(String url) {
		urlMap.put(CODE_DEFAULT_URL, url);
	}

	public void putUrl(String code, String url) {
		urlMap.put(code, url);
	}

	public HashMap<String, String> getUrlMap() {
		return urlMap;
	}

	public void setUrlMap(HashMap<String, String> urlMap) {
		this.urlMap = urlMap;
	}

	public int getResourceType() {
		return resourceType;
	}

	public void setResourceType(int resourceType) {
		this.resourceType = resourceType;
	}

	public String getDispatchMessage() {
		return dispatchMessage;
	}

	public void setDispatchMessage(String dispatchMessage) {
		this.dispatchMessage = dispatchMessage;
	}

	public List<String> getErrorList() {
		return errorList;
	}

	public void setErrorList(List<String> errorList) {
		// A null argument is ignored and the current list is kept, so this setter never leaves
		// errorList null.
		if (null != errorList)
			this.errorList = errorList;
	}

	public void addErrorMessage(String errorMessages) {
		errorList.add(errorMessages);
	}

	public String getHrefUrl() {
		return hrefUrl;
	}

	public void setHrefUrl(String hrefUrl) {
		this.hrefUrl = hrefUrl;
	}

	public int getDownloadcount() {
		return downloadcount;
	}

	public void setDownloadcount(int downloadcount) {
		this.downloadcount = downloadcount;
	}

	public String getBatchMessage() {
		return batchMessage;
	}

	public void setBatchMessage(String batchMessage) {
		this.batchMessage = batchMessage;
	}

	public String getReturnmsg() {
		return returnmsg;
	}

	public void setReturnmsg(String returnmsg) {
		this.returnmsg = returnmsg;
	}

	public String getHeadtitle() {
		return headtitle;
	}

	public void setHeadtitle(String headtitle) {
		this.headtitle = headtitle;
	}

	public String getToptip() {
		return toptip;
	}

	public void setToptip(String toptip) {
		this.toptip = toptip;
	}

	public String getBottomtip() {
		return bottomtip;
	}

	public void setBottomtip(String bottomtip) {
		this.bottomtip = bottomtip;
	}
	
	public String getNoviceGiftMessage() {
		return noviceGiftMessage;
	}
	
	public void setNoviceGiftMessage(String noviceGiftMessage) {
		this.noviceGiftMessage = noviceGiftMessage;
	}
	
	public String getNoviceGiftHref() {
		return noviceGiftHref;
	}
	public void setNoviceGiftHref(String noviceGiftHref) {
		this.noviceGiftHref = noviceGiftHref;
	}
	
	public String getFlowernumber() {
		return flowernumber;
	}
	
	public void setFlowernumber(String flowernumber) {
		this.flowernumber = flowernumber;
	}
	public void readFromParcel(Parcel src) {
		result = src.readInt();
		code = src.readString();
		description = src.readString();
		hrefUrl = src.readString();
		downloadcount = src.readInt();
		batchMessage = src.readString();
		// readMap puts entries into the existing urlMap instead of replacing it; on an object made
		// by the Parcel constructor the map starts empty.
		src.readMap(urlMap, getClass().getClassLoader());
		resourceType = src.readInt();
		dispatchMessage = src.readString();
		// readStringList fills the existing errorList object in place, so the field must be
		// non-null here.
		src.readStringList(errorList);
		returnmsg = src.readString();
		headtitle = src.readString();
		toptip = src.readString();
		bottomtip = src.readString();
		noviceGiftMessage = src.readString();
		noviceGiftHref = src.readString();
		flowernumber=src.readString();
	}

	public static final Parcelable.Creator<ResultMessage> CREATOR = new Creator<ResultMessage>() {
		@Override
		public ResultMessage createFromParcel(Parcel source) {
			return new ResultMessage(source);
		}

		@Override
		public ResultMessage[] newArray(int size) {
			return new ResultMessage[size];
		}
	};

	/**
	 * Returns 0 because no file descriptors are written into the parcel.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes the fields in exactly the order readFromParcel reads them; a new field must be added
	 * at the same position in both methods, or every later field is read from the wrong position.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(result);
		dest.writeString(code);
		dest.writeString(description);
		dest.writeString(hrefUrl);
		dest.writeInt(downloadcount);
		dest.writeString(batchMessage);
		dest.writeMap(urlMap);
		dest.writeInt(resourceType);
		dest.writeString(dispatchMessage);
		dest.writeStringList(errorList);
		dest.writeString(returnmsg);
		dest.writeString(headtitle);
		dest.writeString(toptip);
		dest.writeString(bottomtip);
		dest.writeString(noviceGiftMessage);
		dest.writeString(noviceGiftHref);
		dest.writeString(flowernumber);
	}

}
