/*
 * Stand-in for the askpermission library (not served by any registry): the members this app
 * calls, written from its callers.
 */
package com.kishan.askpermission;

public interface PermissionCallback {

    void onPermissionsGranted(int requestCode);

    void onPermissionsDenied(int requestCode);
}
