package com.elrolix.search.app;

import android.app.admin.DeviceAdminReceiver;

/**
 * Device administrator of the app: it lets MyBroadcastReceiver lock the screen when an unlock is
 * stopped. Its one policy, force-lock, is in res/xml/device_admin.xml.
 */
public class mDeviceAdminReceiver extends DeviceAdminReceiver {
}
