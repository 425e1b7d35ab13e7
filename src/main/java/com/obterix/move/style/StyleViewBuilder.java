/*
 * Keeps the app-wide zone configuration in a static field and gives lookups that fall back to
 * empty, false or built-in values until it is loaded. The configuration is read through
 * DataPullover from a file on storage. If that file is missing or a fresh copy is forced, the
 * bundled zone.cfg asset is first copied there on a background thread. A failed cache read falls
 * back to a network pull. Each instance builds FormView subclasses by reflection from a lazily
 * filled enum-to-class map, on the main thread only. It also tracks the views pushed to it until
 * recycle marks and drops them.
 */
package com.obterix.move.style;

import android.content.Context;
import android.text.TextUtils;

import com.obterix.move.ApplicationInit;
import com.obterix.move.RequestConst;
import com.obterix.move.netprotocol.NdDataConst;
import com.obterix.move.netprotocol.ReleaseInfoData;
import com.obterix.move.netprotocol.ZoneConfigData;
import com.obterix.move.pullover.DataPullover;
import com.obterix.move.pullover.OnPullDataListener;
import com.obterix.move.style.view.FormView;
import com.obterix.move.style.view.StyleBannerFormView;
import com.obterix.move.style.view.StyleBestInfoFormView;
import com.obterix.move.style.view.StyleChallengeFormView;
import com.obterix.move.style.view.StyleChallengeUserFormView;
import com.obterix.move.style.view.StyleCommentFormView;
import com.obterix.move.style.view.StyleFollowFormView;
import com.obterix.move.style.view.StyleHintFormView;
import com.obterix.move.style.view.StyleHotInfoFormView;
import com.obterix.move.style.view.StylePraiseUsersFormView;
import com.obterix.move.style.view.StyleRidingDynamicFormView;
import com.obterix.move.style.view.StyleRoadFormView;
import com.obterix.move.style.view.StyleSearchFormView;
import com.obterix.move.style.view.StyleTitleFormView;
import com.obterix.move.style.view.StyleTrailFormView;
import com.obterix.move.util.FileUtil;
import com.obterix.move.util.Log;
import com.obterix.move.util.URLEmender;
import com.obterix.move.util.Utils;
import com.obterix.move.util.storage.StorageUtils;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 样式View 构建
 */

public class StyleViewBuilder {

	/**
	 * Relative path; getZoneConfigDataFilePath turns it into an absolute storage path.
	 */
	public static final String PATH_ZONE_CONFIG_DATA = "download/__zone.cfg";
	
	/**
	 * Read by every static getter and null until a pull succeeds. It is set from whichever thread
	 * delivers the pull callback.
	 */
	private static ZoneConfigData sZoneConfigData;
	private static ReleaseInfoData sReleaseInfoData;
	/**
	 * Shared by all instances and filled once, on the first getFormStyleMapping call.
	 */
	private static HashMap<Enum<?>, Class<? extends FormView>> sFormStyleMapping;
	
	/**
	 * Holds only views that had a parent when pushed; recycle empties it.
	 */
	private ArrayList<FormView> mViewCache = new ArrayList<FormView>();
	
	/************** 配置信息  *****************/
	
