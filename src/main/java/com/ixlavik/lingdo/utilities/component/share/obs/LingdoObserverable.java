/*
 * Contract for a subject that keeps a set of observers and passes a context, result code and
 * parameter map to them on notify.
 */
package com.ixlavik.lingdo.utilities.component.share.obs;

import android.content.Context;

import java.util.HashMap;

public interface LingdoObserverable {

    void register(LingdoObserver observer);

    void remove(LingdoObserver observer);

    void notify(Context context, int resultCode, HashMap<String, Object> params);
}
