/*
 * Plain data holder describing one image display request: the target ImageView, its image address,
 * its list position and scroll view, whether it is already shown, and an optional type, shape and
 * display callback. The fields are public and mutable, and each constructor fills only a subset,
 * leaving the rest at Java defaults (null, 0 or false).
 */
package com.obterix.move.drawable;

import android.widget.AbsListView;
import android.widget.ImageView;

import com.obterix.move.pullover.DrawablePullover;
import com.obterix.move.util.Shape;

public class ViewHolder {
	
	/**
	 * One value that imageType can hold.
	 */
	public static final int TYPE_AVATAR = 1001;
	
	public int position;
	public String imageUrl; // 图片地址
	public ImageView imageView; // 操作的imageView
	public boolean isDrawableShowed; // 是否已显示
	public int imageType; // 图片类型
	public Shape imageShape; // 图片形状
	public AbsListView absListView; // 当前滚动视图
	public DrawablePullover.OnPullDrawableListener pullDrawableListener; // 显示回调
	
	public ViewHolder(){
		
	}
	
	public ViewHolder(AbsListView absListView, int position, ImageView imageView, boolean isDrawableShowed, String imageUrl){
		this.absListView = absListView;
		this.position = position;
		this.imageView = imageView;
		this.isDrawableShowed = isDrawableShowed;
		this.imageUrl = imageUrl;
	}
	
	public ViewHolder(AbsListView absListView, int position, ImageView imageView, boolean isDrawableShowed, String imageUrl, int imageType, Shape imageShape){
		this.absListView = absListView;
		this.position = position;
		this.imageView = imageView;
		this.isDrawableShowed = isDrawableShowed;
		this.imageUrl = imageUrl;
		this.imageType = imageType;
		this.imageShape = imageShape;
	}
	
	/**
	 * Standalone form: absListView stays null and position stays 0.
	 */
	public ViewHolder(ImageView imageView, boolean isDrawableShowed, String imageUrl){
		this.imageView = imageView;
		this.isDrawableShowed = isDrawableShowed;
		this.imageUrl = imageUrl;
	}

}
