/*
 * Walks MainActivity's first-run setup. Step 1 sends the user to accessibility settings and step 2
 * to the device-admin request, and MainActivity reopens the instructions until each step is done.
 * finishStepTo taps the step's button, checks the system intent, feeds back RESULT_OK and returns
 * the MainActivity that comes next. finishStep goes one screen further, to the instructions that
 * MainActivity reopens.
 */
package com.elrolix.search.demoservice;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;

import com.elrolix.search.app.R;
import com.elrolix.search.app.mDeviceAdminReceiver;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class SetupTest extends AppTest {

    @Test
    public void mainScreenLeadsThroughBothStepsUntilTheyAreDone() {
        MainActivity main = firstRun("1234");
        InstructionsActivity step = next(main, InstructionsActivity.class);
        assertEquals(1, step.getIntent().getIntExtra("inst_num", 0));

        // step 1 done without turning the service on: step 1 again
        step = finishStep(step, Settings.ACTION_ACCESSIBILITY_SETTINGS);
        // Coming back with RESULT_OK is not enough: with the service still off, step 1 is shown
        // again.
        assertEquals(1, step.getIntent().getIntExtra("inst_num", 0));

        accessibilityService(true);
        step = finishStep(step, Settings.ACTION_ACCESSIBILITY_SETTINGS);
        // Step 2 follows only once the accessibility service is reported on.
        assertEquals(2, step.getIntent().getIntExtra("inst_num", 0));
        assertEquals(step.getString(R.string.inst_2_text), text(step, R.id.instructions_text));

        main = finishStepTo(step, DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        assertFalse(main.isFinishing());
        // MainActivity stays open and starts nothing, so both steps count as done.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** Taps the step's button, comes back from the system screen it opened, then MainActivity checks. */
    private static InstructionsActivity finishStep(InstructionsActivity step, String action) {
        return next(finishStepTo(step, action), InstructionsActivity.class);
    }

    private static MainActivity finishStepTo(InstructionsActivity step, String action) {
        step.findViewById(R.id.instructions_button).performClick();
        Intent opened = shadowOf(step).getNextStartedActivity();
        assertEquals(action, opened.getAction());
        // Only the admin step's intent names a receiver, and it must be mDeviceAdminReceiver.
        if (action.equals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN)) {
            assertEquals(new ComponentName(step, mDeviceAdminReceiver.class), opened.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        }
        // Only the result code is passed back; the data is null.
        shadowOf(step).receiveResult(opened, Activity.RESULT_OK, null);
        return next(step, MainActivity.class);
    }
}
