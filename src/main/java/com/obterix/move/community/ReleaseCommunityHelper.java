/*
 * Saves a new post (text, optional pictures, optional ride record or shared article) as a local
 * draft row and uploads queued drafts one at a time. For each queued entity, a Handler tick marks
 * its row as uploading and hands its pictures to UploadPicHelper. UploadPicHelper's callbacks then
 * either post the form with the returned image URLs or skip to the next item. The instance state
 * (dataList, index, curData) is the queue cursor, and clear() resets it. Static helpers turn draft
 * rows into feed entities, merge them into a server feed, and keep an in-memory map of temporary
 * picture URLs keyed by entity UUID.
 */
package com.obterix.move.community;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.obterix.move.R;
import com.obterix.move.RequestConst;
import com.obterix.move.download.UploadHelper;
import com.obterix.move.home.HomeActivity;
import com.obterix.move.netprotocol.PictureItem;
import com.obterix.move.netprotocol.ResultFormData;
import com.obterix.move.netprotocol.RidingItem;
import com.obterix.move.pullover.DataPullover;
import com.obterix.move.pullover.OnPullDataListener;
import com.obterix.move.sessionmanage.SessionManage;
import com.obterix.move.sessionmanage.UserSessionInfo;
import com.obterix.move.style.StyleBroadcastReceiver;
import com.obterix.move.style.form.FormEntity;
import com.obterix.move.style.form.StyleForm;
import com.obterix.move.style.form.StyleForm1;
import com.obterix.move.upload.UploadPicHelper;
import com.obterix.move.util.FileUtil;
import com.obterix.move.util.Log;
import com.obterix.move.util.ToastHelper;
import com.obterix.move.util.URLEmender;
import com.obterix.move.netprotocol.BaseNdData;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import lexun.android.support.v4.content.LocalBroadcastManager;

/**
 * 发表说说助手
 * 
 */
public class ReleaseCommunityHelper {

	/**
	 * These keys name the fields in the row maps returned by ReleaseCommunityDB.getReleaseList and
	 * read back in getDynamicEntityList; KEY_RD_TITLE is also sent as a form field name in
	 * request.
	 */
	public static final String KEY_RD_TITLE = "rdtitle";
	public static final String KEY_CREATE_TIME = "createtime";
	public static final String KEY_RIDING_ITEM = "ridinditem";
	public static final String KEY_IS_ARTICLE = "isArticle";
	public static final String KEY_ARTICLE_IMG = "articleImg";
	public static final String KEY_ARTICLE_TITLE = "articleTitle";
	public static final String KEY_STATUS = "status";
	public static final String KEY_ID = "id";
	public static final String KEY_THUMBNAILS = "thumbnails";
	public static final String KEY_ARTICLE_URL = "articleUrl";

	/**
	 * A row is set to STATUS_UPLOADING when its upload begins and reset to STATUS_NORMAL when the
	 * queue moves past it or is cleared.
	 */
	public static final int STATUS_NORMAL = 0;
	public static final int STATUS_UPLOADING = 1;

	public static String guanzhuName = "关注";
	public static int guanzhuIndex = 2;

	private UploadPicHelper mUploadPicHelper;
	private DataPullover mDataPullover;
	private ReleaseCommunityDB db;

	/**
	 * Queue of entities to upload; index points at the current one, and curData holds that entity
	 * only while it is being processed (null after clear).
	 */
	private ArrayList<StyleForm1.DynamicEntity> dataList = new ArrayList<StyleForm1.DynamicEntity>();
	private StyleForm1.DynamicEntity curData;

	private Activity mActivity;
	private int index;
	private OnReleaseListener listener;

	/**
	 * The no-argument Handler binds to the looper of the thread that builds this helper, so
	 * upload() and the network calls it starts run on that thread; only message 0 is used.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			upload();
		}
	};

	public interface OnReleaseListener {
		void isRelease(boolean isRelease);

		void onEnd();
	}

	public ReleaseCommunityHelper(Activity activity, DataPullover dataPullover, OnReleaseListener l) {
		mActivity = activity;
		mDataPullover = dataPullover;
		listener = l;
		// The upload listener passed here routes picture results back into request() on success
		// and doNext() on failure.
		mUploadPicHelper = new UploadPicHelper(activity, dataPullover, mOnUploadPicListener, 3);
		db = new ReleaseCommunityDB(activity);
	}

	/**
	 * Stops the queue: the current row goes back to normal status, any pending tick is dropped,
	 * and the listener is told no release is running. Responses that arrive later are ignored by
	 * the sent == curData check in request.
	 */
	public void clear() {
		index = 0;
		if (curData != null && db != null) {
			db.updateStatus(curData.UUID, STATUS_NORMAL);
		}
		curData = null;
		if (handler != null) {
			handler.removeMessages(0);
		}
		if (dataList != null) {
			dataList.clear();
		}
		if (listener != null) {
			listener.isRelease(false);
		}
	}

