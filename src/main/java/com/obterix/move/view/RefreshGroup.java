/*
 * A FrameLayout that adds pull-to-refresh at the top and pull-to-load at the bottom around its
 * content children, plus a full-size error panel. The constructor inflates the header, footer and
 * error views; negative margins park the header and footer just outside the bounds, so scrolling
 * this group reveals them. On ACTION_DOWN onInterceptTouchEvent records the touch anchor and finds
 * the scrollable child under the finger. Once a move passes touch slop toward an edge that child
 * already sits at, this group takes the gesture, and onTouchEvent scrolls it by a damped share of
 * the drag. Releasing past a side's height puts that side into refresh state and calls its
 * listener's onRefresh; the caller then calls doHeaderViewRefreshComplete or
 * doFooterViewRefreshComplete to scroll back. The mode gates each side, and a side that is
 * refreshing blocks pulls on the other.
 */
package com.obterix.move.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obterix.move.R;
import com.obterix.move.style.view.StyleTrailFormView;
import com.obterix.move.style.view.StyleView;
import com.obterix.move.util.Log;

/**
 * Only this group's scroll offset moves during a pull: a negative scrollY reveals the header above
 * and a positive one reveals the footer below, while children keep their layout positions.
 */
public class RefreshGroup extends FrameLayout {
	/**
	 * mPullState only takes STATE_RESET, STATE_DOWN or STATE_UP, while each side's own state moves
	 * through STATE_RESET, STATE_PULL, STATE_RELEASE and STATE_REFRESH.
	 */
	private static final int STATE_RESET = 0;
	private static final int STATE_UP = 1;
	private static final int STATE_DOWN = 2;
	private static final int STATE_PULL = 3;
	private static final int STATE_RELEASE = 4;
	private static final int STATE_REFRESH = 5;

	/**
	 * isAllowDown accepts BOTH and DOWN, and isAllowUp accepts BOTH and UP, so NONE blocks both
	 * pulls even though the header and footer stay attached.
	 */
	public static final int MODE_NONE = 0; // 无头无尾
	public static final int MODE_BOTH = 1; // 有头有尾
	public static final int MODE_UP = 2; // 无头有尾
	public static final int MODE_DOWN = 3; // 有头无尾

	/**
	 * Each listener gets onScrollChanged with the group's new scroll Y whenever its side moves the
	 * group, and onRefresh once when that side enters refresh.
	 */
	protected OnRefreshListener mOnHeaderViewRefreshListener;// 向下回拉监听器
	private OnRefreshListener mOnFooterViewRefreshListener;// 向上回拉监听器

	private LinearLayout mHeaderView;// 向下回拉视图
	private ImageView mHeaderImageView;// 向下回拉-箭头
	private TextView mHeaderTextView;// 向下回拉-文本
	private ImageView mHeaderProgressBar;// 向下回拉-进度条

	private LinearLayout mFooterView;// 向上回拉视图
	private ImageView mFooterImageView;// 向上回拉-箭头
	private ProgressBar mFooterProgressBar;// 向上回拉-进度条
	private TextView mFooterTextView;// 向上回拉-文本

	private ScrollView mErrorView;// 容错视图结构
	private TextView mErrorTextView;// 容错文字描述信息
	private String mErrorViewNoneText;// 无错误描述时显示的文字信息

	/**
	 * Up turns the arrow from 0 to -180 degrees on entering release, and Down turns it back;
	 * fillAfter keeps the turned pose after the 300 ms run ends.
	 */
	private Animation mFooterImageViewAnimationDown;// 向上回拉-箭头动画
	private Animation mFooterImageViewAnimationUp; // 向上回拉-箭头翻转动画

	/**
	 * Measured once at construction, each height serves as both the hiding margin and the pull
	 * distance that triggers a refresh; the remove methods set it to 0.
	 */
	private int mHeaderViewHeight;// 向下回拉视图高度
	private int mHeaderViewState;// 向下回拉视图状态

	private String mHeaderViewPullToRefreshText;// 向下回拉下拉刷新提示文本
	private String mHeaderViewReleaseToRefreshText;// 向下回拉释放刷新提示文本
	private String mHeaderViewRefreshingText;// 向下回拉刷新中提示文本

	private int mFooterViewHeight;// 向上回拉视图高度
	private int mFooterViewState;// 向上回拉视图状态

	private String mFooterViewPullToRefreshText;// 向上回拉上拉刷新提示文本
	private String mFooterViewReleaseToRefreshText;// 向上回拉释放刷新提示文本
	private String mFooterViewRefreshingText;// 向上回拉刷新中提示文本

