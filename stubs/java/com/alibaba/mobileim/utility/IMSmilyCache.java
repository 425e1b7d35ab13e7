package com.alibaba.mobileim.utility;

/**
 * Stand-in for the OpenIM SDK's smiley cache (see com.alibaba.mobileim.YWAPI). The app names it
 * only as a parameter type; the stand-in has no smileys.
 */
public class IMSmilyCache {
}
