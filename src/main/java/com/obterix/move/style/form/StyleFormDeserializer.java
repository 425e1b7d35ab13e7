/*
 * Turns a Gson JSON tree into a FormEntity whose Items list holds one StyleForm subclass per input
 * element. deserialize hands the root object to parseFormEntity, which reads each item's numeric
 * "ID", maps it through NdDataConst.FormStyle.toFormStyle and dispatches to the matching
 * parseStyleFormN parser. That parser fills the type-specific fields and rows, and readCommonData
 * then stamps ID, Name and GroupIndex on the result. Every keyed read goes through the readString,
 * readLong, readInt, readArray and readObject helpers, which turn absent keys, JSON null and
 * unconvertible values into defaults instead of throwing. The class keeps no state between calls.
 */
package com.obterix.move.style.form;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.obterix.move.netprotocol.BaseNdData;
import com.obterix.move.netprotocol.NdDataConst;
import com.obterix.move.netprotocol.PictureItem;
import com.obterix.move.netprotocol.RidingItem;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Implements Gson's JsonDeserializer, so a Gson instance with this adapter registered for
 * FormEntity calls deserialize; the public parse and read helpers can also be called directly on a
 * JsonObject.
 */
public class StyleFormDeserializer implements JsonDeserializer<FormEntity> {

