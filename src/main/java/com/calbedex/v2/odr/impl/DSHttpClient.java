/*
 * Wraps one shared AsyncHttpClient behind a process-wide singleton and offers GET and POST
 * overloads that return without sending when the URL is null or empty. Every overload wraps the
 * caller's DSResponseHandler in AsyncResponseHandlerAdapter, which decodes the body as UTF-8 text
 * and forwards at most one outcome. Header maps are turned into a Header array by getRequestHead
 * before the request is handed on. addHead and removeHead change the one client that all callers
 * share.
 */
package com.calbedex.v2.odr.impl;

import android.content.Context;
import android.text.TextUtils;

import com.calbedex.v2.odr.internal.AsyncHttpClient;
import com.calbedex.v2.odr.internal.AsyncHttpResponseHandler;
import com.calbedex.v2.odr.internal.DSRequestParams;
import com.calbedex.v2.odr.internal.DSResponseHandler;
import com.calbedex.v2.odr.utils.ReportLogUtils;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;

public class DSHttpClient {
    /**
     * Created by the first newInstance call and kept for the life of the process; later calls
     * return it whatever Context they pass.
     */
    private static DSHttpClient instance;
    private AsyncHttpClient mHttpClient;

    /**
     * Private so that newInstance is the only way to get a client; the timeout of 5000 is set once
     * here and applies to every request made through this client.
     */
    private DSHttpClient(Context ctx) {
        mHttpClient = new AsyncHttpClient(ctx);
        mHttpClient.setTimeout(5000);
    }
    public void removeHead(){
        mHttpClient.removeAllHeaders();
    }
    /**
     * A null key or value is ignored rather than passed to the client; an empty string is still
     * added.
     */
    public void addHead(String key,String value){
        if(key!=null&&value!=null) {
            mHttpClient.addHeader(key, value);
        }
    }
    
    /**
     * Synchronized so two threads calling at once cannot each build a client; the ctx of any call
     * after the first is not used.
     */
    public synchronized static DSHttpClient newInstance(Context ctx) {
        if (instance == null) {
            instance = new DSHttpClient(ctx);
        }

        return instance;
    }
    
    /**
     * One adapter is made per request, so its flag covers only that request's callbacks.
     */
    private class AsyncResponseHandlerAdapter extends AsyncHttpResponseHandler {
        private boolean mIsCallbacked = false;
        private DSResponseHandler mResponseHandler;
        
        public AsyncResponseHandlerAdapter(DSResponseHandler responseHandler) {
            mResponseHandler = responseHandler;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                byte[] responseBody) {
            // Once either callback has run, any later onSuccess or onFailure for the same request
            // is dropped, so the caller hears at most one outcome.
            if (mIsCallbacked) {
                return;
            }
            
            mIsCallbacked = true;

            // If the body cannot be decoded, for instance because it is null, the exception is
            // caught and the handler receives null as the text.
            String responseData = null;
            try {
                responseData = new String(responseBody, "UTF-8");
            } catch (Exception e) {
            }
            mResponseHandler.onSuccess(statusCode, responseData);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                byte[] responseBody, Throwable error) {
            if (mIsCallbacked) {
                return;
            }

            mIsCallbacked = true;

            String responseData = null;
            try {
                responseData = new String(responseBody, "UTF-8");
            } catch (Exception e) {
            }
            mResponseHandler.onFailure(statusCode, responseData);
        }
    };
    
    /**
     * Delegates to the String-params GET with an empty parameter string.
     */
    public void get(Context ctx,String url, DSResponseHandler responseHandler) {
        get(url, "", responseHandler);
    }

    public void get(String url, DSRequestParams params, DSResponseHandler responseHandler) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Only this overload logs the request, as url?params, or the bare url when params is null.
        printRequestURL(url,params);
        mHttpClient.get(url, params, new AsyncResponseHandlerAdapter(responseHandler));
    }
    
    public void get(String url, String params, DSResponseHandler responseHandler) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        mHttpClient.get(url, params, new AsyncResponseHandlerAdapter(responseHandler));
    }
    
    public void post(String url, DSResponseHandler responseHandler) {
        post(url, "", responseHandler);
    }
    
    public void post(String url, String params, DSResponseHandler responseHandler) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        mHttpClient.post(url, params, new AsyncResponseHandlerAdapter(responseHandler));
    }
    
    /**
     * With a non-empty header map the request goes through the header-array post, with null for
     * the first and fifth arguments; a null or empty map falls back to the plain post.
     */
    public void post(Map<String, String> headInfos, String url, String params, DSResponseHandler responseHandler) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if(headInfos != null && !headInfos.isEmpty()) {
            mHttpClient.post(null, url, getRequestHead(headInfos), params, null, new AsyncResponseHandlerAdapter(responseHandler));
        } else {
            mHttpClient.post(url, params, new AsyncResponseHandlerAdapter(responseHandler));
        }
    }
    
    public void get(Map<String, String> headInfos, String url, String params, DSResponseHandler responseHandler) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if(headInfos !=null && !headInfos.isEmpty()) {
            mHttpClient.get(url, getRequestHead(headInfos), params, new AsyncResponseHandlerAdapter(responseHandler));
        } else {
            mHttpClient.get(url, params, new AsyncResponseHandlerAdapter(responseHandler));
        }
    }
    
    /**
     * Builds an array sized to the map, fills it only with entries whose key and value are both
     * non-empty, then trims it to the filled count. For example, three entries where one has an
     * empty value give an array of two headers. Returns null only for an empty map, which both
     * callers exclude beforehand.
     */
    private Header[] getRequestHead(Map<String, String> headInfos) {
        if (!headInfos.isEmpty()) {
            SimpleHeader[] sHeader = new SimpleHeader[headInfos.size()];
            Set<String> keySet = headInfos.keySet();
            Iterator<String> iterator = keySet.iterator();
            int i = 0;
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = headInfos.get(key);
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    sHeader[i] = new SimpleHeader();
                    sHeader[i].setName(key);
                    sHeader[i].setValue(value);
                    i++;
                }
            }

            return Arrays.copyOf(sHeader, i);
        }

        return null;
    }

    /**
     * Headers are passed through as given, with no filtering of empty names or values.
     */
    public void post(String url, String params, Header[] headers, DSResponseHandler responseHandler) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        mHttpClient.post(null, url, headers, params, null, new AsyncResponseHandlerAdapter(responseHandler));
    }
    
    /**
     * Cancels every request of the shared client, not only those of one caller.
     */
    public void shutdown() {
        mHttpClient.cancelAllRequests(true);
    }
    
    private void printRequestURL(String url, DSRequestParams params) {
        String message;
        if (params == null) {
            message = url;
        } else {
             message = url + "?" + params.toString();
        }
        ReportLogUtils.i("reporter", "request_url: " + message);
    }
}
