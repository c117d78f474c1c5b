package com.elrolix.search.app;

import android.accessibilityservice.AccessibilityService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.elrolix.search.demoservice.PasswordActivity;

import java.util.List;
import java.util.regex.Pattern;

/**
 * Enforces the locks: a locked app brought to the front outside its schedules opens the lock
 * screen, Settings needs the PIN session, and a browser showing a denied host is sent back.
 */
public class GlobalActionBarService extends AccessibilityService {
    public static CountDownTimer timer;
    public static String unlockedPackageName = "anypackagename";
    // the app that was last sent to the lock screen; startUnlockTimer unlocks it
    static String lockedPackageName;
    private static GlobalActionBarService instance;
    private static final Pattern URL_PATTERN = Pattern.compile("^(http:\\/\\/www\\.|https:\\/\\/www\\.|http:\\/\\/|https:\\/\\/)?[a-z0-9]+([\\-\\.]{1}[a-z0-9]+)*\\.[a-z]{2,5}(:[0-9]{1,5})?(\\/.*)?$");

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event.getPackageName() == null) {
            return;
        }
        String packageName = event.getPackageName().toString();
        if (event.getEventType() != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            leaveDeniedHost(packageName, event.getSource());
            return;
        }
        if (packageName.equals(getPackageName()) || packageName.equals(unlockedPackageName)) {
            return;
        }
        if (packageName.equals("com.android.settings")) {
            if (!PasswordActivity.accessGranted) {
                startActivity(new Intent(this, PasswordActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
            return;
        }
        List<App> apps = App.find(App.class, "packagename = ?", packageName);
        if (apps.isEmpty() || apps.get(0).getAccess() != 0) {
            return;
        }
        App app = apps.get(0);
        lockedPackageName = packageName;
        // inSched(slot) holds when now lies in one of slots 1..slot, so the first slot for which
        // it holds is the one that holds now
        for (int slot = 1; slot <= app.numSched(); slot++) {
            if (app.inSched(slot)) {
                startUnlockTimer(app.getRemainingTime(slot));
                return;
            }
        }
        Intent intent = new Intent(this, PasswordActivity.class);
        intent.putExtra("packagename", packageName);
        intent.putExtra("time", PreferenceManager.getDefaultSharedPreferences(this).getInt("UNLOCK_TIME", 0));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Goes back when a browser's address bar shows a host that is denied. The host is cut down to
     * the form HostActivity stores: no scheme, path or first label of three or more.
     */
    private void leaveDeniedHost(String packageName, AccessibilityNodeInfo source) {
        if (source == null || !source.isEditable() || source.getText() == null
                || !URL_PATTERN.matcher(source.getText()).matches()) {
            return;
        }
        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
        browser.setPackage(packageName);
        if (getPackageManager().queryIntentActivities(browser, 0).isEmpty()) {
            return;
        }
        String host = source.getText().toString().replaceAll("https:\\/\\/", "").replaceAll("http:\\/\\/", "").replaceAll("\\/(.*)", "");
        String[] labels = host.split("\\.");
        if (labels.length >= 3) {
            host = host.substring(labels[0].length() + 1);
        }
        if (!DeniedHosts.find(DeniedHosts.class, "url = ? and access = 0", host).isEmpty()) {
            performGlobalAction(GLOBAL_ACTION_BACK);
        }
    }

    @Override
    public void onInterrupt() {
    }

    /**
     * Unlocks the app last sent to the lock screen for the given milliseconds, replacing a running
     * unlock, with notification 1111 showing the time left and a stop action. When the time is up
     * it locks again as the stop action does.
     */
    public static void startUnlockTimer(int millis) {
        if (timer != null) {
            timer.cancel();
        }
        unlockedPackageName = lockedPackageName;
        final Context context = instance;
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        Intent stop = new Intent(context, MyBroadcastReceiver.class).putExtra("stop", true);
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.app_unlocked, unlockedPackageName))
                .setOngoing(true)
                .addAction(0, context.getString(R.string.stop), PendingIntent.getBroadcast(context, 0, stop, PendingIntent.FLAG_UPDATE_CURRENT));
        timer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                builder.setContentText(context.getString(R.string.time_left, millisUntilFinished / 60000, millisUntilFinished / 1000 % 60));
                notificationManager.notify(1111, builder.build());
            }

            @Override
            public void onFinish() {
                new MyBroadcastReceiver().onReceive(context, new Intent().putExtra("stop", true));
            }
        }.start();
    }
}
