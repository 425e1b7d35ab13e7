/*
 * Shows a finished watermarked photo, saves a copy to the device album and shares it. onCreate
 * reads the image path and ride record from the intent, wires the share buttons, and scales the
 * preview to fit the space left on screen. It then copies the file into DCIM/Camera. Each platform
 * button shares the loaded bitmap through ShareHelper and may also post to the community. The
 * community button hands the image list on to ReleaseCommunityActivity, and the finish button
 * closes both this screen and an open PhotoProcesActivity.
 */
package com.obterix.move.photo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obterix.move.ActivityManager;
import com.obterix.move.BaseActivity;
import com.obterix.move.R;
import com.obterix.move.community.ReleaseCommunityActivity;
import com.obterix.move.drawable.BitmapHelper;
import com.obterix.move.netprotocol.RidingItem;
import com.obterix.move.systembar.SystemBarHelper;
import com.obterix.move.systembar.SystemBarTintManager;
import com.obterix.move.umeng.ShareHelper;
import com.obterix.move.util.FileUtil;
import com.obterix.move.util.Shape;
import com.obterix.move.util.ToastHelper;
import com.obterix.move.util.Utils;

import java.io.File;
import java.util.ArrayList;

public class WatermarkShareActivity extends BaseActivity implements View.OnClickListener {

