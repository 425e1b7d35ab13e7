/*
 * Shows a bottom-style share dialog whose buttons send the current ShareHelper.ShareData to one
 * platform through a ShareHelper, or open ReleaseCommunityActivity with community data. The
 * setters only change flags and payload fields, and getContentView reads those flags while it
 * builds the layout, so they must be called before showDialog to affect that dialog. After a
 * platform share, relationCommunity also posts the images or article to the community, but only
 * when that option is enabled and its check box is still selected. The host activity must forward
 * onActivityResult so ShareHelper receives results from the platforms.
 */
package com.obterix.move.share;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.obterix.move.R;
import com.obterix.move.community.ReleaseCommunityActivity;
import com.obterix.move.dialog.AlertDialog;
import com.obterix.move.netprotocol.RidingItem;
import com.obterix.move.photo.RidingWatermarkInfo;
import com.obterix.move.umeng.ShareHelper;
import com.obterix.move.util.Utils;

import java.util.ArrayList;

/**
 * 分享辅助类
 *
 */
public class ShareDialogHelper {
    private Activity mActivity;
    private AlertDialog dialog;
    /**
     * Holds the caller's object from showDialog; it stays null before that call, and
     * share2Platform and showCommunity then do nothing.
     */
    private ShareHelper.ShareData shareData;
    private ShareHelper shareHelper;
    /**
     * When isOnlyWeixin is true it wins over noSina, because getContentView tests it first.
     */
    private boolean isOnlyWeixin = false;
    private boolean noSina = false;
    private boolean isArticle = false;
    private boolean showCommunity = false;

    public ShareDialogHelper(Activity activity) {
        mActivity = activity;
        shareHelper = new ShareHelper(activity);
    }

    public void showDialog(ShareHelper.ShareData sharedata) {
        shareData = sharedata;
        // A new dialog and layout are built on every call, so flags changed since the last call
        // take effect; the old dialog is dismissed so that only one stays open.
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = new AlertDialog.Builder(mActivity).create();
        dialog.setBottomStyle(true);
        dialog.setView(getContentView());
        dialog.show();
    }

