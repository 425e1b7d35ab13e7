/*
 * Loads images as Drawables for views and list rows, looking first in a map of soft references,
 * then in a file under the image storage directory, and only then downloading the URL. Background
 * loads go to a shared priority executor, and each task posts its result back through this
 * Handler. Because a no-argument Handler binds to the Looper of the thread that constructs it,
 * listener callbacks run on that thread. ViewHolders that ask for the same key while a load is
 * pending are grouped in holderCache, and one load then fills every grouped holder still bound to
 * that URL.
 */
package com.obterix.move.pullover;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.obterix.move.ApplicationInit;
import com.obterix.move.download.DownloadHelper;
import com.obterix.move.download.ResultMessage;
import com.obterix.move.drawable.BitmapHelper;
import com.obterix.move.drawable.SuperBitmapDrawable;
import com.obterix.move.drawable.ViewHolder;
import com.obterix.move.executor.PriorityCallable;
import com.obterix.move.executor.PriorityConst;
import com.obterix.move.executor.PriorityHelper;
import com.obterix.move.executor.PriorityManager;
import com.obterix.move.util.Log;
import com.obterix.move.util.Shape;
import com.obterix.move.util.StringUtil;
import com.obterix.move.util.Utils;
import com.obterix.move.util.storage.StorageUtils;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Future;

/**
 * PRIORITY_DRAWABLE_NORMAL and PRIORITY_DRAWABLE_MAIN are used unqualified below, so they come
 * from PriorityConst.
 */
public class DrawablePullover extends Handler implements PriorityConst {

    /**
     * Keyed by getDrawableName; soft references let the collector reclaim bitmaps under memory
     * pressure, and every read and write locks on this instance.
     */
    private HashMap<String, SoftReference<Drawable>> imageCache;// 图片缓存
    /**
     * A key being present means a load for it is in flight; its set holds the holders waiting for
     * that result. No lock guards this map.
     */
    private HashMap<String, HashSet<ViewHolder>> holderCache;// 缓存，用于相同图片地址头像的适配器
    /**
     * True once a caller has supplied the map through setImageCache; releaseResource then drops
     * the reference instead of recycling bitmaps it does not own.
     */
    private boolean redirectImageCache;// 自定义缓存，还是默认缓存
    /**
     * Memoizes key string to MD5 name so repeated lookups skip hashing; accessed only while
     * synchronized on the map itself.
     */
    private HashMap<String, String> urlPathCache = new HashMap<String, String>();// url-name 缓存，提高速度
    /**
     * Primary priority shared by every task this instance submits; destroy removes queued tasks by
     * this same value.
     */
    private final int priority;// 下载Drawable优先级

    public DrawablePullover() {
        imageCache = new HashMap<String, SoftReference<Drawable>>();
        holderCache = new HashMap<String, HashSet<ViewHolder>>();
        this.priority = PriorityManager.getInstance().getDrawablePriority();
        init();
    }

    private void init() {
        redirectImageCache = false;
    }

    /**
     * A null map is ignored; otherwise the bitmaps in the current map, whoever supplied it, are
     * recycled and the map is cleared before the new one takes over.
     */
    public void setImageCache(HashMap<String, SoftReference<Drawable>> imageCache) {
        if (imageCache != null) {
            redirectImageCache = true;
            recycleImageCache(this.imageCache);
            this.imageCache = imageCache;
        }
    }

    /**
     * Drops the executor's drawable tasks registered under this instance's priority.
     */
    public void destroy() {
        PriorityHelper.getInstance().removeDrawableTask(priority);
    }

    /**
     * Removing queued success messages stops undelivered callbacks; clearing holderCache means a
     * later callback finds no waiting holders and lets the next request start a fresh load.
     */
    public void finish() {
        removeMessages(PullConstant.MSG_DRAWABLE_SUCCESS);
        releaseHolderCache();
    }

    /**
     * After this, a redirected cache leaves imageCache null, and later loads skip caching because
     * each access checks for null.
     */
    public void releaseResource() {
        if (!redirectImageCache) {
            recycleImageCache(imageCache);
        } else {
            imageCache = null;
        }
        if (urlPathCache != null) {
            synchronized (urlPathCache) {
                urlPathCache.clear();
            }
        }
    }

