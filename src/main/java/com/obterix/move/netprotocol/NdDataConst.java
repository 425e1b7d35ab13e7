/*
 * Maps integer codes from server data to enums for form style, user action type, alignment and
 * navigation target, and defines bit flags for right-side labels on URL-type form rows. Each
 * converter takes a string or an int, parses a string through BaseNdData.parseInt with a fallback
 * value, and picks the constant in a switch. Any code with no case falls to a default constant
 * instead of throwing.
 */
package com.obterix.move.netprotocol;

public class NdDataConst {
	
	public enum FormStyle {
		
		NONE(-1),
		
		/**
		 * [骑行动态列表]（type：1）
		 */
		RIDING_DYNAMIC(1),
		/**
		 * [关注好友列表]（type：2）
		 */
		FOLLOW_LIST(2),
		/**
		 * [页面提示]（type：3）
		 */
		HINT(3),
		/**
		 * [用户轨迹列表]（type：4）
		 */
		TRAIL_LIST(4),
		/**
		 * [用户点赞列表]（type：5）
		 */
		PRAISE_USERS(5),
		/**
		 * [动评论列表]（type：6）
		 */
		COMMENT_LIST(6),
		/**
		 * [Banner列表]（type：7）
		 */
		BANNER_LIST(7),
		/**
		 * [活动列表]（type：8）
		 */
		CHALLENGE_LIST(8),
		/**
		 * [查询骑友列表]（type：9）
		 */
		SEARCH_LIST(9),
		/**
		 * 活动的 挑战者列表[]（type：10）
		 */
		CHALLENGE_USER_LIST(10),
		/**
		 * 最热热门列表
		 */
		HOT_INFO_LIST(11),
		
		/**
		 * 标题
		 */
		TITLE(12),
		
		/**
		 * 我的最佳列表
		 */
		BEST_INFO_LIST(13),
		/**
		 * 我的最佳路线
		 */
		BEST_ROAD_LIST(16)
		
		;
		
		/**
		 * Wire code for the style; toFormStyle matches codes by hand-written cases, so a new
		 * constant also needs a new case there.
		 */
		public final int value;
		
		private FormStyle(int value) {
			this.value = value;
		}
		
		/**
		 * Passes -1 as the parse fallback, which toFormStyle(int) resolves to NONE.
		 */
		public static FormStyle toFormStyle(String style) {
			int intStyle = BaseNdData.parseInt(style, -1);
			return toFormStyle(intStyle);
		}
		
		/**
		 * Codes 14 and 15 have no constant and, like any other unlisted value, return NONE; for
		 * example 16 returns BEST_ROAD_LIST while 14 returns NONE.
		 */
		public static FormStyle toFormStyle(int style) {
			FormStyle formStyle = NONE;
			switch (style) {
			case 1:
				formStyle = RIDING_DYNAMIC;
				break;
			case 2:
				formStyle = FOLLOW_LIST;
				break;
			case 3:
				formStyle = HINT;
				break;
			case 4:
				formStyle = TRAIL_LIST;
				break;
			case 5:
				formStyle = PRAISE_USERS;
				break;
			case 6:
				formStyle = COMMENT_LIST;
				break;
			case 7:
				formStyle = BANNER_LIST;
				break;
			case 8:
				formStyle = CHALLENGE_LIST;
				break;
			case 9:
				formStyle = SEARCH_LIST;
				break;
			case 10:
				formStyle = CHALLENGE_USER_LIST;
				break;
			case 11:
				formStyle = HOT_INFO_LIST;
				break;
			case 12:
				formStyle = TITLE;
				break;
			case 13:
				formStyle = BEST_INFO_LIST;
				break;
				
			case 16:
				formStyle = BEST_ROAD_LIST;
				break;
			default:
				break;
			}
			
			return formStyle;
		}
	}
	
	/**
	 * Action types sent with user operations; code 5 has no constant here.
	 */
	public enum FrameUserDoType {
		
		/**
		 * 空
		 */
		NONE(-1),
		
		/**
		 * 推成首页一角
		 */
		PUSH_CORNER(1),
		
		/**
		 * 推成内容
		 */
		PUSH_CONTENT(2),
		
		/**
		 * 关注 / 取消关注
		 */
		FOLLOW(3),
		
		/**
		 * 用户点赞
		 */
		PRAISE(4),

		COMMENT(6),
		COMMENT_REPLAY(7),
		COMMENT_DELETE(8),
		DYNAMIC_DELETE(9),
		ROAD_COLLECT(10),
		;
		
		public final int value;
		
		private FrameUserDoType(int value) {
			this.value = value;
		}
		
