/*
 * An emoji keyboard panel: after inflation it builds a paged grid of emoji keys from
 * EmojiHelper.emojiInfos, with a row of page-indicator dots, and a key press inserts the emoji
 * into an attached EmojiEditText or sends it a delete key. Setup runs in onFinishInflate, so the
 * layout must come from XML that contains the pager, the dot row and the panel view. setInputView
 * must be called before the toggle button or show/hide are used, because they read the edit field
 * and button stored there. Showing hides the soft keyboard and reveals the panel after a short
 * delay; hiding can bring the keyboard back; both notify the optional listener.
 */
package com.obterix.move.emoji;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obterix.move.R;
import com.obterix.move.util.Utils;

import java.util.ArrayList;

import lexun.android.support.v4.view.PagerAdapter;
import lexun.android.support.v4.view.ViewPager;

public class EmojiLayout extends RelativeLayout {

	private ViewPager pagerLayout;
	private LinearLayout pointLayout;
	private EmojiEditText emojiEdit;
	/**
	 * The panel whose visibility is toggled; its visibility is the only record of whether the
	 * panel is shown.
	 */
	private View view;
	private ImageView btnEmoji;
	
	private ViewPagerAdapter adapter;
	private Context mContext;
	
	/**
	 * One dot per page, in page order; dot i is highlighted while page i is selected.
	 */
	private ArrayList<ImageView> pointViews;
	private OnEmojiViewListener listener;
	
	public EmojiLayout(Context context) {
        super(context);
        mContext = context;
    }

