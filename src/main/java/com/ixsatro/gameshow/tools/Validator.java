package com.ixsatro.gameshow.tools;

import java.util.regex.Pattern;

/**
 * Input rules of the account screens.
 */
public class Validator {

    /** A mainland mobile number: 11 digits starting with 1 (the same rule as SdkAuthorizerV2). */
    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
    /** Nick names: Chinese characters, letters, digits and "_". */
    private static final Pattern NAME = Pattern.compile("^[\\u4e00-\\u9fa5A-Za-z0-9_]+$");

    /**
     * Null gives false instead of an exception. For example, "13012345678" passes, but a 10-digit
     * or 12-digit number fails.
     */
    public static boolean isMobileNum(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    /**
     * True for "" and text made only of white space.
     */
    public static boolean isBlank(String str) {
        // str must not be null, because trim() on null throws. trim() drops only characters up to
        // U+0020, so other Unicode spaces count as text.
        return str.trim().length() == 0;
    }

    /**
     * True when the nick is not empty and uses only the allowed characters (the length is checked
     * by the caller).
     */
    public static boolean isCheckName(String name) {
        // name must not be null. "" fails because the pattern needs at least one character.
        return NAME.matcher(name).matches();
    }
}
