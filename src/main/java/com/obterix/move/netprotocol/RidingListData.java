/*
 * Riding record list for one user: profile fields at the top level, and Rows holding one
 * RidingRecordItem per record with images, save time, problem flag and chosen title and info.
 */
package com.obterix.move.netprotocol;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 骑行记录列表，记录详细解析实体
*/ 


public class RidingListData extends BaseNdData{

	
	public String UID;
	
	public String UImg;
	
	public int USex;
	
	public String NickName;
	
	public int LevelID;
	
	public int Age;
	
	public String City;
	
	public ArrayList<RidingRecordItem> Rows;
	
	public class RidingRecordItem implements Serializable{
		
		public long RRID;
		
		public String RecordImg;
		
		public String RecordImgThumb;
		
		public String SaveTime;
		
		/**
		 * IsProblem is a String here, while RidingUploadData declares a field of the same name as
		 * an int.
		 */
		public String IsProblem;
		
		public String ChoiceRecordTitle;
		
		public String ChoiceRecordInfo;
		
		public String SportRecordJson;
	}

}
