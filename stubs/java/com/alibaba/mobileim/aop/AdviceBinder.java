package com.alibaba.mobileim.aop;

import java.util.EnumMap;
import java.util.Map;

/**
 * Stand-in for the OpenIM SDK's AdviceBinder (see com.alibaba.mobileim.YWAPI): keeps which advice
 * class the app binds to each point cut. The stand-in has no IM screens, so it never builds them.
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
