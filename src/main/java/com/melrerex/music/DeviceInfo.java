package com.melrerex.music;

import android.content.Context;

/**
 * What the updater has learned about this device. isTester is set from its reply and changes how
 * searches run and how result rows look.
 */
class DeviceInfo {
    private static DeviceInfo mInstance;
    boolean isTester = false;

    static synchronized DeviceInfo getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DeviceInfo();
        }
        return mInstance;
    }
}
