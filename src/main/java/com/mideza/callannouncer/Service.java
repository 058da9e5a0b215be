/*
 * Announces ringing calls by voice while this service runs, through a phone-state receiver that it
 * registers at runtime. When the phone rings, CallBr looks up the caller and builds "<start
 * phrase> <name> <end phrase>". If the lookup yields a contact or the unknown-number label, CallBr
 * creates a speech engine. The engine's onInit sets the locale, while a separate thread waits two
 * seconds and passes one to three copies of the text to speakOut, which applies the stored pitch
 * and rate. The static name_found flag links getContactName to the caller's test. onDestroy
 * unregisters the receiver and shuts down the engine and the thread.
 */
package com.mideza.callannouncer;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Process;
import android.provider.ContactsContract;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import java.util.Locale;

public class Service extends android.app.Service {
	private static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
	private static final String ACTION_IN = "android.intent.action.PHONE_STATE";
	Context context;
	private TextToSpeech tts;
	String speechText;
	/**
	 * Static and separate from MainRecsss.name_found; getContactName sets it, and CallBr clears it
	 * after each ring.
	 */
	static boolean name_found = false;
	double pitch = 0.0;
	double speechRate = 0.0;
	/**
	 * Kept so that a restart or onDestroy can unregister the receiver that is currently
	 * registered.
	 */
	private CallBr br_call;
	private HandlerThread thread;
	
