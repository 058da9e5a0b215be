/*
 * Checks that each preference on call_setting and sms_setting writes its value where the rest of
 * the app reads it, by reading the SharedPreferences files back directly. Every value is expected
 * as a string, switches included, so switches store "true" or "false". Each test opens a fresh
 * screen and acts on it only through User.
 */
package com.mideza.callannouncer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 1 and 2: each choice on a settings screen lands where its reader looks. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private String stored(String file, String key) {
        // Mode 0 opens the private file. The null default makes a key that was never written show
        // up as null in the failure message.
        return app.getSharedPreferences(file, 0).getString(key, null);
    }

    @Test
    public void callSwitchStartsAndStopsServiceAndRecordsItsState() {
        call_setting screen = User.open(call_setting.class);
        User.tap(screen, "turn_on_off_switch");
        assertEquals("true", stored("TRUN_SWITCH", "turn_switch"));
        // The first tap turns the switch on, which must both record "true" and start Service.
        // Taking the intent removes it from the started-services queue.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(Service.class.getName(), started.getComponent().getClassName());

        User.tap(screen, "turn_on_off_switch");
        assertEquals("false", stored("TRUN_SWITCH", "turn_switch"));
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(Service.class.getName(), stopped.getComponent().getClassName());
    }

    @Test
    public void callChoicesLandInTheirFiles() {
        call_setting screen = User.open(call_setting.class);
        User.choose(screen, "repeatType", "3 Time");
        User.type(screen, "starting_text", "Ring from");
        User.type(screen, "ending_text", "End");
        User.type(screen, "unknown_text", "Stranger");
        User.tap(screen, "unknown_turn");
        User.choose(screen, "localvalue", "GERMAN");
        // File and key names are asserted exactly as the screens use them, because any change
        // there would leave the readers looking in the wrong place.
        assertEquals("3 Time", stored("AUTHENTICATION_FILE_NAME", "Authentication_Id"));
        assertEquals("Ring from", stored("START_NAME", "Start_name"));
        assertEquals("End", stored("END_NAME", "End_name"));
        assertEquals("Stranger", stored("UN_NAME", "un_name"));
        assertEquals("true", stored("CH_UN", "ch_un"));
        assertEquals("GERMAN", stored("LOC_NAME", "local_language"));
        // A second tap toggles the option back, and the stored text follows.
        User.tap(screen, "unknown_turn");
        assertEquals("false", stored("CH_UN", "ch_un"));
    }

    @Test
    public void smsChoicesLandInTheirFiles() {
        sms_setting screen = User.open(sms_setting.class);
        User.tap(screen, "turn_on_off_switch_sms");
        User.tap(screen, "turn_on_off_content_sms");
        User.choose(screen, "repeatType_sms", "2 Time");
        User.type(screen, "starting_text_sms", "Text from");
        User.type(screen, "ending_text_sms", "Done");
        User.type(screen, "unknown_text_sms", "Someone");
        User.tap(screen, "unknown_turn_sms");
        User.choose(screen, "localvalue_sms", "FRANCE");
        assertEquals("true", stored("TRUN_SWITCH_SMS", "turn_switch_sms"));
        assertEquals("true", stored("TRUN_SWITCH_CONTENT", "turn_switch_content"));
        assertEquals("2 Time", stored("REPEAT_TYPE", "repeat_type"));
        assertEquals("Text from", stored("START_NAME_SMS", "Start_name_sms"));
        assertEquals("Done", stored("END_NAME_SMS", "End_name_sms"));
        assertEquals("Someone", stored("UN_NAME_SMS", "un_name_sms"));
        assertEquals("true", stored("CH_UN_SMS", "ch_un_sms"));
        assertEquals("FRANCE", stored("LOC_NAME_SMS", "local_language_sms"));
        User.tap(screen, "turn_on_off_switch_sms");
        User.tap(screen, "turn_on_off_content_sms");
        User.tap(screen, "unknown_turn_sms");
        assertEquals("false", stored("TRUN_SWITCH_SMS", "turn_switch_sms"));
        assertEquals("false", stored("TRUN_SWITCH_CONTENT", "turn_switch_content"));
        assertEquals("false", stored("CH_UN_SMS", "ch_un_sms"));
        // Three taps in all leave the content switch on again; the test then expects the static
        // sms_setting.call_on_off to read false.
        User.tap(screen, "turn_on_off_content_sms");
        assertEquals(false, sms_setting.call_on_off);
    }
}
