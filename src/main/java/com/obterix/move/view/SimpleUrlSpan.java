/*
 * Makes a clickable text link that briefly highlights its own range when tapped and then opens its
 * url. On a click, if the widget's text is a SpannableString, the range given by setPosition gets
 * a background color span. A message sent to mSpanHandler removes that span 500 ms later. The url
 * then goes to a registered OnUrlClickListener if there is one, or else to Utils.hrefTurnActivity
 * when the context is an Activity.
 */
package com.obterix.move.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.obterix.move.ApplicationInit;
import com.obterix.move.R;
import com.obterix.move.util.Utils;

/**
 * 为超链接添加点击效果
 * 
 */
public class SimpleUrlSpan extends ClickableSpan {
    private Context context;
    private String url;
    private TextView mTextView;
    /**
     * Whether the link text is underlined; true unless the three-argument constructor sets it
     * otherwise.
     */
    private boolean needUnderLine = true;
    private OnUrlClickListener mUrlClickListener;

    public SimpleUrlSpan(Context context, String url) {
        this.context = context;
        this.url = url;
    }
    
    public SimpleUrlSpan(Context context, String url, boolean needUnderLine) {
        this.context = context;
        this.url = url;
        this.needUnderLine = needUnderLine;
    }

    private SpannableString mBackgroundSpand;
    private BackgroundColorSpan mClickSpan;
    /**
     * Character range to highlight; both values stay 0 until setPosition is called.
     */
    private int start, end;
    /**
     * Bound to the looper of the thread that creates the span. Message 1 paints the range red and
     * 2 removes the highlight. Only 2 is sent here, 500 ms after a click.
     */
    private Handler mSpanHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (mBackgroundSpand != null) {
                if (msg.what == 1) {
                    mBackgroundSpand.removeSpan(mClickSpan);
                    mClickSpan = new BackgroundColorSpan(Color.RED);
                    mBackgroundSpand.setSpan(mClickSpan, start, end, SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);
                } else if (msg.what == 2) {
                    mBackgroundSpand.removeSpan(mClickSpan);
                    mClickSpan = null;
                }
            }
        };
    };

    @Override
    public void onClick(View widget) {
        if (widget != null) {
            if (widget instanceof TextView) {
                mTextView = (TextView) widget;
                CharSequence sequ = mTextView.getText();
                // The highlight needs a SpannableString; with any other text there is no
                // highlight, but the click still reaches the listener or the activity.
                if (sequ != null && sequ instanceof SpannableString) {
                    mBackgroundSpand = (SpannableString) sequ;
                    // Removing the previous highlight first keeps a single background span on the
                    // text when clicks come faster than the 500 ms clear.
                    mBackgroundSpand.removeSpan(mClickSpan);
                    mClickSpan = new BackgroundColorSpan(ApplicationInit.baseContext.getResources().getColor(R.color.bg_url_click));
                    mBackgroundSpand.setSpan(mClickSpan, start, end, SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                if (mSpanHandler != null) {
                    mSpanHandler.sendEmptyMessageDelayed(2, 500);
                }
            }
        }
        // A listener takes precedence over the built-in navigation and receives the url in its
        // place.
        if(mUrlClickListener != null){
        	mUrlClickListener.onClick(url, widget);
        }else if(context != null && context instanceof Activity){
        	Utils.hrefTurnActivity((Activity)context, url);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Draws with the paint's link color rather than a fixed color.
        ds.setColor(ds.linkColor);
        ds.setUnderlineText(needUnderLine);
    }
    
    public void setOnUrlClickListener(OnUrlClickListener listener) {
    	mUrlClickListener = listener;
    }

    /**
     * onClick highlights exactly this range, whatever range the span is attached to.
     */
    public void setPosition(int start, int end) {
        this.start = start;
        this.end = end;
    }
    
    public interface OnUrlClickListener {
    	public void onClick(String urlStr, View view);
    }
}
