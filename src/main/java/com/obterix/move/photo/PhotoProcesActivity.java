/*
 * Shows the images passed to startProces in a pager and lets the user apply a color-matrix filter,
 * a black or white watermark, or stickers to the page on screen; the changed pages are then
 * rendered to JPEG files and the path list is handed on. onCreate runs initData (reads the extras,
 * registers the watermark receiver), then initView (builds the three option strips), then setData
 * (decodes every image into a PhotoProcresInfo keyed by its index). Each pager page carries its
 * PhotoProcresInfo as its tag and its index as its view id, so option clicks find the visible page
 * through viewPager.findViewById(position) and write the choice into that info. onDone reads the
 * same tags, and onDestroy unregisters the receiver and clears the infos.
 */
package com.obterix.move.photo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obterix.move.ActivityManager;
import com.obterix.move.BaseActivity;
import com.obterix.move.R;
import com.obterix.move.community.ReleaseCommunityActivity;
import com.obterix.move.drawable.BitmapHelper;
import com.obterix.move.systembar.SystemBarHelper;
import com.obterix.move.systembar.SystemBarTintManager;
import com.obterix.move.util.FileUtil;
import com.obterix.move.util.Log;
import com.obterix.move.util.Shape;
import com.obterix.move.util.Utils;
import com.obterix.move.util.storage.StorageUtils;
import com.obterix.move.view.PreviewViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 
 * 照片处理界面,包括滤镜、水印
 */
public class PhotoProcesActivity extends BaseActivity implements OnClickListener{
	/**
	 * Extra keys read back in initData; the list extra holds the image paths and the position
	 * extra is the page shown first.
	 */
	public final static String EXTRA_IMAGE_LIST = "imageList";
	public final static String EXTRA_POSITION = "position";
	
	/**
	 * Key under which onDone returns the processed path list when the screen below is a
	 * ReleaseCommunityActivity.
	 */
	public static final String REQUEST_NEW_IMGPATH = "newImgPath";
	/**
	 * Request code startProces launches with, so the caller can match this screen's result.
	 */
	public final static int REQUEST_PHOTO_PROCES = 69;
	
	private PreviewViewPager viewPager;
	private ImageAdapter adapter;
	private TextView btnFilter,btnWatermark,btnSticker;
	private HorizontalScrollView filterLayout,watermarkLayout,stickerLayout;
	
	private Bitmap filterBitmap;
	
	/**
	 * Pixel size of the pager area, set in initData; getShowWH fits each image into it and
	 * instantiateItem centers it there.
	 */
	private int viewpageW,viewpageH;
	private TextView title;
	private int position;
	/**
	 * Per-image state keyed by image index, filled in setData and read by the adapter, onDone and
	 * clearInfos.
	 */
	private Map<Integer , PhotoProcresInfo> infoMap = new HashMap<Integer, PhotoProcresInfo>();
	private List<String> images = new ArrayList<String>();
	
	private boolean isFromReleaseCommunity = false;
	
	
	/**
	 * The list is cast to ArrayList before it is stored as a serializable extra, so callers must
	 * pass an ArrayList or the cast throws ClassCastException.
	 */
	public static void startProces(Activity activity, List<String> imglist, int position, boolean isFromCommunity,RidingWatermarkInfo watermarkInfo,String watermarkTag,boolean needWatermark) {
		Intent it = new Intent(activity, PhotoProcesActivity.class);
		it.putExtra(EXTRA_IMAGE_LIST, (ArrayList<String>) imglist);
		it.putExtra(EXTRA_POSITION, position);
		it.putExtra("isFromReleaseCommunity", isFromCommunity);
		it.putExtra("watermarkInfo", watermarkInfo);
		it.putExtra("watermarkTag", watermarkTag);
		it.putExtra("needWatermark", needWatermark);
		activity.startActivityForResult(it, REQUEST_PHOTO_PROCES);
	}
	
