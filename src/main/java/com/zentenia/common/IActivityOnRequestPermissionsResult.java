package com.zentenia.common;

/**
 * Answer to a request made through {@link ActivityMgr#requestPermissions(int, String...)}.
 */
public interface IActivityOnRequestPermissionsResult {
    /**
     * grantResults matches permissions by index; both can be empty if interrupted.
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
