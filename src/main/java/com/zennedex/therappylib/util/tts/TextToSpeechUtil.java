/*
 * Creates TextToSpeech engines and speaks text with them. createTextToSpeech prefers the Google
 * engine package when it is installed. speakText rewrites the text, then picks the Bundle-based or
 * HashMap-based speak call by SDK level.
 */
package com.zennedex.therappylib.util.tts;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;

import com.zennedex.therappylib.util.Log;

import java.util.HashMap;
import java.util.Map;

public class TextToSpeechUtil {

    private static final String GOOGLE_TTS_PACKAGE = "com.google.android.tts";
    private static final String TAG = "TextToSpeechUtil";

    public static TextToSpeech createTextToSpeech(Context context, TextToSpeech.OnInitListener initListener) {
        TextToSpeech textToSpeech;
        final PackageManager packageManager = context.getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, which falls
            // back to the default engine; initListener is passed either way.
            packageManager.getPackageInfo(GOOGLE_TTS_PACKAGE, 0);
            Log.d(TAG, "createTextToSpeech: Google TTS engine founded");
            textToSpeech = new TextToSpeech(context, initListener, GOOGLE_TTS_PACKAGE);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            textToSpeech = new TextToSpeech(context, initListener);
        }
        return textToSpeech;
    }

    public static void speakText(String text, TextToSpeech textToSpeech) {
        // Lowercasing first lets the respelling match any case: "Polish nails" becomes "paw-lish
        // nails", and "polished" becomes "paw-lished".
        final String ttsText = text.toLowerCase().replaceAll("polish", "paw-lish");
        HashMap<String, String> params = new HashMap<String, String>();

        // Audio goes to the music stream, and every utterance uses the same fixed ID, so progress
        // callbacks can't tell utterances apart.
        params.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_MUSIC));
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "SOME MESSAGE");

        Bundle bundle = convertParamsHashMaptoBundle(params);
        bundle.putString(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_MUSIC));
        bundle.putString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "SOME MESSAGE");

        // Both paths use QUEUE_FLUSH, which drops anything still queued on the engine.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            textToSpeech.speak(ttsText, TextToSpeech.QUEUE_FLUSH, bundle, params.get(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID));
        } else {
            textToSpeech.speak(String.valueOf(ttsText), TextToSpeech.QUEUE_FLUSH, params);
        }

    }

    private static Bundle convertParamsHashMaptoBundle(HashMap<String, String> hashMap) {
        // Convert the HashMap params to a Bundle for the Bundle-based speak call.
        Bundle params = new Bundle();
        if ((hashMap != null) && !hashMap.isEmpty()) {

            copyStringParam(params, hashMap, TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID);
            copyStringParam(params, hashMap, TextToSpeech.Engine.KEY_FEATURE_NETWORK_SYNTHESIS);
            copyStringParam(params, hashMap, TextToSpeech.Engine.KEY_FEATURE_EMBEDDED_SYNTHESIS);

            // This loop copies every entry, so the bundle holds the whole map whatever the three
            // key-by-key copies above found.
            for (Map.Entry<String, String> item : hashMap.entrySet()) {

                params.putString(item.getKey(), item.getValue());

            }

        }
        return params;
    }

    private static void copyStringParam(Bundle bundle, HashMap<String, String> params, String key) {
        String value = params.get(key);
        if (value != null) {
            bundle.putString(key, value);
        }
    }
}