	/**
	 * 初始化区配置文件，先从下载下来的取，如果取不到，取应用中的zone.cfg
	 */
	public static void initZoneConfigCacheData(final DataPullover dataPullover, final boolean needCopyZone, final OnPullDataListener<ZoneConfigData> listener) {
		final String dataFilePath = getZoneConfigDataFilePath();
		File zoneFile = new File(dataFilePath);
		// With the file present and no forced copy, the cache pull starts at once on the caller's
		// thread. Otherwise, for example on a first run with no file, the asset is copied first on
		// a new thread.
		if(zoneFile.exists() && !needCopyZone) {
			pullZoneConfigCacheData(dataPullover, dataFilePath, listener);
		} else {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					File zoneFile=new File(dataFilePath);
					// A forced copy deletes the existing file so that the asset version is written
					// in its place.
					if(needCopyZone&&zoneFile.exists()&&zoneFile.isFile()){
						zoneFile.delete();
					}
					FileUtil.copyFromAssets(ApplicationInit.baseContext, "zone.cfg", dataFilePath, false);
					// Any exception from the pull is logged, so the background thread ends without
					// propagating it.
					try {
						pullZoneConfigCacheData(dataPullover, dataFilePath, listener);
					} catch (Exception e) {
						Log.e(e);
					}
				}
			}).start();
		}
	}
	
	/**
	 * 初始化区配置文件
	 */
	public static void initZoneConfigData(final DataPullover dataPullover, final boolean needCopyZone, final OnPullDataListener<ZoneConfigData> listener) {
		// Same flow as initZoneConfigCacheData, except the final step pulls from the network URL
		// rather than reading the file as cache.
		final String dataFilePath = getZoneConfigDataFilePath();
		File zoneFile = new File(dataFilePath);
		if(zoneFile.exists() && !needCopyZone) {
			pullZoneConfigData(dataPullover, dataFilePath, listener);
		} else {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					File zoneFile=new File(dataFilePath);
					if(needCopyZone&&zoneFile.exists()&&zoneFile.isFile()){
						zoneFile.delete();
					}
					FileUtil.copyFromAssets(ApplicationInit.baseContext, "zone.cfg", dataFilePath, false);
					try {
						pullZoneConfigData(dataPullover, dataFilePath, listener);
					} catch (Exception e) {
						Log.e(e);
					}
				}
			}).start();
		}
	}
	
	private static void pullZoneConfigCacheData(final DataPullover dataPullover, final String dataFilePath, final OnPullDataListener<ZoneConfigData> listener) {
		if(dataPullover != null) {
			// On success the static field is set before the listener runs, so the listener can
			// already call getZoneConfigData.
			dataPullover.pullCacheData(DataPullover.Protocol.ACT, ZoneConfigData.class, null, dataFilePath, true, new OnPullDataListener<ZoneConfigData>() {

				@Override
				public void onPulled(ZoneConfigData ndData, DataPullover.PullFlag flag) {
					setZoneConfigData(ndData);
					if(listener != null) {
						listener.onPulled(ndData, flag);
					}
				}

				@Override
				public void onError(int errorCode, DataPullover.PullFlag flag) {
					if(listener != null) {
						listener.onError(errorCode, flag);
					}
					// After the caller hears the error, a network pull runs with no listener. Its
					// result only updates the static field.
					pullZoneConfigData(dataPullover, dataFilePath, null);
				}
			});
		}
	}
	
	private static void pullZoneConfigData(final DataPullover dataPullover, final String dataFilePath, final OnPullDataListener<ZoneConfigData> listener) {
		if(dataPullover != null) {
			String url = getZoneConfigDataUrl();
			// The URL comes from getZoneConfigDataUrl, and dataFilePath is handed on with it.
			// Success stores the data the same way as the cache path does.
			dataPullover.pullNdData(DataPullover.Protocol.ACT, url, ZoneConfigData.class, null, dataFilePath, new OnPullDataListener<ZoneConfigData>() {

				@Override
				public void onPulled(ZoneConfigData ndData, DataPullover.PullFlag flag) {
					setZoneConfigData(ndData);
					if(listener != null) {
						listener.onPulled(ndData, flag);
					}
				}

				@Override
				public void onError(int errorCode, DataPullover.PullFlag flag) {
					if(listener != null) {
						listener.onError(errorCode, flag);
					}
				}
			}, false);
		}
	}
	
	public static ZoneConfigData getZoneConfigData() {
		return sZoneConfigData;
	}
	
	public static void setZoneConfigData(ZoneConfigData ndData) {
		sZoneConfigData = ndData;
	}
	
	public static String getUrlByKey(String mark) {
		// Gives an empty string, not null, while no configuration is loaded.
		return getZoneConfigData() != null? getZoneConfigData().getUrlByKey(mark):"";
	}
	
	/**
	 * 获取区配置文件地址
	 */
	public static String getZoneConfigDataUrl() {
		// Common request parameters are added to the zone path by URLEmender.
		return URLEmender.appendParams(RequestConst.URL_PATH_ZONE);
	}
	
	public static String getZoneConfigDataFilePath() {
		return StorageUtils.getAbsolutePathIgnoreExist(PATH_ZONE_CONFIG_DATA);
	}
	
	/**
	 * 获取Kuid
	 */
	public static String getKuid() {
		// Empty string when no configuration is loaded.
		return sZoneConfigData != null?sZoneConfigData.getKuid():"";
	}
	
	/**
	 * 判断是否是Kuid
	 */
	public static boolean isKuid(String uid) {
		// Any uid is reported as not matching while no configuration is loaded.
		return sZoneConfigData != null? sZoneConfigData.isKuid(uid):false;
	}
	/**
	 * 是否需要广告
	 */
	public static boolean needAd() {
		// Ads are needed only when a configuration is loaded and closeAd is not 1. For example,
		// closeAd 0 gives true, and no configuration gives false.
		return sZoneConfigData != null?sZoneConfigData.closeAd != 1:false;
	}
	
	public static String getFacebackTip(){
		// Uses the fixed built-in notice text when no configuration is loaded or its tip is empty.
		return sZoneConfigData !=null && !TextUtils.isEmpty(sZoneConfigData.tip)?sZoneConfigData.tip:"声明：我司酷骑app只是一款单车骑行轨迹记录与分享的应用，不是共享单车的酷骑，不是共享单车的酷骑，不是共享单车的酷骑，重要的事情说三遍！请共享单车用户仔细辨别！如有疑问，可进一步联系客服QQ：1234567890";
	}
	/************** 配置信息 *******************/
	
	
	
	public <E> FormView obtainStyleView(Context context, E entity,Enum<?>  formStyle){
		FormView fView = null;
		// Returns null if entity is null or the call is off the main thread. The entity is only
		// checked, never passed to the view.
		if(entity != null && Utils.isRunningInMainThread()){
			fView = newFormViewInstance(context, formStyle);
		}
		return fView;
	}
	
	private FormView newFormViewInstance(Context context,Enum<?> formStyle){
		FormView fView = null;
		if(context != null && Utils.isRunningInMainThread()){
			// A style with no entry in the map leaves the result null.
			Class<? extends FormView> clazz = getFormStyleMapping().get(formStyle);
			if(clazz != null){
				try {
					// Each mapped class needs a public constructor taking a single Context. A
					// missing one is logged at debug level, other reflection failures at error
					// level, and all of them return null.
					Constructor<? extends FormView> constructor = clazz.getConstructor(Context.class);
					if(constructor != null){
						fView = constructor.newInstance(context);
					}
				} catch (SecurityException e) {
					Log.e(e);
				} catch (IllegalArgumentException e) {
					Log.e(e);
				} catch (NoSuchMethodException e) {
					Log.d(e);
				} catch (InstantiationException e) {
					Log.e(e);
				} catch (IllegalAccessException e) {
					Log.e(e);
				} catch (InvocationTargetException e) {
					Log.e(e);
				}

			}
		}
		return fView;
	}

	private boolean checkFormView(FormView fView)  {
		// Views not attached to a parent are never cached, so recycle never reaches them.
		return fView != null && fView.getParent() != null;
	}

	public void pushViews(FormView ... fViews){
		// Null entries and detached views are skipped silently.
		if(mViewCache != null && fViews!= null && fViews.length > 0){
			for(FormView fView :  fViews){
				if(checkFormView(fView)){
					mViewCache.add(fView);
				}
			}
		}
	}


	public void recycle(){
		if(mViewCache != null){
			for(FormView fView :  mViewCache){
				if(fView != null){
					// Every cached view is flagged recycled before the list is cleared, so later
					// pushes start from empty.
					fView.setRecycledFlag();
				}
			}
			mViewCache.clear();
		}
	}

	private HashMap<Enum<?>, Class<? extends FormView>> getFormStyleMapping(){
		if(sFormStyleMapping == null){
			// Fifteen styles are mapped. An entry added here must name a FormView subclass with
			// the Context constructor that newFormViewInstance looks up.
			sFormStyleMapping = new HashMap<Enum<?>, Class<? extends FormView>>();
			sFormStyleMapping.put(NdDataConst.FormStyle.RIDING_DYNAMIC, StyleRidingDynamicFormView.class);
			sFormStyleMapping.put(NdDataConst.FormStyle.FOLLOW_LIST, StyleFollowFormView.class);

			sFormStyleMapping.put(NdDataConst.FormStyle.HINT, StyleHintFormView.class);
			
			sFormStyleMapping.put(NdDataConst.FormStyle.TRAIL_LIST, StyleTrailFormView.class);
			sFormStyleMapping.put(NdDataConst.FormStyle.PRAISE_USERS, StylePraiseUsersFormView.class);
			sFormStyleMapping.put(NdDataConst.FormStyle.COMMENT_LIST, StyleCommentFormView.class);
			sFormStyleMapping.put(NdDataConst.FormStyle.BANNER_LIST, StyleBannerFormView.class);
			sFormStyleMapping.put(NdDataConst.FormStyle.SEARCH_LIST,StyleSearchFormView.class);
			//活动
			sFormStyleMapping.put(NdDataConst.FormStyle.CHALLENGE_LIST,StyleChallengeFormView.class);
			
			sFormStyleMapping.put(NdDataConst.FormStyle.CHALLENGE_USER_LIST,StyleChallengeUserFormView.class);
			
			sFormStyleMapping.put(NdDataConst.FormStyle.HOT_INFO_LIST,StyleHotInfoFormView.class);
			
			sFormStyleMapping.put(NdDataConst.FormStyle.TITLE,StyleTitleFormView.class);
			
			sFormStyleMapping.put(NdDataConst.FormStyle.BEST_INFO_LIST,StyleBestInfoFormView.class);
			
			sFormStyleMapping.put(NdDataConst.FormStyle.BEST_ROAD_LIST,StyleRoadFormView.class);
		}
		return sFormStyleMapping;
	}
	
	public static ArrayList<ZoneConfigData.AltitudeItem> getAltitudeS(){
		// Returns null, not an empty list, while no configuration is loaded.
		return sZoneConfigData != null?sZoneConfigData.AltitudeS:null;
	}
	
}
