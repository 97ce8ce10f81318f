package com.welbezo.android_live.theta360.network;

/**
 * Network download event listener
 */
public interface HttpDownloadListener {
    /**
     * Total size is a long, while progress below is reported as an int.
     */
    void onTotalSize(long totalSize);
    void onDataReceived(int receivedSize);
}
