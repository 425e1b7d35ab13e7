/*
 * Static Android helpers used across the app: channel-id lookup from an XML file, dp/sp/px
 * conversion, soft-keyboard and navigation-bar control, blocking and background image downloads,
 * routing of "xaction:" links and web URLs to screens, image-grid and riding-record binding, and
 * small text and number formatters. Most methods read ApplicationInit.baseContext, so it must be
 * set before they run. Background work follows one path: a Handler is created on the calling
 * thread, a worker thread downloads and decodes, and the bitmap is posted back to that Handler.
 * Shared static state is sLibPath for native library loading and one StringBuilder/Formatter pair
 * reused by every stringForTime call.
 */
package com.obterix.move.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obterix.move.ApplicationInit;
import com.obterix.move.R;
import com.obterix.move.download.DownloadFactory;
import com.obterix.move.download.DownloadHelper;
import com.obterix.move.drawable.BitmapHelper;
import com.obterix.move.image.selector.ImagePreviewActivity;
import com.obterix.move.image.selector.LocalMedia;
import com.obterix.move.ndaction.NdActionExecutor;
import com.obterix.move.ndaction.SearchXAction;
import com.obterix.move.netprotocol.PictureItem;
import com.obterix.move.netprotocol.RidingItem;
import com.obterix.move.riding.RidingRecordDetailActivity;
import com.obterix.move.search.SearchHelper;
import com.obterix.move.style.StyleActivity;
import com.obterix.move.util.storage.StorageUtils;
import com.obterix.move.webview.ShowInfoBrowserActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * All members are static; there is no instance state beyond the three static fields below.
 */
public class Utils {

    /**
     * Fallback directory for loadLib: for libName "foo", the second attempt loads
     * "/system/lib/libfoo.so".
     */
    private static String sLibPath = "/system/lib/";

    /**
     * Reads the "chl" value from an XML file under the storage path. If that yields nothing and an
     * asset with the same file name exists, the asset is copied to that path and read again. Any
     * exception leaves the built-in default, so the method never returns null.
     */
    public static String getChannelFromXml(Context ctx) {

        // 默认渠道
        String chl = "lx20000";
        String fname = "LxChannelId.xml";
        String fhead = "/download/backup/";
        String fileName = fhead + fname;
        // The path is built before the read; a missing file is tolerated because
        // getChannelIdFromXml returns null when no document can be parsed.
        String xmlpath = StorageUtils.getAbsolutePathIgnoreExist(fileName);

        try {
            Log.d("$$$ 1.Read ChannelID.");
            String ch = getChannelIdFromXml(xmlpath);
            if (!TextUtils.isEmpty(ch))
                chl = ch;
            else {
                if (hasAssetsFile(fname)) {
                    Log.d("$$$ 2.Copy ChannelID.");
                    // The copy must finish before the second read, because the second read parses
                    // the copied file, not the asset itself.
                    FileUtil.copyFromAssets(ctx, fname, xmlpath, ApplicationInit.isNewVersion);
                    Log.d("$$$ 3.Read ChannelID.");
                    ch = getChannelIdFromXml(xmlpath);
                    if (!TextUtils.isEmpty(ch))
                        chl = ch;
                }
            }
        } catch (Exception e) {
            Log.e(e);
        }
        return chl;
    }

    /**
     * Returns null when the document, its root or the "chl" text is missing or empty, so callers
     * need only a single emptiness check.
     */
    private static String getChannelIdFromXml(String xmlpath) {

        String ch = null;
        Document doc = DomUtils.getDocument(xmlpath);
        if (doc != null) {
            Element root = doc.getDocumentElement();
            if (root != null) {
                String tmp = DomUtils.getElementText(root, "chl");
                if (!TextUtils.isEmpty(tmp))
                    ch = tmp;
            }
        }
        return ch;
    }

    /**
     * Only the top level of the assets directory is listed, so a name containing a subfolder such
     * as "a/b.xml" never matches. The comparison ignores case, and the result is logged from
     * finally, so it is logged even after an IOException.
     */
    public static boolean hasAssetsFile(String filePath) {
        boolean hasAssetFile = false;
        try {
            // Gets a list of all the files in this path (optional).
            String[] list = ApplicationInit.baseContext.getAssets().list("");

            if (list != null && list.length > 0) {
                for (int i = 0; i < list.length; i++) {
                    String fileName = list[i];
                    if (!TextUtils.isEmpty(fileName)) {
                        if (fileName.equalsIgnoreCase(filePath)) {
                            hasAssetFile = true;
                            break;
                        }
                    }
                }
            }
        } catch (IOException ioe) {
            Log.e(ioe);
        } finally {
            Log.e("Has " + filePath + " ? " + (hasAssetFile ? "Yes!" : "No!"));
        }
        return hasAssetFile;
    }

    /**
     * @return 当前屏幕的宽和高
     */
    public static int[] getScreenWH() {
        // Index 0 holds widthPixels and index 1 heightPixels, taken from the display metrics at
        // call time.
        int[] wh = new int[2];
        DisplayMetrics dm = ApplicationInit.baseContext.getResources()
                .getDisplayMetrics();
        wh[0] = dm.widthPixels;
        wh[1] = dm.heightPixels;
        return wh;
    }

    /**
     * Rounds by adding 0.5 and truncating. At density 1.5, 76.5dp becomes 114.75 + 0.5 = 115.25,
     * giving 115. Negative values truncate toward zero, so they round differently.
     */
    public static int dipDimensionInteger(float dipValue) {
        return (int) (dipDimensionFloat(dipValue) + 0.5f);
    }

