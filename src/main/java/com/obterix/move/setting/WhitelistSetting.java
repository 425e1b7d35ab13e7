/*
 * Shows an activity that walks the user through keeping this app alive in the background on
 * different phone ROMs. On start it detects the ROM, stores its row number in currentIndex, shows
 * that row's title and fills an expandable list with that row's steps, one guide image per step. A
 * dialog of all titles lets the user pick another row, which swaps the adapter's data, because the
 * adapter reads currentIndex on every call. Row 0 gets a special button panel that opens a system
 * settings screen; every other row shows the plain close button.
 */
package com.obterix.move.setting;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obterix.move.BaseActivity;
import com.obterix.move.R;
import com.obterix.move.dialog.AlertDialog;
import com.obterix.move.util.RomUtil;
import com.obterix.move.util.Utils;

public class WhitelistSetting extends BaseActivity implements View.OnClickListener {

    private ScrollView scrollView;
    private View btnClose;
    private View mainLayout;
    private TextView brandName;
    private ExpandableListView listView;

    /**
     * Row number shared by the activity and InfoAdapter; it indexes titles, groupTitles and
     * childResIds alike, so it must stay in 0..12. It starts at 12, the last, catch-all row.
     */
    private int currentIndex = 12; //品牌当前类型

    /**
     * Thirteen entries, one per row, in the same order as the adapter's arrays and the ROM checks
     * in checkBrand; adding a row means adding it to all three.
     */
    private String titles[] = {"小米手机", "魅族 Flyme 5.0", "魅族 Flyme 6.0", "华为 EMUI 3.0", "华为 EMUI 4.0",
            "华为 EMUI 5.0","OPPO ColorOS 2.0","OPPO ColorOS 3.0", "VIVO手机", "三星手机", "酷派手机", "一加手机", "其他手机"};

