package com.alibaba.mobileim.ui;

/**
 * Stand-in for the OpenIM SDK's conversation list fragment type (see com.alibaba.mobileim.YWAPI).
 * The app names it only as a parameter type; the stand-in shows no conversation list.
 */
public interface IYWConversationFragment {
}
