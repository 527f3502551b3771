// Stand-in for the host SDK's message bus: a listener for host messages.
package com.ms.base.event.notify;

public interface IMsldNotify {
    void notify(MsldMessage message);
}
