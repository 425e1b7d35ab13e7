/*
 * Hosts a web view under a pull-down-to-reload header, both children of this FrameLayout. While
 * the page sits at its top and the finger drags down, dispatchTouchEvent scrolls the group itself
 * to a negative Y, which reveals the header placed above the visible area. On release, a pull past
 * imageMargin parks the group at the header height, shows the progress image and posts a delayed
 * reload. A shorter pull animates back to zero. InnerWebView shares isLoading and the group's
 * scroll offset: its page callbacks clear the loading state and close the header, and it rewrites
 * URLs before loading them.
 */
package com.obterix.move.webview;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Scroller;
import android.widget.TextView;

import com.obterix.move.R;
import com.obterix.move.sessionmanage.SessionManage;
import com.obterix.move.util.Log;
import com.obterix.move.util.URLEmender;

import java.util.Locale;

public class WebGroup extends FrameLayout {
	// 微调，用于判断用户意图
	private static final int TOUCH_SLOP = 6;
	/**
	 * What codes for the handler; only MSG_RELOAD is sent in this class.
	 */
	private static final int MSG_RELOAD = 1123;
	private static final int MSG_TOUCH = 1133;
	/**
	 * Scroller durations in milliseconds: TIME_SCROLL closes a short pull, TIME_SCROLL_MARGIN
	 * parks at the header and also delays the reload message.
	 */
	private static final int TIME_SCROLL = 1000;
	private static final int TIME_SCROLL_MARGIN = 500;

	private InnerWebView baseWebView;
	private ImageView tagScrollImage;
	private ImageView tagProgressBar;
	private TextView tagText;
	private View tagView;
	/**
	 * Header height in pixels and the pull threshold; static, so every instance shares the value
	 * set by the first init.
	 */
	private static int imageMargin;
	private volatile Animation animDown;
	private volatile Animation animRefresh;
	private Scroller scroller;
	/**
	 * stateRefresh goes false once the pull reaches the header height and back to true on a
	 * partial pull; isHeaderViewRefresh reports its negation.
	 */
	private boolean stateRefresh = true;
	private boolean stateDown = true;
	/**
	 * Finger Y at the last applied step, used to compute each move delta.
	 */
	private int lastY;
	/**
	 * Set on a release-triggered reload or by pageStarted, cleared by pageFinished or
	 * receivedError; while set, a release starts no second reload and the header keeps the loading
	 * state.
	 */
	private boolean isLoading;
	private boolean refreshEnable = true;
	/**
	 * True from the first pull step until the ACTION_UP dispatch completes; exposed through
	 * isScrollUp().
	 */
	private boolean isScrollUp;
	
	public WebGroup(Context context) {
		super(context);
		init(context);
	}

