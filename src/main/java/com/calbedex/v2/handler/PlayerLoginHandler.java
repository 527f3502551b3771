package com.calbedex.v2.handler;

import com.calbedex.v2.model.UserParamBean;
import com.calbedex.v2.vo.RequestVo;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Keeps the RequestVo of each PlayerLogin until its record is assembled. CalbeDexV2API calls
 * setValue on the caller's thread and assembles on its executor, so the values wait in the order
 * of the calls and each record takes the oldest. The player becomes the current user at once (a
 * session started right after the login needs it) and again when the record is assembled; before
 * init there is no user yet, so only the second applies.
 */
public class PlayerLoginHandler {

    private static final Queue<RequestVo> requestVos = new ConcurrentLinkedQueue<RequestVo>();

    public static void setValue(RequestVo entity) {
        requestVos.offer(entity);
        setUser(entity);
    }

    public static RequestVo getValue() {
        RequestVo entity = requestVos.poll();
        setUser(entity);
        return entity;
    }

    private static void setUser(RequestVo entity) {
        UserParamBean user = InitParamHandler.getUserParamBean();
        if (user != null) {
            user.setvUsersid(entity.getvUsersid());
        }
    }
}
