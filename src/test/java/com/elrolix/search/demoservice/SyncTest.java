/*
 * Runs the hosts sync against a local HTTP server process and checks what the app stores and
 * shows. startServer writes three tab-separated host rows to a temp file and starts
 * stubs/sync-server/SyncServer.java in a separate Java process on a free port. It waits for the
 * process's first output line, then points the syncUrl preference at it before the first run.
 * serve rewrites the file between syncs, and sync and answer poll for the result toast. stopServer
 * kills the process and deletes the file.
 */
package com.elrolix.search.demoservice;

import android.app.NotificationManager;
import android.content.Context;
import android.preference.PreferenceManager;

import com.elrolix.search.app.DeniedHosts;
import com.elrolix.search.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Syncs against the stand-in server of stubs/sync-server, started on a free local port.
 */
public class SyncTest extends AppTest {
    File hosts;
    Process server;
    MainActivity main;

    void serve(String... lines) throws Exception {
        // The file is overwritten, so each call replaces what the next sync gets. The columns are
        // id, category, url, access and a time, as the asserts on ids, categories, access and the
        // toast's time show.
        Files.write(hosts.toPath(), String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
    }

    @Before
    public void startServer() throws Exception {
        hosts = File.createTempFile("hosts", ".tsv");
        serve("1\tadult\tbad-example.com\t0\t1700000000",
                "2\tgames\tplay-example.com\t0\t1700000100",
                "3\tgames\tgame-example.com\t0\t1700000200");
        int port;
        // Binding port 0 lets the system choose a free port, and the socket is closed again so the
        // server process can bind that port.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/sync-server/SyncServer.java",
                String.valueOf(port), hosts.getPath()).redirectErrorStream(true).start();
        // it prints its address once it listens
        new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("syncUrl", "http://127.0.0.1:" + port + "/SafeKid/web/api/denied-hosts/sync-list").apply();
        setupDone();
        main = firstRun("1234");
    }

    @After
    public void stopServer() {
        server.destroy();
        hosts.delete();
    }

    /** Taps the sync icon and waits for the answer to be stored. */
    String sync() throws Exception {
        main.findViewById(R.id.sync_deniedhosts_image).performClick();
        // The status text changes at once on the tap, before any answer arrives.
        assertEquals("Sync in progress…", text(main, R.id.last_sync_text));
        return answer();
    }

    /** Waits for the toast that the sync's answer shows. */
    static String answer() throws Exception {
        // The count is taken first so that only a toast shown after this point is accepted, never
        // an earlier sync's toast.
        int shown = ShadowToast.shownToastCount();
        // Up to 200 rounds, each with a 50 ms sleep, which is at least 10 s, before the test fails
        // with no answer.
        for (int i = 0; i < 200; i++) {
            idle();
            String toast = ShadowToast.getTextOfLatestToast();
            // Any other new toast is skipped and polling goes on.
            if (ShadowToast.shownToastCount() > shown && (toast.startsWith("Sync complete") || toast.startsWith("Sync failed"))) {
                return toast;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no answer");
    }

    @Test
    public void syncStoresServedHostsThenUpdatesChangedOnes() throws Exception {
        // The toast carries the newest served time, 1700000200 from row 3.
        assertEquals("Sync complete: 1700000200", sync());
        assertEquals("adult 1 ;games 2 ;", HostsTest.categories(main));
        assertTrue(text(main, R.id.last_sync_text).matches("Last sync: \\d+/\\d+/\\d{4} \\d\\d:\\d\\d:\\d\\d"));
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification with id 3434 reads "Sync complete: " with nothing after it.
        assertEquals("Sync complete: ", shadowOf(shadowOf(notifications).getNotification(3434)).getContentText().toString());

        serve("1\tadult\tbad-example.com\t0\t1700000000",
                "2\tlearning\tplay-example.com\t1\t1700000300",
                "3\tgames\tgame-example.com\t0\t1700000200");
        // Only row 2 has a newer time, 1700000300, and updating it moves it to learning with
        // access 1.
        assertEquals("Sync complete: 1700000300", sync());
        assertEquals("adult 1 ;games 1 ;learning 1 ;", HostsTest.categories(main));
        assertEquals(1, DeniedHosts.findById(DeniedHosts.class, 2L).getAccess());
    }

    @Test
    public void aServerBehindTheAppReplacesAllHosts() throws Exception {
        sync();
        new DeniedHosts("custom", "mine-example.com", 0).save();
        // the server's list was started anew, with older times than the app has seen
        serve("7\tnews\tnews-example.org\t0\t1600000000");
        // Every served time is older than the last seen 1700000200, and the result replaces all
        // rows, including the locally added custom host.
        assertEquals("Sync complete: 1600000000", sync());
        assertEquals("news 1 ;", HostsTest.categories(main));
        // The only row left keeps the server's id 7.
        assertEquals(7L, (long) DeniedHosts.listAll(DeniedHosts.class).get(0).getId());
    }

    @Test
    public void aStoppedServerFailsTheSyncAndKeepsTheList() throws Exception {
        sync();
        server.destroy();
        // waitFor ensures the process has exited before the next sync tries to connect.
        server.waitFor();
        assertEquals("Sync failed, check the connection", sync());
        // A failed sync leaves the stored hosts as they were.
        assertEquals("adult 1 ;games 2 ;", HostsTest.categories(main));

        // the failure may come after the user has left the screen
        ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        left.get().findViewById(R.id.sync_deniedhosts_image).performClick();
        // The activity is paused, stopped and destroyed right after the tap, and the failure toast
        // must still appear.
        left.pause().stop().destroy();
        assertEquals("Sync failed, check the connection", answer());
    }
}
