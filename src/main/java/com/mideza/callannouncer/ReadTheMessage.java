/*
 * Speaks the static spokenText through a text-to-speech engine and then stops itself. Each start
 * shuts down any earlier engine and creates a new one. onInit then picks the locale, pitch and
 * rate from stored settings and queues the text. When that utterance completes, the callback stops
 * the service, and onDestroy releases the engine. The class extends this package's Service class,
 * but its onCreate does not call up to it, so none of that class's receiver or thread is set up
 * here.
 */
package com.mideza.callannouncer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

public class ReadTheMessage extends Service implements TextToSpeech.OnInitListener,
    TextToSpeech.OnUtteranceCompletedListener {
private TextToSpeech mTts;
/**
 * Written by MainRecsss just before it starts this service, and read only in onInit.
 */
public static String spokenText;
double pitch = 0.0;
double speechRate = 0.0;

@Override
public void onCreate() {

}

@Override
public int onStartCommand(Intent intent, int flags, int startId) {

		// A new engine is created on every start, and the previous one is shut down. Speaking
		// happens in onInit, not here.
		if (mTts != null) mTts.shutdown();
		mTts = new TextToSpeech(this, this);
	return START_STICKY;
}

@Override
public void onInit(int status) {
	  SharedPreferences local_name  = getApplicationContext() .getSharedPreferences("LOC_NAME_SMS", MODE_PRIVATE);
	  // The language label defaults to "US". A label that matches none of the six leaves result at
	  // 0, which passes the check below, so the engine keeps its current locale and still speaks.
	  String language = local_name.getString("local_language_sms", "US");
	  
	  SharedPreferences speech  = getApplicationContext() .getSharedPreferences("SPEECH", MODE_PRIVATE);
	  int speed_val = speech.getInt("speech", 10);
	  SharedPreferences pitch_prefs  = getApplicationContext() .getSharedPreferences("PITCH", MODE_PRIVATE);
	  int pitch_val = pitch_prefs.getInt("pitch", 10);
    if (status == TextToSpeech.SUCCESS) {


			int result = 0;

			if (language.matches("US")) {
				result = mTts.setLanguage(Locale.US);
			}

			if (language.matches("UK")) {

				result = mTts.setLanguage(Locale.UK);

			}
			if (language.matches("CANADA")) {

				result = mTts.setLanguage(Locale.CANADA);
			}
			if (language.matches("GERMAN")) {

				result = mTts.setLanguage(Locale.GERMAN);
			}
			if (language.matches("FRANCE")) {

				result = mTts.setLanguage(Locale.FRANCE);
			}
			if (language.matches("ITALIAN")) {

				result = mTts.setLanguage(Locale.ITALIAN);
			}
        if (result == TextToSpeech.LANG_MISSING_DATA
            || result == TextToSpeech.LANG_NOT_SUPPORTED) {
            return;
        }
        // Stored slider values map to multipliers: the default 10 gives (10 + 1) / 10 = 1.1, and 0
        // gives 0.1.
        pitch = (double) (pitch_val + 1) / 10;
        speechRate = (double) (speed_val + 1) / 10;
        mTts.setPitch((float) pitch);
        mTts.setSpeechRate((float) speechRate);
        // QUEUE_ADD appends this text after anything the engine is already saying. The utterance
        // id lets the engine report it done to onUtteranceCompleted.
        mTts.setOnUtteranceCompletedListener(this);
        mTts.speak(spokenText, TextToSpeech.QUEUE_ADD, null, "spokenText");

    } 
}

@Override
public IBinder onBind(Intent arg0) {
    return null;
}

@Override
public void onUtteranceCompleted(String uttId) {
    stopSelf();
}

@Override
public void onDestroy() {
    if (mTts != null) {
        mTts.stop();
        mTts.shutdown();
    }

    super.onDestroy();
}

}
