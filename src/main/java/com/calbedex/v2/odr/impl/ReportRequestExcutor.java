/*
 * Sends report tasks to a server as gzip-compressed POST bodies on a static pool of five threads
 * that every caller shares. asynReportSni checks the task and hands POST tasks to requestData.
 * requestData submits a job that calls _requestData and then reports the outcome through the
 * ReportResult callback. _requestData compresses the body with compress, writes it, and maps the
 * response code or any thrown exception to a ResponseWrapper value. It reads a 200 body with
 * dealResponseResult.
 */
package com.calbedex.v2.odr.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.calbedex.v2.odr.bean.ReportTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 封装了网络上报的POST请求,该类为静态类,内部维护了一个线程池
 */
public class ReportRequestExcutor {

    public static final String TAG = "Dsv2Trackstat";

    /**
     * Jobs beyond five running at once wait in the pool's queue until a thread is free.
     */
    private static ExecutorService pool = Executors.newFixedThreadPool(5);

    public static void asynReportSni(final Context ctx, final ReportTask reportingTask, final ReportResult cb) {
        // No callback fires on the early returns in this method, so the caller hears nothing about
        // a dropped task.
        if (reportingTask == null) {
            Log.e(TAG,"asynReport reportObj is null");
            return;
        }

        String method = reportingTask.getMethod();
        String url = reportingTask.getUrl();
        String data = reportingTask.getRequestParams();
        if (TextUtils.isEmpty(method) || TextUtils.isEmpty(url)) {
            Log.e(TAG,"asynReport url:" + url + " or method:" + method + " is null");
            return;
        }
        //GET请求不做上报
        if (method.equalsIgnoreCase("GET")) {
        } else if (method.equalsIgnoreCase("POST")) {
            // Reached only for POST in any letter case; GET and any other method value fall
            // through with no request and no callback.
            requestData(ctx, reportingTask, url, method, data, cb);
        }

    }

    /**
     * Returns the pool's Future so a caller can wait on or cancel the job. The callback runs on
     * the pool thread, not on the caller's thread.
     */
    public static Future<?> requestData(final Context ctx, final ReportTask reportingTask, final String url, final String method, final String paramsData, final ReportResult cb) {
        return pool.submit(new Runnable() {
            @Override
            public void run() {
                ResponseResultObject responseResultObject = _requestData(ctx, url, method, paramsData);
                // TIMEOUT_ERROR, IO_ERROR and OTHER_ERROR all lead to onFailed, so the callback
                // cannot tell which one occurred.
                if(responseResultObject.responseState == ResponseWrapper.OK){
                    cb.onSuccess(reportingTask);
                }else{
                    cb.onFailed(reportingTask);
                }
            }
        });
    }


    public  enum ResponseWrapper {
        OK, TIMEOUT_ERROR, IO_ERROR, OTHER_ERROR
    }

    public static class ResponseResultObject {
        public ResponseWrapper responseState;
        public int error_code = -1;
    }