    private ArrayList<String> images = new ArrayList<String>();
    private String path;
    private Bitmap bitmap;
    private RidingWatermarkInfo watermarkInfo;
    private String watermarkTag;
    private boolean needWatermark;
    private boolean relationCommunityChecked = false;
    private View imagePanel;
    private ImageView image;
    private int viewpageW;
    private int viewpageH;
    private ShareHelper shareHelper;
    private ShareHelper.ShareData shareData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watermark_share);
        SystemBarHelper.setSystemBarTransparent(this);
        SystemBarHelper.adjustTopHeight(findViewById(R.id.topBar));
        initData();
        // With no path the screen finishes. saveToAlbum below still runs but does nothing, because
        // bitmap stays null.
        if (!TextUtils.isEmpty(path)) {
            initView();
            setData();
        } else {
            finish();
        }
        // Called after setData because it only saves when the bitmap has loaded.
        saveToAlbum();
    }

    private void initData() {
        // The image path arrives under the "watermarkTag" key.
        path = getIntent().getStringExtra("watermarkTag");
        watermarkInfo = (RidingWatermarkInfo) getIntent().getSerializableExtra("watermarkInfo");
        // The path is added even when it is null or empty. The community screen receives this list
        // unless setCommunityData replaces it.
        images.add(path);
        Shape shape = Shape.getShape();
        viewpageW = shape.width;
        // Preview height is the shape's height less 266dp and less the status bar height.
        viewpageH = shape.height - Utils.dipDimensionInteger(266.0F)
                - SystemBarTintManager.getStatusBarHeight();
        shareHelper = new ShareHelper(this);
    }

    private void initView() {
        findViewById(R.id.common_back).setOnClickListener(this);
        ((TextView)findViewById(R.id.name_label)).setText("分享");
        imagePanel = findViewById(R.id.imagePanle);
        image = (ImageView) findViewById(R.id.image);
        findViewById(R.id.share_kuqi).setVisibility(View.VISIBLE);
        findViewById(R.id.share_kuqi).setOnClickListener(this);
        findViewById(R.id.share_weixin).setOnClickListener(this);
        findViewById(R.id.share_weixincircle).setOnClickListener(this);
        findViewById(R.id.share_qq).setOnClickListener(this);
        findViewById(R.id.share_sina).setOnClickListener(this);
        TextView btnComplete = ((TextView) findViewById(R.id.show_community));
        btnComplete.setText("完成");
        btnComplete.setVisibility(View.VISIBLE);
        btnComplete.setOnClickListener(this);
    }

    private void setData() {
        bitmap = BitmapHelper.getBitmap4File(path);
        if (bitmap == null) {
            finish();
            return;
        }
        // Example: a 1080×1400 preview area and a 2000×1000 photo give 1080×540. With 15dp = 45
        // px, padding is 45 on the left and right and (1400−540)/2+45 = 475 on the top and bottom,
        // which centers the image.
        int[] wh = getShowWH(bitmap.getWidth(), bitmap.getHeight());
        int p = Utils.dipDimensionInteger(15.0F);
        int padLR = (viewpageW - wh[0]) / 2 + p;
        int padTB = (viewpageH - wh[1]) / 2 + p;
        imagePanel.setPadding(padLR, padTB, padLR, padTB);
        image.setImageBitmap(bitmap);
    }

    @Override
    public void onClick(View view) {
        if (Utils.isActionEnable(view.hashCode(), 1000)) {
            switch (view.getId()) {
                case R.id.share_qq:
                    share2Platform(ShareHelper.SHARE_PLATFORM_QQ);
                    // Each platform share also calls relationCommunity, which only posts when
                    // relationCommunityChecked is set.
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
                case R.id.share_kuqi:
                    showCommunity();
                    break;
                case R.id.show_community:
                    doComplete();
                    break;
                case R.id.common_back:
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (shareHelper != null) {
            // Results are forwarded to ShareHelper, which started the share flow.
            shareHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void share2Platform(int platform) {
        // Share data is built once, with the bitmap as image bytes. Later shares reuse it and only
        // change the platform.
        if (shareData == null) {
            shareData = new ShareHelper.ShareData();
            shareData.shareType = ShareHelper.SHARE_IMAGE;
            shareData.setShareImageByte(bitmap);
            shareData.sharePlatform = ShareHelper.SHARE_PLATFORM_NONE;
            shareData.shareContent = "";
        }
        if (shareData != null && shareHelper != null) {
            shareData.sharePlatform = platform;
            shareHelper.setShareData(shareData);
            shareHelper.share();
        }
    }

    private void showCommunity() {
        Intent intent = new Intent(this, ReleaseCommunityActivity.class);
        // watermarkTag and needWatermark are null and false until setCommunityData sets them.
        intent.putStringArrayListExtra("images", images);
        intent.putExtra("watermarkInfo", watermarkInfo);
        intent.putExtra("watermarkTag", watermarkTag);
        intent.putExtra("needWatermark", needWatermark);
        startActivity(intent);
    }

    /**
     * Replaces the image list and watermark settings that showCommunity forwards.
     */
    public void setCommunityData(ArrayList<String> images, RidingWatermarkInfo watermarkInfo,
            String watermarkTag, boolean needWatermark) {
        this.images = images;
        this.watermarkInfo = watermarkInfo;
        this.watermarkTag = watermarkTag;
        this.needWatermark = needWatermark;
    }

    private void relationCommunity() {
        // Only posts when the flag is set. The platform share itself has already been started.
        if (relationCommunityChecked) {
            RidingItem mRidingItem = null;
            if (watermarkInfo != null) {
                mRidingItem = new RidingItem();
                mRidingItem.RRID = watermarkInfo.recordId;
                mRidingItem.SaveTime = watermarkInfo.SaveTime;
                mRidingItem.RecordImgThumb = watermarkInfo.RecordImgThumb;
                mRidingItem.Score = watermarkInfo.Score;
                // Numbers become text by concatenation, so a distance of 12.5 gives "12.5".
                mRidingItem.Distance = "" + watermarkInfo.distance;
                mRidingItem.DurationTime = "" + watermarkInfo.durationtime;
                mRidingItem.AverageRate = "" + watermarkInfo.avgspeed;
            }
            // With no watermarkInfo, the post goes out with a null ride item.
            ReleaseCommunityActivity.releaseCommunity(images, "", mRidingItem, false, "", "", "");
        }
    }

    /**
     * Fits a w×h image inside the preview area while keeping its ratio. The smaller scale factor
     * wins, so one side matches the area and the other is scaled by the same factor.
     */
    private int[] getShowWH(int w, int h) {
        int[] result = new int[] {
            viewpageW, viewpageH
        };
        float ratioW = (float)viewpageW / w;
        float ratioH = (float)viewpageH / h;
        // Example: a 1080×1400 area and a 500×1000 image give ratioW 2.16 and ratioH 1.4. Height
        // wins, and the result is 700×1400.
        if (ratioW < ratioH) {
            result[0] = viewpageW;
            result[1] = (int)(h * ratioW);
        } else {
            result[0] = (int)(w * ratioH);
            result[1] = viewpageH;
        }
        return result;
    }

    private void saveToAlbum() {
        if (bitmap != null) {
            String DCIM = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM).toString();
            if (!TextUtils.isEmpty(DCIM)) {
                try {
                    String dirStr = DCIM + "/Camera/";
                    File dir = new File(dirStr);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    // The copy goes to DCIM/Camera under a name built from the current time in
                    // milliseconds.
                    String newPath = dirStr + System.currentTimeMillis() + ".jpg";
                    // The file at path is passed to FileUtil.copyFile; the bitmap is not
                    // re-encoded.
                    FileUtil.copyFile(path, newPath);
                    // The media scanner broadcast makes the new file appear in the gallery.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.fromFile(new File(newPath))));
                    ToastHelper.toastView("保存至相册成功！ 路径：" + newPath, Gravity.CENTER, Toast.LENGTH_SHORT);
                } catch (Exception e) {
                    ToastHelper.toastView("保存至相册失败！", Gravity.CENTER, Toast.LENGTH_SHORT);
                }
            } else {
                ToastHelper.toastView("保存至相册失败！", Gravity.CENTER, Toast.LENGTH_SHORT);
            }
        }
    }
    
    private void doComplete() {
        // Finds an open PhotoProcesActivity through ActivityManager's filter, so it can be closed
        // along with this screen.
        Activity ppAct = ActivityManager
                .getInstance()
                .peek(new ActivityManager.ActivityFilter() {
                    @Override
                    public boolean accept(BaseActivity activity) {
                        return activity != null && activity instanceof PhotoProcesActivity;
                    }
                });
        if (ppAct != null && ppAct instanceof PhotoProcesActivity) {
            ((PhotoProcesActivity) ppAct).closeActivity();
        }
        finish();

    }
}
