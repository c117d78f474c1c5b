/*
 * Covers LoginActivity and the session in MainActivity. It checks choosing and confirming the
 * first PIN, entering it on later starts, and a mismatched confirmation. It also checks the
 * session countdown, which ends with an EXIT intent. PasswordActivity.accessGranted is a static
 * shared between screens, so tests reset it by hand where a later start must begin without access.
 */
package com.elrolix.search.demoservice;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;

import com.elrolix.search.app.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTest {

    @Test
    public void firstRunSetsThePinThatOpensTheAppLater() {
        setupDone();
        LoginActivity login = launch(LoginActivity.class);
        assertEquals("Choose a new 4-digit PIN", text(login, R.id.loginTextView));
        enterPin(login, "1234");
        assertEquals("Confirm the PIN", text(login, R.id.loginTextView));
        enterPin(login, "1234");
        MainActivity main = next(login, MainActivity.class);

        TabLayout tabs = main.findViewById(R.id.main_tabs);
        assertEquals("Apps", text(tabs.getTabAt(0).getCustomView(), R.id.tab_name));
        assertEquals("Hosts", text(tabs.getTabAt(1).getCustomView(), R.id.tab_name));
        wait(3000);
        // The default session is 90 seconds, so after 3000 ms the counter reads 87.
        assertEquals("87", MainActivity.timerCount.getText().toString());

        // the next start asks for the PIN: a wrong one is refused, the right one opens the app
        PasswordActivity.accessGranted = false;
        login = launch(LoginActivity.class);
        assertEquals("Enter your PIN", text(login, R.id.loginTextView));
        enterPin(login, "4321");
        assertEquals("Wrong PIN", toast());
        // A wrong PIN starts nothing and keeps the user on the login screen.
        assertNull(shadowOf(login).getNextStartedActivity());
        enterPin(login, "1234");
        next(login, MainActivity.class);
        assertTrue(PasswordActivity.accessGranted);
    }

    @Test
    public void aDifferentConfirmationIsRefused() {
        LoginActivity login = launch(LoginActivity.class);
        enterPin(login, "1234");
        enterPin(login, "1235");
        assertEquals("The PINs do not match", toast());
        // A mismatch ends the screen without starting anything, and FIRSTLOGIN is not written as
        // false.
        assertTrue(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("FIRSTLOGIN", true));
    }

    @Test
    public void theSessionEndsAtZeroOrWithTheLockButton() {
        setupDone();
        // TIMER is in milliseconds, so 10000 gives a ten-second session.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("TIMER", 10000).apply();
        MainActivity main = firstRun("1234");
        wait(4000);
        // opening the app again during the session keeps its countdown
        LoginActivity login = launch(LoginActivity.class);
        enterPin(login, "1234");
        main = next(login, MainActivity.class);
        // The countdown kept from the first session runs out within these 5000 ms; the re-login
        // does not start a fresh ten seconds.
        wait(5000);
        Intent exit = shadowOf(main).getNextStartedActivity();
        assertTrue(exit.getBooleanExtra("EXIT", false));
        assertFalse(PasswordActivity.accessGranted);
        wait(10000);
        // After the session ended, no further EXIT follows in the next 10 s.
        assertNull(shadowOf(main).getNextStartedActivity());

        main = firstRun("1234");
        ((android.view.View) MainActivity.timerCount.getParent()).performClick();
        assertTrue(shadowOf(main).getNextStartedActivity().getBooleanExtra("EXIT", false));
        assertFalse(PasswordActivity.accessGranted);
    }
}