    /**
     * The method argument does not choose the verb, because the connection is always set to POST.
     * Every path that reaches the return sets responseState.
     */
    private static ResponseResultObject _requestData(Context ctx, String url, String method, String paramsData) {
        ResponseResultObject responseResultObject = new ResponseResultObject();
        try {
            URL urlHttp = new URL(url);
            HttpURLConnection httpURLConnection = (HttpURLConnection) urlHttp.openConnection();

            //设置HttpURLConnection与服务端连接的超时时间
            httpURLConnection.setConnectTimeout(3000);
            // Both the connect and read limits are 3000 ms, so a stalled server ends the request
            // after about three seconds in that phase as TIMEOUT_ERROR.
            httpURLConnection.setReadTimeout(3000);
            //设置是否向httpRequest输出,对于post请求,参数需要放在http正文内,因此需要为true,
            //对于get请求,参数需要放在url字符串内,因此设为false,默认为false
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);

            httpURLConnection.setRequestMethod("POST");
            //Post请求的参数不能进行缓存
            httpURLConnection.setUseCaches(false);
            // 设置请求属性
            httpURLConnection.setRequestProperty("Content-Encoding", "gzip");
            httpURLConnection.setRequestProperty("Content-Type", "text/plain;charset=utf-8 ");
            httpURLConnection.setRequestProperty("User-agent", "Java/1.8.0_92");
            httpURLConnection.setRequestProperty("Accept", "text/html, image/gif, image/jpeg, *; q=.2, */*; q=.2");
            httpURLConnection.setRequestProperty("Cache-Control","no-cache");
            httpURLConnection.setRequestProperty("Pragma","no-cache");
            httpURLConnection.setRequestProperty("Connection", "keep-alive");
            Log.d(TAG, "压缩前 字节数组长度： " + paramsData.getBytes().length);

            // An empty paramsData makes compress return null, so the data.length that follows
            // throws NullPointerException and the result becomes OTHER_ERROR.
            byte[] data = compress(paramsData);

            Log.d(TAG, "压缩后 字节数组长度： " + data.length);

            //设置Content-Length属性,携带了压缩后上传数据的长度信息
            httpURLConnection.setRequestProperty("Content-Length",
                    String.valueOf(data.length));

            //发送POST时,必须调用该方法,以触发真正的http连接的产生
            OutputStream outputStream = httpURLConnection.getOutputStream();
            // The Content-Length set above matches these bytes because both come from the same
            // compressed array.
            outputStream.write(data);
            outputStream.close();
            int code = httpURLConnection.getResponseCode();

            Log.d(TAG, "离线上报"+  url + ";" +  paramsData );
            Log.d(TAG, "getResponseCode !!!" + code);
            // Only 200 counts as success. For example, a 204 throws IOException with message "204"
            // and ends as IO_ERROR.
            if (code == HttpURLConnection.HTTP_OK) {
                responseResultObject.responseState = ResponseWrapper.OK;
                String errorMsg = dealResponseResult(httpURLConnection.getInputStream());
                Log.i(TAG, " request success " + errorMsg);
            } else {
                Log.i(TAG, "request error !!!" + code);
                httpURLConnection.disconnect();
                throw new IOException(String.valueOf(code));
            }
        } catch (IOException ee) {
            // Only a connect or read timeout maps to TIMEOUT_ERROR. Every other IOException,
            // including the one thrown above for a non-200 code, maps to IO_ERROR.
            if (ee instanceof SocketTimeoutException) {
                responseResultObject.responseState = ResponseWrapper.TIMEOUT_ERROR;
            } else {
                // A malformed URL throws MalformedURLException, which is an IOException, so it
                // also lands here as IO_ERROR rather than OTHER_ERROR.
                responseResultObject.responseState = ResponseWrapper.IO_ERROR;
            }

            ee.printStackTrace();
        } catch (Exception e) {
            // Non-IO exceptions, such as the NullPointerException from an empty body, become
            // OTHER_ERROR.
            responseResultObject.responseState = ResponseWrapper.OTHER_ERROR;
            e.printStackTrace();
        }
        return responseResultObject;
    }




    /**
     * This reads the whole body into memory and closes the stream. A read error partway through
     * returns the bytes read so far. The bytes are decoded with the platform default charset.
     */
    private static String dealResponseResult(InputStream inputStream) {
        String resultData = null;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] data = new byte[1024];
        int len = 0;
        try {
            while ((len = inputStream.read(data)) != -1) {
                byteArrayOutputStream.write(data, 0, len);
            }
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        resultData = new String(byteArrayOutputStream.toByteArray());
        return resultData;
    }
    /**
     *
     * 压缩成gzip
     *
     */

    private static byte[] compress(String str) throws IOException {

        // Null or empty input yields null rather than an empty gzip stream.
        if (str == null || str.length() == 0) {

            return null;

        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();

        GZIPOutputStream gzip = new GZIPOutputStream(out);

        // Encoded as UTF-8 to match the charset named in the Content-Type header.
        gzip.write(str.getBytes("utf-8"));

        // Closing the gzip stream finishes and writes the trailer, so out must be read only after
        // this close or the data would be cut short.
        gzip.close();

        return out.toByteArray();

    }



    /**
     * Parses the task's head string as a flat JSON object and copies each key, with the value
     * getString gives for it, into a new map. It returns null for a null or empty string or when
     * parsing fails, and an empty map for "{}".
     */
    private static Map<String, String> getRequestHeadInfos(ReportTask reportObj) {
        String requestHead = reportObj.getRequestHead();
        if (requestHead == null || "".equals(requestHead)) {
            return null;
        }
        try {
            JSONObject requestHeadJson = new JSONObject(requestHead);
            Map<String, String> headInfoMap = new HashMap<String, String>();
            JSONArray names = requestHeadJson.names();
            if (names != null) {
                int length = names.length();
                for (int i = 0; i < length; i++) {
                    headInfoMap.put(names.get(i).toString(), requestHeadJson.getString(names.get(i).toString()));
                }
            }
            return headInfoMap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Delegates to DSHttpClient for this context and does not touch the thread pool above.
     */
    public static void shutdown(Context ctx) {
        DSHttpClient.newInstance(ctx).shutdown();
    }

    /**
     * Both methods are called on a pool thread, once per finished POST job.
     */
    public interface ReportResult {
        void onSuccess(ReportTask reportingTask);

        void onFailed(ReportTask reportingTask);
    }
}
