/*
 * Stand-in for the askpermission library (not served by any registry): the members this app
 * calls, written from its callers. It asks for runtime permissions through the Activity (a
 * headless fragment receives the answer) and reports through the two callbacks.
 */
package com.kishan.askpermission;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

public class AskPermission {

    public static final String FRAGMENT_TAG = "AskPermission";

    public static class Builder {
        private final Activity activity;
        private String[] permissions = new String[0];
        private PermissionCallback callback;
        private ErrorCallback errorCallback;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setPermissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public Builder setCallback(PermissionCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder setErrorCallback(ErrorCallback errorCallback) {
            this.errorCallback = errorCallback;
            return this;
        }

        public void request(final int requestCode) {
            if (allGranted()) {
                if (callback != null) callback.onPermissionsGranted(requestCode);
                return;
            }
            final RequestFragment fragment = new RequestFragment();
            fragment.builder = this;
            fragment.requestCode = requestCode;
            activity.getFragmentManager().beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
            activity.getFragmentManager().executePendingTransactions();
            if (errorCallback != null && shouldShowRationale()) {
                errorCallback.onShowRationalDialog(fragment, requestCode);
            } else {
                fragment.onDialogShown();
            }
        }

        private boolean allGranted() {
            for (String p : permissions) {
                if (activity.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) return false;
            }
            return true;
        }

        private boolean shouldShowRationale() {
            for (String p : permissions) {
                if (activity.shouldShowRequestPermissionRationale(p)) return true;
            }
            return false;
        }
    }

    /** Headless fragment that makes the request and receives its answer. */
    public static class RequestFragment extends Fragment implements PermissionInterface {
        Builder builder;
        int requestCode;

        @Override
        public void onDialogShown() {
            requestPermissions(builder.permissions, requestCode);
        }

        @Override
        public void onSettingsShown() {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + builder.activity.getPackageName()));
            builder.activity.startActivity(intent);
        }

        @Override
        public void onRequestPermissionsResult(int code, String[] permissions, int[] grantResults) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            boolean granted = grantResults.length > 0;
            boolean neverAskAgain = false;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    if (!builder.activity.shouldShowRequestPermissionRationale(permissions[i])) neverAskAgain = true;
                }
            }
            if (granted) {
                if (builder.callback != null) builder.callback.onPermissionsGranted(code);
            } else {
                if (builder.callback != null) builder.callback.onPermissionsDenied(code);
                if (neverAskAgain && builder.errorCallback != null) builder.errorCallback.onShowSettings(this, code);
            }
        }
    }
}
