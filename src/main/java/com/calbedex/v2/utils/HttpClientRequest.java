/*
 * Batches analytics records and uploads them to the SDK server as gzipped, pipe-delimited text.
 * The map overload of requestData drops blacklisted records, queues POST records and flushes them
 * on the 20th record or a 3-second Timer tick, while other methods flush at once; fillData moves
 * the queue into dataListClone and a copy goes to a five-thread pool. Each upload serializes,
 * compresses and POSTs the records; a failure hands the uncompressed body to ODRAPI and raises
 * failureCount, which at 3 makes later uploads call the URL-switch listener first. Logout and
 * heartbeat sends skip the queue.
 */
package com.calbedex.v2.utils;

import android.content.Context;
import android.util.Log;

import com.calbedex.v2.BlackList.BlackListUtil;
import com.calbedex.v2.config.SDKConfig;
import com.calbedex.v2.error.LogoutDataHandler;
import com.calbedex.v2.odr.ODRAPI;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;
import java.util.zip.GZIPOutputStream;

public class HttpClientRequest {
    public static final String Tag = "HttpClientRequest";

    /**
     * Every queued upload runs on these five threads, so up to five sends can be in flight at
     * once.
     */
    private static ExecutorService pool = Executors.newFixedThreadPool(5);

    /**
     * Counts failed uploads since the last HTTP 200; _requestData resets it on success and
     * increments it on every caught exception.
     */
    private static final AtomicInteger failureCount = new AtomicInteger();

    /**
     * Taken with tryLock so only one worker calls the switch listener at a time; the others skip
     * the switch instead of waiting.
     */
    private static ReentrantLock lock = new ReentrantLock();

    /**
     * Number of POST records queued since the last submission; the list overload of requestData
     * sets it back to 0.
     */
    private static int count = 0;
    static final  LinkedHashMap<String , Object> map = new LinkedHashMap<String, Object>();

    /**
     * Pending records; touched only while holding the class monitor, taken by the static
     * synchronized requestData and by the timer task.
     */
    static final ArrayList<LinkedHashMap<String, Object>> dataList = new ArrayList<LinkedHashMap<String, Object>>();

    /**
     * Snapshot filled by fillData; callers pass a new ArrayList copy of it to the pool so a worker
     * never sees the next flush clear it.
     */
    static final ArrayList<LinkedHashMap<String, Object>> dataListClone = new ArrayList<LinkedHashMap<String, Object>>();

    private static Timer timer;

    private static TimerTask timerTask;

    private static Context context;

    private static String url;

    /**
     * True from startTimerTask until stopTimerTask, so repeated POSTs do not schedule a second
     * timer.
     */
    private static boolean taskIsStart = false;
    //这个监听主要用于检测url是否可用，如果不可用，切换
    private static SwitchRequestUrlListener switchRequestUrlListener;

    private HttpClientRequest() {}

    public enum ResponseWrapper {OK, TIMEOUT_ERROR, IO_ERROR, OTHER_ERROR}

    public interface SwitchRequestUrlListener {
        void switchRequestUrlEvent();
    }

    public interface RequestResultListener {
        void requestResultEvent(String url, boolean result, ResponseResultObject responseResultObject);
    }


    /**
     * Filled by _requestData and heartbeatReportRequestData; responseState stays null when the
     * heartbeat send fails.
     */
    public static class ResponseResultObject {
        public ResponseWrapper responseState;
        public int error_code = -1;
    }

    //保存当前日志
    public static void insertLogoutDataqurest(Context mcontext,String suburl,String method,LinkedHashMap<String, Object> dataMap){
        LogoutDataHandler.clearData();
        LogoutDataHandler.PutData(dataMap);
    }
    //退出是立即发送当前的日志数据
    public static void logoutrequestData(Context mcontext,String suburl,String method,LinkedHashMap<String, Object> dataMap){
        LogoutDataHandler.clearData();
        String requestURL;
        if (!"".equals(suburl) && suburl != null) {
            requestURL = SDKConfig.getServerUrl() + suburl;
        } else {
            requestURL = SDKConfig.getServerUrl();
        }
        ArrayList<LinkedHashMap<String, Object>> dataList=new ArrayList<>();
        dataList.add(dataMap);
        String requestString = getRequestData(dataList,"UTF-8").toString();

        if (SDKConfig.DEBUG_VERSION) Log.i("Dsv2Trackstat", " request url " +requestURL+"--"+requestString);

        ODRAPI.submitReportTask(null, method, requestURL, requestString, true);
    }

