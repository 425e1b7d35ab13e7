/*
 * Static wrapper around a speech synthesizer that speaks cycling summaries. initialize copies the
 * voice and text models from assets into storage and hands their paths to the synthesizer. It then
 * authorises, starts mixed mode and applies the stored speaker, volume and speed from
 * TtsSettingHelper. Every setter and speak calls initialize first when the synthesizer is null, so
 * a call after release sets everything up again. lastPlayTime is stamped by the listener and
 * decides whether speak plays a chime before the text.
 */
package com.obterix.move.tts;

import android.media.MediaPlayer;
import android.text.TextUtils;

import com.baidu.tts.auth.AuthInfo;
import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;
import com.obterix.move.ApplicationInit;
import com.obterix.move.R;
import com.obterix.move.util.FileUtil;
import com.obterix.move.util.Log;
import com.obterix.move.util.MathUtils;
import com.obterix.move.util.storage.StorageUtils;

import java.text.DecimalFormat;

public class BaiduTtsManager {
    
    private static final String SPEECH_FEMALE_MODEL_NAME = "bd_etts_speech_female.dat";
    private static final String SPEECH_MALE_MODEL_NAME = "bd_etts_speech_male.dat";
    private static final String TEXT_MODEL_NAME = "bd_etts_text.dat";
    private static final String LICENSE_FILE_NAME = "temp_license";
    
    /**
     * Resolved once at class load; initialize copies the asset files to these paths.
     */
    private static final String SPEECH_FEMALE_MODEL_PATH = StorageUtils.getAbsolutePathIgnoreExist("/download/backup/" + SPEECH_FEMALE_MODEL_NAME);
    private static final String SPEECH_MALE_MODEL_PATH = StorageUtils.getAbsolutePathIgnoreExist("/download/backup/" + SPEECH_MALE_MODEL_NAME);
    private static final String TEXT_MODEL_PATH = StorageUtils.getAbsolutePathIgnoreExist("/download/backup/" + TEXT_MODEL_NAME);
    private static final String LICENSE_FILE_PATH = StorageUtils.getAbsolutePathIgnoreExist("/download/backup/" + LICENSE_FILE_NAME);
    
    private static SpeechSynthesizer mSpeechSynthesizer;
    private static TtsSettingHelper setting;

    /**
     * Starts at 0, so the first speak after class load always exceeds the one-minute gap and plays
     * the chime.
     */
    private static long lastPlayTime;

