/*
 * Defines the COMMENT_LIST section, which StyleForm1.DynamicEntity embeds as Commentlist. The
 * section keeps RDID and OnCommentClick. Each CommentEntity row holds Content, author fields,
 * ToUserID and ToUserName, the reply and delete handler strings, and its own RDID.
 */
package com.obterix.move.style.form;

import com.obterix.move.netprotocol.NdDataConst;

public class StyleForm6 extends StyleForm {
	
	public String RDID;
    public String OnCommentClick;
    
    public static class CommentEntity extends ItemEntity {
    	public String CID;
        public long DateTime;
        public String UID;
        public String NickName;
        public int State;
        public String UImg;
        public String UUID;
        public String Content;
        public String OnReplyClick;
        public String OnDeleteClick;
        public String ToUserID;
        public String ToUserName;
        public String RDID;
    }

	@Override
	public final NdDataConst.FormStyle getFormStyle() {
		return NdDataConst.FormStyle.COMMENT_LIST;
	}

	@Override
	public String getMotionUrl() {
		return "";
	}
}
