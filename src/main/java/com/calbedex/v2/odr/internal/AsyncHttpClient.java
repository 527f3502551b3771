package com.calbedex.v2.odr.internal;

import android.content.Context;

import com.calbedex.v2.odr.impl.SimpleHeader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.http.Header;

/**
 * Sends HTTP requests with HttpURLConnection on a thread pool and hands each answer to its
 * AsyncHttpResponseHandler on the worker thread. Headers added to the client go with every later
 * request until removeAllHeaders; a request's own headers are set after them, so they win on a
 * shared name. Timeout, client headers and parameters are taken when the request is submitted.
 */
public class AsyncHttpClient {

    private static final int DEFAULT_TIMEOUT = 10000;
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final ExecutorService threadPool = Executors.newCachedThreadPool();
    private final Map<String, String> clientHeaders = new LinkedHashMap<String, String>();
    /**
     * Requests submitted and not yet finished or cancelled. Guarded by itself.
     */
    private final Set<RequestTask> requests = new HashSet<RequestTask>();
    private volatile int timeout = DEFAULT_TIMEOUT;

    /**
     * The context is not used or kept.
     */
    public AsyncHttpClient(Context context) {
    }

    /**
     * Connect and read timeout in milliseconds for requests submitted from now on.
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * Adding a name again replaces its value.
     */
    public void addHeader(String header, String value) {
        synchronized (clientHeaders) {
            clientHeaders.put(header, value);
        }
    }

    public void removeAllHeaders() {
        synchronized (clientHeaders) {
            clientHeaders.clear();
        }
    }

    public void get(String url, DSRequestParams params, AsyncHttpResponseHandler responseHandler) {
        get(url, null, params == null ? null : params.toString(), responseHandler);
    }

    public void get(String url, String params, AsyncHttpResponseHandler responseHandler) {
        get(url, null, params, responseHandler);
    }

    /**
     * Non-empty params are appended as the query, after "?" or, if the url already has a query,
     * after "&".
     */
    public void get(String url, Header[] headers, String params, AsyncHttpResponseHandler responseHandler) {
        String requestUrl = url;
        if (params != null && params.length() > 0) {
            requestUrl = url + (url.indexOf('?') >= 0 ? "&" : "?") + params;
        }
        submit(new RequestTask("GET", requestUrl, headers, null, null, responseHandler));
    }

    public void post(String url, String params, AsyncHttpResponseHandler responseHandler) {
        post(null, url, null, params, null, responseHandler);
    }

    /**
     * params is sent as the UTF-8 body; null sends an empty body. contentType, if not null, sets
     * Content-Type. The context is not used.
     */
    public void post(Context context, String url, Header[] headers, String params, String contentType,
            AsyncHttpResponseHandler responseHandler) {
        byte[] body = params == null ? new byte[0] : params.getBytes(UTF_8);
        submit(new RequestTask("POST", url, headers, body, contentType, responseHandler));
    }

    /**
     * Cancels every request submitted so far. Queued ones never run. Running ones are disconnected
     * if mayInterruptIfRunning, otherwise they finish. Either way no handler is called for them
     * after this.
     */
    public void cancelAllRequests(boolean mayInterruptIfRunning) {
        List<RequestTask> cancelled;
        synchronized (requests) {
            cancelled = new ArrayList<RequestTask>(requests);
            requests.clear();
        }
        for (RequestTask task : cancelled) {
            task.cancel(mayInterruptIfRunning);
        }
    }

    private void submit(RequestTask task) {
        synchronized (requests) {
            requests.add(task);
            task.future = threadPool.submit(task);
        }
    }

    private class RequestTask implements Runnable {
        private final String method;
        private final String url;
        private final Map<String, String> headers = new LinkedHashMap<String, String>();
        private final byte[] body;
        private final int requestTimeout;
        private final AsyncHttpResponseHandler responseHandler;
        /**
         * Set under the requests lock in submit.
         */
        private Future<?> future;
        private volatile boolean cancelled;
        private volatile HttpURLConnection connection;

        /**
         * body null means no body is written (GET). Null entries of requestHeaders, and headers
         * with a null name or value, are skipped.
         */
        RequestTask(String method, String url, Header[] requestHeaders, byte[] body, String contentType,
                AsyncHttpResponseHandler responseHandler) {
            this.method = method;
            this.url = url;
            this.body = body;
            this.requestTimeout = timeout;
            this.responseHandler = responseHandler;
            synchronized (clientHeaders) {
                putHeaders(clientHeaders);
            }
            if (requestHeaders != null) {
                for (Header header : requestHeaders) {
                    if (header != null) {
                        putHeader(header.getName(), header.getValue());
                    }
                }
            }
            putHeader("Content-Type", contentType);
        }

        private void putHeaders(Map<String, String> source) {
            for (Map.Entry<String, String> entry : source.entrySet()) {
                putHeader(entry.getKey(), entry.getValue());
            }
        }

        private void putHeader(String name, String value) {
            if (name != null && value != null) {
                headers.put(name, value);
            }
        }

        void cancel(boolean mayInterruptIfRunning) {
            cancelled = true;
            future.cancel(mayInterruptIfRunning);
            HttpURLConnection conn = connection;
            if (mayInterruptIfRunning && conn != null) {
                conn.disconnect();
            }
        }

        @Override
        public void run() {
            try {
                execute();
            } finally {
                synchronized (requests) {
                    requests.remove(this);
                }
            }
        }

        private void execute() {
            if (cancelled) {
                return;
            }
            int statusCode;
            Header[] responseHeaders;
            byte[] responseBody;
            Throwable error = null;
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                connection = conn;
                // Cancelled before connection was set, so cancel could not disconnect it.
                if (cancelled) {
                    return;
                }
                conn.setConnectTimeout(requestTimeout);
                conn.setReadTimeout(requestTimeout);
                conn.setRequestMethod(method);
                conn.setUseCaches(false);
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    conn.setRequestProperty(entry.getKey(), entry.getValue());
                }
                if (body != null) {
                    conn.setDoOutput(true);
                    conn.setFixedLengthStreamingMode(body.length);
                    OutputStream out = conn.getOutputStream();
                    try {
                        out.write(body);
                    } finally {
                        out.close();
                    }
                }
                statusCode = conn.getResponseCode();
                responseHeaders = getResponseHeaders(conn);
                if (statusCode >= 200 && statusCode < 300) {
                    responseBody = readAll(conn.getInputStream());
                } else {
                    InputStream errorStream = conn.getErrorStream();
                    responseBody = errorStream == null ? null : readAll(errorStream);
                    error = new IOException("HTTP status " + statusCode + " for " + method + " " + url);
                }
            } catch (Exception e) {
                statusCode = 0;
                responseHeaders = null;
                responseBody = null;
                error = e;
            }
            // A request cancelled while it ran reports nothing, whatever its outcome.
            if (cancelled) {
                return;
            }
            if (error == null) {
                responseHandler.onSuccess(statusCode, responseHeaders, responseBody);
            } else {
                responseHandler.onFailure(statusCode, responseHeaders, responseBody, error);
            }
        }
    }

    /**
     * One header per value; the status line, which has a null name, is left out.
     */
    private static Header[] getResponseHeaders(HttpURLConnection conn) {
        List<Header> result = new ArrayList<Header>();
        for (Map.Entry<String, List<String>> entry : conn.getHeaderFields().entrySet()) {
            if (entry.getKey() == null || entry.getValue() == null) {
                continue;
            }
            for (String value : entry.getValue()) {
                result.add(new SimpleHeader(entry.getKey(), value));
            }
        }
        return result.toArray(new Header[result.size()]);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