    public static void initialize() {
        
        FileUtil.copyFromAssets(ApplicationInit.baseContext, SPEECH_FEMALE_MODEL_NAME, SPEECH_FEMALE_MODEL_PATH, ApplicationInit.isNewVersion);
        FileUtil.copyFromAssets(ApplicationInit.baseContext, SPEECH_MALE_MODEL_NAME, SPEECH_MALE_MODEL_PATH, ApplicationInit.isNewVersion);
        FileUtil.copyFromAssets(ApplicationInit.baseContext, TEXT_MODEL_NAME, TEXT_MODEL_PATH, ApplicationInit.isNewVersion);
        
        mSpeechSynthesizer = SpeechSynthesizer.getInstance();
        
        mSpeechSynthesizer.setContext(ApplicationInit.baseContext);
        
        mSpeechSynthesizer.setSpeechSynthesizerListener(mSpeechSynthesizerListener);
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE, TEXT_MODEL_PATH);
        // The female model is the default; initValue may switch to the male model from the saved
        // speaker.
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE, SPEECH_FEMALE_MODEL_PATH);
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_LICENCE_FILE, LICENSE_FILE_PATH);
        
        mSpeechSynthesizer.setAppId("YOUR_APP_ID");
        mSpeechSynthesizer.setApiKey("YOUR_API_KEY", "YOUR_SECRET_KEY");
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, "0");
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_MIX_MODE, SpeechSynthesizer.MIX_MODE_HIGH_SPEED_SYNTHESIZE_WIFI);

        // The auth result is only logged; initTts runs whatever it reports.
        AuthInfo authInfo = mSpeechSynthesizer.auth(TtsMode.MIX);
        mSpeechSynthesizer.setStereoVolume(1.0f, 1.0f);
        
		// 初始化tts，混合合成模式
		mSpeechSynthesizer.initTts(TtsMode.MIX);
		
		Log.e("======initialize:" + authInfo);
		
        // The saved settings override the speaker "0" set above, so the stored voice wins.
        initValue();
    }
    
    /**
     * After this, the next setter or speak runs the full initialize again, including the asset
     * copies.
     */
    public static void release() {
        if(mSpeechSynthesizer != null) {
            mSpeechSynthesizer.release();
            mSpeechSynthesizer = null;
        }
    }
    
    private static void initValue() {
        TtsSettingHelper.getInstance();
        // Kept in a static field; the setters below depend on it being set by initialize.
        setting = TtsSettingHelper.getInstance();
        
        if(mSpeechSynthesizer != null) {
            mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, setting.getSpeaker());
            // Speaker "0" selects the female model and any other value the male one, the same rule
            // setSpeaker uses.
            mSpeechSynthesizer.loadModel("0".equals(setting.getSpeaker()) ? SPEECH_FEMALE_MODEL_PATH : SPEECH_MALE_MODEL_PATH, null);
            mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_VOLUME, setting.getVolume());
            mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEED, setting.getSpeed());
        }
    }

    /**
     * Applies the value to the live synthesizer and persists it, so initValue restores it on the
     * next initialize.
     */
    public static void setSpeaker(String value) {
        if(mSpeechSynthesizer == null) {
            initialize();
        }
        if(mSpeechSynthesizer != null) {
            mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, value);
            mSpeechSynthesizer.loadModel("0".equals(value) ? SPEECH_FEMALE_MODEL_PATH : SPEECH_MALE_MODEL_PATH, null);
        }
        setting.setSpeaker(value);
    }
    
    public static void setVolume(String value) {
        if(mSpeechSynthesizer == null) {
            initialize();
        }
        if(mSpeechSynthesizer != null) {
            mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_VOLUME, value);
        }
        setting.setVolume(value);
    }
    
    public static void setSpeed(String value) {
        if(mSpeechSynthesizer == null) {
            initialize();
        }
        if(mSpeechSynthesizer != null) {
            mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEED, value);
        }
        setting.setSpeed(value);
    }
    
    public static void speak(String text) {
        if(mSpeechSynthesizer == null) {
            initialize();
        }
        if(mSpeechSynthesizer != null && !TextUtils.isEmpty(text)) {
            // Stops any current output first, so the newest text replaces it.
            mSpeechSynthesizer.stop();
            // 超过一分钟未播报时先播放提示音
            if((System.currentTimeMillis() - lastPlayTime) > 60000) {
                // Example: if the last speech finished at t, a call at t+61 s plays the chime and
                // then the text, while a call at t+30 s speaks at once.
                playDing(text);
            }else {
                mSpeechSynthesizer.speak(text);
            }
        }
    }
    
    /**
     * The text is spoken only from the completion callback, after the chime ends. If the player
     * cannot be created or started, the exception is logged and the text is not spoken.
     */
    private static void playDing(final String text) {
        try {
            MediaPlayer mMediaPlayer = MediaPlayer
                    .create(ApplicationInit.baseContext, R.raw.ding);
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                    // Checked again because release may have cleared the synthesizer while the
                    // chime played.
                    if(mSpeechSynthesizer != null && !TextUtils.isEmpty(text)) {
                        mSpeechSynthesizer.speak(text);
                    }
                }
            });
            mMediaPlayer.start();
        }catch (Exception e) {
            Log.e(e);
        }
    }
    
    /**
     * distance / 1000 and speed * 3.6 convert metres to kilometres and m/s to km/h; for example,
     * speed 5 gives "18.0". naviType 0 says the distance first, and any other value says the
     * duration first.
     */
    public static void playTts(int naviType, double distance, double time, double speed) {
        String dText = getDistanceStr(distance);
        String tText = getDurationStr(time);
        String sText = MathUtils.formatDouble(speed * 3.6, new DecimalFormat("#0.0"));
        // The distance text always has its unit appended. The duration is empty for time ≤ 0 or
        // under about 30 s, and then nothing is spoken.
        if(TextUtils.isEmpty(dText) || TextUtils.isEmpty(tText) || TextUtils.isEmpty(sText))
        	return;
        String text = "";
        if(naviType == 0) {
            text = "骑行"+dText+"，骑行时间"+tText+"，均速"+sText;
        }else {
            text = "骑行时间"+tText+"，骑行"+dText+"，均速"+sText;
        }
        speak(text);
    }
    
    private static String getDistanceStr(double length) {
        return MathUtils.formatDouble(length / 1000, new DecimalFormat("#0.0")) + "公里"; 
    }

    private static String getDurationStr(double time) {
        String str = "";
        if(time > 0) {
            long totalSeconds = (long) time;
            // 四舍五入到整分钟
            long round = 60;
            // Rounds to the nearest minute, with an exact half rounding down. 150 s gives 150 % 60
            // = 30, which rounds down to 120 (2 min). 151 s rounds up to 180 (3 min). 3700 s has a
            // remainder of 40, giving 3720, which is 1 hour 2 minutes.
            if( time % round > round / 2) {
                totalSeconds =  (totalSeconds / round + 1) * round;
            }else {
                totalSeconds =  (totalSeconds / round) * round;
            }
            long hour = totalSeconds / (60 * 60);
            long minute = (totalSeconds % (60 * 60)) / 60;
            // Zero parts are left out, so 3600 s yields hours only and 0 yields an empty string.
            str = (hour > 0 ? hour+"小时" : "") + (minute > 0 ? minute+"分" : "");
        }
        return str;
    }
    /**
     * Only logs, except that speech start and finish stamp lastPlayTime.
     */
    private static SpeechSynthesizerListener mSpeechSynthesizerListener = new SpeechSynthesizerListener() {
        
        @Override
        public void onSynthesizeStart(String utteranceId) {
        	Log.e("======onSynthesizeStart:"+utteranceId);
        }
        
        @Override
        public void onSynthesizeDataArrived(String utteranceId, byte[] data, int progress) {
        	Log.e("======onSynthesizeDataArrived:"+utteranceId);
        }
        
        @Override
        public void onSynthesizeFinish(String utteranceId) {
        	Log.e("======onSynthesizeFinish:"+utteranceId);
        }
        
        @Override
        public void onSpeechStart(String utteranceId) {
        	Log.e("======onSpeechStart:"+utteranceId);
            lastPlayTime = System.currentTimeMillis();
        }
        
        @Override
        public void onSpeechProgressChanged(String utteranceId, int progress) {
        	Log.e("======onSpeechProgressChanged:"+utteranceId);
        }
        
        @Override
        public void onSpeechFinish(String utteranceId) {
        	Log.e("======onSpeechFinish:"+utteranceId);
            // Stamping at finish as well means the one-minute gap is measured from the end of the
            // last speech.
            lastPlayTime = System.currentTimeMillis();
        }
        
        @Override
        public void onError(String utteranceId, SpeechError error) {
        	Log.e("======onError:"+utteranceId);
        }
    };
}
