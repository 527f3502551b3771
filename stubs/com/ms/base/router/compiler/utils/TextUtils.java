// Stand-in for the host SDK's router framework: its small text helper.
package com.ms.base.router.compiler.utils;

public class TextUtils {
    public static boolean isEmpty(CharSequence cs) {
        return cs == null || cs.length() == 0;
    }
}
