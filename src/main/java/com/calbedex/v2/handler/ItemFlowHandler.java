package com.calbedex.v2.handler;

import com.calbedex.v2.vo.ItemVo;

/**
 * Keeps the ItemVo of the ItemFlow record being assembled.
 */
public class ItemFlowHandler {

    private static ItemVo itemVo;

    public static void setValue(ItemVo entity) {
        itemVo = entity;
    }

    public static ItemVo getValue() {
        return itemVo;
    }
}
