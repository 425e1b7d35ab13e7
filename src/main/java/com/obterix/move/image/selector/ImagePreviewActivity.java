/*
 * Full-screen pager that shows a list of pictures and, in edit mode, lets the user delete them and
 * hands back the ones left. startPreview packs the two picture lists and the options into the
 * intent. onCreate reads them back, falls back to the big list when the small list is missing or
 * of another length, and wires up the pager, top bar and buttons. The inner adapter builds one
 * page per bigList entry and loads it through Glide, either as a remote picture over its thumbnail
 * or as a local file. Delete, back, done and the system back key all lead to onFinish, which sets
 * RESULT_OK with the remaining list only in UI_TYPE_EDIT.
 */
package com.obterix.move.image.selector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.obterix.move.BaseActivity;
import com.obterix.move.R;
import com.obterix.move.systembar.SystemBarHelper;
import com.obterix.move.view.PreviewViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片预览. UI_TYPE_EDIT shows local pictures that can be removed; the rest go back under
 * REQUEST_PREVIEW, extra OUTPUT_LIST. UI_TYPE_NET shows each big picture over its small one;
 * UI_TYPE_TEMP shows local pictures not yet uploaded.
 */
public class ImagePreviewActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * The selector compares against this request code to read OUTPUT_LIST from the result.
	 */
	public static final int REQUEST_PREVIEW = 68;
	public static final String OUTPUT_LIST = "outputList";

	public static final int UI_TYPE_EDIT = 1;
	public static final int UI_TYPE_NET = 2;
	public static final int UI_TYPE_TEMP = 3;

	private static final String EXTRA_SMALL_LIST = "smallList";
	private static final String EXTRA_BIG_LIST = "bigList";
	private static final String EXTRA_MAX_SELECT = "maxSelect";
	private static final String EXTRA_POSITION = "position";
	private static final String EXTRA_BAR_HIDDEN = "barHidden";
	private static final String EXTRA_UI_TYPE = "uiType";

	/**
	 * Indexed in step with bigList; it may be the very same list object after onCreate's fallback,
	 * which deleteCurrent checks.
	 */
	private ArrayList<LocalMedia> smallList;
	private ArrayList<LocalMedia> bigList;
	/**
	 * Only affects the done label, never how many pictures are shown.
	 */
	private int maxSelect;
	private int uiType;

	private PreviewViewPager viewPager;
	private View topBar;
	private TextView title;
	private TextView doneText;
	private PreviewAdapter adapter;

	/**
	 * @param small pictures shown while the big ones load (the same list for local pictures)
	 * @param big pictures to show
	 * @param maxSelect shown with the count on the done button of UI_TYPE_EDIT (0: not shown)
	 * @param position first picture shown
	 * @param barHidden start with the top bar hidden; a tap on a picture shows or hides it
	 * @param uiType UI_TYPE_EDIT, UI_TYPE_NET or UI_TYPE_TEMP
	 */
	public static void startPreview(Activity activity, List<LocalMedia> small, List<LocalMedia> big, int maxSelect,
			int position, boolean barHidden, int uiType) {
		Intent intent = new Intent(activity, ImagePreviewActivity.class);
		// Each list is copied into a new ArrayList, so passing the same list for small and big
		// still gives two distinct objects.
		intent.putExtra(EXTRA_SMALL_LIST, new ArrayList<LocalMedia>(small));
		intent.putExtra(EXTRA_BIG_LIST, new ArrayList<LocalMedia>(big));
		intent.putExtra(EXTRA_MAX_SELECT, maxSelect);
		intent.putExtra(EXTRA_POSITION, position);
		intent.putExtra(EXTRA_BAR_HIDDEN, barHidden);
		intent.putExtra(EXTRA_UI_TYPE, uiType);
		// In the non-edit types onFinish never calls setResult, so the caller receives
		// RESULT_CANCELED.
		activity.startActivityForResult(intent, REQUEST_PREVIEW);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imagepreview);
		SystemBarHelper.setSystemBarTransparent(this);
		SystemBarHelper.adjustTopHeight(findViewById(R.id.topBar));

		Intent intent = getIntent();
		smallList = (ArrayList<LocalMedia>) intent.getSerializableExtra(EXTRA_SMALL_LIST);
		bigList = (ArrayList<LocalMedia>) intent.getSerializableExtra(EXTRA_BIG_LIST);
		if (bigList == null) {
			bigList = new ArrayList<LocalMedia>();
		}
		// Pages read both lists at the same position, so a small list of a different length would
		// go out of bounds; in that case each page uses its big picture as its own thumbnail.
		// Example: 3 big and 2 small pictures make smallList point at bigList.
		if (smallList == null || smallList.size() != bigList.size()) {
			smallList = bigList;
		}
		maxSelect = intent.getIntExtra(EXTRA_MAX_SELECT, 0);
		// A missing type defaults to UI_TYPE_NET, which loads the paths as URLs with thumbnails.
		uiType = intent.getIntExtra(EXTRA_UI_TYPE, UI_TYPE_NET);
		int position = intent.getIntExtra(EXTRA_POSITION, 0);

		topBar = findViewById(R.id.topBar);
		topBar.setVisibility(intent.getBooleanExtra(EXTRA_BAR_HIDDEN, false) ? View.GONE : View.VISIBLE);
		title = (TextView) findViewById(R.id.name_label);
		findViewById(R.id.back).setOnClickListener(this);
		View delete = findViewById(R.id.delete);
		delete.setOnClickListener(this);
		delete.setVisibility(uiType == UI_TYPE_EDIT ? View.VISIBLE : View.GONE);
		doneText = (TextView) findViewById(R.id.done_text);
		doneText.setOnClickListener(this);
		doneText.setVisibility(uiType == UI_TYPE_EDIT ? View.VISIBLE : View.GONE);

		viewPager = (PreviewViewPager) findViewById(R.id.preview_pager);
		adapter = new PreviewAdapter();
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateTitle();
			}
		});
		// An out-of-range start position is ignored, and the pager stays on page 0.
		if (position >= 0 && position < bigList.size()) {
			viewPager.setCurrentItem(position);
		}
		// The listener only fires on page changes, so the title for the first page is set here.
		updateTitle();
	}

	private void updateTitle() {
		int count = bigList.size();
		// The counter is 1-based: page index 1 of 4 shows "2/4", and an empty list shows nothing.
		// The done label counts the pictures left, e.g. 3 left with maxSelect 9 gives 完成(3/9).
		title.setText(count == 0 ? "" : (viewPager.getCurrentItem() + 1) + "/" + count);
		if (maxSelect > 0) {
			doneText.setText("完成(" + count + "/" + maxSelect + ")");
		} else {
			doneText.setText("完成");
		}
	}

	/**
	 * Removes the shown picture from both lists at the same index to keep them aligned, then
	 * rebuilds the pages. Removing the last picture ends the activity.
	 */
	private void deleteCurrent() {
		int index = viewPager.getCurrentItem();
		if (index < 0 || index >= bigList.size()) {
			return;
		}
		bigList.remove(index);
		// When smallList is the same object as bigList, the first remove already took the entry,
		// and a second remove would drop another picture.
		if (smallList != bigList) {
			smallList.remove(index);
		}
		// Must come after the removals, because the adapter's count is read from bigList.
		adapter.notifyDataSetChanged();
		// Deleting the last picture in edit mode returns an empty OUTPUT_LIST instead of leaving
		// an empty pager.
		if (bigList.isEmpty()) {
			onFinish();
			return;
		}
		updateTitle();
	}

	/**
	 * 可编辑时把剩下的图片交回
	 */
	private void onFinish() {
		if (uiType == UI_TYPE_EDIT) {
			Intent data = new Intent();
			// bigList already reflects every deletion made in this screen.
			data.putExtra(OUTPUT_LIST, bigList);
			setResult(RESULT_OK, data);
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		onFinish();
	}

	@Override
	public void onClick(View v) {
		// Back and done behave the same; delete is only visible in UI_TYPE_EDIT.
		switch (v.getId()) {
		case R.id.back:
		case R.id.done_text:
			onFinish();
			break;
		case R.id.delete:
			deleteCurrent();
			break;
		default:
			break;
		}
	}

	private class PreviewAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return bigList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page view is its own key object, so identity comparison is enough.
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// Pages are rebuilt after a removal.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = View.inflate(ImagePreviewActivity.this, R.layout.fragment_imagepreview, null);
			ImageView image = (ImageView) page.findViewById(R.id.preview_image);
			String big = bigList.get(position).getPath();
			// Only network pictures load by path string, with the small picture as a Glide
			// thumbnail request; the other types treat the path as a local file and show a
			// placeholder.
			if (uiType == UI_TYPE_NET) {
				DrawableRequestBuilder<String> thumb = Glide.with(ImagePreviewActivity.this)
						.load(smallList.get(position).getPath());
				Glide.with(ImagePreviewActivity.this).load(big).thumbnail(thumb)
						.error(R.drawable.ic_placeholder).fitCenter().into(image);
			} else {
				Glide.with(ImagePreviewActivity.this).load(new File(big)).placeholder(R.drawable.ic_placeholder)
						.error(R.drawable.ic_placeholder).fitCenter().into(image);
			}
			// A tap on any page toggles the shared top bar, so barHidden only sets its starting
			// state.
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					topBar.setVisibility(topBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
				}
			});
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
