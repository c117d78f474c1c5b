/*
 * Checks that a silently reported exception travels through ACRA's sending job to a mail app and
 * then appears on the app's log screen. The test reports an exception and runs the pending
 * SenderService job by hand with runSenderJob. It then reads the mail intent that Robolectric
 * recorded as the next started activity. Finally, after a first run with PIN 1234, it compares
 * that mail's text with what LogActivity shows.
 */
package com.elrolix.search.demoservice;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;

import com.elrolix.search.app.R;

import org.acra.ACRA;
import org.acra.config.CoreConfigurationBuilder;
import org.acra.sender.SenderService;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CrashReportTest extends AppTest {

    /**
     * Runs the sending job that ACRA scheduled, as the system's job scheduler would: Robolectric's
     * keeps the job but not its work, so the work is built again as ACRA's SenderServiceStarter
     * builds it, from the configuration that MyApplication declares.
     */
    static void runSenderJob() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // get(0) takes the first pending job, and it throws if ACRA scheduled none, so the test
        // fails before any mail check.
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().get(0);
        assertEquals(SenderService.class.getName(), job.getService().getClassName());
        Intent work = new Intent().putExtra(SenderService.EXTRA_APPROVE_REPORTS_FIRST, true)
                .putExtra(SenderService.EXTRA_ACRA_CONFIG, new CoreConfigurationBuilder(app).build());
        // onHandleWork is protected in JobIntentService, so it is reached through reflection with
        // setAccessible. Invoking it on a created service runs the send on the test thread before
        // runSenderJob returns.
        Method onHandleWork = SenderService.class.getDeclaredMethod("onHandleWork", Intent.class);
        onHandleWork.setAccessible(true);
        onHandleWork.invoke(Robolectric.buildService(SenderService.class).create().get(), work);
    }

    @Test
    public void aCrashIsLoggedHandedToAMailAppAndShownInTheLog() throws Exception {
        ACRA.getErrorReporter().handleSilentException(new IllegalStateException("boom"));
        runSenderJob();

        // The intent is read from the application's shadow, where Robolectric records activities
        // started from the application context.
        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("ERROR", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String report = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The report must begin with this exact banner line and package line, so any change to the
        // report's header breaks this assert.
        assertTrue(report.startsWith("********************* ERROR ************************\nPackage: com.elrolix.search.app\n"));
        assertTrue(report.contains("java.lang.IllegalStateException: boom"));

        // the log screen, from the hosts tab's menu, shows the report
        setupDone();
        MainActivity main = firstRun("1234");
        HostsTest.fabItem(main, R.id.log);
        LogActivity log = next(main, LogActivity.class);
        // The log screen must show the very same text that went into the mail, character for
        // character.
        assertEquals(report, text(log, R.id.log_text));
    }
}
