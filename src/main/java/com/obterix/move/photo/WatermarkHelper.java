/*
 * Builds overlay images for a FrameLayout, along with the stored location and ride data they show.
 * cutRidingWatermark draws a recorded track on a stripped-down Baidu map, captures it after a
 * delay, turns background-coloured pixels transparent with getTransparentBitmap and saves a PNG.
 * location waits for one usable position fix and saves its address and altitude per user in
 * preferences, and both paths end with a broadcast on RECEIVER_RIDING_WATERMARK_FILTER.
 * createRidingWatermarkInfo gathers ride figures, session user, PNG path and stored address into
 * one object. createWatermarkView picks a layout by index, fills views already in the activity,
 * snapshots them, shrinks each snapshot with scaleView and adds it to the frame, while
 * preloadWatermarkView fills the same layouts beforehand.
 */
package com.obterix.move.photo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.YWChannel;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.LogoPosition;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.obterix.move.R;
import com.obterix.move.drawable.BitmapHelper;
import com.obterix.move.map.baidu.BaiduLocationService;
import com.obterix.move.map.baidu.BaiduMapHelper;
import com.obterix.move.map.baidu.MyBDLocation;
import com.obterix.move.pullover.DrawablePullover;
import com.obterix.move.riding.RidingUtils;
import com.obterix.move.sessionmanage.SessionManage;
import com.obterix.move.util.DateUtils;
import com.obterix.move.util.FileUtil;
import com.obterix.move.util.Log;
import com.obterix.move.util.MathUtils;
import com.obterix.move.util.PreferenceUtils;
import com.obterix.move.util.Utils;
import com.obterix.move.util.storage.StorageUtils;
import com.obterix.move.view.StyleAvatarView;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WatermarkHelper {
    /**
     * Display titles with eight entries, the same count as watermarkResIds below, so the two can
     * be read in pairs by position; createWatermarkView draws something only for positions 1 to 7.
     */
    public static String[] watermarkTitle = { "原图","我的位置","酷骑单车","超越自我","梦想在路上","千里走单骑","骑行减影","杂志封面" };
    /**
     * Drawable ids with the same length and order as watermarkTitle; position 0 uses the default
     * photo drawable, and position 1 pairs with the location layout.
     */
    public static int[] watermarkResIds = { R.drawable.default_photo,
            R.drawable.watermark_location,
            R.drawable.watermark_thumbnail_0,
            R.drawable.watermark_thumbnail_1,
            R.drawable.watermark_thumbnail_2,
            R.drawable.watermark_thumbnail_3,
            R.drawable.watermark_thumbnail_4,
            R.drawable.watermark_thumbnail_5};
    /**
     * Intent action used by sendWatermarkBroadcast; a receiver registered with this action gets
     * type 0 when the track PNG is saved and type 1 when a location is stored.
     */
    public static String RECEIVER_RIDING_WATERMARK_FILTER = "com.obterix.move.riding.watermark";
    /**
     * Static cache of the last downloaded avatar, written by the download listeners in
     * createWatermarkView5 and preloadWatermarkView and read by createWatermarkView5, so it lives
     * across calls and activities until replaced.
     */
    public static Bitmap avatarBitmap;

    /**
     * Maps a tag to a PNG path in the watermark screenshot directory, creating that directory
     * first so a later save does not fail on a missing folder.
     */
    public static String getWatermarkFilePath(String tag) {
        String dirPath = "/screenshot/watermark/";
        // StorageUtils resolves the relative directory to an absolute path, and the result is used
        // directly as a prefix, so it is expected to end with a separator.
        String dir = StorageUtils.getAbsolutePath(dirPath, StorageUtils.DEFAULT_FILE_SIZE);
        File dirFile = new File(dir);
        // mkdirs is only attempted when the folder is missing and its result is not checked; the
        // path is returned either way.
        if(!dirFile.exists()) dirFile.mkdirs();
        // For example, tag "riding_watermark_42" yields the resolved directory followed by
        // "riding_watermark_42.png".
        return dir + tag + ".png";
    }




    /**
     * One tag per ride record: recordId 42 gives "riding_watermark_42", which getWatermarkFilePath
     * turns into the PNG file name.
     */
    public static String getWatermarkTag(long recordId) {
        return "riding_watermark_" + recordId;
    }

    /**
     * Returns false when nothing is scheduled (a PNG of at least 1024 bytes already exists, or the
     * map or list is null) and true once the delayed capture is queued; the PNG is written later,
     * off this call.
     */
    public static boolean cutRidingWatermark(final Activity activity, final String tag, final MapView mapView, final List<MyBDLocation> myBDLocationList) {
        final String filePath = getWatermarkFilePath(tag);

        File file = new File(filePath);
        // A file under 1024 bytes is treated as absent and captured again, so an empty or
        // truncated earlier save is overwritten.
        if(file.exists() && file.length() >= 1024) return false;
        // Checked before any map change, so a null list leaves the map view exactly as it was.
        if(mapView == null || myBDLocationList == null) return false;

        // Scale bar and zoom buttons are hidden and the logo moved to the bottom left because the
        // capture takes whatever the map draws.
        mapView.showScaleControl(false);
        mapView.setLogoPosition(LogoPosition.logoPostionleftBottom);
        mapView.showZoomControls(false);

        final BaiduMap baiduMap = mapView.getMap();
        // MAP_TYPE_NONE removes the base map, so only the overlays added below appear in the shot
        // on an otherwise plain background.
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NONE);
        // The own-position layer is switched off so the current location does not appear in the
        // captured track image.
        baiduMap.setMyLocationEnabled(false);
        MyLocationConfiguration.LocationMode mCurrentMode = MyLocationConfiguration.LocationMode.FOLLOWING;
        baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
                mCurrentMode, true, null));

        // All gestures are disabled so a touch during the one-second wait cannot move the camera
        // away from the fitted bounds.
        UiSettings uiSettings = baiduMap.getUiSettings();
        uiSettings.setCompassEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setScrollGesturesEnabled(false);
        uiSettings.setOverlookingGesturesEnabled(false);
        uiSettings.setZoomGesturesEnabled(false);

        // Clears overlays from any earlier use of this map before drawing this track.
        baiduMap.clear();

        // Side of the square capture in pixels, 120 dp converted by Utils; with 3 pixels per dp
        // that is 360.
        final int wh = Utils.dipDimensionInteger(120);
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // With an empty list no overlays are added and the camera is not moved, yet the capture is
        // still scheduled and true returned.
        if(myBDLocationList != null && !myBDLocationList.isEmpty()) {
            LatLng latLng = null;
            MarkerOptions endMarkerOption = null;
            List<LatLng> polylinePointList = new ArrayList<LatLng>();
            List<Integer> rColorList = new ArrayList<Integer>();
            final int size = myBDLocationList.size();
            // Each location becomes a bounds point, a polyline point and a white colour entry, so
            // the point and colour lists always have equal length.
            for(int i=0; i<size; i++) {
                final MyBDLocation record = myBDLocationList.get(i);
                latLng = RidingUtils.getLatLng(record);

                //用于定位中心位置和合适的缩放级别
                if(builder != null) builder.include(latLng);

                polylinePointList.add(latLng);
                // One colour per point is passed to cutLinePoint; every entry is the same white
                // resource, so the whole line is drawn in one colour.
                rColorList.add(YWChannel.getResources().getColor(R.color.common_white));

                //终点标识
                if(i == size - 1) {
                    endMarkerOption = new MarkerOptions();
                    endMarkerOption.position(latLng);

                    //设置终点标识图标
                    BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_end_watermark);
                    endMarkerOption.icon(icon);
                    endMarkerOption.zIndex(11);             //设置终点标识的Z轴坐标
                    endMarkerOption.flat(true);             //设置终点标识是否是扁平的（平贴效果-true）
                }
            }

            //灰色半径覆盖层
            CircleOptions ooGround = new CircleOptions();
            // latLng still holds the last point after the loop, so the grey circle is centred on
            // the end of the track.
            ooGround.center(latLng);
            ooGround.fillColor(YWChannel.getResources().getColor(R.color.common_gray));
            // Baidu CircleOptions radius is in metres; 100000 makes the grey fill cover the whole
            // captured area around the track.
            ooGround.radius(100000);
            // zIndex 9 keeps the grey fill below the end marker at 11 so the marker stays visible
            // on top of it.
            ooGround.zIndex(9);
            baiduMap.addOverlay(ooGround);

            //添加轨迹线
            RidingUtils.cutLinePoint(baiduMap, polylinePointList, rColorList, Utils.dipDimensionInteger(2));

            // endMarkerOption is set whenever the list is non-empty, so this check only guards the
            // loop not reaching the last index.
            if(endMarkerOption != null) baiduMap.addOverlay(endMarkerOption);

            // Bounds are fitted into a square 10 dp smaller than the capture: with 3 pixels per
            // dp, 360 - 30 = 330, leaving 15 pixels of margin on each side.
            int wh0 = wh - Utils.dipDimensionInteger(10);
            baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build(), wh0, wh0));
        }

        // The task only starts mapScreenShot; the bitmap arrives in the listener, which converts,
        // saves and broadcasts, and onPostExecute does nothing.
        AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>(){

            @Override
            protected Void doInBackground(Void... params) {
                // The capture is requested at wh by wh, matching the square used to fit the bounds
                // above.
                BaiduMapHelper.mapScreenShot(baiduMap, new BaiduMapHelper.MapScreenShotListener() {
                    @Override
                    public void success(String imgPath, Bitmap bitmap) {
                        // Map background pixels become transparent so only the line, circle and
                        // marker remain on the saved PNG.
                        Bitmap transparentBitmap = getTransparentBitmap(bitmap);

                        FileUtil.saveBitmapToFile(filePath, transparentBitmap);
                        // Type 0 reports that the track PNG now exists at filePath; it is sent
                        // even though saveBitmapToFile's outcome is not checked.
                        sendWatermarkBroadcast(activity, 0);
                    }

                    @Override
                    public void fail() {

                    }
                }, wh, wh);

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
            }
        };

        // The anonymous Handler binds to the Looper of the thread calling cutRidingWatermark, and
        // handleMessage starts the task there.
        Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                asyncTask.execute();
            }
        };
        // The capture waits 1000 ms, giving the camera animation issued by animateMapStatus time
        // to run before the shot is taken.
        handler.sendEmptyMessageDelayed(0, 1000);

        // true means only that the capture was queued; callers learn the result from the type 0
        // broadcast.
        return true;
    }

    /*
    * 获取透明位图（根据左上角若干像素的颜色及常见背景色获取源图像素，再替换成透明颜色）
    *
    * @param sourceImg 源图
    * @return  返回透明位图对象
    */
    public static Bitmap getTransparentBitmap(Bitmap sourceImg) {

        // Needs a bitmap at least 5 pixels wide and 2 high because pixels (0..4, 0..1) are
        // sampled; each pixel is read with getPixel and compared with 31 colours, so the cost
        // grows with width times height.
        Log.e("==========getTransparentBitmap0:" + System.currentTimeMillis());
        // A null source skips the work and is returned as null.
        if(sourceImg != null) {
            int width = sourceImg.getWidth();
            int height = sourceImg.getHeight();

            //左上角的颜色值：position(0,0)/position(1,0)/position(2,0)/position(3,0)/position(4,0)
            // /position(0,1)/position(1,1)/position(2,1)/position(3,1)/position(4,1)
            int position00 = sourceImg.getPixel(0, 0);
            int position10 = sourceImg.getPixel(1, 0);
            int position20 = sourceImg.getPixel(2, 0);
            int position30 = sourceImg.getPixel(3, 0);
            int position40 = sourceImg.getPixel(4, 0);

            // The ten corner samples adapt to whatever colour the capture shows at its top-left
            // corner, in addition to the fixed list below.
            int position01 = sourceImg.getPixel(0, 1);
            int position11 = sourceImg.getPixel(1, 1);
            int position21 = sourceImg.getPixel(2, 1);
            int position31 = sourceImg.getPixel(3, 1);
            int position41 = sourceImg.getPixel(4, 1);

            // All four channels are 0, so matched pixels become fully transparent black.
            int transparentInt = Color.argb(0, 0, 0, 0);

            //常见需要被替换的背景颜色值
            int colorInt0 = Color.rgb(239, 243, 239);
            // Color.rgb sets alpha to 255 and the comparison is exact ARGB equality, so only fully
            // opaque pixels of exactly these values are replaced.
            int colorInt1 = Color.rgb(247, 247, 247);
            int colorInt2 = Color.rgb(214, 223, 222);
            int colorInt3 = Color.rgb(214, 231, 247);
            int colorInt4 = Color.rgb(197, 227, 239);
            int colorInt5 = Color.rgb(222, 227, 230);
            int colorInt6 = Color.rgb(230, 235, 230);
            int colorInt7 = Color.rgb(239, 235, 239);
            int colorInt8 = Color.rgb(230, 239, 230);
            int colorInt9 = Color.rgb(239, 243, 247);
            int colorInt10 = Color.rgb(230, 235, 247);
            int colorInt11 = Color.rgb(247, 243, 247);
            int colorInt12 = Color.rgb(230, 227, 230);
            int colorInt13 = Color.rgb(214, 227, 230);
            int colorInt14 = Color.rgb(239, 239, 239);
            int colorInt15 = Color.rgb(214, 219, 214);
            int colorInt16 = Color.rgb(206, 223, 239);
            int colorInt17 = Color.rgb(206, 223, 239);
            int colorInt18 = Color.rgb(197, 219, 230);
            int colorInt19 = Color.rgb(206, 206, 214);
            int colorInt20 = Color.rgb(230, 235, 239);

            // One int per pixel, filled in row-major order and then handed to createBitmap.
            int[] newimage = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Pixels that match none of the colours are copied unchanged, alpha included.
                    int color = sourceImg.getPixel(x, y);
                    if (color == position00 || color == position10 || color == position20
                            || color == position30 || color == position40 || color == position01
                            || color == position11 || color == position21 || color == position31
                            || color == position41 || color == colorInt0 || color == colorInt1
                            || color == colorInt2 || color == colorInt3 || color == colorInt4
                            || color == colorInt5 || color == colorInt6 || color == colorInt7
                            || color == colorInt8 || color == colorInt9 || color == colorInt10
                            || color == colorInt11 || color == colorInt12 || color == colorInt13
                            || color == colorInt14 || color == colorInt15 || color == colorInt16
                            || color == colorInt17 || color == colorInt18 || color == colorInt19
                            || color == colorInt20) {
                        color = transparentInt;
                    }
                    // Row-major index: with width 100, pixel x=3, y=2 lands at 2 * 100 + 3 = 203.
                    newimage[y * width + x] = color;
                }
            }

            Log.e("==========getTransparentBitmap1:" + System.currentTimeMillis());
            // A new ARGB_8888 bitmap replaces the local reference, keeping the alpha written
            // above; the source bitmap object itself is left untouched.
            sourceImg = Bitmap.createBitmap(newimage, width, height, Bitmap.Config.ARGB_8888);
        }

        Log.e("==========getTransparentBitmap2:" + System.currentTimeMillis());
        // Returns the transparent copy, or the original argument when it was null.
        return sourceImg;
    }

    /**
     * The broadcast carries only the type; receivers must look up the PNG path or stored location
     * themselves.
     */
    private static void sendWatermarkBroadcast(Activity activity, int type) {
        // Without an activity there is no context to send from, so the event is dropped silently.
        if (activity == null) return;

        Intent intent = new Intent();
        // Type 0 follows a saved track PNG and type 1 a stored address and altitude.
        intent.putExtra("type", type);
        intent.setAction(RECEIVER_RIDING_WATERMARK_FILTER);
        activity.sendBroadcast(intent);

        Log.e("=============sendWatermarkBroadcast:" + type);
    }

    public static void location(final Activity activity) {
        // A new service per call is created with the application context and 2 * 1000 as its
        // second argument, and stops itself after the first accepted fix.
        BaiduLocationService locationService = new BaiduLocationService(activity.getApplicationContext(), 2 * 1000);
        final BDLocationListener listener = new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                // Only GPS, network and offline results count; any other result type, or null, is
                // ignored and the service keeps running until a usable fix arrives.
                if(bdLocation != null && (bdLocation.getLocType() == BDLocation.TypeGpsLocation
                        || bdLocation.getLocType() == BDLocation.TypeNetWorkLocation || bdLocation.getLocType() == BDLocation.TypeOffLineLocation)) {
                    // When the fix already names a city, its address string and altitude are
                    // stored and type 1 is broadcast at once.
                    if(!TextUtils.isEmpty(bdLocation.getCity())) {
                        setAddressAndAltitude(bdLocation.getAddrStr(), bdLocation.getAltitude());
                        sendWatermarkBroadcast(activity, 1);
                    } else {
                        //根据经纬度反向地理编码获取城市地址
                        BaiduMapHelper.getCityFronLatlng(bdLocation.getLatitude(), bdLocation.getLongitude(), new BaiduMapHelper.OnReverseGeoCoderListener() {
                            @Override
                            public void onResult(String[] strings) {
                                // The reverse geocoding result is used only when it is non-null
                                // and its first entry is non-empty; otherwise nothing is stored or
                                // broadcast.
                                if(strings != null && !TextUtils.isEmpty(strings[0])) {
                                    // The third entry of the result is stored as the address and
                                    // the altitude as 0, which the display code treats as no
                                    // altitude.
                                    setAddressAndAltitude(strings[2], 0);
                                    sendWatermarkBroadcast(activity, 1);
                                }
                            }
                        });
                    }

                    // Runs right after the branch above, before any reverse geocoding answer, so
                    // the service stops after the first accepted fix whatever the lookup returns.
                    if(locationService != null) {
                        locationService.stop();
                        locationService.unRegisterListener(this);
                    }
                }
            }

            @Override
            public void onConnectHotSpotMessage(String s, int i) {

            }
        };
        // The listener is registered before start so the first result is not missed.
        locationService.registerListener(listener);
        locationService.start();
    }

    /**
     * Copies the ride figures as given, adds the session user, the PNG path for tag and any stored
     * address and altitude; the PNG may not exist yet.
     */
    public static RidingWatermarkInfo createRidingWatermarkInfo(String tag, long recordId, String SaveTime, String RecordImgThumb, String Score, double durationtime, double distance, double avgspeed) {
        RidingWatermarkInfo info = new RidingWatermarkInfo();
        info.recordId = recordId;
        info.SaveTime = SaveTime;
        info.RecordImgThumb = RecordImgThumb;
        info.Score = Score;
        info.durationtime = durationtime;
        info.distance = distance;
        info.avgspeed = avgspeed;

        info.tag = tag;
        // User id and nickname are read from the session at call time, not from the ride record.
        info.userId = SessionManage.getUserId();
        info.userName = SessionManage.getNickname();

        // The path is derived the same way cutRidingWatermark derives it, so both sides agree on
        // the file for a given tag.
        info.watermarkFilePath = getWatermarkFilePath(tag);

        // When no location was stored, address and altitude keep their field defaults, and
        // resetAddress tries the store again at display time.
        Map<String, Object> map = getAddressAndAltitude();
        if(map != null) {
            info.address = (String)map.get("address");
            info.altitude = (Double)map.get("altitude");
        }

        return info;
    }

    /**
     * Replaces the whole stored map for the current user; address may be null, and altitude is
     * boxed as a Double.
     */
    public static void setAddressAndAltitude(String address, double altitude) {

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("address", address);
        map.put("altitude", altitude);

        // Stored under key "LOCATION_INFO" scoped by user id, so different users do not see each
        // other's location.
        PreferenceUtils.saveObjectInSP(map, "LOCATION_INFO", SessionManage.getUserId());
    }

    /**
     * Returns null when nothing is stored or the stored object is not a Map; callers must check
     * for null.
     */
    public static Map<String, Object> getAddressAndAltitude() {
        Object object = PreferenceUtils.getObjectFromSP("LOCATION_INFO", SessionManage.getUserId());
        Map<String, Object> map = null;
        // The cast is unchecked, so entry types are trusted to be those written by
        // setAddressAndAltitude.
        if(object != null && (object instanceof Map)) map = (Map<String, Object>)object;
        return map;
    }

    /**
     * Saves the last ride's figures as strings under "RIDING_INFO" for the current user, replacing
     * the previous entry.
     */
    public static void setLastRidingInfo(long recordId, String SaveTime, String RecordImgThumb, String Score
        , String durationtime, String distance, String avgspeed) {

        Map<String, String> map = new HashMap<String, String>();
        // recordId is turned into text by string concatenation, so 42 is stored as "42" and must
        // be parsed back by readers.
        map.put("recordId", "" + recordId);
        map.put("SaveTime", SaveTime);
        map.put("RecordImgThumb",RecordImgThumb);
        map.put("Score",Score);
        map.put("durationtime",durationtime);
        map.put("distance",distance);
        map.put("avgspeed",avgspeed);

        PreferenceUtils.saveObjectInSP(map, "RIDING_INFO", SessionManage.getUserId());
    }

    /**
     * Same null rules as getAddressAndAltitude: null unless a Map is stored for the current user.
     */
    public static Map<String, String> getLastRidingInfo() {
        Object object = PreferenceUtils.getObjectFromSP("RIDING_INFO",SessionManage.getUserId());
        Map<String, String> map = null;
        if(object != null && (object instanceof Map)) map = (Map<String, String>)object;
        return map;
    }

    /**
     * isBlack chooses black or white text and icons; the frame should already be laid out because
     * its width and height limit each overlay's size.
     */
    public static void createWatermarkView(Activity activity, FrameLayout waterMarkFrameLayout, RidingWatermarkInfo info
            , int index, boolean isBlack) {
        // Any null argument makes the call a no-op, so no partial overlay is added.
        if(activity == null) return;
        if(waterMarkFrameLayout == null) return;
        if(info == null) return;

        // Index 1 is the location layout and 2 to 7 the six numbered layouts; any other index,
        // including 0, adds no view.
        if (index == 1) {
            createWatermarkViewLocation(activity, waterMarkFrameLayout, info, isBlack);
        } else if (index == 2) {
            createWatermarkView0(activity, waterMarkFrameLayout, info, isBlack);
        } else if (index == 3) {
            createWatermarkView1(activity, waterMarkFrameLayout, info, isBlack);
        } else if (index == 4) {
            createWatermarkView2(activity, waterMarkFrameLayout, info, isBlack);
        } else if (index == 5) {
            createWatermarkView3(activity, waterMarkFrameLayout, info, isBlack);
        } else if (index == 6) {
            createWatermarkView4(activity, waterMarkFrameLayout, info, isBlack);
        } else if (index == 7) {
            createWatermarkView5(activity, waterMarkFrameLayout, info, isBlack);
        }
    }

    /**
     * Returns a factor of at most 1 that fits a w by h snapshot into ratioW of the frame width and
     * ratioH of its height; the view is only checked for null, and w and h are fixed dp sizes, not
     * measured ones.
     */
    private static float scaleView(View view, int w, int h, int width, int height, float ratioW, float ratioH) {
        if(view == null) return 1.0f;

        float scale = 1.0f;
        float scaleW = 1.0f;
        float scaleH = 1.0f;
        // Example: frame 600x800, ratios 0.66 and 0.5, w=780, h=270 gives rW=396 and rH=400, so
        // scaleW=396/780≈0.508, scaleH stays 1, and the result is ≈0.508.
        float rW = width * ratioW;
        float rH = height * ratioH;
        if(w > rW) {
            scaleW = rW / w;
        }
        if(h > rH) {
            scaleH = rH / h;
        }

        // The smaller factor wins so both sides fit; if the frame size is 0, rW is 0 and any
        // positive w gives a scale of 0.
        scale = Math.min(scaleW, scaleH);   //比较取小
        if(scale < 1.0f) {
            return scale;
        }

        return 1.0f;
    }

    /**
     * Snapshots a view through its drawing cache, so the view must already be measured and laid
     * out in the activity.
     */
    private static Bitmap getBitmapByView(View view) {
        view.invalidate();

        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();

        // The returned bitmap belongs to the view's cache and can be null, which every caller
        // checks; callers replace it with a scaled copy before display.
        return view.getDrawingCache();
    }

    /**
     * Wraps the bitmap in a new wrap-content ImageView and adds it to the frame at the given
     * gravity; a null bitmap adds nothing.
     */
    private static void setWatermarkImage(final Activity activity, FrameLayout waterMarkFrameLayout, Bitmap bitmap
            , int gravity, int bottomMargin) {

        if(activity == null) return;
        if(waterMarkFrameLayout == null) return;
        if(bitmap != null) {
            ImageView imageView = new ImageView(activity);
            imageView.setImageBitmap(bitmap);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = gravity;
            // Only a positive margin is applied, so 0 keeps the default; createWatermarkView3 uses
            // this to stack one image above another.
            if(bottomMargin > 0) {
                lp.bottomMargin = bottomMargin;
            }

            // Views are only ever added, never removed, so repeated calls stack overlays unless
            // the caller clears the frame first.
            waterMarkFrameLayout.addView(imageView, lp);
        }
    }

    /**
     * Adds up to three images: the saved track with altitude at top left, address and ride figures
     * at bottom left, and the ride time at bottom right.
     */
    private static void createWatermarkViewLocation(Activity activity, FrameLayout waterMarkFrameLayout, RidingWatermarkInfo info
            , boolean isBlack) {
        // Frame size is read once and used for every scale factor below.
        int width = waterMarkFrameLayout.getWidth();
        int height = waterMarkFrameLayout.getHeight();

        float scale = 1.0f;

        //顶部水印：位置
        resetAddress(info);
        // The location layouts are looked up in the activity, so it must contain these ids.
        View watermarkLocationTopView = activity.findViewById(R.id.watermark_location_top);
        ImageView watermarkImageView = (ImageView)watermarkLocationTopView.findViewById(R.id.watermark);
        TextView altitude = (TextView)watermarkLocationTopView.findViewById(R.id.altitude);
        //蒙板图片
        Bitmap bitmap = null;
        // The top image is built only when the track PNG exists; otherwise bitmap stays null and
        // no top overlay is added.
        if(new File(info.watermarkFilePath).exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(info.watermarkFilePath);
                bitmap = BitmapFactory.decodeStream(fis);
                watermarkImageView.setImageBitmap(bitmap);
            } catch (Exception e) {
                Log.e(e);
            } finally {
                if(fis != null) {
                    try {
                        fis.close();
                    } catch (Exception e) {
                        Log.e(e);
                    }
                }
            }

            // Altitude 0 and Double.MIN_VALUE both count as unknown and leave the text empty.
            if(info.altitude != 0 && info.altitude != Double.MIN_VALUE) {
                altitude.setText("当前海拔" + info.altitude + "m");

                TextPaint tp = altitude.getPaint();
                tp.setFakeBoldText(true);
            } else {
                altitude.setText("");
            }

            // The snapshot covers the whole top layout, track image and altitude text together,
            // replacing the decoded file bitmap in this variable.
            bitmap = getBitmapByView(watermarkLocationTopView);
        }

        if(bitmap != null) {
            int w = Utils.dipDimensionInteger(82);
            int h = Utils.dipDimensionInteger(96);
            // The top image may take a third of the frame width and half its height, judged on an
            // 82 by 96 dp size.
            scale = scaleView(watermarkLocationTopView, w, h, width, height, 0.33f, 0.5f);
            bitmap = BitmapHelper.scaleBitmap(scale, bitmap);
            setWatermarkImage(activity, waterMarkFrameLayout, bitmap, Gravity.LEFT | Gravity.TOP, 0);
        }

        // 左边水印：详细信息
        View watermarkLocationLeftView = activity.findViewById(R.id.watermark_location_left);

        // Views of the left panel, all looked up inside its layout so the shared ids resolve to
        // this panel's copies.
        View addressPanel = watermarkLocationLeftView.findViewById(R.id.addressPanel);
        ImageView addressIcon = (ImageView)watermarkLocationLeftView.findViewById(R.id.addressIcon);
        TextView address = (TextView)watermarkLocationLeftView.findViewById(R.id.address);

        ImageView durationtimeIcon = (ImageView)watermarkLocationLeftView.findViewById(R.id.durationtimeIcon);
        TextView durationtime = (TextView)watermarkLocationLeftView.findViewById(R.id.durationtime);

        ImageView avgspeedIcon = (ImageView)watermarkLocationLeftView.findViewById(R.id.avgspeedIcon);
        TextView avgspeed = (TextView)watermarkLocationLeftView.findViewById(R.id.avgspeed);
        TextView avgspeedUnit = (TextView)watermarkLocationLeftView.findViewById(R.id.avgspeedUnit);

        ImageView distanceIcon = (ImageView)watermarkLocationLeftView.findViewById(R.id.distanceIcon);
        TextView distance = (TextView)watermarkLocationLeftView.findViewById(R.id.distance);
        TextView distanceUnit = (TextView)watermarkLocationLeftView.findViewById(R.id.distanceUnit);

        //填充数据
        durationtime.setText(DateUtils.dateFormat((long)(info.durationtime * 1000)));
        // Speed is multiplied by 3.6 before formatting, so 5.0 becomes 18.0, and distance divided
        // by 1000, so 12500 becomes 12.5.
        avgspeed.setText(MathUtils.formatDouble((info.avgspeed * 3.6), true));
        distance.setText(MathUtils.formatDouble((info.distance / 1000), true));

        //颜色渲染
        addressIcon.setImageResource(isBlack ? R.drawable.ic_location_black : R.drawable.ic_location_white);
        // Each text gets the black or white colour and fake bold, and each icon has a matching
        // black and white drawable.
        boldAndColorTextView(activity, address, isBlack);
        durationtimeIcon.setImageResource(isBlack ? R.drawable.ic_time_black : R.drawable.ic_time_white);
        boldAndColorTextView(activity, durationtime, isBlack);
        avgspeedIcon.setImageResource(isBlack ? R.drawable.ic_speed_black : R.drawable.ic_speed_white);
        boldAndColorTextView(activity, avgspeed, isBlack);
        boldAndColorTextView(activity, avgspeedUnit, isBlack);
        distanceIcon.setImageResource(isBlack ? R.drawable.ic_distance_black : R.drawable.ic_distance_white);
        boldAndColorTextView(activity, distance, isBlack);
        boldAndColorTextView(activity, distanceUnit, isBlack);

        //地址
        if(!TextUtils.isEmpty(info.address)) {
            address.setText(info.address);
            addressPanel.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE, not GONE, keeps the address row's space so the snapshot layout does not
            // shift.
            addressPanel.setVisibility(View.INVISIBLE);
        }
        //获取bitmap
        bitmap = getBitmapByView(watermarkLocationLeftView);
        // Allowed two thirds of the frame width and half its height, judged on a 260 by 90 dp
        // size.
        if(bitmap != null) {
            int w = Utils.dipDimensionInteger(260);
            int h = Utils.dipDimensionInteger(90);
            scale = scaleView(watermarkLocationLeftView, w, h, width, height, 0.66f, 0.5f);
            bitmap = BitmapHelper.scaleBitmap(scale, bitmap);
            setWatermarkImage(activity, waterMarkFrameLayout, bitmap, Gravity.LEFT | Gravity.BOTTOM, 0);
        }

        // 右下方水印：时间
        View watermarkLocationRightView = activity.findViewById(R.id.watermark_location_right);
        TextView title = (TextView)watermarkLocationRightView.findViewById(R.id.title);
        TextView time = (TextView)watermarkLocationRightView.findViewById(R.id.time);
        // info.time is formatted as year-month-day hour:minute, for example "2020-01-31 08:05".
        time.setText(DateUtils.getFormatDate("yyyy-MM-dd HH:mm", info.time));

        boldAndColorTextView(activity, title, isBlack);
        boldAndColorTextView(activity, time, isBlack);

        bitmap = getBitmapByView(watermarkLocationRightView);
        if(bitmap != null) {
            int w = Utils.dipDimensionInteger(95);
            int h = Utils.dipDimensionInteger(60);
            // Limited to a third of each dimension, judged on a 95 by 60 dp size.
            scale = scaleView(watermarkLocationRightView, w, h, width, height, 0.33f, 0.33f);
            bitmap = BitmapHelper.scaleBitmap(scale, bitmap);
            setWatermarkImage(activity, waterMarkFrameLayout, bitmap, Gravity.RIGHT | Gravity.BOTTOM, 0);
        }
    }

    /**
     * Refills both address and altitude from the stored location when either is missing; a stored
     * entry overwrites both fields together.
     */
    private static void resetAddress(RidingWatermarkInfo info) {
        // Missing means altitude equal to 0 or Double.MIN_VALUE, or an empty or null address.
        if(info != null && ((info.altitude == 0 || info.altitude == Double.MIN_VALUE) || TextUtils.isEmpty(info.address))) {
            Map<String, Object> map = getAddressAndAltitude();
            if(map != null) {
                info.address = (String)map.get("address");
                info.altitude = (Double)map.get("altitude");
            }
        }
    }

    /**
     * Layout for index 2: ride figures and an image in one bottom strip, centred horizontally.
     */
    private static void createWatermarkView0(Activity activity, FrameLayout waterMarkFrameLayout, RidingWatermarkInfo info
            , boolean isBlack) {
        int width = waterMarkFrameLayout.getWidth();
        int height = waterMarkFrameLayout.getHeight();

        float scale = 1.0f;

        //底部水印图片
        View watermarkBottomView = activity.findViewById(R.id.watermark_0);

        Bitmap bitmap = null;

        TextView distance = (TextView)watermarkBottomView.findViewById(R.id.distance);
        TextView distanceUnit = (TextView)watermarkBottomView.findViewById(R.id.distanceUnit);

        TextView avgspeed = (TextView)watermarkBottomView.findViewById(R.id.avgspeed);
        TextView avgspeedUnit = (TextView)watermarkBottomView.findViewById(R.id.avgspeedUnit);

        TextView durationtime = (TextView)watermarkBottomView.findViewById(R.id.durationtime);
        TextView durationtimeUnit = (TextView)watermarkBottomView.findViewById(R.id.durationtimeUnit);

        ImageView image = (ImageView)watermarkBottomView.findViewById(R.id.image);

        durationtime.setText(DateUtils.dateFormat((long)(info.durationtime * 1000)));
        avgspeed.setText(MathUtils.formatDouble((info.avgspeed * 3.6), true));
        distance.setText(MathUtils.formatDouble((info.distance / 1000), true));

        boldAndColorTextView(activity, distance, isBlack);
        boldAndColorTextView(activity, distanceUnit, isBlack);
        boldAndColorTextView(activity, avgspeed, isBlack);
        boldAndColorTextView(activity, avgspeedUnit, isBlack);
        boldAndColorTextView(activity, durationtime, isBlack);
        boldAndColorTextView(activity, durationtimeUnit, isBlack);

        // The image drawable is picked before the snapshot so the colour choice appears in the
        // captured bitmap.
        image.setImageResource(isBlack ? R.drawable.ic_watermark_0_black : R.drawable.ic_watermark_0_white);

        bitmap = getBitmapByView(watermarkBottomView);
        if(bitmap != null) {
            int w = Utils.dipDimensionInteger(360);
            int h = Utils.dipDimensionInteger(130);
            // Full frame width and a third of its height are allowed, judged on a 360 by 130 dp
            // size.
            scale = scaleView(watermarkBottomView, w, h, width, height, 1.0f, 0.33f);
            bitmap = BitmapHelper.scaleBitmap(scale, bitmap);
            setWatermarkImage(activity, waterMarkFrameLayout, bitmap, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0);
        }
    }

    /**
     * Layout for index 3: an image at top right and the ride figures at bottom left, each scaled
     * on its own.
     */
    private static void createWatermarkView1(Activity activity, FrameLayout waterMarkFrameLayout, RidingWatermarkInfo info
            , boolean isBlack) {
        int width = waterMarkFrameLayout.getWidth();
        int height = waterMarkFrameLayout.getHeight();

        float scale = 1.0f;

        //顶部水印图片
        ImageView topImageView = (ImageView)activity.findViewById(R.id.watermark_1_image);
        // The image resource must be set before getBitmapByView, which captures the view as it is
        // drawn at that moment.
        topImageView.setImageResource(isBlack ? R.drawable.ic_watermark_1_black : R.drawable.ic_watermark_1_white);

        Bitmap bitmap = null;

        bitmap = getBitmapByView(topImageView);
        if(bitmap != null) {
            int w = Utils.dipDimensionInteger(77.5f);
            int h = Utils.dipDimensionInteger(97);
            // A third of each frame dimension, judged on a 77.5 by 97 dp size.
            scale = scaleView(topImageView, w, h, width, height, 0.33f, 0.33f);
            bitmap = BitmapHelper.scaleBitmap(scale, bitmap);
            setWatermarkImage(activity, waterMarkFrameLayout, bitmap, Gravity.RIGHT | Gravity.TOP, 0);
        }

        //底部水印图片
        View watermarkBottomView = activity.findViewById(R.id.watermark_1);

        TextView distance = (TextView)watermarkBottomView.findViewById(R.id.distance);
        TextView distanceUnit = (TextView)watermarkBottomView.findViewById(R.id.distanceUnit);

        TextView avgspeed = (TextView)watermarkBottomView.findViewById(R.id.avgspeed);
        TextView avgspeedUnit = (TextView)watermarkBottomView.findViewById(R.id.avgspeedUnit);

        TextView durationtime = (TextView)watermarkBottomView.findViewById(R.id.durationtime);
        TextView durationtimeUnit = (TextView)watermarkBottomView.findViewById(R.id.durationtimeUnit);
        durationtime.setText(DateUtils.dateFormat((long)(info.durationtime * 1000)));
        avgspeed.setText(MathUtils.formatDouble((info.avgspeed * 3.6), true));
        distance.setText(MathUtils.formatDouble((info.distance / 1000), true));

        boldAndColorTextView(activity, distance, isBlack);
        boldAndColorTextView(activity, distanceUnit, isBlack);
        boldAndColorTextView(activity, avgspeed, isBlack);
        boldAndColorTextView(activity, avgspeedUnit, isBlack);
        boldAndColorTextView(activity, durationtime, isBlack);
        boldAndColorTextView(activity, durationtimeUnit, isBlack);

        bitmap = getBitmapByView(watermarkBottomView);
        if(bitmap != null) {
            int w = Utils.dipDimensionInteger(90);
            int h = Utils.dipDimensionInteger(135);
            // The figures may use 40 percent of the width and half the height, judged on a 90 by
            // 135 dp size.
            scale = scaleView(watermarkBottomView, w, h, width, height, 0.4f, 0.5f);
            bitmap = BitmapHelper.scaleBitmap(scale, bitmap);
            setWatermarkImage(activity, waterMarkFrameLayout, bitmap, Gravity.LEFT | Gravity.BOTTOM, 0);
        }
    }

    /**
     * Layout for index 4: ride figures and an image in one strip at bottom left.
     */
    private static void createWatermarkView2(Activity activity, FrameLayout waterMarkFrameLayout, RidingWatermarkInfo info
            , boolean isBlack) {
        int width = waterMarkFrameLayout.getWidth();
        int height = waterMarkFrameLayout.getHeight();

        float scale = 1.0f;

        //底部水印图片
        View watermarkBottomView = activity.findViewById(R.id.watermark_2);

        Bitmap bitmap = null;

        TextView distance = (TextView)watermarkBottomView.findViewById(R.id.distance);
        TextView distanceUnit = (TextView)watermarkBottomView.findViewById(R.id.distanceUnit);

        TextView avgspeed = (TextView)watermarkBottomView.findViewById(R.id.avgspeed);
        TextView avgspeedUnit = (TextView)watermarkBottomView.findViewById(R.id.avgspeedUnit);

        TextView durationtime = (TextView)watermarkBottomView.findViewById(R.id.durationtime);
        TextView durationtimeUnit = (TextView)watermarkBottomView.findViewById(R.id.durationtimeUnit);

        ImageView image = (ImageView)watermarkBottomView.findViewById(R.id.image);

        durationtime.setText(DateUtils.dateFormat((long)(info.durationtime * 1000)));
        avgspeed.setText(MathUtils.formatDouble((info.avgspeed * 3.6), true));
        distance.setText(MathUtils.formatDouble((info.distance / 1000), true));

        boldAndColorTextView(activity, distance, isBlack);
        boldAndColorTextView(activity, distanceUnit, isBlack);
        boldAndColorTextView(activity, avgspeed, isBlack);
        boldAndColorTextView(activity, avgspeedUnit, isBlack);
        boldAndColorTextView(activity, durationtime, isBlack);
        boldAndColorTextView(activity, durationtimeUnit, isBlack);

        image.setImageResource(isBlack ? R.drawable.ic_watermark_2_black : R.drawable.ic_watermark_2_white);

        bitmap = getBitmapByView(watermarkBottomView);
        if(bitmap != null) {
            int w = Utils.dipDimensionInteger(360);
            int h = Utils.dipDimensionInteger(85);
            // Same limits as index 2, full width and a third of the height, but judged on a
            // shorter 85 dp height.
            scale = scaleView(watermarkBottomView, w, h, width, height, 1.0f, 0.33f);
            bitmap = BitmapHelper.scaleBitmap(scale, bitmap);
            setWatermarkImage(activity, waterMarkFrameLayout, bitmap, Gravity.LEFT | Gravity.BOTTOM, 0);
        }
    }

    /**
     * Layout for index 5: an image at bottom right with the ride figures stacked directly above
     * it.
     */
    private static void createWatermarkView3(Activity activity, FrameLayout waterMarkFrameLayout, RidingWatermarkInfo info
            , boolean isBlack) {
        int width = waterMarkFrameLayout.getWidth();
        int height = waterMarkFrameLayout.getHeight();

        float scale = 1.0f;
        // Height of the scaled bottom image, used as the figures' bottom margin; stays 0 when that
        // image could not be captured.
        int bottomH = 0;

        //顶部水印图片
        ImageView topImageView = (ImageView)activity.findViewById(R.id.watermark_3_image);
        topImageView.setImageResource(isBlack ? R.drawable.ic_watermark_3_black : R.drawable.ic_watermark_3_white);

        Bitmap bitmap = null;

        bitmap = getBitmapByView(topImageView);
        if(bitmap != null) {
            int w = Utils.dipDimensionInteger(115.5f);
            int h = Utils.dipDimensionInteger(128);
            scale = scaleView(topImageView, w, h, width, height, 0.33f, 0.33f);
            bitmap = BitmapHelper.scaleBitmap(scale, bitmap);
            setWatermarkImage(activity, waterMarkFrameLayout, bitmap, Gravity.RIGHT | Gravity.BOTTOM, 0);
            // Example: a scaled image 300 pixels high puts the figures' lower edge 300 pixels
            // above the frame bottom.
            bottomH = bitmap.getHeight();
        }

        //底部水印图片
        View watermarkBottomView = activity.findViewById(R.id.watermark_3);

        TextView distance = (TextView)watermarkBottomView.findViewById(R.id.distance);
        TextView distanceUnit = (TextView)watermarkBottomView.findViewById(R.id.distanceUnit);

        TextView avgspeed = (TextView)watermarkBottomView.findViewById(R.id.avgspeed);
        TextView avgspeedUnit = (TextView)watermarkBottomView.findViewById(R.id.avgspeedUnit);

        TextView durationtime = (TextView)watermarkBottomView.findViewById(R.id.durationtime);
        TextView durationtimeUnit = (TextView)watermarkBottomView.findViewById(R.id.durationtimeUnit);
        durationtime.setText(DateUtils.dateFormat((long)(info.durationtime * 1000)));
        avgspeed.setText(MathUtils.formatDouble((info.avgspeed * 3.6), true));
        distance.setText(MathUtils.formatDouble((info.distance / 1000), true));

        boldAndColorTextView(activity, distance, isBlack);
        boldAndColorTextView(activity, distanceUnit, isBlack);
        boldAndColorTextView(activity, avgspeed, isBlack);
        boldAndColorTextView(activity, avgspeedUnit, isBlack);
        boldAndColorTextView(activity, durationtime, isBlack);
        boldAndColorTextView(activity, durationtimeUnit, isBlack);

        bitmap = getBitmapByView(watermarkBottomView);
        if(bitmap != null) {
            int w = Utils.dipDimensionInteger(70);
            int h = Utils.dipDimensionInteger(135);
            // The figures may use 40 percent of the width and half the height, judged on a 70 by
            // 135 dp size.
            scale = scaleView(watermarkBottomView, w, h, width, height, 0.4f, 0.5f);
            bitmap = BitmapHelper.scaleBitmap(scale, bitmap);
            setWatermarkImage(activity, waterMarkFrameLayout, bitmap, Gravity.RIGHT | Gravity.BOTTOM, bottomH);
        }
    }

    /**
     * Layout for index 6: ride figures and an image at bottom right, limited to half of each frame
     * dimension.
     */
    private static void createWatermarkView4(Activity activity, FrameLayout waterMarkFrameLayout, RidingWatermarkInfo info
            , boolean isBlack) {
        int width = waterMarkFrameLayout.getWidth();
        int height = waterMarkFrameLayout.getHeight();

        float scale = 1.0f;

        //底部水印图片
        View watermarkBottomView = activity.findViewById(R.id.watermark_4);

        Bitmap bitmap = null;

        TextView distance = (TextView)watermarkBottomView.findViewById(R.id.distance);
        TextView distanceUnit = (TextView)watermarkBottomView.findViewById(R.id.distanceUnit);

        TextView avgspeed = (TextView)watermarkBottomView.findViewById(R.id.avgspeed);
        TextView avgspeedUnit = (TextView)watermarkBottomView.findViewById(R.id.avgspeedUnit);

        TextView durationtime = (TextView)watermarkBottomView.findViewById(R.id.durationtime);
        TextView durationtimeUnit = (TextView)watermarkBottomView.findViewById(R.id.durationtimeUnit);

        ImageView image = (ImageView)watermarkBottomView.findViewById(R.id.image);

        durationtime.setText(DateUtils.dateFormat((long)(info.durationtime * 1000)));
        avgspeed.setText(MathUtils.formatDouble((info.avgspeed * 3.6), true));
        distance.setText(MathUtils.formatDouble((info.distance / 1000), true));

        boldAndColorTextView(activity, distance, isBlack);
        boldAndColorTextView(activity, distanceUnit, isBlack);
        boldAndColorTextView(activity, avgspeed, isBlack);
        boldAndColorTextView(activity, avgspeedUnit, isBlack);
        boldAndColorTextView(activity, durationtime, isBlack);
        boldAndColorTextView(activity, durationtimeUnit, isBlack);

        image.setImageResource(isBlack ? R.drawable.ic_watermark_4_black : R.drawable.ic_watermark_4_white);

        bitmap = getBitmapByView(watermarkBottomView);
        if(bitmap != null) {
            int w = Utils.dipDimensionInteger(150);
            int h = Utils.dipDimensionInteger(130);
            scale = scaleView(watermarkBottomView, w, h, width, height, 0.5f, 0.5f);
            bitmap = BitmapHelper.scaleBitmap(scale, bitmap);
            setWatermarkImage(activity, waterMarkFrameLayout, bitmap, Gravity.RIGHT | Gravity.BOTTOM, 0);
        }
    }

    /**
     * Layout for index 7: ride figures with the user's nickname and avatar over a colour-dependent
     * background at bottom right.
     */
    private static void createWatermarkView5(final Activity activity, FrameLayout waterMarkFrameLayout, RidingWatermarkInfo info
            , boolean isBlack) {
        int width = waterMarkFrameLayout.getWidth();
        int height = waterMarkFrameLayout.getHeight();

        float scale = 1.0f;

        //底部水印图片
        View watermarkBottomView = activity.findViewById(R.id.watermark_5);

        Bitmap bitmap = null;

        TextView distance = (TextView)watermarkBottomView.findViewById(R.id.distance);
        TextView distanceUnit = (TextView)watermarkBottomView.findViewById(R.id.distanceUnit);

        TextView avgspeed = (TextView)watermarkBottomView.findViewById(R.id.avgspeed);
        TextView avgspeedUnit = (TextView)watermarkBottomView.findViewById(R.id.avgspeedUnit);

        TextView durationtime = (TextView)watermarkBottomView.findViewById(R.id.durationtime);
        TextView durationtimeUnit = (TextView)watermarkBottomView.findViewById(R.id.durationtimeUnit);

        TextView name = (TextView)watermarkBottomView.findViewById(R.id.name);
        final StyleAvatarView avatar = (StyleAvatarView)watermarkBottomView.findViewById(R.id.avatar);

        durationtime.setText(DateUtils.dateFormat((long)(info.durationtime * 1000)));
        avgspeed.setText(MathUtils.formatDouble((info.avgspeed * 3.6), true));
        distance.setText(MathUtils.formatDouble((info.distance / 1000), true));
        name.setText(SessionManage.getNickname());

        // A cached avatar from an earlier download is shown at once, so the snapshot taken below
        // can include it even if a new download is still running.
        if(avatarBitmap != null) {
            avatar.setAvatarBitmap(avatarBitmap);
        }
        // Setting the URL starts a load handled by StyleAvatarView; its result only refreshes the
        // static cache and does not redraw this overlay.
        if(!TextUtils.isEmpty(SessionManage.getUserImg())) {
            avatar.setAvatarUrl(SessionManage.getUserImg());
            avatar.setImgDownLoadListener(new StyleAvatarView.OnImgDownloadListener() {
                @Override
                public void onSuccess(Drawable drawable) {
                    // The cache is replaced on each successful download and kept for the next
                    // call.
                    avatarBitmap = BitmapHelper.drawable2Bitmap(drawable);
                }
            });
        }

        boldAndColorTextView(activity, distance, isBlack);
        boldAndColorTextView(activity, distanceUnit, isBlack);
        boldAndColorTextView(activity, avgspeed, isBlack);
        boldAndColorTextView(activity, avgspeedUnit, isBlack);
        boldAndColorTextView(activity, durationtime, isBlack);
        boldAndColorTextView(activity, durationtimeUnit, isBlack);

        // The background drawable carries the colour choice and must be set before the snapshot.
        watermarkBottomView.setBackgroundResource(isBlack ? R.drawable.ic_watermark_5_black : R.drawable.ic_watermark_5_white);

        bitmap = getBitmapByView(watermarkBottomView);
        if(bitmap != null) {
            int w = Utils.dipDimensionInteger(143);
            int h = Utils.dipDimensionInteger(166);
            // Half of each frame dimension, judged on a 143 by 166 dp size.
            scale = scaleView(watermarkBottomView, w, h, width, height, 0.5f, 0.5f);
            bitmap = BitmapHelper.scaleBitmap(scale, bitmap);
            setWatermarkImage(activity, waterMarkFrameLayout, bitmap, Gravity.RIGHT | Gravity.BOTTOM, 0);
        }
    }

    /**
     * Null context or view makes this a no-op; otherwise the text colour and the paint's fake-bold
     * flag are set.
     */
    public static void boldAndColorTextView(Context context, TextView tv, boolean isBlack) {
        if(context == null) return;
        if(tv == null) return;

        // isBlack true picks the black colour resource, false the white one.
        tv.setTextColor(context.getResources().getColor(isBlack ? R.color.common_black : R.color.common_white));
        tv.getPaint().setFakeBoldText(true);
    }

    /**
     * Scales a base size in dp: size 14 with scale 0.5 sets 7 dp; a null view is ignored.
     */
    private static void changeTextSize(TextView tv, float scale, int size) {
        if(tv != null) {
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size * scale);
        }
    }

    //预加载各水印视图的数据
    public static void preloadWatermarkView(Activity activity, RidingWatermarkInfo info) {
        // Fills every layout that createWatermarkView later captures with the ride data, using
        // white images and no text colouring; nothing is captured or added to a frame here.
        if(activity == null) return;
        if(info == null) return;

        //顶部水印：位置
        resetAddress(info);
        View watermarkLocationTopView = activity.findViewById(R.id.watermark_location_top);
        ImageView watermarkImageView = (ImageView)watermarkLocationTopView.findViewById(R.id.watermark);
        TextView altitude = (TextView)watermarkLocationTopView.findViewById(R.id.altitude);

        // The same altitude rule as the location layout: 0 or Double.MIN_VALUE leaves the text
        // empty.
        if(info.altitude != 0 && info.altitude != Double.MIN_VALUE) {
            altitude.setText("当前海拔" + info.altitude + "m");

            TextPaint tp = altitude.getPaint();
            tp.setFakeBoldText(true);
        } else {
            altitude.setText("");
        }

        // 左边水印：详细信息
        View watermarkLocationLeftView = activity.findViewById(R.id.watermark_location_left);

        View addressPanel = watermarkLocationLeftView.findViewById(R.id.addressPanel);
        ImageView addressIcon = (ImageView)watermarkLocationLeftView.findViewById(R.id.addressIcon);
        TextView address = (TextView)watermarkLocationLeftView.findViewById(R.id.address);

        ImageView durationtimeIcon = (ImageView)watermarkLocationLeftView.findViewById(R.id.durationtimeIcon);
        TextView durationtime = (TextView)watermarkLocationLeftView.findViewById(R.id.durationtime);

        ImageView avgspeedIcon = (ImageView)watermarkLocationLeftView.findViewById(R.id.avgspeedIcon);
        TextView avgspeed = (TextView)watermarkLocationLeftView.findViewById(R.id.avgspeed);
        TextView avgspeedUnit = (TextView)watermarkLocationLeftView.findViewById(R.id.avgspeedUnit);

        ImageView distanceIcon = (ImageView)watermarkLocationLeftView.findViewById(R.id.distanceIcon);
        TextView distance = (TextView)watermarkLocationLeftView.findViewById(R.id.distance);
        TextView distanceUnit = (TextView)watermarkLocationLeftView.findViewById(R.id.distanceUnit);

        //填充数据
        durationtime.setText(DateUtils.dateFormat((long)(info.durationtime * 1000)));
        avgspeed.setText(MathUtils.formatDouble((info.avgspeed * 3.6), true));
        distance.setText(MathUtils.formatDouble((info.distance / 1000), true));

        //地址
        if(!TextUtils.isEmpty(info.address)) {
            // INVISIBLE when there is no address, matching createWatermarkViewLocation so the
            // panel's size stays the same.
            address.setText(info.address);
            addressPanel.setVisibility(View.VISIBLE);
        } else {
            addressPanel.setVisibility(View.INVISIBLE);
        }

        // 右下方水印：时间
        View watermarkLocationRightView = activity.findViewById(R.id.watermark_location_right);
        TextView title = (TextView)watermarkLocationRightView.findViewById(R.id.title);
        TextView time = (TextView)watermarkLocationRightView.findViewById(R.id.time);
        time.setText(DateUtils.getFormatDate("yyyy-MM-dd HH:mm", info.time));

        //底部水印1
        View watermarkBottomView = activity.findViewById(R.id.watermark_0);

        TextView distance1 = (TextView)watermarkBottomView.findViewById(R.id.distance);
        TextView distanceUnit1 = (TextView)watermarkBottomView.findViewById(R.id.distanceUnit);

        TextView avgspeed1 = (TextView)watermarkBottomView.findViewById(R.id.avgspeed);
        TextView avgspeedUnit1 = (TextView)watermarkBottomView.findViewById(R.id.avgspeedUnit);

        TextView durationtime1 = (TextView)watermarkBottomView.findViewById(R.id.durationtime);
        TextView durationtimeUnit1 = (TextView)watermarkBottomView.findViewById(R.id.durationtimeUnit);

        ImageView image = (ImageView)watermarkBottomView.findViewById(R.id.image);

        durationtime1.setText(DateUtils.dateFormat((long)(info.durationtime * 1000)));
        avgspeed1.setText(MathUtils.formatDouble((info.avgspeed * 3.6), true));
        distance1.setText(MathUtils.formatDouble((info.distance / 1000), true));

        //顶部水印2
        ImageView topImageView = (ImageView)activity.findViewById(R.id.watermark_1_image);
        // Every image here is set to its white drawable; createWatermarkView sets the chosen
        // colour again before capturing.
        topImageView.setImageResource(R.drawable.ic_watermark_1_white);

        //底部水印2
        View watermarkBottomView1 = activity.findViewById(R.id.watermark_1);

        TextView distance2 = (TextView)watermarkBottomView1.findViewById(R.id.distance);
        TextView distanceUnit2 = (TextView)watermarkBottomView1.findViewById(R.id.distanceUnit);

        TextView avgspeed2 = (TextView)watermarkBottomView1.findViewById(R.id.avgspeed);
        TextView avgspeedUnit2 = (TextView)watermarkBottomView1.findViewById(R.id.avgspeedUnit);

        TextView durationtime2 = (TextView)watermarkBottomView1.findViewById(R.id.durationtime);
        TextView durationtimeUnit2 = (TextView)watermarkBottomView1.findViewById(R.id.durationtimeUnit);
        durationtime2.setText(DateUtils.dateFormat((long)(info.durationtime * 1000)));
        avgspeed2.setText(MathUtils.formatDouble((info.avgspeed * 3.6), true));
        distance2.setText(MathUtils.formatDouble((info.distance / 1000), true));

        //底部水印3
        View watermarkBottomView2 = activity.findViewById(R.id.watermark_2);

        TextView distance3 = (TextView)watermarkBottomView2.findViewById(R.id.distance);
        TextView distanceUnit3 = (TextView)watermarkBottomView2.findViewById(R.id.distanceUnit);

        TextView avgspeed3 = (TextView)watermarkBottomView2.findViewById(R.id.avgspeed);
        TextView avgspeedUnit3 = (TextView)watermarkBottomView2.findViewById(R.id.avgspeedUnit);

        TextView durationtime3 = (TextView)watermarkBottomView2.findViewById(R.id.durationtime);
        TextView durationtimeUnit3 = (TextView)watermarkBottomView2.findViewById(R.id.durationtimeUnit);

        ImageView image1 = (ImageView)watermarkBottomView2.findViewById(R.id.image);

        durationtime3.setText(DateUtils.dateFormat((long)(info.durationtime * 1000)));
        avgspeed3.setText(MathUtils.formatDouble((info.avgspeed * 3.6), true));
        distance3.setText(MathUtils.formatDouble((info.distance / 1000), true));

        // The index 4 layout's image gets its white default, like the others.
        image1.setImageResource(R.drawable.ic_watermark_2_white);

        //顶部水印4
        ImageView topImageView1 = (ImageView)activity.findViewById(R.id.watermark_3_image);
        // The index 5 top image gets its white default before any colour choice.
        topImageView1.setImageResource(R.drawable.ic_watermark_3_white);

        //底部水印4
        View watermarkBottomView3 = activity.findViewById(R.id.watermark_3);

        TextView distance4 = (TextView)watermarkBottomView3.findViewById(R.id.distance);
        TextView distanceUnit4 = (TextView)watermarkBottomView3.findViewById(R.id.distanceUnit);

        TextView avgspeed4 = (TextView)watermarkBottomView3.findViewById(R.id.avgspeed);
        TextView avgspeedUnit4 = (TextView)watermarkBottomView3.findViewById(R.id.avgspeedUnit);

        TextView durationtime4 = (TextView)watermarkBottomView3.findViewById(R.id.durationtime);
        TextView durationtimeUnit4 = (TextView)watermarkBottomView3.findViewById(R.id.durationtimeUnit);

        durationtime4.setText(DateUtils.dateFormat((long)(info.durationtime * 1000)));
        avgspeed4.setText(MathUtils.formatDouble((info.avgspeed * 3.6), true));
        distance4.setText(MathUtils.formatDouble((info.distance / 1000), true));

        //底部水印5
        View watermarkBottomView4 = activity.findViewById(R.id.watermark_4);

        TextView distance5 = (TextView)watermarkBottomView4.findViewById(R.id.distance);
        TextView distanceUnit5 = (TextView)watermarkBottomView4.findViewById(R.id.distanceUnit);

        TextView avgspeed5 = (TextView)watermarkBottomView4.findViewById(R.id.avgspeed);
        TextView avgspeedUnit5 = (TextView)watermarkBottomView4.findViewById(R.id.avgspeedUnit);

        TextView durationtime5 = (TextView)watermarkBottomView4.findViewById(R.id.durationtime);
        TextView durationtimeUnit5 = (TextView)watermarkBottomView4.findViewById(R.id.durationtimeUnit);

        ImageView image3 = (ImageView)watermarkBottomView4.findViewById(R.id.image);

        durationtime5.setText(DateUtils.dateFormat((long)(info.durationtime * 1000)));
        avgspeed5.setText(MathUtils.formatDouble((info.avgspeed * 3.6), true));
        distance5.setText(MathUtils.formatDouble((info.distance / 1000), true));

        // The index 6 layout's image gets its white default, like the others.
        image3.setImageResource(R.drawable.ic_watermark_4_white);

        //底部水印6
        View watermarkBottomView5 = activity.findViewById(R.id.watermark_5);

        TextView distance6 = (TextView)watermarkBottomView5.findViewById(R.id.distance);
        TextView distanceUnit6 = (TextView)watermarkBottomView5.findViewById(R.id.distanceUnit);

        TextView avgspeed6 = (TextView)watermarkBottomView5.findViewById(R.id.avgspeed);
        TextView avgspeedUnit6 = (TextView)watermarkBottomView5.findViewById(R.id.avgspeedUnit);

        TextView durationtime6 = (TextView)watermarkBottomView5.findViewById(R.id.durationtime);
        TextView durationtimeUnit6 = (TextView)watermarkBottomView5.findViewById(R.id.durationtimeUnit);

        TextView name = (TextView)watermarkBottomView5.findViewById(R.id.name);
        final StyleAvatarView avatar = (StyleAvatarView)watermarkBottomView5.findViewById(R.id.avatar);

        durationtime6.setText(DateUtils.dateFormat((long)(info.durationtime * 1000)));
        avgspeed6.setText(MathUtils.formatDouble((info.avgspeed * 3.6), true));
        distance6.setText(MathUtils.formatDouble((info.distance / 1000), true));
        name.setText(SessionManage.getNickname());

        // The avatar starts from its default drawable and selector so a snapshot taken before the
        // download finishes still shows an image.
        avatar.setDefaultAvatarDrawable();
        avatar.setDefaultAvatarSelector();
        if(!TextUtils.isEmpty(SessionManage.getUserImg())) {
            // A new DrawablePullover is attached before the URL is set, and the download result
            // fills avatarBitmap for createWatermarkView5 to reuse.
            avatar.setDrawablePullover(new DrawablePullover());
            avatar.setAvatarUrl(SessionManage.getUserImg());
            avatar.setImgDownLoadListener(new StyleAvatarView.OnImgDownloadListener() {
                @Override
                public void onSuccess(Drawable drawable) {
                    // Same cache write as in createWatermarkView5; whichever download finishes
                    // last wins.
                    avatarBitmap = BitmapHelper.drawable2Bitmap(drawable);
                }
            });
        }

        // The index 7 background starts as white and is replaced if the black option is chosen at
        // capture time.
        watermarkBottomView5.setBackgroundResource(R.drawable.ic_watermark_5_white);
    }
}
