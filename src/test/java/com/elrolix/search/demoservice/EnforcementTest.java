/*
 * Drives GlobalActionBarService with synthetic accessibility events and checks when it opens the
 * PIN screen, when it lets an app through, and when it presses Back in a browser. Setup installs a
 * chat app, marks the first login done with PIN 1234, refreshes the stored app list and starts the
 * service. open sends a window-state event and reads the next activity the service started. show
 * sends a content event whose source is an editable node holding an address. Tests then read the
 * App and DeniedHosts rows, the unlock notification with id 1111, and the global actions the
 * service performed.
 */
package com.elrolix.search.demoservice;

import android.accessibilityservice.AccessibilityService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.EditText;

import com.elrolix.search.app.App;
import com.elrolix.search.app.DeniedHosts;
import com.elrolix.search.app.GlobalActionBarService;
import com.elrolix.search.app.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EnforcementTest extends AppTest {
    GlobalActionBarService service;
    NotificationManager notifications;

    @Before
    public void startService() {
        AppsTest.install("com.example.chat", "Chat");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("FIRSTLOGIN", false).putString("PASSWORD", "1234").apply();
        // The refresh comes after the install so that the chat app exists as an App row before any
        // test looks it up with chat().
        SettingsActivity.refresh(RuntimeEnvironment.getApplication());
        service = Robolectric.setupService(GlobalActionBarService.class);
        notifications = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The given app comes to the front; returns the screen the service opened, if any. */
    Intent open(String packageName) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(packageName);
        service.onAccessibilityEvent(event);
        // Returns null when the service started nothing, which is how the tests tell that an app
        // was let through.
        return shadowOf(service).getNextStartedActivity();
    }

    static App chat() {
        // get(0) throws if no row matches, so this relies on startService's refresh having stored
        // the chat app.
        return App.find(App.class, "packagename = ?", "com.example.chat").get(0);
    }

    void unlockTime(String minutes) {
        SettingsActivity settings = launch(SettingsActivity.class);
        ((EditText) settings.findViewById(R.id.unlock_time)).setText(minutes);
        tap(settings, "Save");
    }

    @Test
    public void lockedAppAsksForThePinThatUnlocksItForGood() {
        Intent lock = open("com.example.chat");
        assertEquals(PasswordActivity.class.getName(), lock.getComponent().getClassName());
        assertEquals("com.example.chat", lock.getStringExtra("packagename"));
        // With no unlock time set, the lock screen gets time 0, and the right PIN then sets access
        // to 1 for good, as the asserts below show.
        assertEquals(0, lock.getIntExtra("time", -1));
        PasswordActivity screen = launch(PasswordActivity.class, lock);
        enterPin(screen, "9999");
        assertEquals("Wrong PIN", toast());
        // A wrong PIN leaves the stored access at 0.
        assertEquals(0, chat().getAccess());
        enterPin(screen, "1234");
        assertEquals("1 app(s) unlocked for good", toast());
        assertEquals(1, chat().getAccess());
        assertNull(open("com.example.chat"));
    }

    @Test
    public void timedUnlockRunsUntilStoppedOrUntilTheTimeIsUp() throws Exception {
        unlockTime("5");
        Intent lock = open("com.example.chat");
        // The unlock time of 5 saved in settings reaches the lock screen as the time extra.
        assertEquals(5, lock.getIntExtra("time", -1));
        enterPin(launch(PasswordActivity.class, lock), "1234");
        Notification unlocked = shadowOf(notifications).getNotification(1111);
        assertEquals("com.example.chat is unlocked", shadowOf(unlocked).getContentTitle().toString());
        // Only the prefix is matched: right after the unlock, the countdown from five minutes
        // reads 4:5x, and the seconds depend on timing.
        assertTrue(shadowOf(unlocked).getContentText().toString().startsWith("Time left 4:5"));
        assertNull(open("com.example.chat"));
        // A timed unlock lets the app through without changing its stored access, which stays 0.
        assertEquals(0, chat().getAccess());

        // stop from the notification
        assertEquals("Stop", unlocked.actions[0].title.toString());
        // Sending the Stop action's PendingIntent and then idling ends the unlock: the
        // notification is removed and the lock screen comes back.
        unlocked.actions[0].actionIntent.send();
        idle();
        assertNull(shadowOf(notifications).getNotification(1111));
        assertEquals(PasswordActivity.class.getName(), open("com.example.chat").getComponent().getClassName());

        // the time running out locks it the same way
        enterPin(launch(PasswordActivity.class, lock), "1234");
        assertNull(open("com.example.chat"));
        // 5 * 60000 = 300000 ms, the full five-minute unlock.
        wait(5 * 60000);
        assertNull(shadowOf(notifications).getNotification(1111));
        assertEquals(PasswordActivity.class.getName(), open("com.example.chat").getComponent().getClassName());
    }

    @Test
    public void lockedAppRunsInsideItsSlotAndUnlockedAppsRun() {
        App chat = chat();
        Calendar from = Calendar.getInstance();
        // Calendar month 1 is February, and set keeps the current time of day. The slot lies in
        // 2000, yet the app runs now with about 30 minutes left, so only the time of day of from1
        // and to1 counts here.
        from.set(2000, 1, 1);
        Calendar to = (Calendar) from.clone();
        // Both ends start from the same instant, so the slot runs from one hour back to 30 minutes
        // ahead.
        from.add(Calendar.HOUR_OF_DAY, -1);
        to.add(Calendar.MINUTE, 30);
        chat.setFrom1(from);
        chat.setTo1(to);
        chat.save();
        assertNull(open("com.example.chat"));
        // unlockedPackageName is a static that holds the app the service let through inside its
        // slot.
        assertEquals("com.example.chat", GlobalActionBarService.unlockedPackageName);
        idle();
        String left = shadowOf(shadowOf(notifications).getNotification(1111)).getContentText().toString();
        // 30 minutes to the slot's end, less the seconds the test has taken, gives 29:5x. The text
        // is passed as the failure message.
        assertTrue(left, left.startsWith("Time left 29:5"));

        AppsTest.install("com.example.maps", "Maps");
        SettingsActivity.refresh(RuntimeEnvironment.getApplication());
        App maps = App.find(App.class, "packagename = ?", "com.example.maps").get(0);
        maps.setAccess(1);
        maps.save();
        // Access 1 means unlocked for good, so maps opens without the lock screen.
        assertNull(open("com.example.maps"));
        // an app that is not stored, and the app itself, are left alone
        assertNull(open("com.example.unknown"));
        assertNull(open(service.getPackageName()));
    }

    @Test
    public void settingsNeedThePinOncePerSession() {
        setupDone();
        Intent lock = open("com.android.settings");
        assertEquals(PasswordActivity.class.getName(), lock.getComponent().getClassName());
        // Unlike a locked app's lock screen, the settings lock carries no packagename extra.
        assertFalse(lock.hasExtra("packagename"));
        PasswordActivity screen = launch(PasswordActivity.class, lock);
        enterPin(screen, "1234");
        assertTrue(PasswordActivity.accessGranted);
        // After the right PIN, the screen moves on to MainActivity with runForBlink set. The
        // static accessGranted stays true, so the next settings event opens nothing.
        assertTrue(next(screen, MainActivity.class).getIntent().getBooleanExtra("runForBlink", false));
        assertNull(open("com.android.settings"));
    }

    void show(String packageName, String addressBar) {
        AccessibilityNodeInfo bar = AccessibilityNodeInfo.obtain();
        bar.setEditable(true);
        bar.setText(addressBar);
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED);
        event.setPackageName(packageName);
        // The node is set as the event's source through the shadow; its text is the address the
        // service reads.
        shadowOf(event).setSourceNode(bar);
        service.onAccessibilityEvent(event);
    }

    @Test
    public void browserLeavesADeniedHostOnly() {
        AppsTest.install("com.example.browser", "Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addDataScheme("http");
        web.addCategory(Intent.CATEGORY_DEFAULT);
        // The http VIEW filter makes the package resolve as a web handler. The chat app has no
        // such filter, and its denied address below triggers nothing.
        shadowOf(service.getPackageManager()).addIntentFilterForActivity(new ComponentName("com.example.browser", "com.example.browser.Main"), web);
        new DeniedHosts("adult", "bad-example.com", 0).save();
        // news-example.com is stored with access 1 and so is not blocked, while bad-example.com
        // with access 0 is.
        new DeniedHosts("news", "news-example.com", 1).save();

        show("com.example.browser", "news-example.com/today");
        show("com.example.browser", "https://www.good-example.com");
        show("com.example.chat", "https://www.bad-example.com/page");
        // None of the three events so far is both from the browser and on a host with access 0, so
        // no action has been taken.
        assertEquals(Collections.emptyList(), shadowOf(service).getGlobalActionsPerformed());
        show("com.example.browser", "https://www.bad-example.com/page");
        assertEquals(Collections.singletonList(AccessibilityService.GLOBAL_ACTION_BACK), shadowOf(service).getGlobalActionsPerformed());
    }
}