	@Override
	public FormEntity deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		// getAsJsonObject throws IllegalStateException when the root is an array or primitive, and
		// deserialize does not catch it.
		JsonObject obj = json.getAsJsonObject();
		return parseFormEntity(obj);
	}

	/**
	 * Returns null for a null object; otherwise returns a FormEntity whose ID, Name and Caption
	 * default to "" when absent.
	 */
	public FormEntity parseFormEntity(JsonObject obj) {
		FormEntity result = null;
		if (obj != null) {
			result = new FormEntity();
			result.ID = readString(obj, "ID");
			result.Name = readString(obj, "Name");
			result.Caption = readString(obj, "Caption");
			// Items is allocated only when an "Items" array is present; an absent, null or
			// non-array value leaves the field as FormEntity initialised it.
			JsonArray asJsonArray = readArray(obj, "Items");
			if (asJsonArray != null) {
				result.Items = new ArrayList<StyleForm>();
				for (JsonElement jsonElement : asJsonArray) {
					// Each element must itself be an object: getAsJsonObject throws
					// IllegalStateException otherwise, and nothing here catches it, so one such
					// element aborts the whole parse.
					JsonObject jsonOb = jsonElement.getAsJsonObject();
					StyleForm mStyleForm = null;
					// The element's "ID" is read as an int to choose the form type, and a missing
					// or non-numeric ID reads as 0; readCommonData reads the same key again as a
					// string.
					int type = readInt(jsonOb, "ID");
					// Switching on an enum requires toFormStyle to return a constant, because a
					// null value makes the switch throw NullPointerException; a constant with no
					// case here leaves mStyleForm null.
					switch (NdDataConst.FormStyle.toFormStyle(type)) {
					case RIDING_DYNAMIC:// 跑步动态列表
						mStyleForm = parseStyleForm1(jsonOb);
						break;
					case FOLLOW_LIST:// 关注列表
						mStyleForm = parseStyleForm2(jsonOb);
						break;
					case HINT:// 消息提醒
						mStyleForm = parseStyleForm3(jsonOb);
						break;
					case TRAIL_LIST:// 足迹列表
						mStyleForm = parseStyleForm4(jsonOb);
						break;
					case PRAISE_USERS:// 赞列表
						mStyleForm = parseStyleForm5(jsonOb);
						break;
					case COMMENT_LIST:// 评论列表
						mStyleForm = parseStyleForm6(jsonOb);
						break;
					case BANNER_LIST:// 广告列表
						mStyleForm = parseStyleForm7(jsonOb);
						break;
					case CHALLENGE_LIST:// 挑战列表
						mStyleForm = parseStyleForm8(jsonOb);
						break;
					case SEARCH_LIST:// 查找列表
						mStyleForm = parseStyleForm9(jsonOb);
						break;
					case CHALLENGE_USER_LIST:// 挑战用户列表
						mStyleForm = parseStyleForm10(jsonOb);
						break;
					case HOT_INFO_LIST:// 热门资讯
						mStyleForm = parseStyleForm11(jsonOb);
						break;
					case TITLE:// 标题
						mStyleForm = parseStyleForm12(jsonOb);
						break;
					case BEST_INFO_LIST:// 优胜记录
						mStyleForm = parseStyleForm13(jsonOb);
						break;
					case BEST_ROAD_LIST:// 精华路线列表
						mStyleForm = parseStyleForm16(jsonOb);
						break;
					}
					// Runs after the type-specific parser, so ID, Name and GroupIndex are set on
					// every form kind, including those whose parser skips readCommonListData; with
					// a null form it does nothing.
					readCommonData(jsonOb, mStyleForm);
					// The element is appended even when null, so Items keeps one entry per input
					// element in input order; for example, three elements with one unmatched type
					// give a list of size 3 with null at that position.
					result.Items.add(mStyleForm);
				}
			}
		}
		return result;
	}
	
	/**
	 * 跑步动态
	 * @param json
	 * @return
	 */
	private StyleForm1 parseStyleForm1(JsonObject json){
		StyleForm1 form1 = null;
		if (json != null) {
			form1 = new StyleForm1();
			// Sets RowCol, RecordCount, NextHref and MoreHref and assigns a fresh Rows list; it
			// has to run before the loop, which appends to that list.
			readCommonListData(json, form1);
			JsonArray array = readArray(json, "Rows");
			if (array != null) {
				for (JsonElement jsonElement : array) {
					JsonObject jsonOb = jsonElement.getAsJsonObject();
					StyleForm1.DynamicEntity mDynamicEntity = new StyleForm1.DynamicEntity();
					mDynamicEntity.Tag = readString(jsonOb, "Tag");
					mDynamicEntity.RDID = readString(jsonOb, "RDID");
					// IsDetail arrives as a number: readInt yields the int (0 if missing), string
					// concatenation turns 1 into "1", and BaseNdData.parseBoolean maps that text
					// to the flag. HasPraise below follows the same path.
					mDynamicEntity.IsDetail = BaseNdData.parseBoolean(""+readInt(jsonOb, "IsDetail"));
					mDynamicEntity.UID = readString(jsonOb, "UID");
					mDynamicEntity.NickName = readString(jsonOb, "NickName");
					mDynamicEntity.USex = readInt(jsonOb, "USex");
					mDynamicEntity.LevelID = readInt(jsonOb, "LevelID");
					mDynamicEntity.UImg = readString(jsonOb, "UImg");
					mDynamicEntity.City = readString(jsonOb, "City");
					mDynamicEntity.Title = readString(jsonOb, "Title");
					mDynamicEntity.UUID = readString(jsonOb, "UUID");
					// ImgUrls and PraiseList stay null when the row lacks the array and become
					// empty lists when the array is empty.
					mDynamicEntity.ImgUrls = readImgUrls(jsonOb);
					mDynamicEntity.DateTime = readLong(jsonOb, "DateTime");
					mDynamicEntity.PraiseList = readPraiseList(jsonOb);
					mDynamicEntity.PraiseNum = readInt(jsonOb, "PraiseNum");
					mDynamicEntity.PraiseHref = readString(jsonOb, "PraiseHref");
					mDynamicEntity.HasPraise = BaseNdData.parseBoolean(""+readInt(jsonOb, "HasPraise"));
					// If "Commentlist" is absent or not an object, readObject gives null,
					// parseStyleForm6 returns null and readCommonData ignores the null pair, so
					// Commentlist ends up null.
					JsonObject commentJsonObject = readObject(jsonOb, "Commentlist");
					mDynamicEntity.Commentlist = parseStyleForm6(commentJsonObject);
					// Needed because parseStyleForm6 does not read ID, Name or GroupIndex itself;
					// top-level comment lists get them from parseFormEntity instead.
					readCommonData(commentJsonObject, mDynamicEntity.Commentlist);
					// The nested "RecordInfo" object becomes a RidingItem, or null when it is
					// absent.
					mDynamicEntity.RecordInfo = readRecordRows(jsonOb);
					mDynamicEntity.DetailHref = readString(jsonOb, "DetailHref");
					mDynamicEntity.OnDeleteClick = readString(jsonOb, "OnDeleteClick");
					mDynamicEntity.OnPraiseClick = readString(jsonOb, "OnPraiseClick");
					mDynamicEntity.WebTitle = readString(jsonOb, "WebTitle");
					mDynamicEntity.WebUrl = readString(jsonOb, "WebUrl");
					mDynamicEntity.WebType = readInt(jsonOb, "WebType");
					form1.Rows.add(mDynamicEntity);
				}
			}
		}
		return form1;
	}
	
	/**
	 * 关注列表
	 * @param json
	 * @return
	 */
	private StyleForm2 parseStyleForm2(JsonObject json){
		StyleForm2 form2 = null;
		if (json != null) {
			form2 = new StyleForm2();
			readCommonListData(json, form2);
			JsonArray array = readArray(json, "Rows");
			if (array != null) {
				for (JsonElement jsonElement : array) {
					JsonObject jsonOb = jsonElement.getAsJsonObject();
					StyleForm2.FollowEntity mFollowEntity = new StyleForm2.FollowEntity();
					mFollowEntity.Tag = readString(jsonOb, "Tag");
					mFollowEntity.UID = readString(jsonOb, "UID");
					mFollowEntity.NickName = readString(jsonOb, "NickName");
					mFollowEntity.UImg = readString(jsonOb, "UImg");
					// HasFollow and FollowState are kept as raw ints; only IsNew is converted to a
					// boolean.
					mFollowEntity.HasFollow = readInt(jsonOb, "HasFollow");
					mFollowEntity.FollowState = readInt(jsonOb, "FollowState");
					mFollowEntity.OnFollowClick = readString(jsonOb, "OnFollowClick");
					mFollowEntity.DateTime = readLong(jsonOb, "DateTime");
					mFollowEntity.Description = readString(jsonOb, "Description");
					mFollowEntity.IsNew = BaseNdData.parseBoolean(""+readInt(jsonOb, "IsNew"));
					form2.Rows.add(mFollowEntity);
				}
			}
		}
		return form2;
	}
	
	/**
	 * 消息提醒
	 * @param json
	 * @return
	 */
	private StyleForm3 parseStyleForm3(JsonObject json){
		StyleForm3 form3 = null;
		// Message hints carry no rows or paging data, so readCommonListData is not called and only
		// InnerHtml and State are read.
		if (json != null) {
			form3 = new StyleForm3();
			form3.InnerHtml = readString(json, "InnerHtml");
			form3.State = readInt(json, "State");
		}
		return form3;
	}
	
	/**
	 * 足迹列表
	 * @param json
	 * @return
	 */
	private StyleForm4 parseStyleForm4(JsonObject json){
		StyleForm4 form4 = null;
		if (json != null) {
			form4 = new StyleForm4();
			readCommonListData(json, form4);
			JsonArray array = readArray(json, "Rows");
			if (array != null) {
				for (JsonElement jsonElement : array) {
					JsonObject jsonOb = jsonElement.getAsJsonObject();
					StyleForm4.TrailEntity mTrailEntity = new StyleForm4.TrailEntity();
					mTrailEntity.Tag = readString(jsonOb, "Tag");
					mTrailEntity.UID = readString(jsonOb, "UID");
					mTrailEntity.NickName = readString(jsonOb, "NickName");
					mTrailEntity.UImg = readString(jsonOb, "UImg");
					mTrailEntity.City = readString(jsonOb, "City");
					mTrailEntity.Age = readInt(jsonOb, "Age");
					mTrailEntity.USex = readInt(jsonOb, "USex");
					mTrailEntity.LevelID = readInt(jsonOb, "LevelID");
					// RRID is read as a long, so a quoted numeric string such as "42" also yields
					// 42, while non-numeric text yields 0.
					mTrailEntity.RRID = readLong(jsonOb, "RRID");
					// SportRecordJson is kept as the string read, with no further parsing here.
					mTrailEntity.SportRecordJson = readString(jsonOb, "SportRecordJson");
					mTrailEntity.RecordImg = readString(jsonOb, "RecordImg");
					mTrailEntity.SaveTime = readString(jsonOb, "SaveTime");
					form4.Rows.add(mTrailEntity);
				}
			}
		}
		return form4;
	}

	/**
	 * 赞列表
	 * @param json
	 * @return
	 */
	private StyleForm5 parseStyleForm5(JsonObject json){
		StyleForm5 form5 = null;
		if (json != null) {
			form5 = new StyleForm5();
			// Unlike most list forms, this one skips readCommonListData, so RowCol, RecordCount
			// and MoreHref are not set here; it reads NextHref itself further down.
			form5.RDID = readString(json, "RDID");
			// Rows is allocated before the array is looked up, so it is an empty list rather than
			// null when "Rows" is missing.
			form5.Rows = new ArrayList<>();
			JsonArray array = readArray(json, "Rows");
			if (array != null) {
				for (JsonElement jsonElement : array) {
					JsonObject jsonOb = jsonElement.getAsJsonObject();
					// Rows use the same PraiseItem fields as readPraiseList.
					StyleForm.PraiseItem mPraiseItem = new StyleForm.PraiseItem();
					mPraiseItem.Tag = readString(jsonOb, "Tag");
					mPraiseItem.UID = readString(jsonOb, "UID");
					mPraiseItem.NickName = readString(jsonOb, "NickName");
					mPraiseItem.UImg = readString(jsonOb, "UImg");
					mPraiseItem.USex = readInt(jsonOb, "USex");
					mPraiseItem.LevelID = readInt(jsonOb, "LevelID");
					mPraiseItem.City = readString(jsonOb, "City");
					form5.Rows.add(mPraiseItem);
				}
			}
			form5.PraiseNum = readInt(json, "PraiseNum");
			form5.NextHref = readString(json, "NextHref");
			form5.OnPraiseClick = readString(json, "OnPraiseClick");
		}
		return form5;
	}
	
	/**
	 * 评论列表
	 * @param json
	 * @return
	 */
	private StyleForm6 parseStyleForm6(JsonObject json){
		// Serves both top-level comment lists and the Commentlist nested in each dynamic row; null
		// input returns null, which the nested caller relies on.
		StyleForm6 form6 = null;
		if (json != null) {
			form6 = new StyleForm6();
			readCommonListData(json, form6);
			JsonArray array = readArray(json, "Rows");
			if (array != null) {
				for (JsonElement jsonElement : array) {
					JsonObject jsonOb = jsonElement.getAsJsonObject();
					StyleForm6.CommentEntity mCommentEntity = new StyleForm6.CommentEntity();
					mCommentEntity.Tag = readString(jsonOb, "Tag");
					mCommentEntity.UID = readString(jsonOb, "UID");
					mCommentEntity.NickName = readString(jsonOb, "NickName");
					mCommentEntity.UImg = readString(jsonOb, "UImg");
					mCommentEntity.CID = readString(jsonOb, "CID");
					mCommentEntity.Content = readString(jsonOb, "Content");
					mCommentEntity.OnReplyClick = readString(jsonOb, "OnReplyClick");
					mCommentEntity.OnDeleteClick = readString(jsonOb, "OnDeleteClick");
					mCommentEntity.DateTime = readLong(jsonOb, "DateTime");
					mCommentEntity.ToUserID = readString(jsonOb, "ToUserID");
					mCommentEntity.ToUserName = readString(jsonOb, "ToUserName");
					form6.Rows.add(mCommentEntity);
				}
			}
			// RDID and OnCommentClick sit on the list object beside Rows, not on each comment.
			form6.RDID = readString(json, "RDID");
			form6.OnCommentClick = readString(json, "OnCommentClick");
		}
		return form6;
	}
	
	/**
	 * 广告列表
	 * @param json
	 * @return
	 */
	private StyleForm7 parseStyleForm7(JsonObject json){
		StyleForm7 form7 = null;
		if (json != null) {
			form7 = new StyleForm7();
			readCommonListData(json, form7);
			JsonArray array = readArray(json, "Rows");
			if (array != null) {
				for (JsonElement jsonElement : array) {
					JsonObject jsonOb = jsonElement.getAsJsonObject();
					StyleForm7.BannerEntity mBannerEntity = new StyleForm7.BannerEntity();
					mBannerEntity.AdvName = readString(jsonOb, "AdvName");
					mBannerEntity.Href = readString(jsonOb, "Href");
					mBannerEntity.ImageUrl = readString(jsonOb, "ImageUrl");
					form7.Rows.add(mBannerEntity);
				}
			}
			// Interval is read from the list object as an int, and is 0 when absent or
			// non-numeric.
			form7.Interval = readInt(json, "Interval");
		}
		return form7;
	}
	
	/**
	 * 挑战列表
	 * @param json
	 * @return
	 */
	private StyleForm8 parseStyleForm8(JsonObject json){
		StyleForm8 form8 = null;
		if (json != null) {
			form8 = new StyleForm8();
			readCommonListData(json, form8);
			JsonArray array = readArray(json, "Rows");
			if (array != null) {
				for (JsonElement jsonElement : array) {
					JsonObject jsonOb = jsonElement.getAsJsonObject();
					StyleForm8.ChallengeEntity mChallengeEntity = new StyleForm8.ChallengeEntity();
					mChallengeEntity.Tag = readString(jsonOb, "Tag");
					mChallengeEntity.DekaronID = readString(jsonOb, "DekaronID");
					mChallengeEntity.Medal = readString(jsonOb, "Medal");
					mChallengeEntity.MedalImg = readString(jsonOb, "MedalImg");
					mChallengeEntity.Title = readString(jsonOb, "Title");
					mChallengeEntity.Introduction = readString(jsonOb, "Introduction");
					// JoinNum, UserStatus and ResidualTime are kept as text; readString returns a
					// JSON number's own text, so 25 becomes "25".
					mChallengeEntity.JoinNum = readString(jsonOb, "JoinNum");
					mChallengeEntity.UserStatus = readString(jsonOb, "UserStatus");
					mChallengeEntity.ResidualTime = readString(jsonOb, "ResidualTime");
					mChallengeEntity.DekaronHref = readString(jsonOb, "DekaronHref");
					form8.Rows.add(mChallengeEntity);
				}
			}
		}
		return form8;
	}
	
	/**
	 * 查找列表
	 * @param json
	 * @return
	 */
	private StyleForm9 parseStyleForm9(JsonObject json){
		StyleForm9 form9 = null;
		if (json != null) {
			form9 = new StyleForm9();
			readCommonListData(json, form9);
			JsonArray array = readArray(json, "Rows");
			if (array != null) {
				for (JsonElement jsonElement : array) {
					JsonObject jsonOb = jsonElement.getAsJsonObject();
					StyleForm9.SearchEntity mSearchEntity = new StyleForm9.SearchEntity();
					mSearchEntity.Tag = readString(jsonOb, "Tag");
					mSearchEntity.UID = readString(jsonOb, "UID");
					mSearchEntity.NickName = readString(jsonOb, "NickName");
					mSearchEntity.UImg = readString(jsonOb, "UImg");
					mSearchEntity.USex = readInt(jsonOb, "USex");
					mSearchEntity.LevelID = readInt(jsonOb, "LevelID");
					// This form reads the location from "PrCity" rather than "City".
					mSearchEntity.PrCity = readString(jsonOb, "PrCity");
					mSearchEntity.HasFollow = readInt(jsonOb, "HasFollow");
					mSearchEntity.FollowState = readInt(jsonOb, "FollowState");
					mSearchEntity.OnFollowClick = readString(jsonOb, "OnFollowClick");
					form9.Rows.add(mSearchEntity);
				}
			}
		}
		return form9;
	}
	
	/**
	 * 挑战用户列表
	 * @param json
	 * @return
	 */
	private StyleForm10 parseStyleForm10(JsonObject json){
		StyleForm10 form10 = null;
		if (json != null) {
			form10 = new StyleForm10();
			readCommonListData(json, form10);
			JsonArray array = readArray(json, "Rows");
			if (array != null) {
				for (JsonElement jsonElement : array) {
					JsonObject jsonOb = jsonElement.getAsJsonObject();
					StyleForm10.ChallengeUserEntity mChallengeUserEntity = new StyleForm10.ChallengeUserEntity();
					mChallengeUserEntity.Tag = readString(jsonOb, "Tag");
					mChallengeUserEntity.UID = readString(jsonOb, "UID");
					mChallengeUserEntity.NickName = readString(jsonOb, "NickName");
					mChallengeUserEntity.UImg = readString(jsonOb, "UImg");
					// NowKilometers stays a string, while Seq is read as an int.
					mChallengeUserEntity.NowKilometers = readString(jsonOb, "NowKilometers");
					mChallengeUserEntity.Seq = readInt(jsonOb, "Seq");
					form10.Rows.add(mChallengeUserEntity);
				}
			}
		}
		return form10;
	}
	
	/**
	 * 热门资讯列表
	 * @param json
	 * @return
	 */
	private StyleForm11 parseStyleForm11(JsonObject json){
		StyleForm11 form11 = null;
		if (json != null) {
			form11 = new StyleForm11();
			readCommonListData(json, form11);
			JsonArray array = readArray(json, "Rows");
			if (array != null) {
				for (JsonElement jsonElement : array) {
					JsonObject jsonOb = jsonElement.getAsJsonObject();
					StyleForm11.HotInfoEntity mHotInfoEntity = new StyleForm11.HotInfoEntity();
					mHotInfoEntity.Tag = readString(jsonOb, "Tag");
					mHotInfoEntity.InformationID = readString(jsonOb, "InformationID");
					mHotInfoEntity.SourceName = readString(jsonOb, "SourceName");
					mHotInfoEntity.CreateTime = readString(jsonOb, "CreateTime");
					// PraiseNum is a string here, unlike the int PraiseNum of dynamic rows and
					// praise lists.
					mHotInfoEntity.PraiseNum = readString(jsonOb, "PraiseNum");
					mHotInfoEntity.Title = readString(jsonOb, "Title");
					mHotInfoEntity.InfoUrl = readString(jsonOb, "InfoUrl");
					mHotInfoEntity.ImgUrl = readString(jsonOb, "ImgUrl");
					form11.Rows.add(mHotInfoEntity);
				}
			}
		}
		return form11;
	}
	
	/**
	 * 标题
	 * @param json
	 * @return
	 */
	private StyleForm12 parseStyleForm12(JsonObject json){
		StyleForm12 form12 = null;
		// Titles have no rows, so only the four caption and link strings are read.
		if (json != null) {
			form12 = new StyleForm12();
			form12.Title = readString(json, "Title");
			form12.RightTitle = readString(json, "RightTitle");
			form12.NextHref = readString(json, "NextHref");
			form12.MoreHref = readString(json, "MoreHref");
		}
		return form12;
	}
	
	/**
	 * 优胜记录
	 * @param json
	 * @return
	 */
	private StyleForm13 parseStyleForm13(JsonObject json){
		StyleForm13 form13 = null;
		if (json != null) {
			form13 = new StyleForm13();
			readCommonListData(json, form13);
			// IsHome is read from the list object itself, not from a row, and goes through the
			// same int-to-text-to-parseBoolean path as the row flags.
			form13.IsHome = BaseNdData.parseBoolean(""+readInt(json, "IsHome"));
			JsonArray array = readArray(json, "Rows");
			if (array != null) {
				for (JsonElement jsonElement : array) {
					JsonObject jsonOb = jsonElement.getAsJsonObject();
					StyleForm13.BestInfoEntity mBestInfoEntity = new StyleForm13.BestInfoEntity();
					mBestInfoEntity.Tag = readString(jsonOb, "Tag");
					mBestInfoEntity.UID = readString(jsonOb, "UID");
					mBestInfoEntity.NickName = readString(jsonOb, "NickName");
					mBestInfoEntity.UImg = readString(jsonOb, "UImg");
					mBestInfoEntity.PraiseNum = readString(jsonOb, "PraiseNum");
					// Seq is a string here, while challenge-user rows read Seq as an int.
					mBestInfoEntity.Seq = readString(jsonOb, "Seq");
					form13.Rows.add(mBestInfoEntity);
				}
			}
		}
		return form13;
	}
	
	/**
	 * 精华路线列表
	 * @param json
	 * @return
	 */
	private StyleForm16 parseStyleForm16(JsonObject json){
		StyleForm16 form16 = null;
		if (json != null) {
			form16 = new StyleForm16();
			readCommonListData(json, form16);
			JsonArray array = readArray(json, "Rows");
			if (array != null) {
				for (JsonElement jsonElement : array) {
					JsonObject jsonOb = jsonElement.getAsJsonObject();
					StyleForm16.RoadEntity mRoadEntity = new StyleForm16.RoadEntity();
					mRoadEntity.Tag = readString(jsonOb, "Tag");
					mRoadEntity.UID = readString(jsonOb, "UID");
					mRoadEntity.NickName = readString(jsonOb, "NickName");
					mRoadEntity.UImg = readString(jsonOb, "UImg");
					mRoadEntity.RCID = readString(jsonOb, "RCID");
					mRoadEntity.RCTitle = readString(jsonOb, "RCTitle");
					mRoadEntity.Distance = readString(jsonOb, "Distance");
					// Distance and Cumulativerise are kept as text without conversion.
					mRoadEntity.Cumulativerise = readString(jsonOb, "Cumulativerise");
					mRoadEntity.ImgUrl = readString(jsonOb, "ImgUrl");
					mRoadEntity.DetailHref = readString(jsonOb, "DetailHref");
					form16.Rows.add(mRoadEntity);
				}
			}
		}
		return form16;
	}
	
	/**
	 * Builds a dynamic row's picture list from "ImgUrls": null when the key is absent or not an
	 * array, otherwise one PictureItem per element, with BigImg and SmallImg defaulting to "".
	 */
	private ArrayList<PictureItem> readImgUrls(JsonObject json) {
		ArrayList<PictureItem> items = null;
		if (json != null) {
			JsonArray array = readArray(json, "ImgUrls");
			if (array != null) {
				items = new ArrayList<PictureItem>();
				for (JsonElement jsonElement : array) {
					JsonObject jsonOb = jsonElement.getAsJsonObject();
					PictureItem mPictureItem = new PictureItem();
					mPictureItem.BigImg = readString(jsonOb, "BigImg");
					mPictureItem.SmallImg = readString(jsonOb, "SmallImg");
					items.add(mPictureItem);
				}
			}
		}
		return items;
	}

	/**
	 * Reads a dynamic row's "RecordInfo" object into a RidingItem and returns null when the row or
	 * that object is missing; RRID is a long and the other values stay text.
	 */
	private RidingItem readRecordRows(JsonObject json) {
		RidingItem mRidingItem = null;
		if (json != null) {
			JsonObject jsonOb = readObject(json, "RecordInfo");
			if (jsonOb != null) {
				 mRidingItem = new RidingItem();
				 mRidingItem.RRID = readLong(jsonOb, "RRID");
				 mRidingItem.SaveTime = readString(jsonOb, "SaveTime");
				 mRidingItem.RecordImgThumb = readString(jsonOb, "RecordImgThumb");
				 mRidingItem.Distance = readString(jsonOb, "Distance");
				 mRidingItem.DurationTime = readString(jsonOb, "DurationTime");
				 mRidingItem.AverageRate = readString(jsonOb, "AverageRate");
				 mRidingItem.Score = readString(jsonOb, "Score");
			}
		}
		return mRidingItem;
	}

	/**
	 * Parses a dynamic row's "PraiseList" with the same fields as parseStyleForm5 rows; returns
	 * null when the key is absent and an empty list for an empty array.
	 */
	private ArrayList<StyleForm.PraiseItem> readPraiseList(JsonObject json) {
		ArrayList<StyleForm.PraiseItem> items = null;
		if (json != null) {
			JsonArray array = readArray(json, "PraiseList");
			if (array != null) {
				items = new ArrayList<StyleForm.PraiseItem>();
				for (JsonElement jsonElement : array) {
					JsonObject jsonOb = jsonElement.getAsJsonObject();
					StyleForm.PraiseItem mPraiseItem = new StyleForm.PraiseItem();
					mPraiseItem.Tag = readString(jsonOb, "Tag");
					mPraiseItem.UID = readString(jsonOb, "UID");
					mPraiseItem.NickName = readString(jsonOb, "NickName");
					mPraiseItem.UImg = readString(jsonOb, "UImg");
					mPraiseItem.USex = readInt(jsonOb, "USex");
					mPraiseItem.LevelID = readInt(jsonOb, "LevelID");
					mPraiseItem.City = readString(jsonOb, "City");
					items.add(mPraiseItem);
				}
			}
		}
		return items;
	}
	
	/**
	 * 读取列表公共参数
	 * 
	 * @param json
	 * @param mStyleForm
	 */
	private void readCommonListData(JsonObject json, StyleForm mStyleForm) {
		// With a null argument nothing is set. Otherwise Rows is replaced by a new empty list on
		// each call, discarding any rows added earlier.
		if (json != null && mStyleForm != null) {
			mStyleForm.RowCol = readInt(json, "RowCol");
			mStyleForm.RecordCount = readInt(json, "RecordCount");
			mStyleForm.NextHref = readString(json, "NextHref");
			mStyleForm.MoreHref= readString(json, "MoreHref");
			mStyleForm.Rows = new ArrayList<>();
		}
	}

	/**
	 * 读取公共参数
	 * 
	 * @param json
	 * @param mStyleForm
	 */
	private void readCommonData(JsonObject json, StyleForm mStyleForm) {
		// Uses string reads, so a numeric ID such as 7 is stored as "7".
		if (json != null && mStyleForm != null) {
			mStyleForm.ID = readString(json, "ID");
			mStyleForm.Name = readString(json, "Name");
			mStyleForm.GroupIndex= readString(json, "GroupIndex");
		}
	}
	
	/**
	 * 解析String类型的字段:转换STRING
	 * 
	 * @param json
	 * @param key
	 * @return
	 */
	public String readString(JsonObject json, String key) {
		try {
			// json.get returns null for an absent key, and a JSON null renders as the bare text
			// null, so both fall through to the "" default; a string whose value is null renders
			// with quotes and is returned unchanged.
			JsonElement element = json.get(key);
			if (element != null && !"null".equals(element.toString())) {
				// getAsString throws for objects, and for arrays unless they hold exactly one
				// element; that exception, and the NullPointerException raised for a null json,
				// are swallowed by the catch below.
				return element.getAsString();
			}
		} catch (Exception e) {
		}
		// The empty string is the single fallback, so callers never receive null from this helper.
		return "";
	}

	/**
	 * 解析Long类型的字段:转换LONG
	 * 
	 * @param json
	 * @param key
	 * @return
	 */
	public long readLong(JsonObject json, String key) {
		try {
			JsonElement element = json.get(key);
			if (element != null && !"null".equals(element.toString())) {
				// Numbers and numeric strings both convert, so 1700 and "1700" both give 1700;
				// text like "abc" throws NumberFormatException, which the catch turns into 0.
				return element.getAsLong();
			}
		} catch (Exception e) {
		}
		// 0 also stands for absent, so a real 0 cannot be told apart from a missing value.
		return 0;
	}

	/**
	 * 解析Integer类型的字段:转换INT
	 * 
	 * @param json
	 * @param key
	 * @return
	 */
	public int readInt(JsonObject json, String key) {
		try {
			JsonElement element = json.get(key);
			if (element != null && !"null".equals(element.toString())) {
				// Follows the same conversion rules as readLong and returns 0 for absent, null or
				// unconvertible values.
				return element.getAsInt();
			}
		} catch (Exception e) {
		}
		return 0;
	}

	/**
	 * 解析数组类型的字段:获取对象数组
	 * 
	 * @param json
	 * @param key
	 * @return
	 */
	public JsonArray readArray(JsonObject json, String key) {
		try {
			JsonElement element = json.get(key);
			if (element != null && !"null".equals(element.toString())) {
				// A present value that is not an array makes getAsJsonArray throw
				// IllegalStateException, which the catch turns into null; an empty array is
				// returned as is and simply yields no rows.
				return element.getAsJsonArray();
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * 解析对象类型的字段:获取对象
	 * 
	 * @param json
	 * @param key
	 * @return
	 */
	public JsonObject readObject(JsonObject json, String key) {
		try {
			JsonElement element = json.get(key);
			if (element != null && !"null".equals(element.toString())) {
				// Applies the same null-on-failure rule to objects; callers such as the
				// Commentlist step treat null as nothing to parse.
				return element.getAsJsonObject();
			}
		} catch (Exception e) {
		}
		return null;
	}
	
}
