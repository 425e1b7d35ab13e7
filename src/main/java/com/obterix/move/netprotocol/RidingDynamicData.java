/*
 * Rider activity feed where the top-level fields describe one user and Rows lists that user's
 * posts, each with pictures, attached riding records and a page to open with its title and opening
 * mode.
 */
package com.obterix.move.netprotocol;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 骑友动态实体
*/
public class RidingDynamicData extends BaseNdData{

	public String UID;
		
	public String UImg;
	
	public int USex;
	
	public String NickName;
	
	public int LevelID;
	
	public int Age;
	
	public String City;
	
	public ArrayList<DynamicItem> Rows;
	
	public class DynamicItem implements Serializable{
		
		public long RDID;
		
		public String Title;
		
		public String CreateTime;
		
		/**
		 * Despite the name, ImgUrl is a list of PictureItem entries rather than a single URL.
		 */
		public ArrayList<PictureItem> ImgUrl;
		
		public String DetailHref;
		
		public ArrayList<RidingItem> RecordRows;
		
		public int WebType;//页面打开方式
		public String WebTitle; //页面标题
		public String WebUrl; // 页面Url
		
	}
	

}
