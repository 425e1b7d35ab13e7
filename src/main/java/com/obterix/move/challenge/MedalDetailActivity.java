/*
 * Full-screen pager of medal detail pages built from a serialized list of MedalListData items and
 * opened at the PARAMS_INDEX page. PARAMS_IS_OWN decides whether owned medals get a show button.
 * setCount derives the page count, dropping a trailing status "2" item, and the adapter's
 * instantiateItem asks createView for each page. On the first tap, the show button builds a
 * snapshot share image of its page, caches it by position in bitmaps and opens a ShareDialogHelper
 * with it. Share results and new intents are forwarded to that helper.
 */
package com.obterix.move.challenge;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obterix.move.BaseActivity;
import com.obterix.move.R;
import com.obterix.move.drawable.BitmapHelper;
import com.obterix.move.drawable.StyleDrawableObserver;
import com.obterix.move.netprotocol.MedalListData;
import com.obterix.move.pullover.DrawablePullover;
import com.obterix.move.sessionmanage.SessionManage;
import com.obterix.move.share.ShareDialogHelper;
import com.obterix.move.style.StyleHelper;
import com.obterix.move.umeng.ShareHelper;
import com.obterix.move.util.Shape;
import com.obterix.move.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import lexun.android.support.v4.view.PagerAdapter;
import lexun.android.support.v4.view.ViewPager;

public class MedalDetailActivity extends BaseActivity{
	public static String PARAMS_DATA = "params_data";
	public static String PARAMS_INDEX = "params_index";
	public static String PARAMS_IS_OWN = "params_is_own";
	
	private ArrayList<MedalListData.MedalItem> list;
	/**
	 * Starts at 1, so a null or empty list leaves one page, which instantiateItem fills with a
	 * blank View, and the activity does not finish.
	 */
	private int count = 1;
	private int index = 0;
	private boolean isOwn = false;
	/**
	 * Share data keyed by page position as a string, e.g. "3"; cleared in onDestroy.
	 */
	private HashMap<String, ShareHelper.ShareData> bitmaps = new HashMap<String, ShareHelper.ShareData>();
	
	private ViewPager viewFlow;
	private ViewPagerAdapter adapter;
	private DrawablePullover mDrawablePullover;
	private StyleDrawableObserver mStyleDrawableObserver;
	
	private ShareDialogHelper mShareDialogHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView for them to apply.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//标题消失
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置全屏
		super.onCreate(savedInstanceState);
		disableFlingExit();
		setContentView(R.layout.activity_medal_detail);
		
