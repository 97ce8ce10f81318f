/*
 * Callbacks for a network operation: completion, an error message, a status-check result, and a
 * changed file URL.
 */
package com.welbezo.android_live.theta360.network;

/**
 * Network event listener
 */
public interface HttpEventListener {
    void onCompleted();
    void onError(String errorMessage);
    void onCheckStatus(boolean isChanged);
    void onObjectChanged(String fileUrl);
}
