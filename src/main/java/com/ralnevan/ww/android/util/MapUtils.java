package com.ralnevan.ww.android.util;

import java.util.HashMap;
import java.util.List;

/** Pairs a list of keys with a list of values by position. */
public class MapUtils {
    /** Null lists give an empty map; a longer list's extra entries are left out. */
    public static HashMap<String, String> fromLists(List<String> keys, List<String> values) {
        HashMap<String, String> map = new HashMap<String, String>();
        if (keys == null || values == null) {
            return map;
        }
        for (int i = 0; i < Math.min(keys.size(), values.size()); i++) {
            map.put(keys.get(i), values.get(i));
        }
        return map;
    }
}
