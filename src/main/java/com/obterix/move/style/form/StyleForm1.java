/*
 * Defines the RIDING_DYNAMIC section, whose rows are DynamicEntity items bundling a post's Title,
 * author fields, praise data, an embedded StyleForm6 comment section, a RidingItem and a picture
 * list.
 */
package com.obterix.move.style.form;

import com.obterix.move.netprotocol.NdDataConst;
import com.obterix.move.netprotocol.PictureItem;
import com.obterix.move.netprotocol.RidingItem;

import java.util.ArrayList;

public class StyleForm1 extends StyleForm {

	/**
	 * One row of this section; isTemp starts false, and Commentlist nests a whole StyleForm6
	 * section inside the row.
	 */
	public static class DynamicEntity extends ItemEntity {
		public String DetailHref;
	    public String RDID;
	    public int WebType;
	    public String WebTitle;
	    public String WebUrl;
	    public String Title;
	    public boolean HasPraise;
	    public int PraiseNum;
	    public int LevelID;
	    public String NickName;
	    public String City;
	    public int USex;
	    public String UImg;
	    public long DateTime;
	    public String UID;
	    public StyleForm6 Commentlist;
	    public ArrayList<StyleForm.PraiseItem> PraiseList;
	    public String PraiseHref;
	    public String OnPraiseClick;
	    public String OnDeleteClick;
	    public String UUID;
	    public boolean isTemp = false;
	    
	    public RidingItem RecordInfo;
	    public ArrayList<PictureItem> ImgUrls;
	    
	    public boolean IsDetail;
	}

	@Override
	public final NdDataConst.FormStyle getFormStyle() {
		return NdDataConst.FormStyle.RIDING_DYNAMIC;
	}
	
	/**
	 * Returns an empty string where the base class returns null.
	 */
	@Override
	public String getMotionUrl() {
		return "";
	}
}
