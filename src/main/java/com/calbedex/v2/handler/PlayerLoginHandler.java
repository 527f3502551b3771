package com.calbedex.v2.handler;

import com.calbedex.v2.vo.RequestVo;

/**
 * Keeps the RequestVo of the PlayerLogin record being assembled. The player becomes the current user, whose id goes out with every
 * later record.
 */
public class PlayerLoginHandler {

    private static RequestVo requestVo;

    public static void setValue(RequestVo entity) {
        requestVo = entity;
        InitParamHandler.getUserParamBean().setvUsersid(entity.getvUsersid());
    }

    public static RequestVo getValue() {
        return requestVo;
    }
}
