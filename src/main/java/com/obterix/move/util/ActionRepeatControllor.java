/*
 * Rate-limits actions by id, using one static map shared across the process. disableAction stores
 * an end time on the elapsedRealtime clock, and isActionEnable compares that time with now. The
 * two-argument form checks and disables in one synchronized step, so two callers cannot both pass.
 */
package com.obterix.move.util;

import android.os.SystemClock;
import android.util.SparseArray;

/**
 * 防重复操作：按动作id记录禁用截止时间
 */
public class ActionRepeatControllor {

	/** 动作id → 禁用截止时间（SystemClock.elapsedRealtime） */
	private static final SparseArray<Long> disabledUntil = new SparseArray<Long>();

	/** 从现在起禁用动作disableTimeInMillisecond毫秒 */
	public static synchronized void disableAction(int actionId, int disableTimeInMillisecond) {
		disabledUntil.put(actionId, SystemClock.elapsedRealtime() + disableTimeInMillisecond);
	}

	/** 动作当前是否可用（不改变状态） */
	public static synchronized boolean isActionEnable(int actionId) {
		Long until = disabledUntil.get(actionId);
		// The end time itself counts as enabled. For example, an action disabled at 5000 for 1000
		// ms reports true from 6000 on. Elapsed realtime does not move with wall-clock changes.
		return until == null || SystemClock.elapsedRealtime() >= until;
	}

	/**
	 * 动作可用时返回true，并禁用repeatDisableInMillisecond毫秒，期间同id再次调用返回false
	 */
	public static synchronized boolean isActionEnable(int actionId, int repeatDisableInMillisecond) {
		// Java monitors are reentrant, so these nested calls hold the same class lock throughout.
		if (!isActionEnable(actionId)) {
			return false;
		}
		disableAction(actionId, repeatDisableInMillisecond);
		return true;
	}

	/** 1秒内只允许一次 */
	public static boolean isActionEnableInOneSecond(int actionId) {
		// Not synchronized itself. It relies on the synchronized two-argument form for the check
		// and the disable.
		return isActionEnable(actionId, 1000);
	}
}
