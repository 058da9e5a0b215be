/*
 * Acts on a preference screen through its ListView and the dialogs a click opens, so each
 * preference's own click and save handling runs. Every action ends by idling the main looper, so
 * posted work is done before the test checks results. choose and type tap first, then act on the
 * latest dialog.
 */
package com.mideza.callannouncer;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** What a user does on a preference screen: taps a row, picks a list entry, types a text. */
class User {
    static <T extends PreferenceActivity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    static void tap(PreferenceActivity screen, String key) {
        ListView list = screen.getListView();
        ListAdapter rows = list.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            // Rows are matched by identity with findPreference. An unknown key matches no row, and
            // the tap does nothing.
            if (rows.getItem(i) == screen.findPreference(key)) {
                list.performItemClick(null, i, rows.getItemId(i));
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void choose(PreferenceActivity screen, String key, String entry) {
        tap(screen, key);
        // findIndexOfValue searches the entry values, not the labels, so the entry argument must
        // be a stored value; a value that is not found gives -1.
        int index = ((ListPreference) screen.findPreference(key)).findIndexOfValue(entry);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(PreferenceActivity screen, String key, String text) {
        tap(screen, key);
        ((EditTextPreference) screen.findPreference(key)).getEditText().setText(text);
        ((AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
