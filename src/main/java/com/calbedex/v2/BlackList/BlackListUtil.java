/*
 * Decides which log reports are dropped, using a blacklist fetched from the log server and cached
 * for twelve hours in the DlogConfig shared preferences. getInstance with a context must run
 * first, because the cache methods read that context. getConfig then loads the cached or freshly
 * fetched JSON on a background thread and keeps the entry whose gameappkey equals appKey in
 * currentConfig. isRejected reads currentConfig from any thread and returns false until that load
 * has found an entry. saveConfigToCache writes the cache text and its save time, in seconds,
 * together.
 */
package com.calbedex.v2.BlackList;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.calbedex.v2.config.SDKConfig;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BlackListUtil {

    private static BlackListUtil single = null;

    private Context context;
    public String appKey;

    private BlackListUtil(){
    }

    /**
     * Only the first call creates the instance; later calls return it unchanged and ignore their
     * context and appKey.
     */
    public static synchronized BlackListUtil getInstance(Context context,String appKey) {
        if (single == null) {
            single = new BlackListUtil();
            single.context = context;
            single.appKey = appKey;
        }
        return single;
    }

    /**
     * Used by isRejected. If no public getInstance call came first, it makes an instance with no
     * context and an empty key, whose currentConfig is null, so nothing is rejected.
     */
    private static synchronized BlackListUtil getInstance() {
        if (single == null) {
            single = new BlackListUtil();
            single.appKey = "";
        }
        return single;
    }

    /**
     * volatile because the background thread in getConfig writes it while isRejected reads it on
     * callers' threads; it is only replaced on a match, never cleared.
     */
    private volatile BlackListItem currentConfig;

    public void getConfig(){

        // A null key becomes empty, so the comparison below then matches only an entry whose
        // gameappkey is the empty string.
        appKey = (appKey == null)?"":appKey;

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String reslt = getConfigFromCache();
                    // getConfigFromCache already returns empty once the cache is over 12 hours
                    // old, so a fetch happens only then. An empty cache younger than that is not
                    // refetched, and parsing it throws, caught below.
                    if(reslt.length() == 0 && isOut12Hour()){
                        Log.i("dlogSDK","blackList  ==> 重新加载");
                        reslt = sendGet();
                        // Whatever sendGet returns, even empty after a failed request, is cached
                        // with a new time, so the next fetch waits another 12 hours.
                        saveConfigToCache(reslt);
                    }else{
                        Log.i("dlogSDK","blackList  ==> 无须重新加载");
                    }

                    Log.i("dlog.config","dlog.blackList == " + reslt);
                    JSONObject allObj = new JSONObject(reslt);
                    JSONArray config = allObj.getJSONArray("config");
                    // The first entry matching appKey wins; if none matches, currentConfig keeps
                    // its earlier value.
                    for(int i = 0; i < config.length(); i++){
                        JSONObject o = (JSONObject)config.get(i);
                        if(BlackListItem.creatItem(o).gameappkey.equals(appKey)){
                            currentConfig = BlackListItem.creatItem(o);
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public String getConfigFromCache(){
        //获取SharePreferences对象
        SharedPreferences mSharedPreferences = context
                .getSharedPreferences("DlogConfig", Context.MODE_PRIVATE);
        String s = mSharedPreferences.getString("config", "");
        if(isOut12Hour()){
            s = "";
        }
        return s;
    }

    public void saveConfigToCache(String config){
        try {
            long currentTimeMillis = System.currentTimeMillis();
            long l = currentTimeMillis /1000;
            SharedPreferences mSharedPreferences = context
                    .getSharedPreferences("DlogConfig", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = mSharedPreferences.edit();
            //传入一个键值对
            edit.putString("config", config);
            edit.putLong("LastTime", l);
            //提交键值对到文件中
            edit.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isOut12Hour(){
        SharedPreferences mSharedPreferences = context
                .getSharedPreferences("DlogConfig", Context.MODE_PRIVATE);
        long l = mSharedPreferences.getLong("LastTime", 0);
        long currentTimeMillis = System.currentTimeMillis();
        // LastTime is seconds since the epoch and defaults to 0, so a cache that was never saved
        // always counts as expired. Example: saved at 1000 and now 44201 gives 43201 > 43200, so
        // expired; exactly 43200 is not.
        long cha = currentTimeMillis / 1000 - l;
        if(cha > 12 * 60 * 60){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Fetches the blacklist JSON from the configured server host. On any failure the exception is
     * printed and the text read so far, often empty, is returned.
     */
    public String sendGet() {
        String url = SDKConfig.getServerHost() + "/dlog/dlogsdk.config";
        String result = "";
        BufferedReader in = null;
        try {
            URLConnection connection = new URL(url).openConnection();
            // 设置通用的请求属性
            connection.setRequestProperty("Content-Type", "application/json");
            // 建立实际的连接
            connection.connect();
            // 获取所有响应头字段
            Map<String, List<String>> map = connection.getHeaderFields();
            // 遍历所有的响应头字段
            for (String key : map.keySet()) {
                System.out.println(key + "--->" + map.get(key));
            }
            // 定义 BufferedReader输入流来读取URL的响应
            in = new BufferedReader(new InputStreamReader(
                    connection.getInputStream()));
            String line;
            while ((line = in.readLine()) != null) {
                // Line breaks are dropped; the caller only parses the result as JSON.
                result += line;
            }
        } catch (Exception e) {
            System.out.println("发送GET请求出现异常！" + e);
            e.printStackTrace();
        }
        // 使用finally块来关闭输入流
        finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Custom events (method CustomEvent or LD_YFSDK_CustomEvent) are matched by their EventId
     * against customevent_filter; every other method is matched by name against logtype_filter.
     * Example: method MoneyFlow with MoneyFlow in logtype_filter returns true.
     */
    public static boolean isRejected(HashMap hashMap){
        if(hashMap != null){
            if(getInstance().currentConfig != null){
                try
                {
                    String method = (String) hashMap.get("method");
                    Log.i("dlogSDK","当前上报-method ===> " + method);
                    JSONArray logtype_filter = getInstance().currentConfig.logtype_filter;
                    JSONArray customevent_filter = getInstance().currentConfig.customevent_filter;

                    // Without an EventId, a custom event is rejected only if the filter holds an
                    // empty string.
                    String event_id = "";
                    if(hashMap.containsKey("EventId")){

                        event_id = (String) hashMap.get("EventId");

                    }

                    if(method.equals("CustomEvent") || method.equals("LD_YFSDK_CustomEvent")){//判断自定义事件类型

                        for(int i = 0; i < customevent_filter.length();i++){
                            String s = (String) customevent_filter.get(i);
                            if(s.equals(event_id)){//自定义事件是否过滤
                                Log.i("dlog",">>>>>> blackList: CustomEvent->" + event_id);
                                return true;
                            }
                        }
                    }else{//判断非自定义事件类型
                        for(int i = 0; i < logtype_filter.length();i++){
                            String s = (String) logtype_filter.get(i);
                            if(s.equals(method)){//类型是否过滤
                                Log.i("dlog",">>>>>> blackList: eventType->" + method);
                                return true;
                            }
                        }
                    }

                }
                catch (Exception e)
                {
                    // A null or non-string method, EventId or filter entry throws above, and the
                    // report is then not rejected.
                    e.printStackTrace();
                }

            }
        }

        return false;
    }

    /**
     * Builds a fixed sample entry with a placeholder key, one custom event id and two log types;
     * it does not touch currentConfig.
     */
    public static BlackListItem getTestItem(){
        BlackListItem item = new BlackListItem();
        item.gameappkey = "YOUR_GAME_APP_KEY";

        JSONArray object = new JSONArray();
        object.put("event_id_10009000");
        item.customevent_filter = object;

        object = new JSONArray();
        object.put("DeviceStart");
        object.put("MoneyFlow");
        item.logtype_filter = object;

        return item;
    }
}
