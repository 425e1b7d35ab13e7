/*
 * Lets the user compose a community post: either a shared article, or text with local images shown
 * in a grid of up to nine cells and an optional riding record. The post is then handed to
 * HomeActivity.releaseCommunity. onCreate reads the intent extras, binds the views, then fills
 * either the article panel or the image grid and record panel. The images list, mRidingItem and
 * watermarkInfo are shared state that the picker, preview, photo-edit and record-list results
 * rewrite. Each change rebuilds the grid and rechecks whether the publish button is enabled.
 * Publishing writes thumbnails of the images, passes everything on, closes any open
 * watermark-share and photo-edit screens, and finishes this screen.
 */
package com.obterix.move.community;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obterix.move.ActivityManager;
import com.obterix.move.ActivityManager.ActivityFilter;
import com.obterix.move.BaseActivity;
import com.obterix.move.R;
import com.obterix.move.dialog.AlertDialog;
import com.obterix.move.drawable.BitmapHelper;
import com.obterix.move.home.HomeActivity;
import com.obterix.move.image.selector.ImagePreviewActivity;
import com.obterix.move.image.selector.ImageSelectorActivity;
import com.obterix.move.image.selector.LocalMedia;
import com.obterix.move.netprotocol.RidingItem;
import com.obterix.move.netprotocol.RidingListData.RidingRecordItem;
import com.obterix.move.photo.PhotoProcesActivity;
import com.obterix.move.photo.RidingWatermarkInfo;
import com.obterix.move.photo.WatermarkShareActivity;
import com.obterix.move.pullover.DataPullover;
import com.obterix.move.pullover.DrawablePullover;
import com.obterix.move.pullover.DrawablePullover.OnPullDrawableListener;
import com.obterix.move.riding.RidingJsonData;
import com.obterix.move.riding.RidingRecordListActivity;
import com.obterix.move.riding.RidingUtils;
import com.obterix.move.sessionmanage.SessionManage;
import com.obterix.move.systembar.SystemBarHelper;
import com.obterix.move.util.PreferenceUtils;
import com.obterix.move.util.PreferenceUtils.ShowType;
import com.obterix.move.util.Shape;
import com.obterix.move.util.Utils;
import com.obterix.move.util.storage.StorageUtils;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class ReleaseCommunityActivity extends BaseActivity implements OnClickListener {
    /**
     * Intent extra keys a caller uses to start this screen; only the first five are read in
     * initData, and the watermark extras are read under literal keys instead.
     */
    public static final String PARAM_IMAGE_LIST = "images";
    public static final String PARAM_IS_ARTICLE = "is_article";
    public static final String PARAM_ARTICLE_URL = "article_url";
    public static final String PARAM_ARTICLE_IMG = "article_img";
    public static final String PARAM_ARTICLE_TITLE = "article_title";
    public static final String PARAM_RECORD_DATA = "record_data";

    /**
     * Request code for the riding record list, matched in onActivityResult to attach the chosen
     * record.
     */
    private final int REQUEST_RECORD = 99;

    private DataPullover mDataPullover;
    private DrawablePullover mDrawablePullover;

    private TextView back;
    private TextView release;

    private EditText content;

    private LinearLayout articleLayout;
    private ImageView articleImgView;
    private TextView articleTitleView;
    private boolean isArticle;
    private String articleUrl;
    private String articleImg;
    private String articleImgPath;
    private String articleTitle;

    private FrameLayout imageLayout;
    private LinearLayout imagePanel;
    private ImageView photoProcesHint;
    /**
     * Replaced in initData by the intent extra, so it is null when the caller passes no image
     * list; every user of it guards for that except the preview and photo-edit result branches.
     */
    private ArrayList<String> images = new ArrayList<String>();
    private View addRecordView;

    private View recordView;
    private View btnDel;
    /**
     * The record attached to the post; when non-null it alone is enough to enable publishing, and
     * it is passed to HomeActivity on release.
     */
    private RidingItem mRidingItem;

    /**
     * Passed unchanged to PhotoProcesActivity on each image tap; choosing a record writes that
     * record's fields into this same object, so later taps carry the new record.
     */
    private RidingWatermarkInfo watermarkInfo;
    private String watermarkTag;
    private boolean needWatermark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release_act);
        SystemBarHelper.setSystemBarTransparent(this);

        // Presumably shifts the top bar down to clear the status bar that was just made
        // transparent.
        SystemBarHelper.adjustTopHeight(findViewById(R.id.topBar));

        // Order matters: initView and setData read the fields that initData fills, and setData
        // needs the views bound by initView.
        initData();
        initView();
        setData();
    }

    private void initData() {
        mDataPullover = new DataPullover();
        mDrawablePullover = new DrawablePullover();

        images = getIntent().getStringArrayListExtra(PARAM_IMAGE_LIST);
        isArticle = getIntent().getBooleanExtra(PARAM_IS_ARTICLE, false);
        articleUrl = getIntent().getStringExtra(PARAM_ARTICLE_URL);
        articleImg = getIntent().getStringExtra(PARAM_ARTICLE_IMG);
        articleTitle = getIntent().getStringExtra(PARAM_ARTICLE_TITLE);

        watermarkInfo = (RidingWatermarkInfo) getIntent().getSerializableExtra("watermarkInfo");
        watermarkTag = getIntent().getStringExtra("watermarkTag");
        needWatermark = getIntent().getBooleanExtra("needWatermark", false);
    }

    private void initView() {
        back = (TextView) findViewById(R.id.common_back);
        back.setOnClickListener(this);
        // Removes the back arrow drawable so the back view shows only the cancel text.
        back.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        back.setText(getString(R.string.cancel));
        back.setTextColor(getResources().getColorStateList(R.color.white_text_selector));
        findViewById(R.id.name_label).setVisibility(View.GONE);

        release = (TextView) findViewById(R.id.right_view);
        release.setText("发布");
        release.setVisibility(View.VISIBLE);
        release.setTextColor(getResources().getColorStateList(R.color.btn_topbar_right_view_selector));
        release.setOnClickListener(this);
        // Called before content is assigned, so at this point only isArticle, the images list and
        // mRidingItem decide the initial state; release must already be bound because
        // setBtnEnabled writes to it.
        setBtnEnabled();

        content = (EditText) findViewById(R.id.content);
        content.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Rechecks enablement on every edit, so clearing the text can disable publishing
                // again.
                setBtnEnabled();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        articleLayout = (LinearLayout) findViewById(R.id.article_panel);
        articleImgView = (ImageView) findViewById(R.id.article_img);
        articleTitleView = (TextView) findViewById(R.id.article_title);

        imageLayout = (FrameLayout) findViewById(R.id.img_layout);
        imagePanel = (LinearLayout) findViewById(R.id.img_panel);
        photoProcesHint = (ImageView) findViewById(R.id.photo_proces_hint);
        addRecordView = findViewById(R.id.add_record_panel);
        addRecordView.setOnClickListener(this);
        recordView = findViewById(R.id.record_layout);

        btnDel = findViewById(R.id.btn_del);
        btnDel.setOnClickListener(this);
    }

    private void setData() {
        // Article mode hides the image grid and both record panels; the post then carries the
        // article link, image path and title instead.
        if (isArticle) {
            articleLayout.setVisibility(View.VISIBLE);
            imageLayout.setVisibility(View.GONE);
            addRecordView.setVisibility(View.GONE);
            recordView.setVisibility(View.GONE);

            if (!TextUtils.isEmpty(articleImg)) {
                // The cache path is recorded before the download starts, so release passes this
                // path whether or not the pull has finished.
                articleImgPath = mDrawablePullover.getDrawablePath("", articleImg);
                mDrawablePullover.pullDrawable("", articleImg, 0, new OnPullDrawableListener() {

                    @Override
                    public void onPulled(int idx, Drawable drawable, String url) {
                        // Only a valid BitmapDrawable is shown; the null check covers a callback
                        // that arrives after the view is gone.
                        if (!BitmapHelper.isBitmapInvalid(drawable) && drawable instanceof BitmapDrawable) {
                            if (articleImgView != null) {
                                articleImgView.setImageDrawable(drawable);
                            }
                        }
                    }

                });
            } else {
                // Without an article image, a fixed backup path is sent as the image and the app
                // icon is shown in its place.
                articleImgPath = StorageUtils.getAbsolutePathIgnoreExist("/download/backup/icon.jpg");
                articleImgView.setImageResource(R.drawable.icon);
            }
            articleTitleView.setText(articleTitle);
        } else {
            articleLayout.setVisibility(View.GONE);
            imageLayout.setVisibility(View.VISIBLE);
            addRecordView.setVisibility(View.VISIBLE);
            recordView.setVisibility(View.GONE);
            createImagelayout();
            initRecordView();
        }
    }

    private void createImagelayout() {
        // The edit hint is shown only on the first visit and the flag is saved right away, so
        // later visits hide it.
        if (!PreferenceUtils.hasShow(ShowType.photo_proces_hint)) {
            PreferenceUtils.setShowState(ShowType.photo_proces_hint, true);
            photoProcesHint.setVisibility(View.VISIBLE);
        } else {
            photoProcesHint.setVisibility(View.GONE);
        }
        if (images != null && imagePanel != null) {
            imagePanel.removeAllViews();
            int count = images.size();
            boolean needAddFlag = false;
            // below 9 images an extra "add" cell is shown
            if (count < 9) {
                needAddFlag = true;
                count += 1;
            } else {
                count = 9;
            }
            int rowCol = 4;
            int rankCol;
            // Rows are a ceiling division by four. For example, 5 images give count 6 with an add
            // cell, so 2 rows: indices 0 to 4 are images, 5 is the add cell, and 6 and 7 are
            // invisible fillers. Nine images give 3 rows, with indices 9 to 11 as fillers.
            if (count % rowCol == 0) {
                rankCol = count / rowCol;
            } else {
                rankCol = count / rowCol + 1;
            }

            LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

            // Cells are square. For example, on a 1080 px wide screen where 57 dp comes to 171 px,
            // each cell is (1080 - 171) / 4 = 227 px.
            int w = (Shape.getShape().width - Utils.dipDimensionInteger(57f)) / rowCol;
            LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(w, w);
            LinearLayout.LayoutParams rankParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.dipDimensionInteger(6f));
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(Utils.dipDimensionInteger(6f), LayoutParams.WRAP_CONTENT);
            for (int i = 0; i < rankCol; i++) {
                LinearLayout child = new LinearLayout(this);
                child.setOrientation(LinearLayout.HORIZONTAL);
                child.setGravity(Gravity.CENTER_VERTICAL);
                for (int j = 0; j < rowCol; j++) {
                    int index = i * rowCol + j;
                    View view = null;
                    if (index < count) {
                        // Only the last used index becomes the add cell, and only when fewer than
                        // nine images are present.
                        view = createImageView(index, (needAddFlag && (index == count - 1)));
                    }
                    if (view == null) {
                        // Fillers keep each row at four equal cells; INVISIBLE rather than GONE
                        // keeps their space so partly filled rows line up under full ones.
                        view = createImageView(-1, false);
                        if (view != null) {
                            view.setVisibility(View.INVISIBLE);
                        }
                    }

                    child.addView(view, itemParams);
                    // A 6 dp spacer follows every cell except the fourth, giving three gaps per
                    // row.
                    if (j < 3) {
                        LinearLayout row = new LinearLayout(this);
                        child.addView(row, rowParams);
                    }
                }
                imagePanel.addView(child, childParams);

                // A 6 dp vertical spacer goes between rows, never after the last.
                if (i < (rankCol - 1)) {
                    LinearLayout rank = new LinearLayout(this);
                    imagePanel.addView(rank, rankParams);
                }
            }
        }
    }

    /**
     * Builds one grid cell. A negative index or a null list gives an empty FrameLayout, used as a
     * filler. needAddFlag gives the plus cell; otherwise it gives an image cell with tap-to-edit
     * and a delete button.
     */
    private View createImageView(final int index, boolean needAddFlag) {
        FrameLayout view = new FrameLayout(this);
        if ((index >= 0) && (images != null)) {
            if (needAddFlag) {
                ImageView addImg = new ImageView(this);
                addImg.setScaleType(ScaleType.FIT_XY);
                addImg.setImageResource(R.drawable.bg_plus_gridlines);
                view.addView(addImg, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                addImg.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The picker limit is what is left of nine; for example, with 6 images the
                        // user may pick at most 3 more.
                        ImageSelectorActivity.start(ReleaseCommunityActivity.this, 9 - images.size(), ImageSelectorActivity.MODE_MULTIPLE, true, true, false, true);
                    }
                });
            } else {
                ImageView img = new ImageView(this);
                // Loads the local file with Glide, center-cropped into the square cell, with the
                // placeholder shown while loading and on error.
                Glide.with(this)
                        .load(new File(images.get(index)))
                        .placeholder(R.drawable.ic_placeholder)
                        .error(R.drawable.ic_placeholder)
                        .centerCrop()
                        .crossFade()
                        .into(img);
                view.addView(img, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                img.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Opens the photo editor on the whole list at this index; its result
                        // replaces images through onActivityResult.
                        PhotoProcesActivity.startProces(ReleaseCommunityActivity.this, images, index, true, watermarkInfo, watermarkTag, needWatermark);
                        photoProcesHint.setVisibility(View.GONE);
                    }
                });

                ImageView del = new ImageView(this);
                del.setImageResource(R.drawable.btn_del_selector);
                FrameLayout.LayoutParams delParam = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                delParam.gravity = (Gravity.RIGHT | Gravity.TOP);
                view.addView(del, delParam);
                del.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The index captured here stays valid because the grid is rebuilt right
                        // after removal, so every cell gets a fresh index.
                        images.remove(index);
                        createImagelayout();
                        setBtnEnabled();
                    }
                });
            }
        }
        return view;
    }

    /**
     * Wraps every path as LocalMedia and opens the preview in edit mode at the given index; its
     * result replaces images in onActivityResult.
     */
    private void gotoImagePreviewActivity(int index) {
        if (images != null) {
            int size = images.size();
            List<LocalMedia> medias = new ArrayList<LocalMedia>();
            for (int i = 0; i < size; i++) {
                LocalMedia media = new LocalMedia(images.get(i));
                medias.add(media);
            }
            ImagePreviewActivity.startPreview(this, medias, medias, size, index, false, ImagePreviewActivity.UI_TYPE_EDIT);
        }
    }

    private void initRecordView() {
        // A record id of 0 counts as no record, so the add-record panel is shown instead.
        if (watermarkInfo != null && watermarkInfo.recordId != 0) {
            mRidingItem = new RidingItem();
            mRidingItem.RRID = watermarkInfo.recordId;
            mRidingItem.SaveTime = watermarkInfo.SaveTime;
            mRidingItem.RecordImgThumb = watermarkInfo.RecordImgThumb;
            mRidingItem.Score = watermarkInfo.Score;
            // The numeric watermark fields are turned into strings with + "" because RidingItem
            // stores them as text.
            mRidingItem.Distance = watermarkInfo.distance + "";
            mRidingItem.DurationTime = watermarkInfo.durationtime + "";
            mRidingItem.AverageRate = watermarkInfo.avgspeed + "";

            LinearLayout recordPanel = (LinearLayout) recordView.findViewById(R.id.record_panel);
            Utils.setRecordItem(this, recordPanel, mRidingItem, false);

            addRecordView.setVisibility(View.GONE);
            recordView.setVisibility(View.VISIBLE);
        } else {
            addRecordView.setVisibility(View.VISIBLE);
            recordView.setVisibility(View.GONE);
        }
    }

    private void initRecordView(RidingRecordItem mRidingRecordItem) {
        if (mRidingRecordItem != null) {
            // The record JSON is URL-encoded; the one-argument URLDecoder.decode uses the platform
            // default charset. If parsing gives null, the method returns and leaves the panels as
            // they were.
            RidingJsonData data = RidingUtils.parseData(URLDecoder.decode(mRidingRecordItem.SportRecordJson));
            if (data == null) {
                return;
            }
            // Keeps the watermark data in step with the chosen record, so later photo edits use
            // the new record's values.
            if (watermarkInfo != null) {
                watermarkInfo.recordId = mRidingRecordItem.RRID;
                watermarkInfo.SaveTime = mRidingRecordItem.SaveTime;
                watermarkInfo.RecordImgThumb = mRidingRecordItem.RecordImg;
                watermarkInfo.Score = data.score + "";
                watermarkInfo.durationtime = data.durationtime;
                watermarkInfo.distance = data.distance;
                watermarkInfo.avgspeed = data.avgspeed;
            }

            mRidingItem = new RidingItem();
            mRidingItem.RRID = mRidingRecordItem.RRID;
            mRidingItem.SaveTime = mRidingRecordItem.SaveTime;
            mRidingItem.RecordImgThumb = mRidingRecordItem.RecordImg;
            mRidingItem.Distance = data.distance + "";
            mRidingItem.DurationTime = data.durationtime + "";
            mRidingItem.AverageRate = data.avgspeed + "";
            mRidingItem.Score = data.score + "";

            LinearLayout recordPanel = (LinearLayout) recordView.findViewById(R.id.record_panel);
            Utils.setRecordItem(this, recordPanel, mRidingItem, false);

            addRecordView.setVisibility(View.GONE);
            recordView.setVisibility(View.VISIBLE);
        } else {
            addRecordView.setVisibility(View.VISIBLE);
            recordView.setVisibility(View.GONE);
        }
    }

    /**
     * Appends paths from outside this screen and rebuilds the grid; it does nothing if either list
     * is null.
     */
    public void addImages(ArrayList<String> imgs) {
        if (images != null && imgs != null) {
            images.addAll(imgs);
            createImagelayout();
            setBtnEnabled();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are dropped when Utils.isActionEnable, keyed by this view's hash code and 1000,
        // returns false.
        if (!Utils.isActionEnable(v.hashCode(), 1000)) {
            return;
        }
        switch (v.getId()) {
            case R.id.common_back:
                onBackPressed();
                break;
            case R.id.add_record_panel:
                Intent intent = new Intent(ReleaseCommunityActivity.this, RidingRecordListActivity.class);
                // Opens the record list for the current user, flagged as started from here; the
                // chosen record comes back under "record_data".
                intent.putExtra("user_id", SessionManage.getUserId());
                intent.putExtra("from_release", true);
                startActivityForResult(intent, REQUEST_RECORD);
                break;
            case R.id.btn_del:
                // Cleared before initRecordView(null) so that setBtnEnabled no longer counts a
                // record.
                mRidingItem = null;
                initRecordView(null);
                setBtnEnabled();
                break;
            case R.id.right_view:
                doRelease();
                break;
            default:
                break;
        }
    }

    /**
     * Publishing is allowed when any of these holds: non-blank-length text, article mode, at least
     * one image, or an attached record. Whitespace-only text counts, since only emptiness is
     * tested.
     */
    private void setBtnEnabled() {
        boolean enabled = false;
        if (content != null) {
            String text = content.getText().toString();
            if (!TextUtils.isEmpty(text)) {
                enabled = true;
            }
        }
        if (isArticle) {
            enabled = true;
        }

        if (!enabled) {
            if (images != null) {
                if (!images.isEmpty()) {
                    enabled = true;
                }
            }
        }

        if (!enabled) {
            if (mRidingItem != null) {
                enabled = true;
            }
        }
        release.setEnabled(enabled);
    }

    /**
     * Confirmation shown on back when there is content to lose; confirming finishes the screen,
     * while cancel or dismissing the dialog only closes the dialog.
     */
    private void showCloseDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确定要退出当前编辑？");
        builder.setPositiveButton(R.string.common_btn_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                finish();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        }).create().show();
    }

    @Override
    public void onBackPressed() {
        hiddenKB();
        // An enabled publish button means there is unsaved content, so the dialog decides and the
        // default back handling is skipped.
        if (release.isEnabled()) {
            showCloseDialog();
            return;
        } else {
            // With nothing to lose, a finish is scheduled 300 ms later through handler in addition
            // to the normal back handling.
            handler.sendEmptyMessageDelayed(0, 300);
        }
        super.onBackPressed();
    }

    private void hiddenKB() {
        Utils.hiddenKeyboard(content);
    }

    /**
     * Finishes the screen on any message; it is used only for the delayed finish in onBackPressed.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        // Both pullovers are released and nulled so they are torn down once, before the base class
        // teardown.
        if (mDataPullover != null) {
            mDataPullover.destroy();
            mDataPullover = null;
        }
        if (mDrawablePullover != null) {
            mDrawablePullover.releaseHolderCache();
            mDrawablePullover.releaseResource();
            mDrawablePullover.destroy();
            mDrawablePullover = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // REQUEST_IMAGE and REQUEST_RECORD are read only when data is present. REQUEST_IMAGE
        // appends the returned "outputList" paths. REQUEST_PREVIEW replaces images with the
        // returned media paths. REQUEST_PHOTO_PROCES replaces them with "newImgPath".
        if (resultCode == RESULT_OK) {
            if (data != null) {
                if (requestCode == ImageSelectorActivity.REQUEST_IMAGE) {
                    ArrayList<String> imgs = data.getStringArrayListExtra("outputList");
                    if (images != null && imgs != null) {
                        images.addAll(imgs);
                        createImagelayout();
                        setBtnEnabled();
                    }
                } else if (requestCode == REQUEST_RECORD) {
                    // The key matches PARAM_RECORD_DATA; a null item here falls back to showing
                    // the add-record panel.
                    RidingRecordItem mRidingRecordItem = (RidingRecordItem) data.getSerializableExtra("record_data");
                    initRecordView(mRidingRecordItem);
                    setBtnEnabled();
                } else if (requestCode == ImagePreviewActivity.REQUEST_PREVIEW) {
                    @SuppressWarnings("unchecked")
                    List<LocalMedia> medias = (List<LocalMedia>) data.getSerializableExtra("outputList");
                    // The preview returns the full edited list, so it replaces images rather than
                    // adding to them.
                    images.clear();
                    for (LocalMedia media : medias) {
                        images.add(media.getPath());
                    }
                    createImagelayout();
                    setBtnEnabled();
                } else if (requestCode == PhotoProcesActivity.REQUEST_PHOTO_PROCES) {
                    // Like the preview result, the editor returns the full list of edited paths,
                    // which replaces the current images.
                    ArrayList<String> imgs = data.getStringArrayListExtra("newImgPath");
                    images.clear();
                    images.addAll(imgs);
                    createImagelayout();
                    setBtnEnabled();
                }
            }
        }
    }

    /**
     * Shows the waiting indicator, then publishes. With images, thumbnails are built on a Handler
     * bound to this thread's looper after 500 ms; without images, it publishes with a null list at
     * once.
     */
    private void doRelease() {
        showWaiting(1);
        if (images != null && !images.isEmpty()) {
            Handler h = new Handler() {

                public void handleMessage(Message msg) {
                    // Thumbnails go into a temp folder created if missing; each name joins the
                    // current time and the image index, so two images never share a name within
                    // one pass.
                    String path = StorageUtils.getAbsolutePath("/temp/", StorageUtils.DEFAULT_FILE_SIZE);
                    File dir = new File(path);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    ArrayList<String> thumbnails = new ArrayList<String>();
                    for (int i = 0; i < images.size(); i++) {
                        String sourcePath = images.get(i);
                        String savePath = path + System.currentTimeMillis() + "_" + i + "_pic_thumbnail.jpg";
                        // Images whose thumbnail fails are skipped, so the list passed on can be
                        // shorter than images and no longer matches it by index.
                        if (BitmapHelper.createThumbnail(sourcePath, savePath)) {
                            thumbnails.add(savePath);
                        }
                    }
                    release(thumbnails);
                }
            };
            h.sendEmptyMessageDelayed(0, 500);
        } else {
            release(null);
        }
    }

    /**
     * Reads the text as the title, or "" when there is no content view or text, then hands the
     * post to HomeActivity. It then closes the topmost WatermarkShareActivity and
     * PhotoProcesActivity found in the ActivityManager stack before finishing itself.
     */
    private void release(ArrayList<String> thumbnails) {
        String rdTitle = "";
        if (content != null) {
            if (content.getText() != null) {
                rdTitle = content.getText().toString();
            }
        }
        HomeActivity.releaseCommunity(thumbnails, rdTitle, mRidingItem, isArticle, articleUrl, articleImgPath, articleTitle);
        hiddenKB();
        // Finds a WatermarkShareActivity through the activity stack filter and finishes it, so the
        // whole share flow closes together with this screen.
        Activity wsAct = ActivityManager.getInstance().peek(new ActivityFilter() {

            @Override
            public boolean accept(BaseActivity activity) {
                if (activity != null && activity instanceof WatermarkShareActivity) {
                    return true;
                }
                return false;
            }
        });

        if (wsAct != null && wsAct instanceof WatermarkShareActivity) {
            wsAct.finish();
        }

        // PhotoProcesActivity is closed through its own closeActivity rather than a plain finish.
        Activity ppAct = ActivityManager.getInstance().peek(new ActivityFilter() {

            @Override
            public boolean accept(BaseActivity activity) {
                if (activity != null && activity instanceof PhotoProcesActivity) {
                    return true;
                }
                return false;
            }
        });
        if (ppAct != null && ppAct instanceof PhotoProcesActivity) {
            ((PhotoProcesActivity) ppAct).closeActivity();
        }
        finish();
    }

    /**
     * Same thumbnail-then-publish pipeline as doRelease, without a screen or waiting indicator.
     * The no-argument Handler binds to the calling thread's Looper, so it must be called on a
     * thread that has one.
     */
    public static void releaseCommunity(final ArrayList<String> images, final String rdTitle, final RidingItem mRidingItem, final boolean isArticle,
                                        final String articleUrl, final String articleImgPath, final String articleTitle) {
        if (images != null && !images.isEmpty()) {
            Handler h = new Handler() {

                public void handleMessage(Message msg) {
                    String path = StorageUtils.getAbsolutePath("/temp/", StorageUtils.DEFAULT_FILE_SIZE);
                    File dir = new File(path);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    ArrayList<String> thumbnails = new ArrayList<String>();
                    for (int i = 0; i < images.size(); i++) {
                        String sourcePath = images.get(i);
                        String savePath = path + System.currentTimeMillis() + "_" + i + "_pic_thumbnail.jpg";
                        if (BitmapHelper.createThumbnail(sourcePath, savePath)) {
                            thumbnails.add(savePath);
                        }
                    }

                    HomeActivity.releaseCommunity(thumbnails, rdTitle, mRidingItem, isArticle, articleUrl, articleImgPath,
                            articleTitle);
                }
            };
            // The 500 ms delay defers thumbnail work until after the caller returns; it still runs
            // on the same looper thread.
            h.sendEmptyMessageDelayed(0, 500);
        } else {
            // With no images the post goes out at once with a null image list, as in doRelease.
            HomeActivity.releaseCommunity(null, rdTitle, mRidingItem, isArticle, articleUrl, articleImgPath, articleTitle);
        }
    }

}
