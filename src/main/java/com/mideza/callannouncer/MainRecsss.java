/*
 * Announces incoming SMS messages by voice. On the SMS_RECEIVED broadcast it joins the bodies of
 * all PDUs and looks the sender up in contacts. When the SMS switch and the lookup allow it, it
 * builds a sentence from the stored start and end phrases, with the message text if that option is
 * on, repeated one to three times. It puts that sentence in ReadTheMessage.spokenText and then
 * starts that service. The static name_found flag carries each lookup's result from getContactName
 * to onReceive, so a lookup must run before the flag is tested.
 */
package com.mideza.callannouncer;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.SmsMessage;
import android.util.Log;

public class MainRecsss extends BroadcastReceiver {
    /**
     * Static, so every instance of this receiver shares it; onReceive clears it after each
     * announcement branch.
     */
    static boolean name_found = false;
    /**
     * Recreated for each SMS_RECEIVED broadcast, so text from earlier messages is never carried
     * into a new one.
     */
    StringBuilder messageBuilder;

    @Override
    public void onReceive(final Context context, Intent intent) {
        String msg_from = null;
        String msgBody = null;
		// Each setting lives in its own preferences file. The switches hold the strings "true" or
		// "false", not booleans. An unset switch reads as an empty string, which never matches
		// "true", so announcements stay off until one is stored.
		SharedPreferences swith_on_off = context.getSharedPreferences(
				"TRUN_SWITCH_SMS", Context.MODE_PRIVATE);
		String swith_on_off_str = swith_on_off.getString("turn_switch_sms",
				"");

        SharedPreferences swith_on_off_con = context.getSharedPreferences(
                "TRUN_SWITCH_CONTENT", Context.MODE_PRIVATE);
        String swith_on_off_str_con = swith_on_off_con.getString("turn_switch_content",
                "");

        // The repeat label defaults to "1 Time", and the start and end phrases default to "SMS
        // Received from" and "Over".
        SharedPreferences repeat_type = context.getSharedPreferences(
                "REPEAT_TYPE", Context.MODE_PRIVATE);
        String repeat_type_str = repeat_type.getString("repeat_type",
                "1 Time");

        SharedPreferences st_name_sms = context.getSharedPreferences(
                "START_NAME_SMS", Context.MODE_PRIVATE);
        String s_name_str = st_name_sms.getString("Start_name_sms",
                "SMS Received from");

        SharedPreferences end_name_sms = context.getSharedPreferences(
                "END_NAME_SMS", Context.MODE_PRIVATE);
        String e_name_str = end_name_sms.getString("End_name_sms",
                "Over");

		// Only the SMS_RECEIVED action is handled; for any other action the receiver does nothing.
		if (intent.getAction().equals(
				"android.provider.Telephony.SMS_RECEIVED")) {

			Bundle bundle = intent.getExtras();

			messageBuilder = new StringBuilder();

			// Any exception thrown by the parsing, the lookups or the service start is caught and
			// ignored, so a failure ends this broadcast without any speech.
			try {
                if (bundle != null) {

                    // A multipart SMS arrives as several PDUs. Their bodies are appended to
                    // messageBuilder in PDU order, and msgBody then takes the whole text; msg_from
                    // keeps the last part's sender.
                    Object[] pdus = (Object[]) bundle.get("pdus");

                    SmsMessage[] msgs = new SmsMessage[pdus.length];

                    Log.d("Hallwo this is log", "okay working ");
                    for (int i = 0; i < msgs.length; i++) {

                        msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                        msg_from = msgs[i].getOriginatingAddress();
                        msgBody = msgs[i].getMessageBody();

                        messageBuilder.append(msgBody);
                    }
                    msgBody = messageBuilder.toString();

						// sets name_found for the sender lookup
						getContactName(context, msg_from);
				// The lookup above runs even when the SMS switch is off. In that case name_found
				// is not cleared here, and the next lookup overwrites it.
				if (swith_on_off_str.matches("true")) {

					// name_found comes from the lookup call just above. False means no contact
					// matched and the unknown-number option is off, so nothing is spoken.
					if (name_found) {

                        // With the content switch set to "true" the message text is read out;
                        // otherwise only the phrases and the name are spoken.
                        if (swith_on_off_str_con.matches("true")) {

                            // String.matches must match the whole label, so "1 Time" behaves like
                            // equals here, and at most one of the three repeat branches runs.
                            if (repeat_type_str.matches("1 Time")) {
                                // msgBody is the text of all parts. With the defaults, "Hi"
                                // from a contact <name> reads "SMS Received from <name> and
                                // content is : Hi Over".
                                ReadTheMessage.spokenText = s_name_str
                                        + " " + getContactName(context, msg_from)
                                        + " and content is : " + msgBody + " " + e_name_str;
                            }
                            // Each getContactName call queries contacts again and rewrites
                            // name_found. The repeats are the same text joined by newlines.
                            if (repeat_type_str.matches("2 Time")) {
                                ReadTheMessage.spokenText = s_name_str
                                        + " " + getContactName(context, msg_from)
                                        + " and content is : " + msgBody + " " + e_name_str
                                        + "\n" + s_name_str
                                        + " " + getContactName(context, msg_from)
                                        + " and content is : " + msgBody + " " + e_name_str;
                            }
                            if (repeat_type_str.matches("3 Time")) {
                                ReadTheMessage.spokenText = s_name_str
                                        + " " + getContactName(context, msg_from)
                                        + " and content is : " + msgBody + " " + e_name_str + "\n" +
                                        s_name_str
                                        + " " + getContactName(context, msg_from)
                                        + " and content is : " + msgBody + " " + e_name_str
                                        + "\n" + s_name_str
                                        + " " + getContactName(context, msg_from)
                                        + " and content is : " + msgBody + " " + e_name_str;
                            }
                            // ReadTheMessage reads the static spokenText only when its engine is
                            // ready, so the text must be set before this call.
                            context.startService(new Intent(context, ReadTheMessage.class));
                        } else {

                            // Without content, the defaults give "SMS Received from <name> Over".
                            if (repeat_type_str.matches("1 Time")) {
                                ReadTheMessage.spokenText = s_name_str
                                        + " " + getContactName(context, msg_from)
                                        + " " +  e_name_str;
                            }
                            if (repeat_type_str.matches("2 Time")) {
                                ReadTheMessage.spokenText = s_name_str
                                        + " " + getContactName(context, msg_from)
                                        + " " + e_name_str
                                        + "\n" + s_name_str
                                        + " " + getContactName(context, msg_from)
                                        + " " + e_name_str;
                            }
                            if (repeat_type_str.matches("3 Time")) {
                                ReadTheMessage.spokenText = s_name_str
                                        + " " + getContactName(context, msg_from)
                                        + " " + e_name_str + "\n" +
                                        s_name_str
                                        + " " + getContactName(context, msg_from)
                                        + " " + e_name_str
                                        + "\n" + s_name_str
                                        + " " + getContactName(context, msg_from)
                                        + " " + e_name_str;
                            }
                            context.startService(new Intent(context, ReadTheMessage.class));
                        }

					}
					// A later lookup that gets a null cursor leaves the flag untouched, so
					// clearing it here keeps this message's result from carrying over.
					name_found = false;
				}
			}
			} catch (Exception e) {

			}

			
		}

	}

