package com.calbedex.v2.handler;

import com.calbedex.v2.vo.ItemMoneyVo;

/**
 * Keeps the ItemMoneyVo of the ItemMoneyFlow record being assembled.
 */
public class ItemMoneyFlowHandler {

    private static ItemMoneyVo itemMoneyVo;

    public static void setValue(ItemMoneyVo entity) {
        itemMoneyVo = entity;
    }

    public static ItemMoneyVo getValue() {
        return itemMoneyVo;
    }
}
