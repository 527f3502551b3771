package com.calbedex.v2.handler;

import com.calbedex.v2.vo.PlayerExpVo;

/**
 * Keeps the PlayerExpVo of the PlayerExpFlow record being assembled.
 */
public class PlayerExpFlowHandler {

    private static PlayerExpVo playerExpVo;

    public static void setValue(PlayerExpVo entity) {
        playerExpVo = entity;
    }

    public static PlayerExpVo getValue() {
        return playerExpVo;
    }
}
