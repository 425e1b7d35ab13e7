/*
 * Shows a user avatar as a circular bitmap inside a fixed background frame. setAvatarUrl builds a
 * cache key from the prefix plus the url and uses a valid cached drawable from the
 * StyleDrawableObserver when there is one. Otherwise it asks the DrawablePullover to fetch the
 * image. A fetched bitmap is scaled to the shape measured from the background drawable, cut to a
 * circle and shown. It is then stored in the cache under the key and reported to the download
 * listener. mCurrentKey lets a late result from an earlier request be dropped, so it cannot
 * overwrite a newer avatar.
 */
package com.obterix.move.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obterix.move.R;
import com.obterix.move.drawable.BitmapHelper;
import com.obterix.move.drawable.StyleDrawableObserver;
import com.obterix.move.drawable.SuperBitmapDrawable;
import com.obterix.move.pullover.DrawablePullover;
import com.obterix.move.util.Shape;

/**
 * 头像显示控件
 * 
 */
public class StyleAvatarView extends LinearLayout {
    private DrawablePullover mDrawablePullover;
    private StyleDrawableObserver mStyleDrawableObserver;
    /**
     * Width and height measured from the background drawable once, at construction; every
     * processed avatar bitmap is sized to it.
     */
    private Shape avatarShape;
    private ImageView avatar;
    private OnImgDownloadListener mImgDownloadListener;
    /**
     * When true, each successful avatar change also makes this whole view visible.
     */
    private boolean needSetBgShow;
    /**
     * Key of the latest setAvatarUrl request; the fetch callback compares against it to discard
     * stale results.
     */
    private String mCurrentKey;
    
    public StyleAvatarView(Context context) {
        this(context, null);
    }

