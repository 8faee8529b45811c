// Stands in for com.qiniu.rs.PutExtra of the old Qiniu Android upload SDK (6.x, not served by any registry): the
// extra fields of an upload (custom "x:" parameters and MIME type).
package com.qiniu.rs;

import java.util.Map;

public class PutExtra {

    public Map<String, String> params;
    public String mimeType;
}
