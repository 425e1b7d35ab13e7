/*
 * Grid picker over the device's JPEG and PNG pictures, newest first, with an optional camera cell
 * in front. onCreate reads the options, loads the paths from MediaStore into images, then builds
 * the grid. A tap either starts the camera, toggles a selection or, in single mode, finishes at
 * once, optionally through the system crop screen. Results from the camera, crop and preview
 * screens come back through onActivityResult and feed the same selected list. onSelectDone is the
 * one exit that carries pictures: it either returns the paths to the caller or forwards them to
 * PhotoProcesActivity with the watermark options.
 */
package com.obterix.move.image.selector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.obterix.move.BaseActivity;
import com.obterix.move.R;
import com.obterix.move.photo.PhotoProcesActivity;
import com.obterix.move.photo.RidingWatermarkInfo;
import com.obterix.move.systembar.SystemBarHelper;
import com.obterix.move.util.Log;
import com.obterix.move.util.ToastHelper;
import com.obterix.move.util.storage.StorageUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 选择图片: 相册 (MediaStore) 中的图片和拍照. The chosen paths either go back to the caller
 * (REQUEST_IMAGE, extra REQUEST_OUTPUT) or on to PhotoProcesActivity.
 */
public class ImageSelectorActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * REQUEST_IMAGE is what callers receive; REQUEST_CAMERA and REQUEST_CROP tag this activity's
	 * own launches.
	 */
	public static final int REQUEST_IMAGE = 66;
	public static final int REQUEST_CAMERA = 67;
	public static final int REQUEST_CROP = 70;
	/**
	 * Same key string as ImagePreviewActivity.OUTPUT_LIST, but here it carries a String list of
	 * paths, while the preview carries LocalMedia objects.
	 */
	public static final String REQUEST_OUTPUT = "outputList";

	public static final int MODE_MULTIPLE = 1;
	public static final int MODE_SINGLE = 2;
	/** 发布最多9张 */
	public static final int MAX_SELECT = 9;

	private static final String EXTRA_MAX_SELECT = "MaxSelectNum";
	private static final String EXTRA_MODE = "SelectMode";
	private static final String EXTRA_SHOW_CAMERA = "ShowCamera";
	private static final String EXTRA_ENABLE_PREVIEW = "EnablePreview";
	private static final String EXTRA_ENABLE_CROP = "EnableCrop";
	private static final String EXTRA_RETURN_RESULT = "ReturnResult";

	/**
	 * These defaults match the ones in initData.
	 */
	private int maxSelect = MAX_SELECT;
	private int mode = MODE_MULTIPLE;
	private boolean showCamera = true;
	private boolean enablePreview = true;
	private boolean enableCrop = false;
	private boolean returnResult = true;
	/**
	 * The three watermark fields come from extras that the second start method fills, and they are
	 * used only when forwarding to PhotoProcesActivity.
	 */
	private RidingWatermarkInfo watermarkInfo;
	private String watermarkTag;
	private boolean needWatermark;

	/**
	 * Every picture listed in the grid, with index 0 the newest; camera shots are inserted at the
	 * front.
	 */
	private ArrayList<String> images = new ArrayList<String>();
	/**
	 * Paths chosen in multiple mode, in tap order; onPictureClick and the camera result keep this
	 * at most maxSelect long.
	 */
	private ArrayList<String> selected = new ArrayList<String>();
	/**
	 * Set before the camera is launched, so the result handler knows which file to check.
	 */
	private String cameraPath;
	private String cropPath;

	private PictureAdapter adapter;
	private TextView doneText;
	private TextView previewText;

	/**
	 * @param maxSelect 最多选几张
	 * @param mode MODE_MULTIPLE or MODE_SINGLE
	 * @param showCamera the first cell takes a photo
	 * @param enablePreview the chosen pictures can be previewed (and removed) before finishing
	 * @param enableCrop in MODE_SINGLE the picture is cropped by the system crop screen
	 * @param returnResult true: the paths go back to activity under REQUEST_IMAGE; false: they go
	 *            on to PhotoProcesActivity
	 */
	public static void start(Activity activity, int maxSelect, int mode, boolean showCamera, boolean enablePreview,
			boolean enableCrop, boolean returnResult) {
		Intent intent = new Intent(activity, ImageSelectorActivity.class);
		intent.putExtra(EXTRA_MAX_SELECT, maxSelect);
		intent.putExtra(EXTRA_MODE, mode);
		intent.putExtra(EXTRA_SHOW_CAMERA, showCamera);
		intent.putExtra(EXTRA_ENABLE_PREVIEW, enablePreview);
		intent.putExtra(EXTRA_ENABLE_CROP, enableCrop);
		intent.putExtra(EXTRA_RETURN_RESULT, returnResult);
		// Started for result, but with returnResult false no result is set, so the caller gets
		// RESULT_CANCELED.
		activity.startActivityForResult(intent, REQUEST_IMAGE);
	}

	/**
	 * Picks up to MAX_SELECT pictures, then opens PhotoProcesActivity with them.
	 */
	public static void start(Activity activity, RidingWatermarkInfo watermarkInfo, String watermarkTag,
			boolean needWatermark) {
		Intent intent = new Intent(activity, ImageSelectorActivity.class);
		intent.putExtra(EXTRA_MAX_SELECT, MAX_SELECT);
		intent.putExtra(EXTRA_MODE, MODE_MULTIPLE);
		intent.putExtra(EXTRA_SHOW_CAMERA, true);
		intent.putExtra(EXTRA_ENABLE_PREVIEW, true);
		intent.putExtra(EXTRA_ENABLE_CROP, false);
		intent.putExtra(EXTRA_RETURN_RESULT, false);
		intent.putExtra("watermarkInfo", watermarkInfo);
		intent.putExtra("watermarkTag", watermarkTag);
		intent.putExtra("needWatermark", needWatermark);
		// Started without a result, because the pictures go on to PhotoProcesActivity and not back
		// to the caller.
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imageselector);
		SystemBarHelper.setSystemBarTransparent(this);
		SystemBarHelper.adjustTopHeight(findViewById(R.id.topBar));
		// initData must run first, because it loads the images and options that the adapter and
		// select bar read in initView.
		initData();
		initView();
	}

	private void initData() {
		Intent intent = getIntent();
		maxSelect = intent.getIntExtra(EXTRA_MAX_SELECT, MAX_SELECT);
		mode = intent.getIntExtra(EXTRA_MODE, MODE_MULTIPLE);
		showCamera = intent.getBooleanExtra(EXTRA_SHOW_CAMERA, true);
		enablePreview = intent.getBooleanExtra(EXTRA_ENABLE_PREVIEW, true);
		enableCrop = intent.getBooleanExtra(EXTRA_ENABLE_CROP, false);
		returnResult = intent.getBooleanExtra(EXTRA_RETURN_RESULT, true);
		watermarkInfo = (RidingWatermarkInfo) intent.getSerializableExtra("watermarkInfo");
		watermarkTag = intent.getStringExtra("watermarkTag");
		needWatermark = intent.getBooleanExtra("needWatermark", false);
		loadImages();
	}

	private void initView() {
		findViewById(R.id.back).setOnClickListener(this);
		doneText = (TextView) findViewById(R.id.done_text);
		doneText.setOnClickListener(this);
		previewText = (TextView) findViewById(R.id.preview_text);
		previewText.setOnClickListener(this);
		// 单选时点一下就结束, 无需完成和预览
		doneText.setVisibility(mode == MODE_MULTIPLE ? View.VISIBLE : View.GONE);
		previewText.setVisibility(mode == MODE_MULTIPLE && enablePreview ? View.VISIBLE : View.GONE);

		GridView grid = (GridView) findViewById(R.id.picture_grid);
		adapter = new PictureAdapter(this);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter returns null only for the camera cell, which is how the two kinds of
				// tap are told apart.
				String path = adapter.getItem(position);
				if (path == null) {
					startCamera();
				} else {
					onPictureClick(path);
				}
			}
		});
		updateSelectBar();
	}

	/**
	 * 相册中的 jpeg/png 图片, 最新的在前
	 */
	private void loadImages() {
		images.clear();
		Cursor cursor = null;
		try {
			// Asks only for the file path column of JPEG or PNG images, ordered by DATE_ADDED
			// descending. A failure is logged and leaves images empty or partly filled.
			cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.DATA },
					MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
					new String[] { "image/jpeg", "image/png" }, MediaStore.Images.Media.DATE_ADDED + " DESC");
			while (cursor != null && cursor.moveToNext()) {
				String path = cursor.getString(0);
				// Rows whose file no longer exists on disk are skipped.
				if (path != null && new File(path).exists()) {
					images.add(path);
				}
			}
		} catch (Exception e) {
			Log.e(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private void onPictureClick(String path) {
		// Single mode finishes on the first tap, so selected is never used there.
		if (mode == MODE_SINGLE) {
			if (enableCrop) {
				startCrop(path);
			} else {
				ArrayList<String> paths = new ArrayList<String>();
				paths.add(path);
				onSelectDone(paths);
			}
			return;
		}
		// Tapping a selected picture deselects it even at the limit; only adding is refused.
		// Example: with maxSelect 9 and 9 chosen, a tenth tap shows the toast and changes nothing.
		if (selected.contains(path)) {
			selected.remove(path);
		} else if (selected.size() >= maxSelect) {
			ToastHelper.shortToastText("最多选择" + maxSelect + "张图片");
			return;
		} else {
			selected.add(path);
		}
		// Redraws the grid so the check marks follow the changed selection.
		adapter.notifyDataSetChanged();
		updateSelectBar();
	}

	private void updateSelectBar() {
		// Done and preview are disabled while nothing is chosen; otherwise they read, for example,
		// 完成(2/9) and 预览(2).
		boolean enable = !selected.isEmpty();
		doneText.setEnabled(enable);
		previewText.setEnabled(enable);
		doneText.setText(enable ? "完成(" + selected.size() + "/" + maxSelect + ")" : "完成");
		previewText.setText(enable ? "预览(" + selected.size() + ")" : "预览");
	}

	private void startCamera() {
		try {
			// The folder is created first because the camera app writes straight to EXTRA_OUTPUT.
			// Any failure here, including no app to handle the capture intent, shows the no-camera
			// toast.
			String path = StorageUtils.getAbsolutePath("/CameraImage/", StorageUtils.DEFAULT_FILE_SIZE);
			File dir = new File(path);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// The file name is the current time down to the second, followed by .JPEG.
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
			File file = new File(dir, timeStamp + ".JPEG");
			cameraPath = file.getAbsolutePath();
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			startActivityForResult(intent, REQUEST_CAMERA);
		} catch (Exception e) {
			Log.e(e);
			ToastHelper.toastView(R.string.tip_no_camera, Gravity.CENTER, Toast.LENGTH_SHORT);
		}
	}

	private void startCrop(String path) {
		try {
			File dir = new File(path).getParentFile();
			// The cropped copy goes next to the source picture under a millisecond-stamped name,
			// so the original file is kept.
			cropPath = new File(dir, "crop_" + System.currentTimeMillis() + ".JPEG").getAbsolutePath();
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
			intent.putExtra("crop", "true");
			// A 1:1 aspect ratio forces a square crop, and return-data false asks the crop screen
			// to write to EXTRA_OUTPUT instead of returning a bitmap.
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("return-data", false);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cropPath)));
			startActivityForResult(intent, REQUEST_CROP);
		} catch (Exception e) {
			// 没有裁剪界面时用原图
			Log.e(e);
			ArrayList<String> paths = new ArrayList<String>();
			paths.add(path);
			onSelectDone(paths);
		}
	}

	/**
	 * The only exit that carries pictures; callers pass a fresh list, so later changes to selected
	 * don't alter what was handed on.
	 */
	private void onSelectDone(ArrayList<String> paths) {
		if (returnResult) {
			Intent data = new Intent();
			data.putStringArrayListExtra(REQUEST_OUTPUT, paths);
			setResult(RESULT_OK, data);
		} else {
			// The paths go on with start index 0 and the watermark options, and then this activity
			// closes.
			PhotoProcesActivity.startProces(this, paths, 0, true, watermarkInfo, watermarkTag, needWatermark);
		}
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// Leaves through onBackPressed, so no result is set and nothing is forwarded.
			onBackPressed();
			break;
		case R.id.done_text:
			if (!selected.isEmpty()) {
				// A copy is passed, so the handed-off list does not depend on selected.
				onSelectDone(new ArrayList<String>(selected));
			}
			break;
		case R.id.preview_text:
			if (!selected.isEmpty()) {
				// The same list serves as both small and big pictures, since UI_TYPE_EDIT loads
				// local files with no thumbnail. The preview's answer comes back under
				// REQUEST_PREVIEW in onActivityResult.
				List<LocalMedia> medias = new ArrayList<LocalMedia>();
				for (String path : selected) {
					medias.add(new LocalMedia(path));
				}
				ImagePreviewActivity.startPreview(this, medias, medias, maxSelect, 0, false,
						ImagePreviewActivity.UI_TYPE_EDIT);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera, crop or preview screen changes nothing.
		if (resultCode != RESULT_OK) {
			return;
		}
		// The existence check keeps a reported success with no written file from adding an empty
		// entry.
		if (requestCode == REQUEST_CAMERA && cameraPath != null && new File(cameraPath).exists()) {
			// 通知相册收录新照片
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(cameraPath))));
			// The new shot goes to the front of the grid, matching the newest-first order of
			// loadImages.
			images.add(0, cameraPath);
			if (mode == MODE_SINGLE) {
				// In single mode the shot is handled like a tapped picture, so it is cropped or
				// returned at once.
				onPictureClick(cameraPath);
				return;
			}
			// When the limit is already reached, the shot is listed in the grid but not selected.
			if (selected.size() < maxSelect) {
				selected.add(cameraPath);
			}
			adapter.notifyDataSetChanged();
			updateSelectBar();
		} else if (requestCode == REQUEST_CROP && cropPath != null && new File(cropPath).exists()) {
			ArrayList<String> paths = new ArrayList<String>();
			paths.add(cropPath);
			onSelectDone(paths);
		} else if (requestCode == ImagePreviewActivity.REQUEST_PREVIEW && data != null) {
			// 预览中删掉的图片不再选中
			@SuppressWarnings("unchecked")
			List<LocalMedia> medias = (List<LocalMedia>) data.getSerializableExtra(ImagePreviewActivity.OUTPUT_LIST);
			if (medias != null) {
				// Replaces the selection with the pictures the preview kept, in the preview's
				// order.
				selected.clear();
				for (LocalMedia media : medias) {
					selected.add(media.getPath());
				}
				adapter.notifyDataSetChanged();
				updateSelectBar();
			}
		}
	}

	/**
	 * 第一格拍照 (showCamera), 其后为相册图片; 拍照格的 item 为 null
	 */
	private class PictureAdapter extends BaseAdapter {
		private Context mContext;

		PictureAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			// The camera cell adds one to the count: 20 pictures give 21 cells, with the camera at
			// position 0 and each picture shifted up by one.
			return images.size() + (showCamera ? 1 : 0);
		}

		@Override
		public String getItem(int position) {
			if (showCamera) {
				return position == 0 ? null : images.get(position - 1);
			}
			return images.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Two view types keep camera and picture cells from being recycled into each other,
			// since getView only inflates a layout when convertView is null.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return getItem(position) == null ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String path = getItem(position);
			if (path == null) {
				if (convertView == null) {
					convertView = View.inflate(mContext, R.layout.item_camera, null);
				}
				return convertView;
			}
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.item_picture, null);
			}
			ImageView picture = (ImageView) convertView.findViewById(R.id.picture);
			View check = convertView.findViewById(R.id.check);
			// The check mark appears only in multiple mode, and its state is read from selected on
			// every bind, which is why onPictureClick redraws the grid.
			check.setVisibility(mode == MODE_MULTIPLE ? View.VISIBLE : View.GONE);
			check.setSelected(selected.contains(path));
			Glide.with(ImageSelectorActivity.this).load(new File(path)).placeholder(R.drawable.ic_placeholder)
					.error(R.drawable.ic_placeholder).centerCrop().into(picture);
			return convertView;
		}
	}
}
