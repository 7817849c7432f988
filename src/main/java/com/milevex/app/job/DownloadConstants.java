package com.milevex.app.job;

/**
 * The status codes are not consecutive, and 0 means cancel rather than "not started". Compare
 * against these names, not against numeric order.
 */
public class DownloadConstants {
    /**
     * The download has been canceled.
     */
    public static final int STATUS_CANCEL = 0;

    /**
     * This download has failed.
     */
    public static final int STATUS_FAILED = -1;

    /**
     * This download has started
     */
    public static final int STATUS_DOWNLOADING = 2;

    /**
     * This download has completed.
     */
    public static final int STATUS_COMPLETED = 6;

    /**
     * This download has been paused.
     */
    public static final int STATUS_PAUSED = 4;

    /**
     * This download has installed
     */
    public static final int STATUS_INSTALLED = 8;

    /**
     * This download has uninstalled
     */
    public static final int STATUS_UNINSTALLED = 9;
}