	/**
	 * Returns the display name of the first PhoneLookup match. If nothing matches and "ch_un_sms"
	 * is "true", it returns the stored unknown-number label, with "Unknown Number" as the default.
	 * Otherwise it returns null. It also sets name_found to whether the result is non-null, except
	 * that a null cursor returns early and leaves name_found as it was.
	 */
	public String getContactName(Context context, String phoneNumber) {
		ContentResolver cr = context.getContentResolver();
		// The PhoneLookup filter URI takes the encoded number as its last path segment and matches
		// it against the numbers stored in contacts.
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(phoneNumber));
		Cursor cursor = cr.query(uri, new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME },
						null, null, null);
		if (cursor == null) {
			return null;
		}
		String contactName = null;
		// Only the first matching row is read; if several contacts share the number, the others
		// are ignored.
		if (cursor.moveToFirst()) {
			contactName = cursor.getString(cursor
					.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
		}
		SharedPreferences ch_unn = context.getSharedPreferences("CH_UN_SMS", Context.MODE_PRIVATE);
		String ch_unn_str = ch_unn.getString("ch_un_sms", "");
		// When the unknown-number label is used it counts as found, so senders who are not in
		// contacts are announced as well.
		if (contactName == null && ch_unn_str.matches("true")) {
			SharedPreferences un_name = context.getSharedPreferences(
					"UN_NAME_SMS", Context.MODE_PRIVATE);
			contactName = un_name.getString("un_name_sms", "Unknown Number");
			name_found = true;
			cursor.close();
		} else {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (contactName == null) {
				name_found = false;
			}
			if (contactName != null) {
				name_found = true;
			}

		}

		return contactName;
	}

}
