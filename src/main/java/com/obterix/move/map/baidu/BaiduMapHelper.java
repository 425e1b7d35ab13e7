/*
 * Static helpers around the Baidu map SDK: SDK setup, map type and UI configuration, map
 * snapshots, and reverse geocoding of a coordinate. A snapshot is cropped to a full-width band
 * centred vertically, saved as a timestamped PNG, and reported through MapScreenShotListener.
 * Reverse geocoding comes in two forms that fill the same three-slot array (city name, area code,
 * address). One is a blocking XML web request that returns the array; the other is an SDK GeoCoder
 * search that hands the array to OnReverseGeoCoderListener.
 */
package com.obterix.move.map.baidu;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.LogoPosition;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.obterix.move.R;
import com.obterix.move.download.DownloadFactory;
import com.obterix.move.download.DownloadHelper;
import com.obterix.move.setting.SettingContent;
import com.obterix.move.util.DomUtils;
import com.obterix.move.util.Log;
import com.obterix.move.util.Utils;
import com.obterix.move.util.storage.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BaiduMapHelper {

	/**
	 * 初始化百度地图SDK
	 */
	public static void initialize(Context context) {
		SDKInitializer.initialize(context);
	}

	/**
	 * A mapType of zero or below is ignored, and the type is set only when it differs from the
	 * current one.
	 */
	public static void changeMapType(BaiduMap map, int mapType) {
		if (map != null && mapType > 0 && map.getMapType() != mapType) {
			map.setMapType(mapType);
		}
	}

	/**
	 * 设置是否显示定位图层
	 * @param isEnabled 是否显示
	 * 
	 */
	public static void setMyLocationEnabled(BaiduMap map, boolean isEnabled) {
		if (map != null) {
			map.setMyLocationEnabled(isEnabled);
		}
	}

	public static void initUiSetting(MapView mapView, boolean isDefaultMapType, boolean myLocationEnabled) {
		if (mapView != null) {
			mapView.showScaleControl(false);  //比例尺
			mapView.setLogoPosition(LogoPosition.logoPostionleftBottom);
			mapView.showZoomControls(false);  //放大 缩小按钮
			BaiduMap map = mapView.getMap();
			// When the default type is not requested, the type comes from the stored user setting.
			int mapTypeId = isDefaultMapType ? BaiduMap.MAP_TYPE_NORMAL : SettingContent.getInstance().getMapType();
			map.setMapType(mapTypeId);
			//定位图层
			map.setMyLocationEnabled(myLocationEnabled);
			// FOLLOWING keeps the map centred on the user's position, and the given drawable is
			// used as the position marker.
			MyLocationConfiguration config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.FOLLOWING,
					true, 
					BitmapDescriptorFactory.fromResource(R.drawable.ic_middle)    //自定义MyLocation 覆盖物
			);  
			map.setMyLocationConfigeration(config);  //定位图层显示方式
			
			/*** 百度地图UI控制 */
			UiSettings uiSettings = map.getUiSettings() ;  
			uiSettings.setCompassEnabled(false);  //指南针
			uiSettings.setRotateGesturesEnabled(true);  //旋转
			uiSettings.setScrollGesturesEnabled(true);  //拖动
			uiSettings.setOverlookingGesturesEnabled(false);  //俯视
			uiSettings.setZoomGesturesEnabled(true);  //缩放
		}
	}
	
	
	/**
	 * 地图截屏，截取中间部分保存为png
	 * 
	 * @param map
	 * @param listener
	 * @param width
	 * @param height
	 */
	public static void mapScreenShot(final BaiduMap map, final MapScreenShotListener listener, final int width, final int height) {
		if(map != null) {
			Log.e("mapScreenShot");
			/**
			 * 对地图进行截屏,结果在监听中返回
			 */
			map.snapshot(new BaiduMap.SnapshotReadyCallback() {
				public void onSnapshotReady(Bitmap bitmap) {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
					if(bitmap == null) {
						if(listener != null) {
							listener.fail();
						}
						return;
					}
					try {
						int bmwidth = bitmap.getWidth();
						// The crop keeps the snapshot's full width, and its height is derived from
						// the requested width and height.
						int bmheight = Utils.getRealHeight(bmwidth, width, height);
						FileOutputStream fos = null;
						// This centres the crop vertically: a 1080-pixel snapshot cropped to 600
						// starts at y = 240. A crop taller than the snapshot makes createBitmap
						// throw, which ends in fail() below.
						int starty = (bitmap.getHeight() - bmheight) / 2;
						Bitmap b = Bitmap.createBitmap(bitmap, 0, starty, bmwidth, bmheight);
						// File names have one-second resolution, so two shots taken in the same
						// second write to the same path.
						String fileName = sdf.format(new Date());
						String fileDir = StorageUtils.getAbsolutePath("/screenshot/", StorageUtils.DEFAULT_FILE_SIZE);
						File file = new File(fileDir);
						if (!file.exists()) {
							file.mkdirs();
						}
						String filePath = fileDir + fileName + ".png";
						fos = new FileOutputStream(filePath);
						// The compress result alone decides between success and fail. Flush and
						// close are guarded separately, so close still runs if flush throws.
						boolean resule = b.compress(Bitmap.CompressFormat.PNG, 100, fos);
						try {
							fos.flush();
						} catch (IOException e) {
							e.printStackTrace();
						}
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						Log.e(resule ? "截屏成功 " : "截屏失败 ");
						if(listener != null) {
							if(resule) {
								// The listener receives the cropped bitmap, not the full snapshot.
								listener.success(filePath, b);
							} else {
								listener.fail();
							}
						}
					} catch(Exception e) {
						Log.e(e);
						if(listener != null) {
							listener.fail();
						}
					}
				}
			});
		}
	}

	/**
	 * Neither method is called when the map passed to mapScreenShot is null.
	 */
	public static interface MapScreenShotListener {
		void success(String filePath, Bitmap bitmap);
		void fail();
	}
	
	
	/**
	 * Blocks on a network request, so it must not run on the UI thread. It always returns three
	 * strings, all empty when there is no connection, when the download or parse fails, or when
	 * the status is not "0".
	 */
	public static String[] getCityFronLatlng(double latitude, double longitude) {
		String[] resultStr = {"", "", ""};//0=CityName 1=AreaCode 2=Address
		if(DownloadHelper.isConnected()) {
			StringBuffer strBuffer = new StringBuffer("http://api.map.baidu.com/geocoder/v2/?callback=renderReverse&output=xml");
			strBuffer.append("&ak=").append("YOUR_BAIDU_MAP_AK")
			.append("&location=").append(latitude + "" + "," + longitude);
			try {
				Document doc = DownloadHelper.getDownloadUtils(DownloadFactory.HttpType.get)
						.getDocument(strBuffer.toString(), -1);
				if(doc != null) {
					Element element = doc.getDocumentElement();
					if(element != null) {
						String xmlStatus = DomUtils.getElementText(element, "status");
						if(!TextUtils.isEmpty(xmlStatus) && xmlStatus.equals("0")) {
							try {
								String xmlCountry = DomUtils.getElementText(element, "result/addressComponent/country");		            	        	   
								String xmlCountryCode = DomUtils.getElementText(element, "result/addressComponent/country_code");
								String xmlProvince = DomUtils.getElementText(element,"result/addressComponent/province");
								String xmlCity = DomUtils.getElementText(element,"result/addressComponent/city");
								String xmlAdrress = DomUtils.getElementText(element, "result/formatted_address");
								if (!TextUtils.isEmpty(xmlCity)) {														
									// For example, 北京市 yields 北京. A city without the 市 suffix
									// leaves slot 0 empty but still fills slot 1.
									if(xmlCity.endsWith("市")) {
										resultStr[0] = xmlCity.substring(0, xmlCity.length() - 1);
									}
									// The area code has the form
									// bd#countryCode#country#province#city, with the city keeping
									// its suffix.
									resultStr[1] = "bd#"+xmlCountryCode+"#"+xmlCountry+"#"+xmlProvince+"#"+xmlCity;
								}
								resultStr[2] = xmlAdrress;
							} catch(Exception e) {
								Log.e(e);
							}
						}
					}
				}
			} catch(Exception e) {
				Log.e(e);
			}
		}
		return resultStr;
	}
	
	/**
	 * Does nothing without a listener. Each call creates its own GeoCoder, which is destroyed
	 * after the result is delivered. If the request is rejected, the GeoCoder is destroyed
	 * immediately and the listener is never called.
	 */
	public static void getCityFronLatlng(double latitude, double longitude, final OnReverseGeoCoderListener listener) {
		if(listener != null) {
			final GeoCoder geoCoder = GeoCoder.newInstance();//创建地理编码检索实例
			//创建地理编码检索监听者
			OnGetGeoCoderResultListener geoCoderResultListener = new OnGetGeoCoderResultListener() {
				//获取地理编码结果
				@Override
				public void onGetGeoCodeResult(GeoCodeResult result) {}
				//获取反向地理编码结果
				@Override
				public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
					String[] resultStr = {"", "", ""};//0=CityName 1=AreaCode 2=Address
					if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
						ReverseGeoCodeResult.AddressComponent adComponent = result.getAddressDetail();
						String xmlCountry = adComponent.countryName;		            	        	   
						// countryCode is an int here, so this area code carries a numeric country
						// code in place of the XML form's country_code text.
						int xmlCountryCode = adComponent.countryCode;
						String xmlProvince = adComponent.province;
						String xmlCity = adComponent.city;
						// Falls back to a string assembled from the address components when the
						// SDK's address is empty.
						String xmlAdrress = getDetailAddress(result.getAddress(), adComponent);
						if (!TextUtils.isEmpty(xmlCity)) {														
							if(xmlCity.endsWith("市")) {
								resultStr[0] = xmlCity.substring(0, xmlCity.length() - 1);
							}
							resultStr[1] = "bd#"+xmlCountryCode+"#"+xmlCountry+"#"+xmlProvince+"#"+xmlCity;
		                }
						resultStr[2] = xmlAdrress;
					} 
					// On an error result the listener still receives the array of three empty
					// strings.
					if(listener != null) {
						listener.onResult(resultStr);
					}
					geoCoder.destroy();
			    }
			};
			//设置地理编码检索监听者
			geoCoder.setOnGetGeoCodeResultListener(geoCoderResultListener);
			
			//发起反地理编码请求(经纬度->地址信息)
			ReverseGeoCodeOption reverseGeoCodeOption = new ReverseGeoCodeOption().location(new LatLng(latitude, longitude));            
		    // A false return means the search was not sent, so no callback will arrive to destroy
		    // the GeoCoder.
		    if(!geoCoder.reverseGeoCode(reverseGeoCodeOption)) {
		    	geoCoder.destroy();
		    }
		}
	}
	
	/**
	 * 具体地址：省市区街道门牌号
	 */
	private static String getDetailAddress(String address, ReverseGeoCodeResult.AddressComponent adComponent) {
		String detailAddress = "";
		if(!TextUtils.isEmpty(address)) {
			detailAddress = address;
		} else if(adComponent != null) {
			detailAddress += checkAddressStr(adComponent.province);
			detailAddress += checkAddressStr(adComponent.city);
			detailAddress += checkAddressStr(adComponent.district);
			detailAddress += checkAddressStr(adComponent.street);
			detailAddress += checkAddressStr(adComponent.streetNumber);
		}
		return detailAddress;
	}
	
	/**
	 * 在英文字符前添加空格
	 */
	private static String checkAddressStr(String addr) {
		// Null or empty parts contribute nothing, so missing components leave no stray spaces.
		String detailAddress = "";
		if(!TextUtils.isEmpty(addr)) {
			if(isEnglishWord(addr)) {
				detailAddress += " ";
			}
			detailAddress += addr;
		}
		return detailAddress;
	}
	
	/**
	 * Only the first character is tested, so "5th Ave" counts as not English and gets no space.
	 */
	private static boolean isEnglishWord(String word) {
		boolean flag = false;
		if(!TextUtils.isEmpty(word)) {
			char firstChar = word.charAt(0);
			if((firstChar <= 'z' && firstChar >= 'a') || (firstChar <= 'Z' && firstChar >= 'A')) {
				flag = true;
			}
		}
		return flag;
	}
	
	public static interface OnReverseGeoCoderListener {
		void onResult(String[] resultStrs);
	}

}
