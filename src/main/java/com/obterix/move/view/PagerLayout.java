/*
 * A FrameLayout that hosts a PagerView, a page indicator and, optionally, a title bar at the
 * bottom. StyleType chooses the indicator class: PagerIndicator for NORMAL, CircleFlowIndicator
 * for ADVANCED. IndicatStyle either floats the indicator over the pager's bottom edge or stacks it
 * below the pager inside a vertical LinearLayout shell. A page selection flows from the pager's
 * change listener to the indicator and then to an optional OnPagerChangedListener. setAdapter
 * passes the page count to whichever indicator exists at that moment, so setStyleType belongs
 * before it, and the indicator is shown only for two or more pages.
 */
package com.obterix.move.view;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obterix.move.R;
import com.obterix.move.util.FontsOverride;
import com.obterix.move.util.Utils;

import lexun.android.support.v4.view.PagerAdapter;
import lexun.android.support.v4.view.ViewPager;

/**
 * pager container
 */
public class PagerLayout extends FrameLayout
{
	/**
	 * getCount reads the page count from this adapter, giving 0 while it is null.
	 */
	protected PagerAdapter mPagerAdapter = null;

	private PagerView pager = null;

	private View indicator = null;

	private LinearLayout mShell = null;

	private int index = 0;

	private DisplayMetrics metrics = null;

	private int radius = 0;

	private int space = 0;

	private int floatBottomMargin = 0;
	
	private TextView textView = null;
	
	/**
	 * Fixed at construction; the one- and two-argument constructors pass false.
	 */
	private boolean hasTextView = false;

	public enum IndicatStyle
	{
		FLOAT, LINEARITY
	}

	/**
	 * Null only until the first setIndicatorStyle call and briefly inside setStyleType.
	 */
	private IndicatStyle mIndStyle = null;

	public enum StyleType
	{
		NORMAL, ADVANCED
	}

	private StyleType mStyleType = StyleType.NORMAL;

	public PagerLayout(Context context)
	{
		this(context, null);
	}

