/*
 * Runs a search screen where an input box drives a list of history and suggested keywords, and a
 * submitted keyword loads a result page into a style layout. Each edit goes through OriTextWatcher
 * to doSomeAfterTextChanged, which filters saved history through SearchHelper. After a 300 ms
 * pause it also asks mRelateHandler to fetch suggestions, whose reply reaches mOnPullDataListener
 * and fills mAdapter. Every search path ends in mOnSearchClickListener: the search button, the
 * keyboard search action, a tapped row, or a keyword passed in the launching Intent. That listener
 * hides the list and shows the style layout, and updateListView and updateStyleLayout are always
 * called as a pair to switch between the two. Pullovers, the view builder and the drawable
 * observer are created in initData and released in onDestroy.
 */
package com.obterix.move.search;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obterix.move.R;
import com.obterix.move.RequestConst;
import com.obterix.move.drawable.StyleDrawableObserver;
import com.obterix.move.netprotocol.BaseNdData;
import com.obterix.move.netprotocol.SearchRelateWordData;
import com.obterix.move.netprotocol.StyleFormData;
import com.obterix.move.pullover.DataPullover;
import com.obterix.move.pullover.DrawablePullover;
import com.obterix.move.pullover.OnPullDataListener;
import com.obterix.move.style.BaseStyleActivity;
import com.obterix.move.style.StyleHelper;
import com.obterix.move.style.StyleViewBuilder;
import com.obterix.move.style.form.StyleForm;
import com.obterix.move.style.form.StyleForm16;
import com.obterix.move.style.form.StyleForm9;
import com.obterix.move.style.view.StyleLayout;
import com.obterix.move.systembar.SystemBarHelper;
import com.obterix.move.util.FontsOverride;
import com.obterix.move.util.Log;
import com.obterix.move.util.ToastHelper;
import com.obterix.move.util.URLEmender;
import com.obterix.move.util.Utils;
import com.obterix.move.view.listview.EnhancedListViewProxy;
import com.obterix.move.view.listview.ListViewProxy;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Fields are filled in onCreate through initData and then initView, and onDestroy nulls the shared
 * helpers again, which is why most helpers check for null before use.
 */
public class SearchInputActivity extends BaseStyleActivity {
    /**
     * Sent with full non-road searches only; buildUrl always requests PageIndex=0 with this
     * PageSize.
     */
    public static final int SEARCH_PAGE_SIZE = 20;

    private ListViewProxy mProxy;
    private ListView mListView;

    private LinearLayout mContainer;
    private LinearLayout footerView;
    private View mClear;
    private View mStartSearch;
    private ImageView mTopBack;
    private EditText mInput;
    /**
     * Passed to makeUpSearchDataList as the item count each time the keyword list is rebuilt.
     */
    private int mItemCount;

    private DataPullover mDataPullover;
    private DrawablePullover mDrawablePullover;
    private StyleDrawableObserver mStyleDrawableObserver;
    private StyleViewBuilder mStyleViewBuilder;

    private SearchAdapter mAdapter;
    private SearchHelper mSearchHelper;

    /**
     * Both keys are read from the launching Intent and reused as Bundle keys in buildParams.
     */
    public static final String KEY_CODE_TYPE = "search_type";
    public static final String KEY_CODE_KEYWORD = "keyword";
    /**
     * Read from the launching Intent, 0 when absent; it selects the SearchHelper, the input hint,
     * the URL family in buildUrl and the cache path for suggestions.
     */
    private int searchType;
    private boolean isFromRiding = false;//是否骑行部分发出的页面跳转
    
