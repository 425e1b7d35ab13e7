/*
 * Shows a breakdown of one ride's statistics from the RidingJsonData passed as the data extra, and
 * closes the screen when that extra is missing. initData must run before initView, which derives
 * total time, rest time and three speeds from the raw fields and fills every label inside one try
 * block.
 */
package com.obterix.move.riding;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obterix.move.BaseActivity;
import com.obterix.move.R;
import com.obterix.move.systembar.SystemBarHelper;
import com.obterix.move.util.DateUtils;
import com.obterix.move.util.Log;
import com.obterix.move.util.MathUtils;
import com.obterix.move.util.Utils;

import java.util.Date;

public class RidingRecordMoreActivity extends BaseActivity implements View.OnClickListener {

    private RidingJsonData jsonData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_riding_record_more);

        SystemBarHelper.setSystemBarTransparent(this);
        SystemBarHelper.adjustTopHeight(findViewById(R.id.topBar));

        initData();
        initView();
    }

    private void initData() {
        // The ride arrives as a Parcelable under the key data.
        jsonData = getIntent().getParcelableExtra("data");
        if (jsonData == null) {
            onBackPressed();
        }
    }

    private void initView() {
        findViewById(R.id.common_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.name_label)).setText("更多数据");

        try {
            ((TextView) findViewById(R.id.start_time)).setText(DateUtils.getFormatDate("yyyy-MM-dd HH:mm:ss", new Date(jsonData.starttime)));
            ((TextView) findViewById(R.id.end_time)).setText(DateUtils.getFormatDate("yyyy-MM-dd HH:mm:ss", new Date(jsonData.endtime)));

            // Start and end are epoch milliseconds while durationtime is seconds: a ride from
            // 10:00:00 to 11:00:00 with durationtime 3000 gives 3600000 ms total, 3000000 ms
            // riding and 600000 ms rest. With 15000 m covered, moving speed is 15000 / 3000 * 3.6
            // = 18 km/h and overall speed is 15000 / 3600 * 3.6 = 15 km/h; flat mileage is total
            // distance minus steep-hill distance.
            long totalTime = jsonData.endtime - jsonData.starttime;
            ((TextView) findViewById(R.id.total_time)).setText(DateUtils.dateFormat(totalTime));
            ((TextView) findViewById(R.id.riding_time)).setText(DateUtils.dateFormat((long) (jsonData.durationtime * 1000)));
            ((TextView) findViewById(R.id.rest_time)).setText(DateUtils.dateFormat(totalTime - (long) (jsonData.durationtime * 1000)));

            ((TextView) findViewById(R.id.ave_speed)).setText(MathUtils.formatDouble(jsonData.distance / jsonData.durationtime * 3.6, true) + " km/h");
            ((TextView) findViewById(R.id.max_speed)).setText(MathUtils.formatDouble(jsonData.maxspeed * 3.6, true) + " km/h");
            ((TextView) findViewById(R.id.total_ave_speed)).setText(MathUtils.formatDouble(jsonData.distance / (totalTime / 1000d) * 3.6, true) + " km/h");

            ((TextView) findViewById(R.id.total_mileage)).setText(MathUtils.formatDouble(jsonData.distance / 1000d, true) + " km");
            ((TextView) findViewById(R.id.flat_mileage)).setText(MathUtils.formatDouble((jsonData.distance - jsonData.steephilldistance) / 1000d, true) + " km");
            ((TextView) findViewById(R.id.climb_mileage)).setText(MathUtils.formatDouble(jsonData.steephilldistance / 1000d, true) + " km");

            ((TextView) findViewById(R.id.total_climb)).setText(MathUtils.formatDouble(jsonData.cumulativerise) + " m");
            ((TextView) findViewById(R.id.max_altitude)).setText(MathUtils.formatDouble(jsonData.maxheight) + " m");
            ((TextView) findViewById(R.id.min_altitude)).setText(MathUtils.formatDouble(jsonData.minheight) + " m");

            ((TextView) findViewById(R.id.calorie)).setText(MathUtils.formatDouble(jsonData.calories) + " kcal");
        } catch (Exception e) {
            // An exception stops filling at the label that raised it; it is logged and the labels
            // after it keep their layout text.
            Log.e(e);
        }
    }

    @Override
    public void onClick(View v) {
        if (!Utils.isActionEnable(v.hashCode(), 1000))
            return;
        switch (v.getId()) {
        case R.id.common_back:
            onBackPressed();
            break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onFlingExitExcute() {
        onBackPressed();
        return false;
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

}
