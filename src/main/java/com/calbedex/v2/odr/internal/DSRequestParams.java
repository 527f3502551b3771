package com.calbedex.v2.odr.internal;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Query parameters in the order they were put. Putting a key again replaces its value in place.
 */
public class DSRequestParams {
    private final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

    /**
     * A null key is ignored; a null value is sent as an empty one.
     */
    public void put(String key, String value) {
        if (key != null) {
            params.put(key, value == null ? "" : value);
        }
    }

    /**
     * The UTF-8 URL-encoded query without a leading "?", for example "a=1&b=x+y". Empty when
     * nothing was put.
     */
    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (result.length() > 0) {
                result.append('&');
            }
            result.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
        }
        return result.toString();
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
