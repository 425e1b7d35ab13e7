package com.baidu.tts.client;

import android.content.Context;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.TextUtils;

import com.baidu.tts.auth.AuthInfo;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Baidu TTS SDK's SpeechSynthesizer. It hands on to the platform TextToSpeech:
 * speed (0-9, 5 = normal) and volume (0-15) parameters become the speech rate and the utterance
 * volume, and the TextToSpeech progress of each utterance is reported to the
 * SpeechSynthesizerListener under the utterance ids "0", "1", ... Text given before the engine is
 * ready is spoken once it is.
 */
public class SpeechSynthesizer {
	public static final String PARAM_SPEAKER = "per";
	public static final String PARAM_VOLUME = "vol";
	public static final String PARAM_SPEED = "spd";
	public static final String PARAM_PITCH = "pit";
	public static final String PARAM_MIX_MODE = "mix_mode";
	public static final String MIX_MODE_DEFAULT = "DEFAULT";
	public static final String MIX_MODE_HIGH_SPEED_SYNTHESIZE_WIFI = "HIGH_SPEED_SYNTHESIZE_WIFI";
	public static final String PARAM_TTS_TEXT_MODEL_FILE = "text_model_file";
	public static final String PARAM_TTS_SPEECH_MODEL_FILE = "speech_model_file";
	public static final String PARAM_TTS_LICENCE_FILE = "licence_file";

	private static SpeechSynthesizer sInstance;

	private final Map<String, String> params = new HashMap<String, String>();
	private Context context;
	private SpeechSynthesizerListener listener;
	private String appId;
	private String apiKey;
	private String secretKey;
	private float leftVolume = 1f, rightVolume = 1f;
	private TextToSpeech tts;
	private boolean ready;
	private String pendingText;
	private int nextUtteranceId;

	private SpeechSynthesizer() {
	}

	public static synchronized SpeechSynthesizer getInstance() {
		if (sInstance == null) {
			sInstance = new SpeechSynthesizer();
		}
		return sInstance;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
		this.listener = listener;
	}

	public int setParam(String key, String value) {
		if (key == null) {
			return -1;
		}
		params.put(key, value);
		if (PARAM_SPEED.equals(key) && tts != null) {
			applySpeed();
		}
		return 0;
	}

	public String getParam(String key) {
		return params.get(key);
	}

	public int setAppId(String appId) {
		this.appId = appId;
		return 0;
	}

	public int setApiKey(String apiKey, String secretKey) {
		this.apiKey = apiKey;
		this.secretKey = secretKey;
		return 0;
	}

	/**
	 * The Baidu SDK checks the keys against its licence service; this stub accepts any three
	 * non-empty values and never fails otherwise.
	 */
	public AuthInfo auth(TtsMode mode) {
		if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(apiKey) || TextUtils.isEmpty(secretKey)) {
			return new AuthInfo(mode, new SpeechError(-1, "app id or api key not set"));
		}
		return new AuthInfo(mode, null);
	}

	/**
	 * The channels are not kept apart here: speak multiplies the whole utterance's volume by the
	 * larger of the two values, while the Baidu SDK sets left and right playback volume
	 * separately.
	 */
	public int setStereoVolume(float left, float right) {
		leftVolume = left;
		rightVolume = right;
		return 0;
	}

	/** Starts the platform engine; 0, or -1 without a context. */
	public int initTts(TtsMode mode) {
		if (context == null) {
			return -1;
		}
		if (tts != null) {
			return 0;
		}
		tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				if (status == TextToSpeech.SUCCESS && tts != null) {
					ready = true;
					applySpeed();
					if (pendingText != null) {
						String text = pendingText;
						pendingText = null;
						speak(text);
					}
				} else if (listener != null) {
					listener.onError(null, new SpeechError(status, "tts engine init failed"));
				}
			}
		});
		// Only start, done and error are reported. onSynthesizeDataArrived is never called, and
		// speech progress goes straight to 100 at the end, whereas the Baidu SDK hands over audio
		// data and progress as it synthesizes.
		tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
			@Override
			public void onStart(String utteranceId) {
				if (listener != null) {
					listener.onSynthesizeStart(utteranceId);
					listener.onSpeechStart(utteranceId);
				}
			}

			@Override
			public void onDone(String utteranceId) {
				if (listener != null) {
					listener.onSpeechProgressChanged(utteranceId, 100);
					listener.onSynthesizeFinish(utteranceId);
					listener.onSpeechFinish(utteranceId);
				}
			}

			@Override
			public void onError(String utteranceId) {
				if (listener != null) {
					listener.onError(utteranceId, new SpeechError(TextToSpeech.ERROR, "speech failed"));
				}
			}
		});
		return 0;
	}

	/** The platform engine has no model files: this only checks that the model file exists (0) or not (-1). */
	public int loadModel(String speechModelPath, String textModelPath) {
		if (speechModelPath != null && new File(speechModelPath).exists()) {
			params.put(PARAM_TTS_SPEECH_MODEL_FILE, speechModelPath);
			if (textModelPath != null) {
				params.put(PARAM_TTS_TEXT_MODEL_FILE, textModelPath);
			}
			return 0;
		}
		return -1;
	}

	public int speak(String text) {
		if (TextUtils.isEmpty(text)) {
			return -1;
		}
		if (tts == null) {
			return -1;
		}
		if (!ready) {
			pendingText = text;
			return 0;
		}
		Bundle bundle = new Bundle();
		bundle.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, volume() * Math.max(leftVolume, rightVolume));
		String utteranceId = String.valueOf(nextUtteranceId++);
		return tts.speak(text, TextToSpeech.QUEUE_FLUSH, bundle, utteranceId) == TextToSpeech.SUCCESS ? 0 : -1;
	}

	public int stop() {
		pendingText = null;
		if (tts != null) {
			return tts.stop() == TextToSpeech.SUCCESS ? 0 : -1;
		}
		return 0;
	}

	public void release() {
		pendingText = null;
		ready = false;
		if (tts != null) {
			tts.shutdown();
			tts = null;
		}
		synchronized (SpeechSynthesizer.class) {
			if (sInstance == this) {
				sInstance = null;
			}
		}
	}

	private void applySpeed() {
		float speed = parse(params.get(PARAM_SPEED), 5f, 0f, 9f);
		// 5 is normal speed; 0 is half of it and 9 nearly twice.
		tts.setSpeechRate(0.5f + speed / 10f);
	}

	private float volume() {
		return parse(params.get(PARAM_VOLUME), 5f, 0f, 15f) / 15f;
	}

	private static float parse(String value, float def, float min, float max) {
		try {
			return Math.max(min, Math.min(max, Float.parseFloat(value)));
		} catch (Exception e) {
			return def;
		}
	}
}
