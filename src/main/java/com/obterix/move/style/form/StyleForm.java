/*
 * Abstract base for one section of a form. It holds the shared paging fields, a Rows list of
 * ItemEntity subclasses, and a needUpdate flag that FormView.requestLayout reads and resets. Each
 * subclass names its style through getFormStyle, and equality matches toString output.
 */
package com.obterix.move.style.form;

import com.obterix.move.netprotocol.NdDataConst;

import java.io.Serializable;
import java.util.ArrayList;

public abstract class StyleForm implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	public String ID;
	public int RowCol;
	public String GroupIndex;
    public int RecordCount;
    
    public String Name;
    public String NextHref;
    public String MoreHref;
    
    /* 如果这个line是刷新时间，那么在需要刷新数据的时候把这个needUpdate置为true;刷新数据后，手机程序需将此置为false */
    public boolean needUpdate = false;
    
    public ArrayList<ItemEntity> Rows;
    
    public static class ItemEntity implements Serializable {
    	public String Tag;
    }
    
    public static class PraiseItem extends ItemEntity {
    	public String UID;
    	public String NickName;
    	public int USex;
    	public String UImg;
    	public String City;
    	public int LevelID;
    }

	public abstract NdDataConst.FormStyle getFormStyle();
	
	public String getMotionUrl() {
		return null;
	}

	/**
	 * Counts at least one even with no rows, so an empty section still takes one slot; three rows
	 * give 3.
	 */
	public int getStyleFormCount() {
		return Rows == null || Rows.isEmpty() ? 1 : Rows.size();
	}

	@Override
	public boolean equals(Object o) {
		if (o != null) {
			if (o == this) {
				return true;
			} else if ((o instanceof StyleForm) && toString().equals(((StyleForm)o).toString())) {
				return true;
			}
		}
		return false;
	}
		
	/**
	 * Copies only the Rows reference, so both sections then share one list, and only when
	 * isCloneRows is true; a null dest is ignored.
	 */
	public void cloneFieldsTo(StyleForm dest, boolean isCloneRows) {
		if (dest != null) {
			if (isCloneRows) {
				dest.Rows = this.Rows;
			}
		}
	}
}
