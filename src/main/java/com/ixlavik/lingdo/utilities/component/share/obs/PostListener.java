/*
 * Callback pair that reports either success with a parameter map or failure with an error message.
 */
package com.ixlavik.lingdo.utilities.component.share.obs;

import java.util.HashMap;

public interface PostListener {

    void onSuccess(HashMap<String, Object> params); // 成功回调

    void onFail(String error); // 失败回调
}
