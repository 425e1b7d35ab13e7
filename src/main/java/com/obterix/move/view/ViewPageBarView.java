/*
 * A horizontal tab bar that builds one clickable item per tab name, each a title text over a thin
 * cursor bar, with equal widths. Callers first configure colors, sizes, padding and the tab names
 * through the setters, then call startBuildBar, which builds the items and adds a single
 * horizontal panel holding them. Each item is tagged with its index; clicks are forwarded to the
 * OnTitleItemClick listener, and setTabNameColor selects the item whose tag matches and hides
 * every other cursor. The bar stays hidden until at least two items have been built.
 */
package com.obterix.move.view;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obterix.move.R;
import com.obterix.move.util.FontsOverride;
import com.obterix.move.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager Tab View
 */
public class ViewPageBarView extends LinearLayout {

	/**
	 * Height in pixels, converted once from 30 dip when the class loads.
	 */
	private static final int TITLEBAR_HEIGHT = Utils.dipDimensionInteger(30);
	/* 默认Title字体大小 */
	private static final int TEXT_SIZE = 15;
	/* Title Color */
	private int mTitleTextColor;
	/* Title字体大小 */
	private int mTitleTextSize;
	/* 游标宽度 */
	private float mCursorWidth;
	/* 游标高度 */ 
	private int mCursorHeight;
	/* 游标颜色 */
	private int mCursorColor;
	/* TitleBar 高度 */
	private int mTitleBarHeight;
	/* TitleBar 背景颜色 */
	private int mTitleBarColor;
	/* TitleBar 边框 */
	private Pad pad;
	/* 事件监听 */
	private OnTitleItemClick onTitleItemClick;
	/* Title存储 */
	private List<LinearLayout> mTitleViewList;
	/* Title对应参数名称 */
	private List<String> mTabNameList;

	public ViewPageBarView(Context context) {
		this(context, null);
	}

