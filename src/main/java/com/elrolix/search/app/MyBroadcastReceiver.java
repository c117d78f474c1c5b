/*
 * Acts only on broadcasts that carry a stop extra. It cancels GlobalActionBarService's timer if
 * one exists, removes notification 1111, sets unlockedPackageName to the literal anypackagename
 * and locks the screen. Other intents only fetch the NotificationManager.
 */
package com.elrolix.search.app;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class MyBroadcastReceiver extends BroadcastReceiver {
    NotificationManager notificationManager;
    @Override
    public void onReceive(Context context, Intent intent) {
        notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (intent.hasExtra("stop")){
            if (GlobalActionBarService.timer != null)
                GlobalActionBarService.timer.cancel();
            notificationManager.cancel(1111);
            GlobalActionBarService.unlockedPackageName = "anypackagename";
            DevicePolicyManager deviceManger = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ComponentName compName = new ComponentName(context, mDeviceAdminReceiver.class);
            // lockNow throws SecurityException unless mDeviceAdminReceiver is an active device
            // admin, so the lock is skipped when it is not.
            boolean active = deviceManger.isAdminActive(compName);
            if(active)
                deviceManger.lockNow();

        }

    }
}
