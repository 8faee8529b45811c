package com.dordero.core;

import java.nio.charset.Charset;

/**
 * Settings of the recording/upload SDK. The hosts come from the system property "gameshow.host"
 * (default http://127.0.0.1:8089), without a trailing "/": callers append paths that start with one.
 */
public class Constants {

    private static final String HOST = System.getProperty("gameshow.host", "http://127.0.0.1:8089");

    /** SDK API base: "/user/login", "/video/upload_to_location", "/anchor/get_push_token"... */
    public static final String API_HOST = HOST;

    /** Web pages: WAP_HOST alone ("about us"), "/user/reg_agreement", "/faq". */
    public static final String WAP_HOST = HOST + "/wap";

    /** Invite link put into the share text. */
    public static final String SHARE_HOST = HOST + "/wap/share";

    /** Charset of the text parts of multipart bodies. */
    public static final Charset UTF_8 = Charset.forName("UTF-8");
}
