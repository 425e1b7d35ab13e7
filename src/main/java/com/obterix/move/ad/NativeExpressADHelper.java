/*
 * Loads a batch of native express ads through the SDK and places them into list item views at
 * fixed positions. loadAD creates the SDK manager once and requests count ads, and onADLoaded
 * destroys the previous batch before keeping the new list. showAd maps positions 4, 14, 24 and 34
 * to list indexes 0 to 3, moves that ad into the item's ad_view frame and renders it. onDestroy
 * releases the held views, onADClosed hides the layout two levels above a closed ad, and the other
 * callbacks only log.
 */
package com.obterix.move.ad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obterix.move.R;
import com.obterix.move.util.Log;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.List;

public class NativeExpressADHelper implements NativeExpressAD.NativeExpressADListener{
	private Context context;
	private List<NativeExpressADView> mAdViewList;
	private NativeExpressAD mADManager;
	/**
	 * The four requested ads match the four indexes that showAd can map.
	 */
	private int count = 4;//loadAd每次返回的广告条数
	
	public NativeExpressADHelper(Context context){
		this.context = context;
	}
	
	public void loadAD(){
		// The manager is built once and reused, so later calls only issue new load requests.
		if (mADManager == null){
			ADSize adSize = new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT);
			mADManager = new NativeExpressAD(context, adSize, ADConfig.APPID, ADConfig.NativeExpressPosID, NativeExpressADHelper.this);
		}
		//加载广告
		mADManager.loadAD(count);
	}
	
	public void showAd(View adView, int position){
		if(adView != null){
			// Any other position leaves index at -1, which the bounds check rejects; for example,
			// position 14 gives index 1, while position 5 gives -1 and nothing is shown.
			int index = -1;
			if(position == 4){
				index = 0;
			}else if(position == 14){
				index = 1;
			}else if(position == 24){
				index = 2;
			}else if(position == 34){
				index = 3;
			}
			if(mAdViewList != null && index >= 0 && index < mAdViewList.size()){
				NativeExpressADView ad = mAdViewList.get(index);
				if(ad != null){
					// A view can have only one parent, so the ad is detached from any earlier
					// item, such as a recycled row, before being added here; addView would throw
					// otherwise.
					if(ad.getParent() != null){
						((ViewGroup) ad.getParent()).removeView(ad);
					}
					FrameLayout container = (FrameLayout)adView.findViewById(R.id.ad_view);
					// Emptying the frame first leaves this ad as its only child.
					if(container.getChildCount() > 0){
						container.removeAllViews();
					}
					container.addView(ad, new FrameLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
					// Rendering happens after the ad is attached, and the item is made visible
					// only when an ad was placed.
					ad.render();
					adView.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	public void onDestroy(){	// 每次删除后记得释放资源
		// Each held view is destroyed and the list is emptied but kept, so showAd's size check
		// fails until a new batch loads.
		if(mAdViewList != null){
			for(NativeExpressADView adView : mAdViewList){
				adView.destroy();
			}
			mAdViewList.clear();
		}
	}
	
	/*------- 广告事件回调begin ---------- */
	@Override
	public void onNoAD(AdError adError) {	//服务返回广告加载失败的回调
		Log.e(String.format("onNoAD, error code: %d, error msg: %s", adError.getErrorCode(), adError.getErrorMsg()));
	}
	@Override
	public void onADLoaded(List<NativeExpressADView> adList) {	//返回广告加载成功的回调
		if(adList != null){
			// The previous batch is released before it is replaced; a null list leaves the current
			// ads in place.
			onDestroy();
			mAdViewList = adList;
		}
	}
	@Override
	public void onRenderFail(NativeExpressADView nativeExpressADView) {	//返回广告渲染失败的回调
		Log.e("onRenderFail: " + nativeExpressADView.toString());
	}
	@Override
	public void onRenderSuccess(NativeExpressADView nativeExpressADView) {	//返回广告渲染成功的回调
		Log.e("onRenderSuccess: " + nativeExpressADView.toString());
	}
	@Override
	public void onADExposure(NativeExpressADView nativeExpressADView) {	//广告展示的回调
		Log.e("onADExposure: " + nativeExpressADView.toString());
	}
	@Override
	public void onADClicked(NativeExpressADView nativeExpressADView) {	//广告点击的回调
		Log.e("onADClicked: " + nativeExpressADView.toString());
	}
	@Override
	public void onADClosed(NativeExpressADView nativeExpressADView) {	//广告关闭时的回调事件
		Log.e("onADClosed: " + nativeExpressADView.toString());
		// The ad's parent is the ad_view frame set in showAd, and its parent, the item layout, is
		// hidden; each level is null-checked first.
		if(nativeExpressADView != null && nativeExpressADView.getParent() != null && nativeExpressADView.getParent().getParent() != null){
			View adFl = (View)nativeExpressADView.getParent().getParent();
			adFl.setVisibility(View.GONE);
		}
	}
	@Override
	public void onADLeftApplication(NativeExpressADView nativeExpressADView) {	//广告点击后开始打开应用内或应用外的Activity时的回调
		Log.e("onADLeftApplication: " + nativeExpressADView.toString());
	}
	@Override
	public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {	//广告点击打开应用内Activity的回调
		Log.e("onADOpenOverlay: " + nativeExpressADView.toString());
	}
	@Override
	public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {	//广告从应用内Activity关闭到应用的回调
		Log.e("onADCloseOverlay: " + nativeExpressADView.toString());
	}
}
