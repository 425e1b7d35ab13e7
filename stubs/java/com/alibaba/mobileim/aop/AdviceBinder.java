package com.alibaba.mobileim.aop;

import java.util.EnumMap;
import java.util.Map;

/**
 * Stand-in for the OpenIM SDK's AdviceBinder (see com.alibaba.mobileim.YWAPI): keeps which advice
 * class the app binds to each point cut. Its conversation list screen (ui.WxConversationActivity)
 * builds the conversation list UI advice; it has no chat screens, so the others are never built.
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
}
