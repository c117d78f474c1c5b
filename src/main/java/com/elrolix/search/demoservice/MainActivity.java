/*
 * Shows two tabs, an apps list and a hosts list, in a ViewPager, and lets them be used only during
 * a timed unlocked session. Each time the options menu is prepared, the activity sends the user to
 * LoginActivity when no session is granted and this is not a first login. It sends the user to
 * InstructionsActivity step 1 or 2 while setup is incomplete, and otherwise starts the session
 * countdown. The static timer, activity, notification objects and PasswordActivity.accessGranted
 * are shared between instances and with PasswordActivity, which calls startTimer after a correct
 * PIN. Ending the session relaunches this activity with the "EXIT" extra, which makes it finish at
 * each entry point.
 */
package com.elrolix.search.demoservice;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrolix.search.app.GlobalActionBarService;
import com.elrolix.search.app.R;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    TabLayout tabLayout;
    ViewPager viewPager;
    /**
     * Set from the lock item's action view each time the menu is prepared, so that countdown ticks
     * write the remaining seconds into the view currently shown.
     */
    static TextView timerCount;
    /**
     * Session length in milliseconds; onResume overwrites it from the "TIMER" preference, and the
     * default 90000 gives a 90-second session.
     */
    static long timerTime = 90000;
    /**
     * Assigned only after every gate in onPrepareOptionsMenu passes; startTimer and the lock click
     * use it as their context, and PasswordActivity checks it for null to decide whether to call
     * startTimer directly.
     */
    static Activity activity;
    static CountDownTimer timer;
    /**
     * Becomes true once a tick reports one second left; onFinish ends the session only when this
     * flag is set.
     */
    static Boolean finishedTimer = false;
    static NotificationCompat.Builder mBuilder;
    static NotificationManager notificationManager;
    /**
     * When true, onPrepareOptionsMenu skips the redirect to LoginActivity even though no session
     * is granted.
     */
    Boolean firstLogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Intents carrying "EXIT" come from the lock tap or the expired countdown; returning here
        // keeps a finishing activity from building its pager.
        if (getIntent().getBooleanExtra("EXIT", false)) {
            finish();
            return;
        }
        getSupportActionBar().setTitle(getString(R.string.safe_search));

        if (getIntent() != null && getIntent().hasExtra("FIRSTLOGIN")) {
            firstLogin = getIntent().getBooleanExtra("FIRSTLOGIN", true);
        }
        viewPager = findViewById(R.id.main_viewpager);
        // The adapter must be set before setupWithViewPager so that tabs are created from its
        // pages, and setupTabIcons must run last because it looks up tabs 0 and 1.
        setupViewPager(viewPager);
        tabLayout = findViewById(R.id.main_tabs);
        tabLayout.setupWithViewPager(viewPager);
        setupTabIcons();
    }

    /**
     * Replaces each tab's default view with an inflated label-plus-icon view, assuming exactly two
     * tabs in the order that setupViewPager adds them.
     */
    private void setupTabIcons() {
        LinearLayout inflate = (LinearLayout) LayoutInflater.from(MainActivity.this).inflate(R.layout.tablayout_view, null);
        TextView tabOneText = inflate.findViewById(R.id.tab_name);
        ImageView tabOneImage = inflate.findViewById(R.id.tab_icon);
        tabOneText.setText(getString(R.string.Apps));
        tabOneImage.setImageDrawable(getDrawable(R.drawable.apps));
        tabLayout.getTabAt(0).setCustomView(inflate);

        LinearLayout inflateTwo = (LinearLayout) LayoutInflater.from(MainActivity.this).inflate(R.layout.tablayout_view, null);
        TextView tabTwoText = inflateTwo.findViewById(R.id.tab_name);
        ImageView tabTwoImage = inflateTwo.findViewById(R.id.tab_icon);
        tabTwoText.setText(getString(R.string.hosts));
        tabTwoImage.setImageDrawable(getDrawable(R.drawable.web));
        tabLayout.getTabAt(1).setCustomView(inflateTwo);
    }

    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // Insertion order fixes tab order: Apps is position 0 and Hosts is position 1, matching
        // setupTabIcons.
        adapter.addFrag(new AppsFragment(), "Apps");
        adapter.addFrag(new HostsFragment(), "Hosts");
        viewPager.setAdapter(adapter);
    }

    /**
     * Keeps fragments and titles in two parallel lists; addFrag appends to both, so index i in
     * each list describes the same page.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A true "stop" extra cancels the accessibility service's own countdown, not this
        // activity's session timer.
        Boolean stop = intent.getExtras().getBoolean("stop");
        if (stop) {
            GlobalActionBarService.timer.cancel();
        }
    }


    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.actionbar_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        if (getIntent().getBooleanExtra("EXIT", false)) {
            finish();
            return false;
        }
        MenuItem item = menu.findItem(R.id.lock_layout);
        FrameLayout actionview = (FrameLayout) item.getActionView();
        timerCount = actionview.findViewById(R.id.timerText);
        // Ends the session: cancels the countdown, clears the grant and all notifications, then
        // relaunches with CLEAR_TOP and "EXIT" so the running instance finishes itself.
        actionview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (timer != null) {
                    timer.cancel();
                }
                PasswordActivity.accessGranted = false;
                timer = null;
                notificationManager.cancelAll();
                Intent intent = new Intent(activity.getApplicationContext(), MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.putExtra("EXIT", true);
                activity.startActivity(intent);
            }
        });

        // With no granted session the user goes to LoginActivity, unless this launch was marked as
        // a first login.
        if (!PasswordActivity.accessGranted && !firstLogin) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
            return false;
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);

        // Trace: if inst_2 is unset, inst_1 is set and the service is enabled, step 2 is shown; if
        // inst_2 is unset in any other case, step 1 is shown.
        if (!preferences.getBoolean("inst_2", false)) {
            if (preferences.getBoolean("inst_1", false) && isAccessibilityEnabled()) {
                Intent intent = new Intent(this, InstructionsActivity.class);
                intent.putExtra("inst_num", 2);
                startActivity(intent);
                finish();
                return false;
            } else {
                Intent intent = new Intent(this, InstructionsActivity.class);
                intent.putExtra("inst_num", 1);
                startActivity(intent);
                finish();
                return false;
            }
        }

        // Even after step 2 is done, losing inst_1 or disabling the accessibility service sends
        // the user back to step 1.
        if (!preferences.getBoolean("inst_1", false) || !isAccessibilityEnabled()) {

            Intent intent = new Intent(this, InstructionsActivity.class);
            intent.putExtra("inst_num", 1);
            startActivity(intent);
            finish();
            return false;
        }
        // Recorded only once all redirects are passed, so startTimer has a live activity to build
        // its notification and relaunch intents from.
        activity = this;
        // A null timer means no session is counting down; this keeps each re-preparation of the
        // menu from restarting a running countdown.
        if (timer == null) {
            startTimer();
        }

        // PasswordActivity starts this activity with "runForBlink" when no instance exists; by
        // this point the timer has been started, so the activity closes straight away.
        if (getIntent() != null && getIntent().hasExtra("runForBlink") && getIntent().getBooleanExtra("runForBlink", true)) {
            finish();
            return false;
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.lock_layout:
                timer.cancel();
                PasswordActivity.accessGranted = false;
                timer = null;
                finish();
                return true;
            case R.id.settings:
                Intent intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reread here so that a duration changed in settings applies to the next startTimer call.
        timerTime = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getInt("TIMER", 90000);
        if (getIntent().getBooleanExtra("EXIT", false)) {
            finish();
            return;
        }
    }

    /**
     * Marks the session granted, posts notification 1122 on channel "dd", then counts down
     * timerTime in 1-second ticks; activity and timerCount must already be set.
     */
    public static void startTimer() {
        PasswordActivity.accessGranted = true;
        mBuilder = new NotificationCompat.Builder(activity, "dd")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(activity.getString(R.string.safe_search))
                .setContentText(activity.getString(R.string.safe_search_is_unlocked));
        notificationManager = (NotificationManager) activity.getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(1122, mBuilder.build());
        finishedTimer = false;
        timer = new CountDownTimer(timerTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Example: 45300 ms remaining shows "45".
                timerCount.setText(millisUntilFinished / 1000 + "");
                // Integer division gives 1 for any remaining time from 1000 to 1999 ms.
                if (millisUntilFinished / 1000 == 1) {
                    finishedTimer = true;
                }
            }

            @Override
            public void onFinish() {
                // When the countdown ends after its last-second tick, the notification is removed,
                // the activity is relaunched with "EXIT", and both the timer and the grant are
                // cleared.
                if (finishedTimer) {
                    if (activity != null) {
                        notificationManager.cancel(1122);
                        Intent intent = new Intent(activity.getApplicationContext(), MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("EXIT", true);
                        activity.startActivity(intent);
                    }
                    timer = null;
                    PasswordActivity.accessGranted = false;
                }
            }
        }.start();
    }

    /**
     * Returns true only if accessibility is switched on (value 1) and the colon-separated list of
     * enabled services contains this app's GlobalActionBarService component, compared
     * case-insensitively; a missing setting leaves the value at 0 and gives false.
     */
    public boolean isAccessibilityEnabled() {
        int accessibilityEnabled = 0;
        try {
            accessibilityEnabled = Settings.Secure.getInt(
                    getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException ignored) {
        }

        if (accessibilityEnabled == 1) {
            String settingValue = Settings.Secure.getString(
                    getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                // Example:
                // "x/x.A:com.elrolix.search.app/com.elrolix.search.app.GlobalActionBarService"
                // splits into two entries, and the second one matches.
                TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
                splitter.setString(settingValue);
                while (splitter.hasNext()) {
                    String accessibilityService = splitter.next();
                    if (accessibilityService.equalsIgnoreCase("com.elrolix.search.app/com.elrolix.search.app.GlobalActionBarService")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
