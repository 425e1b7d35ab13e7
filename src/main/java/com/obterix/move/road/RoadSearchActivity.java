/*
 * Runs a keyword search for places within one city and hands the place the user picks back to the
 * calling screen. Typing or the search button posts a delayed message to mRelateHandler, and that
 * message triggers the real PoiSearch request for page 0. Scrolling to the bottom requests the
 * next page. Each result goes through showView, which either replaces or appends the InfoAdapter
 * rows according to isMore. The fields curPageIndex, lastKeyword and isMore carry the paging state
 * between the request methods and the result listener. Tapping a row puts its PoiInfo under
 * "poi_info", sets RESULT_OK and closes the screen.
 */
package com.obterix.move.road;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.obterix.move.ApplicationInit;
import com.obterix.move.BaseActivity;
import com.obterix.move.R;
import com.obterix.move.drawable.ViewHolder;
import com.obterix.move.sessionmanage.SessionManage;
import com.obterix.move.systembar.SystemBarHelper;
import com.obterix.move.systembar.SystemBarTintManager;
import com.obterix.move.util.Log;
import com.obterix.move.util.Shape;
import com.obterix.move.util.ToastHelper;
import com.obterix.move.util.Utils;
import com.obterix.move.view.MetaRefreshGroup;
import com.obterix.move.view.RefreshGroup;
import com.obterix.move.view.SpecialListView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RoadSearchActivity extends BaseActivity implements View.OnClickListener
{

    /**
     * The message "what" for a delayed keyword query; removing it by this code cancels a pending
     * query.
     */
    private static final int KEY_CODE_QUERY_RELATE = 10000;

    /**
     * The intent extra key for the city to search in; when it is missing or empty, initData falls
     * back to SessionManage.getCity().
     */
    public static final String PARMAS_CITY_NAME = "city_name";

    private ImageView mTopBack = null;

    private EditText mInput = null;

    private View mClear = null;

    private View mStartSearch = null;

    private SpecialListView listView = null;

    private InfoAdapter adapter = null;

    private MetaRefreshGroup refreshGroup = null;

    /**
     * The zero-based page of the current keyword; queryNextPage increments it and a fresh query
     * resets it to 0.
     */
    private int curPageIndex = 0;

    private PoiSearch mPoiSearch = null;

    /**
     * The keyword of the last request actually sent, or "" after a clear. Paging reuses it, new
     * input that equals it is not searched again, and rows use it for highlighting.
     */
    private String lastKeyword = "";

    private String cityName;

    /**
     * True while results should be appended as a further page. Only a fresh query sets it back to
     * false.
     */
    private boolean isMore = false;

    /**
     * Rows asked for per page; a page that returns fewer rows marks the end of the results.
     */
    private int pageSize = 20;

    @Override
    protected void onCreate ( Bundle savedInstanceState )
    {
        super.onCreate ( savedInstanceState );
        requestWindowFeature ( Window.FEATURE_NO_TITLE );
        setContentView ( R.layout.activity_road_search );
        SystemBarHelper.setSystemBarTransparent ( this );
        SystemBarHelper.adjustTopHeight ( findViewById ( R.id.top ) );
        disableFlingExit ();
        initData ();
        initView ();
        // Setting empty text also runs the text watcher added in initView, which hides the clear
        // button; empty text starts no query.
        updateInputView ( "" );
        if ( mInput != null )
        {
            mInput.setFocusable ( true );
            mInput.requestFocus ();
            ( new Handler ()
            {
                public void handleMessage ( Message msg )
                {
                    super.handleMessage ( msg );
                    if ( mInput != null )
                    {
                        mInput.requestFocus ();
                        Utils.showKeyboard ( mInput );
                    }
                }
            } ).sendEmptyMessageDelayed ( 0, 250 );
        }
    }

    private void initData ()
    {
        cityName = getIntent ().getStringExtra ( PARMAS_CITY_NAME );
        if ( TextUtils.isEmpty ( cityName ) )
        {
            cityName = SessionManage.getCity ();
        }
        mPoiSearch = PoiSearch.newInstance ();
        mPoiSearch.setOnGetPoiSearchResultListener ( mOnGetPoiSearchResultListener );
        curPageIndex = 0;
        adapter = new InfoAdapter ( this );
        // A null list makes the adapter show its single placeholder row, whose text starts out
        // empty.
        adapter.setDataList ( null );
    }

    private void initView ()
    {
        mTopBack = ( ImageView ) findViewById ( R.id.btn_topbar_back );
        mTopBack.setOnClickListener ( this );
        mInput = ( EditText ) findViewById ( R.id.input );
        TextWatcher watcher = new OriTextWatcher ();
        mInput.addTextChangedListener ( watcher );
        mInput.setOnEditorActionListener ( mOnEditorActionListener );
        mInput.setOnFocusChangeListener ( mOnFocusChangeListener );
        mInput.setFocusable ( true );
        mInput.requestFocus ();
        mClear = findViewById ( R.id.clear );
        mClear.setOnClickListener ( this );
        mStartSearch = findViewById ( R.id.start_search );
        mStartSearch.setOnClickListener ( this );
        refreshGroup = ( MetaRefreshGroup ) findViewById ( R.id.refreshGroup );
        refreshGroup.setBackgroundResource ( R.color.common_background );
        refreshGroup.setMode ( RefreshGroup.MODE_NONE );
        refreshGroup.hideErrorPage ();
        refreshGroup.hideLoadingView ();
        refreshGroup.hideErrorView ();
        listView = ( SpecialListView ) findViewById ( R.id.listView );
        listView.setRefreshGroup ( refreshGroup );
        listView.setBackgroundResource ( R.color.common_background );
        listView.setFastScrollEnabled ( true );
        listView.setSelector ( getResources ().getDrawable ( R.color.transparent ) );
        listView.setDivider ( getResources ().getDrawable ( R.color.transparent ) );
        listView.setDividerHeight ( 0 );
        listView.setFadingEdgeLength ( 0 );
        listView.setCacheColorHint ( 0 );
        listView.setFooterDividersEnabled ( true );
        listView.setOnScrollStateListener ( mOnScrollBottomListener );
        listView.setOnItemClickListener ( mOnItemClickListener );
        // The search listener must be registered before any request is sent, so initData runs
        // before initView can trigger one.
        if ( listView != null )
        {
            if ( listView.getAdapter () == null && adapter != null )
            {
                listView.setAdapter ( adapter );
            }
        }
    }

    public void onClick ( View v )
    {
        // The click goes ahead only when Utils.isActionEnable allows it for this view's hash code
        // and 1000.
        if ( Utils.isActionEnable ( v.hashCode (), 1000 ) )
        {
            switch ( v.getId () )
            {
                case R.id.clear:
                    // The empty text goes through the watcher, which hides the clear button.
                    // clearList then cancels any pending query and resets lastKeyword so the same
                    // word can be searched again.
                    updateInputView ( "" );
                    clearList ();
                    break;
                case R.id.btn_topbar_back:
                    this.onBackPressed ();
                    break;
                case R.id.start_search:
                    String keyword = getKeywordFromKeyboard ();
                    if ( TextUtils.isEmpty ( keyword ) )
                    {
                        ToastHelper.shortToastText ( getResources ().getString ( R.string.hite_search_empty ) );
                    }
                    else
                    {
                        Utils.hiddenKeyboard ( mInput );
                        // A keyword equal to lastKeyword is skipped, because its results are
                        // already shown. queryKeyword with false does not search at once; it posts
                        // the query 300 ms later.
                        if ( !keyword.equals ( lastKeyword ) )
                        {
                            queryKeyword ( keyword, false );
                        }
                    }
                    break;
            }
        }
    }

    private void clearList ()
    {
        mRelateHandler.removeMessages ( KEY_CODE_QUERY_RELATE );
        lastKeyword = "";
        if ( adapter != null && listView != null )
        {
            adapter.setNoneText ( "" );
            adapter.setDataList ( null );
            adapter.notifyDataSetChanged ();
            listView.setVisibility ( View.GONE );
            listView.needLoadMore = false;
        }
    }

    /**
     * Returns the raw, untrimmed input, or null when the field is missing or empty. For example,
     * "park " and "park" count as different keywords.
     */
    private String getKeywordFromKeyboard ()
    {
        String keyword = null;
        if ( mInput != null && ( !TextUtils.isEmpty ( mInput.getText () ) ) )
        {
            keyword = mInput.getText ().toString ();
        }
        return keyword;
    }

    private View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener ()
    {
        @Override
        public void onFocusChange ( View v, boolean hasFocus )
        {
            if ( hasFocus )
            {
                Utils.showKeyboard ( v );
            }
            else
            {
                Utils.hiddenKeyboard ( v );
            }
        }
    };

    private SpecialListView.OnScrollBottomListener mOnScrollBottomListener = new SpecialListView.OnScrollBottomListener ()
    {

        @Override
        public void onScrollStateChanged ( AbsListView view, int scrollState )
        {
        }

        @Override
        public void loadMore ()
        {
            queryNextPage ();
        }
    };

    private Handler mRelateHandler = new Handler ()
    {
        @Override
        public void handleMessage ( Message msg )
        {
            // Only the latest pending query reaches this point, because each sender removes
            // earlier ones before posting. The query is then sent at once as a fresh page-0
            // search.
            switch ( msg.what )
            {
                case KEY_CODE_QUERY_RELATE:
                    if ( msg.obj != null && msg.obj instanceof String )
                    {
                        queryKeyword ( ( String ) msg.obj, true );
                    }
                    break;
                default:
                    super.handleMessage ( msg );
                    break;
            }
        }
    };

    private void queryKeyword ( String keyword, boolean isOnce )
    {
        if ( mPoiSearch != null && ( !TextUtils.isEmpty ( keyword ) ) )
        {
            // isOnce true sends the request now and starts a fresh result set: page 0, rows
            // replaced rather than appended, load-more on again. lastKeyword is set to a keyword
            // only here, once a request is really sent.
            if ( isOnce )
            {
                isMore = false;
                curPageIndex = 0;
                listView.needLoadMore = true;
                mPoiSearch.searchInCity ( ( new PoiCitySearchOption () ).city ( cityName ).keyword ( keyword ).pageNum ( curPageIndex )
                        .pageCapacity ( pageSize ) );
                lastKeyword = keyword;
            }
            else if ( mRelateHandler != null )
            {
                // Cancels a query still pending from typing, so one request goes out for this
                // keyword.
                mRelateHandler.removeMessages ( KEY_CODE_QUERY_RELATE );
                Message message = mRelateHandler.obtainMessage ( KEY_CODE_QUERY_RELATE, keyword );
                mRelateHandler.sendMessageDelayed ( message, 300 );
            }
        }
    }

    /**
     * Needs lastKeyword to be set, so it does nothing before the first request or after a clear.
     * isMore makes the response append. For example, with page 0 shown, curPageIndex becomes 1 and
     * rows 21 to 40 are requested.
     */
    private void queryNextPage ()
    {
        if ( mPoiSearch != null && ( !TextUtils.isEmpty ( lastKeyword ) ) )
        {
            isMore = true;
            curPageIndex++;
            mPoiSearch.searchInCity ( ( new PoiCitySearchOption () ).city ( cityName ).keyword ( lastKeyword ).pageNum ( curPageIndex )
                    .pageCapacity ( pageSize ) );
        }
    }

    private OnGetPoiSearchResultListener mOnGetPoiSearchResultListener = new OnGetPoiSearchResultListener ()
    {

        @Override
        public void onGetPoiResult ( PoiResult result )
        {
            // Ends the footer's loading state for a next-page request before the response is
            // handled, whether it succeeded or not.
            if ( isMore && listView != null )
            {
                listView.doFooterViewRefreshComplete ();
            }
            if ( result != null && result.error == SearchResult.ERRORNO.NO_ERROR )
            {
                showView ( result.getAllPoi (), "" );
            }
            else
            {
                // Any error, or a null result, goes to showView with a not-found message and no
                // rows.
                showView ( null, "抱歉，未找到结果" );
            }
        }

        @Override
        public void onGetPoiDetailResult ( PoiDetailResult result )
        {
            if ( result != null && result.error == SearchResult.ERRORNO.NO_ERROR )
            {
                // Shows a detail result as a short toast of the form "name: address".
                ToastHelper.shortToastText ( result.getName ( ) + ": " + result.getAddress () );
            }
            else
            {
                ToastHelper.shortToastText ( "抱歉，未找到结果" );
            }
        }

        @Override
        public void onGetPoiIndoorResult ( PoiIndoorResult poiIndoorResult )
        {
        }
    };

    /**
     * dataList holds the rows of one response page, and msg is the text for the placeholder row
     * when there are none. The branch chosen also decides whether more pages may be requested.
     */
    private void showView ( List<PoiInfo> dataList, String msg )
    {
        if ( adapter != null && listView != null && refreshGroup != null )
        {
            if ( refreshGroup != null )
            {
                refreshGroup.hideErrorPage ();
                refreshGroup.hideErrorView ();
                refreshGroup.hideLoadingView ();
            }
            adapter.setNoneText ( msg );
            if ( dataList != null && ( !dataList.isEmpty () ) )
            {
                // A full page suggests more may follow. For example, 20 rows with pageSize 20 keep
                // load-more on, while 13 rows end paging.
                listView.needLoadMore = ( dataList.size () >= pageSize );
                listView.setVisibility ( View.VISIBLE );
                if ( isMore )
                {
                    adapter.addDataList ( dataList );
                }
                else
                {
                    adapter.setDataList ( dataList );
                }
                adapter.notifyDataSetChanged ();
            }
            else if ( !TextUtils.isEmpty ( msg ) )
            {
                // For a fresh search the rows are replaced by the placeholder carrying the
                // message. For a next page the rows already shown stay, and only paging stops.
                if ( !isMore )
                {
                    adapter.setNoneText ( msg );
                    adapter.setDataList ( null );
                    adapter.notifyDataSetChanged ();
                }
                listView.needLoadMore = false;
            }
            else
            {
                // A successful response with no rows. A fresh search empties the list and hides
                // it, while a failed next page keeps what is shown.
                if ( !isMore )
                {
                    adapter.setNoneText ( "" );
                    adapter.setDataList ( null );
                    adapter.notifyDataSetChanged ();
                    listView.setVisibility ( View.GONE );
                }
                listView.needLoadMore = false;
            }
        }
    }

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener ()
    {
        public void onItemClick ( AdapterView<?> parent, View view, int position, long id )
        {
            // Only real rows carry an ItemViewHolder tag, so tapping the placeholder row does
            // nothing.
            Object obj = view.getTag ();
            if ( obj != null && ( obj instanceof ItemViewHolder ) )
            {
                ItemViewHolder holder = ( ItemViewHolder ) obj;
                if ( holder != null )
                {
                    Intent intent = new Intent ();
                    // The tapped row's PoiInfo goes back to the caller under "poi_info", and the
                    // screen then closes.
                    intent.putExtra ( "poi_info", holder.item );
                    setResult ( RESULT_OK, intent );
                    onBackPressed ();
                }
            }
        }
    };

    private TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener ()
    {
        public boolean onEditorAction ( TextView v, int actionId, KeyEvent event )
        {
            boolean ret = false;
            switch ( actionId )
            {
                // The keyboard's search key reuses the search button's click path, including its
                // click check and the empty-keyword toast.
                case EditorInfo.IME_ACTION_SEARCH:
                {
                    if ( mStartSearch != null )
                    {
                        mStartSearch.performClick ();
                    }
                    ret = true;
                }
                    break;
                // These actions are consumed without doing anything; returning true stops any
                // further default handling.
                case EditorInfo.IME_ACTION_UNSPECIFIED:
                case EditorInfo.IME_ACTION_GO:
                case EditorInfo.IME_ACTION_NEXT:
                    ret = true;
                    break;
            }
            return ret;
        }
    };

    private class OriTextWatcher implements TextWatcher
    {
        public void onTextChanged ( CharSequence s, int start, int before, int count )
        {
        }

        public void beforeTextChanged ( CharSequence s, int start, int count, int after )
        {
        }

        public void afterTextChanged ( Editable s )
        {
            doSomeAfterTextChanged ();
        }
    }

    /**
     * Runs on every edit. It shows the clear button while there is text, and for new non-empty
     * text it replaces any pending query with one due in 500 ms. For example, typing "cafe"
     * quickly sends a single query for "cafe", not four.
     */
    private void doSomeAfterTextChanged ()
    {
        String text = getKeywordFromKeyboard ();
        updateClearView ( !TextUtils.isEmpty ( text ) );
        if ( ( !TextUtils.isEmpty ( text ) ) && !text.equals ( lastKeyword ) )
        {
            if ( mRelateHandler != null )
            {
                mRelateHandler.removeMessages ( KEY_CODE_QUERY_RELATE );
                Message message = mRelateHandler.obtainMessage ( KEY_CODE_QUERY_RELATE, text );
                mRelateHandler.sendMessageDelayed ( message, 500 );
            }
        }
    }

    private void updateInputView ( String keyword )
    {
        if ( mInput != null )
        {
            mInput.setText ( keyword );
            mInput.requestFocus ();
            // Puts the cursor after the new text; for "" it stays at 0.
            if ( keyword != null )
            {
                Editable editable = mInput.getText ();
                Selection.setSelection ( editable, keyword.length () );
            }
        }
    }

    private void updateClearView ( boolean isNeedShow )
    {
        if ( mClear != null )
        {
            mClear.setVisibility ( isNeedShow ? View.VISIBLE : View.INVISIBLE );
        }
    }

    /**
     * Bound to each result row's view as its tag. item is the PoiInfo that row shows, and it is
     * read back when the row is tapped.
     */
    public static class ItemViewHolder extends ViewHolder
    {
        public PoiInfo item;

        public TextView address;

        public TextView name;
    }

    /**
     * The result list holds either the rows of all pages loaded so far, or, when there are none,
     * one placeholder row whose text is noneText.
     */
    public class InfoAdapter extends BaseAdapter
    {

        private Context mContext;

        private List<PoiInfo> dataList;

        private String noneText = "";

        public InfoAdapter ( Context mContext )
        {
            this.mContext = mContext;
        }

        public void setNoneText ( String noneText )
        {
            this.noneText = noneText;
        }

        public void setDataList ( List<PoiInfo> dataList1 )
        {
            this.dataList = dataList1;
        }

        /**
         * Appends a further page, creating the list first if none is held.
         */
        public void addDataList ( List<PoiInfo> dataList1 )
        {
            if ( dataList == null )
            {
                dataList = new ArrayList<PoiInfo> ();
            }
            dataList.addAll ( dataList1 );
        }

        public int getCount ()
        {
            // Always at least 1, because an empty or null list is shown as the single placeholder
            // row.
            return ( dataList != null && ( !dataList.isEmpty () ) ) ? dataList.size () : 1;
        }

        public PoiInfo getItem ( int position )
        {
            return ( dataList != null && position >= 0 && position < dataList.size () ) ? dataList.get ( position ) : null;
        }

        public long getItemId ( int position )
        {
            return position;
        }

        public View getView ( int position, View convertView, ViewGroup parent )
        {
            // Real rows reuse a view only when it carries a tag. Placeholder views have no tag, so
            // they are never reused and are inflated again.
            if ( dataList != null && ( !dataList.isEmpty () ) )
            {
                ItemViewHolder holder = null;
                if ( convertView == null || convertView.getTag () == null )
                {
                    holder = new ItemViewHolder ();
                    convertView = View.inflate ( mContext, R.layout.item_road_search, null );
                    convertView.setTag ( holder );
                    holder.name = ( TextView ) convertView.findViewById ( R.id.name );
                    holder.address = ( TextView ) convertView.findViewById ( R.id.address );
                }
                else
                {
                    Object obj = convertView.getTag ();
                    if ( obj != null && ( obj instanceof ItemViewHolder ) )
                    {
                        holder = ( ItemViewHolder ) obj;
                    }
                }
                if ( holder != null )
                {
                    PoiInfo item = getItem ( position );
                    if ( item != null )
                    {
                        holder.item = item;
                        // The name is drawn with each occurrence of lastKeyword highlighted, and
                        // the address is shown plainly.
                        highLight ( holder.name, item.name, lastKeyword );
                        holder.address.setText ( item.address );
                    }
                }
            }
            else
            {
                View view = View.inflate ( mContext, R.layout.item_none_content, null );
                ( ( TextView ) view.findViewById ( R.id.nonetext ) ).setText ( noneText );
                // The placeholder fills the height from Shape.getShape() minus 264 dp and the
                // status bar height, so its message stands in an area and not in a thin line.
                view.setLayoutParams ( new AbsListView.LayoutParams ( AbsListView.LayoutParams.MATCH_PARENT, Shape.getShape ().height - Utils.dipDimensionInteger ( 264.0f ) - SystemBarTintManager.getStatusBarHeight () ) );
                convertView = view;
            }
            return convertView;
        }

        /**
         * Needs a view and non-empty text and keyword; otherwise the view is left untouched. The
         * spans are set on a copy of str that is then shown. For example, the name "Park Road"
         * with keyword "Road" gets characters 5 to 9 coloured and bold, and text with no match is
         * shown plain.
         */
        private void highLight ( TextView textView, String str, String keyStr )
        {
            if ( textView != null && ( !TextUtils.isEmpty ( str ) ) && ( !TextUtils.isEmpty ( keyStr ) ) )
            {
                SpannableString spanStr = new SpannableString ( str );
                try
                {
                    // match the keyword literally, not as a regular expression
                    Pattern pattern = Pattern.compile ( Pattern.quote ( keyStr ) );
                    Matcher mather = pattern.matcher ( spanStr );
                    while ( mather.find () )
                    {
                        // Every occurrence of the keyword is coloured, matching case exactly.
                        spanStr.setSpan ( new ForegroundColorSpan ( ApplicationInit.baseContext.getResources ().getColor ( R.color.common_color ) ), mather.start (), mather.end (), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
                        // A size factor of 1.0 keeps the text size and adds fake bold. Setting it
                        // in the measure pass too makes the measured width match the bolder
                        // drawing.
                        spanStr.setSpan ( new RelativeSizeSpan ( 1.0f ) {
                            @Override
                            public void updateDrawState ( TextPaint ds )
                            {
                                super.updateDrawState ( ds );
                                ds.setFakeBoldText ( true );
                            }

                            @Override
                            public void updateMeasureState ( TextPaint ds )
                            {
                                super.updateMeasureState ( ds );
                                ds.setFakeBoldText ( true );
                            }
                        }, mather.start (), mather.end (), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
                    }
                }
                catch ( Exception e )
                {
                    // If highlighting fails, the error is logged and the text is still shown with
                    // any spans set so far.
                    Log.e ( e );
                }
                textView.setText ( spanStr );
            }
        }
    }

    public void onBackPressed ()
    {
        // Closes the keyboard before finishing, so it does not stay open over the previous screen.
        Utils.hiddenKeyboard ( mInput );
        finish ();
        super.onBackPressed ();
    }

    @Override
    protected void onResume ()
    {
        super.onResume ();
    }

    @Override
    protected void onPause ()
    {
        // Hides the keyboard whenever the screen goes into the background.
        Utils.hiddenKeyboard ( mInput );
        super.onPause ();
    }

    @Override
    public void onSaveInstanceState ( Bundle outState )
    {
        super.onSaveInstanceState ( outState );
    }

    @Override
    protected void onDestroy ()
    {
        // Pending queries are cancelled before the search object is destroyed, so no delayed
        // message can send a request through it afterwards.
        mRelateHandler.removeMessages ( KEY_CODE_QUERY_RELATE );
        mPoiSearch.destroy ();
        super.onDestroy ();
    }

    @Override
    protected void exitAnimation ()
    {
        // Both transitions are zero, so the screen closes and, below, opens with no animation.
        overridePendingTransition ( 0, 0 );
    }

    @Override
    protected void enterAnimation ()
    {
        overridePendingTransition ( 0, 0 );
    }
}
