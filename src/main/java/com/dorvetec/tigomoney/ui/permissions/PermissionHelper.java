/*
 * Runs a runtime request for one permission on a fragment's behalf. requestPermission stores the
 * callback and asks through the fragment. The result the fragment forwards then chooses granted or
 * denied and calls the callback once. Only one callback is pending at a time, and a newer request
 * replaces an older one.
 */
package com.dorvetec.tigomoney.ui.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

/**
 * Asks for one runtime permission on behalf of a fragment. The fragment passes its
 * onRequestPermissionsResult here, which answers the callback given to requestPermission.
 */
public class PermissionHelper {

    public interface PermissionCallback {
        void onPermissionGranted();

        void onPermissionDenied();
    }

    private static final int REQUEST_CODE = 41;

    private final Fragment fragment;
    private final String permission;
    private PermissionCallback callback;

    public PermissionHelper(Fragment fragment, String permission) {
        this.fragment = fragment;
        this.permission = permission;
    }

    public boolean hasPermission(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    @SuppressWarnings("deprecation")
    public void requestPermission(PermissionCallback callback, Activity activity) {
        this.callback = callback;
        fragment.requestPermissions(new String[]{permission}, REQUEST_CODE);
    }

    public void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        // The callback is cleared before it runs, so a duplicate result is ignored and the
        // callback may itself call requestPermission again.
        PermissionCallback pending = callback;
        callback = null;
        // An empty result array, as when the request is interrupted, counts as denied. Only the
        // first entry is read, since exactly one permission is asked for.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            pending.onPermissionGranted();
        } else {
            pending.onPermissionDenied();
        }
    }
}