	/**
	 * deltaY is always the current Y minus this anchor's Y minus mLastScrollY. With the header
	 * held open at scrollY -120, a 30 px drag gives 30 + 120 = 150, so the drag continues from the
	 * open position.
	 */
	private MotionEvent mLastMotion; // 上一次操作的触点事件
	private MotionEvent mLastMotionTemp; // 临时备份的触点事件
	private int mLastScrollY;// 上一次滚动的Y值
	private View mTargetView;// 操作触点事件的目标视图

	private int mPullState;// 拉取状态

	/**
	 * findTargetView reuses this rect for each child's hit box instead of allocating one per
	 * child.
	 */
	private Rect mRect; // 循环查找子视图过程中重用，减少对象的创建，优化性能

	private int mode; // 当前模式
	/**
	 * Density-scaled slop. onInterceptTouchEvent ignores moves whose deltaY is smaller than this.
	 */
	private int mTouchSlop;// 允许出现的手势偏差

	/**
	 * When refreshEnable is false or intercept is true, onInterceptTouchEvent skips its gesture
	 * tracking entirely, but onTouchEvent does not check either flag.
	 */
	private boolean refreshEnable = true;
	private boolean intercept = false;

	/**
	 * During a downward move the listener receives the scroll offset relative to the gesture start
	 * with down=false; on release after a net downward drag it receives onScroll(0, true).
	 */
	public interface OnblurGroundListener {
		public void onScroll(int scrollY, boolean down);
	}

	private OnblurGroundListener onBlurGroundListener;

	public RefreshGroup(final Context context) {
		this(context, null);
	}

	public RefreshGroup(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RefreshGroup(final Context context, final AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * The three views are added in this order during construction, so children inflated from XML
	 * come after them in child order, and findTargetView, which walks backwards, checks those
	 * children first.
	 */
	private void initView(Context context) {
		mode = MODE_NONE;
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mPullState = STATE_RESET;
		mRect = new Rect();
		initHeaderView(context);// 初始化向下回拉头部
		initFooterView(context);// 初始化上拉刷新
		initErrorView(context);// 初始化错误容错视图
		addHeaderView();
		addFooterView();
		addErrorView();
	}

	/**
	 * The arrow starts visible and the animated progress image stays hidden until
	 * releaseHeaderView swaps them.
	 */
	private void initHeaderView(Context context) {
		mHeaderViewState = STATE_RESET;
		mHeaderViewPullToRefreshText = context
				.getString(R.string.tag_scroll_down);
		mHeaderViewReleaseToRefreshText = context
				.getString(R.string.tag_scroll_refresh);
		mHeaderViewRefreshingText = context.getString(R.string.tag_scroll_loading);
		// The view is inflated with no root, so measureView falls back to default params and
		// addHeaderView assigns the real ones.
		mHeaderView = (LinearLayout) View.inflate(context,
				R.layout.mheaderview, null);
		mHeaderImageView = (ImageView) mHeaderView
				.findViewById(R.id.mHeaderImageView);
		mHeaderImageView.setVisibility(View.VISIBLE);
		mHeaderProgressBar = (ImageView) mHeaderView
				.findViewById(R.id.mHeaderProgressBar);
		mHeaderProgressBar.setVisibility(View.GONE);
		mHeaderTextView = (TextView) mHeaderView
				.findViewById(R.id.mHeaderTextView);
		mHeaderTextView.setText(mHeaderViewPullToRefreshText);
	}

	/**
	 * Sets up the footer: its arrow, its ProgressBar, which stays hidden until refresh, its three
	 * state texts and the two rotation animations.
	 */
	private void initFooterView(Context context) {
		mFooterViewState = STATE_RESET;
		// 动画、箭头
		mFooterImageViewAnimationDown = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mFooterImageViewAnimationDown.setInterpolator(new LinearInterpolator());
		mFooterImageViewAnimationDown.setDuration(300);
		mFooterImageViewAnimationDown.setFillAfter(true);
		// This animation pivots at the arrow's center, as RELATIVE_TO_SELF 0.5 on both axes.
		mFooterImageViewAnimationUp = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mFooterImageViewAnimationUp.setInterpolator(new LinearInterpolator());
		mFooterImageViewAnimationUp.setDuration(300);
		mFooterImageViewAnimationUp.setFillAfter(true);
		mFooterViewPullToRefreshText = context
				.getString(R.string.tag_scroll_up);
		mFooterViewReleaseToRefreshText = context
				.getString(R.string.tag_scroll_up_refresh);
		mFooterViewRefreshingText = context.getString(R.string.tag_scroll_up_loading);
		mFooterView = (LinearLayout) View.inflate(context,
				R.layout.mfooterview, null);
		mFooterImageView = (ImageView) mFooterView
				.findViewById(R.id.mFooterImageView);
		mFooterImageView.setVisibility(View.VISIBLE);
		mFooterProgressBar = (ProgressBar) mFooterView
				.findViewById(R.id.mFooterProgressBar);
		mFooterProgressBar.setVisibility(View.GONE);
		mFooterTextView = (TextView) mFooterView
				.findViewById(R.id.mFooterTextView);
		mFooterTextView.setText(mFooterViewPullToRefreshText);
	}

	/**
	 * The panel starts visible and covers the group until hideErrorView is called; nonetext holds
	 * its message.
	 */
	private void initErrorView(Context context) {
		mErrorViewNoneText = context.getString(R.string.network_error);
		mErrorView = (ScrollView) View.inflate(context, R.layout.merrorview,
				null);
		mErrorView.setVisibility(View.VISIBLE);
		mErrorTextView = (TextView) mErrorView.findViewById(R.id.nonetext);
	}

	/**
	 * Measures a detached view so its natural height is known before layout. A spec of 0 is
	 * UNSPECIFIED with size 0, so the width is unconstrained. The height is EXACTLY when the
	 * params give a positive value; otherwise it is UNSPECIFIED, so wrap-content views report
	 * their full content height.
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, params.width);
		int lpHeight = params.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * The top margin is the negative of the height, so the header sits just above the visible
	 * area. With a height of 120 the margin is -120, and scrollTo(0, -120) brings the header fully
	 * into view.
	 */
	private void addHeaderView() {
		measureView(mHeaderView);
		mHeaderViewHeight = mHeaderView.getMeasuredHeight();
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,
				mHeaderViewHeight);
		params.gravity = Gravity.TOP;
		params.topMargin = -mHeaderViewHeight;
		addView(mHeaderView, params);
	}

	/**
	 * Mirror of addHeaderView: a negative bottom margin hides the footer below the bottom edge
	 * until the scroll becomes positive.
	 */
	private void addFooterView() {
		measureView(mFooterView);
		mFooterViewHeight = mFooterView.getMeasuredHeight();
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,
				mFooterViewHeight);
		params.gravity = Gravity.BOTTOM;
		params.bottomMargin = -mFooterViewHeight;
		addView(mFooterView, params);
	}

