/*
 * Drives one share from a ShareData. share picks the platform, downLoadBitmapAndStartShare
 * prepares an image and thumbnail from a URL, PNG bytes or a drawable resource, and share2Platfrom
 * builds and fires the share action. These steps are chained through shareHandler messages: 0
 * shows the waiting view, 2 starts the share once the image is ready, and share2Platfrom then
 * posts 1 to hide the view. The bitmaps, sharePlatform and shareData are instance state shared
 * across the steps, so setShareData must be called before share.
 */
package com.obterix.move.umeng;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.obterix.move.BaseActivity;
import com.obterix.move.R;
import com.obterix.move.ShareActivity;
import com.obterix.move.drawable.BitmapHelper;
import com.obterix.move.pullover.DrawablePullover;
import com.obterix.move.util.Log;
import com.obterix.move.util.ToastHelper;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;

/**
 * 各平台分享帮助类
 */
public class ShareHelper {

	/**
	 * 缩略图最大尺寸 单位字节
	 */
	private final int MAX_SIZE_THUMBNAIL_BYTE = 32768;
	/**
	 * SHARE_TEXT_IMAGE and SHARE_IMAGE are values of ShareData.shareType. They belong to a
	 * separate domain from the platform constants below, even though SHARE_TEXT_IMAGE and
	 * SHARE_PLATFORM_NONE are both 1.
	 */
	public static final int SHARE_TEXT_IMAGE = 1;
	public static final int SHARE_IMAGE = 2;
	public static final int SHARE_PLATFORM_NONE = 1;
	public static final int SHARE_PLATFORM_WEIXIN = 2;
	public static final int SHARE_PLATFORM_WEIXINCIRCLE = 3;
	public static final int SHARE_PLATFORM_QQ = 4;
	public static final int SHARE_PLATFORM_QZONE = 5;
	public static final int SHARE_PLATFORM_SINA = 6;

	private static final int CHECK_THUMB_WIDTH = 120;
	private static final int CHECK_THUMB_HEIGHT = 160;

	private Activity mActivity;
	private DrawablePullover mDrawablePullover;
	/**
	 * The full image to share; for URL and resource sources it is the same object as
	 * downLoadBitmapThump.
	 */
	private Bitmap downLoadBitmap;
	private Bitmap downLoadBitmapThump;
	/**
	 * Overwritten from shareData.sharePlatform on every share, so a value given to
	 * setSharePlatform only lasts until then.
	 */
	private int sharePlatform = SHARE_PLATFORM_NONE;
	private ShareData shareData;// 分享的数据

	public ShareHelper(Activity mActivity) {
		this.mActivity = mActivity;
	}

