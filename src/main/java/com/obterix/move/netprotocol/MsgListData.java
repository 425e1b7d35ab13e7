/*
 * Holds a parsed message list, where Rows carries one MsgItem per entry. createMsgItem exists
 * because MsgItem is a non-static inner class, so each item needs an enclosing MsgListData
 * instance.
 */
package com.obterix.move.netprotocol;

import java.io.Serializable;
import java.util.ArrayList;

public class MsgListData extends BaseNdData {
	public ArrayList<MsgItem> Rows;

	public MsgItem createMsgItem() {
		return new MsgItem();
	}
	
	public class MsgItem implements Serializable {
		public int id;
		public int Type;
		public int itemType;
		public String UImg;
		public String Description;
		public String CreateTime;
		public String Content;
		public String ImgUrl;
		public String UID;
		public String NickName;
		public String DetailHref;
		public String TrajectoryImgUrl;
	}
}
