// Stands in for com.qiniu.utils.Crc32 of the old Qiniu Android upload SDK (6.x, not served by any registry).
package com.qiniu.utils;

import java.util.zip.CRC32;

public class Crc32 {

    private Crc32() {
    }

    /** CRC32 of data, as the server reports it for each chunk. */
    public static long calc(byte[] data) {
        CRC32 crc32 = new CRC32();
        crc32.update(data);
        return crc32.getValue();
    }
}
