/*
 * Settings screen for SMS announcements that loads its preferences from an XML resource and
 * attaches a change listener to each of eight of them. Every listener copies the new choice, as a
 * string, into its own private SharedPreferences file under a fixed key, so other code can read
 * each setting separately. The three switch listeners work out the new state by inverting the
 * value still held in the default preferences, and also update public static flags. Every listener
 * returns true, so the framework also saves the value in the default preferences after the
 * listener runs.
 */
package com.mideza.callannouncer;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

/**
 * Nothing is restored from storage into the static fields here, so after a process restart they
 * hold their initial values until a switch changes.
 */
public class sms_setting extends PreferenceActivity {
    /**
     * Static flags shared with other classes; each starts true and is changed only by its switch
     * listener below.
     */
    public static  boolean call_on_off = true;
    public static  boolean un_on_off = true;
    public static  boolean content_on_off = true;

    /**
     * Set only by the SMS on/off listener, as a copy of call_on_off; the unknown-caller switch
     * leaves it alone.
     */
    public static boolean un_on;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the findPreference calls, which return null for keys not in the loaded
        // hierarchy, making the listener setup below throw.
        addPreferencesFromResource(R.xml.sms_perference);

        /*-------------------- turn On OFF------------*/
        final Preference chck = findPreference("turn_on_off_switch_sms");
        chck.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The stored value is still the old one here, so the new state is its inverse
                SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences (getApplicationContext());
                String c_on_off;
                // The screen stores its default (off) when it opens, so the first change records
                // "true".
                if(myPrefs.getBoolean("turn_on_off_switch_sms", true)){
                    sms_setting.call_on_off = false;
                    c_on_off = "false";
                } else{
                    sms_setting.call_on_off = true;
                    c_on_off = "true";
                }
                // Stored as the text "true" or "false" rather than a boolean, so readers of this
                // file must compare strings.
                SharedPreferences pref=getSharedPreferences("TRUN_SWITCH_SMS",getBaseContext().MODE_PRIVATE);
                SharedPreferences.Editor e=pref.edit();
                e.putString("turn_switch_sms",c_on_off);
                // apply writes to disk in the background, so the listener returns without waiting
                // for the write.
                e.apply();
                 sms_setting.un_on = sms_setting.call_on_off;
                return true;
            }});

        /*--------------Content on---------*/
        final Preference content_on_off = findPreference("turn_on_off_content_sms");
        content_on_off.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences (getApplicationContext());
                String c_on_off;
                // If the key was never stored, getBoolean falls back to true, so this branch is
                // taken and "false" is recorded.
                if(myPrefs.getBoolean("turn_on_off_content_sms", true)){
                    sms_setting.content_on_off = false;
                    c_on_off = "false";
                } else{
                    sms_setting.content_on_off = true;
                    c_on_off = "true";
                }
                // Kept in its own file, separate from the master switch's file.
                SharedPreferences pref=getSharedPreferences("TRUN_SWITCH_CONTENT",getBaseContext().MODE_PRIVATE);
                SharedPreferences.Editor e=pref.edit();
                e.putString("turn_switch_content",c_on_off);
                e.apply();
                return true;
            }});

        final ListPreference list = (ListPreference) findPreference("repeatType_sms");
        list.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Maps the chosen value to its position in the entry values; a value not in the
                // list gives -1.
                int index = list.findIndexOfValue(newValue.toString());

                // On -1 nothing is written to the private file, yet true is still returned, so the
                // default preferences keep the new value anyway.
                if (index != -1) {
                    SharedPreferences pref=getSharedPreferences("REPEAT_TYPE",getBaseContext().MODE_PRIVATE);
                    SharedPreferences.Editor e=pref.edit();
                    // Saves the visible label rather than the stored value, e.g. choosing the
                    // value at index 1 writes the text of the entry at index 1.
                    e.putString("repeat_type",list.getEntries()[index].toString());
                    e.apply();
                }
                return true;
            }
        });

        final EditTextPreference strting_text = (EditTextPreference)
                findPreference("starting_text_sms");
        strting_text.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                SharedPreferences pref=getSharedPreferences("START_NAME_SMS",getBaseContext().MODE_PRIVATE);
                SharedPreferences.Editor e=pref.edit();
                // The typed text is saved as given, so an empty field is stored as an empty
                // string.
                e.putString("Start_name_sms",newValue.toString());
                e.apply();
                return true;
            }
        });

        final EditTextPreference end_text = (EditTextPreference)
                findPreference("ending_text_sms");
        end_text.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                SharedPreferences pref=getSharedPreferences("END_NAME_SMS",getBaseContext().MODE_PRIVATE);
                SharedPreferences.Editor e=pref.edit();
                e.putString("End_name_sms",newValue.toString());
                e.apply();
                return true;
            }
        });


        final EditTextPreference un_text = (EditTextPreference)
                findPreference("unknown_text_sms");
        un_text.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Same pattern as the start and end texts, for the text used for unknown senders.
                SharedPreferences pref=getSharedPreferences("UN_NAME_SMS",getBaseContext().MODE_PRIVATE);
                SharedPreferences.Editor e=pref.edit();
                e.putString("un_name_sms",newValue.toString());
                e.apply();
                return true;
            }
        });


        final Preference chck_un = findPreference("unknown_turn_sms");
        chck_un.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String c_on_off;

                SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences (getApplicationContext());
                // Same inversion as the other switches: a stored true, or a missing key, means the
                // switch is turning off.
                if(myPrefs.getBoolean("unknown_turn_sms", true)){
                    sms_setting.un_on_off = false;
                    c_on_off = "false";
                }
                else {
                    sms_setting.un_on_off = true;
                    c_on_off = "true";
                }
                // Only this file and un_on_off are updated; the master flag un_on is untouched.
                SharedPreferences pref=getSharedPreferences("CH_UN_SMS",getBaseContext().MODE_PRIVATE);
                SharedPreferences.Editor e=pref.edit();
                e.putString("ch_un_sms",c_on_off);
                e.apply();

                return true;
            }
        });


        /*------Local value*/
        final ListPreference list_loc = (ListPreference) findPreference("localvalue_sms");

        list_loc.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Works like the repeat-type list, but saves the chosen label under the local
                // language key.
                int index = list_loc.findIndexOfValue(newValue.toString());
                if (index != -1) {
                    SharedPreferences pref=getSharedPreferences("LOC_NAME_SMS",getBaseContext().MODE_PRIVATE);
                    SharedPreferences.Editor e=pref.edit();
                    e.putString("local_language_sms",list_loc.getEntries()[index].toString());
                    e.apply();
                }
                return true;
            }
        });
    }



}
