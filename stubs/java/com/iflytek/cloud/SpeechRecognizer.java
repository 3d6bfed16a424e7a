package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the iFlytek dictation recognizer. The cloud engine is not rebuilt, and no audio is
 * recognized: what the user "said" is taken from the system property iflytek.speech.text. A
 * listening session reports begin and end of speech on the main thread, then the text as one
 * dictation result (JSON with one "ws" entry per word, each with its candidate "w" in "cw"), or,
 * when nothing was said, error 10118 (no speech). stopListening ends the session at once.
 */
public class SpeechRecognizer {
	public static final int ERROR_NO_MATCH = 10118;
	private static final long SPEECH_MS = 1500;

	private final Map<String, String> mParams = new HashMap<String, String>();
	private final Map<String, String> mLexicons = new HashMap<String, String>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private RecognizerListener mListener = null;

	private final Runnable mFinish = new Runnable() {
		public void run() {
			finishSession();
		}
	};

	public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
		SpeechRecognizer recognizer = new SpeechRecognizer();
		if (listener != null) {
			listener.onInit(0);
		}
		return recognizer;
	}

	public boolean setParameter(String key, String value) {
		mParams.put(key, value);
		return true;
	}

	public int updateLexicon(String name, String content, LexiconListener listener) {
		mLexicons.put(name, content);
		if (listener != null) {
			listener.onLexiconUpdated(name, null);
		}
		return 0;
	}

	public synchronized int startListening(final RecognizerListener listener) {
		mHandler.removeCallbacks(mFinish);
		mListener = listener;
		mHandler.post(new Runnable() {
			public void run() {
				listener.onBeginOfSpeech();
			}
		});
		mHandler.postDelayed(mFinish, SPEECH_MS);
		return 0;
	}

	public synchronized void stopListening() {
		if (mListener != null) {
			mHandler.removeCallbacks(mFinish);
			mHandler.post(mFinish);
		}
	}

	private void finishSession() {
		RecognizerListener listener;
		synchronized (this) {
			listener = mListener;
			mListener = null;
		}
		if (listener == null) {
			return;
		}
		listener.onEndOfSpeech();
		String text = System.getProperty("iflytek.speech.text", "").trim();
		if (text.length() == 0) {
			listener.onError(new SpeechError(ERROR_NO_MATCH, "no speech"));
			return;
		}
		try {
			JSONArray ws = new JSONArray();
			for (String word : text.split("\\s+")) {
				JSONObject cw = new JSONObject().put("w", word).put("sc", 0);
				ws.put(new JSONObject().put("cw", new JSONArray().put(cw)));
			}
			listener.onResult(new RecognizerResult(new JSONObject().put("sn", 1).put("ls", true).put("ws", ws).toString()), true);
		} catch (JSONException e) {
			listener.onError(new SpeechError(ERROR_NO_MATCH, e.getMessage()));
		}
	}
}