	/**
	 * With the height at 0, onTouchEvent's height-0 check makes every release snap back to 0
	 * instead of starting a footer refresh.
	 */
	public void removeFooterView() {
		if (mFooterView != null) {
			removeView(mFooterView);
		}
		mFooterViewHeight = 0;
		mFooterViewState = STATE_RESET;
	}

	public void removeHeaderView() {
		if (mHeaderView != null) {
			removeView(mHeaderView);
		}
		mHeaderViewHeight = 0;
		mHeaderViewState = STATE_RESET;
	}

	/**
	 * The panel fills the whole group; showErrorView and hideErrorView only toggle its visibility.
	 */
	private void addErrorView() {
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		addView(mErrorView, params);
	}

	/**
	 * Runs after the XML children have been added.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		checkViewLegal();
	}

	private void checkViewLegal() {
	}

	/**
	 * Walks children from last to first, so later children are checked first, and adds the
	 * parent's scroll to the event point to get content coordinates. For list, scroll and web
	 * containers it recurses with the point shifted into that child's frame, returns the deepest
	 * match or the container itself, and stops searching. A StyleView is searched through its
	 * visible form. A child under the point of any other type is skipped, and the walk goes on to
	 * earlier siblings. The method returns null when nothing matches.
	 */
	private View findTargetView(ViewGroup parent, MotionEvent event) {
		View targetView = null;
		float xf = event.getX();
		float yf = event.getY();
		float mScrollXFloat = (xf + parent.getScrollX());
		float mScrollYFloat = (yf + parent.getScrollY());
		Rect mRect = this.mRect;
		int count = parent.getChildCount();
		for (int i = count - 1; i >= 0; i--) {
			// A child that is hidden but still running an animation also counts as hittable.
			View child = parent.getChildAt(i);
			if (child != null
					&& (child.getVisibility() == View.VISIBLE || child
							.getAnimation() != null)) {
				// getHitRect gives the child's bounds in the parent's coordinates, the same space
				// as the scroll-adjusted point.
				child.getHitRect(mRect);
				float xc = mScrollXFloat - child.getLeft();
				float yc = mScrollYFloat - child.getTop();
				if (mRect.contains((int) mScrollXFloat, (int) mScrollYFloat)) {
					if (child instanceof AdapterView<?>
							|| child instanceof ScrollView
							|| child instanceof WebView
							|| child instanceof PLA_AdapterView<?>) {
						// The copy is shifted into the child's coordinates, so the caller's event
						// is left untouched, and it is recycled after the recursion.
						MotionEvent childEvent = MotionEvent.obtain(event);
						childEvent.setLocation(xc, yc);
						View childTargetView = findTargetView(
								(ViewGroup) child, childEvent);
						childEvent.recycle();
						if (childTargetView != null) {
							targetView = childTargetView;
						} else {
							targetView = child;
						}
						break;
					} else if (child instanceof StyleView) {
						try {
							StyleView mView = (StyleView) child;
							FrameLayout ll = (FrameLayout) mView.getChildAt(0);
							if (ll != null && ll.getChildCount() > 2) {
								FrameLayout mContentView = (FrameLayout) ll
										.getChildAt(2);
								for (int j = 0; j < mContentView.getChildCount(); j++) {
									View mForm = mContentView.getChildAt(j);
									if (mForm != null
											&& mForm instanceof StyleTrailFormView
											&& mForm.getVisibility() == View.VISIBLE) {
										View childTargetView = findTargetView(
												((StyleTrailFormView) mForm).mContentView,
												event);
										if (childTargetView != null) {
											targetView = childTargetView;
										}
										break;
									}
								}
							}
						} catch (Exception e) {
							Log.e(e);
						}
					}
				}
			}
		}
		return targetView;
	}