	/**
	 * True when index is the last position, e.g. size 3 and index 2; a null list also counts as
	 * last.
	 */
	private boolean isLast() {

		return dataList == null || index == dataList.size() - 1;
	}

	/**
	 * Replaces any running queue with this single entity; a null entity only clears.
	 */
	private void addData(StyleForm1.DynamicEntity data) {
		clear();
		if (data != null) {
			if (dataList != null) {
				dataList.add(data);
			}
			startUpload();
		}
	}

	private void addData(ArrayList<StyleForm1.DynamicEntity> datas) {
		clear();
		if (datas != null) {
			if (dataList != null) {
				dataList.addAll(datas);
			}
			startUpload();
		}
	}

	/**
	 * 上传说说草稿
	 */
	public void startReleaseTemp() {
		// getDynamicEntityList returns null when there are no drafts, and addData(null) then only
		// clears.
		ArrayList<StyleForm1.DynamicEntity> list = getDynamicEntityList(mActivity, true);
		addData(list);
	}

	/**
	 * The draft row is written first; the entity is queued only if the insert succeeded, so every
	 * uploaded entity has a row whose status can be updated.
	 */
	public void startRelease(ArrayList<String> bitmaps, String content, RidingItem ridingItem, boolean isArticle,
			String articleUrl, String articleImgPath, String articleTitle) {
		boolean result = false;
		String id = UUID.randomUUID().toString();
		long createTime = System.currentTimeMillis();
		if (db != null) {
			result = db.insert(id, getThumbnailsStr(bitmaps), content, createTime, ridingItem, isArticle, articleUrl,
					articleImgPath, articleTitle);
		}

		if (result) {
			StyleForm1.DynamicEntity mDynamicEntity = createDynamicEntity(id, createTime, content, ridingItem,
					bitmaps, isArticle, articleUrl, articleImgPath, articleTitle);
			// The entity is shown in the home feed right away, before it is uploaded.
			HomeActivity.addCommunutyData(mDynamicEntity, isArticle);
			addData(mDynamicEntity);
			if (isArticle) {
				ToastHelper.toastView(R.string.share_success, Gravity.CENTER, Toast.LENGTH_SHORT);
			}
		} else {
			clear();
		}
	}

	/**
	 * Called after every outcome (success, failure, encoding error), so one bad item never stalls
	 * the rest of the queue.
	 */
	private void doNext() {
		index++;
		startUpload();
	}

	private void startUpload() {
		if (curData != null && db != null) {
			// Resets the previous item's row before moving on; on the first call curData is null
			// after clear, so nothing is reset.
			db.updateStatus(curData.UUID, STATUS_NORMAL);
		}
		if (dataList != null && !dataList.isEmpty()) {
			int size = dataList.size();
			// Running past the end (for example index 3 with size 3) ends the queue through
			// clear().
			if (index < size) {
				if (listener != null) {
					listener.isRelease(true);
				}
				curData = dataList.get(index);
				if (handler != null) {
					handler.removeMessages(0);
					// Removing before sending keeps at most one pending tick; upload() then runs
					// about 100 ms later.
					handler.sendEmptyMessageDelayed(0, 100);
				}
				// onEnd fires when the last item is scheduled, before its upload completes.
				if (isLast()) {
					if (listener != null) {
						listener.onEnd();
					}
				}
			} else {
				clear();
			}

		} else {
			clear();
		}
	}

	/**
	 * Pictures are uploaded by their BigImg paths; request() is reached via
	 * mOnUploadPicListener.onSuccess. With no pictures, the form is posted directly with an empty
	 * image string.
	 */
	private void upload() {
		if (curData != null) {
			if (db != null) {
				db.updateStatus(curData.UUID, STATUS_UPLOADING);
			}
			ArrayList<String> images = null;
			if (curData.ImgUrls != null && !curData.ImgUrls.isEmpty()) {
				images = new ArrayList<String>();
				for (int i = 0; i < curData.ImgUrls.size(); i++) {
					PictureItem item = curData.ImgUrls.get(i);
					images.add(item.BigImg);
				}
			}
			if (images != null) {
				if (mUploadPicHelper != null) {
					mUploadPicHelper.setData(images);
				}
			} else {
				request("");
			}
		} else {
			doNext();
		}
	}

