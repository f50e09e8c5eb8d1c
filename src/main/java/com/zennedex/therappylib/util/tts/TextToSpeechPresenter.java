/*
 * Wraps one shared TextToSpeech engine behind a singleton: getInstance builds it on the first
 * call, then reapplies the listener, locale and rate on every call. The constructor gets an engine
 * from TextToSpeechUtil, whose asynchronous onInit applies the stored locale and rate and then
 * reports onTtsFinish. Utterance start, done and error are forwarded to the TtsListener. onSpeech
 * hands text to TextToSpeechUtil.speakText, and stop and onPause interrupt playback. onDestroy
 * clears the context and listeners but keeps the engine and the singleton.
 */
package com.zennedex.therappylib.util.tts;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.zennedex.therappylib.util.Log;
import com.zennedex.therappylib.util.base.BasePresenter;

import java.util.Locale;

public class TextToSpeechPresenter extends BasePresenter{
	private static final String TAG = "TextToSpeechPresenter";
	
	private ErrorListener mErrorListener;
	private TextToSpeech mTextToSpeech;
	private TextToSpeech.OnInitListener mInitListener;
	private Context mContext;
	private int mInitStatus;
	private TtsListener mTtsListener;
	private static TextToSpeechPresenter mInstance;
	private Locale mLocale;
	private float mRate;


	public static TextToSpeechPresenter getInstance(Context context, TtsListener ttsListener, Locale locale, float rate){

		if( mInstance == null ){
			mInstance = new TextToSpeechPresenter(context, locale, rate);
		}

		mInstance.setTtsListener(ttsListener);
		mInstance.setLocale(locale);
		mInstance.setRate(rate);

		return mInstance;
	}

	/**
	 * mLocale is stored even with no engine, so onInit can apply it later. When the engine answers
	 * LANG_NOT_SUPPORTED, it falls back to English and records that; when setLanguage throws, no
	 * fallback runs and mLocale keeps the requested locale.
	 */
	public void setLocale(Locale locale) {

		mLocale = locale;
		if(mTextToSpeech == null ){
			return;
		}

		int result = 0;
		boolean newCrashDiff = false;

		try {

			Log.d(TAG, "onInit: locale.getDefault = " + Locale.getDefault());
			Log.d(TAG, "onInit: ttsLocale = " + mLocale);
			result = mTextToSpeech.setLanguage(mLocale);

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			newCrashDiff = true;
			result = TextToSpeech.LANG_NOT_SUPPORTED;
		}

		if (result == TextToSpeech.LANG_NOT_SUPPORTED) {
			Log.d(TAG, "onInit: not supported language");

			if (!newCrashDiff) {
				mLocale = Locale.ENGLISH;
				mTextToSpeech.setLanguage(Locale.ENGLISH);
			}
		}


	}

	/**
	 * Unlike setLocale, this returns before storing the rate when there is no engine, so onInit
	 * keeps the older mRate.
	 */
	public void setRate(float rate) {

		if( mTextToSpeech == null ){
			return;
		}

		mRate = rate;
		mTextToSpeech.setSpeechRate(rate);

	}

	/**
	 * A null listener keeps the previous one, so getInstance can be called without replacing it.
	 */
	private void setTtsListener(TtsListener ttsListener){

		if( ttsListener != null ){
			mTtsListener = ttsListener;
		}

	}

	private TextToSpeechPresenter(Context context, Locale locale, float rate ){
		super();
		mInitListener = new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				mInitStatus = status;
				// After onDestroy clears mContext, a late init result is only recorded.
				if (mContext == null || mTextToSpeech == null) {
					return;
				}

				Log.d(TAG, "onInit: ");
				int result = 0;
				boolean newCrashDiff = false;


				try {

					Log.d(TAG, "onInit: locale.getDefault = " + Locale.getDefault());
					Log.d(TAG, "onInit: ttsLocale = " + mLocale);
					result = mTextToSpeech.setLanguage(mLocale);

				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					newCrashDiff = true;
					result = TextToSpeech.LANG_NOT_SUPPORTED;
				}

				mTextToSpeech.setSpeechRate(mRate);

				if (result == TextToSpeech.LANG_NOT_SUPPORTED) {
					Log.d(TAG, "onInit: not supported language");

					if (!newCrashDiff) {
						mTextToSpeech.setLanguage(Locale.ENGLISH);
					}
				}



				if (status == TextToSpeech.ERROR) {
					Log.d(TAG, "TextToSpeech onInit error status=" + status);
				}

				// onTtsFinish also signals that initialization ended, even when status is ERROR.
				if( mTtsListener != null ){
					mTtsListener.onTtsFinish();
				}



			}


		};
		mContext = context;
		mLocale = locale;
		mRate = rate;

		mTextToSpeech = TextToSpeechUtil.createTextToSpeech(mContext, mInitListener);
		// If onInit has recorded ERROR by this point, the engine is discarded, so onSpeech reports
		// onTtsError and setLocale and setRate become no-ops.
		if (mInitStatus == TextToSpeech.ERROR) {
			mTextToSpeech = null;

			return;
		}

		mTextToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
			@Override
			public void onStart(String utteranceId) {
				if(mTtsListener != null ){

					mTtsListener.onTtsStart();

				}
			}

			@Override
			public void onDone(String utteranceId) {
				if( mTtsListener != null ){

					mTtsListener.onTtsFinish();
				}
			}

			@Override
			public void onError(String utteranceId) {

				if( mTtsListener != null ){

					mTtsListener.onTtsFinish();
				}

			}
		});


	}

	private boolean isEnglish() {
		return Locale.getDefault().getLanguage().equals("en");
	}

	@Override
	public void onDestroy() {
		mContext = null;
		mInitListener = null;
		mTtsListener = null;
	}

	public void setErrorListener(ErrorListener errorListener) {
		mErrorListener = errorListener;
	}

	public void onSpeech(String text) {
		if (mTextToSpeech == null) {
			if (mErrorListener != null) {
				mErrorListener.onTtsError();
			}
			return;
		}

		// Text that arrives while the engine is speaking is dropped, not queued.
		if (mTextToSpeech.isSpeaking()) {
			return;
		}



		TextToSpeechUtil.speakText(text, mTextToSpeech);
		Log.d(TAG, "onSpeech: ");
	}

	public void stop() {

		if( mTextToSpeech == null ){
			return;
		}

		mTextToSpeech.stop();
	}

	@Override
	public void onPause() {
		super.onPause();

		if( mTextToSpeech != null ){
			mTextToSpeech.stop();
		}
	}

	public interface ErrorListener {
		void onTtsError();
	}

	public interface TtsListener {
		void onTtsFinish();
		void onTtsStart();
	}
	public interface TtsSpeech{
		void speakText(String text);
	}
}
