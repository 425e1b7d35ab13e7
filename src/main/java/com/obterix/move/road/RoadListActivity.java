/*
 * Shows the road book list as a server-driven StyleLayout loaded from the road list URL for the
 * current user. It also offers road search and, unless opened from riding, creating a new road.
 * initData creates the pullover and builder helpers, initView hands them to the layout, and
 * onDestroy releases them. Screens started with FROM_ROAD_LIST that return RESULT_OK make the list
 * reload.
 */
package com.obterix.move.road;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.obterix.move.BaseActivity;
import com.obterix.move.R;
import com.obterix.move.RequestConst;
import com.obterix.move.drawable.StyleDrawableObserver;
import com.obterix.move.netprotocol.StyleFormData;
import com.obterix.move.pullover.DataPullover;
import com.obterix.move.pullover.DrawablePullover;
import com.obterix.move.search.SearchHelper;
import com.obterix.move.sessionmanage.SessionManage;
import com.obterix.move.style.StyleViewBuilder;
import com.obterix.move.style.view.StyleLayout;
import com.obterix.move.systembar.SystemBarHelper;
import com.obterix.move.util.Utils;

/**
 * 路书
 */
public class RoadListActivity extends BaseActivity implements View.OnClickListener{
    public StyleLayout mStyleLayout;
    private DataPullover mDataPullover;
    private DrawablePullover mDrawablePullover;
    private StyleViewBuilder mStyleViewBuilder;
    private StyleDrawableObserver mStyleDrawableObserver;

    /**
     * Set from the PARAMS_IS_FROM_RIDING extra; when true it hides the add-road panel.
     */
    public boolean isFromRiding = false; //是否从骑行界面过来的

    /**
     * This request code is shared with RoadHelper.gotoDetail, so returns from both the create and
     * detail screens reach onActivityResult.
     */
    public static final int FROM_ROAD_LIST = 9998;
    public static final String PARAMS_IS_FROM_RIDING = "isFromRiding";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_road);
        SystemBarHelper.setSystemBarTransparent(this);
        SystemBarHelper.adjustTopHeight(findViewById(R.id.top));

        // initData must run first, because initView passes the helpers it creates to mStyleLayout;
        // in the reverse order they would still be null.
        initData();
        initView();
    }

    private void initData() {
        mStyleViewBuilder = new StyleViewBuilder();
        mDataPullover = new DataPullover();
        mDrawablePullover = new DrawablePullover();
        mStyleDrawableObserver = StyleDrawableObserver.newInstance();
        isFromRiding = getIntent().getBooleanExtra(PARAMS_IS_FROM_RIDING,false);
    }

    private void initView(){
        //back btn
        findViewById(R.id.common_back).setOnClickListener(this);
        ((TextView)findViewById(R.id.name_label)).setText("路书");
        TextView btnRight = (TextView)findViewById(R.id.right_view);
        btnRight.setText("搜索");
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setOnClickListener(this);

        mStyleLayout = (StyleLayout)findViewById(R.id.styleLayout);
        mStyleLayout.registerPullDataObserver(mPullDataObserver);
        mStyleLayout.setDrawablePullover(mDrawablePullover);
        mStyleLayout.setStyleViewBuilder(mStyleViewBuilder);
        mStyleLayout.setDataPullover(mDataPullover);
        mStyleLayout.setStyleDrawableObserver(mStyleDrawableObserver);
        // The current user's id is appended as the uid parameter.
        String url= RequestConst.URL_ROAD_LIST+"&"+"uid="+ SessionManage.getUserId();
        mStyleLayout.loadUrl(url,false);

        // Creating a road is offered only when the screen was not opened from riding.
        findViewById(R.id.addRoadPanel).setVisibility(isFromRiding?View.GONE:View.VISIBLE);
        findViewById(R.id.addRoad).setOnClickListener(this);
    }

    /**
     * Both callbacks are empty, so load results and errors are left entirely to StyleLayout.
     */
    private StyleLayout.PullDataObserver mPullDataObserver = new StyleLayout.PullDataObserver() {
        @Override
        public void onPulled(StyleFormData formData) {

        }

        @Override
        public void onError(StyleFormData formData) {

        }
    };

    @Override
    public void onClick(View v) {
        // Repeated clicks on the same view within the 1000 window are ignored.
        if (!Utils.isActionEnable(v.hashCode(), 1000)) {
            return;
        }
        switch (v.getId()){
            case R.id.common_back:
                finish();
                break;
            case R.id.right_view:
                Bundle bundle = new Bundle();
                // The search type tells the search screen to search road books.
                bundle.putInt("search_type", SearchHelper.SEARCH_TYPE_ROAd);
                SearchHelper.toSearchUI(this, bundle);
                break;
            case R.id.addRoad:
                Intent intent = new Intent(this,RoadCreateActivity.class);
                // Started for a result so that a successful creation reloads the list.
                startActivityForResult(intent, FROM_ROAD_LIST);
            break;
        }
    }

    @Override
    public void onDestroy() {
        // Each helper is released and then nulled, and the null checks make a second release a
        // no-op.
        if (mStyleLayout != null) {
            mStyleLayout.destroy();
        }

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
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads only for an OK result with this request code and only while the layout exists;
        // other results are ignored.
        if(resultCode == RESULT_OK && requestCode==FROM_ROAD_LIST && mStyleLayout != null){
            mStyleLayout.reload(false,false);
        }
    }
}
