package com.umeng.message.entity;

import java.util.Map;

/**
 * Stand-in for the Umeng push SDK's UMessage (see com.umeng.message.PushAgent for why a
 * stand-in): a pushed message, of which the app reads only the custom key/value extras.
 */
public class UMessage {
	/** custom key/value pairs the message carries */
	public Map<String, String> extra;
}