	public static String createRidingWatermark(){
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_proces);
		SystemBarHelper.setSystemBarTransparent(this);
		SystemBarHelper.adjustTopHeight(findViewById(R.id.topBar));
		initData();
		initView();
		setData();
	}
	/**
	 * Starts at -1 so the first selectedTabView call always applies, whichever tab it picks.
	 */
	private int curTabIndex = -1;
	/**
	 * The strip items currently highlighted; the change*Selected methods unhighlight the old item
	 * before storing the new one.
	 */
	private View curFilterView;
	private View curWatermarkView;
	private void initData(){
		images = (List<String>) getIntent().getSerializableExtra(EXTRA_IMAGE_LIST);
		position = getIntent().getIntExtra(EXTRA_POSITION, 0);
		isFromReleaseCommunity = getIntent().getBooleanExtra("isFromReleaseCommunity", false);
		watermarkInfo = (RidingWatermarkInfo) getIntent().getSerializableExtra("watermarkInfo");
		watermarkTag = getIntent().getStringExtra("watermarkTag");
		needWatermark = getIntent().getBooleanExtra("needWatermark", false);
		// Sample bitmap that getItemFilterBitmap runs each color matrix over to make the filter
		// thumbnails.
		filterBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_photo);
		
		adapter = new ImageAdapter(this, images);
		
		Shape shape = Shape.getShape();
		viewpageW = shape.width;
		// Screen height minus 233dp of bars and strips and the status bar; for example, if 233dp
		// converts to 699px and the status bar is 72px, a 1920px screen gives 1920 - 699 - 72 =
		// 1149px.
		viewpageH = shape.height - Utils.dipDimensionInteger(233) - SystemBarTintManager.getStatusBarHeight();
		
		// Registered here and unregistered in onDestroy; the receiver re-applies the riding
		// watermark when the matching broadcast arrives.
		mReceiver = new WatermarkReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(WatermarkHelper.RECEIVER_RIDING_WATERMARK_FILTER);
		registerReceiver(mReceiver, intentFilter);
	}
	
	private void initView(){
		TextView btn = (TextView) findViewById(R.id.common_back);
		btn.setOnClickListener(this);
		btn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		btn.setText(getString(R.string.cancel));

		title = (TextView) findViewById(R.id.name_label);	
		
		TextView btnRight = ((TextView) findViewById(R.id.right_view));
		// The label matches the branch onDone takes: with a watermark it opens the share screen,
		// otherwise it finishes with the paths.
		btnRight.setText(needWatermark ? "下一步" : "完成");
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setTextColor(getResources().getColorStateList(R.color.btn_topbar_right_view_selector));
		btnRight.setOnClickListener(this);
		
		viewPager = (PreviewViewPager) findViewById(R.id.preview_pager);
		// Keeps up to eight pages on each side of the current one attached, so onDone can find and
		// render them by id; pages further away are removed and onDone keeps their original paths.
		viewPager.setOffscreenPageLimit(8);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(position);
		viewPager.setOnPageChangeListener(mOnPageChangeListener);

		btnFilter = (TextView) findViewById(R.id.btn_filter);
		btnFilter.setOnClickListener(this);
		btnWatermark = (TextView) findViewById(R.id.btn_watermark);
		btnWatermark.setOnClickListener(this);
		// needShowWatermarkTab may fill watermarkInfo from the last ride as a side effect, so it
		// runs here before initWatermarkLayout builds the watermark items.
		btnWatermark.setVisibility(needShowWatermarkTab()?View.VISIBLE:View.GONE);
		btnSticker = (TextView) findViewById(R.id.btn_sticker);
		btnSticker.setOnClickListener(this);
		
		filterLayout = (HorizontalScrollView) findViewById(R.id.filter_layout);
		watermarkLayout = (HorizontalScrollView) findViewById(R.id.watermark_layout);
		stickerLayout = (HorizontalScrollView) findViewById(R.id.sticker_layout);
		initFilterLayout();
		initWatermarkLayout();
		initStickerLayout();
		
		// Opens on the watermark tab when a watermark is needed, otherwise on the filter tab.
		selectedTabView(needWatermark?1:0);
	}
	
	private void setData(){
	    // A counter such as "2/5" is shown only for more than one image.
	    if(images != null && images.size() > 1) {
	    	title.setText((position + 1) + "/" + images.size());
	    } else {
	    	title.setText("编辑图片");
	    }
	    
		if(images != null){
			int size = images.size();
			for(int i=0;i<size;i++){
				PhotoProcresInfo info = new PhotoProcresInfo();
				info.position = i;
				info.path = images.get(i);
				// Every image is decoded up front. A path that yields no bitmap closes the screen.
				info.bitmap = BitmapHelper.getBitmap4File(info.path);
				if(info.bitmap == null){
					finish();
					return;
				}
				info.height = info.bitmap.getHeight();
				info.width = info.bitmap.getWidth();
				
				infoMap.put(i, info);
				
				// Every watermark index starts as white (false) for this image; isBlack and
				// setBlack later read and flip these values for the current position.
				Map<Integer, Boolean> blackMap = new HashMap<Integer, Boolean>();
				for(int j = 0; j < WatermarkHelper.watermarkResIds.length; j++) {
					blackMap.put(j, false);
				}
				watermarkColors.put(i, blackMap);
			}
		}	
		// Runs after infoMap is filled, because instantiateItem reads infoMap.get(position) and
		// the pages must not be created before setData has stored every info.
		preloadWatermarkView();
	}
	private void preloadWatermarkView(){
		if(needShowWatermarkTab()){
			// The message is posted 10 ms ahead on the main thread, so the preload runs after
			// onCreate has returned rather than inside it.
			Handler handler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					WatermarkHelper.preloadWatermarkView(PhotoProcesActivity.this,watermarkInfo);
				}
			};
			handler.sendEmptyMessageDelayed(0, 10);
		}
	}
	@Override
	public boolean onFlingExitExcute() {
		return false;
	}

	@Override
	protected void onDestroy() {
		if(mReceiver!=null){
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}
		// Each info is cleared before the map is emptied, after the receiver is gone so no
		// broadcast can touch a cleared page.
		clearInfos();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_filter:
			selectedTabView(0);
			break;
		case R.id.btn_watermark:
			selectedTabView(1);
			break;
		case R.id.btn_sticker:
			selectedTabView(2);
			break;
		case R.id.common_back:
			finish();
			break;
		case R.id.right_view:
			onDone();
			break;
		default:
			break;
		}
		
	}
	/**
	 * Fits the image inside the pager area without distortion by scaling with the smaller ratio;
	 * for a 1080x1149 area and a 4000x3000 image, scaleW = 0.27 and scaleH is about 0.383, so the
	 * result is 1080 wide and (int)(3000*0.27) = 810 high.
	 */
	private int[] getShowWH(int imgW,int imgH){
		int[] wh = new int[]{viewpageW,viewpageH};
		float scaleW = (float)viewpageW/(float)imgW;
		float scaleH = (float)viewpageH/(float)imgH;
		if(scaleW < scaleH){
			wh[0] = viewpageW;
			wh[1] = (int)(imgH*scaleW);
		}else{
			wh[1] = viewpageH;
			wh[0] = (int)(imgW*scaleH);
		}
		return wh;
	}
	private void clearInfos(){
		if(infoMap != null){
			for(Integer key : infoMap.keySet()){
				infoMap.get(key).clear();
			}
			infoMap.clear();
		}
	}
	
	/**
	 * Switches the selected button and shows only the matching strip: 0 is filters, 1 is
	 * watermarks, 2 is stickers; any other index changes nothing but is still stored.
	 */
	private void selectedTabView(int curIndex){
		if(curTabIndex == curIndex){
			return;
		}
		if(curIndex == 0){
			btnFilter.setSelected(true);
			btnWatermark.setSelected(false);
			btnSticker.setSelected(false);
			filterLayout.setVisibility(View.VISIBLE);
			watermarkLayout.setVisibility(View.GONE);
			stickerLayout.setVisibility(View.GONE);
		}else if(curIndex == 1){
			btnFilter.setSelected(false);
			btnWatermark.setSelected(true);
			btnSticker.setSelected(false);
			filterLayout.setVisibility(View.GONE);
			watermarkLayout.setVisibility(View.VISIBLE);
			stickerLayout.setVisibility(View.GONE);
		}else if(curIndex == 2){
			btnFilter.setSelected(false);
			btnWatermark.setSelected(false);
			btnSticker.setSelected(true);
			filterLayout.setVisibility(View.GONE);
			watermarkLayout.setVisibility(View.GONE);
			stickerLayout.setVisibility(View.VISIBLE);
		}
		curTabIndex = curIndex;
	}
	
	/**
	 * Builds one LinearLayout holding one item per filter title; updateTabLayout relies on it
	 * being child 0 of the strip and on each item's child index equalling its filter index.
	 */
	private void initFilterLayout(){
		if(filterLayout!=null){
			LinearLayout layout = new LinearLayout(this);
			layout.setBackgroundResource(R.color.common_titlebar);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			layout.setPadding(0, Utils.dipDimensionInteger(10), 0, Utils.dipDimensionInteger(8));
			int count = PhotoFilter.filterTitle.length;
			for(int i=0;i<count;i++){
				addFilterItem(layout,i);
			}
			filterLayout.addView(layout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}
	
	/**
	 * Item 0 starts highlighted, and every item except the last gets an 8dp right margin.
	 */
	private void addFilterItem(LinearLayout layout,final int index){
		if(layout != null){
			final View item = View.inflate(this, R.layout.item_filter, null);
			ImageView img = (ImageView) item.findViewById(R.id.img);
			img.setImageBitmap(getItemFilterBitmap(index));
			item.findViewById(R.id.colorBtn).setVisibility(View.GONE);
			
			TextView title = (TextView) item.findViewById(R.id.title);
			title.setText(PhotoFilter.filterTitle[index]);
			
			item.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					changeFilterSelected(item);
					
					// curViewPage stays null until the first page change or option click; it is
					// then looked up by the index id that instantiateItem gave the page.
					if(curViewPage==null){
						curViewPage = viewPager.findViewById(position);
					}
					setFilterForView(curViewPage,index);
				}
			});
			
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			if(index < (PhotoFilter.filterTitle.length-1)){
				lp.rightMargin = Utils.dipDimensionInteger(8);
			}
			if(index == 0){
				changeFilterSelected(item);
			}
			layout.addView(item, lp);			
		}
	}
	private void changeFilterSelected(View item){
		if(item!=null){
			setFilterSelected(false);
			curFilterView = item;
			setFilterSelected(true);
		}
	}
	private void setFilterSelected(boolean selected){
		if(curFilterView!=null){
			curFilterView.findViewById(R.id.driver).setVisibility(selected?View.VISIBLE:View.GONE);
			curFilterView.findViewById(R.id.title).setSelected(selected);
		}
	}
	/**
	 * Stores the filter index and matrix in the page's info, so the same filter is re-applied when
	 * the page is instantiated again and onDone can see the change.
	 */
	private void setFilterForView(View view,int filterIndex){
		if(view!=null){
			if(view.getTag() != null && view.getTag() instanceof PhotoProcresInfo){
				PhotoProcresInfo info = (PhotoProcresInfo) view.getTag();
				info.filterIndex = filterIndex;
				info.colormatrix = PhotoFilter.filterColorMatrix[filterIndex];
				ImageView image = (ImageView) view.findViewById(R.id.image);
				setFilterBitmap(image,info.bitmap,info.filterIndex,info.colormatrix);
			}
		}
	}
	/**
	 * Index 0 is the plain preview. Other indices apply the color matrix at the same index in
	 * PhotoFilter.filterColorMatrix.
	 */
	private Bitmap getItemFilterBitmap(int index){
		Bitmap bitmap = filterBitmap;
		if(index > 0){
			float[] colormatrix = PhotoFilter.filterColorMatrix[index];
			bitmap = PhotoFilter.imageFilter(filterBitmap, colormatrix);
		}
		return bitmap;
	}
	/**
	 * Always filters the unfiltered bitmap kept in the info, so picking a new filter replaces the
	 * old one instead of stacking on it; index 0 or below shows the bitmap as it is.
	 */
	private void setFilterBitmap(ImageView image,Bitmap bitmap,int filterIndex,float[] colormatrix){
		if(image !=null){
			if(bitmap !=null){
				if(filterIndex > 0){
					image.setImageBitmap(PhotoFilter.imageFilter(bitmap, colormatrix));
				}else{
					image.setImageBitmap(bitmap);
				}
				image.invalidate();
			}
		}
	}
	
	/**
	 * Brings the strips in line with the page just selected: highlights its filter and watermark
	 * items, redraws each color button for its image and scrolls the strips toward the chosen
	 * item.
	 */
	private void updateTabLayout(PhotoProcresInfo info){
		if(info!=null){
			if(filterLayout != null){
				LinearLayout layout = (LinearLayout)filterLayout.getChildAt(0);
				View view = layout.getChildAt(info.filterIndex);
				changeFilterSelected(view);
				// Each item is taken as about 98dp wide with its margin, so filter index 3 scrolls
				// by 294dp.
				int scrollX = info.filterIndex*Utils.dipDimensionInteger(98);
				filterLayout.smoothScrollTo(scrollX, 0);
			}
			if(watermarkLayout != null){
				LinearLayout layout = (LinearLayout)watermarkLayout.getChildAt(0);
				
				// Reads the color map for position, which onPageSelected has already set to the
				// new page before calling here.
				Map<Integer, Boolean> blackMap = watermarkColors.get(position);
				// Starts at 1 because item 0 has no color button.
				for(int i = 1; i < WatermarkHelper.watermarkResIds.length; i++) {
					View view = layout.getChildAt(i);
					ImageView colorBtn = (ImageView)view.findViewById(R.id.colorBtn);
					colorBtn.setBackgroundResource(blackMap.get(i) ? R.drawable.btn_watermark_black
							: R.drawable.btn_watermark_white);
				}
				View view = layout.getChildAt(info.watermarkIndex);
				changeWatermarkSelected(view);
				
				int scrollX = info.watermarkIndex*Utils.dipDimensionInteger(98);
				if(!needWatermark){//第二项水印被隐藏，少滚动一项
					scrollX -= Utils.dipDimensionInteger(98);
				}
				watermarkLayout.smoothScrollTo(scrollX, 0);
			}
		}
	}
	
	
	
	/**
	 * Builds the watermark strip the same way as the filter strip, one item per resource id, with
	 * item index equal to watermark index.
	 */
	private void initWatermarkLayout(){
		if(watermarkLayout!=null){
			LinearLayout layout = new LinearLayout(this);
			layout.setBackgroundResource(R.color.common_titlebar);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			layout.setPadding(0, Utils.dipDimensionInteger(10), 0, Utils.dipDimensionInteger(8));
			int count = WatermarkHelper.watermarkResIds.length;
			for(int i=0;i<count;i++){
				addWatermarkItem(layout,i);
			}
			watermarkLayout.addView(layout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}
	
	/**
	 * Index 0 is the "no watermark" item: its color button is hidden and setWatermarkForView
	 * leaves the page empty for it.
	 */
	private void addWatermarkItem(LinearLayout layout,final int index){
		if(layout != null){
			final View item = View.inflate(this, R.layout.item_filter, null);
			ImageView img = (ImageView) item.findViewById(R.id.img);
			img.setImageBitmap(getItemWatermarkBitmap(index));
			
			TextView title = (TextView) item.findViewById(R.id.title);
			title.setText(WatermarkHelper.watermarkTitle[index]);
			
			final ImageView colorBtn = (ImageView)item.findViewById(R.id.colorBtn);
			colorBtn.setVisibility(index > 0 ? View.VISIBLE : View.GONE);
			
			colorBtn.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					// Flips the stored color of this watermark for the current image, updates the
					// button's look, then selects the item and redraws the watermark on the page.
					boolean isBlack = !isBlack(index);
					setBlack(index, isBlack);
					colorBtn.setBackgroundResource(isBlack ? R.drawable.btn_watermark_black 
							: R.drawable.btn_watermark_white);
					changeWatermarkSelected(item);
									
					if(curViewPage==null){
						curViewPage = viewPager.findViewById(position);
					}
					setWatermarkForView(curViewPage,index);
				}
			});
			
			item.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					changeWatermarkSelected(item);
					
					if(curViewPage==null){
						curViewPage = viewPager.findViewById(position);
					}
					setWatermarkForView(curViewPage,index);
				}
			});
			
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			if(index < (WatermarkHelper.watermarkTitle.length -1)){
				lp.rightMargin = Utils.dipDimensionInteger(8);
			}
			if(needWatermark){//需要水印时默认选中第二项水印
				if(index == 1){
					changeWatermarkSelected(item);
					//延时显示骑行水印
					Handler handler = new Handler(){
						@Override
						public void handleMessage(Message msg) {
							if(curViewPage==null){
								curViewPage = viewPager.findViewById(position);
							}
							setWatermarkForView(curViewPage,index);
						}
					};
					handler.sendEmptyMessageDelayed(0, 1000);
				}
			}else{
				if(index == 0){
					changeWatermarkSelected(item);
				}
				// Without a watermark request the riding item is hidden and item 0 starts
				// selected.
				if(index == 1){
					item.setVisibility(View.GONE);
				}
			}
			layout.addView(item, lp);			
		}
	}
	private Bitmap getItemWatermarkBitmap(int index){
		return BitmapFactory.decodeResource(getResources(), WatermarkHelper.watermarkResIds[index]);
	}
	private void changeWatermarkSelected(View item){
		if(item!=null){
			setWatermarkSelected(false);
			curWatermarkView = item;
			setWatermarkSelected(true);
		}
	}
	private void setWatermarkSelected(boolean selected){
		if(curWatermarkView!=null){
			curWatermarkView.findViewById(R.id.driver).setVisibility(selected?View.VISIBLE:View.GONE);
			curWatermarkView.findViewById(R.id.title).setSelected(selected);
		}
	}
	/**
	 * Removes whatever the page's watermark layer held before adding the new one, so the page
	 * shows only the latest choice; index 0 leaves the layer empty.
	 */
	private void setWatermarkForView(View view,int index){
		if(view!=null){
			if(view.getTag() != null && view.getTag() instanceof PhotoProcresInfo){
				PhotoProcresInfo info = (PhotoProcresInfo) view.getTag();
				info.watermarkIndex = index;
				info.isBlack = isBlack(index);
				FrameLayout watermarkLayout = (FrameLayout) view.findViewById(R.id.watermarkLayout);
				watermarkLayout.removeAllViews();
				if(index>0){
					showWatermarkView(watermarkLayout, index, info.isBlack);
				}
			}
		}
	}
	
	/**
	 * Image index to (watermark index to is-black), filled with false for every image in setData.
	 */
	private Map<Integer, Map<Integer, Boolean>> watermarkColors = new HashMap<Integer, Map<Integer, Boolean>>();
	//水印颜色（是否为黑色）
	private void setBlack(int index, boolean isBlack) {
		if(watermarkColors != null && watermarkColors.containsKey(position)) {
			Map<Integer, Boolean> blackMap = watermarkColors.get(position);
			if(blackMap != null) {
				blackMap.put(index, isBlack);
			}
		}
	}

	/**
	 * Answers false, meaning white, when the current image or this index has no entry.
	 */
	private boolean isBlack(int index) {
		if(watermarkColors != null && watermarkColors.containsKey(position)) {
			Map<Integer, Boolean> blackMap = watermarkColors.get(position);
			if(blackMap != null) {
				if(blackMap.containsKey(index)) {
					return blackMap.get(index);
				}
			}
		}
		return false;
	}
	private void showWatermarkView(FrameLayout watermarkLayout,int index,boolean isBlack){
		if(watermarkLayout != null){
			WatermarkHelper.createWatermarkView(this, watermarkLayout, watermarkInfo, index, isBlack);
		}
	}
	
	
	
	
	
	
	/**
	 * Stickers have no title, divider or selected state; each tap adds another sticker to the
	 * current page.
	 */
	private void initStickerLayout(){
		if(stickerLayout!=null){
			LinearLayout layout = new LinearLayout(this);
			layout.setBackgroundResource(R.color.common_titlebar);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			layout.setPadding(0, Utils.dipDimensionInteger(10), 0, Utils.dipDimensionInteger(8));
			int count = StickerHelper.stickerResIds.length;
			for(int i=0;i<count;i++){
				addStickerItem(layout,i);
			}
			stickerLayout.addView(layout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}
	private void addStickerItem(LinearLayout layout,final int index){
		if(layout != null){
			final View item = View.inflate(this, R.layout.item_filter, null);
			ImageView img = (ImageView) item.findViewById(R.id.img);
			img.setImageBitmap(getItemStickerBitmap(index));
			
			TextView title = (TextView) item.findViewById(R.id.title);
			title.setVisibility(View.GONE);
			
			View driver = item.findViewById(R.id.driver);
			driver.setVisibility(View.GONE);
			
			item.findViewById(R.id.colorBtn).setVisibility(View.GONE);
			
			item.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					if(curViewPage==null){
						curViewPage = viewPager.findViewById(position);
					}
					StickerHelper.addSticker(PhotoProcesActivity.this,curViewPage,index,viewPager);
				}
			});
			
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			if(index < (StickerHelper.stickerResIds.length -1)){
				lp.rightMargin = Utils.dipDimensionInteger(8);
			}
			layout.addView(item, lp);			
		}
	}
	private Bitmap getItemStickerBitmap(int index){
		return BitmapFactory.decodeResource(getResources(), StickerHelper.stickerResIds[index]);
	}
	
	/**
	 * Keeps position, the title counter and curViewPage in step with the page on screen.
	 */
	private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener(){
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		@Override
		public void onPageScrollStateChanged(int state) {
		}
		@Override
		public void onPageSelected(int index) {
			// Updated first because updateTabLayout, isBlack and setBlack all read position.
			position = index;
			title.setText(position + 1 + "/"
					+ images.size());// 滑页面时切换
			
			// The page is found by the id set in instantiateItem; if it is not attached yet, the
			// strips are left as they were.
			curViewPage = viewPager.findViewById(position);
			if (curViewPage != null && curViewPage.getTag()!=null && curViewPage.getTag() instanceof PhotoProcresInfo) {
				PhotoProcresInfo info = (PhotoProcresInfo)curViewPage.getTag();
				updateTabLayout(info);
			}
		}
	};
	private WatermarkReceiver mReceiver = null;
	/**
	 * On the riding-watermark broadcast, redraws watermark 1 only when the tag matches this
	 * screen's watermarkTag and the current page already shows watermark 1.
	 */
	public class WatermarkReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (WatermarkHelper.RECEIVER_RIDING_WATERMARK_FILTER.equals(intent.getAction())) {
				intent.getIntExtra("type", -1);
				Log.e("==========WatermarkReceiver onReceive");
				if (watermarkInfo != null && watermarkInfo.tag.equals(watermarkTag)) {
					//显示水印
					if(curViewPage != null && curViewPage.getTag()!=null && curViewPage.getTag() instanceof PhotoProcresInfo){
						PhotoProcresInfo info = (PhotoProcresInfo) curViewPage.getTag();
						if(info.watermarkIndex==1) {
							setWatermarkForView(curViewPage,1);
						}
					}
				}
			}
		}
	}

	/**
	 * The page currently being edited; set by onPageSelected or lazily by the option clicks.
	 */
	private View curViewPage;
	
	private boolean needWatermark;
	private String watermarkTag;
	private RidingWatermarkInfo watermarkInfo;
	
	/**
	 * Creates a fresh page view for each position from infoMap, tagging it with its info and
	 * giving it the position as id.
	 */
	public class ImageAdapter extends PagerAdapter {
		private List<String> list = new ArrayList<String>();
		private Context mContext;
		
		public ImageAdapter(Context context, List<String> paths) {
			mContext = context;
			list = paths;
		}

		@Override
		public int getCount() {
			return list != null ? list.size(): 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (object != null && object instanceof View) {
				View v = (View) object;
				container.removeView(v);
			}
		}
		
		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes the pager drop and rebuild every page whenever the
			// data set is reported as changed.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = View.inflate(mContext, R.layout.layout_photo_proces_page, null);
			PhotoProcresInfo info = infoMap.get(position);
			view.setTag(info);
			view.setId(position);
			
			int[] wh = getShowWH(info.width,info.height);
			// Centers the fitted image with equal padding; with a 1080x1149 area and an 810px-high
			// image, left is 0 and top is (1149 - 810)/2 = 169.
			int left = (viewpageW - wh[0])/2;
			int top = (viewpageH - wh[1])/2;
			
			FrameLayout layout = (FrameLayout) view.findViewById(R.id.photo_proces_panel);
			layout.setPadding(left, top, left, top);
			
			ImageView image = (ImageView) view.findViewById(R.id.image);
			// Re-applies any filter already stored in the info, so a page that was removed and
			// rebuilt keeps its filter.
			setFilterBitmap(image, info.bitmap, info.filterIndex, info.colormatrix);
			
			container.addView(view);
			return view;
		}
	}
	/**
	 * Returns the drawing cache of the panel, a snapshot of the view as drawn, with every child
	 * view (watermark and stickers included).
	 */
	public Bitmap getBitmapByView(FrameLayout panel) {
		panel.invalidate();
		panel.setDrawingCacheEnabled(true);
		panel.buildDrawingCache();
		return panel.getDrawingCache();
	}
	/**
	 * Builds the final path list in page order, rendering only the changed pages that are still
	 * attached, then routes the list by needWatermark and by the activity below this one.
	 */
	private void onDone(){
		ArrayList<String> imgs = new ArrayList<String>();
		if(viewPager != null){
			String path = StorageUtils.getAbsolutePath("/temp/photo/", StorageUtils.DEFAULT_FILE_SIZE);
			File file = new File(path);
			if(!file.exists()) {
				file.mkdirs();
			}
			
			// One timestamp serves every file of this run, so names differ only by page index, as
			// in proces_<time>_2.jpg.
			long time = System.currentTimeMillis();
			
			int count = images.size();
			for(int j=0;j<count;j++){
				// A page no longer attached to the pager keeps its original path. An attached
				// page's tag is the PhotoProcresInfo set in instantiateItem.
				View view = viewPager.findViewById(j);
				if(view == null){
					imgs.add(infoMap.get(j).path);
					continue;
				}
				PhotoProcresInfo info =  (PhotoProcresInfo)view.getTag();
				
				StickerHelper.clearAllStickerController(info.stickerViewList,true);//移除贴图的选择框
				
				// Only pages whose info reports a change are rendered to a new file; the others
				// keep their original path.
				if(info.hasChange()){
					String newImagePath = path+"proces_"+time+"_"+j+".jpg";
					Bitmap bitmap = getBitmapByView((FrameLayout) view.findViewById(R.id.photo_panel));
					boolean isSave = FileUtil.saveBitmapToFile(newImagePath, bitmap);
					if(isSave){
						info.newPath = newImagePath;
					}
					// If saving fails, the original path is used so the list still has one entry
					// per image.
					imgs.add(isSave ? info.newPath : info.path);
				}else{
					imgs.add(info.path);
				}
			}
		}
		// With no images nothing happens and the screen stays open.
		if(imgs.size()!=0){
			// Only the first path goes to the share screen, under the "watermarkTag" key, and this
			// screen is not finished here.
			if(needWatermark){
				Intent intent = new Intent(this, WatermarkShareActivity.class);
				intent.putExtra("watermarkTag", imgs.get(0));
				intent.putExtra("watermarkInfo", watermarkInfo);
				startActivity(intent);
			}else{
				// If the activity at ActivityManager.peek(1) is a ReleaseCommunityActivity, the
				// list goes back to it as the result; otherwise a new ReleaseCommunityActivity is
				// started with the list and the watermark extras.
				Activity act = ActivityManager.getInstance().peek(1);
				if(act != null && act instanceof ReleaseCommunityActivity) {
					Intent it = new Intent();
					it.putStringArrayListExtra(REQUEST_NEW_IMGPATH, imgs);
					setResult(RESULT_OK, it);
				} else {
					setResult(RESULT_OK);
					
					Intent it = new Intent(this, ReleaseCommunityActivity.class);
					it.putStringArrayListExtra("images", imgs);
					it.putExtra("watermarkInfo", watermarkInfo);
					it.putExtra("watermarkTag", watermarkTag);
					it.putExtra("needWatermark", needWatermark);
					startActivity(it);
				}
				finish();
			}
		}
	}
	
	/**
	 * 是否需要显示水印标签 : 水印信息不为空，或能取到最近一次骑行信息
	 * @return
	 */
	private boolean needShowWatermarkTab(){
		boolean need = true;
		if(watermarkInfo == null) {
			Map<String, String> map = WatermarkHelper.getLastRidingInfo();
			if(map != null) {
				if(watermarkInfo == null) {
					watermarkInfo = new RidingWatermarkInfo();
				}
				
				watermarkInfo.recordId = Long.parseLong(map.get("recordId"));
				watermarkInfo.SaveTime = map.get("SaveTime");
				watermarkInfo.RecordImgThumb = map.get("RecordImgThumb");
				watermarkInfo.Score = map.get("Score");
				watermarkInfo.durationtime = Double.parseDouble(map.get("durationtime"));
				watermarkInfo.distance = Double.parseDouble(map.get("distance"));
				watermarkInfo.avgspeed = Double.parseDouble(map.get("avgspeed"));
			} else {
				need = false;
			}
		}
		return need;
	}
	/**
	 * Sets RESULT_OK and finishes without building a path list.
	 */
	public void closeActivity(){
		setResult(RESULT_OK);
		finish();
	}
}