	/**
	 * Returns true only for a recognised scrollable type that is scrolled to its start; null or
	 * any other type gives false, which stops header pulls. An adapter view counts as at the top
	 * when position 0 is visible and its top is not above 0, or when it has no child view yet.
	 */
	private boolean isTargetViewOnTop(View view) {
		boolean result = false;
		if (view != null) {
			if (view instanceof AdapterView<?>) {
				AdapterView<?> mAdapterView = (AdapterView<?>) view;
				int mFirst = mAdapterView.getFirstVisiblePosition();
				if (mFirst == 0) {
					View mFirstView = mAdapterView.getChildAt(mFirst);
					if (mFirstView != null) {
						result = (!(mFirstView.getTop() < 0));
					} else {
						result = true;
					}
				}
			} else if (view instanceof ScrollView) {
				ScrollView mScrollView = (ScrollView) view;
				result = (!(mScrollView.getScrollY() > 0));
			} else if (view instanceof WebView) {
				WebView mWebView = (WebView) view;
				result = (!(mWebView.getScrollY() > 0));
			} else if (view instanceof PLA_AdapterView<?>) {
				PLA_AdapterView<?> mAdapterView = (PLA_AdapterView<?>) view;
				int mFirst = mAdapterView.getFirstVisiblePosition();
				if (mFirst == 0) {
					View mFirstView = mAdapterView.getChildAt(mFirst);
					if (mFirstView != null) {
						result = (!(mFirstView.getTop() < 0));
					} else {
						result = true;
					}
				}
			}
		}
		return result;
	}

	/**
	 * An adapter view is at the bottom when its last item is visible and that item's bottom is
	 * within this group's height (with 1 px of leeway for AdapterView). A ScrollView with content
	 * of 2000, a group height of 800 and scrollY 1200 gives 2000 <= 2000, which is true. A WebView
	 * compares its scaled content height against its own height plus scroll.
	 */
	private boolean isTargetViewOnBottom(View view) {
		boolean result = false;
		if (view != null) {
			if (view instanceof AdapterView<?>) {
				AdapterView<?> mAdapterView = (AdapterView<?>) view;
				int mLast = mAdapterView.getLastVisiblePosition();
				if (mLast == mAdapterView.getCount() - 1) {
					View mLastView = mAdapterView.getChildAt(mAdapterView
							.getChildCount() - 1);
					if (mLastView != null) {
						result = (!(mLastView.getBottom() > getHeight() + 1));
					} else {
						result = true;
					}
				}
			} else if (view instanceof ScrollView) {
				ScrollView mScrollView = (ScrollView) view;
				View mView = mScrollView.getChildAt(0);
				if (mView != null) {
					result = (!(mView.getMeasuredHeight() > getHeight()
							+ mScrollView.getScrollY()));
				} else {
					result = true;
				}
			} else if (view instanceof WebView) {
				WebView mWebView = (WebView) view;
				result = (mWebView.getContentHeight() * mWebView.getScale() <= mWebView
						.getHeight() + mWebView.getScrollY());
			} else if (view instanceof PLA_AdapterView<?>) {
				PLA_AdapterView<?> mAdapterView = (PLA_AdapterView<?>) view;
				int mLast = mAdapterView.getLastVisiblePosition();
				if (mLast == mAdapterView.getCount() - 1) {
					View mLastView = mAdapterView.getChildAt(mAdapterView
							.getChildCount() - 1);
					if (mLastView != null) {
						result = (!(mLastView.getBottom() > getHeight()));
					} else {
						result = true;
					}
				}
			}
		}
		return result;
	}

