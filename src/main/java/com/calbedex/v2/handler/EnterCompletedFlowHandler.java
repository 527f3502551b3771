package com.calbedex.v2.handler;

import com.calbedex.v2.vo.RequestVo;

/**
 * Keeps the RequestVo of the EnterCompletedFlow record being assembled.
 */
public class EnterCompletedFlowHandler {

    private static RequestVo requestVo;

    public static void setValue(RequestVo entity) {
        requestVo = entity;
    }

    public static RequestVo getValue() {
        return requestVo;
    }
}
