/*
 * Checks the hosts tab: category counts, the add screen's checks, finding, editing and deleting a
 * host, and the empty log. Each test starts with three stored hosts with access 0, two of them
 * adult and one games. It then completes the first run with PIN 1234 and switches the main pager
 * to page 1, the hosts tab. The static helpers categories, fabItem, stored and type are also used
 * by other test classes in this package.
 */
package com.elrolix.search.demoservice;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.elrolix.search.app.DeniedHosts;
import com.elrolix.search.app.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HostsTest extends AppTest {
    MainActivity main;

    @Before
    public void openHostsTab() {
        new DeniedHosts("adult", "bad-example.com", 0).save();
        new DeniedHosts("adult", "worse-example.com", 0).save();
        new DeniedHosts("games", "play-example.com", 0).save();
        setupDone();
        main = firstRun("1234");
        ((android.support.v4.view.ViewPager) main.findViewById(R.id.main_viewpager)).setCurrentItem(1);
        idle();
    }

    static String categories(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.categories_recycler);
        StringBuilder rows = new StringBuilder();
        // Only the RecyclerView's laid-out children are read. Each row adds name, a space, the
        // size text and a semicolon, and the expected strings such as "adult 2 ;" show the size
        // text itself ending in a space.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.append(text(list.getChildAt(i), R.id.category_name)).append(' ').append(text(list.getChildAt(i), R.id.category_size)).append(';');
        }
        return rows.toString();
    }

    /** Presses the hosts tab's floating button and chooses a menu item. */
    static void fabItem(MainActivity main, int item) {
        ((ViewGroup) main.findViewById(R.id.floatingMenu)).getChildAt(0).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
    }

    static List<DeniedHosts> stored(String url) {
        // Returns every row whose url equals the text exactly, or an empty list when none does.
        return DeniedHosts.find(DeniedHosts.class, "url = ?", url);
    }

    static void type(android.app.Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    @Test
    public void hostsTabShowsCategoriesWithCounts() {
        // Two adult hosts and one games host give "adult 2 ;games 1 ;".
        assertEquals("adult 2 ;games 1 ;", categories(main));
        // "---" stands where the time of a completed sync would be.
        assertEquals("Last sync: ---", text(main, R.id.last_sync_text));
    }

    @Test
    public void addRefusesEmptyFieldsBadUrlsAndDuplicates() {
        fabItem(main, R.id.add);
        HostActivity add = next(main, HostActivity.class);
        type(add, R.id.url_id, "news-example.com");
        tap(add, "Add");
        assertEquals("The category cannot be empty", toast());
        type(add, R.id.category_id, "news");
        type(add, R.id.url_id, "");
        tap(add, "Add");
        assertEquals("The URL cannot be empty", toast());
        // Each of these is rejected: upper-case letters, a space, no dot suffix, and a scheme
        // other than http or https.
        for (String bad : new String[]{"News-Example.com", "news example.com", "news-example", "ftp://news-example.com"}) {
            type(add, R.id.url_id, bad);
            tap(add, "Add");
            assertEquals(bad, "The URL format is wrong", toast());
        }
        type(add, R.id.url_id, "https://www.news-example.com/today?page=2");
        tap(add, "Add");
        assertEquals("URL news-example.com added to the denied list", toast());
        assertTrue(add.isFinishing());
        // A host added on this screen gets access 0.
        assertEquals(0, stored("news-example.com").get(0).getAccess());
        idle();
        assertEquals("adult 2 ;games 1 ;news 1 ;", categories(main));

        add = launch(HostActivity.class);
        type(add, R.id.category_id, "other");
        type(add, R.id.url_id, "http://news-example.com");
        tap(add, "Add");
        assertEquals("This URL is already in the list", toast());
    }

    @Test
    public void findEditAndDeleteAHost() {
        fabItem(main, R.id.edit);
        EditHostActivity edit = next(main, EditHostActivity.class);
        tap(edit, "Search");
        assertEquals("Enter a URL", toast());
        type(edit, R.id.url, "unknown-example.com");
        tap(edit, "Search");
        assertEquals("This URL is not in the list", toast());
        type(edit, R.id.url, "www.bad-example.com");
        tap(edit, "Search");
        // Adult hosts are found but refused for editing, and the edit button stays hidden.
        assertEquals("This category cannot be edited", toast());
        assertEquals(View.GONE, edit.findViewById(R.id.edit).getVisibility());

        // found in any form that the add screen takes
        type(edit, R.id.url, "https://kids.play-example.com/games");
        tap(edit, "Search");
        // The kids. prefix is dropped along with the scheme and path, so the search finds
        // play-example.com in games.
        assertEquals("games", text(edit, R.id.category));
        // The no button reflects the stored access 0, and yes stands for access 1, as the edit
        // below shows.
        assertTrue(((android.widget.RadioButton) edit.findViewById(R.id.no)).isChecked());
        type(edit, R.id.category, "learning");
        edit.findViewById(R.id.yes).performClick();
        edit.findViewById(R.id.edit).performClick();
        assertEquals("URL play-example.com edited", toast());
        DeniedHosts edited = stored("play-example.com").get(0);
        assertEquals("learning", edited.getCategory());
        assertEquals(1, edited.getAccess());
        idle();
        // The games category disappears once its only host moves to learning.
        assertEquals("adult 2 ;learning 1 ;", categories(main));

        // an adult host can't be deleted either
        edit = launch(EditHostActivity.class);
        type(edit, R.id.url, "http://www.worse-example.com/page");
        tap(edit, "Delete");
        assertEquals("This category cannot be edited", toast());
        // There is still one row, because the refused delete left it in place.
        assertEquals(1, stored("worse-example.com").size());
        type(edit, R.id.url, "http://www.play-example.com/page");
        tap(edit, "Delete");
        assertTrue(stored("play-example.com").isEmpty());
        idle();
        assertEquals("adult 2 ;", categories(main));
    }

    @Test
    public void logShowsEmptyLog() {
        fabItem(main, R.id.log);
        LogActivity log = next(main, LogActivity.class);
        assertEquals("The log is empty.", text(log, R.id.log_text));
    }
}
