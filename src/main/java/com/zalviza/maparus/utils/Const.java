/*
 * Holds shared keys and limits: role names, intent extra keys for download commands, download
 * status codes, chat extra keys, and minimum disk and battery levels.
 */
package com.zalviza.maparus.utils;

public class Const {

    public static final String ADMINISTRATION = "ADMINISTRATION";
    public static final String PARENT = "PARENT";
    public static final String NANNY = "NANNY";

    public static final String DOWNLOAD_CONTENT = "download_content";
    public static final String CANCEL_CONTENT = "cancel_content";
    public static final String PAUSE_CONTENT = "pause_content";
    public static final String RESUME_CONTENT = "resume_content";

    /**
     * These codes share the progress field with percents, so they are negative to stay clear of 0
     * to 99, and 100 means downloaded.
     */
    public static final int DOWNLOAD_STATUS_READY = -1;
    public static final int DOWNLOAD_STATUS_PAUSED = -2;
    public static final int DOWNLOAD_STATUS_RESUME = -3;
    public static final int DOWNLOAD_STATUS_DOWNLOADED = 100;

    //CHAT
    public static final String MESSAGE_ID = "message_id";
    public static final String THREAD_ID = "thread_id";
    public static final String URL = "url";

    //MIN
    public static final double MIN_DISK_FREE_SPACE = 1.024E9;
    /**
     * Battery percent; a charge at or below this value fails isBatteryFine.
     */
    public static final int MIN_BATTERY_LEVEL = 5;
}