    public StyleAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOrientation(VERTICAL);
        super.setGravity(Gravity.CENTER);
        // The same drawable is set as background here and measured in initData, so the avatar is
        // sized to the frame it sits on.
        super.setBackgroundResource(R.drawable.avater_bg);
        initData();
        initView();
    }
    
    private void initData() {
        avatarShape = BitmapHelper.getBitmapShape(R.drawable.avater_bg);
    }
    
    private void initView() {
        avatar = new ImageView(getContext());
        avatar.setScaleType(ImageView.ScaleType.FIT_XY);
        setDefaultAvatarDrawable();
        // The ImageView fills the padded area, so setAvatarPad controls how much background frame
        // shows around it.
        LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        params.gravity = Gravity.CENTER;
        addView(avatar, params);
    }
    
    public void setDrawableObserver(StyleDrawableObserver observer) {
    	mStyleDrawableObserver = observer;
    }
    
    public void setDrawablePullover(DrawablePullover pullover) {
    	mDrawablePullover = pullover;
    }

    public void setAvatarUrl(String avatarUrl) {
        setAvatarUrl(avatarUrl, "");
    }
    
    /**
     * An empty or null url does nothing and leaves the current image in place. Example: prefix
     * "s_" and url "a.png" give the key "s_a.png". If a second call with a new url comes before
     * that fetch returns, mCurrentKey changes, and the first callback's key no longer matches, so
     * its result is ignored.
     */
    public void setAvatarUrl(final String avatarUrl, final String prefix) {
        if (!TextUtils.isEmpty(avatarUrl)) {
            boolean query = false;
            final String key = prefix + avatarUrl;
            mCurrentKey = key;
            // A cache hit sets query, which skips the fetch.
            if (mStyleDrawableObserver != null) {
                BitmapDrawable mBitmapDrawable = mStyleDrawableObserver.get(key);
                if (!BitmapHelper.isBitmapInvalid(mBitmapDrawable)) {
                    query = true;
                    setAvatarDrawable(mBitmapDrawable);
                }
            }
            // Without a pullover, a cache miss leaves the current image unchanged.
            if (!query && mDrawablePullover != null) {
                mDrawablePullover.pullDrawable(prefix, avatarUrl, 0, new DrawablePullover.OnPullDrawableListener() {
                    @Override
                    public void onPulled(int state, Drawable drawable, String url) {
                        // Any failed check leaves the view as it is and skips both the cache and
                        // the listener: an invalid or non-bitmap drawable, a missing shape or
                        // image view, or a key that is no longer the latest request.
                        if (!BitmapHelper.isBitmapInvalid(drawable) &&
                                drawable instanceof BitmapDrawable &&
                                avatarShape != null && avatar != null &&
                                key.equals(mCurrentKey)) {
                            // 异步加载成功后直接改变头像
                            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                            // Scaling before cropping gives a circle sized exactly to avatarShape.
                            bitmap = Bitmap.createScaledBitmap(bitmap, avatarShape.width, avatarShape.height, true);
                            bitmap = BitmapHelper.createCircleBitmap(bitmap, avatarShape.width, avatarShape.height);
                            SuperBitmapDrawable mBitmapDrawable = new SuperBitmapDrawable(bitmap);
                            setAvatarDrawable(mBitmapDrawable);
                            // The cache stores the processed circle rather than the raw download,
                            // so a later cache hit in setAvatarUrl is shown without reprocessing.
                            if (mStyleDrawableObserver != null && !TextUtils.isEmpty(avatarUrl)) {
                                mStyleDrawableObserver.put(key, mBitmapDrawable);
                            }
                            if (mImgDownloadListener != null) {
                                // The listener receives the original downloaded drawable, not the
                                // circle that is shown.
                                mImgDownloadListener.onSuccess(drawable);
                            }
                        }
                    }
                });
            }
        }
    }
    
    public void setDefaultAvatarDrawable() {
        setAvatarResource(R.drawable.default_avatar);
    }
    
    public void setAvatarResource(int resource) {
        // A resource id of 0 or below is ignored and the current background stays.
        if (resource > 0) {
            // The avatar is drawn as the ImageView's background, which leaves its image slot for
            // the selector from setDefaultAvatarSelector or setAvatarSelector, drawn on top.
            avatar.setBackgroundResource(resource);
            if (needSetBgShow) {
                setVisibility(View.VISIBLE); 
            }
        }
    }
    
    public void setAvatarDrawable(Drawable drawable) {
        avatar.setBackgroundDrawable(drawable);
        if (needSetBgShow) {
            setVisibility(View.VISIBLE); 
        }
    }
    
    public void setAvatarBitmap(Bitmap bitmap) {
        // A null or recycled bitmap is ignored.
        if (bitmap != null && !bitmap.isRecycled()) {
            // Same scale-and-circle processing as a downloaded image, but the result is not
            // cached.
            Bitmap bmp = Bitmap.createScaledBitmap(bitmap, avatarShape.width, avatarShape.height, true);
            bmp = BitmapHelper.createCircleBitmap(bmp, avatarShape.width, avatarShape.height);
            SuperBitmapDrawable mBitmapDrawable = new SuperBitmapDrawable(bmp);
            setAvatarDrawable(mBitmapDrawable);
        }
    }
    
    public void setOnAvatarClickListener(OnClickListener listener) {
        avatar.setOnClickListener(listener);
    }
    
    public void setDefaultAvatarSelector() {
        avatar.setImageResource(R.drawable.btn_avatar_selector);
    }
    
    public void setAvatarSelector(Drawable drawable) {
        avatar.setImageDrawable(drawable);
    }
    
    public ImageView getAvatar(){
        return avatar;
    }
    
    public void setAvatarPad(int pad){
        super.setPadding(pad,pad,pad,pad);
        invalidate();
    }
    
    public interface OnImgDownloadListener {
    	public void onSuccess(Drawable drawable);
    }
    
    public void setImgDownLoadListener(OnImgDownloadListener listener) {
    	mImgDownloadListener = listener;
    }

	public void setNeedSetBgShow(boolean needSetBgShow) {
		this.needSetBgShow = needSetBgShow;
	}
}
