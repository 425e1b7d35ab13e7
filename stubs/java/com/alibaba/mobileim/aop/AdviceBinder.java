package com.alibaba.mobileim.aop;

import java.util.EnumMap;
import java.util.Map;

/**
 * Stand-in for the OpenIM SDK's AdviceBinder (see com.alibaba.mobileim.YWAPI): keeps which advice
 * class the app binds to each point cut. The stand-in's conversation list and chat screens
 * (ui.WxConversationActivity, ui.WxChattingActivity) build the advices of their point cuts.
 */
public class AdviceBinder {

	private static final Map<PointCutEnum, Class<?>> ADVICES = new EnumMap<PointCutEnum, Class<?>>(PointCutEnum.class);

	public static void bindAdvice(PointCutEnum pointCut, Class<?> adviceClass) {
		ADVICES.put(pointCut, adviceClass);
	}

	/** the advice class bound to the point cut, or null */
	public static Class<?> getAdvice(PointCutEnum pointCut) {
		return ADVICES.get(pointCut);
	}

	/** a new advice of the class bound to the point cut, or of the SDK's default class when none is */
	public static <T> T newAdvice(PointCutEnum pointCut, Class<T> defaultClass) {
		Class<?> adviceClass = ADVICES.get(pointCut);
		try {
			return defaultClass.cast((adviceClass != null ? adviceClass : defaultClass).getConstructor(Pointcut.class).newInstance(pointCut));
		} catch (Exception e) {
			throw new IllegalStateException("cannot make the advice " + adviceClass + " for " + pointCut, e);
		}
	}
}
