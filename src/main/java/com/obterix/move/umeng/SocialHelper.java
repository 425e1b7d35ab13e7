/*
 * Wraps the social SDK for third-party login. bindPlatformConfig writes the app key and the QQ,
 * WeChat and Weibo credentials into static SDK configuration, and each instance binds UMShareAPI
 * to one activity. getPlatformInfo, deleteOauth and isInstall check that the API, activity and
 * platform are all present before calling the SDK. When that check fails, the two listener methods
 * report onError synchronously with code 0 and a null throwable, so callers handle it on the same
 * callback as SDK errors.
 */
package com.obterix.move.umeng;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.common.SocializeConstants;

/**
 * 社会化操作控制中心 添加第三方登录集成
 *
 */
public class SocialHelper {
    private Activity mActivity;
    private UMShareAPI mShareAPI = null;

    public SocialHelper(Activity activity) {
        this.mActivity = activity;
        mShareAPI = UMShareAPI.get(mActivity);
    }

    public static void bindPlatformConfig() {
        SocializeConstants.APPKEY = UmengConfig.UMENG_SHARE_APP_KEY;
        // The third argument is the fixed Weibo redirect URL.
        PlatformConfig.setSinaWeibo(UmengConfig.WEIBO_APP_ID, UmengConfig.WEIBO_APP_SECRET,
                "https://sns.whalecloud.com/sina2/callback");

        PlatformConfig.setQQZone(UmengConfig.QQ_APP_ID, UmengConfig.QQ_APP_SECRET);
        PlatformConfig.setWeixin(UmengConfig.WX_APP_ID, UmengConfig.WX_APP_SECRET);
    }

    /**
     * 获取第三方帐户信息
     *
     * @param platform
     * @param umAuthListener
     */
    public void getPlatformInfo(SHARE_MEDIA platform, UMAuthListener umAuthListener) {
        if (mShareAPI != null && mActivity != null && platform != null) {
            mShareAPI.getPlatformInfo(mActivity, platform, umAuthListener); //获取平台信息
        } else {
            if (umAuthListener != null) {
                // The platform may be null here, so listeners must accept a null platform in
                // onError.
                umAuthListener.onError(platform, 0, null);
            }
        }
    }

    /**
     * 删除授权
     *
     * @param platform
     * @param umAuthListener
     */
    public void deleteOauth(SHARE_MEDIA platform, UMAuthListener umAuthListener) {
        if (mShareAPI != null && mActivity != null && platform != null) {
            mShareAPI.deleteOauth(mActivity, platform, umAuthListener);
        } else {
            if (umAuthListener != null) {
                umAuthListener.onError(platform, 0, null);
            }
        }
    }

    /**
     * 处理 授权返回结果
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The activity forwards its result here so that authorization results reach the SDK.
        mShareAPI.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 判断第三方平台是否安装
     * @param platform 平台
     * @return true:已安装,false:未安装
     */
    public boolean isInstall(SHARE_MEDIA platform) {
        if (mShareAPI != null && mActivity != null && platform != null) {
            return mShareAPI.isInstall(mActivity, platform);
        }
        // Missing input is reported as not installed.
        return false;
    }
}
