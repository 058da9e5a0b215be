/*
 * Exercises the call path from the settings screen to speech. The @Before step adds one contact to
 * the contacts provider, turns the call switch on through User, and builds Service from the intent
 * that tap started, so each test begins with a running service. Each test then changes settings,
 * broadcasts a phone-state change with ring, and reads what the newest TextToSpeech engine was
 * given.
 */
package com.mideza.callannouncer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;

import com.android.providers.contacts.ContactsProvider;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTextToSpeech;

/** Job 3: a ringing call is looked up in the contacts and announced. */
@RunWith(RobolectricTestRunner.class)
public class CallAnnounceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private call_setting screen;
    private ServiceController<Service> service;

    @Before
    public void switchOnAndStartService() {
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY)
                .add("Alice", "5551234");
        screen = User.open(call_setting.class);
        User.tap(screen, "turn_on_off_switch");
        // getNextStartedService takes the intent that the switch tap queued. Robolectric does not
        // run started services by itself, so the service is built and started here with start id
        // 1.
        service = Robolectric.buildService(Service.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
    }

    private TextToSpeech ring(String state, String number) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        shadowOf(Looper.getMainLooper()).idle();
        // This is the newest engine made in the test so far, not necessarily one made by this
        // ring. Null means no engine exists yet, which is why the null checks come before any ring
        // that speaks.
        return ShadowTextToSpeech.getLastTextToSpeechInstance();
    }

    /** CallBr speaks two seconds after the ring; waits at most five. */
    private String spoken(TextToSpeech tts) throws InterruptedException {
        // Polls the shadow up to 100 times at 50 ms each. If nothing was spoken, null comes back
        // and the caller's assertion fails instead of blocking.
        for (int i = 0; i < 100 && shadowOf(tts).getLastSpokenText() == null; i++) {
            Thread.sleep(50);
        }
        return shadowOf(tts).getLastSpokenText();
    }

    @Test
    public void knownCallerIsAnnouncedInChosenLanguage() throws Exception {
        User.choose(screen, "localvalue", "UK");
        TextToSpeech tts = ring(TelephonyManager.EXTRA_STATE_RINGING, "5551234");
        // The shadow never calls onInit itself, so the test makes UK available and fires the
        // listener by hand; the locale chosen on the screen is expected to be applied then.
        ShadowTextToSpeech.addLanguageAvailability(Locale.UK);
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(Locale.UK, shadowOf(tts).getCurrentLanguage());
        // With no texts typed, the announcement puts the default opening and closing words around
        // the contact name.
        assertEquals("Call From Alice Over", spoken(tts));
    }

    @Test
    public void repeatAndTextsComeFromTheScreen() throws Exception {
        User.choose(screen, "repeatType", "2 Time");
        User.type(screen, "starting_text", "Ring from");
        User.type(screen, "ending_text", "End");
        TextToSpeech tts = ring(TelephonyManager.EXTRA_STATE_RINGING, "5551234");
        // A repeat of 2 gives two copies joined by a newline.
        assertEquals("Ring from Alice End\nRing from Alice End", spoken(tts));
    }

    @Test
    public void unknownNumberIsSpokenOnlyWithTheOptionOn() throws Exception {
        // 5550000 matches no contact, so with the unknown option off no engine is created at all.
        assertNull(ring(TelephonyManager.EXTRA_STATE_RINGING, "5550000"));
        User.tap(screen, "unknown_turn");
        assertEquals("Call From Unknown Number Over",
                spoken(ring(TelephonyManager.EXTRA_STATE_RINGING, "5550000")));
        User.type(screen, "unknown_text", "Stranger");
        assertEquals("Call From Stranger Over",
                spoken(ring(TelephonyManager.EXTRA_STATE_RINGING, "5550000")));
    }

    @Test
    public void statesOtherThanRingingAreIgnored() {
        assertNull(ring(TelephonyManager.EXTRA_STATE_OFFHOOK, "5551234"));
        assertNull(ring(TelephonyManager.EXTRA_STATE_IDLE, "5551234"));
    }

    private long callReceivers() {
        return shadowOf(app).getRegisteredReceivers().stream()
                .filter(r -> r.getIntentFilter().hasAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED))
                .count();
    }

    @Test
    public void restartsKeepOneReceiverAndEachEngineIsReleased() {
        // A second start command must not register the phone-state receiver again.
        service.startCommand(0, 2);
        assertEquals(1, callReceivers());
        TextToSpeech first = ring(TelephonyManager.EXTRA_STATE_RINGING, "5551234");
        TextToSpeech second = ring(TelephonyManager.EXTRA_STATE_RINGING, "5551234");
        // Each new ring must shut down the previous engine, and destroy must shut down the last
        // one and unregister the receiver.
        assertTrue(shadowOf(first).isShutdown());
        service.destroy();
        assertTrue(shadowOf(second).isShutdown());
        assertEquals(0, callReceivers());
    }
}