    /**
     * The parameter shadows the field so setImageCache can recycle the old map; it locks on this,
     * the same lock readers use.
     */
    private void recycleImageCache(HashMap<String, SoftReference<Drawable>> imageCache) {
        synchronized (this) {
            if (imageCache != null && !imageCache.isEmpty()) {
                for (Map.Entry<String, SoftReference<Drawable>> entry : imageCache.entrySet()) {
                    if (entry != null && entry.getValue() != null) {
                        BitmapHelper.recycle(entry.getValue().get());
                    }
                }
                imageCache.clear();
            }
        }
    }

    public void releaseHolderCache() {
        if (holderCache != null && !holderCache.isEmpty()) {
            holderCache.clear();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Runs on the Handler's thread and relays the result to the listener the task carried; a
        // result with a null listener is dropped.
        if (msg.what == PullConstant.MSG_DRAWABLE_SUCCESS) {
            if (msg.obj != null && msg.obj instanceof DrawableResult) {
                DrawableResult result = (DrawableResult) msg.obj;
                if (result.listener != null) {
                    result.listener.onPulled(result.position, result.drawable, result.imgUrl);
                }
            }
        }
    }

    /**
     * 按资源名称取drawable资源，取不到则用默认资源
     *
     * @param resTag 资源名称
     * @param defRseId 默认资源id
     */
    public Drawable getDrawable(String resTag, int defRseId) {
        // 优先取动态编码名称
        int resId = 0;
        // getIdentifier returns 0 when no drawable has that name, so the lookup falls back to
        // defRseId.
        if (!TextUtils.isEmpty(resTag)) {
            resId = ApplicationInit.baseContext.getResources().getIdentifier(resTag, "drawable",
                    ApplicationInit.baseContext.getPackageName());
        }
        // 没有取资源默认图片
        return ApplicationInit.baseContext.getResources().getDrawable(
                resId != 0 ? resId : defRseId);
    }


    /**
     * 使用注入异步框架
     *
     * @param imgUrl 图片地址
     * @param defResId 默认显示图片
     */
    public Future<Drawable> pullDrawable(String prefix, String imgUrl, int defResId,
            final OnPullDrawableListener pullDrawableListener) {

        // Position -1 marks a request with no list position.
        return pullDrawable(-1, prefix, imgUrl, defResId, pullDrawableListener);
    }

    /**
     * 使用注入异步框架
     * 
     * @param prefix
     * @param imgUrl
     * @param defResId
     * @param pullDrawableListener
     * @return
     */
    public Future<Drawable> pullMainDrawable(String prefix, String imgUrl, int defResId,
            final OnPullDrawableListener pullDrawableListener) {

        return pullMainDrawable(-1, prefix, imgUrl, defResId, pullDrawableListener);
    }

    /**
     * 订制除了主线程其它优先占用
     * 
     * @param position 当前位置标识
     * @param prefix 前缀
     * @param imgUrl 图片地址
     * @param defResId 默认显示图片
     * @param pullDrawableListener 回调监听器
     * @return
     */
    public Future<Drawable> pullDrawable(final int position, final String prefix,
            final String imgUrl, final int defResId,
            final OnPullDrawableListener pullDrawableListener) {

        // Normal secondary priority; pullMainDrawable passes PRIORITY_DRAWABLE_MAIN instead.
        return pullDrawable(position, prefix, imgUrl, defResId, PRIORITY_DRAWABLE_NORMAL, pullDrawableListener);
    }

    /**
     * 主线程优先订制
     * 
     * @param position 当前位置标识
     * @param prefix 前缀
     * @param imgUrl 图片地址
     * @param defResId 默认显示图片
     * @param pullDrawableListener 回调监听器
     * @return
     */
    public Future<Drawable> pullMainDrawable(final int position, final String prefix,
            final String imgUrl, final int defResId,
            final OnPullDrawableListener pullDrawableListener) {

        return pullDrawable(position, prefix, imgUrl, defResId, PRIORITY_DRAWABLE_MAIN, pullDrawableListener);
    }

    /**
     * 订制优先执行
     * 
     * @param position 当前位置标识
     * @param prefix 前缀
     * @param imgUrl 图片地址
     * @param defResId 默认显示图片
     * @param pullDrawableListener 回调监听器
     * @return
     */
    public Future<Drawable> pullDrawable(final int position, final String prefix,
            final String imgUrl, final int defResId, final int secondaryPriority,
            final OnPullDrawableListener pullDrawableListener) {

        // The task carries the primary and secondary priority so the executor can order it, and
        // keeps the listener so destory can release it.
        return PriorityHelper.getInstance().getDrawableExecutor()
                .submit(new PriorityDrawableCallable(priority, secondaryPriority, pullDrawableListener) {

                    @Override
                    public Drawable call() throws Exception {
                        // Runs on an executor thread and may block on file reads and the network.
                        Drawable drawable = DrawablePullover.this.getDrawable(position, prefix, imgUrl, defResId);
                        // The message is sent even when the drawable is null or the default, so
                        // the listener always hears back unless finish removes the message.
                        DrawablePullover.this.obtainMessage(PullConstant.MSG_DRAWABLE_SUCCESS,
                                new DrawableResult(position, drawable, prefix, imgUrl, getPullDrawableListener()))
                                .sendToTarget();
                        return drawable;
                    }

                });
    }

    /**
     * 同步拉取，缓存与文件中都没有时下载
     *
     * @param imgUrl 图片地址
     * @param defResId 默认显示图片
     * @return
     */
    public Drawable getDrawable(int position, String prefix, String imgUrl, int defResId) {

        // The first lookup covers memory and an existing file; a valid hit returns at once.
        Drawable drawable = getDrawable(prefix, imgUrl);
        if (!BitmapHelper.isBitmapInvalid(drawable)) { // 先从缓存中取
            return drawable;
        } else if (TextUtils.isEmpty(imgUrl)) { // 没有图片地址
            return drawable;
        }

        String imgPath = getDrawablePath(prefix, imgUrl);
        // Reads the file again, this time requiring a non-empty length.
        drawable = getDrawableFromFile(imgPath);
        if (BitmapHelper.isBitmapInvalid(drawable)) {
            // Clears a missing or undecodable file before downloading again.
            deleteCacheFile(imgPath);// 图片不正确

            // Downloading to imgPath plus "." plus current millis plus ".tmp" keeps a partial file
            // away from the final path that lookups read.
            String tempImagePath = imgPath + "." + System.currentTimeMillis() + ".tmp"; // 打个时间戳作为临时文件名
            File tempImgFile = new File(tempImagePath);
            // A result code of 0 is taken as success.
            ResultMessage result = DownloadHelper.getHttpGetDownloadUtils().download(imgUrl, tempImagePath, -1);
            if (result != null && result.getResult() == 0) {// 下载了图片并缓存
                if (tempImgFile.exists() && tempImgFile.length() > 0) {
                    try {
                        // Moved to the final path so later lookups find it by name before it is
                        // decoded from there.
                        tempImgFile.renameTo(new File(imgPath));
                		BitmapDrawable bitDraw = new SuperBitmapDrawable(imgPath);
                		// Scales the bitmap for the screen's density.
                		bitDraw.setTargetDensity(ApplicationInit.baseContext
            					.getResources().getDisplayMetrics());
                		drawable = bitDraw;
                    } catch (Throwable t) {
                        // On failure the drawable stays invalid and the default resource below
                        // applies.
                        Log.e(t);
                    }
                }
            } else {
                // When the download reports failure, the bitmap is fetched straight into memory;
                // nothing is written to disk, so only the memory cache keeps it.
                Bitmap bitmap = Utils.fetchBitmap(imgUrl, -1, -1);
                if (!BitmapHelper.isBitmapInvalid(bitmap)) {
                    drawable = new SuperBitmapDrawable(bitmap);
                }
            }
        }

        // Only valid results are cached; otherwise defResId replaces the result uncached, and with
        // defResId 0 the null or invalid drawable is returned as is.
        if (!BitmapHelper.isBitmapInvalid(drawable) && imageCache != null) {
            synchronized (this) {
                imageCache.put(getDrawableName(prefix, imgUrl), new SoftReference<Drawable>(drawable));
            }
        } else if (defResId != 0) {
            drawable = ApplicationInit.baseContext.getResources().getDrawable(defResId);
        }

        return drawable;
    }

    /**
     * Returns null for an empty path or a missing or empty file; it does not check that the file
     * decodes, so callers test the result.
     */
    public Drawable getDrawableFromFile(String imgPath) {

        Drawable drawable = null;
        
        if (StringUtil.isEmpty(imgPath)) {
            return drawable;
        }
        // 在存储卡上查找保存图片
        File imgFile = new File(imgPath);
        if (imgFile != null && imgFile.exists() && imgFile.length() > 0) {
        	drawable = new SuperBitmapDrawable(imgPath);
        }

        return drawable;
    }

    /**
     * An empty path is ignored and the delete result is not checked.
     */
    public void deleteCacheFile(String imgPath) {
        if (StringUtil.isEmpty(imgPath)) {
            return;
        }

        // 删除错误文件
        File imgFile = new File(imgPath);
        if (imgFile != null) {
            imgFile.delete();
        }
    }

    /**
     * 将image交给DrawablePullover管理，DrawablePullover将缓存image，并在获取到image后，设置image的图片
     *
     * @param holder
     */
    public void addPullDrawable(String prefix, ViewHolder viewHolder) {
        // No placeholder (0) and the image is set as content rather than background.
        addPullDrawable(prefix, viewHolder, 0, false);
    }

    /**
     * 将image交给DrawablePullover管理，DrawablePullover将缓存image，并在获取到image后，设置image的图片
     *
     * @param holder
     */
    public void addPullDrawable(final String prefix, ViewHolder viewHolder,
            final int defaultImageResId, final boolean setBackground) {
        // Skipped when the holder already shows its image, has no view, or has no URL.
        if (viewHolder != null && holderCache != null
                && !viewHolder.isDrawableShowed && viewHolder.imageView != null
                && !TextUtils.isEmpty(viewHolder.imageUrl)) {

            String drawableKey = getDrawableName(prefix, viewHolder.imageUrl);
            // A missing key means no load is pending; if one is, the holder only joins the waiting
            // set below.
            if (!holderCache.containsKey(drawableKey)) {
                // Synchronous memory and file lookup on the caller's thread; a valid hit is set at
                // once.
                Drawable draw = getDrawable(prefix, viewHolder.imageUrl);
                if (BitmapHelper.isBitmapInvalid(draw)) {
                    try {
                        // 设置默认图片
                        if (defaultImageResId > 0 && viewHolder != null
                                && viewHolder.imageView != null) {
                            if (setBackground) {
                                viewHolder.imageView.setBackgroundResource(defaultImageResId);
                            } else {
                                viewHolder.imageView.setImageResource(defaultImageResId);
                            }
                        }
                    } catch (OutOfMemoryError o) {
                        Log.e(o);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Registering the empty set before submitting makes later requests for this
                    // key join it instead of starting another load.
                    holderCache.put(drawableKey, new HashSet<ViewHolder>());
                    
                    // Passing 0 means a failed load hands holders a null or invalid drawable,
                    // which setImage ignores.
                    pullDrawable(viewHolder.position, prefix, viewHolder.imageUrl, 0,
                            new OnPullDrawableListener() {

                                @Override
                                public void onPulled(int position, Drawable drawable, String imgUrl) {
                                    if (!TextUtils.isEmpty(imgUrl)) {
                                        String drawKey = getDrawableName(prefix, imgUrl);
                                        // Removing the set frees the key for the next request; if
                                        // finish already cleared it, the set is null and nothing
                                        // is set.
                                        HashSet<ViewHolder> holderSet = holderCache.remove(drawKey);
                                        if (drawable != null && holderSet != null && !holderSet.isEmpty()) {//说明drawable已经从网上下载下来了
                                            for (ViewHolder temHld : holderSet) {
                                                if (temHld != null && temHld.imageView != null
                                                        && imgUrl.equals(temHld.imageUrl)) { // 正在显示的才设置图片
                                                    if(temHld.absListView != null){
                                                        int start = temHld.absListView.getFirstVisiblePosition();
                                                        int end = temHld.absListView.getLastVisiblePosition();
                                                        // Only rows on screen get the image: with first 10
                                                        // and last 17, position 12 is set and 20 is skipped,
                                                        // though both still reach their listener.
                                                        if (temHld.position >= start && temHld.position <= end) {
                                                            setImage(temHld, drawable,
                                                                    setBackground);
                                                        }
                                                    } else {
                                                        setImage(temHld, drawable, setBackground);
                                                    }
                                                    if (temHld.pullDrawableListener != null) {
                                                        temHld.pullDrawableListener.onPulled(
                                                                temHld.position,
                                                                drawable.mutate(),
                                                                temHld.imageUrl);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            });
                } else {
                    setImage(viewHolder, draw, setBackground);
                }
            }

            // The holder that started the load also lands here, since its set was created above;
            // after a cache hit no set exists and nothing is added.
            HashSet<ViewHolder> holderSet = holderCache.get(drawableKey);
            if (holderSet != null) {
                holderSet.add(viewHolder);
            }
        }
    }

    /**
     * Avatars with a shape are scaled to the shape's width and height and then cut to a circle;
     * other images are set via mutate so views do not share drawable state. Marking the holder
     * shown makes addPullDrawable skip it later; after an OutOfMemoryError the flag stays false.
     */
    private static void setImage(ViewHolder temHld, Drawable drawable,
            final boolean setBackground) {
        if (temHld != null && !BitmapHelper.isBitmapInvalid(drawable)) {
            ImageView imageView = temHld.imageView;
            try {
                if (imageView != null) {
                    if (temHld.imageType == ViewHolder.TYPE_AVATAR
                            && temHld.imageShape != null) { // 圆形图片需要处理
                        Bitmap bitmap = Bitmap.createScaledBitmap(
                                ((BitmapDrawable) drawable).getBitmap(),
                                temHld.imageShape.width,
                                temHld.imageShape.height, true);
                        bitmap = BitmapHelper.createCircleBitmap(bitmap,
                                temHld.imageShape.width,
                                temHld.imageShape.height);
                        if (setBackground) {
                            temHld.imageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
                        } else {
                            temHld.imageView.setImageBitmap(bitmap);
                        }
                    } else if (setBackground) {
                        temHld.imageView.setBackgroundDrawable(drawable.mutate());
                    } else {
                        temHld.imageView.setImageDrawable(drawable.mutate());
                    }
                    temHld.isDrawableShowed = true;
                }
            } catch (OutOfMemoryError o) {
                Log.e(o);
            }
        }
    }

    public void addPullDrawable(AbsListView absListView, int position, ImageView imageView,
            boolean isDrawableShowed, String prefix, String imageUrl,
            OnPullDrawableListener pullDrawableListener) {
        // The holder always starts with its shown flag false, so the request goes ahead.
        ViewHolder holder = new ViewHolder(absListView, position, imageView, false, imageUrl);
        holder.pullDrawableListener = pullDrawableListener;
        addPullDrawable(prefix, holder);
    }

    public void addPullDrawable(AbsListView absListView, int position, ImageView imageView,
            boolean isDrawableShowed, String prefix, String imageUrl,
            int imageType, Shape imageShape, OnPullDrawableListener pullDrawableListener) {
        ViewHolder holder = new ViewHolder(absListView, position, imageView, false, imageUrl,
                imageType, imageShape);
        holder.pullDrawableListener = pullDrawableListener;
        addPullDrawable(prefix, holder);
    }

    public void addPullDrawable(AbsListView absListView, int position, ImageView imageView,
            boolean isDrawableShowed, String prefix, String imageUrl,
            int imageType, Shape imageShape, OnPullDrawableListener pullDrawableListener,
            boolean setBackground) {
        ViewHolder holder = new ViewHolder(absListView, position, imageView, false, imageUrl,
                imageType, imageShape);
        holder.pullDrawableListener = pullDrawableListener;
        addPullDrawable(prefix, holder, 0, setBackground);
    }

    public void addPullDrawable(int position, ImageView imageView, String prefix, String imageUrl,
            OnPullDrawableListener pullDrawableListener) {
        // A null list view skips the visibility filter in the callback.
        ViewHolder holder = new ViewHolder(null, position, imageView, false, imageUrl);
        holder.pullDrawableListener = pullDrawableListener;
        addPullDrawable(prefix, holder);
    }

    public void addPullDrawable(ImageView imageView, String prefix, String imageUrl,
            OnPullDrawableListener pullDrawableListener) {
        ViewHolder holder = new ViewHolder(imageView, false, imageUrl);
        holder.pullDrawableListener = pullDrawableListener;
        addPullDrawable(prefix, holder);
    }

    public String getDrawablePath(String prefix, String imgUrl) {
        return getDrawablePath(prefix, imgUrl, false);
    }

    /**
     * Returns null for an empty URL; otherwise the name from getDrawableName is formatted into the
     * images directory and resolved to an absolute path. With doStamp true, each call yields a new
     * name.
     */
    public String getDrawablePath(String prefix, String imgUrl, boolean doStamp) {
        String imgPath = null;
        if (!TextUtils.isEmpty(imgUrl)) {
            imgPath = StorageUtils.getAbsolutePathIgnoreExist(String.format(
                    PullConstant.PATH_FORMAT_IMAGE, getDrawableName(prefix, imgUrl, doStamp)));
        }
        return imgPath;
    }

    public String getDrawableName(String prefix, String imgUrl) {
        return getDrawableName(prefix, imgUrl, false);
    }

    public String getDrawableName(String prefix, String imgUrl, boolean doStamp) {
        String drawableName = null;
        try {
            // Prefix "avatar" and URL "a.png" give "avatar_a.png"; an empty or null prefix leaves
            // just the URL, and doStamp appends the current millis.
            String key = (TextUtils.isEmpty(prefix) ? "" : prefix + "_") + imgUrl
                    + (doStamp ? System.currentTimeMillis() : "");
            if (urlPathCache != null) {
                synchronized (urlPathCache) {
                    drawableName = urlPathCache.get(key);
                }
            }
            if (TextUtils.isEmpty(drawableName)) {
                // Lowercasing in the default locale before hashing makes URLs that differ only in
                // case share one name, while the memo stays keyed on the original string.
                drawableName = Utils.md5(key.toLowerCase(Locale.getDefault()));
                if (urlPathCache != null) {
                    synchronized (urlPathCache) {
                        urlPathCache.put(key, drawableName);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is logged and null is returned.
            Log.e(e);
        }
        return drawableName;
    }

    public Drawable getDrawable(String imgUrl) {
        // A null prefix keys the same as an empty one.
        return getDrawable(null, imgUrl);
    }

    public Drawable getDrawable(String prefix, String imgUrl) {
        Drawable drawable = null;
        // An empty URL returns null without any lookup.
        if (!TextUtils.isEmpty(imgUrl)) {
            SoftReference<Drawable> tmpDrawable = null;
            String drawableName = getDrawableName(prefix, imgUrl);
            synchronized (this) {
                if (imageCache != null) {
                    tmpDrawable = imageCache.get(drawableName);
                }
            }
            if (tmpDrawable != null) {
                Drawable tmpDraw = tmpDrawable.get();
                if (!BitmapHelper.isBitmapInvalid(tmpDraw)) {
                    // mutate keeps one view's alpha or bounds changes from spreading to other
                    // drawables sharing this state.
                    drawable = tmpDraw.mutate();
                }
            }
            if (BitmapHelper.isBitmapInvalid(drawable)) { // 内存缓存中没有就到文件里面查找
                String imgPath = getDrawablePath(prefix, imgUrl);

                File imgFile = new File(imgPath);
                // Only existence is checked here; an empty or bad file can throw, which is logged
                // and leaves the result null.
                if (imgFile.exists()) {
                    try {
                		BitmapDrawable bitDraw = new SuperBitmapDrawable(imgPath);
                		bitDraw.setTargetDensity(ApplicationInit.baseContext
            					.getResources().getDisplayMetrics());
                		drawable = bitDraw.mutate();
                        
                        synchronized (this) {
                            if (imageCache != null) {
                                imageCache.put(getDrawableName(prefix, imgUrl), new SoftReference<Drawable>(drawable));
                            }
                        }
                    } catch (Throwable t) {
                        Log.e(t);
                    }
                }
            }
        }
        return drawable;
    }

    /**
     * Carries a finished load through Message.obj to handleMessage; handleMessage does not read
     * prefix.
     */
    public static class DrawableResult {
        public int position;
        public Drawable drawable;
        public String prefix;
        public String imgUrl;
        public OnPullDrawableListener listener;

        public DrawableResult() {
            super();
        }

        public DrawableResult(int position, Drawable drawable, String prefix, String imgUrl,
                OnPullDrawableListener listener) {
            super();
            this.position = position;
            this.drawable = drawable;
            this.prefix = prefix;
            this.imgUrl = imgUrl;
            this.listener = listener;
        }

    }

    /**
     * Called on the Handler's thread with the row position, the loaded drawable (possibly null)
     * and the URL that was requested.
     */
    public interface OnPullDrawableListener {
        public void onPulled(int position, Drawable drawable, String imgUrl);
    }

    /**
     * Subclasses supply call(); the listener is kept here so destory can release it.
     */
    public static abstract class PriorityDrawableCallable extends PriorityCallable<Drawable> {
        private OnPullDrawableListener pullDrawableListener;

        public PriorityDrawableCallable(int priority, int secondaryPriority,
                OnPullDrawableListener pullDrawableListener) {
            super(priority, secondaryPriority);
            this.pullDrawableListener = pullDrawableListener;
        }

        public OnPullDrawableListener getPullDrawableListener() {
            return pullDrawableListener;
        }

        @Override
        public void destory() {
            super.destory();
            // After this, getPullDrawableListener returns null, so a result posted later carries
            // no listener and handleMessage skips it.
            pullDrawableListener = null;
        }

    }

}
