/*
 * Checks the settings screen reached from MainActivity's menu. It covers changing the PIN through
 * a LoginActivity opened for a result, and saving the session and unlock times. changePin plays
 * both sides of that result exchange by hand: it builds the login screen from the intent that
 * settings started, then hands the login's result back with receiveResult. Each test starts after
 * the first run with PIN 1234.
 */
package com.elrolix.search.demoservice;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.elrolix.search.app.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTest {
    MainActivity main;
    SharedPreferences preferences;

    @Before
    public void openSettings() {
        setupDone();
        main = firstRun("1234");
        preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    SettingsActivity settings() {
        shadowOf(main).clickMenuItem(R.id.settings);
        return next(main, SettingsActivity.class);
    }

    /** Taps change PIN and enters the two PINs on the screen it opens for a result. */
    static void changePin(SettingsActivity settings, String pin, String confirmation) {
        tap(settings, "Change the PIN");
        Intent intent = shadowOf(settings).getNextStartedActivity();
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, intent);
        // The calling activity is set before setup, so it is already in place when LoginActivity's
        // creation code runs.
        shadowOf(controller.get()).setCallingActivity(new ComponentName(settings, SettingsActivity.class));
        LoginActivity login = controller.setup().visible().get();
        assertEquals("Choose a new 4-digit PIN", text(login, R.id.loginTextView));
        enterPin(login, pin);
        enterPin(login, confirmation);
        // The login screen's recorded result code and data are passed back to settings, whose
        // result handling shows the toast the tests check.
        shadowOf(settings).receiveResult(intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
    }

    @Test
    public void changedPinIsTheOneThatOpensTheApp() {
        SettingsActivity settings = settings();
        changePin(settings, "5678", "5679");
        assertEquals("The PINs do not match", toast());
        // A mismatched pair leaves the stored PASSWORD at 1234.
        assertEquals("1234", preferences.getString("PASSWORD", ""));
        changePin(settings, "5678", "5678");
        assertEquals("PIN changed", toast());

        PasswordActivity.accessGranted = false;
        LoginActivity login = launch(LoginActivity.class);
        enterPin(login, "1234");
        assertEquals("Wrong PIN", toast());
        // The old PIN no longer opens the app.
        assertNull(shadowOf(login).getNextStartedActivity());
        enterPin(login, "5678");
        next(login, MainActivity.class);
    }

    @Test
    public void sessionAndUnlockTimesAreSavedAsNumbersOnly() {
        SettingsActivity settings = settings();
        // The field shows seconds, so the default TIMER of 90000 ms appears as 90.
        assertEquals("90", text(settings, R.id.session_time));
        ((EditText) settings.findViewById(R.id.session_time)).setText("");
        tap(settings, "Save");
        assertEquals("Enter both times as numbers", toast());
        ((EditText) settings.findViewById(R.id.session_time)).setText("30");
        ((EditText) settings.findViewById(R.id.unlock_time)).setText("5 min");
        tap(settings, "Save");
        assertEquals("Enter both times as numbers", toast());
        // TIMER still reads 90000, so the valid session time 30 was not saved alongside the bad
        // unlock time.
        assertEquals(90000, preferences.getInt("TIMER", 90000));
        ((EditText) settings.findViewById(R.id.unlock_time)).setText("5");
        tap(settings, "Save");
        assertEquals("Settings saved", toast());
        // UNLOCK_TIME is stored as plain minutes, the same value the lock screen receives as its
        // time extra.
        assertEquals(5, preferences.getInt("UNLOCK_TIME", 0));

        // locked with the action-bar button, the next session counts down from the new time
        ((android.view.View) MainActivity.timerCount.getParent()).performClick();
        LoginActivity login = launch(LoginActivity.class);
        enterPin(login, "1234");
        next(login, MainActivity.class);
        wait(3000);
        // The new 30-second session reads 27 after 3000 ms.
        assertEquals("27", MainActivity.timerCount.getText().toString());
    }
}
