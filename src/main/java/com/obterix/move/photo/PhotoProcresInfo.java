/*
 * Holds per-photo editing state: the chosen filter and watermark indexes, the working bitmap and
 * its paths, and the stickers placed on the photo.
 */
package com.obterix.move.photo;

import android.graphics.Bitmap;

import com.obterix.move.drawable.BitmapHelper;

import java.io.Serializable;
import java.util.ArrayList;

public class PhotoProcresInfo implements Serializable {
    public int filterIndex;
    public int watermarkIndex;
    public float[] colormatrix;
    public boolean isBlack = false;
    public Bitmap bitmap;
    public String newPath;
    public int position;
    public String path;
    public int width ;
    public int height ;
    public ArrayList<StickerView> stickerViewList = new ArrayList<StickerView>();
    
    /**
     * Index 0 of filter or watermark means none, so any higher index or any sticker counts as an
     * edit.
     */
    public boolean hasChange() {
        return filterIndex > 0 || watermarkIndex > 0 || (stickerViewList != null && stickerViewList.size() > 0);
    }
    
    public void clear() {
        BitmapHelper.recycle(bitmap);
        if(stickerViewList !=null){
        	stickerViewList.clear();
        }
    }
}
