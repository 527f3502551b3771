// Stand-in for the host SDK's router framework: result callback of a routed call.
package com.ms.base.router.sdk;

public interface SDKRouterCallBack {
    void onSuccess(String msg, Object data);

    void onFail(int code, String msg, Object data);
}
