package com.baidu.tts.auth;

import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.TtsMode;

/**
 * Stand-in for the Baidu TTS SDK's AuthInfo: the outcome of SpeechSynthesizer.auth. The stand-in
 * has no licence server; it checks only that an app id and API keys were given.
 */
public class AuthInfo {
	private final TtsMode mode;
	private final SpeechError error;

	public AuthInfo(TtsMode mode, SpeechError error) {
		this.mode = mode;
		this.error = error;
	}

	public boolean isSuccess() {
		return error == null;
	}

	public SpeechError getTtsError() {
		return error;
	}

	public TtsMode getTtsMode() {
		return mode;
	}

	@Override
	public String toString() {
		return "AuthInfo{mode=" + mode + ", success=" + isSuccess() + (error != null ? ", error=" + error : "") + "}";
	}
}