	public EmojiLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }
	
	public EmojiLayout(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	    mContext = context;
	}
	
	public void setOnEmojiViewListener(OnEmojiViewListener listener){
		this.listener = listener;
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		onCreate();
	}
	
	private void onCreate(){
		// Data must exist before the views, because initView hands the adapter to the pager and
		// sizes the dot row from its page count.
		initData();
		initView();
	}
	
	private void initData(){
		adapter = new ViewPagerAdapter(EmojiHelper.emojiInfos);
		pointViews = new ArrayList<ImageView>();
	}
	
	private void initView(){
		view = findViewById(R.id.emojiViewPager);
		pagerLayout = (ViewPager) findViewById(R.id.pager_layout);
		pagerLayout.setDampingSupport(false);
		pagerLayout.setPadding(0, 0, 0, 0);
		pagerLayout.setAdapter(adapter);
		pagerLayout.setCurrentItem(0);
		pagerLayout.setOnPageChangeListener(mOnPageChangeListener);
		
		initPointLayout();
	}
	
	public void setInputView(final EmojiEditText emojiEdit, final ImageView btnEmoji){
		this.emojiEdit = emojiEdit;
		this.btnEmoji = btnEmoji;
		// Toggles the panel from its current visibility, then refocuses the edit field so it keeps
		// the cursor.
		btnEmoji.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(view!=null){
					if(view.getVisibility()==View.VISIBLE){
						hideEmojiViewPager(true);
					}else{
						showEmojiViewPager();
					}
					if(emojiEdit!=null){
						emojiEdit.requestFocus();
					}
				}
			}
		});
	}
	
	private void initPointLayout(){
		pointLayout = (LinearLayout) findViewById(R.id.pointLayout);
		if (adapter != null) {
			int size = adapter.getCount();
			// 4.5 dip on each side, so neighbouring dots end up 9 dip apart.
			int lr = Utils.dipDimensionInteger(4.5f);
			for (int i = 0; i < size; i++) {
				ImageView imageView = new ImageView(mContext);
				imageView.setBackgroundResource(R.drawable.emoji_point_nor);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
				layoutParams.leftMargin = lr;
				layoutParams.rightMargin = lr;
				pointLayout.addView(imageView, layoutParams);
				// The first dot starts highlighted to match setCurrentItem(0).
				if (i == 0) {
					imageView.setBackgroundResource(R.drawable.emoji_point_sel);
				}
				pointViews.add(imageView);
			}
		}
	}
	  
	private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			pointPageSelected(position);
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
			
		}
	};
	
	/**
	 * Highlights only the dot at position; a position outside the list leaves every dot
	 * unselected.
	 */
	public void pointPageSelected(int position) {
		for (int i = 0; i < pointViews.size(); i++) {
			if (position == i) {
				pointViews.get(i).setBackgroundResource(
						R.drawable.emoji_point_sel);
			} else {
				pointViews.get(i).setBackgroundResource(
						R.drawable.emoji_point_nor);
			}
		}
	}
	
	
	/**
	 * Does nothing until setInputView has supplied an edit field.
	 */
	private void emojiItemClick(EmojiInfo emojiInfo){
		if (emojiInfo == null || emojiEdit==null) {
            return;
        }
		if(emojiInfo.isDelete()){
			// The delete key is sent as a synthetic KEYCODE_DEL key-down event, so the edit field
			// handles it as it would a backspace from the soft keyboard.
			KeyEvent keyEvent = new KeyEvent(0,0,KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_DEL,0,0,0,0,KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
			emojiEdit.dispatchKeyEvent(keyEvent);
		}else{
			// The selection ends may arrive in either order, so min/max put them in order; the
			// emoji replaces the selected range, or is inserted at the cursor when both are equal.
			int startIndex = emojiEdit.getSelectionStart();
			int endIndex = emojiEdit.getSelectionEnd();
			// A negative start means the field has no cursor, so the emoji goes to the end.
			if (startIndex < 0) {
				emojiEdit.append(emojiInfo.getEmoji());
			}else {
				emojiEdit.getText().replace(Math.min(startIndex, endIndex), Math.max(startIndex, endIndex),emojiInfo.getEmoji(),0,emojiInfo.getEmoji().length());
			}
		}
	}
	
	 /**
	  * Acts only when the panel is visible, so onHide fires only on a real change from shown to
	  * hidden, and the button goes back to the emoji icon.
	  */
	 public void hideEmojiViewPager(boolean showKeyboard) {
		if(view.getVisibility()==View.VISIBLE){
			view.setVisibility(View.GONE);
			btnEmoji.setImageResource(R.drawable.btn_emoji_selector);
			if(showKeyboard){
				Utils.showKeyboard(emojiEdit);
			}
			if(listener!=null){
				listener.onHide();
			}
		}
     }

     public void showEmojiViewPager() {
         Utils.hiddenKeyboard(emojiEdit);
         if(view.getVisibility()!=View.VISIBLE){
     		// The Handler binds to the calling thread's looper, so this must run on a thread with
     		// a looper such as the UI thread; the panel appears 50 ms after the keyboard hide
     		// request.
     		Handler handler = new Handler(){
     			@Override
     			public void handleMessage(Message msg) {
     				view.setVisibility(View.VISIBLE);
     				btnEmoji.setImageResource(R.drawable.btn_input_selector);
     				if(listener!=null){
         				listener.onShow();
         			}
     			}
     		};
     		handler.sendEmptyMessageDelayed(0, 50);
         }
     }
	 
	/**
	 * Splits the emoji list into pages of pageSize entries, each laid out as rows of rowCol cells
	 * with a delete key appended after the page's emojis.
	 */
	private class ViewPagerAdapter extends PagerAdapter{

		private int pageSize = 20; // 暂定单页有20个表情
		private int count = 0;
		private int rowCol = 7; // 单行的表情个数

		private ArrayList<EmojiInfo> emojiInfos;

		public ViewPagerAdapter(ArrayList<EmojiInfo> emojiInfos) {
			this.emojiInfos = emojiInfos;
			this.count = emojiInfos != null ? emojiInfos.size() : 0;
		}

		@Override
		public int getCount() {
			// Ceiling division: for example, 45 emojis give 45 % 20 = 5, so 2 + 1 = 3 pages; an
			// empty list gives zero pages.
			int size = count % pageSize;
			return size == 0 ? count / pageSize : (count / pageSize) + 1;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged instead of
			// keeping existing views.
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(ViewGroup container, int position,Object object) {
			if (object != null && object instanceof View) {
				View view = (View) object;
				container.removeView(view);
			}
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position,Object object) {
			super.setPrimaryItem(container, position, object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object o = null;
			// The page view itself is returned as the key object, which matches the identity check
			// in isViewFromObject.
			View view = createEmojiPage(position);
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			if (view != null) {
				container.addView(view, lp);
				o = view;
			}
			return o;
		}
		
		/**
		 * Copies the slice from page*pageSize up to min(count, page*pageSize + pageSize), e.g.
		 * page 2 of 45 gives items 40 to 44, and a page past the end gives null; the copy matters
		 * because the caller appends a delete key, and adding to a subList view would write into
		 * the shared list.
		 */
		private ArrayList<EmojiInfo> getPageEmojiInfos(int page){
			if(emojiInfos != null && !emojiInfos.isEmpty()){
				int startPos = page * pageSize;
				int endPos = startPos + pageSize;
				if(endPos > count){
					endPos = count;
				}
				if(startPos < count){
					ArrayList<EmojiInfo> ret = new ArrayList<EmojiInfo>();
					ret.addAll(emojiInfos.subList(startPos, endPos));
					return ret;
				}
			}
			return null;
		}
		
		private View createEmojiPage(int page){
			final ArrayList<EmojiInfo> pagList = getPageEmojiInfos(page);
			LinearLayout layout = new LinearLayout(mContext);
			layout.setOrientation(LinearLayout.VERTICAL);
			if(pagList != null && !pagList.isEmpty()){
				// With the delete key, a full page holds 21 cells, exactly three rows of 7; the
				// last page of 45 emojis holds 5 + 1 = 6 cells, one row.
				pagList.add(new EmojiInfo(R.drawable.btn_emoji_delete_selector, true)); // 末尾追加一个删除按钮
				int size = pagList.size();
				int rankCol = 0;
				// Ceiling of size / rowCol, e.g. 6 cells give 1 row and 21 cells give 3 rows.
				if(size%rowCol==0){
					rankCol = size/rowCol;
				}else{
					rankCol = size/rowCol + 1;
				}
				int childLR = Utils.dipDimensionInteger(9.5f);
				int childTop = Utils.dipDimensionInteger(3.5f);
				int childBottom = Utils.dipDimensionInteger(8.5f);
				LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				LinearLayout.LayoutParams rowSpaceParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT); // item行间距的空白View
				rowSpaceParams.weight = 1;
				for(int i = 0; i < rankCol; i++){
					LinearLayout child = new LinearLayout(mContext);
					child.setOrientation(LinearLayout.HORIZONTAL);
					child.setGravity(Gravity.CENTER_VERTICAL);
					child.setPadding(childLR, childTop, childLR, childBottom);
					for(int j = 0; j < rowCol; j++){
						View view = null;
						int index = rowCol * i + j;
						if(index < size){
							view = createEmojiView(pagList.get(index));
						}
						// Cells past the end get an invisible placeholder of the same size, so
						// every row keeps 7 equally spaced columns.
						if(view == null){ // view等于null，添加一个空白的view，确保每列的间距相同
							view = createEmojiView(null);
							if(view != null){
								view.setVisibility(View.INVISIBLE);
							}
						}
						child.addView(view, itemParams);
						
						// 添加行间距的空白View
						if(j < rowCol-1){
							LinearLayout rowSpaceChild = new LinearLayout(mContext);
							child.addView(rowSpaceChild, rowSpaceParams);
						}
					}
					layout.addView(child, childParams);
				}
			}
			return layout;
		}
		
		/**
		 * A null info gives a bare cell with no icon and no click handler, used only as a
		 * placeholder.
		 */
		private View createEmojiView(final EmojiInfo info){
			LinearLayout view = new LinearLayout(mContext);
			view.setOrientation(LinearLayout.VERTICAL);
			view.setBackgroundResource(R.drawable.bg_style_item_selector);
			int pad = Utils.dipDimensionInteger(2.5f);
			view.setPadding(pad,pad,pad,pad);
			view.setGravity(Gravity.CENTER);
			// icon
			ImageView icon = new ImageView(mContext);
			icon.setScaleType(ImageView.ScaleType.FIT_XY);
			if(info != null){
				icon.setImageResource(info.getResId());
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						emojiItemClick(info);
					}
				});
			}
			
			// Every icon is a fixed 30 dip square scaled with FIT_XY, so all cells are the same
			// size.
			int wh = Utils.dipDimensionInteger(30);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(wh, wh);
			params.gravity = Gravity.CENTER;
			view.addView(icon, params);
			return view;
		}
	}
	
	/**
	 * Called when the panel actually becomes visible or hidden.
	 */
	public interface OnEmojiViewListener{
		public void onShow();
		public void onHide();
	}

}
