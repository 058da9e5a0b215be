/*
 * Prints each launcher screen's preferences with their current values. It asserts nothing, so it
 * fails only if something throws. Launcher activities are found with a MAIN/LAUNCHER query limited
 * to the app's package. Each one is built and set up with an intent naming it, and its top-level
 * preferences are read by type.
 */
package com.mideza.callannouncer;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.preference.TwoStatePreference;
import android.provider.ContactsContract;

import com.android.providers.contacts.ContactsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start with Robolectric as its host: opens each launcher activity that the manifest
 * declares, as a phone's launcher finds them, and prints its preferences with their values.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(launcher, 0)) {
            Class<? extends Activity> screen =
                    Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            // The cast makes any launcher activity that is not a PreferenceActivity fail with
            // ClassCastException.
            PreferenceActivity activity = (PreferenceActivity) Robolectric.buildActivity(screen,
                    new Intent(launcher).setClassName(app, info.activityInfo.name)).setup().get();
            System.out.println("== " + activity.getTitle() + " (" + info.activityInfo.name + ")");
            PreferenceScreen preferences = activity.getPreferenceScreen();
            // Only the screen's direct children are read; a category or nested screen among them
            // would hit the EditTextPreference cast and throw.
            for (int i = 0; i < preferences.getPreferenceCount(); i++) {
                Preference preference = preferences.getPreference(i);
                // Switches and checkboxes print on or off, and lists print the entry label rather
                // than the stored value. Everything else is taken as an edit-text preference and
                // prints null when no text is set.
                Object value = preference instanceof TwoStatePreference
                        ? (((TwoStatePreference) preference).isChecked() ? "on" : "off")
                        : preference instanceof ListPreference
                        ? ((ListPreference) preference).getEntry()
                        : ((EditTextPreference) preference).getText();
                System.out.println(preference.getTitle() + ": " + value);
            }
        }
    }
}
