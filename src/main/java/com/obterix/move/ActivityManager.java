/*
 * Keeps a process-wide stack of BaseActivity instances behind a lazily created singleton, with the
 * most recently resumed one on top. Activities push themselves on resume and pop on destroy. The
 * peek methods read the stack by depth from the top or by a filter. The finish methods copy the
 * stack and clear it under the lock, then call finish outside the lock. Each method that touches
 * the stack synchronizes on the single instance, and AppExit runs finishAllActivity, the analytics
 * kill notice and the process kill in that order.
 */
package com.obterix.move;

import android.app.Activity;
import android.content.Context;

import com.obterix.move.umeng.AnalyticsHelper;
import com.obterix.move.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * BaseActivity栈：onResume时push（已在栈中则移到栈顶），onDestroy时pop。
 */
public class ActivityManager {

    /**
     * Created on the first getInstance call and never reset afterwards.
     */
    private static ActivityManager instance;

    private final Stack<BaseActivity> activityStack = new Stack<BaseActivity>();

    public static synchronized ActivityManager getInstance() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    private ActivityManager() {
    }

    /** 入栈，已存在时移到栈顶 */
    public synchronized void push(BaseActivity activity) {
        if (activity != null) {
            // Removing first keeps each activity in the stack at most once, so an activity that
            // resumes again moves to the top instead of appearing twice.
            activityStack.remove(activity);
            activityStack.push(activity);
        }
    }

    /** 出栈（不finish） */
    public synchronized void pop(BaseActivity activity) {
        if (activity != null) {
            activityStack.remove(activity);
        }
    }

    /**
     * @param index 0为栈顶，1为栈顶之下一个，依此类推；越界返回null
     */
    public synchronized BaseActivity peek(int index) {
        // Converts depth to a Stack index: with 3 entries, index 0 gives position 2 (the top) and
        // index 3 gives -1, which returns null; the index < 0 check covers a negative index, whose
        // position would run past the end.
        int position = activityStack.size() - 1 - index;
        if (index < 0 || position < 0) {
            return null;
        }
        return activityStack.get(position);
    }

    /** 从栈顶向下找第一个filter接受的Activity，没有返回null */
    public synchronized Activity peek(ActivityFilter filter) {
        if (filter != null) {
            // Walks from the last element downwards, so the most recently resumed match is
            // returned.
            for (int i = activityStack.size() - 1; i >= 0; i--) {
                BaseActivity activity = activityStack.get(i);
                if (filter.accept(activity)) {
                    return activity;
                }
            }
        }
        return null;
    }

    /** finish栈中全部Activity并清空栈 */
    public void finishAllActivity() {
        List<BaseActivity> activities;
        // Copy and clear happen under the lock, but finish is called after the lock is released,
        // so pop calls that arrive later find nothing left to remove.
        synchronized (this) {
            activities = new ArrayList<BaseActivity>(activityStack);
            activityStack.clear();
        }
        // Finishes from the top entry down to the bottom; null entries and activities already
        // finishing are skipped.
        for (int i = activities.size() - 1; i >= 0; i--) {
            BaseActivity activity = activities.get(i);
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /** finish除keep以外的全部Activity */
    public void removerOtherActivity(Activity keep) {
        List<BaseActivity> activities;
        synchronized (this) {
            activities = new ArrayList<BaseActivity>(activityStack);
            activityStack.clear();
            // The kept activity goes back on the stack only if it is a BaseActivity that was
            // already there; otherwise the stack ends up empty.
            if (keep instanceof BaseActivity && activities.contains(keep)) {
                activityStack.push((BaseActivity) keep);
            }
        }
        for (BaseActivity activity : activities) {
            // Compared by reference, so only that exact instance survives.
            if (activity != null && activity != keep && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /** 退出应用：关闭全部Activity，通知统计后结束进程 */
    public void AppExit() {
        try {
            finishAllActivity();
            // Runs after every activity has been asked to finish and before the kill, since
            // nothing after killProcess runs.
            AnalyticsHelper.onKillProcess(ApplicationInit.baseContext);
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Exception e) {
            Log.e(e);
        }
    }

    /** 本应用进程是否在前台 */
    public static boolean isTopApplication() {
        Context context = ApplicationInit.baseContext;
        if (context == null) {
            return false;
        }
        android.app.ActivityManager am = (android.app.ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        List<android.app.ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        String packageName = context.getPackageName();
        for (android.app.ActivityManager.RunningAppProcessInfo info : processes) {
            // Only the process named exactly like the package counts, and it must be exactly
            // IMPORTANCE_FOREGROUND; if no such process is listed, the result is false.
            if (info.processName != null && info.processName.equals(packageName)) {
                return info.importance == android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    /**
     * Predicate for peek(ActivityFilter); returning true selects that activity.
     */
    public interface ActivityFilter {
        boolean accept(BaseActivity activity);
    }
}
