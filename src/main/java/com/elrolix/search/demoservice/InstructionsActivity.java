/*
 * Shows the text and button of one setup step, chosen by the inst_num extra, sends the user to the
 * matching system screen, and records the step when that screen returns before reopening
 * MainActivity. The step number doubles as the request code, which is how onActivityResult knows
 * which preference key to set.
 */
package com.elrolix.search.demoservice;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elrolix.search.app.R;
import com.elrolix.search.app.mDeviceAdminReceiver;

/**
 * Setup step inst_num: 1 turns on the accessibility service, 2 makes the app a device
 * administrator. Once the system's screen returns, the step is marked done (inst_1 or inst_2)
 * and MainActivity checks again.
 */
public class InstructionsActivity extends AppCompatActivity {
    int instNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instructions);
        // A missing extra means step 1.
        instNum = getIntent().getIntExtra("inst_num", 1);
        TextView text = findViewById(R.id.instructions_text);
        Button button = findViewById(R.id.instructions_button);
        text.setText(instNum == 1 ? R.string.inst_1_text : R.string.inst_2_text);
        button.setText(instNum == 1 ? R.string.open_accessibility_settings : R.string.activate_device_admin);
    }

    public void openSettings(View view) {
        Intent intent;
        if (instNum == 1) {
            intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        } else {
            intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            // Naming mDeviceAdminReceiver tells the system which admin component to activate; the
            // explanation text is shown on the system's confirmation screen.
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, new ComponentName(this, mDeviceAdminReceiver.class));
            intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.inst_2_text));
        }
        startActivityForResult(intent, instNum);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The key is set whatever resultCode is, so the step counts as seen even when the user
        // backs out of the system screen.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("inst_" + requestCode, true).apply();
        startActivity(new Intent(this, MainActivity.class));
        // finish keeps this step out of the back stack once MainActivity is on top.
        finish();
    }
}