    /**
     * Entry point for single records; synchronized on the class, so it never runs alongside a
     * timer tick or fillData.
     */
    public static synchronized void requestData(Context ctx, final String url, final String method, final LinkedHashMap<String, Object> dataMap) {

        //根据黑名单过滤
        if (BlackListUtil.isRejected(dataMap)){
            Log.d("dlog",">>>> blackList");
            return;
        }

        // Stored statically because the timer task has no caller context of its own.
        context = ctx;
        if (method.equalsIgnoreCase("post")) {
            dataList.add(dataMap);
            LogUtil.d("Dsv2Trackstat", "待上传数据量 ： " + (count) + "条");
            // count is raised before the test, so with 19 records already counted the 20th makes
            // it 20 and flushes all 20 at once.
            if (++count == 20) {
                fillData();
                requestData(ctx,url, method, new ArrayList<>(dataListClone), null);
                return;
            }
            try {
                // Below 20 records the timer flushes the queue instead; starting it again while it
                // runs does nothing.
                startTimerTask();
            } catch (Exception e) {
                e.printStackTrace();

            }
        } else {
            dataList.add(dataMap);
            fillData();
            requestData(ctx,url, method, new ArrayList<>(dataListClone), null);
        }
    }

    /**
     * Moves the pending queue into the snapshot and empties it; callers hold the class monitor so
     * no record is added between the copy and the clear.
     */
    private static void fillData() {
        dataListClone.clear();
        dataListClone.addAll(dataList);
        dataList.clear();
    }

    /**
     * Starts a Timer that flushes the queue every 3000 ms, beginning with no delay, and stops
     * itself on the first tick that finds the queue empty.
     */
    private static void startTimerTask() throws Exception {

        if (taskIsStart)
            return;

        taskIsStart = true;

        if (timer == null)
            timer = new Timer();

        if (timerTask != null)
            timerTask.cancel();

        timerTask = new TimerTask() {
            @Override
            public void run() {
                synchronized (HttpClientRequest.class) {
                    // Stopping here means an idle queue leaves no timer running; the next POST
                    // starts a new one.
                    if (dataList.isEmpty()) {
                        stopTimerTask();
                        return;
                    }
                    fillData();
                    LogUtil.d("Dsv2Trackstat", "timer task run");

                    // Flushing through the list overload also resets count, so the 20-record
                    // threshold restarts after every tick.
                    requestData(context,url, "POST", new ArrayList<>(dataListClone), null);
                }

            }

        };

        // The first tick runs at once but waits for the class monitor, which requestData holds
        // until it returns; the first queued record is therefore sent almost immediately and later
        // ones every 3 s.
        timer.schedule(timerTask, 0, 3000);
        LogUtil.d("Dsv2Trackstat", "call startTimerTask()");
    }

    /**
     * Cancels the Timer itself and drops it, since a cancelled Timer cannot schedule again;
     * startTimerTask then creates a fresh one.
     */
    private static void stopTimerTask() {
        if (taskIsStart == false || timer == null)
            return;

        taskIsStart = false;
        timer.cancel();
        timer = null;
        timerTask = null;
        LogUtil.d("Dsv2Trackstat", "call stopTimerTask()");
    }

