package com.ralnevan.android.analytics.internal;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Validates the Event's Payload according
 * to the following rules:
 *
 * <ul>
 * <li>String values and nested objects are checked; arrays are not allowed</li>
 * <li>The total length of the payload must be 2048 bytes or less</li>
 * <li>The length of any String value must be 1024 characters or less</li>
 * </ul>
 *
 */
public final class EventPayloadValidator implements EventProcessor {

    final int maxObjectBytes=2048;

    final int maxValueLength=1024;

    @Override
    public final void process(JSONObject jsonObject) throws Exception {

        Iterator<String> keys = jsonObject.keys();

        while( keys.hasNext()) {

            String key = keys.next();

            Object oValue = jsonObject.get(key);

            // Only String values are length-checked here. Numbers, booleans and nulls pass through
            // without a check.
            if ( oValue instanceof String ) {

                if ( ((String) oValue).length() > (maxValueLength)  ) {
                    throw new Exception("Value of:" + key + " larger than " + maxValueLength );
                }

            } else if ( oValue instanceof JSONObject) {

                // Recursive call...
                process( (JSONObject) oValue );

            } else if ( oValue instanceof JSONArray ) {

                throw new Exception("Arrays are not allowed ");
            }
        }

        // check the length of the complete object string
        String eventString = jsonObject.toString();

        // The limit is counted in UTF-8 bytes, not characters. For example, 1024 two-byte
        // characters already reach 2048 bytes before keys and quotes are added. Each nested object
        // is checked on its own in the recursive call and again as part of its parent's string.
        if ( eventString.getBytes("UTF8").length > maxObjectBytes ) {
            // The string is over 2048 bytes at this point, so it has far more than 20 characters
            // for the substring.
            throw new Exception("Object is ('" + eventString.substring(0, 20) + " ... ') is bigger than " + maxObjectBytes + " bytes");
        }

    }

}