	public ViewPageBarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@SuppressWarnings("deprecation")
	public ViewPageBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The bar starts hidden and only becomes visible once createTitleBar has built items, so
		// an unconfigured bar takes no space.
		super.setVisibility(View.GONE);
		initData();
	}

	/* 初始化数据 */
	private void initData() {
		// This and the other color fields hold resource ids, not color values; they are resolved
		// against the context when items are built.
		mTitleTextColor = R.color.titlebar_textcolor_selector;
		mTitleTextSize = TEXT_SIZE;
		mCursorColor = R.color.common_color;
		mCursorHeight = Utils.dipDimensionInteger(2);
		mCursorWidth = Utils.dipDimensionFloat(11);
		mTitleBarHeight = TITLEBAR_HEIGHT;
		mTitleBarColor = R.color.common_item;
		pad = new Pad(0, 0, 0, 0);
		mTitleViewList = new ArrayList<LinearLayout>();
		mTabNameList = new ArrayList<String>();
	}

	/* 创建TitleBar */
	private void createTitleBar() {
		LinearLayout panelTab = new LinearLayout(getContext());
		panelTab.setOrientation(LinearLayout.HORIZONTAL);
		panelTab.setBackgroundResource(mTitleBarColor);
		// The pad field can be set to null through setPadding(Pad), in which case the panel keeps
		// no padding.
		if (this.pad != null) {
			panelTab.setPadding(pad.left, pad.top, pad.right, pad.bottom);
		}

		LinearLayout.LayoutParams tabParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, mTitleBarHeight);
		// With a null or empty name list no panel is added and the bar stays hidden.
		if (this.mTabNameList != null && this.mTabNameList.size() != 0) {
			for (int i = 0; i < this.mTabNameList.size(); i++) {
				LinearLayout textlLayout = buildTitleItem(
						this.mTabNameList.get(i), i);
				// Empty names yield null and are skipped, but the index passed on is still the
				// list position, so tags can have gaps.
				if (textlLayout != null) {
					LinearLayout.LayoutParams layoutLP = new LinearLayout.LayoutParams(
							0, LayoutParams.MATCH_PARENT);
					layoutLP.weight = 1.0f;
					panelTab.addView(textlLayout, layoutLP);
					if (this.mTitleViewList != null) {
						this.mTitleViewList.add(textlLayout);
					}
				}
				// Shows the bar once the loop has run at least once; the check below can hide it
				// again.
				super.setVisibility(View.VISIBLE);
			}
			// Fewer than two built tabs are hidden, since there is nothing to switch between.
			if (panelTab.getChildCount() < 2) {
				super.setVisibility(View.GONE);
			}
			// The panel fills the width at the configured bar height.
			addView(panelTab, tabParams);
		}
	}

	/* 构建单个items */
	private LinearLayout buildTitleItem(String titleName, int index) {
		LinearLayout textlLayout = null;
		// Returns null for an empty name, which createTitleBar skips.
		if (TextUtils.isEmpty(titleName)) {
			return textlLayout;
		}
		textlLayout = new LinearLayout(getContext());
		textlLayout.setOrientation(LinearLayout.VERTICAL);
		textlLayout.setGravity(Gravity.CENTER);
		TextView title = FontsOverride.createTextView(getContext());

		View cursor = new View(getContext());
		LinearLayout.LayoutParams txtPara = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, 0);
		// The title takes all height left over after the fixed-height cursor below it.
		txtPara.weight = 1.0f;
		txtPara.gravity = Gravity.CENTER_HORIZONTAL;
		title.setLayoutParams(txtPara);
		title.setTextColor(getContext().getResources().getColorStateList(
				this.mTitleTextColor));
		title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.mTitleTextSize);
		title.setText(titleName);
		Paint paint = title.getPaint();
		// The cursor is wider than the text by mCursorWidth and rounded up; for example, 30.2 px
		// of text plus 22 px of cursor width gives ceil(52.2) = 53 px.
		int strWidth = (int) Math.ceil(paint.measureText(titleName)
				+ this.mCursorWidth);
		title.setGravity(Gravity.CENTER);

		cursor.setBackgroundColor(getContext().getResources().getColor(
				this.mCursorColor));
		cursor.setVisibility(View.INVISIBLE);
		LinearLayout.LayoutParams imgPara = new LinearLayout.LayoutParams(
				strWidth, this.mCursorHeight);
		cursor.setLayoutParams(imgPara);

		// The first tab starts selected, with its cursor shown.
		if (index == 0) {
			title.setSelected(true);
			cursor.setVisibility(View.VISIBLE);
		}

		// The index tag is what setTabNameColor compares against, and it reaches the click
		// listener on the clicked view.
		textlLayout.setTag(index);
		textlLayout.setOnClickListener(new titleBarOnClick());
		textlLayout.addView(title);
		textlLayout.addView(cursor);
		return textlLayout;
	}

	/**
	 * 设置每个当前项字体的颜色
	 * 
	 * @param tag
	 */
	public void setTabNameColor(int tag) {
		// Only items tagged with an Integer and holding exactly the two children that
		// buildTitleItem adds are changed; child 0 is the title and child 1 the cursor.
		if (this.mTitleViewList != null) {
			for (LinearLayout tv : this.mTitleViewList) {
				if (tv == null) {
					continue;
				}
				if (tv.getTag() == null) {
					continue;
				}
				if (!(tv.getTag() instanceof Integer)) {
					continue;
				}
				int i = (Integer) tv.getTag();
				if (tv.getChildCount() == 2 && tv.getChildAt(0) != null
						&& tv.getChildAt(1) != null) {
					if (i == tag) {
						tv.getChildAt(0).setSelected(true);
						tv.getChildAt(1).setVisibility(View.VISIBLE);
					} else {
						tv.getChildAt(0).setSelected(false);
						tv.getChildAt(1).setVisibility(View.INVISIBLE);
					}
				}
			}
		}
	}

	/**
	 * Setters affect only items built after them, so call this after configuring; each call builds
	 * and adds another panel.
	 */
	public void startBuildBar() { 
		createTitleBar();
	}

	/* TitleBar 每项的监听 */
	class titleBarOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// With no listener set, clicks are ignored.
			if (onTitleItemClick != null) {
				onTitleItemClick.onClick(v);
			}
		}
	}

	public void setOnTitleItemClick(OnTitleItemClick onTitleItemClick) {
		this.onTitleItemClick = onTitleItemClick;
	}

	/**
	 * Stores the given list itself, not a copy; null leaves createTitleBar with nothing to build.
	 */
	public void setTabGroup(List<String> tabGroup) {
		this.mTabNameList = tabGroup;
	}
 
	/**
	 * Appends to any names already present rather than replacing them, skipping null or empty
	 * entries.
	 */
	public void setTabGroup(String[] tabGroup) {
		if (tabGroup == null || tabGroup.length == 0) {
			return;
		}
		if (this.mTabNameList == null) {
			this.mTabNameList = new ArrayList<String>();
		}
		for (int i = 0; i < tabGroup.length; i++) {
			if (TextUtils.isEmpty(tabGroup[i])) {
				continue;
			}
			mTabNameList.add(tabGroup[i]);
		}
	}
 
	public void setTabGroupResources(int[] tabGroup) {
		if (tabGroup == null || tabGroup.length == 0) {
			return;
		}
		if (this.mTabNameList == null) {
			this.mTabNameList = new ArrayList<String>();
		}
		for (int i = 0; i < tabGroup.length; i++) {
			// A zero id is skipped instead of being looked up as a string.
			if (tabGroup[i] == 0) {
				continue;
			}
			mTabNameList.add(getContext().getString(tabGroup[i]));
		}
	}
 
	public void setTitleTextColorResources(int resID) {
		mTitleTextColor = resID;
	}
  
	public void setTitleTextSize(int mTitleTextSize) {
		this.mTitleTextSize = mTitleTextSize;
	}
  
	public void setCursorColorResources(int resID) {
		this.mCursorColor = resID;
	}
 
	public void setCursorHeight(int cursorHeight) {
		this.mCursorHeight = cursorHeight;
	}
  
	public void setCursorWidth(float cursorWidth) {
		this.mCursorWidth = cursorWidth;
	}

	/**
	 * Takes a Pad, so it is separate from the View setPadding overloads; the values are applied to
	 * the inner panel as pixels.
	 */
	public void setPadding(Pad pad) {
		this.pad = pad;
	}
  
	public void setTitleBarColorResources(int resID) {
		this.mTitleBarColor = resID;
	}
 
	/**
	 * Height in pixels, used for the panel and each item.
	 */
	public void setTitleBarHeight(int titleBarHeight) {
		this.mTitleBarHeight = titleBarHeight;
	}

	public interface OnTitleItemClick {
		public void onClick(View view);
	}
}