    /**
     * Must be forwarded from the host activity's own onActivityResult.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (shareHelper != null) {
            shareHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onNewIntent(Intent intent) {
    }

    private View getContentView() {
        View layout = View.inflate(mActivity, R.layout.dialog_share, null);
        layout.findViewById(R.id.share_weixin).setOnClickListener(onClickListener);
        layout.findViewById(R.id.share_weixincircle).setOnClickListener(onClickListener);
        // Three cases: isOnlyWeixin hides QQ and Sina; noSina keeps QQ and hides Sina; otherwise
        // both are active. A hidden button gets no click listener.
        if (isOnlyWeixin) {
            layout.findViewById(R.id.share_qq).setVisibility(View.GONE);
            layout.findViewById(R.id.share_sina).setVisibility(View.GONE);
        } else if(noSina) {
            layout.findViewById(R.id.share_qq).setOnClickListener(onClickListener);
            layout.findViewById(R.id.share_sina).setVisibility(View.GONE);
        } else {
            layout.findViewById(R.id.share_qq).setOnClickListener(onClickListener);
            layout.findViewById(R.id.share_sina).setOnClickListener(onClickListener);
        }
        // Unless showCommunity is set, the community button keeps whatever visibility the layout
        // gives it and has no listener.
        if (showCommunity) {
            layout.findViewById(R.id.show_community).setVisibility(View.VISIBLE);
            layout.findViewById(R.id.show_community).setOnClickListener(onClickListener);
        }
        if (relationCommunity) {
            final TextView check = (TextView) layout.findViewById(R.id.check_relation_community);
            // The box is re-selected each time the dialog is built, so unchecking it only lasts
            // for that dialog.
            relationCommunityChecked = true;
            check.setSelected(relationCommunityChecked);
            check.setVisibility(View.VISIBLE);
            check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    relationCommunityChecked = !relationCommunityChecked;
                    check.setSelected(relationCommunityChecked);
                }
            });
        }
        return layout;
    }

    private void share2Platform(int target) {
        if (shareData == null || shareHelper == null) {
            return;
        }
        // This writes the platform into the caller's ShareData object, so the caller sees the last
        // chosen platform.
        shareData.sharePlatform = target;
        shareHelper.setShareData(shareData);
        shareHelper.share();
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // A click counts only when Utils.isActionEnable accepts the view's hash code with
            // 1000; a rejected click does nothing and leaves the dialog open.
            if (Utils.isActionEnable(v.hashCode(), 1000)) {
                switch (v.getId()) {
                    case R.id.share_qq:
                        share2Platform(ShareHelper.SHARE_PLATFORM_QQ);
                        // This runs even when share2Platform returned early because shareData was
                        // null.
                        relationCommunity();
                        break;
                    case R.id.share_weixin:
                        share2Platform(ShareHelper.SHARE_PLATFORM_WEIXIN);
                        relationCommunity();
                        break;
                    case R.id.share_weixincircle:
                        share2Platform(ShareHelper.SHARE_PLATFORM_WEIXINCIRCLE);
                        relationCommunity();
                        break;
                    case R.id.share_sina:
                        share2Platform(ShareHelper.SHARE_PLATFORM_SINA);
                        relationCommunity();
                        break;
                    case R.id.show_community:
                        showCommunity();
                        break;
                }
                // Any accepted click closes the dialog, whichever branch it took.
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        }
    };

    private void showCommunity() {
        if (mActivity == null || shareData == null) {
            return;
        }
        Intent intent = new Intent(mActivity, ReleaseCommunityActivity.class);
        // Article mode passes the link, image and title from shareData; otherwise it passes the
        // image list and watermark fields from setCommunityData.
        if (isArticle) {
            intent.putExtra("is_article", true);
            intent.putExtra("article_url", shareData.shareTargetUrl);
            intent.putExtra("article_img", shareData.shareImageUrl);
            intent.putExtra("article_title", shareData.shareTitle);
        } else {
            intent.putStringArrayListExtra("images", images);
            intent.putExtra("watermarkInfo", watermarkInfo);
            intent.putExtra("watermarkTag", watermarkTag);
            intent.putExtra("needWatermark", needWatermark);
        }
        mActivity.startActivity(intent);
    }

    public void setOnlyWeixin(boolean onlyWeixin) {
        this.isOnlyWeixin = onlyWeixin;
    }
    public void setNoSina(boolean noSina) {
        this.noSina = noSina;
    }
    public void setShowCommunity(boolean showCommunity) {
        this.showCommunity = showCommunity;
    }
    /**
     * relationCommunity decides whether the check box is shown; relationCommunityChecked holds its
     * state, which each tap toggles.
     */
    private boolean relationCommunity = false;
    private boolean relationCommunityChecked = false;
    public void setRelationCommunity(boolean relationCommunity) {
        this.relationCommunity = relationCommunity;
    }
    public void setArticle(boolean article) {
        this.isArticle = article;
    }
    /**
     * Starts as an empty list; setCommunityData stores the caller's list object itself in its
     * place.
     */
    private ArrayList<String> images = new ArrayList<String>();
    private RidingWatermarkInfo watermarkInfo;
    private String watermarkTag;
    private boolean needWatermark;
    public void setCommunityData(ArrayList<String> images,
                                 RidingWatermarkInfo watermarkInfo,
                                 String watermarkTag,
                                 boolean needWatermark) {
        this.images = images;
        this.watermarkInfo = watermarkInfo;
        this.watermarkTag = watermarkTag;
        this.needWatermark = needWatermark;
    }

    private void relationCommunity() {
        // Both the option and the check box must be on; otherwise nothing is posted.
        if (!relationCommunity || !relationCommunityChecked) {
            return;
        }
        String rdTitle = "";
        String articleUrl = "";
        String articleImgPath ="";
        String articleTitle = "";
        RidingItem mRidingItem = null;
        // Outside article mode, or with no share data, the title and article fields are passed as
        // empty strings.
        if (isArticle && shareData != null) {
            rdTitle = shareData.shareTitle;
            articleUrl = shareData.shareTargetUrl;
            articleImgPath = shareData.shareImageUrl;
            articleTitle = shareData.shareTitle;
        }
        // Without watermark info, the riding item is passed as null. The numeric fields become
        // text by concatenation with an empty string.
        if (watermarkInfo != null) {
            mRidingItem = new RidingItem();
            mRidingItem.RRID = watermarkInfo.recordId;
            mRidingItem.SaveTime = watermarkInfo.SaveTime;
            mRidingItem.RecordImgThumb = watermarkInfo.RecordImgThumb;
            mRidingItem.Score = watermarkInfo.Score;
            mRidingItem.Distance = watermarkInfo.distance + "";
            mRidingItem.DurationTime = watermarkInfo.durationtime + "";
            mRidingItem.AverageRate = watermarkInfo.avgspeed + "";
        }
        // The image list is passed in both modes, even for an article.
        ReleaseCommunityActivity.releaseCommunity(images, rdTitle, mRidingItem, isArticle, articleUrl, articleImgPath, articleTitle);
    }
}