	/**
	 * 唤起平台分享界面
	 * 
	 * @param activity
	 * @param data
	 */
	public static void showSharePlatform(Activity activity, ShareData data) {
		Intent intent = new Intent(activity, ShareActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("sharedata", data);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

	public void share() {
		// Without data nothing happens and no waiting view appears.
		if (shareData == null) {
			return;
		}
		sharePlatform = shareData.sharePlatform;
		// Only the five platform constants start a share; SHARE_PLATFORM_NONE or any other value
		// does nothing.
		switch (sharePlatform) {
		case SHARE_PLATFORM_WEIXIN:
			downLoadBitmapAndStartShare(shareData);
			break;
		case SHARE_PLATFORM_WEIXINCIRCLE:
			downLoadBitmapAndStartShare(shareData);
			break;
		case SHARE_PLATFORM_QQ:
			downLoadBitmapAndStartShare(shareData);
			break;
		case SHARE_PLATFORM_QZONE:
			downLoadBitmapAndStartShare(shareData);
			break;
		case SHARE_PLATFORM_SINA:
			downLoadBitmapAndStartShare(shareData);
			break;
		}
	}

	/**
	 * 下载图片并开始分享
	 * 
	 * @param shareData
	 */
	private void downLoadBitmapAndStartShare(ShareData shareData) {
		if (shareData == null) {
			return;
		}
		// 先获取下载图片来分享
		shareHandler.sendEmptyMessage(0);
		// Source order: a URL is used only when no bytes are set, and bytes only when no URL is
		// set. If both are set, the resource id decides. With neither an image nor a positive
		// resource id, the share goes ahead with whatever downLoadBitmap already holds, which is
		// null on a fresh helper.
		if (shareData.shareImageByte == null && !TextUtils.isEmpty(shareData.shareImageUrl)) {
			if (mDrawablePullover == null) {
				mDrawablePullover = new DrawablePullover();
			}
			mDrawablePullover.pullDrawable(null, shareData.shareImageUrl, 0, new DrawablePullover.OnPullDrawableListener() {

				@Override
				public void onPulled(int position, Drawable object, String imgUrl) {
					// The downloaded drawable is scaled by getThumbImage, and that one bitmap
					// serves as both the image and the thumbnail.
					downLoadBitmap = getThumbImage(BitmapHelper.drawable2Bitmap(object), CHECK_THUMB_WIDTH,
							CHECK_THUMB_HEIGHT);
					downLoadBitmapThump = downLoadBitmap;
					// Posting 2 instead of calling share2Platfrom directly runs the share on the
					// handler's thread.
					shareHandler.sendEmptyMessage(2);
				}
			});
		} else if (shareData.shareImageByte != null && TextUtils.isEmpty(shareData.shareImageUrl)) {
			// The bytes are decoded at full size; only the thumbnail is shrunk.
			downLoadBitmap = BitmapFactory.decodeByteArray(shareData.shareImageByte, 0, shareData.shareImageByte.length);
			downLoadBitmapThump = getThumbImage(downLoadBitmap, CHECK_THUMB_WIDTH, CHECK_THUMB_HEIGHT);
			shareHandler.sendEmptyMessage(2);
		} else if (shareData.shareImageResId > 0) {
			// Without an activity no bitmap is loaded, but the share still proceeds.
			if (mActivity != null) {
				downLoadBitmap = BitmapHelper.drawable2Bitmap(mActivity.getResources().getDrawable(
						shareData.shareImageResId));
				downLoadBitmapThump = downLoadBitmap;
			}
			shareHandler.sendEmptyMessage(2);
		} else {
			shareHandler.sendEmptyMessage(2);
		}
	}

	/**
	 * 分享到平台
	 * 
	 * @param shareData
	 */
	private void share2Platfrom(ShareData shareData) {
		if (shareData == null) {
			return;
		}
		ShareAction shareAction = null;
		// Weibo always gets the text action, whatever shareType says.
		if (sharePlatform == SHARE_PLATFORM_SINA) {
			shareAction = getUMTextShareAction(shareData, getShareMedia(sharePlatform));
		} else if (shareData.shareType == ShareHelper.SHARE_IMAGE) {
			shareAction = getUMImageShareAction(shareData, getShareMedia(sharePlatform));
		} else if (shareData.shareType == ShareHelper.SHARE_TEXT_IMAGE) {
			shareAction = getUMTextShareAction(shareData, getShareMedia(sharePlatform));
		}
		// If shareType matches neither constant, no action is built and nothing is shared, yet the
		// wait is still hidden below.
		if (shareAction != null) {
			shareAction.setCallback(umShareListener);
			shareAction.share();
		}
		// Posted after share() returns, so the wait is hidden once the action is launched, not
		// when the result arrives.
		shareHandler.sendEmptyMessage(1);
	}

	/**
	 * 获取文本分享动作
	 * 
	 * @param shareData 需要分享的数据
	 * @param platform 分享平台
	 * @return 分享动作
	 */
	private ShareAction getUMTextShareAction(ShareData shareData, SHARE_MEDIA platform) {
		ShareAction umShareAction = new ShareAction(mActivity);
		umShareAction.setPlatform(platform);
		if (!TextUtils.isEmpty(shareData.shareContent)) {
			umShareAction.withText(shareData.shareContent);
		}
		// A recycled or missing bitmap leaves the action with text and link only.
		if (downLoadBitmap != null && !downLoadBitmap.isRecycled()) {
			UMImage img = new UMImage(mActivity, downLoadBitmap);
			UMImage thumb = new UMImage(mActivity, downLoadBitmapThump);
			img.setThumb(thumb);
			umShareAction.withMedia(img);
		}
		// The target URL becomes a web card; its title is set only when non-empty.
		if (!TextUtils.isEmpty(shareData.shareTargetUrl)) {
			UMWeb web = new UMWeb(shareData.shareTargetUrl);
			if (!TextUtils.isEmpty(shareData.shareTitle)) {
				web.setTitle(shareData.shareTitle);//标题
			}
			umShareAction.withMedia(web);
		}
		return umShareAction;
	}

	/**
	 * 获取图片分享动作
	 * 
	 * @param shareData 需要分享的数据
	 * @param platform 分享平台
	 * @return 分享动作
	 */
	private ShareAction getUMImageShareAction(ShareData shareData, SHARE_MEDIA platform) {
		ShareAction umShareAction = new ShareAction(mActivity);
		umShareAction.setPlatform(platform);
		if (downLoadBitmap != null && !downLoadBitmap.isRecycled()) {
			UMImage img = new UMImage(mActivity, downLoadBitmap);
			UMImage thumb = new UMImage(mActivity, downLoadBitmapThump);
			img.setThumb(thumb);
			umShareAction.withMedia(img);
		}
		return umShareAction;
	}

	public void setShareData(ShareData data) {
		this.shareData = data;
	}

	public void setSharePlatform(int platForm) {
		this.sharePlatform = platForm;
	}

	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the thread that
	 * creates this ShareHelper.
	 */
	private Handler shareHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			/**
			 * 显示等待
			 */
			case 0:
				showWait(true);
				break;
			/**
			 * 隐藏等待
			 */
			case 1:
				showWait(false);
				break;
			/**
			 * 开始分享
			 */
			case 2:
				if (shareData != null) {
					share2Platfrom(shareData);
				}
				break;
			}
		};
	};

	/**
	 * 添加url统计
	 * 
	 * @param url
	 * @param platform
	 * @return
	 */
	private String appendUrl(String url, SHARE_MEDIA platform) {
		StringBuilder sbUrl = new StringBuilder();
		// An empty url or a null platform gives "", not the url.
		if (TextUtils.isEmpty(url) || platform == null) {
			return sbUrl.toString();
		}
		sbUrl.append(url);
		// Appends a source tag, so "page?x=1" shared to QQ becomes "page?x=1&source=QQ"; any other
		// platform adds nothing.
		if (SHARE_MEDIA.QQ == platform) {
			sbUrl.append("&source=QQ");
		} else if (SHARE_MEDIA.QZONE == platform) {
			sbUrl.append("&source=QZone");
		} else if (SHARE_MEDIA.SINA == platform) {
			sbUrl.append("&source=WeiBo");
		} else if (SHARE_MEDIA.WEIXIN == platform) {
			sbUrl.append("&source=WeChat");
		} else if (SHARE_MEDIA.WEIXIN_CIRCLE == platform) {
			sbUrl.append("&source=WeChatFriends");
		}
		return sbUrl.toString();
	}

	/**
	 * Reports each outcome with a toast; onStart does nothing.
	 */
	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			ToastHelper.shortToastText(R.string.share_success);
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			ToastHelper.shortToastText(R.string.share_fail);
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			ToastHelper.shortToastText(R.string.share_cancel);
		}

		@Override
		public void onStart(SHARE_MEDIA platform) {

		}
	};

	/**
	 * 处理 返回结果
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The host activity has to forward its own onActivityResult here so that the share SDK
		// receives the platform's result.
		if (mActivity != null) {
			UMShareAPI.get(mActivity).onActivityResult(requestCode, resultCode, data);
		}
	}

	public static class ShareData implements Serializable {

		private static final long serialVersionUID = 1L;

		/**
		 * Only values 2 to 6 lead to a share; the default NONE makes share do nothing.
		 */
		public int sharePlatform = SHARE_PLATFORM_NONE;
		public String shareContent;
		public String shareTitle;
		public String shareImageUrl;
		public byte[] shareImageByte;
		public int shareImageResId;
		public String shareTargetUrl;
		public int shareType;

		public void setShareImageByte(Bitmap bitmap) {
			if (bitmap != null) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// PNG is lossless, so the quality value of 100 has no effect. A null bitmap leaves
				// shareImageByte as it was.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
				shareImageByte = baos.toByteArray();
			}
		}

	}

	/**
	 * 压缩图片
	 * 
	 * @param bitmap
	 * @param maxWidth
	 * @param maxHeight
	 * @return
	 */
	private Bitmap getThumbImage(Bitmap bitmap, int maxWidth, int maxHeight) {
		Bitmap bitmapNew = null;
		if (bitmap != null) {
			// Works on an RGB_565 copy, so the caller's bitmap itself is not scaled.
			bitmapNew = bitmap.copy(Bitmap.Config.RGB_565, true);
			if (bitmap.getByteCount() > MAX_SIZE_THUMBNAIL_BYTE) {
				try {
					// The scale uses the square root so that the pixel count shrinks by the byte
					// ratio. For example, a 120x160 ARGB_8888 source has 76800 bytes, so the ratio
					// is sqrt(76800/32768) ≈ 1.531, giving 78x104. The byte count is measured on
					// the source bitmap.
					double ratio = Math.sqrt((double) bitmap.getByteCount() / MAX_SIZE_THUMBNAIL_BYTE);
					int scaledWidth = (int) (bitmap.getWidth() / ratio);
					int scaledHeight = (int) (bitmap.getHeight() / ratio);
					Log.e("Bitmap.createScaledBitmap old width " + bitmap.getWidth() + " old height "
							+ bitmap.getHeight() + "new width " + scaledWidth + " new height " + scaledHeight);
					bitmapNew = Bitmap.createScaledBitmap(bitmapNew, scaledWidth, scaledHeight, true);
				} catch (OutOfMemoryError e) {
					Log.e(e);
				}
			}
		} else if (mActivity != null) {
			// A null source falls back to the app icon when an activity is available; otherwise
			// the result is null.
			bitmapNew = BitmapHelper.drawable2Bitmap(mActivity.getResources().getDrawable(R.drawable.icon));
		}
		return bitmapNew;
	}

	private SHARE_MEDIA getShareMedia(int sharePlatform) {
		// Unknown platform values fall back to QQ.
		SHARE_MEDIA platform = SHARE_MEDIA.QQ;
		switch (sharePlatform) {
		case SHARE_PLATFORM_WEIXIN:
			platform = SHARE_MEDIA.WEIXIN;
			break;
		case SHARE_PLATFORM_WEIXINCIRCLE:
			platform = SHARE_MEDIA.WEIXIN_CIRCLE;
			break;
		case SHARE_PLATFORM_QQ:
			platform = SHARE_MEDIA.QQ;
			break;
		case SHARE_PLATFORM_QZONE:
			platform = SHARE_MEDIA.QZONE;
			break;
		case SHARE_PLATFORM_SINA:
			platform = SHARE_MEDIA.SINA;
			break;
		}
		return platform;
	}

	private void showWait(boolean needShow) {
		// Only BaseActivity hosts show a waiting view; other activities get none.
		if (mActivity != null && mActivity instanceof BaseActivity) {
			if (needShow) {
				((BaseActivity) mActivity).showWaiting(0);
			} else {
				((BaseActivity) mActivity).hideWaiting();
			}
		}
	}
}