	/**
	 * A header pull needs a mode that allows the header, and the footer must not be refreshing.
	 */
	private boolean isAllowDown() {
		return (mode == MODE_BOTH || mode == MODE_DOWN)
				&& (mFooterViewState != STATE_REFRESH);
	}

	/**
	 * The footer counterpart: it needs a mode that allows the footer, and the header must not be
	 * refreshing.
	 */
	private boolean isAllowUp() {
		return (mode == MODE_BOTH || mode == MODE_UP)
				&& (mHeaderViewState != STATE_REFRESH);
	}

	/**
	 * Moves arrive here once onInterceptTouchEvent has taken the gesture. For example, a down at
	 * y=100 with scrollY 0 followed by a move to y=400 gives deltaY 300, which pullHeaderView
	 * turns into scrollY -100.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_MOVE:
			// The latest move is kept so that a reset can re-anchor the drag here.
			mLastMotionTemp = MotionEvent.obtain(event);
			int y = (int) event.getY();
			int deltaY = 0;
			if (mLastMotion != null) {
				deltaY = y - (int) mLastMotion.getY() - mLastScrollY;
			}
			if (deltaY > 0) {
				if (onBlurGroundListener != null) {
					onBlurGroundListener.onScroll(getScrollY() - mLastScrollY,
							false);
				}
				if (isAllowDown() && isTargetViewOnTop(mTargetView)) {
					pullHeaderView(deltaY);
					return true;
				} else {
					// When the pull is not allowed, the group snaps back and re-anchors at this
					// event, so a later pull is measured from here rather than from the down
					// point.
					scrollTo(0, 0);
					if (mOnHeaderViewRefreshListener != null) {
						mOnHeaderViewRefreshListener.onScrollChanged(0);
					}
					mLastMotion = MotionEvent.obtain(event);
					mLastScrollY = getScrollY();
				}
			} else if (deltaY < 0) {
				// A negative deltaY is an upward drag, so the footer is pulled only when the
				// target is at its bottom.
				if (isAllowUp() && isTargetViewOnBottom(mTargetView)) {
					pullFooterView(deltaY);
					return true;
				} else {
					scrollTo(0, 0);
					if (mOnFooterViewRefreshListener != null) {
						mOnFooterViewRefreshListener.onScrollChanged(0);
					}
					mLastMotion = MotionEvent.obtain(event);
					mLastScrollY = getScrollY();
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// The same delta rule as a move; a net downward drag tells the blur listener the
			// gesture has ended.
			if (mLastMotion != null
					&& onBlurGroundListener != null
					&& (int) event.getY() - (int) mLastMotion.getY()
							- mLastScrollY > 0) {
				onBlurGroundListener.onScroll(0, true);
			}
			// If the header is not refreshing, a release short of the header height snaps back,
			// and anything further starts a refresh; with height 120, a release at scrollY -130
			// calls releaseHeaderView. If it is already refreshing, an overshoot settles at
			// exactly the header height, and a smaller offset is left as it is.
			if (mPullState == STATE_DOWN) {
				if (mHeaderViewState != STATE_REFRESH) {
					if (Math.abs(getScrollY()) < mHeaderViewHeight
							|| mHeaderViewHeight <= 0) {
						scrollTo(0, 0);
						if (mOnHeaderViewRefreshListener != null) {
							mOnHeaderViewRefreshListener.onScrollChanged(0);
						}
					} else {
						releaseHeaderView();
					}
				} else {
					if (Math.abs(getScrollY()) >= mHeaderViewHeight) {
						scrollTo(0, -mHeaderViewHeight);
						if (mOnHeaderViewRefreshListener != null) {
							mOnHeaderViewRefreshListener
									.onScrollChanged(-mHeaderViewHeight);
						}
					}
				}
			} else if (mPullState == STATE_UP) {
				// Footer mirror of the header branch, with positive scroll offsets.
				if (mFooterViewState != STATE_REFRESH) {
					if (Math.abs(getScrollY()) < mFooterViewHeight
							|| mFooterViewHeight <= 0) {
						scrollTo(0, 0);
						if (mOnFooterViewRefreshListener != null) {
							mOnFooterViewRefreshListener.onScrollChanged(0);
						}
					} else {
						releaseFooterView();
					}
				} else {
					if (Math.abs(getScrollY()) >= mFooterViewHeight) {
						scrollTo(0, mFooterViewHeight);
						if (mOnFooterViewRefreshListener != null) {
							mOnFooterViewRefreshListener
									.onScrollChanged(mFooterViewHeight);
						}
					}
				}
			}
			break;
		}
		// Down and up events, and any move that did not pull, still go to the framework's
		// handling.
		return super.onTouchEvent(event);
	}

	/**
	 * Every gesture starts on ACTION_DOWN by anchoring at the down point and the current scroll
	 * and by finding the target once. A move is taken only after it passes slop toward an edge the
	 * target already sits at; the mode is not checked here but in onTouchEvent.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean result = false;
		if (refreshEnable && !intercept) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastMotion = null;
				mLastMotionTemp = null;
				mLastScrollY = 0;
				mTargetView = null;
				mLastMotion = MotionEvent.obtain(event);
				mLastMotionTemp = MotionEvent.obtain(event);
				mLastScrollY = getScrollY();
				mTargetView = findTargetView(this, MotionEvent.obtain(event));
				break;
			case MotionEvent.ACTION_MOVE:
				if (mLastMotion != null) {
					int y = (int) event.getY();
					int deltaY = y - (int) mLastMotion.getY() - mLastScrollY;
					// A small move returns false at once, without asking the superclass.
					if (Math.abs(deltaY) < mTouchSlop) {
						return result;
					}
					// && binds tighter than ||, so this reads as (down and at top) or (up and at
					// bottom).
					if (deltaY > 0 && isTargetViewOnTop(mTargetView)
							|| deltaY < 0 && isTargetViewOnBottom(mTargetView)) {
						result = true;
					} else {
						break;
					}
				}
				break;
			}
			if (!result) {
				result = super.onInterceptTouchEvent(event);
			}

		} else {
			result = super.onTouchEvent(event);
		}

		return result;
	}

	/**
	 * When not refreshing, the group moves a third of the drag: 300 becomes 100. When refreshing,
	 * deltaY already includes the open offset, so it moves 1:1 up to the header height and is
	 * damped beyond it. With a group height of 900, a header of 120 and deltaY 420, the offset is
	 * 120 + 300*180/780 = 120 + 69 = 189 in integer arithmetic.
	 */
	private void pullHeaderView(int deltaY) {
		mPullState = STATE_DOWN;
		if (mHeaderViewState == STATE_REFRESH) {
			if (Math.abs(deltaY) > mHeaderViewHeight) {
				deltaY = mHeaderViewHeight
						+ (deltaY - mHeaderViewHeight)
						* (getHeight() / 3 - mHeaderViewHeight)
						/ (getHeight() - mHeaderViewHeight);
			}
		} else {
			deltaY = deltaY / 3;
		}
		scrollTo(0, -deltaY);
		if (mOnHeaderViewRefreshListener != null) {
			mOnHeaderViewRefreshListener.onScrollChanged(-deltaY);
		}
		// The text changes only when the state changes: at the header height or beyond it becomes
		// release, and falling back below it while in release returns it to pull.
		if (mHeaderViewState != STATE_REFRESH) {
			if (Math.abs(deltaY) >= mHeaderViewHeight) {
				if (mHeaderViewState != STATE_RELEASE) {
					mHeaderTextView.setText(mHeaderViewReleaseToRefreshText);
					mHeaderViewState = STATE_RELEASE;
				}
			} else if (Math.abs(deltaY) < mHeaderViewHeight
					&& mHeaderViewState == STATE_RELEASE) {
				mHeaderTextView.setText(mHeaderViewPullToRefreshText);
				mHeaderViewState = STATE_PULL;
			}
		}
	}

