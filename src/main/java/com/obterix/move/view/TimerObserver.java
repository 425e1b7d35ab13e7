/*
 * Calls a listener repeatedly on the handler's thread, once per period in milliseconds, by sending
 * itself a delayed message. start posts the first message, and each delivery calls onTurnNext and
 * then start again. stop sets isStop and removes any queued message, which ends the chain.
 */
package com.obterix.move.view;

import android.os.Handler;
import android.os.Message;

/**
 * 定时器观察者
 * 
 */
public class TimerObserver extends Handler {
    private static final int KEY_TRUN_NEXT = 0x3101;
    private OnTimerListener listener;
    private long period;
    /**
     * Starts true, so a message delivered before start or after stop does nothing.
     */
    private boolean isStop = true;
    
    public void setOnTimerListener(OnTimerListener listener) {
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case KEY_TRUN_NEXT:
            if (!isStop && listener != null) {
                listener.onTurnNext();
                // Re-arming after the callback makes the period the gap between calls; with no
                // listener set, the chain ends here.
                start();
            }
            break;
        default:
            super.handleMessage(msg);
            break;
        }
    }

    public void setPeriod(long period) {
        this.period = period;
    }
    
    public boolean isStop() {
        return isStop;
    }

    public void start() {
        isStop = false;
        sendEmptyMessageDelayed(KEY_TRUN_NEXT, period);
    }

    public void stop() {
        isStop = true;
        removeMessages(KEY_TRUN_NEXT);
    }

    /**
     * Unlike stop, this leaves isStop unchanged, so isStop() can still report a running timer.
     */
    public void purge() {
        removeMessages(KEY_TRUN_NEXT);
    }

    public interface OnTimerListener {
        void onTurnNext();
    }
}
