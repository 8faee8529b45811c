package com.dordero.core.utils;

import com.dordero.core.Metadata;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The metadata the game set during each recording, per package: video MD5 -> metadata list. One
 * map per package, kept for the life of the process.
 */
public class MetadataMap {

    /**
     * A plain HashMap; every access goes through the synchronized getMap.
     */
    private static final Map<String, Map<String, List<Metadata>>> MAPS = new HashMap<String, Map<String, List<Metadata>>>();

    public static synchronized Map<String, List<Metadata>> getMap(String packageName) {
        Map<String, List<Metadata>> map = MAPS.get(packageName);
        if (map == null) {
            // Inner maps are concurrent, so callers use them without this lock.
            map = new ConcurrentHashMap<String, List<Metadata>>();
            MAPS.put(packageName, map);
        }
        return map;
    }
}
