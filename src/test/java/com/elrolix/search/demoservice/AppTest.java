package com.elrolix.search.demoservice;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.elrolix.search.app.GlobalActionBarService;
import com.elrolix.search.app.R;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as a user would: taps, PIN entry, the screens each one starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final int[] DIGITS = {R.id.num0, R.id.num1, R.id.num2, R.id.num3, R.id.num4, R.id.num5, R.id.num6, R.id.num7, R.id.num8, R.id.num9};

    @Before
    public void resetStatics() {
        // the app keeps its session in statics, which outlive a test
        PasswordActivity.accessGranted = false;
        MainActivity.timer = null;
        MainActivity.activity = null;
        HostsFragment.syncInProgress = false;
        GlobalActionBarService.timer = null;
        GlobalActionBarService.unlockedPackageName = "anypackagename";
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void wait(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static <T extends Activity> T launch(Class<T> activity, Intent intent) {
        T started = Robolectric.buildActivity(activity, intent).setup().visible().get();
        idle();
        return started;
    }

    static <T extends Activity> T launch(Class<T> activity) {
        return launch(activity, new Intent(RuntimeEnvironment.getApplication(), activity));
    }

    /** Opens the screen that the given one started last, as the system would. */
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return launch(expected, intent);
    }

    static void enterPin(Activity screen, String pin) {
        for (char digit : pin.toCharArray()) {
            screen.findViewById(DIGITS[digit - '0']).performClick();
        }
        // the right PIN plays two animations before it opens the next screen
        wait(2000);
    }

    /** Taps the visible view that shows the label. */
    static void tap(Activity screen, String label) {
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view.isShown()) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("nothing shows " + label);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Setup done: both instruction steps seen and the accessibility service on. */
    static void setupDone() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("inst_1", true).putBoolean("inst_2", true).apply();
        accessibilityService(true);
    }

    static void accessibilityService(boolean on) {
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, on ? 1 : 0);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                on ? "com.elrolix.search.app/com.elrolix.search.app.GlobalActionBarService" : "");
    }

    /** The first run, from the launcher screen: a new PIN chosen and confirmed opens the main screen. */
    static MainActivity firstRun(String pin) {
        LoginActivity login = launch(LoginActivity.class);
        enterPin(login, pin);
        enterPin(login, pin);
        return next(login, MainActivity.class);
    }
}