	public WebGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WebGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Pulling only adjusts the group's scroll; every event is still passed on to the children, so
	 * the web view keeps receiving touches.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (!refreshEnable) {
			return super.dispatchTouchEvent(ev);
		}
		// Masking drops the pointer index bits so multi-touch actions compare correctly.
		final int action = ev.getAction() & MotionEvent.ACTION_MASK;
		if (MotionEvent.ACTION_MOVE == action) {
			// Negative when the finger moves down, for example lastY 300 and y 320 gives -20.
			final int distanceY = lastY - (int) ev.getY();
			final int scrollY = getScrollY();
			final int webScrollY = baseWebView.getScrollY();
			// Pull applies when the header is already partly shown, or when the page is at its top
			// and the finger moves down.
			if (scrollY < 0 || (webScrollY == 0 && distanceY < 0)) {
				isScrollUp = true;
				if (Math.abs(distanceY) > TOUCH_SLOP) {
					// Half the finger travel is applied: distanceY -20 gives -10 + 0.5 = -9.5,
					// truncated to -9. lastY updates only after the slop check, so small moves add
					// up until they pass it.
					int distance = (int) (distanceY * 1.0f / 2 + .5f);
					scrollBy(0, distance);
					lastY = (int) ev.getY();
				}
			} else {
				// Keeps lastY current so a pull that starts later measures from here and not from
				// a stale position.
				lastY = (int) ev.getY();
			}
		} else if (MotionEvent.ACTION_DOWN == action) {
			lastY = (int) ev.getY();
		} else if (MotionEvent.ACTION_UP == action) {
			final int scrollY = getScrollY();
			// Released beyond the header height.
			if (scrollY < -imageMargin) {
				if (!isLoading) {
					final TextView textView = tagText;
					if (textView != null) {
						textView.setText(R.string.tag_scroll_loading);
					}
					tagLoading();
					isLoading = true;
					// The delay matches the park animation, so the reload fires once the header
					// has settled.
					handler.sendEmptyMessageDelayed(MSG_RELOAD,
							TIME_SCROLL_MARGIN);
				}
				// Runs even while loading, so an over-pull always settles back to exactly the
				// header height.
				scrollTo(0, -imageMargin, TIME_SCROLL_MARGIN);
			} else if (scrollY < 0 && scrollY >= -imageMargin) {
				// A partial pull only closes the header again.
				scrollTo(0, 0, TIME_SCROLL);
			}
		}
		final boolean handled = super.dispatchTouchEvent(ev);
		// Cleared after dispatch, so children handling this ACTION_UP still see the pull as
		// active.
		if (MotionEvent.ACTION_UP == action) {
			isScrollUp = false;
		}
		return handled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
			isScrollUp = false;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Updates the header for each new group offset: arrow image and pull texts while idle, the
	 * progress image and loading text while loading.
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		baseWebView.requestLayout();
		if (!isLoading) {
			tagHite();
			final int scrollY = getScrollY();
			// At or beyond the header height the tag_scroll_refresh text is shown and stateRefresh
			// is cleared.
			if (scrollY <= -imageMargin) {
				if (tagScrollImage != null) {
					if (stateRefresh) {
						stateRefresh = false;
					}
				}
				final TextView textView = tagText;
				if (textView != null) {
					textView.setText(R.string.tag_scroll_refresh);
				}
				stateDown = true;
			} else if (scrollY < 0 && scrollY > -imageMargin) {
				if (tagScrollImage != null) {
					if (!stateRefresh) {
						if(stateDown){
							stateDown = false;
						}
					}
				}
				final TextView textView = tagText;
				if (textView != null) {
					textView.setText(R.string.tag_scroll_down);
				}
				stateRefresh = true;
			}
		} else {
			final TextView textView = tagText;
			if (textView != null) {
				tagLoading();
				textView.setText(R.string.tag_scroll_loading);
			}
		}
	}

	/**
	 * Steps the group's Scroller each frame through the clamping scrollTo; invalidate requests the
	 * next frame until computeScrollOffset returns false.
	 */
	@Override
	public void computeScroll() {
		super.computeScroll();
		if (scroller != null && scroller.computeScrollOffset()) {
			if (scroller.isFinished()) {
				scrollTo(scroller.getFinalX(), scroller.getFinalY());
			} else {
				scrollTo(scroller.getCurrX(), scroller.getCurrY());
			}
			invalidate();
		}
	}

	/**
	 * Animates from the current offset to an absolute target: at scrollY -150 with target 0, dy is
	 * 150.
	 */
	public void scrollTo(int mFinalX, int mFinalY, int duration) {
		final int startX = getScrollX();
		final int startY = getScrollY();
		final int dx = mFinalX - startX;
		final int dy = mFinalY - startY;
		scroller.startScroll(startX, startY, dx, dy, duration);
		invalidate();
	}

	@Override
	public void scrollTo(int x, int y) {
		x = x > 0 ? 0 : x;
		y = y > 0 ? 0 : y;
		super.scrollTo(x, y);
	}

	@Override
	public void scrollBy(int x, int y) {
		super.scrollBy(x, y);
	}

	/**
	 * Animates by a relative delta from the current offset.
	 */
	public void scrollBy(int dx, int dy, int duration) {
		final int startX = getScrollX();
		final int startY = getScrollY();
		scroller.startScroll(startX, startY, dx, dy, duration);
		invalidate();
	}

	public InnerWebView getWebView() {
		return baseWebView;
	}

	public boolean isScrollUp() {
		return isScrollUp;
	}

	/**
	 * Tears down children and listeners; afterwards baseWebView and scroller are null, which
	 * computeScroll and the handler check for.
	 */
	public void release() {
		if (baseWebView != null) {
			removeView(baseWebView);
			baseWebView.removeAllViews();
			baseWebView.destroy();
			baseWebView.mScroller = null;
			baseWebView.mOnReloadListener = null;
			baseWebView = null;
		}

		if (tagText != null && tagText.getBackground() != null) {
			// Detaches the background drawable's callback so it no longer refers to this view.
			tagText.getBackground().setCallback(null);
		}
		
		if (tagView != null) {
			removeView(tagView);
			tagView = null;
		}

		animDown = null;
		animRefresh = null;
		scroller = null;
		removeAllViews();
	}

	/**
	 * The header goes in at index 0 with a top margin of -imageMargin, so it sits just above the
	 * visible area. The web view at index 1 fills the group, and its long-click listener returns
	 * true to consume long presses.
	 */
	private void init(Context context) {
		scroller = new Scroller(context);
		// Only the first instance reads the dimension; later ones reuse the static value.
		if (imageMargin == 0) {
			imageMargin = (int) getContext().getResources().getDimension(
					R.dimen.refresh_head_height);
		}
		tagView = View.inflate(getContext(), R.layout.mheaderview, null);
		tagScrollImage = (ImageView) tagView.findViewById(R.id.mHeaderImageView);
		tagProgressBar = (ImageView) tagView.findViewById(R.id.mHeaderProgressBar);
		tagProgressBar.setVisibility(View.GONE);
		tagText = (TextView) tagView.findViewById(R.id.mHeaderTextView);
		tagText.setText(R.string.tag_scroll_down);

		LayoutParams lp = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.TOP;
		lp.setMargins(0, -imageMargin, 0, 0);
		addView(tagView, 0, lp);

		baseWebView = new InnerWebView(context);
		baseWebView.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		lp = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.gravity = Gravity.LEFT | Gravity.TOP;
		lp.setMargins(0, 0, 0, 0);
		addView(baseWebView, 1, lp);
	}

	/**
	 * Width spec comes from getChildMeasureSpec with size 0 and the layout width. Height is
	 * EXACTLY for a positive fixed height and otherwise UNSPECIFIED, so the child reports its
	 * natural height.
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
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
	 * Variant attachment that measures the header, stores its measured height as imageMargin, and
	 * hides it by that amount.
	 */
	private void addHeaderView() {
		measureView(tagView);
		imageMargin = tagView.getMeasuredHeight();
		LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT, imageMargin);
		params.gravity = Gravity.TOP;
		params.topMargin = -imageMargin;
		addView(tagView, 0, params);
	}

	/**
	 * Idle header state: arrow visible, progress hidden.
	 */
	private void tagHite() {
		if (tagScrollImage != null
				&& tagScrollImage.getVisibility() != View.VISIBLE) {
			tagScrollImage.setVisibility(View.VISIBLE);
		}
		
		if (tagProgressBar != null
				&& tagProgressBar.getVisibility() != View.GONE) {
			tagProgressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Loading state. The frame animation starts only when the progress image changes to visible,
	 * so repeated calls leave it running; the background must be an AnimationDrawable for the
	 * cast.
	 */
	private void tagLoading() {
		if (tagScrollImage != null
				&& tagScrollImage.getVisibility() != View.GONE) {
			tagScrollImage.setVisibility(View.GONE);
		}
		
		if (tagProgressBar != null
				&& tagProgressBar.getVisibility() != View.VISIBLE) {
			tagProgressBar.setVisibility(View.VISIBLE);
			((AnimationDrawable) tagProgressBar.getBackground()).start();
		}
	}
	
	/**
	 * Lazily loads the animation with double-checked locking on the volatile field; fillAfter
	 * keeps the end frame applied.
	 */
	private Animation getAnimationDown() {
		if (animDown == null) {
			synchronized (InnerWebView.class) {
				if (animDown == null) {
					animDown = AnimationUtils.loadAnimation(getContext(),
							R.anim.tag_down);
					animDown.setFillAfter(true);
				}
			}
		}
		return animDown;
	}
	
	private Animation getAnimationRefresh() {
		if (animRefresh == null) {
			synchronized (InnerWebView.class) {
				if (animRefresh == null) {
					animRefresh = AnimationUtils.loadAnimation(
							getContext(), R.anim.tag_refresh);
					animRefresh.setFillAfter(true);
				}
			}
		}
		return animRefresh;
	}

	/**
	 * Bound to the looper of the thread that builds the view. A reload is skipped if release has
	 * cleared the web view.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == MSG_RELOAD) {
				if (baseWebView != null) {
					baseWebView.reload();
				}
			} else if (msg.what == MSG_TOUCH) {
				if (msg.obj != null) {
					onInterceptTouchEvent((MotionEvent) msg.obj);
				}
			}
		}
	};

	/**
	 * With false, dispatchTouchEvent passes events straight to FrameLayout and no pull happens.
	 */
	public void setRefreshEnable(boolean refreshEnable) {
		this.refreshEnable = refreshEnable;
	}

	public static final String URL_ABOUT_BLANK = "about:blank";

	/**
	 * Inner class bound to its WebGroup, whose scroll offset, Scroller and isLoading it reads and
	 * changes.
	 */
	public class InnerWebView extends SuperWebView {
		private OnReloadListener mOnReloadListener;
		private OnLoadUrlListener mOnLoadUrlListener;
		private Scroller mScroller;

		public InnerWebView(Context context) {
			super(context);
			initInner(context);
		}

		public InnerWebView(Context context, AttributeSet attrs) {
			super(context, attrs);
			initInner(context);
		}

		public InnerWebView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			initInner(context);
		}
		
		@Override
		public boolean dispatchTouchEvent(MotionEvent ev) {
			return super.dispatchTouchEvent(ev);
		}

		@Override
		protected void onScrollChanged(int l, int t, int oldl, int oldt) {
			super.onScrollChanged(l, t, oldl, oldt);
			if(WebGroup.this.scroller != null){
				// Once the page itself scrolls past the slop, any running group animation is
				// stopped.
				if (!WebGroup.this.scroller.isFinished() && t > TOUCH_SLOP) {
					WebGroup.this.scroller.forceFinished(true);
				}
			}
			// The group snaps closed, so the header and a scrolled page are never shown together.
			if (WebGroup.this.getScrollY() != 0 && t > TOUCH_SLOP) {
				WebGroup.this.scrollTo(0, 0);
			}
		}

		/**
		 * Steps this view's own Scroller, which only the duration overloads of scrollTo and
		 * scrollBy start.
		 */
		@Override
		public void computeScroll() {
			super.computeScroll();
			if (mScroller.computeScrollOffset()) {
				if (mScroller.isFinished()) {
					scrollTo(mScroller.getFinalX(), mScroller.getFinalY());
				} else {
					scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
				}
				invalidate();
			}
		}

		@Override
		public void loadUrl(String url) {
			// javascript: URLs load untouched. Others are rewritten unless a listener returns
			// false, in which case they load as given.
			if (!isJavaScript(url)) {
				if (mOnLoadUrlListener == null
						|| mOnLoadUrlListener.onPrepareLoadUrl(this, url)) {
					final String sessionId = SessionManage.getSessionId();
					// Params are added only when the URL and session id are both non-empty, the
					// URL lacks the id, and it is neither about:blank nor an asset file; the IMEI
					// step follows regardless.
					if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(sessionId)
							&& !url.contains(sessionId)
							&& !URL_ABOUT_BLANK.equals(url) 
							&& !url.startsWith("file:///android_asset/")) {
						url = URLEmender.appendParams(url);
					}

					url = URLEmender.appendImei(url);
				}
			}
			super.loadUrl(url);
		}

		/**
		 * Case-insensitive prefix test; null or empty URLs count as not JavaScript.
		 */
		private boolean isJavaScript(String url) {
			boolean isJavaScript = false;
			if (!TextUtils.isEmpty(url)) {
				final String scheme = "javascript:";
				url = url.toLowerCase(Locale.getDefault());
				if (url.startsWith(scheme)) {
					isJavaScript = true;
				}
			}
			return isJavaScript;
		}

		@Override
		public void loadDataWithBaseURL(String baseUrl, String data,
				String mimeType, String encoding, String historyUrl) {
			// Unlike loadUrl, historyUrl is passed through appendParams with no checks.
			historyUrl = URLEmender.appendParams(historyUrl);
			super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding,
					historyUrl);
		}

		@Override
		public void reload() {
			try {
				final String url = getUrl();
				if (mOnReloadListener == null
						|| !mOnReloadListener.onPrepareReload(this, url)) {
					if (URL_ABOUT_BLANK.equals(url)) {
						goBack();
					} else {
						super.reload();
					}
				}
			} catch (Exception e) {
				Log.d(e);
			}
		}

		@Override
		public void setVisibility(int visibility) {
			super.setVisibility(visibility);
			WebGroup.this.setVisibility(visibility);
		}
		
		@Override
		public int getVisibility() {
			return WebGroup.this.getVisibility();
		}

		public void scrollTo(int mFinalX, int mFinalY, int duration) {
			final int startX = getScrollX();
			final int startY = getScrollY();
			final int dx = mFinalX - startX;
			final int dy = mFinalY - startY;
			mScroller.startScroll(startX, startY, dx, dy, duration);
			invalidate();
		}

		public void scrollBy(int dx, int dy, int duration) {
			final int startX = getScrollX();
			final int startY = getScrollY();
			mScroller.startScroll(startX, startY, dx, dy, duration);
			invalidate();
		}

		@Override
		public void scrollBy(int x, int y) {
			super.scrollBy(x, y);
		}

		@Override
		public void scrollTo(int x, int y) {
			super.scrollTo(x, y);
		}

		/**
		 * Marks the shared loading state so the header shows progress during the page load.
		 */
		public void pageStarted() {
			WebGroup.this.isLoading = true;
		}

		/**
		 * Closes the header instantly, without animation, and allows the next pull to reload.
		 */
		public void pageFinished() {
			if (WebGroup.this.getScrollY() < 0) {
				WebGroup.this.scrollTo(0, 0);
			}
			WebGroup.this.isLoading = false;
		}
		
		public void receivedError() {
			if (WebGroup.this.getScrollY() < 0) {
				WebGroup.this.scrollTo(0, 0);
			}
			WebGroup.this.isLoading = false;
		}

		public void setOnReloadListener(OnReloadListener reloadListener) {
			this.mOnReloadListener = reloadListener;
		}

		public void setOnLoadUrlListener(OnLoadUrlListener loadUrlListener) {
			this.mOnLoadUrlListener = loadUrlListener;
		}

		public final WebGroup getWebGroup() {
			return WebGroup.this;
		}

		private void initInner(Context context) {
			mScroller = new Scroller(context);
			this.setFocusableInTouchMode(true);
		}
	}

	/**
	 * Returning true means the listener handled the reload and the view does nothing.
	 */
	public interface OnReloadListener {
		boolean onPrepareReload(InnerWebView view, String oldUrl);
	}
	/**
	 * Returning false loads the URL without session or IMEI params.
	 */
	public interface OnLoadUrlListener {
		boolean onPrepareLoadUrl(InnerWebView view, String url);
	}

	public boolean isHeaderViewRefresh() {
		return !stateRefresh;
	}

	public void setHeaderViewRefresh(boolean down) {
		this.stateRefresh = down;
	}
}
