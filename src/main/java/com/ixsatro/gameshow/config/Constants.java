package com.ixsatro.gameshow.config;

import android.os.Environment;

/**
 * Settings of the app. HOST is read from the system property "gameshow.host" (default
 * http://127.0.0.1:8089) and has no trailing "/", since every RequestType path starts with one.
 */
public class Constants {

    /**
     * Read once when the class loads, so a later change of the property has no effect.
     */
    public static final String HOST = System.getProperty("gameshow.host", "http://127.0.0.1:8089");

    /** Folder of the thumbnails of recorded videos (RecordVideoListActivity). */
    public static final String DEFAULT_CACHE_FOLDER = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ixsatro/.cache";
}
