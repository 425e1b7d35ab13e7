/*
 * Adds sticker overlays to the photo page currently shown and manages which sticker shows its
 * controller. addSticker reads the page's PhotoProcresInfo from the view tag, enforces the
 * per-photo limit, and renders the chosen sticker background into a 100dp square bitmap. It then
 * adds a StickerView both to that info's sticker list and to the page's stickerLayout, and each
 * sticker's click and delete callbacks keep list and layout in step. clearAllStickerController
 * hides the controllers, so the new or tapped sticker is the only one showing one.
 */
package com.obterix.move.photo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.obterix.move.R;
import com.obterix.move.drawable.BitmapHelper;
import com.obterix.move.util.Log;
import com.obterix.move.util.ToastHelper;
import com.obterix.move.util.Utils;
import com.obterix.move.view.PreviewViewPager;

import java.util.ArrayList;

public class StickerHelper {
	
	/**
	 * Maximum stickers per photo. The check uses >=, so with 5 the sixth add is refused with a
	 * toast.
	 */
	private static final int STICKER_SIZE = 5;

    public static int[] stickerResIds = new int[]{
                R.drawable.sticker_0,
                R.drawable.sticker_1,
                R.drawable.sticker_2,
                R.drawable.sticker_3,
                R.drawable.sticker_4,
                R.drawable.sticker_5,
                R.drawable.sticker_6,
                R.drawable.sticker_7,
                R.drawable.sticker_8,
                R.drawable.sticker_9,
                R.drawable.sticker_10,
                R.drawable.sticker_11,
                R.drawable.sticker_12,
                R.drawable.sticker_13,
                R.drawable.sticker_14,
                R.drawable.sticker_15,
                R.drawable.sticker_16,
    };
    
    public static int[] stickerBgResIds = new int[]{
        R.drawable.sticker_0_bg,
        R.drawable.sticker_1_bg,
        R.drawable.sticker_2_bg,
        R.drawable.sticker_3_bg,
        R.drawable.sticker_4_bg,
        R.drawable.sticker_5_bg,
        R.drawable.sticker_6_bg,
        R.drawable.sticker_7_bg,
        R.drawable.sticker_8_bg,
        R.drawable.sticker_9_bg,
        R.drawable.sticker_10_bg,
        R.drawable.sticker_11_bg,
        R.drawable.sticker_12_bg,
        R.drawable.sticker_13_bg,
        R.drawable.sticker_14_bg,
        R.drawable.sticker_15_bg,
        R.drawable.sticker_16_bg,
};

	/**
	 * position indexes stickerBgResIds, so it must be 0..16. A bad index throws inside the try and
	 * is only logged.
	 */
	public static void addSticker(Activity mActivity, View currentItemView, int position,
			PreviewViewPager pager) {
	    if (mActivity == null || currentItemView == null) {
            return;
        }
	    if (currentItemView.getTag() instanceof PhotoProcresInfo) {
    		PhotoProcresInfo photoProcresInfo = (PhotoProcresInfo) currentItemView.getTag();
			final ArrayList<StickerView> stickerViewList = photoProcresInfo.stickerViewList;
			final FrameLayout layout = (FrameLayout)currentItemView.findViewById(R.id.stickerLayout);
			if(stickerViewList.size() >= STICKER_SIZE){
				ToastHelper.toastView("最多"+STICKER_SIZE+"张贴纸！", Gravity.CENTER, Toast.LENGTH_SHORT);
    			return;
			}
		    try {
		    	// Hides the controllers of existing stickers first, so only the new sticker,
		    	// enabled below, shows one.
		    	clearAllStickerController(stickerViewList, true);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER;
				final StickerView stickerView = new StickerView(mActivity);
				stickerView.setViewPager(pager);
				Bitmap bitmap = BitmapFactory.decodeResource(
						mActivity.getResources(), stickerBgResIds[position]);
				// shrink the sticker to fit a 90dp box, then center it on a 100dp canvas
				float sx = Utils.dipDimensionFloat(90.0F) / bitmap.getWidth();
				float sy = Utils.dipDimensionFloat(90.0F) / bitmap.getHeight();
				// Example: a 300×150 px background with 90dp = 270 px gives sx 0.9, sy 1.8 and s
				// 0.9, so it is shrunk. A background that already fits (s ≥ 1) is not enlarged.
				float s = Math.min(sx, sy);
				if (s < 1) {
					bitmap = BitmapHelper.scaleBitmap(s, bitmap);
				}
				int size = Utils.dipDimensionInteger(100.0F);
				// Centering offsets: a 270×135 sticker on a 300 px square gives left 15 and top
				// 82. Because the sticker fits in 90dp, the offsets are not negative.
				int top = (size - bitmap.getHeight())/2;
				int left = (size - bitmap.getWidth())/2;
				Bitmap showBitmap = Bitmap.createBitmap(size,size,Bitmap.Config.ARGB_4444);
				Canvas canvas = new Canvas(showBitmap);
				canvas.drawBitmap(bitmap, left , top , null);
				// The pixels now live in showBitmap, so the intermediate is released.
				BitmapHelper.recycle(bitmap);
				stickerView.setWaterMark(showBitmap, layout.getWidth(),
						layout.getHeight());
				stickerView.setShowDrawController(true);
				stickerView.setOnStickerEventListener(new StickerView.OnStickerEventListener() {
					@Override
					public void onStickerClick() {
						// Clearing all controllers and then re-enabling this one makes the tapped
						// sticker the only selected one.
						clearAllStickerController(stickerViewList, true);
						stickerView.setShowDrawController(true);
					}
					
					@Override
					public void onDelete() {
						// Removing the sticker from both the list and the layout frees a slot
						// under STICKER_SIZE.
						if(stickerViewList != null){
							stickerViewList.remove(stickerView);
						}
						if(layout != null){
							layout.removeView(stickerView);
						}
					}
				});
				stickerViewList.add(stickerView);
				layout.addView(stickerView, params);
			} catch (Exception e) {
				Log.e(e);
			}
		}
	}
	
	/**
	 * Each non-null sticker loses its controller and takes canTouch as its touch flag. A null list
	 * does nothing.
	 */
	public static void clearAllStickerController( ArrayList<StickerView> stickerViewList,boolean canTouch) {
		if(stickerViewList != null){
			for (int i = 0; i < stickerViewList.size(); i++) {
				StickerView stickerView = stickerViewList.get(i);
				if(stickerView != null){
					stickerView.setShowDrawController(false);
					stickerView.setStickerCanTouch(canTouch);
				}
			}
		}
	}
}