    /**
     * Receives the suggestion replies started by queryKeywordRelateAtOnce.
     */
    private OnPullDataListener<StyleFormData> mOnPullDataListener = new OnPullDataListener<StyleFormData>() {
        @Override
        public void onPulled(StyleFormData ndData, DataPullover.PullFlag flag) {
            // Only a response with stateCode 10000 for the current input is applied. Any other code,
            // a null response, or a form other than StyleForm9/StyleForm16 is dropped without
            // touching the list.
            if (flag instanceof RelatePullFlag
                    && !TextUtils.equals(((RelatePullFlag) flag).getParams(KEY_CODE_KEYWORD), getKeywordFromKeyboard())) {
                // A reply whose keyword no longer matches the box is stale. Typing "ab" then "abc"
                // can let the "ab" reply arrive late, and it is dropped here. An empty box gives
                // null from getKeywordFromKeyboard, which TextUtils.equals matches only against a
                // null keyword.
                return;
            }
            if (ndData != null && ndData.stateCode == BaseNdData.RESULT_SUCCSSED) {
                StyleForm mStyleForm = StyleHelper.getStyleForm(ndData, 0);
                if (mStyleForm != null && mStyleForm.Rows != null
                        && (mStyleForm instanceof StyleForm9 || mStyleForm instanceof StyleForm16)) {
                    mAdapter.setRows(mStyleForm.Rows);
                    mAdapter.notifyDataSetChanged();
                    mProxy.setSelection(-1);
                    // Server suggestions take over the list, so the clear-history footer is
                    // hidden.
                    footerView.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onError(int errorCode, DataPullover.PullFlag flag) {
            // Errors are only logged; the list keeps whatever it showed before.
            Log.e(errorCode);
        }

    };

    /**
     * Debounce handler: each edit removes the pending KEY_CODE_QUERY_RELATE message and posts a
     * new one 300 ms out, so only the last keyword typed within that window reaches
     * queryKeywordRelateAtOnce.
     */
    private Handler mRelateHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case KEY_CODE_QUERY_RELATE:
                if (msg.obj != null && msg.obj instanceof RelateMsgObj) {
                    RelateMsgObj obj = (RelateMsgObj) msg.obj;
                    queryKeywordRelateAtOnce(obj.keyword);
                }
                break;

            default:
                super.handleMessage(msg);
                break;
            }
        };
    };

    private StyleLayout.PullDataObserver mPullDataObserver = new StyleLayout.PullDataObserver() {
        @Override
        public void onPulled(StyleFormData styleFormData) {
        }

        @Override
        public void onError(StyleFormData styleFormData) {
        }
    };

