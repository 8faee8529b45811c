package com.ixsatro.gameshow.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixsatro.gameshow.model.Level;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;

/**
 * URL coding of user text, and the level group (user "nature") saved for showing level names.
 */
public class Util {

    private static final String PREF_NAME = "nature_pref";
    private static final String KEY_NATURE_GROUP = "nature_group";

    /**
     * UTF-8 URL decoding; null stays null, and text that is not valid URL coding is returned as it
     * is.
     */
    public static String urlDecode(String str) {
        if (str == null) {
            return null;
        }
        try {
            // URLDecoder also turns "+" into a space.
            return URLDecoder.decode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return str;
        } catch (IllegalArgumentException e) {
            return str;
        }
    }

    /**
     * UTF-8 URL encoding.
     */
    public static String urlEncode(String str) {
        // str must not be null, since unlike urlDecode, null is not passed through. Spaces become
        // "+", which urlDecode turns back into spaces.
        try {
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return str;
        }
    }

    /**
     * Keeps the level group the server sent, so that getNature can name a level later.
     */
    public static void saveNatureGroup(Context context, List<Level> levels) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // commit blocks until the write is done, so a getNature call right after sees the new
        // group.
        sp.edit().putString(KEY_NATURE_GROUP, new Gson().toJson(levels)).commit();
    }

    /**
     * The name of the level with that id in the saved group, "" when it is not known.
     */
    public static String getNature(Context context, int natureId) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String json = sp.getString(KEY_NATURE_GROUP, null);
        if (json != null) {
            // Parsed on every call. A group saved as null is stored as "null", parses back to
            // null, and gives "".
            List<Level> levels = new Gson().fromJson(json, new TypeToken<List<Level>>() {
            }.getType());
            if (levels != null) {
                for (Level level : levels) {
                    if (level.getId() == natureId) {
                        return level.getName();
                    }
                }
            }
        }
        return "";
    }
}
