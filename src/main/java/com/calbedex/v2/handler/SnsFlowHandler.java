package com.calbedex.v2.handler;

import com.calbedex.v2.vo.SnsVo;

/**
 * Keeps the SnsVo of the SnsFlow record being assembled.
 */
public class SnsFlowHandler {

    private static SnsVo snsVo;

    public static void setValue(SnsVo entity) {
        snsVo = entity;
    }

    public static SnsVo getValue() {
        return snsVo;
    }
}
