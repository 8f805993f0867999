/*
 * Stand-in for the askpermission library (not served by any registry): the members this app
 * calls, written from its callers.
 */
package com.kishan.askpermission;

public interface ErrorCallback {

    /** The app may explain the request; it calls onDialogShown() to go on with it. */
    void onShowRationalDialog(PermissionInterface permissionInterface, int requestCode);

    /** Denied with "don't ask again"; onSettingsShown() opens the app's settings page. */
    void onShowSettings(PermissionInterface permissionInterface, int requestCode);
}
