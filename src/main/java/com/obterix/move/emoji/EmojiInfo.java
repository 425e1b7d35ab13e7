/*
 * Serializable value for one emoji key: its drawable resource and the text it inserts; the
 * delete-key form sets only the resource and isDelete, leaving emoji null.
 */
package com.obterix.move.emoji;

import java.io.Serializable;

/**
 * 表情实体类
 *
 */
public class EmojiInfo implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private int resId; //资源Id
	private String emoji; //unicode ,16进制e8ab
	private boolean isDelete; //是否是删除按钮
	
	public EmojiInfo(int unicode, int resId){
		this.resId = resId;
		emoji = newString(unicode);
		isDelete = false;
	}
	
	public EmojiInfo(char unicode, int resId){
		this.resId = resId;
		emoji = Character.toString(unicode);
		isDelete = false;
	}
	
	public EmojiInfo(int resId, boolean isDelete){
		this.resId = resId;
		this.isDelete = isDelete;
	}

	public int getResId() {
		return resId;
	}

	public String getEmoji() {
		return emoji;
	}

	public boolean isDelete() {
		return isDelete;
	}
	
	/**
	 * Returns one char for code points below 0x10000, otherwise a surrogate pair, e.g. 0x1F600
	 * gives a two-char string; values above 0x10FFFF make Character.toChars throw
	 * IllegalArgumentException.
	 */
	public static final String newString(int codePoint) {
	    if (Character.charCount(codePoint) == 1) {
	    		return String.valueOf((char) codePoint);
	    } else {
	        return new String(Character.toChars(codePoint));
	    }
	}
	
}
