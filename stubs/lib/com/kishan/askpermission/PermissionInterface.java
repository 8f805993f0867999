/*
 * Stand-in for the askpermission library (not served by any registry): the members this app
 * calls, written from its callers.
 */
package com.kishan.askpermission;

public interface PermissionInterface {

    void onDialogShown();

    void onSettingsShown();
}