		/**
		 * The parse fallback is 0, which has no case and yields NONE, as do code 5, negative codes
		 * and any value above 10.
		 */
		public static FrameUserDoType toFrameUserDoType(String type) {
			FrameUserDoType frameUserDoType = NONE;
			int intType = BaseNdData.parseInt(type, 0);
			
			switch (intType) {
			case 1:
				frameUserDoType = PUSH_CORNER;
				break;
			case 2:
				frameUserDoType = PUSH_CONTENT;
				break;
			case 3:
				frameUserDoType = FOLLOW;
				break;
			case 4:
				frameUserDoType = PRAISE;
				break;
			case 6:
				frameUserDoType = COMMENT;
				break;
			case 7:
				frameUserDoType = COMMENT_REPLAY;
				break;
			case 8:
				frameUserDoType = COMMENT_DELETE;
				break;
			case 9:
				frameUserDoType = DYNAMIC_DELETE;
				break;
			case 10:
				frameUserDoType = ROAD_COLLECT;
				break;
			default:
				break;
			}
			return frameUserDoType;
		}
	}
	
	/**
	 * Alignment carries no code field; the codes 0, 1 and 2 are matched only in the switch below.
	 */
	public enum AlignType {
		LEFT,
		CENTER,
		RIGHT;
		
		/**
		 * A string that falls back to 0 resolves to LEFT.
		 */
		public static AlignType toAlignType(String type) {
			int intType = BaseNdData.parseInt(type, 0);
			return toAlignType(intType);
		}
		
		/**
		 * Only 0, 1 and 2 are recognised; every other value also returns LEFT.
		 */
		public static AlignType toAlignType(int type) {
			AlignType alignType = LEFT;
			
			switch (type) {
			case 0:
				alignType = LEFT;
				break;
			case 1:
				alignType = CENTER;
				break;
			case 2:
				alignType = RIGHT;
				break;
			default:
				break;
			}
			
			return alignType;
		}
	}
	
	/**
	 * Bit flags that may be combined in one int; 0x2 and 0x4 occupy separate bits, so both can be
	 * set together as 6.
	 */
	public static class ShowRightLabel {
		/**
		 * 无
		 */
		public final static int NONE = 0x0;
		/**
		 * 在URL型的表单栏目右侧添加“＞”符号 
		 */
		public final static int RIGHT_LABEL = 0x2;
		
		/**
		 * 在URL型的表单栏目右侧添加“逼格”符号
		 */
		public final static int NEW_RIGHT_LABEL = 0x4;
		
		/**
		 * True when every bit of showRightLabel is set in value: is(6, RIGHT_LABEL) computes 6 & 2
		 * = 2, so true, while is(2, NEW_RIGHT_LABEL) computes 0, so false; is(x, NONE) is true for
		 * any x.
		 */
		public static boolean is(int value, int showRightLabel) {
			return (value & showRightLabel) ==  showRightLabel; 
		}
	}
	
	/**
	 * 自定义活动显示类型
	 */
	public static enum UserGoOptionsType {
		NONE(0),
		/**
		 * 账号中心
		 */
		ACCOUNT_CENTER(1),
		/**
		 * 等级排名
		 */
		RANK(2),
		/**
		 * 骑行记录
		 */
		RIDING_RECORD(3),
		/**
		 * 车队公告
		 */
		FLEET_ANNOUNCEMENT(4),
		
		/**
		 * 骑行记录详细页
		 */
		RIDING_RECORD_DETAIL(5),
		/**
		 * 骑行挑战详细页
		 */
		CHALLENGE_DETAIL(6),
		
		;
		
		public final int value;
		
		private UserGoOptionsType(int value) {
			this.value = value;
		}
		
		/**
		 * The parse fallback 0, and any code outside 1 to 6, return NONE.
		 */
		public static UserGoOptionsType toUserGoOptionsType(String type) {
			UserGoOptionsType userGoOptionsType = NONE;
			int intType = BaseNdData.parseInt(type, 0);
			switch (intType) {
			case 1:
				userGoOptionsType = ACCOUNT_CENTER;
				break;
			case 2:
				userGoOptionsType = RANK;
				break;
			case 3:
				userGoOptionsType = RIDING_RECORD;
				break;
			case 4:
				userGoOptionsType = FLEET_ANNOUNCEMENT;
				break;
			case 5:
				userGoOptionsType = RIDING_RECORD_DETAIL;
				break;
			case 6:
				userGoOptionsType = CHALLENGE_DETAIL;
				break;
			default:
				break;
			}
			return userGoOptionsType;
		}
	}
}
