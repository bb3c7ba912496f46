/*
 * Collects form fields in insertion order and writes them out as one URL-encoded body string.
 */
package com.ralnevan.ww.android.network.util;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** A request's form fields; toString() gives them application/x-www-form-urlencoded. */
public class RequestParams {
    /**
     * LinkedHashMap keeps the body's field order the same as the put calls; putting a key again
     * replaces its value but keeps its first position.
     */
    private final Map<String, String> params = new LinkedHashMap<String, String>();

    public void put(String key, String value) {
        params.put(key, value);
    }

    @Override
    public String toString() {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            // Keys and values are UTF-8 encoded and a null value becomes empty, e.g. {a=null, b="x
            // y"} gives "a=&b=x+y"; no fields gives "".
            form.append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8)).append('=')
                .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), StandardCharsets.UTF_8));
        }
        return form.toString();
    }
}