	/**
	 * deltaY is negative here, so scrollTo(0, -deltaY) gives a positive scroll that reveals the
	 * footer. Integer division truncates toward zero, so -301/3 is -100. When refreshing,
	 * mLastScrollY starts at the footer height, and the same damping as the header is applied to
	 * the magnitude.
	 */
	private void pullFooterView(int deltaY) {
		mPullState = STATE_UP;
		if (mFooterViewState == STATE_REFRESH) {
			if (Math.abs(deltaY) > mFooterViewHeight) {
				deltaY = -(mFooterViewHeight + (Math.abs(deltaY) - mFooterViewHeight)
						* (getHeight() / 3 - mFooterViewHeight)
						/ (getHeight() - mFooterViewHeight));
			}
		} else {
			deltaY = deltaY / 3;
		}
		scrollTo(0, -deltaY);
		if (mOnFooterViewRefreshListener != null) {
			mOnFooterViewRefreshListener.onScrollChanged(-deltaY);
		}
		if (mFooterViewState != STATE_REFRESH) {
			if (Math.abs(deltaY) >= mFooterViewHeight) {
				if (mFooterViewState != STATE_RELEASE) {
					// Each state change clears the previous rotation before starting the opposite
					// one.
					mFooterImageView.clearAnimation();
					mFooterImageView.startAnimation(mFooterImageViewAnimationUp);
					mFooterTextView.setText(mFooterViewReleaseToRefreshText);
					mFooterViewState = STATE_RELEASE;
				}
			} else if (Math.abs(deltaY) < mFooterViewHeight
					&& mFooterViewState == STATE_RELEASE) {
				mFooterImageView.clearAnimation();
				mFooterImageView
						.startAnimation(mFooterImageViewAnimationDown);
				mFooterTextView.setText(mFooterViewPullToRefreshText);
				mFooterViewState = STATE_PULL;
			}
		}
	}