	/**
	 * Same lookup as MainRecsss.getContactName, but it reads the call-side keys "CH_UN"/"ch_un"
	 * and "UN_NAME"/"un_name". A null cursor returns null without touching name_found.
	 */
	public String getContactName(Context context, String phoneNumber) {
		ContentResolver cr = context.getContentResolver();
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(phoneNumber));
		Cursor cursor = cr.query(uri, new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME },
						null, null, null);
		if (cursor == null) {
			return null;
		}
		String contactName = null;
		// Only the first matching row is read; any other contacts with the same number are
		// ignored.
		if (cursor.moveToFirst()) {
			contactName = cursor.getString(cursor
					.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
		}
	
			// Unlike the SMS version, these settings are read through the application context
			// instead of the context passed in.
			SharedPreferences ch_unn = getApplicationContext().getSharedPreferences("CH_UN", MODE_PRIVATE);
			   String ch_unn_str= ch_unn.getString("ch_un", "");
			   if(contactName == null && ch_unn_str.matches("true")){
			   SharedPreferences un_name  = getApplicationContext() .getSharedPreferences("UN_NAME", MODE_PRIVATE);
			   contactName = un_name.getString("un_name", "Unknown Number");
			   name_found =true;
			   cursor.close();
	
			    }else{
			        if (cursor != null && !cursor.isClosed()) {
			            cursor.close();
			           
			        }
			        if(contactName ==null){ 
			        	name_found = false;
			        }
			        if(contactName !=null){ 
			        	name_found = true;
			        }
			       
			    }

		
		
		return contactName;
	}

	@Override
	public void onCreate() {
	
		// Runs at background priority; it is started here and quit in onDestroy.
		thread=new HandlerThread("Service", Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onDestroy() {
		Log.d("service", "destroy");
		// Unregistering here ends call announcements once the service stops. The null checks cover
		// a service that is destroyed before it is ever started.
		if (br_call != null) unregisterReceiver(br_call);
		if (tts != null) tts.shutdown();
		if (thread != null) thread.quit(); // ReadTheMessage, a subclass, never starts one

		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		IntentFilter intentFilter= new IntentFilter();
		intentFilter.addAction(ACTION_IN);

		if (br_call != null) unregisterReceiver(br_call);
		br_call = new CallBr();
		// The receiver is registered at runtime, so calls are announced only while this service is
		// running. A restart replaces the one registered before.
		this.registerReceiver(br_call, intentFilter);

		// START_STICKY asks the system to recreate the service after it is killed, which runs
		// onStartCommand again and registers a fresh receiver.
		return START_STICKY;
	}

	/**
	 * An inner class, so it can reach the service's settings, speech engine and speakOut. Its
	 * fields hold the values from the latest broadcast.
	 */
	public class CallBr extends BroadcastReceiver implements
			TextToSpeech.OnInitListener {
		Bundle bundle;
		String state;
		String inCall;

		@Override
		public void onReceive(final Context context, Intent intent) {
	
			SharedPreferences authentication = getApplicationContext()
					.getSharedPreferences("AUTHENTICATION_FILE_NAME", MODE_PRIVATE);
		   // The repeat label is read from the "AUTHENTICATION_FILE_NAME" file, where call_setting
		   // stores the chosen entry label; it defaults to "1 Time".
		   final String repeatType = authentication.getString("Authentication_Id", "1 Time");
		  
			SharedPreferences start_name = getApplicationContext()
					.getSharedPreferences("START_NAME", MODE_PRIVATE);
			 String s_name = start_name.getString("Start_name", "Call From");
			SharedPreferences end_name = getApplicationContext()
					.getSharedPreferences("END_NAME", MODE_PRIVATE);
			 String e_name = end_name.getString("End_name", "Over");
	        
			
		if (intent.getAction().equals(ACTION_IN)) {
				bundle = intent.getExtras();
				if (bundle == null) {
            return;
        }
		
					state = bundle.getString(TelephonyManager.EXTRA_STATE);

					 // Only the ringing state is announced; other phone states are ignored.
					 if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
					inCall = bundle.getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
						 // speechText must be built before name_found is tested, because
						 // getContactName sets name_found. With the defaults it reads "Call From
						 // <name> Over".
						 speechText = s_name
								+ " "
								+ getContactName(context, inCall)
								+ " " + e_name;
						if (name_found){
							// Each ring creates a new engine and shuts the previous one down. onInit
							// sets the language, and the timer thread speaks after a fixed two-second
							// delay.
							if (tts != null) tts.shutdown();
							tts = new TextToSpeech(Service.this, this);
							// gives the TTS engine time to initialise before speaking
							final Thread timerThread = new Thread() {
							@Override
							public void run() {
								try {
									sleep(2000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								} finally {
									// "2 Time" speaks two copies joined by a newline, and any other
									// label speaks nothing. Because this sits in finally, it still
									// runs if the sleep is interrupted.
									if (repeatType.matches("1 Time")) {
										speakOut(speechText);
									}
									if (repeatType.matches("2 Time")) {

										speakOut(speechText + "\n" + speechText );
									}
									if (repeatType.matches("3 Time")) {

										speakOut(speechText + "\n" + speechText + "\n" + speechText);
									}
								}

							}
						};
						timerThread.start();
						}
						// Cleared after every ring, whether or not a name was found.
						name_found = false;
				}
		}

		}

		@Override
		public void onInit(int status) {
			 SharedPreferences local_name  =
				         getApplicationContext() 
				         .getSharedPreferences( 
				         "LOC_NAME", MODE_PRIVATE);
				       String language = local_name.getString("local_language", "US");
			// Unlike ReadTheMessage, an unavailable language is only logged here, and speakOut
			// still speaks once the timer fires.
			if (status == TextToSpeech.SUCCESS) {
				int result = 0;
				
				if (language.matches("US")) {
					result = tts.setLanguage(Locale.US);
				}

				if (language.matches("UK")) {

					result = tts.setLanguage(Locale.UK);

				}
				if (language.matches("CANADA")) {

					result = tts.setLanguage(Locale.CANADA);
				}
				if (language.matches("GERMAN")) {

					result = tts.setLanguage(Locale.GERMAN);
				}
				if (language.matches("FRANCE")) {

					result = tts.setLanguage(Locale.FRANCE);
				}
				if (language.matches("ITALIAN")) {

					result = tts.setLanguage(Locale.ITALIAN);
				}
				if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
					Log.e("TTS", "This Language is not supported");
				}
			} else {
				Toast.makeText(getBaseContext(), "TTS Engine Initilization Failed!", Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Called from the timer thread. Pitch and rate are read again on each call and mapped as
	 * (value + 1) / 10, so the default 10 gives 1.1. QUEUE_ADD places the text after any speech
	 * already queued on the current engine.
	 */
	public void speakOut(String s) {

	   SharedPreferences speech  = getApplicationContext() .getSharedPreferences("SPEECH", MODE_PRIVATE);
		  int speed_val = speech.getInt("speech", 10);
		  SharedPreferences pitch_prefs  = getApplicationContext() .getSharedPreferences("PITCH", MODE_PRIVATE);
		  int pitch_val = pitch_prefs.getInt("pitch", 10);
		  pitch = (double) (pitch_val + 1) / 10;
	      speechRate = (double) (speed_val + 1) / 10;
	      tts.setPitch((float) pitch);
	      tts.setSpeechRate((float) speechRate);
	      tts.speak(s, TextToSpeech.QUEUE_ADD, null);
	}
	
}
