package com.melmenia.aextreme.afinal.nammu;

/**
 * The answer to one permission request.
 */
public interface PermissionCallback {
    void permissionGranted();

    void permissionRefused();
}