	/**
	 * The state is set first and onRefresh runs last, so the listener already sees
	 * isHeaderViewRefresh() as true. The progress image's background must be an AnimationDrawable,
	 * or the cast fails.
	 */
	private void releaseHeaderView() {
		mHeaderViewState = STATE_REFRESH;
		scrollTo(0, -mHeaderViewHeight);
		if (mOnHeaderViewRefreshListener != null) {
			mOnHeaderViewRefreshListener.onScrollChanged(-mHeaderViewHeight);
		}
		mHeaderImageView.setVisibility(View.GONE);
		mHeaderProgressBar.setVisibility(View.VISIBLE);
		((AnimationDrawable) mHeaderProgressBar.getBackground()).start();
		mHeaderTextView.setText(mHeaderViewRefreshingText);
		if (mOnHeaderViewRefreshListener != null) {
			mOnHeaderViewRefreshListener.onRefresh();
		}
	}

	/**
	 * The footer shows a ProgressBar, so there is no drawable to start; the arrow's rotation is
	 * cleared before it is hidden.
	 */
	private void releaseFooterView() {
		mFooterViewState = STATE_REFRESH;
		scrollTo(0, mFooterViewHeight);
		if (mOnFooterViewRefreshListener != null) {
			mOnFooterViewRefreshListener.onScrollChanged(mFooterViewHeight);
		}
		mFooterImageView.clearAnimation();
		mFooterImageView.setVisibility(View.GONE);
		mFooterProgressBar.setVisibility(View.VISIBLE);
		mFooterTextView.setText(mFooterViewRefreshingText);
		if (mOnFooterViewRefreshListener != null) {
			mOnFooterViewRefreshListener.onRefresh();
		}
	}

	/**
	 * Starts a header refresh from code, whatever the mode or the current scroll, and fires
	 * onRefresh.
	 */
	public void doHeaderViewRefresh() {
		releaseHeaderView();
	}

	public void doFooterViewRefresh() {
		releaseFooterView();
	}

	/**
	 * Scrolls back, restores the arrow and text, and moves the anchor to the latest move with
	 * mLastScrollY now 0, so a drag still in progress continues from where the finger is instead
	 * of jumping.
	 */
	private void resetHeaderView() {
		mHeaderViewState = STATE_RESET;
		scrollTo(0, 0);
		if (mOnHeaderViewRefreshListener != null) {
			mOnHeaderViewRefreshListener.onScrollChanged(0);
		}
		mHeaderProgressBar.setVisibility(View.GONE);
		mHeaderImageView.setVisibility(View.VISIBLE);
		mHeaderTextView.setText(mHeaderViewPullToRefreshText);
		if (mLastMotionTemp != null) {
			mLastMotion
					.setLocation(mLastMotionTemp.getX(), mLastMotionTemp.getY());
			mLastScrollY = getScrollY();
		}
	}

	private void resetFooterView() {
		mFooterViewState = STATE_RESET;
		scrollTo(0, 0);
		if (mOnFooterViewRefreshListener != null) {
			mOnFooterViewRefreshListener.onScrollChanged(0);
		}
		mFooterProgressBar.setVisibility(View.GONE);
		mFooterImageView.setVisibility(View.VISIBLE);
		mFooterTextView.setText(mFooterViewPullToRefreshText);
		if (mLastMotionTemp != null) {
			mLastMotion
					.setLocation(mLastMotionTemp.getX(), mLastMotionTemp.getY());
			mLastScrollY = getScrollY();
		}
	}