	public PagerLayout(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0, false);
	}

	public PagerLayout(Context context, AttributeSet attrs, int defStyle, boolean hasTextView)
	{
		super(context, attrs, defStyle);
		this.hasTextView = hasTextView;
		// initView already lays everything out in FLOAT through initIndicator, so the following
		// call finds the style unchanged and only requests layout.
		initData();
		initView();
		setIndicatorStyle(IndicatStyle.FLOAT);
	}

	public void setDampingSupport(boolean dampingEnable)
	{
		if (pager != null)
		{
			pager.setDampingSupport(dampingEnable);
		}
	}

	public void setOnSingleTouchListener(PagerView.OnSingleTouchListener onSingleTouchListener)
	{
		if (pager != null)
		{
			pager.setOnSingleTouchListener(onSingleTouchListener);
		}
	}

	private void initData()
	{
		index = 0;
		metrics = getResources().getDisplayMetrics();
		radius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, metrics);
		space = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, metrics);
		floatBottomMargin = 0;
	}

	private void initView()
	{
		initPager();
		
		if (hasTextView) {
			// The indicator gets the title bar's 26dp height so it centres itself inside that
			// band.
			initIndicator(Utils.dipDimensionInteger(26f));
		}
		else {
			initIndicator(0);
		}
	}

	private void initPager()
	{
		pager = new PagerView(getContext());
		pager.setOnPageChangeListener(onPageChangeListener);
	}
	
	private void initTextView(int height)
	{
		textView = FontsOverride.createTextView(getContext());
        textView.setTextSize(15);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextColor(getResources().getColor(R.color.common_white));
        textView.setBackgroundColor(getResources().getColor(R.color.alpha_black_back));
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        params.height = height;
        addView(textView, params);
	}

	private void initIndicator(int textHeight)
	{
		// Detaches the old indicator from whichever parent the current style gave it.
		if (indicator != null)
		{
			if (mIndStyle == IndicatStyle.LINEARITY)
			{
				if (mShell != null && mShell.indexOfChild(indicator) != -1)
				{
					mShell.removeViewInLayout(indicator);
				}
			}
			else
			{
				removeViewInLayout(indicator);
			}
		}

		if (mStyleType == StyleType.ADVANCED)
		{
			indicator = new CircleFlowIndicator(getContext());
		}
		else
		{
			indicator = new PagerIndicator(getContext(), textHeight);
		}

		// With a null style this builds the first layout; with an unchanged style it only requests
		// layout.
		setIndicatorStyle((mIndStyle != null) ? mIndStyle : IndicatStyle.FLOAT);
	}

	public void setStyleType(StyleType type)
	{
		mStyleType = type;
		IndicatStyle style = mIndStyle;
		// Builds the indicator of the new class and removes the old one.
		initIndicator(hasTextView ? Utils.dipDimensionInteger(26f) : 0);
		// Cleared so setIndicatorStyle rebuilds the layout with the new indicator even for an
		// unchanged style.
		mIndStyle = null;
		setIndicatorStyle((style != null) ? style : IndicatStyle.FLOAT);
	}

	public void setIndicatorStyle(IndicatStyle style)
	{
		if (mIndStyle != style)
		{
			if (style == IndicatStyle.LINEARITY)
			{
				if (mIndStyle == null || mIndStyle == IndicatStyle.FLOAT)
				{
					// Leaving float mode removes the pager, title and indicator from the frame so
					// they can be moved into the shell; the title bar is not added in this mode.
					removeAllViewsInLayout();
				}

				if (mShell == null)
				{
					mShell = new LinearLayout(getContext());
					mShell.setOrientation(LinearLayout.VERTICAL);
				}

				if (indexOfChild(mShell) == -1)
				{
					LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					addView(mShell, params);
				}

				if (pager != null && mShell.indexOfChild(pager) == -1)
				{
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT);
					// Weight 1 gives the pager all the height left after the indicator's
					// wrap-content height.
					params.weight = 1;
					mShell.addView(pager, params);
				}
				
				if (indicator != null && mShell.indexOfChild(indicator) == -1)
				{
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					params.gravity = Gravity.CENTER;
					params.bottomMargin = floatBottomMargin;
					mShell.addView(indicator, params);
				}
				
			}
			else
			{
				// Leaving linear mode drops the shell, which is kept for reuse; with a null style
				// and no shell yet there is nothing to clear.
				if ((mIndStyle == null || mIndStyle == IndicatStyle.LINEARITY) && mShell != null)
				{
					removeAllViewsInLayout();
				}
				
				if (pager != null && indexOfChild(pager) == -1)
				{
					addView(pager, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				}
				
				// The title bar is created the first time float mode is built, and again after a
				// style switch has removed it.
				if (hasTextView && indexOfChild(textView) == -1) {
					initTextView(Utils.dipDimensionInteger(26f));
				}
				
				if (indicator != null && indexOfChild(indicator) == -1)
				{
					LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
					params.bottomMargin = floatBottomMargin;
					addView(indicator, params);
				}
			}
			
			mIndStyle = style;
			
		}
		
		// Runs even when the style is unchanged, so requestLayout reapplies the visibility rule.
		requestLayout();

	}

	@Override
	public void requestLayout()
	{
		super.requestLayout();

		if (indicator != null)
		{
			// Hides the indicator for 0 or 1 pages on every layout request, including ones made by
			// the framework.
			indicator.setVisibility((getCount() > 1) ? View.VISIBLE : View.GONE);
		}
	}

	public void setFloatBottomMargin(int bottomMargin)
	{
		// Only float mode stores the margin; in linear mode the call is ignored.
		if (mIndStyle == IndicatStyle.FLOAT)
		{
			floatBottomMargin = bottomMargin;
			if (indicator != null && indexOfChild(indicator) != -1)
			{
				ViewGroup.LayoutParams vp = indicator.getLayoutParams();
				// The margin is applied only while the indicator is a direct child, which is when
				// it has FrameLayout params.
				if (vp != null && vp instanceof LayoutParams)
				{
					LayoutParams fp = (LayoutParams) vp;
					fp.bottomMargin = floatBottomMargin;
					indicator.setLayoutParams(fp);
				}
			}
		}
	}

	public void turnPrevious()
	{
		pager.setCurrentItem(pager.getCurrentItem() - 1, 300);
	}

	public void turnNext()
	{
		pager.setCurrentItem(pager.getCurrentItem() + 1, 300);
	}

	private OnPagerChangedListener listener = null;

	public void setOnPagerChangedListener(OnPagerChangedListener listener)
	{
		this.listener = listener;
	}

	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener()
	{
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
		}

		@Override
		public void onPageSelected(int position)
		{
			// Keeps index in step with the pager.
			index = position;
			if (indicator != null)
			{
				// The cast follows mStyleType, matching the class initIndicator built.
				if (mStyleType == StyleType.ADVANCED)
				{
					((CircleFlowIndicator) indicator).onSwitched(indicator, index);
				}
				else
				{
					((PagerIndicator) indicator).setIndex(index);
				}
			}
			if (listener != null)
			{
				listener.OnPagerChanged(index);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state)
		{
		}
	};

	public void setAdapter(PagerAdapter adapter)
	{
		mPagerAdapter = adapter;
		index = 0;
		if (mStyleType == StyleType.ADVANCED)
		{
			// The ADVANCED indicator pulls the count through the listener instead of through
			// setCount.
			CircleFlowIndicator cfIndicator = (CircleFlowIndicator) indicator;
			cfIndicator.setGetViewFlowListener(mGetViewFlowListener);
		}
		else
		{
			PagerIndicator pIndicator = (PagerIndicator) indicator;
			pIndicator.setCount(getCount());
			pIndicator.setIndex(index);
		}
		indicator.setVisibility((getCount() > 1) ? View.VISIBLE : View.GONE);
		pager.setAdapter(adapter);
		pager.setCurrentItem(index);
		
		// With a title bar, the title's right padding reserves the indicator's width and the
		// indicator moves right, so text and dots do not overlap. Example: at radius 8 and space
		// 14, count 4 gives 64+70=134px.
		if (textView != null && indicator instanceof PagerIndicator)
		{
			PagerIndicator ind = (PagerIndicator) indicator;
			int count = getCount();
			int makeUpSpace = count * 2 * radius + (count + 1) * space;
			if (count > ind.getMaxCount())
			{
				// Text mode measures the widest label, "count/count", with a default Paint, plus
				// 7dp on each side.
				String text = count + "/" + count;
				Paint paint = new Paint();
				float textWidth = paint.measureText(text);
				float textPad = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, metrics);
				makeUpSpace = (int) (textWidth + 2*textPad);
			}
			textView.setPadding(space, radius, makeUpSpace, radius);
			ind.setIndicatorLocation(PagerIndicator.IndicatorLocation.right);	
		}
	}

	public void setCurrentItem(int item)
	{
		// Set at once; onPageSelected sets it again when the pager reports the page.
		index = item;
		pager.setCurrentItem(item, 300);
	}

	public PagerView getPagerView()
	{
		return pager;
	}

	public View getIndicator()
	{
		return indicator;
	}

	public int getCount()
	{
		return (mPagerAdapter != null) ? mPagerAdapter.getCount() : 0;
	}
	
	public void setTitle(String title) {
		if (textView!=null) {
			textView.setText(title);
			textView.invalidate();
		}
	}

	public interface OnPagerChangedListener
	{
		public void OnPagerChanged(int index);
	}

	/**
	 * Feeds CircleFlowIndicator the page count, with zero mode off and MATCH_PARENT (-1) as its
	 * width.
	 */
	private FlowIndicator.GetViewFlowListener mGetViewFlowListener = new FlowIndicator.GetViewFlowListener()
	{
		@Override
		public int getViewsCount()
		{
			return getCount();
		}

		@Override
		public boolean isZeroMode()
		{
			return false;
		}

		@Override
		public int getWidth()
		{
			return LayoutParams.MATCH_PARENT;
		}
	};

}
