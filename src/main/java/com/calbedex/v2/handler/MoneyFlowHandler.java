package com.calbedex.v2.handler;

import com.calbedex.v2.vo.MoneyVo;

/**
 * Keeps the MoneyVo of the MoneyFlow record being assembled.
 */
public class MoneyFlowHandler {

    private static MoneyVo moneyVo;

    public static void setValue(MoneyVo entity) {
        moneyVo = entity;
    }

    public static MoneyVo getValue() {
        return moneyVo;
    }
}
