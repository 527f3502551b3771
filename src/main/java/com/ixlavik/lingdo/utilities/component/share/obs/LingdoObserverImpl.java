/*
 * Abstract observer whose lingdoListerner is called with the context, result code and parameter
 * map each time the subject notifies.
 */
package com.ixlavik.lingdo.utilities.component.share.obs;

import android.content.Context;

import java.util.HashMap;

public abstract class LingdoObserverImpl extends LingdoObserver {

    public abstract void lingdoListerner(Context context, int resultCode, HashMap<String, Object> params);
}
