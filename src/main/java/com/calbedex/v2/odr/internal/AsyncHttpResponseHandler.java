package com.calbedex.v2.odr.internal;

import org.apache.http.Header;

/**
 * Receives the answer to one AsyncHttpClient request, on the client's worker thread. Exactly one
 * method is called, unless the request was cancelled, in which case none is.
 */
public abstract class AsyncHttpResponseHandler {

    /**
     * A 2xx answer. responseBody is empty, not null, when the answer has no body.
     */
    public abstract void onSuccess(int statusCode, Header[] headers, byte[] responseBody);

    /**
     * Any other status, with its headers and error body (null if there is none), or statusCode 0
     * and null headers and body when the request could not be completed.
     */
    public abstract void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error);
}