	/**
	 * Call this once the work started by onRefresh is done; until then the header stays in refresh
	 * state and blocks footer pulls.
	 */
	public void doHeaderViewRefreshComplete() {
		resetHeaderView();
	}

	public void doFooterViewRefreshComplete() {
		resetFooterView();
	}

	public boolean isHeaderViewRefresh() {
		return mHeaderViewState == STATE_REFRESH;
	}

	public boolean isFooterViewRefresh() {
		return mFooterViewState == STATE_REFRESH;
	}

	public void showErrorView() {
		if (mErrorView != null) {
			mErrorView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * INVISIBLE means the panel is not drawn, and findTargetView skips it unless it is animating.
	 */
	public void hideErrorView() {
		if (mErrorView != null) {
			mErrorView.setVisibility(View.INVISIBLE);
		}
	}

	public boolean isErrorViewShow() {
		return mErrorView != null
				&& mErrorView.getVisibility() == View.VISIBLE;
	}

	public void setErrorMessage(String errMsg) {
		if (mErrorTextView != null) {
			mErrorTextView.setText(errMsg);
		}
	}

	/**
	 * Restores the message loaded from resources at construction.
	 */
	public void resetErrorMessage() {
		if (mErrorTextView != null) {
			mErrorTextView.setText(mErrorViewNoneText);
		}
	}

	/**
	 * After removal, the show, hide and message methods still act on the detached panel.
	 */
	protected final void removeErrorView() {
		if (mErrorView != null) {
			removeView(mErrorView);
		}
	}

	/**
	 * The margin is recomputed from the measured height rather than added to the current one. With
	 * a value of 50 and a height of 120 the margin becomes -70, so the header's bottom 50 px show
	 * at rest.
	 */
	public void addHeaderViewMarginTop(int addMarginTop) {
		if (mHeaderView != null) {
			ViewGroup.LayoutParams vp = mHeaderView.getLayoutParams();
			if (vp != null && vp instanceof LayoutParams) {
				LayoutParams params = (LayoutParams) vp;
				params.gravity = Gravity.TOP;
				params.topMargin = addMarginTop - mHeaderViewHeight;
				mHeaderView.setLayoutParams(params);
			}
		}
	}

	public void setHeaderTextViewColor(int color) {
		if (mHeaderTextView != null) {
			mHeaderTextView.setTextColor(color);
		}
	}

	public void setHeaderImageView(int resId) {
		if (mHeaderImageView != null) {
			mHeaderImageView.setImageResource(resId);
		}
	}

	/**
	 * Returns 0 after removeHeaderView.
	 */
	public int getHeaderViewHeight() {
		return mHeaderViewHeight;
	}

	/**
	 * onScrollChanged receives the group's scroll Y, which is negative for the header side and
	 * positive for the footer side.
	 */
	public interface OnRefreshListener {
		public void onScrollChanged(int y);
		public void onRefresh();
	}

	/**
	 * Read on each move through isAllowDown and isAllowUp; a refresh already in progress is not
	 * affected.
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setOnHeaderViewRefreshListener(
			OnRefreshListener onRefreshListener) {
		mOnHeaderViewRefreshListener = onRefreshListener;
	}

	public void setOnFooterViewRefreshListener(
			OnRefreshListener onRefreshListener) {
		mOnFooterViewRefreshListener = onRefreshListener;
	}

	public void setRefreshEnable(boolean refreshEnable) {
		this.refreshEnable = refreshEnable;
	}

	public void setIntercept(boolean intercept) {
		this.intercept = intercept;
	}

	/**
	 * The height is not measured again, so the hiding margin and the trigger distance stay as
	 * measured at construction.
	 */
	public void setHeaderViewPadding(int left, int top, int right, int bottom) {
		if (mHeaderView != null) {
			mHeaderView.setPadding(left, top, right, bottom);
		}
	}

	public void setBlurGroundListener(OnblurGroundListener onBlurGroundListener) {
		this.onBlurGroundListener = onBlurGroundListener;
	}

	/**
	 * The header is only made invisible; pulls still scroll the group and can still start a
	 * refresh.
	 */
	public void setHideHeaderView() {
		if (mHeaderView != null) {
			mHeaderView.setVisibility(View.INVISIBLE);
		}
	}
}
