/*
 * Checks a permission group for the wrapped activity. If the first permission is not granted, it
 * requests the whole group under that group's request code and returns false. The activity must
 * look for these codes in onRequestPermissionsResult and act again once permission is granted.
 */
package com.bradavia.jjh.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * 运行时权限：已授权返回 true，否则申请权限并返回 false（结果到 activity 的
 * onRequestPermissionsResult）
 */
public class PermissionsUtils {
    /**
     * Each request code comes back to the activity's result callback, which tells the groups apart
     * by it.
     */
    public static final int REQUEST_LOCATION = 40;
    public static final int REQUEST_STORAGE = 41;
    public static final int REQUEST_CAMERA = 42;

    private Activity activity;

    public PermissionsUtils(Activity activity) {
        this.activity = activity;
    }

    public boolean location() {
        return check(REQUEST_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public boolean storage() {
        return check(REQUEST_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public boolean camera() {
        return check(REQUEST_CAMERA, Manifest.permission.CAMERA);
    }

    private boolean check(int requestCode, String... permissions) {
        // Before Android 6 permissions are granted at install.
        if (Build.VERSION.SDK_INT < 23
                || activity.checkSelfPermission(permissions[0]) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        activity.requestPermissions(permissions, requestCode);
        return false;
    }
}