	private void request(String imgUrlStr) {
		if (curData != null) {
			byte[] data = null;
			try {
				// Title and web title are URL-encoded with the one-argument URLEncoder.encode. A
				// null Title makes it throw, and the catch below skips the item.
				data = UploadHelper.encode(new UploadHelper.UploadEntity(KEY_RD_TITLE, URLEncoder.encode(curData.Title)),
						new UploadHelper.UploadEntity("imgurlstr", imgUrlStr), new UploadHelper.UploadEntity("webtitle",
								URLEncoder.encode(curData.WebTitle)), new UploadHelper.UploadEntity("weburl", curData.WebUrl));
			} catch (Exception e) {
				Log.e(e);
				doNext();
				return;
			}
			StringBuffer url = new StringBuffer();
			url.append(RequestConst.URL_RELEASE_COMMUNITY);
			// Posts without a ride record send rrid 0.
			url.append("&rrid=").append(curData.RecordInfo != null ? curData.RecordInfo.RRID : 0L);
			url.append("&rdid=").append(0);
			url.append("&opttype=").append(0);
			url.append("&uuid=").append(curData.UUID);
			url.append("&webtype=").append(curData.WebType);
			// Captured so the callbacks can tell whether this item is still the current one. If
			// clear() or a new release replaced curData meanwhile, the callback does not advance
			// the queue.
			final StyleForm1.DynamicEntity sent = curData;

			mDataPullover.pullNdData4Post(DataPullover.Protocol.ACT, URLEmender.appendParams(url.toString()),
					ResultFormData.class, null, null, new OnPullDataListener<ResultFormData>() {
						@Override
						public void onPulled(ResultFormData ndData, DataPullover.PullFlag pullFlag) {
							// Only a response with a success state code and Status 1 broadcasts
							// the returned form; in every case the queue advances.
							if (ndData != null && ndData.stateCode == BaseNdData.RESULT_SUCCSSED && ndData.Status == 1) {
								requestSuccess(ndData.Form);
							}
							if (sent == curData) {
								doNext();
							}
						}

						@Override
						public void onError(int errorCode, DataPullover.PullFlag pullFlag) {
							if (sent == curData) {
								doNext();
							}
						}
					}, data);
		} else {
			doNext();
		}
	}

	/**
	 * Sends the server's FormEntity through a local broadcast typed TYPE_DYNAMIC_UPDATE, so
	 * receivers can swap the temporary feed item for the posted one.
	 */
	private void requestSuccess(FormEntity formEntity) {
		if (formEntity != null) {
			Intent intent = new Intent("com.obterix.move.style.StyleBroadcastReceiver");
			Bundle bd = new Bundle();
			bd.putSerializable("key_data", formEntity);
			bd.putInt("key_type", StyleBroadcastReceiver.TYPE_DYNAMIC_UPDATE);
			intent.putExtra("bundle", bd);
			LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
		}
	}

	/**
	 * Joins paths with commas, e.g. ["a","b"] builds ",a,b" and the leading comma is cut to give
	 * "a,b"; a null or empty list gives "". Paths must not contain commas for getThumbnails to
	 * split them back.
	 */
	private static String getThumbnailsStr(ArrayList<String> bitmaps) {
		String str = "";
		if (bitmaps != null) {
			for (int i = 0; i < bitmaps.size(); i++) {
				str += "," + bitmaps.get(i);
			}
			if (str.startsWith(",")) {
				str = str.substring(1);
			}
		}
		return str;
	}

	/**
	 * Returns null for a null or empty string, otherwise one entry per comma-separated part.
	 */
	private static ArrayList<String> getThumbnails(String thumbnailsStr) {
		ArrayList<String> thumbnails = null;
		if (!TextUtils.isEmpty(thumbnailsStr)) {
			String[] strs = thumbnailsStr.split(",");
			if (strs != null && strs.length > 0) {
				thumbnails = new ArrayList<String>();
				for (int i = 0; i < strs.length; i++) {
					thumbnails.add(strs[i]);
				}
			}
		}
		return thumbnails;
	}

	public static void deleteOverdue(Context context) {
		ReleaseCommunityDB db = new ReleaseCommunityDB(context);
		db.deleteOverdue();
	}

	public static void removeReleaseData(Context context) {
		ReleaseCommunityDB db = new ReleaseCommunityDB(context);
		db.deleteAll();
	}