    private InfoAdapter adapter ;
    private View miuiBtnPanel;
    /**
     * Built once on first use by showDialog and kept until onDestroy.
     */
    private AlertDialog mAlertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this and the fullscreen
        // flags come before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        disableFlingExit();
        setContentView(R.layout.activity_white_list_setting);
        // The adapter is created before the views, and setData runs last because checkBrand writes
        // to brandName and the adapter needs listView to exist.
        initData();
        initView();
        setData();
    }

    private void initData() {
        adapter = new InfoAdapter(this);
    }

    private void initView() {

        mainLayout = findViewById(R.id.main_layout);
        // Shown from the start; main_btn hides it.
        mainLayout.setVisibility(View.VISIBLE);
        btnClose = findViewById(R.id.close);
        btnClose.setOnClickListener(this);
        findViewById(R.id.close_btn).setOnClickListener(this);
        findViewById(R.id.main_btn).setOnClickListener(this);
        miuiBtnPanel = findViewById(R.id.miui_btn_panel);
        findViewById(R.id.miui_close).setOnClickListener(this);
        findViewById(R.id.miui_setting).setOnClickListener(this);

        brandName = (TextView) findViewById(R.id.brandName);
        findViewById(R.id.change_btn).setOnClickListener(this);

        listView = (ExpandableListView) findViewById(R.id.listView);
        listView.setGroupIndicator(null);
        // Expanding a group collapses every other one and scrolls the list to it, so at most one
        // guide image is open at once.
        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                if (listView == null || adapter == null) {
                    return;
                }
                // keep only one group expanded at a time
                for (int i = 0; i < adapter.getGroupCount(); i++) {
                    if (i != groupPosition) {
                        listView.collapseGroup(i);
                    }
                }
                scrollList(groupPosition);
            }
        });
    }

    private void setData() {
        checkBrand();
        // The adapter is attached only once; the notifyDataSetChanged override then expands group
        // 0, which runs the expand listener above.
        if (null != listView && listView.getAdapter() == null && null != adapter) {
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
        setBtnPanel();
    }

    /**
     * The checks run in order and the first match wins, so their order decides the row when more
     * than one could match. If none matches, the index stays at 12 and the catch-all title and
     * steps are shown.
     */
    private void checkBrand() {
        currentIndex = 12;   //default
        if(RomUtil.isMIUI()){
            currentIndex = 0;
        }else if(RomUtil.isFLYME5()){
            currentIndex = 1;
        }else if(RomUtil.isFLYME6()){
            currentIndex = 2;
        }else if(RomUtil.isEMUI3()){
            currentIndex = 3;
        }else if(RomUtil.isEMUI4()){
            currentIndex = 4;
        }else if(RomUtil.isEMUI5()){
            currentIndex = 5;
        }else if(RomUtil.isColorOs2()){
            currentIndex = 6;
        }else if(RomUtil.isColorOs3()){
            currentIndex = 7;
        }else if(RomUtil.isVIVO()){
            currentIndex = 8;
        }else if(RomUtil.isSAMSUNG()){
            currentIndex = 9;
        }else if(RomUtil.isCoolPad()){
            currentIndex = 10;
        }
        else if(RomUtil.isOnePlus()){
            currentIndex = 11;
        }
        brandName.setText(titles[currentIndex]);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
            case R.id.miui_close:
            case R.id.close_btn:
                onBackPressed();
                break;
            case R.id.change_btn:
                showDialog();
                break;
            case R.id.miui_setting:
                gotoMiuiSetting();
                break;
            case R.id.main_btn:
                mainLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Each time the dialog opens, the current title is recoloured and the list scrolls to it. Each
     * button is 50dp high, so with currentIndex 3 the scroll goes to 150dp; the 2dp margins are
     * not added, so lower rows land a little above their button.
     */
    private void showDialog() {
        if (mAlertDialog == null) {
            mAlertDialog = new AlertDialog.Builder(this).create();
            mAlertDialog.setView(createDialogView());
        }
        selectTitle();
        mAlertDialog.show();
        scrollView.smoothScrollTo(0, Utils.dipDimensionInteger(50) * currentIndex);
    }

    /**
     * Builds the dialog content only once: a vertical column of 50dp buttons, one per title, each
     * with a 2dp bottom margin. Later calls return the same ScrollView.
     */
    private View createDialogView() {
        if (scrollView == null) {
            scrollView = new ScrollView(this);
            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setBackgroundResource(R.color.common_background);
            scrollView.setVerticalScrollBarEnabled(false);
            scrollView.addView(layout, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            int height = Utils.dipDimensionInteger(50);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, height);
            params.bottomMargin = Utils.dipDimensionInteger(2);
            int length = titles.length;
                for (int i = 0; i < length; i++) {
                    // A final copy of the loop counter is needed for the click listener to
                    // capture; it is the row that button selects.
                    final int index = i;
                    AlertDialog.createDialogBtn(this, layout, params, titles[i], new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mAlertDialog != null) {
                                mAlertDialog.dismiss();
                            }
                            // Selecting a row dismisses the dialog, switches the whole data set,
                            // then swaps the button panel for the new row.
                            currentIndex = index;
                            changeLayout();
                            setBtnPanel();
                        }
                    });
                }
        }
        return scrollView;
    }

    /**
     * Marks the current row in the dialog: the button at currentIndex gets the highlight colour
     * and every other button the normal title colour. It treats each child of the column as a
     * TextView, which assumes createDialogBtn adds one TextView per title.
     */
    private void selectTitle() {
        if (scrollView == null || scrollView.getChildCount() <= 0) {
            return;
        }
        LinearLayout layout = (LinearLayout) scrollView.getChildAt(0);
        if (layout != null) {
            int count = layout.getChildCount();
            for (int i = 0; i < count; i++) {
                TextView tv = (TextView) layout.getChildAt(i);
                tv.setTextColor(getResources().getColor(
                        i == currentIndex ? R.color.common_yellow : R.color.common_title_color));
            }
        }
    }

    /**
     * Group counts differ between rows (2 or 3), so the adapter must be notified after the index
     * changes; its override then re-expands group 0.
     */
    private void changeLayout() {
        brandName.setText(titles[currentIndex]);
        if (null != adapter) {
            scrollList(0);
            adapter.notifyDataSetChanged();

        }
    }

    /**
     * Offsets by 50dp per group, the same step used for the dialog buttons.
     */
    private void scrollList(int index) {
        if (null != listView) {
            listView.scrollTo(0, Utils.dipDimensionInteger(50) * index);
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed here so its window does not outlive the activity; the field is cleared so
        // nothing holds the dialog afterwards.
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
            mAlertDialog.cancel();
            mAlertDialog = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    /**
     * Every getter reads the outer currentIndex at call time, so changing that field and calling
     * notifyDataSetChanged replaces the whole list. For each row, groupTitles and childResIds have
     * the same number of groups, and each group has exactly one image child.
     */
    public class InfoAdapter extends BaseExpandableListAdapter {

        // group titles per brand, indexed by currentIndex
        private String groupTitles[][] = {
                {"MIUI 神隐模式设置", "猎豹 进程清理白名单"},
                {"一、允许待机耗电", "二、添加手机加速白名单", "猎豹 进程清理白名单"},
                {"一、保持后台运行", "二、允许待机耗电", "猎豹 进程清理白名单"},
                {"添加受保护的后台应用", "猎豹 进程清理白名单"},
                {"一、添加受保护的后台应用", "二、忽略电池优化", "猎豹 进程清理白名单"},
                {"一、添加受保护的后台应用", "二、忽略电池优化", "猎豹 进程清理白名单"},
                {"一、耗电应用管理", "二、纯净后台", "猎豹 进程清理白名单"},
                {"关闭后台冻结和自动优化", "猎豹 进程清理白名单"},
                {"一、允许后台耗电", "二、添加vivo加速白名单", "猎豹 进程清理白名单"},
                {"三星手机关闭自动优化", "猎豹 进程清理白名单"},
                {"酷派 添加受保护应用", "猎豹 进程清理白名单"},
                {"锁屏运行权限设置", "猎豹 进程清理白名单"},
                {"其他手机", "猎豹 进程清理白名单"}
        };

        // guide images per brand and group, indexed by currentIndex
        private int childResIds[][][] = {
                {
                        {R.drawable.whitelist_setting_xiaomi_img},
                        {R.drawable.whitelist_setting_liebao_img}
                },
                {
                        {R.drawable.whitelist_setting_meizu1_img},
                        {R.drawable.whitelist_setting_meizu2_img},
                        {R.drawable.whitelist_setting_liebao_img}
                },
                {
                        {R.drawable.whitelist_setting_6meizu1_img},
                        {R.drawable.whitelist_setting_6meizu2_img},
                        {R.drawable.whitelist_setting_liebao_img}
                },
                {
                        {R.drawable.whitelist_setting_huawei_img},
                        {R.drawable.whitelist_setting_liebao_img}
                },
                {
                        {R.drawable.whitelist_setting_4huawei1_img},
                        {R.drawable.whitelist_setting_4huawei2_img},
                        {R.drawable.whitelist_setting_liebao_img}
                },
                {
                        {R.drawable.whitelist_setting_5huawei1_img},
                        {R.drawable.whitelist_setting_5huawei2_img},
                        {R.drawable.whitelist_setting_liebao_img}
                },
                {
                        {R.drawable.whitelist_setting_2oppo1_img},
                        {R.drawable.whitelist_setting_2oppo2_img},
                        {R.drawable.whitelist_setting_liebao_img}
                },
                {
                        {R.drawable.whitelist_setting_3oppo_img},
                        {R.drawable.whitelist_setting_liebao_img}
                },
                {
                        {R.drawable.whitelist_setting_vivo1_img},
                        {R.drawable.whitelist_setting_vivo2_img},
                        {R.drawable.whitelist_setting_liebao_img}
                },
                {
                        {R.drawable.whitelist_setting_samsung_img},
                        {R.drawable.whitelist_setting_liebao_img}
                },
                {
                        {R.drawable.whitelist_setting_coolpad_img},
                        {R.drawable.whitelist_setting_liebao_img}
                },
                {
                        {R.drawable.whitelist_setting_oneplus_img},
                        {R.drawable.whitelist_setting_liebao_img}
                },
                {
                        {R.drawable.whitelist_setting_normal_img},
                        {R.drawable.whitelist_setting_liebao_img}
                }
        };

        private Context mContext;

        public InfoAdapter(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        public int getGroupCount() {
            return groupTitles[currentIndex].length;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Indexes childResIds with the group position, so it relies on the two arrays having
            // matching group counts per row.
            return childResIds[currentIndex][groupPosition].length;
        }

        @Override
        public String getGroup(int groupPosition) {
            return groupTitles[currentIndex][groupPosition];
        }

        @Override
        public Integer getChild(int groupPosition, int childPosition) {
            return childResIds[currentIndex][groupPosition][childPosition];
        }


        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            return createGroupView(groupPosition, isExpanded);
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {
            return createChildView(groupPosition, childPosition);
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            listView.expandGroup(0);
        }

        private View createGroupView(int groupPosition, boolean isExpanded) {
            View layout = View.inflate(mContext, R.layout.item_white_list_group, null);
            TextView title = (TextView) layout.findViewById(R.id.group_title);
            title.setText(getGroup(groupPosition));
            // The indicator is marked selected while its group is collapsed, so the drawable's
            // selected state stands for the collapsed look.
            layout.findViewById(R.id.group_expand).setSelected(!isExpanded);
            return layout;
        }

        private View createChildView(int groupPosition, int childPosition) {
            ImageView view = new ImageView(mContext);
            // The guide image is set as the background, so it is stretched to the view's size
            // instead of being scaled like an image source.
            view.setBackgroundResource(getChild(groupPosition, childPosition));
            return view;
        }
    }

    // opens the MIUI hidden-apps (battery saver) settings for this app
    private void gotoMiuiSetting() {
        // Starts one named settings activity in another package directly, passing this app's
        // package name and a fixed label so that screen can show this app's entry.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        ComponentName componentName = new ComponentName("com.miui.powerkeeper", "com.miui.powerkeeper.ui.HiddenAppsConfigActivity");
        intent.setComponent(componentName);
        intent.putExtra("package_name", getPackageName());
        intent.putExtra("package_label", "运动助手");
        startActivity(intent);
    }

    /**
     * Row 0 replaces the plain close button with a panel holding a close button and a button that
     * opens the settings screen; every other row shows only the plain close button.
     */
    private void setBtnPanel(){
        if(currentIndex == 0){
            btnClose.setVisibility(View.GONE);
            miuiBtnPanel.setVisibility(View.VISIBLE);
        }else{
            btnClose.setVisibility(View.VISIBLE);
            miuiBtnPanel.setVisibility(View.GONE);
        }
    }

}
