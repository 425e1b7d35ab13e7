package com.baidu.tts.client;

/**
 * Stand-in for the Baidu TTS SDK's TtsMode: online or mixed (online and offline) synthesis.
 */
public enum TtsMode {
	ONLINE, MIX
}