	/**
	 * With isDeleteFile, each stored thumbnail path is removed from disk through
	 * FileUtil.deleteDir before the row itself is deleted.
	 */
	public static void deleteReleaseDataById(Context context, String id, boolean isDeleteFile) {
		ReleaseCommunityDB db = new ReleaseCommunityDB(context);
		if (isDeleteFile) {
			String thumbnailsStr = db.getThumbnailsStr(id);
			ArrayList<String> thumbnails = getThumbnails(thumbnailsStr);
			if (thumbnails != null) {
				for (int i = 0; i < thumbnails.size(); i++) {
					FileUtil.deleteDir(thumbnails.get(i));
				}
				thumbnails.clear();
			}
		}
		db.delete(id);
	}

	/**
	 * isRelease is passed straight to getReleaseList to choose which rows are read. Returns null,
	 * not an empty list, when there are no rows.
	 */
	public static ArrayList<StyleForm1.DynamicEntity> getDynamicEntityList(Context context, boolean isRelease) {
		ArrayList<StyleForm1.DynamicEntity> list = null;
		ReleaseCommunityDB db = new ReleaseCommunityDB(context);
		ArrayList<HashMap<String, Object>> arrayList = db.getReleaseList(isRelease);
		if (arrayList != null && !arrayList.isEmpty()) {
			list = new ArrayList<StyleForm1.DynamicEntity>();
			int size = arrayList.size();
			for (int i = 0; i < size; i++) {
				HashMap<String, Object> map = arrayList.get(i);
				// A row whose values have the wrong type, or a null create time or article flag
				// (unboxing), is logged and skipped instead of failing the whole list.
				try {
					StyleForm1.DynamicEntity mDynamicEntity = createDynamicEntity((String) map.get(KEY_ID),
							(Long) map.get(KEY_CREATE_TIME), (String) map.get(KEY_RD_TITLE),
							(RidingItem) map.get(KEY_RIDING_ITEM), getThumbnails((String) map.get(KEY_THUMBNAILS)),
							(Boolean) map.get(KEY_IS_ARTICLE), (String) map.get(KEY_ARTICLE_URL),
							(String) map.get(KEY_ARTICLE_IMG), (String) map.get(KEY_ARTICLE_TITLE));
					list.add(mDynamicEntity);
				} catch (Exception e) {
					Log.e(e);
				}
			}
		}
		return list;
	}

	private static StyleForm1.DynamicEntity createDynamicEntity(String id, long createTime, String title,
			RidingItem ridingItem, ArrayList<String> bitmaps, boolean isArticle, String articleUrl,
			String articleImgPath, String articleTitle) {
		StyleForm1.DynamicEntity mDynamicEntity = new StyleForm1.DynamicEntity();
		mDynamicEntity.UUID = id;
		// isTemp marks the entity as a local, not-yet-posted item; author fields are copied from
		// the current session user when one is logged in.
		mDynamicEntity.isTemp = true;
		mDynamicEntity.DateTime = createTime;
		mDynamicEntity.Title = title;
		UserSessionInfo user = SessionManage.getSessionUserInfo();
		if (user != null) {
			mDynamicEntity.UID = user.getUserId();
			mDynamicEntity.NickName = user.getNickname();
			mDynamicEntity.USex = user.getGender();
			mDynamicEntity.LevelID = user.getLevel();
			mDynamicEntity.UImg = user.getuImg();
			mDynamicEntity.City = user.getCity();
		}

		if (ridingItem != null) {
			mDynamicEntity.RecordInfo = ridingItem;
		}

		// Each local path serves as both the small and big image until the server returns real
		// URLs.
		if(bitmaps != null && !bitmaps.isEmpty()){
			mDynamicEntity.ImgUrls = new ArrayList<PictureItem>();
			for (int i = 0; i < bitmaps.size(); i++) {
				PictureItem mPictureItem = new PictureItem();
				mPictureItem.SmallImg = bitmaps.get(i);
				mPictureItem.BigImg = bitmaps.get(i);
				mDynamicEntity.ImgUrls.add(mPictureItem);
			}			
		}

		mDynamicEntity.WebTitle = articleTitle != null ? articleTitle : "";
		mDynamicEntity.WebUrl = articleUrl != null ? articleUrl : "";
		mDynamicEntity.WebType = isArticle ? 1 : 0;

		// For an article with an image path, the article image replaces any picture list built
		// above.
		if (isArticle) {
			if (!TextUtils.isEmpty(articleImgPath)) {
				mDynamicEntity.ImgUrls = new ArrayList<PictureItem>();
				PictureItem mPictureItem = new PictureItem();
				mPictureItem.SmallImg = articleImgPath;
				mPictureItem.BigImg = articleImgPath;
				mDynamicEntity.ImgUrls.add(mPictureItem);
			}
		}

		return mDynamicEntity;
	}

