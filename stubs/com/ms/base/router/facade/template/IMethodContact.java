// Stand-in for the host SDK's router framework: generated dispatcher that calls a provider method by name.
package com.ms.base.router.facade.template;

import android.content.Context;
import android.net.Uri;

import com.ms.base.router.sdk.SDKRouterCallBack;

public interface IMethodContact {
    Object contact(Context context, Object target, String name, Uri uri, SDKRouterCallBack sdkRouterCallBack);
}
