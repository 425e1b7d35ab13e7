/*
 * A refresh container that adds two full-size overlays at construction: an error page whose reload
 * button fires the same listener as a header pull, and a loading layout with a frame-animated
 * background. showLoadingView turns pull refresh off. Unless a header refresh is running, it also
 * shows the loading overlay: the large animated view on the first load, and afterwards the
 * listener's own indicator or a progress bar. hideLoadingView turns refresh back on, ends
 * first-load mode and hides the overlay, so the two calls are meant to be used in pairs.
 */
package com.obterix.move.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.obterix.move.BaseActivity;
import com.obterix.move.R;

public class MetaRefreshGroup extends RefreshGroup
{
	/**
	 * Picks which loading look showLoadingView uses; every hideLoadingView clears it, and
	 * setFirstLoad can set it again.
	 */
	private boolean isFirstLoad = true;//是否是第一次加载
	private View errorPage;
	private View loadView;
	private ImageView loadBg;
	private View loadingLayout;
	/**
	 * Optional; when set, it replaces the progress bar on later loads and is told about every
	 * hide.
	 */
	private BaseActivity.OnLoadListener loadListener;
	private ProgressBar progressBar;
	public MetaRefreshGroup(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}


	public MetaRefreshGroup(Context context)
	{
		this(context, null);
	}
	
	public MetaRefreshGroup(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initView(context);
	}
	
	private void initView(Context context){
		// The error page is added first, so when both overlays are visible the loading layout
		// draws above it.
		addErrorPage();
		addLoadView();
	}
	
	@Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        // Children inflated from XML are added after the constructor's overlays and would cover
        // them; the error page is raised first, so the loading layout ends on top.
        if (errorPage != null)
        {
            errorPage.bringToFront();
        }
        if (loadingLayout != null)
        {
            loadingLayout.bringToFront();
        }
    }
	
	private void addErrorPage(){
		errorPage = View.inflate(getContext(),R.layout.layout_error,null);
		// Being clickable lets the error page take touches, so they do not reach the content
		// beneath it.
		errorPage.setClickable(true);
		Button reloadBtn = (Button) errorPage.findViewById(R.id.reloadbtn);
		reloadBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reload goes through the same listener as a header pull; with none registered,
				// the button does nothing.
				if(mOnHeaderViewRefreshListener != null){
					mOnHeaderViewRefreshListener.onRefresh();
				}
			}
		});
		errorPage.setVisibility(View.GONE);
		super.hideErrorView();
		addView(errorPage);
	}
	
	public void showErrorPage(){
		if (errorPage != null) {
			errorPage.setVisibility(View.VISIBLE);
		}
	}
	public void hideErrorPage(){
		if (errorPage != null) {
			errorPage.setVisibility(View.INVISIBLE);
		}
	}
	
	private void addLoadView(){
		loadingLayout = View.inflate(getContext(),R.layout.layout_page_loading, null);
		// -1 is MATCH_PARENT, so the loading layout covers the whole group in both directions.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1,-1);
		addView(loadingLayout, params);
		if (loadingLayout != null) {
			loadView = loadingLayout.findViewById(R.id.loadView);
			loadBg = (ImageView) loadingLayout.findViewById(R.id.loadBar);
			// The layout must give loadBar an AnimationDrawable background or this cast throws; it
			// is started here and this class never stops it.
			AnimationDrawable drawable = (AnimationDrawable) loadBg.getBackground();
			drawable.start();
			progressBar = (ProgressBar) loadingLayout.findViewById(R.id.progressBar);
		}
	}
	
	public void showLoadingView(){
	    // Refresh stays disabled for the whole load until hideLoadingView enables it again.
	    setRefreshEnable(false);
		// During a header pull the overlay stays hidden and only the listener is told.
		if (!isHeaderViewRefresh()) {
			if(loadingLayout != null){
				loadingLayout.setVisibility(View.VISIBLE);
			}
			if (loadView != null) {
				// Later loads hide the large view and show the listener's indicator, falling back
				// to the progress bar when no listener is set.
				if(!isFirstLoad){
					loadView.setVisibility(View.INVISIBLE);
					if(loadListener != null){
						loadListener.showLoading();
					}else if(progressBar != null){
						progressBar.setVisibility(View.VISIBLE);
					}
				}else {
					// The first load shows the full animated view with the progress bar removed.
					loadView.setVisibility(View.VISIBLE);
					if(progressBar != null){
						progressBar.setVisibility(View.GONE);
					}
				}
			}
		}else {
			if(loadListener != null){
				loadListener.showLoading();
			}
		}
	}
	
	public void hideLoadingView(){
	    setRefreshEnable(true);
		// From here on, showLoadingView uses the lighter loading look until setFirstLoad(true) is
		// called.
		isFirstLoad = false;
		if(loadingLayout != null){
			loadingLayout.setVisibility(View.INVISIBLE);
		}
		if(loadListener != null){
			loadListener.hideLoading();
		}
	}
	
	public void setFirstLoad(boolean isFirstLoad) {
		this.isFirstLoad = isFirstLoad;
	}
	
	public void setOnLoadListener(BaseActivity.OnLoadListener loadListener) {
		this.loadListener = loadListener;
	}

}
