/*
 * A single shared subject that holds LingdoObserverImpl listeners in one static list and calls
 * each of them on notify. Registration, removal and the snapshot taken by notify all lock that
 * same list, so they can be called from different threads.
 */
package com.ixlavik.lingdo.utilities.component.share.obs;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LingdoObserverableImpl implements LingdoObserverable {

    private static final String TAG = "LingdoObserverableImpl";
    /**
     * Static and shared by the whole process. It keeps registration order, so listeners are called
     * in the order they were registered.
     */
    private static final List<LingdoObserverImpl> basicObserverImpls = new ArrayList<LingdoObserverImpl>();

    private LingdoObserverableImpl() {
    }

    public static LingdoObserverableImpl getInstance() {
        return LingdoObserverableImplHolder.lingdoObserverable;
    }

    // 使用内部类实现懒加载和线程安全的单例模式
    private static class LingdoObserverableImplHolder {
        private static LingdoObserverableImpl lingdoObserverable = new LingdoObserverableImpl();
    }

    @Override
    public void register(LingdoObserver observer) {
        synchronized (basicObserverImpls) {
            // An observer that is not a LingdoObserverImpl is ignored without error. Adding the
            // same observer twice makes it receive every notification twice.
            if (observer instanceof LingdoObserverImpl) {
                basicObserverImpls.add((LingdoObserverImpl) observer);
            }
        }
    }

    @Override
    public void remove(LingdoObserver observer) {
        synchronized (basicObserverImpls) {
            if (observer instanceof LingdoObserverImpl) {
                // Removes only the first occurrence, so an observer that was registered twice
                // needs two removals.
                basicObserverImpls.remove(observer);
            }
        }
    }

    @Override
    public void notify(Context context, int resultCode, HashMap<String, Object> params) {
        // The loop runs over a copy taken under the lock, so a listener may register or remove
        // observers meanwhile. An exception from one listener is printed and the rest still run.
        List<LingdoObserverImpl> observers;
        synchronized (basicObserverImpls) {
            observers = new ArrayList<LingdoObserverImpl>(basicObserverImpls);
        }
        for (LingdoObserverImpl observerImpl : observers) {
            try {
                // 发送通知的同时会去调用LingdoObserverImpl类中的lingdoListerner()方法
                observerImpl.lingdoListerner(context, resultCode, params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