	private UploadPicHelper.OnUploadPicListener mOnUploadPicListener = new UploadPicHelper.OnUploadPicListener() {

		@Override
		public void onSuccess(String bigImgUrlStr) {
			request(bigImgUrlStr);
		}

		@Override
		public void onFail() {
			doNext();
		}
	};

	/**
	 * Server rows take priority: a local draft whose UUID already appears in form.Rows is deleted
	 * along with its files and removed from the caller's list. The remaining drafts are added, and
	 * all rows are sorted newest first. Every row in form.Rows must be a DynamicEntity, or the
	 * casts fail.
	 */
	public static void mergeCommunityTempData(Context context, StyleForm1 form,
			ArrayList<StyleForm1.DynamicEntity> list) {
		if (context != null && form != null && list != null && !list.isEmpty()) {
			if (form.Rows == null) {
				form.Rows = new ArrayList<>();
			}
			int size = form.Rows.size();
			for (int i = 0; i < size; i++) {
				StyleForm1.DynamicEntity data = (StyleForm1.DynamicEntity) form.Rows.get(i);
				if (data != null && !TextUtils.isEmpty(data.UUID)) {
					for (int j = 0; j < list.size(); j++) {
						StyleForm1.DynamicEntity mDEntity = list.get(j);
						if (data.UUID.equals(mDEntity.UUID)) {
							deleteReleaseDataById(context, mDEntity.UUID, true);
							// Each server row removes at most one matching draft, and the break
							// keeps j valid after the removal.
							list.remove(j);
							break;
						}
					}
				}
			}

			form.Rows.addAll(0, list);
			Collections.sort(form.Rows, new Comparator<StyleForm.ItemEntity>() {

				@Override
				public int compare(StyleForm.ItemEntity lhs, StyleForm.ItemEntity rhs) {
					StyleForm1.DynamicEntity lhsEntity = (StyleForm1.DynamicEntity) lhs;
					StyleForm1.DynamicEntity rhsEntity = (StyleForm1.DynamicEntity) rhs;
					// Descending by DateTime, e.g. 2000 sorts before 1000; equal times keep their
					// order because Collections.sort is stable.
					return lhsEntity.DateTime > rhsEntity.DateTime ? -1 : (lhsEntity.DateTime == rhsEntity.DateTime ? 0 : 1);
				}
			});
		}
	}

	/**
	 * Static, so it is shared by all instances and lives as long as the process; entries are only
	 * added here.
	 */
	private static Map<String, String> tempCommunityMaps = new HashMap<String, String>();

	public static void bindTempPic(String uuid, ArrayList<PictureItem> temps) {
		if (tempCommunityMaps != null && !TextUtils.isEmpty(uuid) && temps != null) {
			int size = temps.size();
			for (int i = 0; i < size; i++) {
				PictureItem tempItem = temps.get(i);
				// Keys join uuid, picture position and field, so for uuid "u" picture 1 maps to
				// "u1BigImg" and "u1SmallImg".
				tempCommunityMaps.put(uuid + i + "BigImg", tempItem.BigImg);
				tempCommunityMaps.put(uuid + i + "SmallImg", tempItem.SmallImg);
			}
		}
	}

	public static boolean isTempPic(String uuid, ArrayList<PictureItem> ImgUrls) {
		boolean isTempPic = false;
		// Nothing is replaced unless the first picture's small URL was bound. Then each item with
		// both stored URLs non-empty is overwritten in place, and the result is true if any item
		// changed.
		if (tempCommunityMaps != null && tempCommunityMaps.containsKey(uuid + "0SmallImg")) {
			if (!TextUtils.isEmpty(uuid) && ImgUrls != null) {
				int size = ImgUrls.size();
				for (int i = 0; i < size; i++) {
					String smallPic = getTempPic(uuid + i + "SmallImg");
					String bigPic = getTempPic(uuid + i + "BigImg");
					PictureItem item = ImgUrls.get(i);
					if (item != null && !TextUtils.isEmpty(smallPic) && !TextUtils.isEmpty(bigPic)) {
						item.SmallImg = smallPic;
						item.BigImg = bigPic;
						isTempPic = true;
					}
				}
			}
		}
		return isTempPic;
	}

	private static String getTempPic(String key) {
		String tempPic = null;
		if (tempCommunityMaps != null && !TextUtils.isEmpty(key)) {
			if (tempCommunityMaps.containsKey(key)) {
				tempPic = tempCommunityMaps.get(key);
			}
		}
		return tempPic;
	}
}
