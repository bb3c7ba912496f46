package com.ralnevan.ww.android.util;

import java.util.HashMap;
import java.util.List;

/** MapUtils.fromLists under the name the login path uses. */
public final class LoginParams extends MapUtils {
    public static HashMap<String, String> build(List<String> keys, List<String> values) {
        return fromLists(keys, values);
    }
}
