package com.calbedex.v2.handler;

import com.calbedex.v2.vo.RoundVo;

/**
 * Keeps the RoundVo of the RoundFlow record being assembled.
 */
public class RoundFlowHandler {

    private static RoundVo roundVo;

    public static void setValue(RoundVo entity) {
        roundVo = entity;
    }

    public static RoundVo getValue() {
        return roundVo;
    }
}
