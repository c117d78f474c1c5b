/*
 * Tests the app list, schedules and launcher sync against three fake launcher apps installed
 * before each test, on top of the setup state from AppTest. Two tests drive screens through first
 * run and taps; two call App and SettingsActivity.refresh directly. row and stored read back what
 * the screen shows and what the database holds, so steps are checked on both sides.
 */
package com.elrolix.search.demoservice;

import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;

import com.elrolix.search.app.App;
import com.elrolix.search.app.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppsTest extends AppTest {

    /**
     * A package alone is not enough: the list and refresh query launcher activities, so the
     * activity and a MAIN/LAUNCHER filter for it are registered too.
     */
    static void install(String packageName, String label) {
        ApplicationInfo application = new ApplicationInfo();
        application.packageName = packageName;
        application.nonLocalizedLabel = label;
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = application;
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = packageName;
        activity.name = packageName + ".Main";
        activity.nonLocalizedLabel = label;
        activity.applicationInfo = application;
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.installPackage(info);
        packages.addOrUpdateActivity(activity);
        packages.addIntentFilterForActivity(new ComponentName(packageName, activity.name), launcher);
    }

    @Before
    public void installApps() {
        install("com.example.chat", "Chat");
        install("com.example.camera", "Camera");
        install("com.example.maps", "Maps");
        setupDone();
    }

    /**
     * Only rows the RecyclerView has laid out are its children, so this finds rows on screen, not
     * every adapter item.
     */
    static View row(RecyclerView list, String label) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.app_label).equals(label)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + label);
    }

    static List<App> stored(String packageName) {
        return App.find(App.class, "packagename = ?", packageName);
    }

    @Test
    public void appsTabListsSearchesAndLocks() {
        MainActivity main = firstRun("1234");
        RecyclerView list = main.findViewById(R.id.apps_recycler);
        // the three apps and this one
        assertEquals(4, list.getAdapter().getItemCount());
        row(list, "Camera");

        SearchView search = main.findViewById(R.id.search_bar);
        // The count of one below is what shows the other labels are filtered out.
        search.setQuery("MA", false);
        idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Maps", text(list.getChildAt(0), R.id.app_label));
        search.findViewById(R.id.search_close_btn).performClick();
        idle();
        assertEquals(4, list.getAdapter().getItemCount());

        View chat = row(list, "Chat");
        assertFalse(((android.widget.Checkable) chat.findViewById(R.id.app_access)).isChecked());
        // Clicking the switch toggles it and runs the adapter's listener; the stored row already
        // shows the change before the looper idles.
        chat.findViewById(R.id.app_access).performClick();
        assertEquals("1 app(s) unlocked", toast());
        assertEquals(1, stored("com.example.chat").get(0).getAccess());
        // idle runs pending main-thread work before the row is looked up again.
        idle();
        row(list, "Chat").findViewById(R.id.app_access).performClick();
        assertEquals("1 app(s) locked", toast());
        assertEquals(0, stored("com.example.chat").get(0).getAccess());
    }

    /**
     * Clicking a time field opens a TimePickerDialog; updateTime plus the positive button hands
     * hour and minute to the screen's listener, and idle runs what that posts.
     */
    static void pick(ScheduleActivity screen, int field, int hour, int minute) {
        screen.findViewById(field).performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void schedulesAreOrderedDoNotOverlapAndMoveUpOnDelete() {
        MainActivity main = firstRun("1234");
        RecyclerView list = main.findViewById(R.id.apps_recycler);
        row(list, "Chat").performClick();
        ScheduleActivity schedule = next(main, ScheduleActivity.class);

        // Slot one becomes 09:00 to 12:00; a slot-two start of 11:00 falls inside it and is
        // refused, 13:00 is accepted, then an end of 12:30, before 13:00, is refused and 15:00
        // accepted.
        pick(schedule, R.id.from_one, 9, 0);
        pick(schedule, R.id.to_one, 12, 0);
        schedule.findViewById(R.id.add_schedual).performClick();
        pick(schedule, R.id.from_two, 11, 0);
        assertEquals("Schedules cannot overlap", toast());
        pick(schedule, R.id.from_two, 13, 0);
        pick(schedule, R.id.to_two, 12, 30);
        assertEquals("The to time must be later than the from time", toast());
        pick(schedule, R.id.to_two, 15, 0);
        // Each accepted pick is saved at once; no save button is pressed.
        assertEquals(2, stored("com.example.chat").get(0).numSched());
        idle();
        assertEquals("09:00–12:00   13:00–15:00", text(row(list, "Chat"), R.id.app_schedules));
        // a new start for slot two, with its end set, may not fall inside slot one either
        pick(schedule, R.id.from_two, 10, 0);
        assertEquals("Schedules cannot overlap", toast());
        assertEquals("13:00", text(schedule, R.id.from_two));

        // a third start inside slot one or inside slot two is refused
        schedule.findViewById(R.id.add_schedual).performClick();
        pick(schedule, R.id.from_three, 10, 0);
        assertEquals("Schedules cannot overlap", toast());
        assertEquals("", text(schedule, R.id.from_three));
        pick(schedule, R.id.from_three, 14, 0);
        assertEquals("", text(schedule, R.id.from_three));
        pick(schedule, R.id.from_three, 8, 0);
        assertEquals("08:00", text(schedule, R.id.from_three));
        // From 08:00 an end of 10:00 would make the slot cover 09:00, the start of slot one.
        pick(schedule, R.id.to_three, 10, 0);
        assertEquals("Schedules cannot overlap", toast());

        // Deleting slot one moves 13:00 to 15:00 up into it and hides the slot-two row.
        schedule.findViewById(R.id.delete1).performClick();
        idle();
        assertEquals("13:00", text(schedule, R.id.from_one));
        assertEquals("15:00", text(schedule, R.id.to_one));
        assertEquals(View.GONE, schedule.findViewById(R.id.scheduale_two_layout).getVisibility());
        App chat = stored("com.example.chat").get(0);
        assertEquals(1, chat.numSched());
        assertEquals(null, chat.getFrom2());
        // the slot added next starts empty, not with the times that moved up
        schedule.findViewById(R.id.add_schedual).performClick();
        assertEquals("", text(schedule, R.id.from_two));
        assertEquals("", text(schedule, R.id.to_two));
    }

    /**
     * Moves the date to a fixed day and shifts the hour while keeping the time of day, so the
     * slots below are judged against now by time of day.
     */
    static Calendar at(int hoursFromNow) {
        Calendar time = Calendar.getInstance();
        time.set(2000, 1, 1);
        time.add(Calendar.HOUR_OF_DAY, hoursFromNow);
        return time;
    }

    @Test
    public void slotsCountInOrderAndHoldNowOnlyInside() {
        // Built in memory; the test never saves it.
        App app = new App("com.example.chat", "com.example.chat.Main", "Chat");
        app.setFrom2(at(-1));
        app.setTo2(at(1));
        // slot two without slot one does not count
        assertEquals(0, app.numSched());
        // Slot one, three to two hours ago, makes both slots count, yet only slot two, one hour
        // either side of now, holds now.
        app.setFrom1(at(-3));
        app.setTo1(at(-2));
        assertEquals(2, app.numSched());
        assertFalse(app.inSched(1));
        assertTrue(app.inSched(2));
        // Slot two ends an hour from now, so a little under 60 minutes is left: above 59 and at
        // most 60 minutes in milliseconds.
        int left = app.getRemainingTime(2);
        assertTrue(left > 59 * 60000 && left <= 60 * 60000);

        // Deleting slot one moves slot two up, so slot one now holds now.
        app.deleteSched(1);
        assertEquals(1, app.numSched());
        assertTrue(app.inSched(1));
    }

    @Test
    public void refreshAddsNewLauncherAppsAndDropsGoneOnes() {
        SettingsActivity.refresh(RuntimeEnvironment.getApplication());
        assertEquals(1, stored("com.example.maps").size());
        App chat = stored("com.example.chat").get(0);
        // Chat's access is changed and saved so the test can tell whether refresh keeps the row or
        // replaces it.
        chat.setAccess(1);
        chat.save();
        // Removing the package takes its launcher activity with it, so the next refresh drops the
        // Maps row.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage("com.example.maps");
        SettingsActivity.refresh(RuntimeEnvironment.getApplication());
        assertTrue(stored("com.example.maps").isEmpty());
        // a stored row stays as it is
        assertEquals(1, stored("com.example.chat").size());
        assertEquals(1, stored("com.example.chat").get(0).getAccess());
    }
}
