/*
 * Dispatches a call by method name to the matching method of a DlogPluginProvider, logging the
 * name first and passing through the context, uri and callback. Each name is tested by its own if,
 * but the names all differ, so at most one branch runs. An unmatched name does nothing, and the
 * method returns null in every case, so results reach the caller only through the callback.
 */
package com.ms.base.router.routes;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.calbedex.v2.DlogPluginProvider;
import com.ms.base.router.facade.template.IMethodContact;
import com.ms.base.router.sdk.SDKRouterCallBack;

/**
 * 按方法名调用 DlogPluginProvider 的对应方法
 */
public class ARouter$$Contact$$DlogPluginProvider implements IMethodContact {
    private static final String TAG = "DlogPluginProvider Consts";
    @Override
    public Object contact(Context context, Object target, String name,Uri uri, SDKRouterCallBack sdkRouterCallBack) {

        // target has to be a DlogPluginProvider. Any other type makes this cast throw
        // ClassCastException before any dispatch.
        DlogPluginProvider provider = (DlogPluginProvider) target;
        //按方法名分发到插件中的方法
        if (name.equals("initApiOnBackground")) {
            Log.i(TAG, "consts: initApiOnBackground");
            provider.initApiOnBackground(context, uri, sdkRouterCallBack);
        }

        if (name.equals("regist")) {
            Log.i(TAG, "consts: regist");
            provider.regist(context, uri, sdkRouterCallBack);
        }

        // The comparisons are exact and case-sensitive, so "Login" does not reach provider.login.
        if (name.equals("login")) {
            Log.i(TAG, "consts: login");
            provider.login(context, uri, sdkRouterCallBack);
        }

        if (name.equals("logout")) {
            Log.i(TAG, "consts: logout");
            provider.logout(context, uri, sdkRouterCallBack);
        }

        if (name.equals("startSession")) {
            Log.i(TAG, "consts: startSession");
            provider.startSession(context, uri, sdkRouterCallBack);
        }

        if (name.equals("finishSession")) {
            Log.i(TAG, "consts: finishSession");
            provider.finishSession(context, uri, sdkRouterCallBack);
        }

        // onCreate is only a routed name here: the provider's onCreate runs only when a caller
        // passes this string.
        if (name.equals("onCreate")) {
            Log.i(TAG, "consts: onCreate");
            provider.onCreate(context, uri, sdkRouterCallBack);
        }

        // sdkCustomEventFlow and customEventFlow are separate names. equals compares whole
        // strings, so neither one triggers the other.
        if (name.equals("sdkCustomEventFlow")) {
            Log.i(TAG, "consts: sdkCustomEventFlow");
            provider.sdkCustomEventFlow(context, uri, sdkRouterCallBack);
        }

        if (name.equals("customEventFlow")) {
            Log.i(TAG, "consts: customEventFlow");
            provider.customEventFlow(context, uri, sdkRouterCallBack);
        }

        if (name.equals("loadingCompleted")) {
            Log.i(TAG, "consts: loadingCompleted");
            provider.loadingCompleted(context, uri, sdkRouterCallBack);
        }

        if (name.equals("enterCompletedFlow")) {
            Log.i(TAG, "consts: enterCompletedFlow");
            provider.enterCompletedFlow(context, uri, sdkRouterCallBack);
        }

        if (name.equals("moneyFlow")) {
            Log.i(TAG, "consts: moneyFlow");
            provider.moneyFlow(context, uri, sdkRouterCallBack);
        }

        if (name.equals("itemFlow")) {
            Log.i(TAG, "consts: itemFlow");
            provider.itemFlow(context, uri, sdkRouterCallBack);
        }

        if (name.equals("itemMoneyFlow")) {
            Log.i(TAG, "consts: itemMoneyFlow");
            provider.itemMoneyFlow(context, uri, sdkRouterCallBack);
        }

        if (name.equals("playerExpFlow")) {
            Log.i(TAG, "consts: playerExpFlow");
            provider.playerExpFlow(context, uri, sdkRouterCallBack);
        }

        if (name.equals("snsFlow")) {
            Log.i(TAG, "consts: snsFlow");
            provider.snsFlow(context, uri, sdkRouterCallBack);
        }

        if (name.equals("roundFlow")) {
            Log.i(TAG, "consts: roundFlow");
            provider.roundFlow(context, uri, sdkRouterCallBack);
        }

        if (name.equals("roleFlow")) {
            Log.i(TAG, "consts: roleFlow");
            provider.roleFlow(context, uri, sdkRouterCallBack);
        }

        // null is returned whatever the name, so callers have to read outcomes from
        // sdkRouterCallBack.
        return null;
    }
}
