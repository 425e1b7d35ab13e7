package com.alibaba.mobileim.aop;

/**
 * Stand-in for the OpenIM SDK's PointCutEnum (see com.alibaba.mobileim.YWAPI): the places the app
 * binds its advice classes to.
 */
public enum PointCutEnum implements Pointcut {
	CONVERSATION_FRAGMENT_UI_POINTCUT,
	CONVERSATION_FRAGMENT_OPERATION_POINTCUT,
	CHATTING_FRAGMENT_UI_POINTCUT,
	CHATTING_FRAGMENT_OPERATION_POINTCUT,
	NOTIFICATION_POINTCUT,
	YWSDK_GLOBAL_CONFIG_POINTCUT
}
