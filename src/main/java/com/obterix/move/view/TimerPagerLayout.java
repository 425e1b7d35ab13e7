/*
 * Turns a PagerLayout to its next page on a repeating timer, skipping turns while a finger is
 * down. A TimerObserver drives the ticks. startTimer acts only when a period above zero is set and
 * the timer is stopped. destroy detaches the listener and drops the observer, after which
 * startTimer and stopTimer do nothing.
 */
package com.obterix.move.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 定时翻页控件
 * 
 */
public class TimerPagerLayout extends PagerLayout {
    private TimerObserver observer;
    private long period;
    /**
     * True between a down and an up or cancel seen in dispatchTouchEvent, which runs before any
     * child handles the event.
     */
    private boolean touching = false;

    public TimerPagerLayout(Context context) {
        this(context, null);
    }
    
    public TimerPagerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0, false);
    }
    
    public TimerPagerLayout(Context context, AttributeSet attrs, int defStyle, boolean isData) {
        super(context, attrs, defStyle, isData);
        initData();
        initView();
    }
    
    private void initData() {
        period = 0;
        observer = new TimerObserver();
        observer.setOnTimerListener(listener);
    }
    
    private void initView() {
        
    }
    
    public void setPeriod(long period) {
        this.period = period;
    }

    public void stopTimer() {
        if (observer !=  null) {
            observer.stop();
        }
    }

    public void startTimer() {
        // A period of 0 or below, the default, keeps the timer off; the stopped check keeps a
        // second chain of messages from starting.
        if (observer !=  null && observer.isStop() && period > 0) {
            observer.setPeriod(period);
            observer.start();
        }
    } 
    
    public void destroy() {
        if (observer !=  null) {
            observer.setOnTimerListener(null);
            observer.purge();
            observer = null;
        }
        period = 0;
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            touching = true;
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            touching = false;
        }
        return super.dispatchTouchEvent(ev);
    }
    
    private TimerObserver.OnTimerListener listener = new TimerObserver.OnTimerListener() {
        @Override
        public void onTurnNext() {
            // A tick during a touch is skipped, but the timer keeps running, so turning resumes on
            // the first tick after release.
            if (!touching) {
                turnNext();
            }
        }
    };
}