		initData();
		// finish only schedules the close, so initView still runs below.
		if(count<1){
			finish();
		}
		initView();

	}
	
	private void initData(){
		list = (ArrayList<MedalListData.MedalItem>) getIntent().getSerializableExtra(PARAMS_DATA);
		index = getIntent().getIntExtra(PARAMS_INDEX, 0);
		isOwn = getIntent().getBooleanExtra(PARAMS_IS_OWN, false);
		setCount();
		mDrawablePullover = new DrawablePullover();
        mStyleDrawableObserver = StyleDrawableObserver.newInstance();
		adapter = new ViewPagerAdapter(this);
	}
	
	/**
	 * A last item with status "2" is not paged. For 5 items ending in status "2", count is 4 and
	 * only indexes 0 to 3 are shown.
	 */
	private void setCount(){
		if(list!=null&&!list.isEmpty()){
			count = list.size();
			MedalListData.MedalItem item = list.get(list.size()-1);
			if(item!=null&&"2".equals(item.Status)){
				count--;
			}
		}
	}
	
	private void initView(){
		viewFlow = (ViewPager) findViewById(R.id.view_flow);
		
		viewFlow.setAdapter(adapter);
		
		// Starts with a limit of 1; onResume later raises it to count.
		viewFlow.updateOffscreenPageLimit(1);
		viewFlow.setDampingSupport(false);
		viewFlow.setCurrentItem(index);
		findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	protected void onResume()
	{
		// Raises the limit set in initView to count each time the activity resumes.
		viewFlow.updateOffscreenPageLimit(count);
		super.onResume();
	}
	
	/**
	 * 退出
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.none, R.anim.none);
	}
	
	@Override
	protected void onDestroy(){
		if(mDrawablePullover!=null){
			mDrawablePullover.releaseHolderCache();
			mDrawablePullover.releaseResource();
			mDrawablePullover.destroy();
			mDrawablePullover = null;
		}
		if(mStyleDrawableObserver!=null){
			mStyleDrawableObserver.destroy();
			mStyleDrawableObserver = null;
		}
		if(bitmaps!=null){
			bitmaps.clear();
		}
		super.onDestroy();
	}
	/**
	 * 关于分享的回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(mShareDialogHelper!=null)
			mShareDialogHelper.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 关于分享的回调
	 */
    @Override  
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
		if(mShareDialogHelper!=null)
			mShareDialogHelper.onNewIntent(intent);
    }
	
	private View createView(final int position){
		View view = null;
		// Returns null for positions beyond the list or for null items; instantiateItem replaces
		// null with an empty View.
		if(list!=null&&!list.isEmpty()&&position<list.size()){
			final MedalListData.MedalItem item = list.get(position);
			if(item!=null){
				final View layout = View.inflate(MedalDetailActivity.this, R.layout.layout_medal_detail, null);
				
				ImageView img = (ImageView) layout.findViewById(R.id.medal_img);
				StyleHelper.setImage(img, "", item.MedalImg, R.drawable.medal_default, mDrawablePullover, mStyleDrawableObserver, null);
				// Status "1" items get 1.0F and all others get 0.0F.
				Utils.grayImageView(img, "1".equals(item.Status)?1.0F:0.0F);
				((TextView)layout.findViewById(R.id.medal)).setText(item.Medal);
				((TextView)layout.findViewById(R.id.haveMedalNumInfo)).setText(Html.fromHtml(item.HaveMedalNumInfo));
				((TextView)layout.findViewById(R.id.introduction)).setText(Html.fromHtml(item.Introduction));
				
				// The show button is active only on the user's own medals with status "1".
				// Everywhere else it is hidden but still takes its space.
				if(isOwn&&"1".equals(item.Status)){
					layout.findViewById(R.id.btn_show).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Completion wording, with HaveMedalNum filling the rank slot.
							String content = getShareContent(false, item.Title, item.Medal, item.HaveMedalNum+"");
							showShareDialog(layout, position, content);
						}
					});
				}else{
					layout.findViewById(R.id.btn_show).setVisibility(View.INVISIBLE);
				}
				
				view = layout;
			}
		}
		
		return view;
	}
	
	private void createShareData(final View layout,final int position,String content){
		
		if(bitmaps!=null){
			//确保在第一次出现分享按钮时，生成分享图片
			if(!bitmaps.containsKey(position+"")){
				// The button is hidden before getShareData so it does not appear in the snapshot,
				// and it is shown again at the end either way.
				layout.findViewById(R.id.btn_show).setVisibility(View.INVISIBLE);
				ShareHelper.ShareData data = getShareData((RelativeLayout)layout, content);
				
				// When no data comes back, nothing is cached, so the next tap tries again.
				if(data!=null){
					bitmaps.put(position+"", data);
				}
				
			}
		}
		layout.findViewById(R.id.btn_show).setVisibility(View.VISIBLE);
	}
	
	private void showShareDialog(View layout,int position,String content){
		if(mShareDialogHelper==null){
			mShareDialogHelper = new ShareDialogHelper(this);
		}
		createShareData(layout, position, content);
		if(layout!=null&&bitmaps!=null){
			ShareHelper.ShareData data = bitmaps.get(position+"");
			if(data!=null){
				mShareDialogHelper.showDialog(data);
			}
		}
	}
	
	
	public static ShareHelper.ShareData getShareData(RelativeLayout layout,String content){
		ShareHelper.ShareData data = null;
		if(layout!=null){
			Shape shape = Shape.getShape();
			
			// Height of the banner strip added below the snapshot, derived from the screen width.
			int bottomHeight = Utils.getRealHeight(shape.width, 720, 184);
			
			layout.setDrawingCacheEnabled(true);
			// Building the drawing cache produces the bitmap that getDrawingCache returns below.
			layout.buildDrawingCache();

			Bitmap snapshot = Bitmap.createBitmap(layout.getDrawingCache());
			Bitmap banner = BitmapHelper.getBitmapByResId(R.drawable.share_bottom_bg1, shape.width, bottomHeight);
			
			// The result is shape.width wide and shape.height plus bottomHeight tall. The snapshot
			// is drawn at the top, and the banner starts at y = shape.height.
			Bitmap des = Bitmap.createBitmap(shape.width,shape.height+bottomHeight, Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(des);  
			canvas.drawBitmap(snapshot, 0, 0, null);
			canvas.drawBitmap(banner, 0, shape.height, null);
			
			data = new ShareHelper.ShareData();
			data.shareType = ShareHelper.SHARE_IMAGE;
			data.setShareImageByte(des);
			data.sharePlatform = ShareHelper.SHARE_PLATFORM_NONE;
			data.shareContent = content;
			
			// All three bitmaps are recycled only after setShareImageByte has been given des.
			BitmapHelper.recycle(snapshot);
			BitmapHelper.recycle(banner);
			BitmapHelper.recycle(des);

		}
		return data;
	}

	public static String getShareContent(boolean isJoin,String challengeName,String medalName,String joinNum){
		String content;
		if(isJoin){
			// The joining text takes the nickname from SessionManage and uses joinNum as the
			// number of other participants; medalName is not used here.
			content = "我是"+SessionManage.getNickname()+"，正与其他"+joinNum+"人共同参加"+challengeName+"的任务，快来@酷骑app  加入我们吧！";
		}else{
			// The completion text uses joinNum as the user's rank in the community and names the
			// medal.
			content = "我已完成"+challengeName+"的任务，是@酷骑app  社区第"+joinNum+"名点亮了"+medalName+"勋章，快来挑战!";
		}
		return content;
	}
	
	public class ViewPagerAdapter extends PagerAdapter {
		private Context mContext;

		public ViewPagerAdapter(Context context) {
			mContext = context;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager treat every page as changed, so a data-set change
			// recreates all pages.
			return POSITION_NONE;
		}
		
		@Override
		public int getCount() {
			// Uses the activity's count, so an item dropped by setCount is never instantiated.
			return count;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if(object!=null && object instanceof View) {
				View view = (View) object;
				container.removeView(view);
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = createView(position);
			if(view==null){
				// A placeholder keeps each position backed by a view, so isViewFromObject and
				// destroyItem work on it.
				view = new View(mContext);
			}
			container.addView(view);
			return view;
		}

	}
}