    /**
     * Submits one batch to the pool and returns its Future. Exceptions inside the worker are
     * swallowed, and the listener is called only when no exception escapes _requestData.
     */
    public static Future<?> requestData(final Context ctx, final String url, final String method, final ArrayList<LinkedHashMap<String, Object>> dataList, final RequestResultListener listener) {
        count = 0;
        return pool.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // tryLock is tested last, so the lock is taken only when a switch is due, and
                    // the finally block releases it even if the listener throws.
                    if (failureCount.get() >= 3 && switchRequestUrlListener != null && lock.tryLock()) {
                        try {
                            switchRequestUrlListener.switchRequestUrlEvent();
                        } finally {
                            lock.unlock();
                        }
                    }
                    ResponseResultObject responseResultObject = _requestData(ctx,url, method, dataList);

                    boolean result = responseResultObject.responseState == ResponseWrapper.OK;

                    if (listener != null)
                        listener.requestResultEvent(url, result, responseResultObject);
                } catch (Exception e) {
                    if (SDKConfig.DEBUG_VERSION)
                        e.printStackTrace();
                }
            }
        });
    }
    /**
     * Turns each map into one line: its values in insertion order joined by '|', with the trailing
     * '|' replaced by a newline and null values written as empty strings; {a=1, b=null, c=x}
     * becomes "1||x\n". A map with no entries replaces the previous newline, or throws and is
     * caught if it is first, returning what was built so far.
     */
    public static StringBuffer getRequestData(final ArrayList<LinkedHashMap<String, Object>> dataList, final String encode) {
        //数据组装
        StringBuffer stringBuffer = new StringBuffer();
        try{
            LogUtil.d("Dsv2Trackstat", "before=" + dataList.toString());
        }catch(Exception e){
            e.printStackTrace();
        }
        try{
            for (LinkedHashMap<String, Object> params : dataList) {
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    String value;
                    if (entry.getValue() == null) {
                        value = "";
                    } else {
                        value = entry.getValue().toString();
                    }
                    stringBuffer.append(value);
                    stringBuffer.append("|");
                }
                stringBuffer.replace(stringBuffer.length() - 1, stringBuffer.length(), "\n");
            }
            LogUtil.d("Dsv2Trackstat", "====" + stringBuffer.toString());
        }catch(Exception e){
            e.printStackTrace();
        }
        return stringBuffer;
    }

    /**
     * Always sends a POST whatever method says; method is used only when a failed batch is passed
     * to ODRAPI.
     */
    private static ResponseResultObject _requestData(Context mContext,String subUrl, String method, final ArrayList<LinkedHashMap<String, Object>> dataList) {
        String requestURL;
        if (!"".equals(subUrl) && subUrl != null) {
            requestURL = SDKConfig.getServerUrl() + subUrl;
        } else {
            requestURL = SDKConfig.getServerUrl();
        }
        String requestString = getRequestData(dataList,"UTF-8").toString();

        if (SDKConfig.DEBUG_VERSION) Log.i("Dsv2Trackstat", " request url " + requestURL+"--"+requestString);
        ResponseResultObject responseResultObject = new ResponseResultObject();

        try {
            URL urlHttp = new URL(requestURL);
            HttpURLConnection httpURLConnection = (HttpURLConnection) urlHttp.openConnection();
            httpURLConnection.setConnectTimeout(3000);// 设置连接超时时间
            httpURLConnection.setReadTimeout(3000);
            httpURLConnection.setDoInput(true);// 打开输入流，以便从服务器获取数据
            httpURLConnection.setDoOutput(true);// 打开输出流，以便向服务器提交数据
            httpURLConnection.setRequestMethod("POST");// 设置以Post方式提交数据
            httpURLConnection.setUseCaches(false);// 使用Cache,POST方式不能使用缓存
            // The body is gzipped below, so the header announces gzip encoding.
            httpURLConnection.setRequestProperty("Content-Encoding", "gzip");
            httpURLConnection.setRequestProperty("Content-Type", "text/plain;charset=utf-8 ");

            httpURLConnection.setRequestProperty("User-agent", "Java/1.8.0_92");
            //设置接受数据的格式
            httpURLConnection.setRequestProperty("Accept", "text/html, image/gif, image/jpeg, *; q=.2, */*; q=.2");

            httpURLConnection.setRequestProperty("Cache-Control", "no-cache");

            httpURLConnection.setRequestProperty("Pragma", "no-cache");
            httpURLConnection.setRequestProperty("Connection", "keep-alive");

            LogUtil.d("Dsv2Trackstat", "压缩前 字节数组长度： " + requestString.getBytes().length);

            // An empty batch serializes to "", for which compress returns null; reading bb.length
            // then throws, ending in the generic catch as OTHER_ERROR.
            byte[] bb = compress(requestString);

            LogUtil.d("Dsv2Trackstat", "压缩后 字节数组长度： " + bb.length);
            // 设置请求体的长度
            httpURLConnection.setRequestProperty("Content-Length", String.valueOf(bb.length));
            // 获得输出流，向服务器写入数据
            OutputStream outputStream = httpURLConnection.getOutputStream();
            outputStream.write(bb);
            outputStream.close();
            // 获得返回的响应码
            int response = httpURLConnection.getResponseCode();

            LogUtil.d("Dsv2Trackstat", "getResponseCode !!!" + response);
            // Only 200 counts as success; any other code, other 2xx included, is thrown as an
            // IOException carrying the code so it takes the same fallback path.
            if(response == HttpURLConnection.HTTP_OK){
                failureCount.set(0);
                responseResultObject.responseState = ResponseWrapper.OK;
                String result = dealResponseResult(httpURLConnection.getInputStream());
                LogUtil.i("Dsv2Trackstat", " request success " + result);
            }else{
                LogUtil.i("Dsv2Trackstat", "request error !!!" + response);
                httpURLConnection.disconnect();
                throw new IOException(String.valueOf(response));
            }
        } catch (IOException e) {//服务器故障 放入ODR
            submitReport(requestURL, method, requestString);
            failureCount.incrementAndGet();
            if (e instanceof SocketTimeoutException) {
                responseResultObject.responseState = ResponseWrapper.TIMEOUT_ERROR;
            } else {
                responseResultObject.responseState = ResponseWrapper.IO_ERROR;
            }
            if (SDKConfig.DEBUG_VERSION) {
                Log.e("Dsv2Trackstat", "IO Exception 1.4.2:" + e.getMessage());
                e.printStackTrace();
            }
        } catch (Exception e) {
            Log.e("Dsv2Trackstat", "Exception:" + e.getMessage());
            failureCount.incrementAndGet();
            submitReport(requestURL, method, requestString);
            responseResultObject.responseState = ResponseWrapper.OTHER_ERROR;
            if (SDKConfig.DEBUG_VERSION)
                e.printStackTrace();
        }
        return responseResultObject;
    }

    /**
     * Heartbeat send: uncompressed body, 10-second connect and read timeouts, no ODRAPI fallback, and
     * failureCount untouched. On any failure responseState stays null, so callers must treat null
     * as failure.
     */
    public static ResponseResultObject heartbeatReportRequestData(Context context, String method, String requestString) {

        // The heartbeat goes to its own domain from SDKConfig, not to getServerUrl.
        String requestURL = SDKConfig.getHeartbeatReportDomain(context);

        if (SDKConfig.DEBUG_VERSION) Log.i("Dsv2Trackstat", " request url " + requestURL+"--"+requestString);

        ResponseResultObject responseResultObject = new ResponseResultObject();
        try {
            URL urlHttp = new URL(requestURL);
            HttpURLConnection httpURLConnection = (HttpURLConnection) urlHttp.openConnection();
            httpURLConnection.setConnectTimeout(10000);// 设置连接超时时间
            httpURLConnection.setReadTimeout(10000);
            httpURLConnection.setDoInput(true);// 打开输入流，以便从服务器获取数据
            httpURLConnection.setDoOutput(true);// 打开输出流，以便向服务器提交数据
            httpURLConnection.setRequestMethod("POST");// 设置以Post方式提交数据
            httpURLConnection.setUseCaches(false);// 使用Cache,POST方式不能使用缓存

            httpURLConnection.setRequestProperty("Content-Type", "text/plain;charset=utf-8 ");

            httpURLConnection.setRequestProperty("User-agent", "Java/1.8.0_92");
            //设置接受数据的格式
            httpURLConnection.setRequestProperty("Accept", "application/json, text/html, image/gif, image/jpeg, *; q=.2, */*; q=.2");

            httpURLConnection.setRequestProperty("Cache-Control", "no-cache");

            httpURLConnection.setRequestProperty("Pragma", "no-cache");
            httpURLConnection.setRequestProperty("Connection", "keep-alive");

            LogUtil.d("Dsv2Trackstat", "压缩前 字节数组长度： " + requestString.getBytes().length);

            // The body is sent uncompressed, so no Content-Encoding header is set; the "after
            // compression" log shows the plain length.
            byte[] bb = strToByteArray(requestString);

            LogUtil.d("Dsv2Trackstat", "压缩后 字节数组长度： " + bb.length);
            httpURLConnection.setRequestProperty("Content-Length", String.valueOf(bb.length));
            // 获得输出流，向服务器写入数据
            OutputStream outputStream = httpURLConnection.getOutputStream();
            outputStream.write(bb);
            outputStream.close();
            // 获得返回的响应码
            int response = httpURLConnection.getResponseCode();

            LogUtil.d("Dsv2Trackstat", "getResponseCode !!!" + response);
            if(response == HttpURLConnection.HTTP_OK) {
                responseResultObject.responseState = ResponseWrapper.OK;
                // 返回值　
                String result = dealResponseResult(httpURLConnection.getInputStream());
                LogUtil.i("Dsv2Trackstat", " request success " + result);
            }else{
                LogUtil.i("Dsv2Trackstat", "request error !!!" + response);
                httpURLConnection.disconnect();
                throw new IOException(String.valueOf(response));
            }
        } catch (Exception e) {
            Log.e("Dsv2Trackstat", "Exception:" + e.getMessage());
        }

        return responseResultObject;
    }

    /**
     * Returns null for null or empty input rather than an empty gzip stream; otherwise UTF-8 bytes
     * wrapped in gzip.
     */
    private static byte[] compress(String str) throws IOException {
        if (str == null || str.length() == 0) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        gzip.write(str.getBytes("utf-8"));
        gzip.close();
        return out.toByteArray();
    }

    /**
     * Null becomes an empty array; other strings use the platform default charset, unlike
     * compress, which names UTF-8.
     */
    public static byte[] strToByteArray(String str) {
        if (str == null) {
            return new byte[0];
        }
        return str.getBytes();
    }

    private static void submitReport(String url, String method, String requestString) {
        // Passes false as the flag where the logout path passes true.
        ODRAPI.submitReportTask(null, method, url, requestString, false);
    }


    /**
     * Reads the whole body in 1 KB chunks and closes the stream. A read error returns whatever
     * arrived before it.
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
        // Decoded with the platform default charset.
        resultData = new String(byteArrayOutputStream.toByteArray());
        return resultData;
    }
}
