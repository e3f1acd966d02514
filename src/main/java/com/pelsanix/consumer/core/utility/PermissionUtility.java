package com.pelsanix.consumer.core.utility;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Storage permission for the profile image pickers.
 */
public class PermissionUtility {
    /**
     * Request code that this class's caller matches in onRequestPermissionsResult; it must differ
     * from other codes the same activity uses, such as SyncActivity's 71.
     */
    public static final int REQUEST_EXTERNAL_STORAGE = 123;

    /**
     * True when storage may be used; otherwise asks for it (request code 123, answered in the
     * activity's onRequestPermissionsResult) and returns false. From Android 10 on the app's own
     * folders and picked images need no storage permission.
     */
    public static boolean checkExternalStoragePermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            return true;
        // The answer arrives asynchronously, so the caller must wait for the result callback
        // instead of retrying straight away.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE);
        return false;
    }
}
