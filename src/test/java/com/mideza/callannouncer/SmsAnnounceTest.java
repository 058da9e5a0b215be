/*
 * Exercises the SMS path. Each test builds SMS-DELIVER PDUs by hand, broadcasts SMS_RECEIVED
 * carrying them under the "pdus" extra, and checks which service the receiver started. Some tests
 * build ReadTheMessage from that intent and fire the engine's onInit by hand to see the spoken
 * text and the shutdown. Others never create the service and read the static
 * ReadTheMessage.spokenText, so they expect the text to be composed by the time the broadcast has
 * been handled.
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

import com.android.providers.contacts.ContactsProvider;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTextToSpeech;

/** Job 4: an incoming SMS is announced through MainRecsss and ReadTheMessage. */
@RunWith(RobolectricTestRunner.class)
public class SmsAnnounceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private sms_setting screen;

    @Before
    public void switchOn() {
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY)
                .add("Bob", "5551234");
        screen = User.open(sms_setting.class);
        User.tap(screen, "turn_on_off_switch_sms");
        User.tap(screen, "turn_on_off_content_sms");
    }

    /** A GSM SMS-DELIVER PDU with its text in UCS-2, and a concatenation header when in parts. */
    private static byte[] pdu(String from, String text, int part, int parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0); // no service centre address
        out.write(parts > 1 ? 0x44 : 0x04);
        // The address length counts digits, not bytes: 7 for 5551234.
        out.write(from.length());
        out.write(0x81);
        // Digits are packed two per byte with each pair swapped, padded with F when the count is
        // odd: 5551234 becomes 5551234F and is written as 0x55, 0x15, 0x32, 0xF4.
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            out.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        out.write(0);
        out.write(0x08);
        out.writeBytes(new byte[] {0x62, 0x21, 0x61, 0, 0, 0, 0}); // 2026-12-16 00:00:00
        // Every part gets the same header except for its last byte. That byte is the part number,
        // counted from 1 as receive passes it, and the total comes just before it.
        byte[] header = parts > 1 ? new byte[] {5, 0, 3, 1, (byte) parts, (byte) part} : new byte[0];
        // UTF-16BE gives two bytes per character here, the UCS-2 layout.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        // The length byte counts the octets of header and text together: "Hi there" gives 16, and
        // the part "world" gives 6 + 10 = 16.
        out.write(header.length + body.length);
        out.writeBytes(header);
        out.writeBytes(body);
        return out.toByteArray();
    }

    /** Sends SMS_RECEIVED to the app; returns the service that the receiver started, if any. */
    private Intent receive(String from, String... parts) {
        Object[] pdus = new Object[parts.length];
        for (int i = 0; i < parts.length; i++) {
            pdus[i] = pdu(from, parts[i], i + 1, parts.length);
        }
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", pdus));
        shadowOf(Looper.getMainLooper()).idle();
        // Taking the next started service also removes it, so null here means nothing was started
        // since the last call.
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void knownSenderIsReadInChosenLanguageAndServiceStops() {
        User.choose(screen, "localvalue_sms", "ITALIAN");
        Intent started = receive("5551234", "Hi there");
        assertEquals(ReadTheMessage.class.getName(), started.getComponent().getClassName());
        ServiceController<ReadTheMessage> service = Robolectric
                .buildService(ReadTheMessage.class, started).create().startCommand(0, 1);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        ShadowTextToSpeech.addLanguageAvailability(Locale.ITALIAN);
        // The shadow does not call onInit, so the test makes Italian available and fires the
        // listener by hand. The spoken text is then expected to include the message content.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(Locale.ITALIAN, shadowOf(tts).getCurrentLanguage());
        assertEquals("SMS Received from Bob and content is : Hi there Over",
                shadowOf(tts).getLastSpokenText());
        // Idling again lets work posted after speaking run; after that the service must have
        // stopped itself.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy(); // as the host does once the service has stopped itself
        assertTrue(shadowOf(tts).isShutdown());
    }

    @Test
    public void withContentOffOnlyTheSenderIsRepeated() {
        User.tap(screen, "turn_on_off_content_sms");
        User.choose(screen, "repeatType_sms", "2 Time");
        User.type(screen, "starting_text_sms", "Text from");
        assertEquals(ReadTheMessage.class.getName(),
                receive("5551234", "Hi").getComponent().getClassName());
        // With content off, only the opening words, the name and the default closing are spoken,
        // repeated twice and joined by a newline.
        assertEquals("Text from Bob Over\nText from Bob Over", ReadTheMessage.spokenText);
    }

    @Test
    public void withSmsSwitchOffNothingStarts() {
        User.tap(screen, "turn_on_off_switch_sms");
        assertNull(receive("5551234", "Hi"));
    }

    @Test
    public void unknownSenderIsReadOnlyWithTheOptionOn() {
        assertNull(receive("5550000", "Hi"));
        User.tap(screen, "unknown_turn_sms");
        User.type(screen, "unknown_text_sms", "Someone");
        receive("5550000", "Hi");
        assertEquals("SMS Received from Someone and content is : Hi Over",
                ReadTheMessage.spokenText);
    }

    @Test
    public void aTwoPartSmsIsReadWhole() {
        // Both parts go in one broadcast, in order, and must be read as one text.
        receive("5551234", "Hello ", "world");
        assertEquals("SMS Received from Bob and content is : Hello world Over",
                ReadTheMessage.spokenText);
    }

    @Test
    public void aSecondSmsReleasesTheFirstEngineAndIsRead() {
        ServiceController<ReadTheMessage> service = Robolectric
                .buildService(ReadTheMessage.class, receive("5551234", "Hi")).create().startCommand(0, 1);
        TextToSpeech first = ShadowTextToSpeech.getLastTextToSpeechInstance();
        receive("5551234", "Bye");
        // Delivering the second intent to the same service with start id 2 must shut down the
        // first engine before a new one is made.
        service.startCommand(0, 2);
        assertTrue(shadowOf(first).isShutdown());
        TextToSpeech second = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // No language was chosen in this test, so only Locale.US is made available before the
        // listener fires.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        shadowOf(second).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("SMS Received from Bob and content is : Bye Over",
                shadowOf(second).getLastSpokenText());
    }
}
