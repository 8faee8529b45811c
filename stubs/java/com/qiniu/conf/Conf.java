// Stands in for com.qiniu.conf.Conf of the old Qiniu Android upload SDK (6.x, not served by any registry): the
// upload hosts and chunk settings. The upload host is a setting: the system property "gameshow.host" (default
// http://127.0.0.1:8089), where the replacement server takes the upload.
package com.qiniu.conf;

public class Conf {

    /** Upload host for mkblk requests. */
    public static String UP_HOST = System.getProperty("gameshow.host", "http://127.0.0.1:8089");
    /** Host switched to when UP_HOST cannot be reached; there is only the one server here. */
    public static String UP_HOST2 = UP_HOST;
    /** Retries of a failed chunk request. */
    public static int CHUNK_TRY_TIMES = 3;
    /** Size of the chunk that creates a block (mkblk). */
    public static int FIRST_CHUNK = 256 * 1024;
    /** Size of each further chunk of a block (bput). */
    public static int CHUNK_SIZE = 256 * 1024;
    /** Message of a chunk result made when the upload was cancelled. */
    public static String PROCESS_MSG = "upload already in process, processed or cancelled";

    private Conf() {
    }
}
