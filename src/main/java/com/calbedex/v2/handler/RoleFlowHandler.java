package com.calbedex.v2.handler;

import com.calbedex.v2.vo.RoleVo;

/**
 * Keeps the RoleVo of the RoleFlow record being assembled.
 */
public class RoleFlowHandler {

    private static RoleVo roleVo;

    public static void setValue(RoleVo entity) {
        roleVo = entity;
    }

    public static RoleVo getValue() {
        return roleVo;
    }
}
