/*
 * Shows one community page as a StyleLayout loaded from the href passed through newInstance. Each
 * instance creates its own builder, data and drawable pullovers and drawable observer in
 * onCreateView, hands them to the layout and loads the URL. releaseView tears them all down and
 * nulls them, so it can run from both onDestroyView and onDestroy without acting twice.
 * refreshData, gotoFollowTab and addCommunutyData work on the live layout and do nothing once it
 * has been released.
 */
package com.obterix.move.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obterix.move.R;
import com.obterix.move.community.ReleaseCommunityHelper;
import com.obterix.move.drawable.StyleDrawableObserver;
import com.obterix.move.netprotocol.StyleFormData;
import com.obterix.move.pullover.DataPullover;
import com.obterix.move.pullover.DrawablePullover;
import com.obterix.move.style.StyleViewBuilder;
import com.obterix.move.style.form.StyleForm1;
import com.obterix.move.style.view.StyleLayout;

/**
 * 描述：社区Item Fragment
 */

public class ItemFragment extends BaseFragment {
    /**
     * Page URL read back from the arguments in onCreate, so it survives fragment recreation.
     */
    private String href;
    public StyleLayout mStyleLayout;
    private View rootView;

    private StyleViewBuilder mStyleViewBuilder;
    private DataPullover mDataPullover;
    private DrawablePullover mDrawablePullover;
    private StyleDrawableObserver mStyleDrawableObserver;
    private boolean isTopic = false;

    /**
     * Stores href in the arguments Bundle rather than a field, which is how onCreate gets it back.
     */
    public static final ItemFragment newInstance(String href) {
        ItemFragment fragment = new ItemFragment();
        Bundle bundle = new Bundle();
        bundle.putString("href", href);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        href = getArguments().getString("href");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_itempage, container, false);
        initData();
        initView();
        return rootView;
    }

    private void initData() {
        mStyleViewBuilder = new StyleViewBuilder();
        mDataPullover = new DataPullover();
        mDrawablePullover = new DrawablePullover();
        mStyleDrawableObserver = StyleDrawableObserver.newInstance();
    }

    private void initView() {
        mStyleLayout = (StyleLayout) rootView.findViewById(R.id.styleLayout);
        // The observer and all helpers are attached before loadUrl, so the load has its builder,
        // pullovers and observer in place.
        mStyleLayout.registerPullDataObserver(mPullDataObserver);
        mStyleLayout.setDrawablePullover(mDrawablePullover);
        mStyleLayout.setStyleViewBuilder(mStyleViewBuilder);
        mStyleLayout.setDataPullover(mDataPullover);
        mStyleLayout.setStyleDrawableObserver(mStyleDrawableObserver);
        mStyleLayout.loadUrl(href, false);
    }

    @Override
    public void onDestroyView() {
        releaseView();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        releaseView();
        super.onDestroy();
    }

    /**
     * Null checks and the nulling after each release keep a second call harmless; the drawable
     * pullover releases its holder cache and resources before it is destroyed.
     */
    private void releaseView() {
        if (mStyleLayout != null) {
            mStyleLayout.destroy();
            mStyleLayout = null;
        }
        rootView = null;
        if (mStyleViewBuilder != null) {
            mStyleViewBuilder.recycle();
            mStyleViewBuilder = null;
        }
        if (mDataPullover != null) {
            mDataPullover.destroy();
            mDataPullover = null;
        }
        if (mDrawablePullover != null) {
            mDrawablePullover.releaseHolderCache();
            mDrawablePullover.releaseResource();
            mDrawablePullover.destroy();
            mDrawablePullover = null;
        }

        if (mStyleDrawableObserver != null) {
            mStyleDrawableObserver.destroy();
            mStyleDrawableObserver = null;
        }
    }

    /**
     * Pull callbacks are empty; the layout renders its own results and errors are not handled
     * here.
     */
    private StyleLayout.PullDataObserver mPullDataObserver = new StyleLayout.PullDataObserver() {
        @Override
        public void onPulled(StyleFormData styleFormData) {
        }

        @Override
        public void onError(StyleFormData styleFormData) {

        }
    };

    public void refreshData() {
        if (mStyleLayout != null) {
            mStyleLayout.reload(false, false);
        }
    }

    /**
     * Sets the tab index of the layout's dynamic-data section to the follow tab index,
     * ReleaseCommunityHelper.guanzhuIndex, through a global value.
     */
    public void gotoFollowTab(){
        if(mStyleLayout != null){
            int index = mStyleLayout.getDynamicDataIndex();
            mStyleLayout.putGlobalValue(mStyleLayout.getTabIndexKey(index),ReleaseCommunityHelper.guanzhuIndex);
    }
}

    /**
     * Switches to the follow tab the same way gotoFollowTab does, then adds the entry to the
     * layout.
     */
    public void addCommunutyData(StyleForm1.DynamicEntity mDynamicEntity) {
        if(mStyleLayout != null){
            int index = mStyleLayout.getDynamicDataIndex();
            mStyleLayout.putGlobalValue(mStyleLayout.getTabIndexKey(index),ReleaseCommunityHelper.guanzhuIndex);
            mStyleLayout.addCommunutyData(mDynamicEntity);
        }
    }
}
