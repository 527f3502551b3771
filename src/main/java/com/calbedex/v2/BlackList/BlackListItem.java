/*
 * Holds one blacklist entry, a game app key with JSON arrays of custom event ids and log types to
 * drop, and builds it from one server JSON object.
 */
package com.calbedex.v2.BlackList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BlackListItem {
    public String gameappkey;
    public JSONArray customevent_filter;
    public JSONArray logtype_filter;
    private void BlackListItem(){
        gameappkey = "";
        customevent_filter = new JSONArray();
        logtype_filter = new JSONArray();
    }

    public static BlackListItem creatItem(JSONObject jobj){
        BlackListItem item = new BlackListItem();
        if(jobj != null){
            try
            {
                // A missing key gives null; a value of another JSON type throws
                // ClassCastException, which is caught below, leaving the later fields null.
                item.gameappkey = (String) jobj.opt("gameappkey");
                item.customevent_filter = (JSONArray)jobj.opt("customevent_filter");
                item.logtype_filter = (JSONArray)jobj.opt("logtype_filter");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return item;
    }
}
