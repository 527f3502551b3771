package com.calbedex.v2.odr.internal;

/**
 * DSHttpClient's callback. data is the response body as UTF-8 text, or null when there is none.
 */
public interface DSResponseHandler {
    void onSuccess(int statusCode, String data);

    void onFailure(int statusCode, String data);
}
