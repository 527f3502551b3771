// Stand-in for the host SDK's message bus: a host message, identified by its code.
package com.ms.base.event.notify;

public class MsldMessage {
    public int code;

    public MsldMessage(int code) {
        this.code = code;
    }
}
