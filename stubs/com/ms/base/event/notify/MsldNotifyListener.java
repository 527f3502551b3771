// Stand-in for the host SDK's message bus: keeps the registered listeners and delivers host messages to them.
package com.ms.base.event.notify;

import java.util.concurrent.CopyOnWriteArrayList;

public class MsldNotifyListener {
    private static final MsldNotifyListener INSTANCE = new MsldNotifyListener();

    private final CopyOnWriteArrayList<IMsldNotify> listeners = new CopyOnWriteArrayList<IMsldNotify>();

    private MsldNotifyListener() {
    }

    public static MsldNotifyListener get() {
        return INSTANCE;
    }

    /** Registering the same listener again keeps a single entry; null is ignored. */
    public void register(IMsldNotify listener) {
        if (listener != null) {
            listeners.addIfAbsent(listener);
        }
    }

    /** Host side: delivers the message to every registered listener, on the calling thread, in registration order. */
    public void notify(MsldMessage message) {
        for (IMsldNotify listener : listeners) {
            listener.notify(message);
        }
    }
}