    /**
     * When baseContext is null the dp value is returned unchanged, which is the same as assuming a
     * density of 1.
     */
    public static float dipDimensionFloat(float dipValue) {
        if (ApplicationInit.baseContext != null) {
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, ApplicationInit.baseContext.getResources().getDisplayMetrics());
        } else {
            return dipValue;
        }
    }

    /**
     * Same fallback as dipDimensionFloat. SP conversion also applies the user's font scale, not
     * only density.
     */
    public static float spDimension(float spValue) {
        if (ApplicationInit.baseContext != null)
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, ApplicationInit.baseContext.getResources().getDisplayMetrics());
        else {
            return spValue;
        }
    }

    /**
     * Resources.getDimension already returns pixels; the 0.5 makes the cast round instead of
     * truncate.
     */
    public static int getDimension(int resId) {
        return (int) (ApplicationInit.baseContext.getResources().getDimension(resId) + 0.5f);
    }

    /**
     * Requires ApplicationInit.baseContext to be non-null. For example, 10dp at density 3.0 gives
     * 30.5, which becomes 30.
     */
    public static int dp2px(float dpValue) {
        final float scale = ApplicationInit.baseContext.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Inverse of dp2px with the same rounding: 301px at density 3.0 gives 100.33 + 0.5, which
     * becomes 100.
     */
    public static int px2dp(float pxValue) {
        final float scale = ApplicationInit.baseContext.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 将 px, dp, sp, in, pt, mm 等单位转换成 Android 内部使用的 px 单位
     * 其中最常用的 dp、sp 分别对应移动设备上的密度无关像素和文字大小
     * 
     * @param fromUnit
     *            要转换的单位，有 px, dp, sp, in, pt, mm 这几个值
     * @param value
     *            要转换的值
     * @return 转换后的 px 值
     */
    public static float getRawSize(int fromUnit, float value) {
        // fromUnit must be one of the TypedValue.COMPLEX_UNIT_* constants; the value is converted
        // with the current display metrics.
        DisplayMetrics dm = ApplicationInit.baseContext.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(fromUnit, value, dm);
    }

    /**
     * Returns 0 when the activity, window or attributes are missing. A real mode with no flags set
     * is also 0, so callers cannot tell these cases apart.
     */
    public static int getSoftInputMode(Activity act) {
        int softInputMode = 0;
        if (act != null) {
            Window window = act.getWindow();
            if (window != null) {
                WindowManager.LayoutParams wmlp = window.getAttributes();
                if (wmlp != null) {
                    softInputMode = wmlp.softInputMode;
                }
            }
        }
        return softInputMode;
    }

    /**
     * Compares only the adjust bits, so whichType should be a SOFT_INPUT_ADJUST_* constant. A mode
     * of STATE_HIDDEN|ADJUST_RESIZE matches ADJUST_RESIZE here.
     */
    public static boolean isSoftInputModeAdjustmentOptions(Activity act, int whichType) {
        int softInputMode = getSoftInputMode(act);
        if ((softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST) == whichType)
            return true;
        return false;
    }

    /**
     * Compares only the state bits, so whichType should be a SOFT_INPUT_STATE_* constant.
     */
    public static boolean isSoftInputModeVisibilityState(Activity act, int whichType) {
        int softInputMode = getSoftInputMode(act);
        if ((softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE) == whichType)
            return true;
        return false;
    }

    /**
     * Replaces the whole mode, so both the state and adjust bits must be combined into whichType.
     */
    public static void setSoftInputMode(Activity act, int whichType) {
        if (act != null)
            act.getWindow().setSoftInputMode(whichType);
    }

    /**
     * Uses the token of the activity's focused view. With nothing focused, getCurrentFocus returns
     * null and the resulting exception is swallowed, so the call does nothing.
     */
    public static void hiddenKeyboard(Activity act) {
        if (act != null) {
            try {
                InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(act.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception e) {
            }
        }
    }

    /**
     * view 调用hiddenKeyboard
     */
    public static void hiddenKeyboard(final View view, long delay) {
        // The no-argument Handler binds to the calling thread's Looper, so this must run on a
        // thread that has one. The keyboard is hidden after delay milliseconds on that thread.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                hiddenKeyboard(view);
            }
        }.sendEmptyMessageDelayed(0, delay);
    }

    /**
     * Uses the application context for the service and the view only for its window token.
     */
    public static void hiddenKeyboard(View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) ApplicationInit.baseContext
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

    }

    /**
     * Same delayed pattern as hiddenKeyboard(View, long): the Handler runs showKeyboard(v) on the
     * caller's Looper after delay ms.
     */
    public static void showKeyboard(View v, long delay) {
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                showKeyboard(v);
            }
        };
        handler.sendEmptyMessageDelayed(0, delay);
    }

    /**
     * 显示软键盘时使用
     *
     * @param view
     */
    public static void showKeyboard(View view) {
        // Shows the keyboard only when the input method reports an editor is connected; otherwise
        // the call has no effect.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) ApplicationInit.baseContext
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isAcceptingText()) {
                imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
            }
        }
    }

    public static void showKeyboard(Context context, final View view, boolean requestFocus) {
        if (context != null && view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // 强制开启 ### 当定义android:windowSoftInputMode=adjustNothing 时，会无法显示输入法。需要手动显示输入法：
            imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
            // 强制开启 ### 当定义android:windowSoftInputMode=adjustNothing 时，会无法显示输入法。需要手动显示输入法：
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            // The focus request is posted 250 ms later on the calling thread's Looper, after both
            // show requests.
            if (requestFocus)
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        if (view != null)
                            view.requestFocus();
                    }
                }.sendEmptyMessageDelayed(0, 250);
        }
    }

    /**
     * 
     * 屏幕是否被锁定
     * 
     * @return true or false
     */
    public static final boolean isScreenLocked(Context c) {
        // Uses the given context; inKeyguardRestrictedInputMode is true while the keyguard is
        // shown.
        KeyguardManager mKeyguardManager = (KeyguardManager) c
                .getSystemService(Context.KEYGUARD_SERVICE);
        return mKeyguardManager.inKeyguardRestrictedInputMode();
    }

    /**
     * 
     * 屏幕是否被锁定
     * 
     * @return true or false
     */
    public static final boolean isScreenLocked() {
        // Same check as the Context overload, but through ApplicationInit.baseContext.
        KeyguardManager mKeyguardManager = (KeyguardManager) ApplicationInit.baseContext
                .getSystemService(Context.KEYGUARD_SERVICE);
        return mKeyguardManager.inKeyguardRestrictedInputMode();
    }

    /***
     * 禁用动作有效性
     * 
     * @param actionInt
     * @param disableTimeInMillisecond
     */
    public static final void disableAction(int actionInt, int disableTimeInMillisecond) {
        // This method and the isActionEnable variants only delegate to ActionRepeatControllor, so
        // the timing rules live there.
        ActionRepeatControllor.disableAction(actionInt, disableTimeInMillisecond);
    }

    /**
     * 是否可用
     * 
     * @param actionInt
     * @return
     */
    public static boolean isActionEnable(int actionInt) {
        return ActionRepeatControllor.isActionEnable(actionInt);
    }

    /**
     * 是否可用
     * 
     * @param actionInt
     * @param repeatDisableInMillisecond
     * @return
     */
    public static final boolean isActionEnable(int actionInt, int repeatDisableInMillisecond) {
        return ActionRepeatControllor.isActionEnable(actionInt, repeatDisableInMillisecond);
    }

    /**
     * 1s内是否可用
     * 
     * @param actionId
     *            动作id
     * @return
     */
    public static final boolean isActionEnableInOneSecond(int actionId) {
        return ActionRepeatControllor.isActionEnableInOneSecond(actionId);
    }

    /**
     * 有SmartBar（类似物理的Back. Home, Recently）时隐藏虚拟按键
     */
    public static void navigationProcess(View rootView) {
        // Hides the navigation bar only when hasSmartBar reports true; otherwise nothing changes.
        if (hasSmartBar()) {
            hideNavigation(rootView);
        }
    }

    /**
     * Reads the internal navigation-bar dimension id by reflection and resolves it to pixels. Any
     * failure, such as a missing class or field, leaves 0. The result is logged at error level
     * even when it is 0.
     */
    public static int getNavigationBarHeight(boolean isLandscape) {
        int result = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            Field field;
            if (isLandscape)
                field = c.getField("navigation_bar_height_landscape");
            else
                field = c.getField("navigation_bar_height");

            // The field holds an int resource id; going through toString and parseInt turns the
            // boxed value back into that id.
            int resId = Integer.parseInt(field.get(o).toString());
            result = ApplicationInit.baseContext.getResources().getDimensionPixelSize(resId);
        } catch (Exception e) {
            Log.e(e);
        }
        Log.e("navbar height: " + result);
        return result;
    }

    /**
     * 是否支持SmartBar
     * 
     * @return boolean
     */
    public static boolean hasSmartBar() {
        // First tries a Build.hasSmartBar() method by reflection. When that method is absent the
        // exception is ignored and Build.DEVICE decides: only "mx2" gives true, while "mx", "m9"
        // and every other device give false.
        try {
            // 优先用反射调用Build.hasSmartBar()
            Method method = Class.forName("android.os.Build").getMethod("hasSmartBar");
            return ((Boolean) method.invoke(null)).booleanValue();
        } catch (Exception e) {
        }
        // 反射不到Build.hasSmartBar()，则用Build.DEVICE判断
        if (Build.DEVICE.equals("mx2")) {
            return true;
        } else if (Build.DEVICE.equals("mx") || Build.DEVICE.equals("m9")) {
            return false;
        }
        return false;
    }

    /**
     * 隐藏虚拟按键
     */
    public static void hideNavigation(View view) {
        // Called by reflection so that a missing method or field is caught and logged instead of
        // failing. setSystemUiVisibility replaces the view's whole system-UI flag set.
        try {
            Method method = View.class.getMethod("setSystemUiVisibility", int.class);
            Field field = View.class.getField("SYSTEM_UI_FLAG_HIDE_NAVIGATION");
            method.invoke(view, field.get(null));
        } catch (Exception e) {
            Log.d(e);
        }
    }

    /**
     * 显示虚拟按键
     */
    public static void showNavigation(View view) {
        // SYSTEM_UI_FLAG_VISIBLE is 0, so this clears every system-UI flag on the view, not only
        // the hide-navigation flag.
        try {
            Method method = View.class.getMethod("setSystemUiVisibility", int.class);
            Field field = View.class.getField("SYSTEM_UI_FLAG_VISIBLE");
            method.invoke(view, field.get(null));
        } catch (Exception e) {
            Log.d(e);
        }
    }

    /**
     * 过滤特殊字符
     * 
     * @param str
     * @return
     * @throws PatternSyntaxException
     */
    public static String fileNameFilter(String str) throws PatternSyntaxException {
        // Removes each of the characters : * ? < > | and then trims, so "a:b?.txt " becomes
        // "ab.txt". A null argument makes matcher throw.
        String regEx = "[:*?<>|]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }

	/**
	 * Sets each directory on the path to 755 and then the file to 644 before launching the package
	 * installer. chmod failures are only logged, so the install intent is sent regardless.
	 */
	public static void installApp(Context ctx, String fileName) {
        if (ctx != null) {
            File file = new File(fileName);
            String path = file.getPath();
            chmod777(path);
            try {
                java.lang.Process chmod = Runtime.getRuntime().exec(new String[] { "chmod", "644", fileName });
                chmod.waitFor();
                chmod.destroy();
            } catch (Exception e) {
                Log.e(e);
            }
            Intent intent = new Intent();
            // NEW_TASK is required because ctx may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            String type = "application/vnd.android.package-archive";
            intent.setDataAndType(Uri.parse("file://" + fileName), type);
            ctx.startActivity(intent);
        }
    }

    /**
     * Walks every path prefix. "/a/b/c.apk" splits into "", "a", "b", "c.apk"; the empty part is
     * skipped, and chmod 755 runs on "/a", "/a/b" and "/a/b/c.apk" in turn, waiting for each
     * process to finish.
     */
    private static void chmod777(String path) {
        if (!TextUtils.isEmpty(path)) {
            String[] split = path.split("/");
            String rightPath = "";
            for (String string : split) {
                if (!TextUtils.isEmpty(string)) {
                    rightPath = rightPath + "/" + string;
                    try {
                        java.lang.Process chmod = Runtime.getRuntime().exec(new String[] { "chmod", "755", rightPath });
                        chmod.waitFor();
                        chmod.destroy();
                    } catch (Exception e) {
                        Log.e(e);
                    }
                }
            }
        }
    }

    /**
     * Looper.myLooper is null on threads without a Looper, so those return false.
     * isRunningInMainThread gives the same answer by comparing Thread objects.
     */
    public static final boolean isInInMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Hashes the bytes of src in the platform default charset and returns 32 lowercase hex
     * characters. It returns null if MD5 is unavailable, and a null src throws.
     */
    public static String md5(String src) {
        String re_md5 = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(src.getBytes());
            re_md5 = bytes2Hex(md.digest());
        } catch (NoSuchAlgorithmException e) {
        }

        return re_md5;
    }

    /**
     * Masking with 0xFF maps a negative byte into 0..255, and single digits are zero-padded: byte
     * -1 gives "ff", and 10 gives "a", padded to "0a".
     */
    private static String bytes2Hex(byte[] bts) {
        String des = "";
        String tmp = null;

        for (int i = 0; i < bts.length; i++) {
            tmp = Integer.toHexString(0xFF & bts[i]);
            if (tmp.length() == 1) {
                des += "0";
            }
            des += tmp;
        }

        return des;
    }

    /**
     * The Handler is created on the calling thread, which must have a Looper. The download runs on
     * a new thread, and only non-null bitmaps are posted back, so a failed fetch leaves the
     * ImageView unchanged.
     */
    public static void fetchAvatarOnThread(final String urlString, final ImageView imageView,
            final int width, final int height) {
        if (TextUtils.isEmpty(urlString)) {
            return;
        }

        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                // Runs on the Handler's thread; message.obj is always the decoded Bitmap from the
                // worker.
                imageView.setImageBitmap((Bitmap) message.obj);
            }
        };

        Thread fetchThread = new Thread() {
            @Override
            public void run() {
                Bitmap response = fetchAvatar(urlString, width, height);

                if (response != null) {
                    Message message = handler.obtainMessage(1, response);
                    handler.sendMessage(message);
                }
            }
        };

        fetchThread.start();
    }

    /**
     * A blocking call, so it belongs off the main thread. The whole response is buffered, decoded
     * preferring ARGB_4444, and, only when width and height are both positive, scaled to that
     * exact size and clipped to a circle by BitmapHelper. Any failure gives null.
     */
    public static Bitmap fetchAvatar(String urlString, int width, int height) {
        if (TextUtils.isEmpty(urlString)) {
            return null;
        }

        Bitmap bitmap = null;

        try {
            InputStream is = fetch(urlString);

            if (is != null) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len = 0;

                try {
                    while ((len = is.read(buffer)) != -1) {
                        bos.write(buffer, 0, len);
                        bos.flush();
                    }
                } finally {
                    // The stream is closed even if a read throws.
                    is.close();
                }

                byte[] imgBytes = bos.toByteArray();
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length, opts);
                opts.inJustDecodeBounds = false;
                // ARGB_4444 uses 2 bytes per pixel instead of 4; the decoder treats it as a
                // preference.
                opts.inPreferredConfig = Bitmap.Config.ARGB_4444;
                try {
                    bitmap = BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length, opts);
                    if (bitmap != null && width > 0 && height > 0) {
                        // createScaledBitmap does not keep the aspect ratio: a 200x100 image
                        // requested at 80x80 is stretched to a square.
                        bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                        bitmap = BitmapHelper.createCircleBitmap(bitmap, width, height);
                    }
                } catch (Exception err) {
                    Log.e(err);
                }
            }
        } catch (Exception e) {
            Log.e(e);
        }

        return bitmap;
    }

    /**
     * Same threading pattern as fetchAvatarOnThread, but decodes with fetchBitmap, so there is no
     * circular clipping.
     */
    public static void fetchDrawableOnThread(final String urlString, final ImageView imageView,
            final int width, final int height) {
        if (TextUtils.isEmpty(urlString)) {
            return;
        }

        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                imageView.setImageBitmap((Bitmap) message.obj);
            }
        };

        Thread fetchThread = new Thread() {
            @Override
            public void run() {
                Bitmap response = fetchBitmap(urlString, width, height);

                if (response != null) {
                    Message message = handler.obtainMessage(1, response);
                    handler.sendMessage(message);
                }
            }
        };

        fetchThread.start();
    }

    /**
     * Same download, buffering and decode steps as fetchAvatar, without the circle step; it
     * returns null on an empty URL or any failure.
     */
    public static Bitmap fetchBitmap(String urlString, int width, int height) {
        if (TextUtils.isEmpty(urlString))
            return null;
        Bitmap bitmap = null;
        try {
            InputStream is = fetch(urlString);
            if (is != null) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len = 0;
                try {
                    while ((len = is.read(buffer)) != -1) {
                        bos.write(buffer, 0, len);
                        bos.flush();
                    }
                } finally {
                    is.close();
                }
                byte[] imgBytes = bos.toByteArray();
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length, opts);
                opts.inJustDecodeBounds = false;
                opts.inPreferredConfig = Bitmap.Config.ARGB_4444;
                try {
                    bitmap = BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length, opts);
                    if (bitmap != null && width > 0 && height > 0) {
                        bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                    }
                } catch (Exception err) {
                    Log.e(err);
                }
            }
        } catch (Exception e) {
            Log.e(e);
        }
        return bitmap;
    }

    /**
     * Issues a plain GET and returns the entity stream without checking the HTTP status, so an
     * error page body is returned as well. All exceptions are caught, so the declared ones never
     * reach callers. The caller must close the returned stream.
     */
    public static InputStream fetch(String urlString) throws MalformedURLException, IOException {
        InputStream is = null;
        try {
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpGet request = new HttpGet(urlString);
            HttpResponse response = httpClient.execute(request);
            is = response.getEntity().getContent();
        } catch (Exception e) {
            Log.d(e);
        }
        return is;
    }

    /**
     * A blocking request followed by a one-second sleep, so it must not run on the main thread.
     * The cache-header flag is switched on only for the duration of this one request.
     */
    public static void pullSessionId(String url) {
        if (!TextUtils.isEmpty(url)) {
            Log.d(url);
            Log.d("$$ Login: 访问1001接口.");
            DownloadFactory.setCacheHeaderFirelds(true);
            DownloadHelper.getHttpGetDownloadUtils().getByteArrays(url, -1, null);
            DownloadFactory.setCacheHeaderFirelds(false);
            Log.d("$$ Login: 1001 ok");
            try {
                Thread.sleep(1 * 1000);
            } catch (Exception e) {
                Log.e(e);
            }
        }
    }

    public static final boolean isRunningInMainThread() {
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    /**
     * Shorthands that pass null for itemState, title and forumImg.
     */
    public static void hrefTurnActivity(Activity activity, String href) {
        hrefTurnActivity(activity, href, null);
    }

    public static void hrefTurnActivity(Activity activity, String href, Bundle itemState) {
        hrefTurnActivity(activity, href, itemState, null, null);
    }

    /**
     * Routes by prefix. indexOf(...) == 0 is a startsWith test, and the specific "xaction:"
     * prefixes are tested before the generic one, so reordering the branches changes routing. Any
     * href beginning with "xaction:do", such as "xaction:dosomething", takes the do branch.
     */
    public static void hrefTurnActivity(Activity activity, String href, Bundle itemState,
            String title, String forumImg) {
        if (activity == null || TextUtils.isEmpty(href))
            return;
        if (href.indexOf("xaction:search") == 0) {
            excuteSearchNdaction(activity, href);
            return;
        } else if (href.indexOf("xaction:byte") == 0) {
            // Stores the raw href. itemState is merged afterwards, so its keys, including
            // code_visit_url, overwrite the ones set here.
            Bundle bundle = new Bundle();
            bundle.putString("code_visit_url", href);
            if (itemState != null) {
                bundle.putAll(itemState);
            }
            gotoStyleActivity(activity, href, bundle);
            return;
        } else if (href.indexOf("xaction:do") == 0) {
            NdActionExecutor.executeDo(activity, href, null, null, null);
            return;
        } else if (href.indexOf("xaction:aspx") == 0) {
            NdActionExecutor.executeAspx(activity, href, title, forumImg);
            return;
        } else if (href.indexOf("xaction:live") == 0) {
            NdActionExecutor.executeLive(activity, href);
            return;
        } else if (href.indexOf("xaction:") == 0) {
            NdActionExecutor.createNdActionExecutor(activity).dispatch(href, true);
            return;
        } else {
            // Plain links go to the in-app browser with URLEmender parameters appended. Title and
            // image are added only when non-empty, and itemState is merged last, so it can
            // override them.
            Bundle bundle = new Bundle();
            bundle.putString("code_visit_url", URLEmender.appendParams(href));
            if (!TextUtils.isEmpty(title)) {
                bundle.putString("code_visit_title", title);
            }
            if (!TextUtils.isEmpty(forumImg)) {
                bundle.putString("last_visit_img_url", forumImg);
            }
            if (itemState != null) {
                bundle.putAll(itemState);
            }
            Intent intent = new Intent(activity, ShowInfoBrowserActivity.class);
            intent.putExtras(bundle);
            activity.startActivity(intent);
            return;
        }
    }

    /**
     * end_href is checked only for emptiness; the URL reaches StyleActivity through the bundle.
     */
    private static void gotoStyleActivity(Activity act, String end_href, Bundle bundle) {
        if (act != null && !TextUtils.isEmpty(end_href) && bundle != null) {
            Intent intent = new Intent(act, StyleActivity.class);
            intent.putExtras(bundle);
            act.startActivity(intent);
        }
    }

    /**
     * getDeclaredField looks only at fields declared by ProgressBar itself, so fields of
     * subclasses are not found. Every failure is silently ignored.
     */
    public static void setSeekBarField(ProgressBar progressbar, String fieldName, int value) {
        if (progressbar != null) {
            try {
                Field field = ProgressBar.class.getDeclaredField(fieldName);
                if (field != null) {
                    field.setAccessible(true);
                    field.setInt(progressbar, value);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Reads TextView's private mSpacingAdd through reflection and returns 0 when the field cannot
     * be read.
     */
    public static float getLineSpacing(TextView textview) {
        float ret = 0;
        try {
            Field mSpacingAdd = TextView.class.getDeclaredField("mSpacingAdd");
            mSpacingAdd.setAccessible(true);
            Object obj = mSpacingAdd.get(textview);
            ret = Float.parseFloat(obj.toString());
        } catch (Exception e) {
            Log.e(e);
        }
        return ret;
    }

    public static void setFakeBoldText(TextView textview) {
        if (textview != null)
            textview.getPaint().setFakeBoldText(true);
    }

    /**
     * The search UI opens only when the listener receives a non-empty keyword.
     */
    public static void excuteSearchNdaction(final Activity activity, String nd) {
        NdActionExecutor.executeSearch(nd, new SearchXAction.OnSearchListener() {

            @Override
            public void onSearch(String keyword) {
                if (!TextUtils.isEmpty(keyword)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("keyword", keyword);
                    SearchHelper.toSearchUI(activity, bundle);
                }
            }
        });
    }

    /**
     * loadLib
     * 
     * @param libName
     *            库名
     * @return true: 成功<br>
     *         false: 失败
     */
    public static boolean loadLib(String libName) {
        // Tries the standard library path first and then the absolute path under sLibPath. It
        // returns false only when both attempts fail.
        try {
            System.loadLibrary(libName);
        } catch (UnsatisfiedLinkError e) {
            StringBuffer sb = new StringBuffer(sLibPath);
            sb.append("lib");
            sb.append(libName);
            sb.append(".so");
            try {
                System.load(sb.toString());
            } catch (UnsatisfiedLinkError e1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Formatter appends into this builder, which is why stringForTime clears it before each
     * format. Because both objects are shared, stringForTime must not be called concurrently.
     */
    private static StringBuilder mFormatBuilder = new StringBuilder();

    private static Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

    public static String stringForTime(int timeMs) {
        // Omits the hour field unless the time reaches one hour.
        return stringForTime(timeMs, false);
    }

    /**
     * 3723000 ms gives 3723 s, which is 1 h 2 min 3 s, formatted as "01:02:03". 65000 ms gives
     * "01:05", or "00:01:05" when needHours is true. Hours do not wrap at 24, and milliseconds are
     * truncated.
     */
    public static String stringForTime(int timeMs, boolean needHours) {
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        mFormatBuilder.setLength(0);
        if (hours > 0 || needHours) {
            return mFormatter.format(
                    "%02d:%02d:%02d", hours, minutes, seconds)
                    .toString();
        } else {
            return mFormatter.format(
                    "%02d:%02d", minutes, seconds)
                    .toString();
        }
    }

    /**
     * Multiplies before dividing in int arithmetic and truncates: width 300 at 16:9 gives 300*9/16
     * = 168. A standardWidth of 0 throws ArithmeticException.
     */
    public static int getRealHeight(int width, int standardWidth, int standardHeight) {
        return width * standardHeight / standardWidth;
    }

    /**
     * Acts only when a dot appears after the first character. "12.500" becomes "12.5" and "3.000"
     * becomes "3". "100" keeps its zeros because it has no dot, and ".50" is left as it is. A null
     * argument throws.
     */
    public static String subZeroAndDot(String s) {
        if (s.indexOf(".") > 0) {
            s = s.replaceAll("0+?$", "");// 去掉多余的0
            s = s.replaceAll("[.]$", "");// 如最后一位是.则去掉
        }
        return s;
    }

    /** 是否是邮箱 */
    public static boolean isEmail(String strEmail) {
        if (strEmail != null) {
            String strPattern = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
            return strEmail.matches(strPattern);
        }
        return false;
    }

    /**
     * 设置预览图片
     * 
     * @param mActivity
     * @param image
     * @param item
     * @param isTemp
     *            是否是本地图片文件
     */
    public static void setPreviewImage(final Activity mActivity, ImageView image, final PictureItem item, boolean isTemp) {
        // isTemp chooses between loading SmallImg as a local File and loading it as a URL string.
        // A tap opens the preview with one-item small and big lists at index 0.
        if (mActivity != null && image != null && item != null) {
            if (isTemp) {
                Glide.with(mActivity)
                        .load(new File(item.SmallImg))
                        .placeholder(R.drawable.ic_placeholder)
                        .error(R.drawable.ic_placeholder)
                        .centerCrop()
                        .crossFade()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(image);
            } else {
                Glide.with(mActivity)
                        .load(item.SmallImg)
                        .placeholder(R.drawable.ic_placeholder)
                        .error(R.drawable.ic_placeholder)
                        .centerCrop()
                        .crossFade()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(image);
            }

            image.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    List<LocalMedia> smallImg = new ArrayList<>();
                    smallImg.add(new LocalMedia(item.SmallImg));
                    List<LocalMedia> bigImg = new ArrayList<>();
                    bigImg.add(new LocalMedia(item.BigImg));
                    ImagePreviewActivity.startPreview(mActivity, smallImg, bigImg, 0, 0, false, getImagePreviewUiType(isTemp));
                }
            });
        }
    }

    /**
     * 设置预览图片
     * 
     * @param mActivity
     * @param imagePanel
     *            必须是VERTICAL
     * @param items
     * @param isTemp
     */
    public static void setPreviewImagePanel(Activity mActivity, LinearLayout imagePanel, ArrayList<PictureItem> items, boolean isTemp) {
        // Builds a grid of three cells per row inside a vertical panel. The small and big lists
        // for all items are shared by every cell, so the preview can move across all images
        // starting from the tapped one. An empty list just clears the panel.
        if (mActivity != null && imagePanel != null && items != null) {
            imagePanel.removeAllViews();

            PictureItem mPictureItem;
            List<LocalMedia> smallImg = new ArrayList<>();
            List<LocalMedia> bigImg = new ArrayList<>();
            int size = items.size();
            for (int i = 0; i < size; i++) {
                mPictureItem = items.get(i);
                smallImg.add(new LocalMedia(mPictureItem.SmallImg));
                bigImg.add(new LocalMedia(mPictureItem.BigImg));
            }

            int rowCol = 3; // 每行个数
            // Rounds up: 7 items give 7/3 + 1 = 3 rows, and 6 items give 2 rows.
            int rankCol = size % rowCol == 0 ? size / rowCol : size / rowCol + 1;

            LinearLayout child;
            LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Each cell is 76.5dp square, with 5dp gaps between columns and between rows.
            int w = Utils.dipDimensionInteger(76.5f);
            int p = Utils.dipDimensionInteger(5f);
            LinearLayout.LayoutParams rowChildParams = new LinearLayout.LayoutParams(w, w);
            LinearLayout.LayoutParams rankChildParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, p);
            LinearLayout.LayoutParams rowChildParams0 = new LinearLayout.LayoutParams(p, LinearLayout.LayoutParams.WRAP_CONTENT);

            View rowImageView;
            for (int i = 0; i < rankCol; i++) {// row
                child = new LinearLayout(mActivity);
                child.setOrientation(LinearLayout.HORIZONTAL);
                child.setGravity(Gravity.CENTER_VERTICAL);
                for (int j = 0; j < rowCol; j++) { // rank

                    rowImageView = null;
                    // Row-major index: row 2, column 1 maps to item 7.
                    int index = i * rowCol + j;
                    if (index < size) {
                        rowImageView = createImageView(mActivity, items.get(index).SmallImg, smallImg, bigImg, index, isTemp);
                    }
                    // Empty cells in the last row get an invisible image, so they still take up
                    // space and the columns stay aligned. Placeholders have no URL, so no image is
                    // loaded and no click listener is set.
                    if (rowImageView == null) {
                        rowImageView = createImageView(mActivity, null, null, null, 0, isTemp);
                        if (rowImageView != null) {
                            rowImageView.setVisibility(View.INVISIBLE);
                        }
                    }
                    child.addView(rowImageView, rowChildParams);
                    // The literal 2 matches rowCol = 3 (two gaps between three cells), so changing
                    // rowCol requires changing this test too.
                    if (j < 2) {
                        LinearLayout rowChild = new LinearLayout(mActivity);
                        child.addView(rowChild, rowChildParams0);
                    }
                }
                imagePanel.addView(child, childParams);
                // Row gaps are added only between rows, never after the last one.
                if (i < rankCol - 1) {
                    LinearLayout rankChild = new LinearLayout(mActivity);
                    imagePanel.addView(rankChild, rankChildParams);
                }
            }
        }
    }

    /**
     * Always returns a new ImageView. An empty URL gives a blank view with no load and no click
     * listener.
     */
    private static View createImageView(final Activity mActivity, String imageUrl, final List<LocalMedia> smallImg, final List<LocalMedia> bigImg, final int position, boolean isTemp) {
        ImageView image = new ImageView(mActivity);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (!TextUtils.isEmpty(imageUrl)) {
            if (isTemp) {
                Glide.with(mActivity)
                        .load(new File(imageUrl))
                        .placeholder(R.drawable.ic_placeholder)
                        .error(R.drawable.ic_placeholder)
                        .centerCrop()
                        .crossFade()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(image);
            } else {
                Glide.with(mActivity)
                        .load(imageUrl)
                        .placeholder(R.drawable.ic_placeholder)
                        .error(R.drawable.ic_placeholder)
                        .centerCrop()
                        .crossFade()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(image);
            }

            image.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // position opens the preview at the tapped image within the shared lists.
                    ImagePreviewActivity.startPreview(mActivity, smallImg, bigImg, 0, position, false, getImagePreviewUiType(isTemp));
                }
            });
        }
        return image;
    }

    /**
     * UI_TYPE_TEMP is used for local files and UI_TYPE_NET otherwise.
     */
    private static int getImagePreviewUiType(boolean isTemp) {
        int type = ImagePreviewActivity.UI_TYPE_NET;
        if (isTemp)
            type = ImagePreviewActivity.UI_TYPE_TEMP;
        return type;
    }

    /***
     * 骑行列表
     * 
     * @param mActivity
     * @param view
     * @param item
     */
    public static void setRecordItem(final Activity mActivity, View view, final RidingItem item, boolean canOnclick) {
        // Any missing view or unparsable field is caught and logged, which leaves the fields after
        // the failure unset.
        if (mActivity != null && view != null && item != null) {
            try {
                TextView saveTime = (TextView) view.findViewById(R.id.save_time);
                ImageView recordImg = (ImageView) view.findViewById(R.id.record_image);
                TextView recordSpeed = (TextView) view.findViewById(R.id.record_speed);
                FontsOverride.replaceNumFont(recordSpeed);
                TextView recordTime = (TextView) view.findViewById(R.id.record_time);
                FontsOverride.replaceNumFont(recordTime);
                TextView recordDistance = (TextView) view.findViewById(R.id.record_distance);
                FontsOverride.replaceNumFont(recordDistance);
                TextView recordScore = (TextView) view.findViewById(R.id.record_score);
                FontsOverride.replaceNumFont(recordScore);

                // SaveTime is parsed as a long and formatted as month and day followed by the
                // fixed suffix.
                saveTime.setText(DateUtils.getFormatDate("MM月dd日", Long.parseLong(item.SaveTime))
                        + "骑行");
                Glide.with(mActivity)
                        .load(item.RecordImgThumb)
                        .placeholder(R.drawable.place_img)
                        .error(R.drawable.ic_placeholder)
                        .centerCrop()
                        .crossFade()
                        .into(recordImg);
                // AverageRate is multiplied by 3.6 before formatting, so "5" shows as 18.
                recordSpeed.setText(MathUtils.formatDouble(Double.parseDouble(item.AverageRate) * 3.6,
                        true));
                // DurationTime is multiplied by 1000 and truncated to long before
                // DateUtils.dateFormat formats it.
                recordTime.setText(DateUtils.dateFormat((long) (Double.parseDouble(item.DurationTime) * 1000)));
                // Distance is divided by 1000 before formatting, so "12345" is formatted from
                // 12.345.
                recordDistance.setText(MathUtils.formatDouble(Double.parseDouble(item.Distance) / 1000,
                        true));
                recordScore.setText(MathUtils.formatDouble(Double.parseDouble(item.Score)));
                if (canOnclick) {
                    // Set only when canOnclick is true. The click opens the record detail with the
                    // record id and two flags set to true.
                    view.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mActivity, RidingRecordDetailActivity.class);
                            intent.putExtra("need_coordinate", true);
                            intent.putExtra("need_pull", true);
                            intent.putExtra("record_id", item.RRID);
                            mActivity.startActivity(intent);
                        }
                    });
                }
            } catch (Exception e) {
                Log.e(e);
            }
        }
    }

    /**
     * Returns the paint width of content plus 0.5, or 0 when the view is null or the content is
     * empty.
     */
    public static float getTextViewLength(TextView tv, String content) {
        float length = 0f;
        if (tv != null && !TextUtils.isEmpty(content)) {
            TextPaint paint = tv.getPaint();
            length = paint.measureText(content) + 0.5f;
        }
        return length;
    }

    /**
     * 灰度
     * 
     * @param target
     * @param grayValue
     *            0: 灰度图, 1: 原图, 大于1增加饱和度
     */
    public static void grayImageView(ImageView target, float grayValue) {
        // Replaces any existing color filter on the view with a saturation matrix.
        if (target != null) {
            ColorMatrix cm = new ColorMatrix();
            cm.setSaturation(grayValue);
            ColorMatrixColorFilter cf = new ColorMatrixColorFilter(cm);
            target.setColorFilter(cf);
        }
    }

    /**
     * Looks the name up in this app's package for the given type, such as "drawable". It returns 0
     * when the name is not found or when an argument is empty.
     */
    public static int getResIdByName(Context context, String type, String imgName) {
        int res = 0;
        if (context != null && !TextUtils.isEmpty(imgName) && !TextUtils.isEmpty(type)) {
            res = context.getResources().getIdentifier(imgName, type, context.getPackageName());
        }
        return res;
    }

    /***
     * 数量显示，超过9999时以万为单位
     * 
     * @param n
     * @return
     */
    public static String getNum2String(String n) {
        // Integer division truncates: 12345 becomes "1万" and 9999 stays "9999". Unparsable input
        // returns an empty string, and negative numbers are printed as they are.
        StringBuilder bu = new StringBuilder();
        try {
            int num = Integer.parseInt(n);
            if (num > 9999) {
                bu.append(num / 10000).append("万");
            } else {
                bu.append(num);
            }
        } catch (Exception e) {
            Log.e(e);
        }

        return bu.toString();
    }

    /***
     * 数量显示，超过9999时以万为单位
     * 
     * @param n
     * @return
     */
    public static String getNum2String(int n) {
        // Same rule as the String overload, with no parse step and so no empty result.
        StringBuilder bu = new StringBuilder();
        if (n > 9999) {
            bu.append(n / 10000).append("万");
        } else {
            bu.append(n);
        }
        return bu.toString();
    }

    /**
     * https默认设置，使用系统的证书和主机名校验
     * 
     */
    public static void hostnameVerifier() {
        // Changes process-wide defaults. It sets the Apache default socket factory's hostname
        // verifier and installs, as the default for HttpsURLConnection, a TLS context initialised
        // with null key and trust managers, which makes it use the platform defaults.
        SSLSocketFactory.getSocketFactory().setHostnameVerifier(
                SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param mClass
     * @return boolean
     */
    public static boolean isServiceRunning(Class<?> mClass) {
        // Compares the class name against every entry returned for Integer.MAX_VALUE running
        // services. It returns false for a null class or when the service is not found.
        if (mClass != null) {
            ActivityManager mActivityManager = (ActivityManager) ApplicationInit.baseContext.getSystemService(Context.ACTIVITY_SERVICE);
            if (mActivityManager != null) {
                List<ActivityManager.RunningServiceInfo> mServiceList = mActivityManager.getRunningServices(Integer.MAX_VALUE);
                int size = mServiceList.size();
                ActivityManager.RunningServiceInfo service;
                for (int i = 0; i < size; i++) {
                    service = mServiceList.get(i);
                    if (mClass.getName().equals(service.service.getClassName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

}
