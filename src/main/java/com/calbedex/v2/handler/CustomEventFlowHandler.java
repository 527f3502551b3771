package com.calbedex.v2.handler;

import com.calbedex.v2.vo.CustomEventVo;

/**
 * Keeps the CustomEventVo of the custom event record being assembled.
 */
public class CustomEventFlowHandler {

    private static CustomEventVo customEventVo;

    public static void setValue(CustomEventVo entity) {
        customEventVo = entity;
    }

    public static CustomEventVo getValue() {
        return customEventVo;
    }
}
