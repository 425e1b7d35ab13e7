/*
 * Drives the home screen, which shows cumulative riding statistics, a rotating notice bar, a GPS
 * signal icon, a start/stop button and a one-time whitelist prompt. On view creation it binds the
 * views, decides whether the prompt or the notice bar owns the bottom panel, and requests
 * home-page data through the activity's DataPullover; pullData can be called later to refresh it.
 * Each successful result is stored in HomeActivity.mHomePageData and rendered by updateView, which
 * converts units, picks a random distance comparison, rebinds notices only when they changed, and
 * passes challenge items to the medal popup for non-cache results. Notice rotation is paced by
 * noticeHandler, which reschedules itself using the interval stored on each visible notice.
 */
package com.obterix.move.home;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.obterix.move.R;
import com.obterix.move.RequestConst;
import com.obterix.move.challenge.ChallengeMedalPopup;
import com.obterix.move.gps.GpsHelper;
import com.obterix.move.kubi.KubiHelper;
import com.obterix.move.msg.MsgHelper;
import com.obterix.move.netprotocol.HomePageData;
import com.obterix.move.openim.BindFollowUtils;
import com.obterix.move.openim.OpenImUtils;
import com.obterix.move.pullover.DataPullover;
import com.obterix.move.pullover.OnPullDataListener;
import com.obterix.move.riding.RidingRecordListActivity;
import com.obterix.move.sessionmanage.UserDoHelper;
import com.obterix.move.setting.WhitelistSetting;
import com.obterix.move.systembar.SystemBarHelper;
import com.obterix.move.umeng.AnalyticsHelper;
import com.obterix.move.util.FontsOverride;
import com.obterix.move.util.Log;
import com.obterix.move.util.MathUtils;
import com.obterix.move.util.PreferenceUtils;
import com.obterix.move.util.Shape;
import com.obterix.move.util.URLEmender;
import com.obterix.move.util.Utils;
import com.obterix.move.view.SimpleUrlSpan;
import com.obterix.move.view.ViewHelper;
import com.obterix.move.netprotocol.BaseNdData;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 标题：HomeFragment<br>
 * 描述：主页<br>
 */

