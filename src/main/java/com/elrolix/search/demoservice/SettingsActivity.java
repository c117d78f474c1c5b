/*
 * Edits values kept in default shared preferences: onCreate fills the two fields from them, save
 * writes both back together only when both parse, and a PIN change is a round trip through
 * LoginActivity whose result carries the new PIN. refresh is static and needs only a Context, so
 * it can run without this screen.
 */
package com.elrolix.search.demoservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.elrolix.search.app.App;
import com.elrolix.search.app.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Changes the PIN through LoginActivity, the session time TIMER (entered in seconds, stored in
 * milliseconds) and the unlock time UNLOCK_TIME (minutes, 0 unlocks for good) that the lock
 * screen gets.
 */
public class SettingsActivity extends AppCompatActivity {
    static final int CHANGE_PIN = 1;
    SharedPreferences preferences;
    EditText sessionTime;
    EditText unlockTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        sessionTime = findViewById(R.id.session_time);
        unlockTime = findViewById(R.id.unlock_time);
        // TIMER defaults to 90000 ms, shown as 90 seconds; integer division drops any leftover
        // milliseconds.
        sessionTime.setText(String.valueOf(preferences.getInt("TIMER", 90000) / 1000));
        unlockTime.setText(String.valueOf(preferences.getInt("UNLOCK_TIME", 0)));
    }

    public void changePin(View view) {
        startActivityForResult(new Intent(this, LoginActivity.class), CHANGE_PIN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CHANGE_PIN && resultCode == Activity.RESULT_OK) {
            // The PIN is stored only for RESULT_OK, so backing out of LoginActivity keeps the old
            // one.
            preferences.edit().putString("PASSWORD", data.getStringExtra("PASSWORD")).apply();
        }
    }

    public void save(View view) {
        try {
            // An empty or non-numeric field throws before anything is written, so neither value
            // changes.
            int session = Integer.parseInt(sessionTime.getText().toString());
            int unlock = Integer.parseInt(unlockTime.getText().toString());
            // Seconds become milliseconds here: 45 entered is stored as 45000.
            preferences.edit().putInt("TIMER", session * 1000).putInt("UNLOCK_TIME", unlock).apply();
            Toast.makeText(this, getString(R.string.settings_saved), Toast.LENGTH_SHORT).show();
        } catch (NumberFormatException e) {
            Toast.makeText(this, getString(R.string.enter_numbers), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Brings the App table in line with the launcher activities: each one not stored yet is saved,
     * and each stored row whose activity is gone is deleted.
     */
    public static void refresh(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // The stored rows are read once, before any save, so rows saved in this pass are never
        // seen by the deleting loop.
        ArrayList<App> stored = new ArrayList<>(App.listAll(App.class));
        Set<String> installed = new HashSet<>();
        for (ResolveInfo info : packageManager.queryIntentActivities(launcher, 0)) {
            App app = new App(packageManager, info);
            // getFullName is what both loops compare by; every launcher entry goes into installed,
            // stored before or not.
            installed.add(app.getFullName());
            if (!App.exist(app, stored)) {
                // A row that already exists is left as it is, which keeps its access and
                // schedules.
                app.save();
            }
        }
        for (App app : stored) {
            // A row goes when no current launcher activity has its full name, as after its package
            // is removed.
            if (!installed.contains(app.getFullName())) {
                app.delete();
            }
        }
    }
}
