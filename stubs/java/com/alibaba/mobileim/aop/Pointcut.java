package com.alibaba.mobileim.aop;

/**
 * Stand-in for the OpenIM SDK's Pointcut (see com.alibaba.mobileim.YWAPI): the place in the SDK an
 * advice is bound to. Every advice class takes one in its constructor.
 */
public interface Pointcut {
}