public class HomeFragment extends BaseFragment implements
        View.OnClickListener {
    private TextView totalMileage, referenceMileage, aveSpeed, sportTimes, time;
    private ImageView btnStart;
    private ImageView gpsSignal;
    private View myRecord, bottomPanel;
    /**
     * Owning activity, whose pullover, drawable helpers and sports state this fragment uses
     * throughout; onCreateView overwrites it with HomeActivity.mHomeActivity, so setActivity's
     * value only matters before the view is created.
     */
    public HomeActivity mActivity;
    private MsgHelper mMsgHelper;
    private ScrollView mScrollView;
    private TextView whiteListText;
    private ViewFlipper mViewFlipper;
    private LinearLayout noticePanel;
    /**
     * Notices currently bound to the flipper, compared against fresh data by hasNewNotice so an
     * unchanged list does not restart the rotation.
     */
    private ArrayList<HomePageData.NoticeItem> noticeList;

    /**
     * Medal popup built in initData from the activity's drawable pullover and observer; it
     * receives challenge items and forwarded activity results.
     */
    private ChallengeMedalPopup popup;

    /**
     * Also sets PAGE_NAME, the key used for the analytics page start and end calls in onResume and
     * onPause.
     */
    public void setActivity(HomeActivity mActivity) {
        this.mActivity = mActivity;
        PAGE_NAME = "HomeFragment";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_home, container,
                false);
        SystemBarHelper.adjustTopHeight(contentView.findViewById(R.id.top_line));
        // initData and initView both dereference mActivity, so it must be assigned before them.
        mActivity = HomeActivity.mHomeActivity;
        initData();
        initView();

        // Must run after initView, because it toggles bottomPanel, whiteListText and noticePanel,
        // which are only looked up there.
        setWhiteList();
        // Loads with the cache-first pull; the result reaches updateView asynchronously through
        // the listener.
        pullCacheData();
        return contentView;
    }

    private void initData() {
        mMsgHelper = new MsgHelper(mActivity);
        popup = new ChallengeMedalPopup(mActivity, mActivity.mDrawablePullover, mActivity.mStyleDrawableObserver);
    }

    private void initView() {
        myRecord = contentView.findViewById(R.id.my_record);
        myRecord.setOnClickListener(this);
        // Record entry and GPS icon start invisible; nothing in this class makes the record entry
        // visible again, while the GPS icon is handled by GpsHelper through updateGpsStatusUI.
        myRecord.setVisibility(View.INVISIBLE);
        contentView.findViewById(R.id.faceback).setOnClickListener(this);
        gpsSignal = (ImageView) contentView.findViewById(R.id.gps_signal);
        gpsSignal.setVisibility(View.INVISIBLE);
        contentView.findViewById(R.id.btn_shop).setOnClickListener(this);

        totalMileage = (TextView) contentView.findViewById(R.id.total_mileage);
        FontsOverride.replaceNumFont(totalMileage);
        referenceMileage = (TextView) contentView.findViewById(R.id.reference_mileage);
        aveSpeed = (TextView) contentView.findViewById(R.id.ave_speed);
        FontsOverride.replaceNumFont(aveSpeed);

        sportTimes = (TextView) contentView.findViewById(R.id.sport_times);
        FontsOverride.replaceNumFont(sportTimes);

        time = (TextView) contentView.findViewById(R.id.time);
        FontsOverride.replaceNumFont(time);
        btnStart = (ImageView) contentView.findViewById(R.id.btn_start);
        btnStart.setOnClickListener(this);
        // Restores the button background from the activity's current riding state, which also
        // writes that state back through setSports.
        updateBtnText(HomeActivity.isSports());

        mMsgHelper.initView(contentView);
        mScrollView = (ScrollView) contentView.findViewById(R.id.scrollView);
        // Posted so the scroll happens after layout, when the content height is known and
        // FOCUS_DOWN can reach the real bottom.
        mScrollView.post(new Runnable() {

            @Override
            public void run() {
                mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });

        bottomPanel = contentView.findViewById(R.id.bottom_panel);

        whiteListText = (TextView) contentView.findViewById(R.id.white_list_text);

        noticePanel = (LinearLayout) contentView.findViewById(R.id.notice_panel);
        mViewFlipper = (ViewFlipper) contentView.findViewById(R.id.notice_flipper);
        // Notices enter from the bottom and leave through the top as the flipper advances.
        mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.slide_in_bottom));
        mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.slide_out_top));

    }

    private void setWhiteList() {
        // Once the whitelist prompt has been acknowledged, the bottom panel starts hidden and
        // appears only when bindNotices finds notices to show.
        if (PreferenceUtils.hasShow(PreferenceUtils.ShowType.white_list_setting)) {
            bottomPanel.setVisibility(View.GONE);
            whiteListText.setVisibility(View.GONE);
        } else {
            bottomPanel.setVisibility(View.VISIBLE);
            whiteListText.setVisibility(View.VISIBLE);
            // The prompt and the notice bar share the bottom panel, so notices stay hidden while
            // the prompt is shown.
            noticePanel.setVisibility(View.GONE);

            // 根据屏幕宽度设置字体大小
            if (Shape.getShape().width > 480) {
                whiteListText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
            } else {
                whiteListText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
            }

            // Renders the prompt text with a clickable link span in the common yellow color.
            ViewHelper.urlSpan(mActivity, whiteListText, getString(R.string.white_list_text),
                    new SimpleUrlSpan.OnUrlClickListener() {

                @Override
                public void onClick(String url, View widget) {
                    // The prompt is hidden before bindNotices, which returns early while
                    // whiteListText is visible; reversing these two calls would leave the notice
                    // bar empty.
                    whiteListText.setVisibility(View.GONE);
                    bindNotices();
                    // The shown flag is stored before opening settings, so the prompt is not
                    // offered again on the next launch.
                    PreferenceUtils
                            .setShowState(PreferenceUtils.ShowType.white_list_setting, true);
                    startActivity(new Intent(mActivity, WhitelistSetting.class));
                }
            }, R.color.common_yellow, true);
        }
    }

    /**
     * Cache-first pull of the home page; it is skipped silently when the activity or its pullover
     * is missing, and errors are ignored, leaving the current views unchanged.
     */
    private void pullCacheData() {
        if (mActivity != null && mActivity.mDataPullover != null) {
            final String url = URLEmender.appendParams(RequestConst.URL_HOME_PAGE);
            // A fresh PullFlag is used for each request; the same flag is used to derive the cache
            // file path and to make the pull, so both refer to the same entry.
            DataPullover.PullFlag mPullFlag = new DataPullover.PullFlag(0);
            final String dataFilePath = mActivity.mDataPullover.getNdDataPath(DataPullover.Protocol.ACT, url, mPullFlag,
                    null, HomePageData.class);
            mActivity.mDataPullover.pullCacheNdDataFirst(DataPullover.Protocol.ACT, url, HomePageData.class, mPullFlag,
                    dataFilePath, new OnPullDataListener<HomePageData>() {

                @Override
                public void onPulled(HomePageData ndData, DataPullover.PullFlag flag) {
                    // Only results whose stateCode is RESULT_SUCCSSED are stored and shown, so a
                    // failed response never replaces earlier data.
                    if (ndData != null && ndData.stateCode == BaseNdData.RESULT_SUCCSSED) {
                        HomeActivity.mHomePageData = ndData;
                        // A null flag counts as a non-cache result, which lets the challenge medal
                        // popup run.
                        updateView(ndData, flag != null ? flag.isCache : false);
                    }
                }

                @Override
                public void onError(int errorCode, DataPullover.PullFlag flag) {

                }
            }, true);
        }
    }

    /**
     * Public refresh that uses the same URL, cache path and handling as pullCacheData but calls
     * pullNdData instead of the cache-first variant.
     */
    public void pullData() {
        if (mActivity != null && mActivity.mDataPullover != null) {
            final String url = URLEmender.appendParams(RequestConst.URL_HOME_PAGE);
            DataPullover.PullFlag mPullFlag = new DataPullover.PullFlag(0);
            final String dataFilePath = mActivity.mDataPullover.getNdDataPath(DataPullover.Protocol.ACT, url, mPullFlag,
                    null, HomePageData.class);
            mActivity.mDataPullover.pullNdData(DataPullover.Protocol.ACT, url, HomePageData.class, mPullFlag,
                    dataFilePath, new OnPullDataListener<HomePageData>() {

                @Override
                public void onPulled(HomePageData ndData, DataPullover.PullFlag flag) {
                    if (ndData != null && ndData.stateCode == BaseNdData.RESULT_SUCCSSED) {
                        HomeActivity.mHomePageData = ndData;
                        updateView(ndData, flag != null ? flag.isCache : false);
                    }
                }

                @Override
                public void onError(int errorCode, DataPullover.PullFlag flag) {

                }
            }, true);
        }
    }

    /**
     * Renders one home-page result; each numeric field is a string parsed with Double.parseDouble,
     * so a null or malformed value throws and the catch logs it, skipping the fields after it,
     * including the notices and medals.
     */
    private void updateView(HomePageData data, boolean isCache) {
        if (data == null)
            return;
        try {
            // Writes the IM unread count into the shared HomeActivity.mHomePageData, which the
            // pull callbacks set to this same data just before calling here, then asks the
            // activity to refresh its message badge.
            HomeActivity.mHomePageData.ImUnReadCount = OpenImUtils.getUnReadCount();
            HomeActivity.setMsgCount();
            HomeActivity.showAccountPoint(data.FansNewNum);
            // Meters to kilometres, for example "12500" gives 12.5.
            totalMileage.setText(MathUtils.formatDouble(Double.parseDouble(data.TotalMeters) / 1000, true));
            updateReferenceMileage(data.TotalMeters);

            // Average rate times 3.6, the factor from metres per second to kilometres per hour, so
            // 5 becomes 18.
            aveSpeed.setText(MathUtils.formatDouble(Double.parseDouble(data.TotalAverageRate) * 3.6, true));

            sportTimes.setText(MathUtils.formatDouble(Double.parseDouble(data.TotalMovementTimes)));

            // Seconds to hours, for example "5400" gives 1.5.
            time.setText(MathUtils.formatDouble(Double.parseDouble(data.TotalCumulativeUse) / 3600));

            // The notice bar is rebuilt only when the first notice or the count changed, so a
            // refresh does not restart the rotation.
            boolean hasNewNotice = hasNewNotice(data.NoticeRows);
            if (hasNewNotice) {
                noticeList = data.NoticeRows;
                bindNotices();
            }
            // Medals are shown only for data that did not come from cache, so cached data does not
            // show them again.
            if (!isCache && data.DekaronRows != null && !data.DekaronRows.isEmpty()) {
                showChallengeMedal(data.DekaronRows);
            }

        } catch (Exception e) {
            Log.e(e);
        }
    }


    /**
     * Picks a random comparison whose range depends on the distance in km: above 400 choices 4–6,
     * above 36 choices 3–6, above 4.2 choices 1–4, above 0 choices 1–3; at 0 or below, random
     * stays 0 and the text is empty.
     */
    private void updateReferenceMileage(String totalMeters) {
        if (referenceMileage != null && !TextUtils.isEmpty(totalMeters)) {
            double d = Double.parseDouble(totalMeters) / 1000;

            int random = 0;

            if (d > 400) {
                // The exact bounds of getRandomNumber are defined in MathUtils; the chosen value
                // selects a branch in getReferenceMileageStr.
                random = MathUtils.getRandomNumber(4, 6);
            } else if (d > 36) {
                random = MathUtils.getRandomNumber(3, 6);
            } else if (d > 4.2) {
                random = MathUtils.getRandomNumber(1, 4);
            } else if (d > 1) {
                random = MathUtils.getRandomNumber(1, 3);
            } else if (d > 0) {
                random = MathUtils.getRandomNumber(1, 3);
            }

            // The raw metre value is passed, not the km value d, because the divisors in
            // getReferenceMileageStr are metres.
            referenceMileage.setText(getReferenceMileageStr(random, Double.parseDouble(totalMeters)));
        }
    }

    /**
     * Builds the "≈" comparison text by dividing total metres by the distance each choice stands
     * for, with one decimal place except for choice 6, which uses two; for example 12000 m with
     * choice 1 gives 12000 / 400 = 30.0 laps.
     */
    private String getReferenceMileageStr(int random, double totalMeters) {
        String text = "";
        if (random == 1) {
            text += "≈绕操场" + MathUtils.formatDouble(totalMeters / 400, new DecimalFormat("#0.0")) + "圈";
        } else if (random == 2) {
            text += "≈绕北京故宫" + MathUtils.formatDouble(totalMeters / 6000, new DecimalFormat("#0.0")) + "圈";
        } else if (random == 3) {
            text += "≈绕杭州西湖" + MathUtils.formatDouble(totalMeters / 10000, new DecimalFormat("#0.0")) + "圈";
        } else if (random == 4) {
            text += "≈" + MathUtils.formatDouble(totalMeters / 42000, new DecimalFormat("#0.0")) + "个马拉松";
        } else if (random == 5) {
            text += "≈绕青海湖" + MathUtils.formatDouble(totalMeters / 360000, new DecimalFormat("#0.0")) + "圈";
        } else if (random == 6) {
            text += "≈绕地球" + MathUtils.formatDouble(totalMeters / 40000000, new DecimalFormat("#0.00")) + "圈";
        }

        return text;
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsHelper.onPageStart(PAGE_NAME);
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsHelper.onPageEnd(PAGE_NAME);
    }

    @Override
    public void onDestroy() {
        // Stops the rotation loop so noticeHandler does not call updateFlipInterval on a destroyed
        // fragment's flipper.
        noticeHandler.removeMessages(0);

        // Dropping the list also means a recreated fragment treats the next data as new notices.
        if (noticeList != null) {
            noticeList.clear();
            noticeList = null;
        }

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; the record entry and start button go through UserDoHelper, whose
        // logined callback runs the action.
        switch (v.getId()) {
        case R.id.faceback:
            BindFollowUtils.faceback(mActivity);
            break;

        case R.id.my_record:
            UserDoHelper.getInstance().userDo(mActivity, new UserDoHelper.OnUserDoListener() {

                @Override
                public void logined() {
                    Intent intent = new Intent(mActivity, RidingRecordListActivity.class);
                    mActivity.startActivity(intent);
                }
            });
            break;

        case R.id.btn_shop:
            KubiHelper.gotoKuqiExchangeHome(mActivity);
            break;

        case R.id.btn_start:
            // Start-button order: the whitelist prompt is shown once first, then GPS must be on,
            // and only then, behind the login check, does riding start.
            if (!PreferenceUtils.hasShow(PreferenceUtils.ShowType.white_list_setting)) {
                PreferenceUtils.setShowState(PreferenceUtils.ShowType.white_list_setting, true);
                startActivity(new Intent(mActivity, WhitelistSetting.class));
            } else if (!HomeActivity.isGpsOpen()) {
                HomeActivity.gotoGpsSetting();
            } else {
                UserDoHelper.getInstance().userDo(mActivity, new UserDoHelper.OnUserDoListener() {

                    @Override
                    public void logined() {
                        doStart();
                    }
                }, null, false);
            }

            break;

        default:
            break;
        }
    }

    /**
     * Plays the start or back animation on the button, then starts riding 700 ms later and swaps
     * to the back-button background another 150 ms after that.
     */
    private void doStart() {
        if (HomeActivity.isSports()) {
            btnStart.setBackgroundResource(R.drawable.btn_sport_back_anim);
            ((AnimationDrawable) btnStart.getBackground()).start();
        } else {
            btnStart.setBackgroundResource(R.drawable.btn_sport_start_anim);
            ((AnimationDrawable) btnStart.getBackground()).start();
        }
        // Messages 0 and 1 run in sequence: 0 starts riding and schedules 1, and 1 updates the
        // button state.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (mActivity != null) {
                    switch (msg.what) {
                    case 0:
                        // The true argument is passed to HomeActivity.startRiding, whose handling
                        // is in that class.
                        HomeActivity.startRiding(true);
                        sendEmptyMessageDelayed(1, 150);
                        break;

                    case 1:
                        updateBtnText(true);
                        break;

                    default:
                        break;
                    }
                } else {
                    updateBtnText(false);
                }
            }
        };

        handler.sendEmptyMessageDelayed(0, 700);
    }

    /**
     * Sets the activity's sports state as well as the button background, so it has to be called
     * whenever the riding state changes here.
     */
    public void updateBtnText(boolean start) {
        mActivity.setSports(start);
        if (btnStart != null) {
            btnStart.setBackgroundResource(start ? R.drawable.btn_sport_back_selector
                    : R.drawable.btn_sport_start_selector);
        }
    }

    public void updateGpsStatusUI(GpsHelper.GpsSignalType gpsSignalType) {
        GpsHelper.updateGpsStatusUI(gpsSignal, gpsSignalType);
    }

    public void setMsgCount() {
        mMsgHelper.setMsgCount();
    }

    public void clickMsgCount() {
        mMsgHelper.clickMsgCount();
    }

    /**
     * Drives the notice rotation: each message applies the current notice's interval and schedules
     * the next message, creating a self-repeating loop until message 0 is removed.
     */
    private Handler noticeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            updateFlipInterval();
        }
    };

    /**
     * Null-guarded because popup is built only in initData.
     */
    private void showChallengeMedal(ArrayList<HomePageData.ChallengeItem> list) {
        if (popup != null) {
            popup.setList(list);
        }
    }

    /**
     * Forwards every result to the popup, which decides whether the request code belongs to it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (popup != null) {
            popup.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Returns true unless both lists are non-null, have the same non-zero size, and have equal
     * non-empty Content on their first items; for example old [A, B] and new [A, C] count as
     * unchanged, while any null list counts as new.
     */
    private boolean hasNewNotice(ArrayList<HomePageData.NoticeItem> newList) {
        boolean hasNew = true;

        if (noticeList != null && newList != null) {
            int oldSize = noticeList.size();
            int newSize = newList.size();
            if (oldSize == newSize && oldSize > 0) {
                HomePageData.NoticeItem oldItem = noticeList.get(0);
                HomePageData.NoticeItem newItem = newList.get(0);
                if (oldItem != null && newItem != null && !TextUtils.isEmpty(oldItem.Content)
                        && oldItem.Content.equals(newItem.Content)) {
                    hasNew = false;
                }
            }
        }

        return hasNew;
    }

    /**
     * Rebuilds the notice bar from noticeList; it does nothing while the whitelist prompt is
     * visible, and with no notices it hides the whole bottom panel.
     */
    private void bindNotices() {
        if (whiteListText.getVisibility() == View.VISIBLE)
            return;

        if (noticeList != null && !noticeList.isEmpty()) {
            bottomPanel.setVisibility(View.VISIBLE);
            noticePanel.setVisibility(View.VISIBLE);

            // Stops flipping and clears the pending rotation message before re-adding views, so
            // the old schedule does not advance the new views.
            mViewFlipper.stopFlipping();
            mViewFlipper.removeAllViews();

            noticeHandler.removeMessages(0);

            int size = noticeList.size();
            ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);

            // Views are added in list order, which is the order they rotate in.
            for (int i = 0; i < size; i++) {
                TextView noticeView = createNoticeView(noticeList.get(i));
                mViewFlipper.addView(noticeView, lp);
            }

            mViewFlipper.startFlipping();
            // Applies the first notice's interval and starts the self-rescheduling loop through
            // noticeHandler.
            updateFlipInterval();
        } else {
            bottomPanel.setVisibility(View.GONE);
            noticePanel.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one single-line, ellipsized notice; a null item gives an empty view with no tag and
     * no click action.
     */
    private TextView createNoticeView(final HomePageData.NoticeItem item) {
        TextView notice = FontsOverride.createTextView(mActivity);
        notice.setGravity(Gravity.CENTER_VERTICAL);
        notice.setSingleLine(true);
        notice.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        notice.setTextColor(mActivity.getResources().getColor(R.color.common_subtitle_color));
        notice.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);

        if (item != null) {
            // The tag holds the notice's display time, which updateFlipInterval parses as
            // milliseconds.
            notice.setTag(item.Time);

            String content = "";
            if (!TextUtils.isEmpty(item.Title)) {
                // The title and content are joined and parsed as HTML, so the two non-breaking
                // space entities separate them and markup in the content is rendered.
                content += (item.Title + "&nbsp;&nbsp;");
            }

            if (!TextUtils.isEmpty(item.Content)) {
                content += item.Content;
            }

            notice.setText(Html.fromHtml(content));

            // A click opens the notice's link through Utils.hrefTurnActivity.
            notice.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Utils.hrefTurnActivity(mActivity, item.NoticeHerf);
                }
            });
        }

        return notice;
    }

    /**
     * Uses the current notice's tag as both the flip interval and the delay before it runs again,
     * so each notice can stay on screen for a different time; a missing tag stops the loop, and an
     * unparsable one is logged and stops it too.
     */
    private void updateFlipInterval() {
        View view = mViewFlipper.getCurrentView();
        if (view != null && view.getTag() != null) {
            try {
                long time = Long.parseLong(view.getTag().toString());
                // Narrows the long to int for setFlipInterval, while the full long is used as the
                // handler delay.
                mViewFlipper.setFlipInterval((int) time);
                noticeHandler.sendEmptyMessageDelayed(0, time);
            } catch (Exception e) {
                Log.e(e);
            }
        }
    }

}
