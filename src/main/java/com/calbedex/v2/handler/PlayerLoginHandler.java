package com.calbedex.v2.handler;

import com.calbedex.v2.vo.RequestVo;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Keeps the RequestVo of each PlayerLogin until its record is assembled. CalbeDexV2API calls
 * setValue on the caller's thread and assembles on its executor, so the values wait in the order
 * of the calls and each record takes the oldest. The player becomes the current user at once (a
 * session started right after the login needs it) and again when the record is assembled.
 */
public class PlayerLoginHandler {

    private static final Queue<RequestVo> requestVos = new ConcurrentLinkedQueue<RequestVo>();

    public static void setValue(RequestVo entity) {
        requestVos.offer(entity);
        InitParamHandler.getUserParamBean().setvUsersid(entity.getvUsersid());
    }

    public static RequestVo getValue() {
        RequestVo entity = requestVos.poll();
        InitParamHandler.getUserParamBean().setvUsersid(entity.getvUsersid());
        return entity;
    }
}