    /**
     * Rows carry their SearchData in the view tag; a row whose tag is not SearchData is ignored.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Object tag = view.getTag();
            if (tag != null && tag instanceof SearchData) {
                SearchData data = (SearchData) tag;
                switch (data.type) {
                case SearchData.TYPE_HISTORY:
                case SearchData.TYPE_SERVICE:
                    // The keyword is written into the box first because setText fires the watcher
                    // and shows the list. executeSearch then switches to results; in the reverse
                    // order the watcher would undo the result view.
                    updateInputView(data.keyword);
                    executeSearch();
                    break;

                // Deletes the whole history and rebuilds the list with no keywords, the same as
                // the footer's own click handler.
                case SearchData.TYPE_DELETE:
                    mSearchHelper.deleteAllKeyWord();
                    if(footerView!=null){
                        footerView.setVisibility(View.GONE);
                    }
                    if (mAdapter != null) {
                        mAdapter.setKeywordList(mSearchHelper.makeUpSearchDataList(null, mItemCount));
                        mAdapter.notifyDataSetChanged();
                    }
                    break;

                default:
                    break;
                }
            }
        }
    };

    /**
     * Emptying the box fires the watcher; setHistory("") then lists the full unfiltered history.
     */
    private View.OnClickListener mOnClearClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            updateInputView("");
            setHistory("");
        }
    };

    /**
     * Back button: the keyboard is hidden first and the activity finishes 150 ms later through
     * handler.
     */
    private View.OnClickListener mOnCancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Utils.hiddenKeyboard(mInput);
            if (handler != null) {
                handler.sendEmptyMessageDelayed(KEY_HIDE_KEYBOARD, 150);
            }
        }
    };
    /**
     * Both codes equal 10000, but each is dispatched by its own Handler, so they never meet in one
     * switch.
     */
    private static final int KEY_HIDE_KEYBOARD = 10000;
    private static final int KEY_CODE_QUERY_RELATE = 10000;
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case KEY_HIDE_KEYBOARD:
                finish();
                break;

            default:
                super.handleMessage(msg);
                break;
            }
        };
    };

    /**
     * Every search passes through here, executeSearch included. A non-empty keyword hides the
     * keyboard, swaps the list for the style layout and starts the query; an empty box only shows
     * a toast and changes no view.
     */
    private View.OnClickListener mOnSearchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String keyword = getKeywordFromKeyboard();
            if (!TextUtils.isEmpty(keyword)) {
                Utils.hiddenKeyboard(mInput);
                updateListView(true);
                updateStyleLayout(true);
                queryKeywordList(keyword);
            } else {
                ToastHelper.shortToastText(getResources().getString(R.string.hite_search_empty));
            }
        }
    };

    /**
     * IME_NULL, GO and NEXT are consumed without acting, so the editor's default handling does not
     * run; only IME_ACTION_SEARCH runs a search. Any other action returns false and is left to the
     * system.
     */
    private TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean consume = false;
            switch (actionId) {
            case EditorInfo.IME_NULL:
            case EditorInfo.IME_ACTION_GO:
            case EditorInfo.IME_ACTION_NEXT:
                consume = true;
                break;

            case EditorInfo.IME_ACTION_SEARCH:
                executeSearch();
                consume = true;
                break;
            }
            return consume;
        }
    };

    /**
     * Focus gained opens the soft keyboard for the view; focus lost closes it.
     */
    private View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                Utils.showKeyboard(v);
            } else {
                Utils.hiddenKeyboard(v);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must run before the findViewById calls. initData must come before
        // initView because the views are wired to the adapter and pullovers it creates, and
        // loadReady needs the input and search button that initView looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        SystemBarHelper.setSystemBarTransparent(this);
        SystemBarHelper.adjustTopHeight(findViewById(R.id.top));
        SystemBarHelper.adjustNextTopMargin(findViewById(R.id.container));
        SystemBarHelper.adjustNextTopMargin(findViewById(R.id.style_content));
        disableFlingExit();
        initData();
        initView();
        loadReady();
    }

    private void initData() {
        mStyleViewBuilder = new StyleViewBuilder();
        mDataPullover = new DataPullover();
        mDrawablePullover = new DrawablePullover();
        mStyleDrawableObserver = StyleDrawableObserver.newInstance();

        StyleViewBuilder.initZoneConfigData(mDataPullover, false, null);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // Missing extras leave searchType at 0 and isFromRiding false.
                searchType = extras.getInt(KEY_CODE_TYPE, 0);
                isFromRiding = extras.getBoolean("isFromRiding", false);
            }
        }

        mSearchHelper = new SearchHelper(searchType);
        // The adapter shares the same pullovers, observer and SearchHelper as the rest of the
        // screen.
        mAdapter = new SearchAdapter(this, mDataPullover, mDrawablePullover, mStyleDrawableObserver, mSearchHelper);
        mAdapter.setIsFromRiding(isFromRiding);
    }

    private void initView() {
        // Result area: queryKeywordList fills it through loadUrl, and its load callbacks go to
        // mPullDataObserver, whose methods are empty.
        mStyleLayout = (StyleLayout) findViewById(R.id.style_content);
        mStyleLayout.setStyleViewBuilder(mStyleViewBuilder);
        mStyleLayout.registerPullDataObserver(mPullDataObserver);
        mStyleLayout.setDataPullover(mDataPullover);
        mStyleLayout.setDrawablePullover(mDrawablePullover);
        mStyleLayout.setStyleDrawableObserver(mStyleDrawableObserver);
        mStyleLayout.setModelCode(StyleLayout.MODEL_CODE_SEARCH);
        mStyleLayout.setMode(StyleLayout.MODE_NONE);

        mContainer = (LinearLayout) findViewById(R.id.container);

        mProxy = new EnhancedListViewProxy();
        mListView = mProxy.onCreateView(this);
        mProxy.setDivider(null);
        mProxy.setDividerHeight(0);
        mProxy.setOnItemClickListener(mOnItemClickListener);
        mProxy.setAdapter(mAdapter);

        LinearLayout.LayoutParams listViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // A WRAP_CONTENT height with weight 1 lets the list take the container's leftover space.
        listViewParams.weight = 1;
        mContainer.addView(mListView, listViewParams);

        // createFootView also assigns footerView, so it must run before the click listener below
        // is attached; otherwise that null check would skip it.
        mProxy.addFooterView(createFootView());
        mClear = findViewById(R.id.clear);
        mClear.setOnClickListener(mOnClearClickListener);
        mStartSearch = findViewById(R.id.start_search);
        mTopBack = (ImageView) findViewById(R.id.btn_topbar_back);
        mInput = (EditText) findViewById(R.id.input);
        // The hint depends on searchType: road search or user name.
        mInput.setHint(searchType == SearchHelper.SEARCH_TYPE_ROAd ? "搜索路书" : "输入用户名");
        TextWatcher watcher = new OriTextWatcher();
        mInput.addTextChangedListener(watcher);
        mInput.setOnEditorActionListener(mOnEditorActionListener);
        mInput.setOnFocusChangeListener(mOnFocusChangeListener);
        mStartSearch.setOnClickListener(mOnSearchClickListener);
        mTopBack.setOnClickListener(mOnCancelClickListener);
        //点击历史记录清空的监听事件
        if(footerView!=null){
            // Clicking the footer deletes all history and redraws the list the same way as a
            // TYPE_DELETE row.
            footerView.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    if(mSearchHelper!=null){
                        mSearchHelper.deleteAllKeyWord();
                    }
                    footerView.setVisibility(View.GONE);
                    if (mAdapter != null) {
                        mAdapter.setKeywordList(mSearchHelper.makeUpSearchDataList(null, mItemCount));
                        mAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * A keyword from the Intent fills the box and searches at once with the keyboard hidden.
     * Otherwise the box is emptied and focused, and the keyboard is requested again after 250 ms.
     */
    private void loadReady() {
        String keyword = getKeywordFromExtras();
        if (!TextUtils.isEmpty(keyword)) {
            if (mInput != null) {
                mInput.clearFocus();
                Utils.hiddenKeyboard(mInput);
            }
            updateInputView(keyword);
            executeSearch();
        } else {
            updateInputView("");
            if (mInput != null) {
                mInput.setFocusable(true);
                mInput.requestFocus();
                // Repeats the focus request and opens the keyboard 250 ms later on the main
                // thread.
                new Handler() {
                    public void handleMessage(android.os.Message msg) {
                        super.handleMessage(msg);
                        if (mInput != null) {
                            mInput.requestFocus();
                            Utils.showKeyboard(mInput);
                        }
                    };
                }.sendEmptyMessageDelayed(0, 250);
            }
        }

        // Runs in both branches; with a null keyword the full history is listed.
        setHistory(keyword);
    }

    private String getKeywordFromExtras() {
        String keyword = null;
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                keyword = extras.getString(KEY_CODE_KEYWORD);
            }
        }
        return keyword;
    }

    /**
     * Returns null, not "", for an empty box. Callers test it with TextUtils.isEmpty, and the
     * stale-reply check compares it with TextUtils.equals.
     */
    private String getKeywordFromKeyboard() {
        String keyword = null;
        if (mInput != null && !TextUtils.isEmpty(mInput.getText())) {
            keyword = mInput.getText().toString();
        }
        return keyword;
    }

    /**
     * setText fires the text watcher synchronously, so this also refreshes the history list and
     * schedules a suggestion query. The cursor is then moved to the end, for example to 4 for
     * "road".
     */
    private void updateInputView(String text) {
        if (mInput != null) {
            mInput.setText(text);
            mInput.requestFocus();
            if (text != null) {
                Selection.setSelection(mInput.getText(), text.length());
            }
        }
    }

    private void updateClearView(boolean hasKeyword) {
        if (mClear != null) {
            // INVISIBLE rather than GONE keeps the clear button's space, so the input width does
            // not jump.
            mClear.setVisibility(hasKeyword ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * true means results are shown, so the list and footer go GONE. false shows both, the footer
     * unconditionally; doSomeAfterTextChanged then lets setHistory reset the footer.
     */
    private void updateListView(boolean hasStopInput) {
        if (mProxy != null) {
            mProxy.setVisibility(hasStopInput ? View.GONE : View.VISIBLE);
        }
        if (footerView != null) {
            if (hasStopInput) {
                footerView.setVisibility(View.GONE);
            } else {
                footerView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void updateStyleLayout(boolean hasStopInput) {
        if (mStyleLayout != null) {
            mStyleLayout.setVisibility(hasStopInput ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Goes through the search button's listener with performClick, so every search follows the
     * same path.
     */
    private void executeSearch() {
        if (mStartSearch != null) {
            mStartSearch.performClick();
        }
    }

    /**
     * Equivalent to setHistory followed by the 300 ms delayed suggestion request that
     * doSomeAfterTextChanged schedules.
     */
    private void queryKeywordRelate(String keyword) {
        if (mAdapter != null) {
            mAdapter.setKeyword(keyword);
            if (footerView != null) {
                footerView.setVisibility(View.GONE);
            }
            String[] keywords = mSearchHelper.queryKeywordFromHistory(keyword);
            ArrayList<SearchData> keywordList = mSearchHelper.transferKeywords(SearchData.TYPE_HISTORY, keywords);
            if (footerView != null && TextUtils.isEmpty(keyword) && keywordList != null && !keywordList.isEmpty()) {
                footerView.setVisibility(View.VISIBLE);
            }
            mAdapter.setKeywordList(mSearchHelper.makeUpSearchDataList(keywordList, mItemCount));
            mAdapter.notifyDataSetChanged();

            if (!TextUtils.isEmpty(keyword) && mRelateHandler != null) {
                mRelateHandler.removeMessages(KEY_CODE_QUERY_RELATE);
                Message msg = mRelateHandler.obtainMessage(KEY_CODE_QUERY_RELATE, new RelateMsgObj(keyword));
                mRelateHandler.sendMessageDelayed(msg, 300);
            }
        }
    }

    /**
     * Sends the suggestion request now. The flag carries the keyword and type in its Bundle so
     * onPulled can spot a stale reply, and the cache path is derived from searchType.
     */
    private void queryKeywordRelateAtOnce(String keyword) {
        if (mDataPullover != null && !TextUtils.isEmpty(keyword)) {
            String url = buildUrl(keyword, true);
            Bundle params = buildParams(keyword);
            String dataFilePath = mDataPullover.getNdDataPath(DataPullover.Protocol.ACT, searchType+"", null, null, SearchRelateWordData.class);
            RelatePullFlag flag = RelatePullFlag.newInstance(50003, params);
            mDataPullover.pullNdData(DataPullover.Protocol.ACT, URLEmender.appendParams(url), StyleFormData.class, flag, dataFilePath, mOnPullDataListener, false);
        }
    }

    /**
     * Hands the keyword to mSearchHelper.refreshKeyWord, then loads the full result URL into the
     * style layout; an empty keyword does nothing.
     */
    private void queryKeywordList(String keyword) {
        if (!TextUtils.isEmpty(keyword)) {
            mSearchHelper.refreshKeyWord(keyword);
            if (mStyleLayout != null) {
                String url = buildUrl(keyword, false);
                mStyleLayout.loadUrl(URLEmender.appendParams(url), true, false, false, true);
            }
        }
    }

    /**
     * Road searches use URL_SEARCH_ROAD_WORD for both suggestions and results, ignoring isRelate.
     * Other types pick the relate URL, or the word URL with page 0 and SEARCH_PAGE_SIZE. The
     * keyword is form-encoded, so "a b&c" becomes "a+b%26c".
     */
    private String buildUrl(String keyword, boolean isRelate) {
        StringBuilder url = new StringBuilder();
        if (searchType == SearchHelper.SEARCH_TYPE_ROAd) {
            url.append(RequestConst.URL_SEARCH_ROAD_WORD).append("&KeyWord=").append(URLEncoder.encode(keyword));
        } else {
            if (isRelate) {
                url.append(RequestConst.URL_SEARCH_RELATE_WORD).append("&KeyWord=").append(URLEncoder.encode(keyword));
            } else {
                url.append(RequestConst.URL_SEARCH_WORD).append("&PageIndex=").append(0).append("&PageSize=").append(SEARCH_PAGE_SIZE).append("&KeyWord=")
                        .append(URLEncoder.encode(keyword));
            }
        }

        return url.toString();
    }

    /**
     * Returns null for an empty keyword, and RelatePullFlag.getParams then yields null.
     */
    private Bundle buildParams(String keyword) {
        Bundle params = null;
        if (!TextUtils.isEmpty(keyword)) {
            params = new Bundle();
            params.putString(KEY_CODE_KEYWORD, keyword);
            params.putInt(KEY_CODE_TYPE, searchType);
        }

        return params;
    }

    /**
     * Any edit switches back to the list and hides the style layout. Clearing the text schedules
     * no query and cancels one already pending.
     */
    private void doSomeAfterTextChanged(Editable s) {
        boolean hasKeyword = (s != null && s.length() > 0);
        updateClearView(hasKeyword);
        updateListView(false);
        updateStyleLayout(false);
        String text = (s != null ? s.toString() : "");
        // setHistory rebuilds the list filtered by the new text and sets the footer again,
        // overriding the visibility updateListView just gave it.
        setHistory(text);
        mRelateHandler.removeMessages(KEY_CODE_QUERY_RELATE);
        if (!TextUtils.isEmpty(text) && mRelateHandler != null) {
            // Example: typing "a", "ab", "abc" 100 ms apart leaves only the "abc" message,
            // delivered 300 ms after the last key.
            Message msg = mRelateHandler.obtainMessage(KEY_CODE_QUERY_RELATE, new RelateMsgObj(text));
            mRelateHandler.sendMessageDelayed(msg, 300);
        }
    }

    /**
     * Filters saved keywords by the given text. The clear-history footer is shown only when the
     * text is empty and at least one history entry exists.
     */
    private void setHistory(String keyword) {
        if (mAdapter != null) {
            mAdapter.setKeyword(keyword);
            if (footerView != null) {
                footerView.setVisibility(View.GONE);
            }
            String[] keywords = mSearchHelper.queryKeywordFromHistory(keyword);
            ArrayList<SearchData> keywordList = mSearchHelper.transferKeywords(SearchData.TYPE_HISTORY, keywords);
            if (footerView != null && TextUtils.isEmpty(keyword) && keywordList != null && !keywordList.isEmpty()) {
                footerView.setVisibility(View.VISIBLE);
            }
            mAdapter.setKeywordList(mSearchHelper.makeUpSearchDataList(keywordList, mItemCount));
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mStyleLayout != null) {
            mStyleLayout.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard whenever the screen leaves the foreground, and pauses the result
        // layout.
        Utils.hiddenKeyboard(mInput);
        if (mStyleLayout != null) {
            mStyleLayout.pause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Each helper is released and its field nulled before super.onDestroy. A suggestion
        // message delivered after this finds mDataPullover null and sends nothing.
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

        // The drawable pullover releases its holder cache and resources before destroy.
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

    /**
     * Builds the clear-history footer: a 2 dp divider above a 53 dp high row of 14 dp text with a
     * delete icon 6 dp from it. It also stores the layout in footerView, which the click listener
     * and the visibility updates rely on.
     */
    private View createFootView() {
        footerView = new LinearLayout(this);
        footerView.setOrientation(LinearLayout.VERTICAL);
        footerView.setBackgroundResource(R.drawable.item_selector);
        footerView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams dParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dipDimensionInteger(2));
        View divider = new View(this);
        divider.setBackgroundResource(R.color.common_background);
        footerView.addView(divider, dParams);
        TextView clearHistory = FontsOverride.createTextView(this);
        clearHistory.setGravity(Gravity.CENTER);
        clearHistory.setText(getString(R.string.clear_search_history));
        clearHistory.setTextColor(getResources().getColor(R.color.common_subtitle_color));
        clearHistory.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        Drawable left = getResources().getDrawable(R.drawable.search_delete_icon);
        clearHistory.setCompoundDrawablesWithIntrinsicBounds(left, null, null, null);
        clearHistory.setCompoundDrawablePadding(Utils.dipDimensionInteger(6));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Utils.dipDimensionInteger(53));
        footerView.addView(clearHistory, params);
        return footerView;
    }

    /**
     * Hides the clear-history footer and can be called from outside this activity.
     */
    public void hideFootView() {
        if (footerView != null) {
            footerView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void exitAnimation() {
        // Passing (0, 0) turns off the window transition when leaving.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void enterAnimation() {
        // Passing (0, 0) turns off the window transition when entering.
        overridePendingTransition(0, 0);
    }

    /**
     * Only afterTextChanged acts; it passes the final Editable to doSomeAfterTextChanged.
     */
    private class OriTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            doSomeAfterTextChanged(s);
        }
    }

    /**
     * Holds the keyword as it was when the message was posted, so the delayed query uses that
     * snapshot.
     */
    private class RelateMsgObj {
        public String keyword;

        public RelateMsgObj(String keyword) {
            this.keyword = keyword;
        }
    }

    /**
     * Tags a suggestion request with the Bundle from buildParams; onPulled reads its keyword to
     * drop stale replies.
     */
    private static class RelatePullFlag extends DataPullover.PullFlag {
        public Bundle params;

        public RelatePullFlag(int flag) {
            super(flag);
        }

        /**
         * Returns null when no params were set or the key is empty.
         */
        public String getParams(String key) {
            String value = null;
            if (params != null && !TextUtils.isEmpty(key)) {
                value = params.getString(key);
            }
            return value;
        }

        /**
         * Builds the flag and attaches params, which is null for an empty keyword.
         */
        public static RelatePullFlag newInstance(int flag, Bundle params) {
            RelatePullFlag relatePullFlag = new RelatePullFlag(flag);
            relatePullFlag.params = params;
            return relatePullFlag;
        }
    }

}
