package com.calbedex.v2.handler;

import com.calbedex.v2.model.CommonParamBean;
import com.calbedex.v2.vo.LevelTaskVo;

/**
 * Keeps the LevelTaskVo of the LevelTaskFlow record being assembled. A start keeps its time per
 * level or task id; the end of the same id takes it out and reports the milliseconds between. An
 * end without a start reports 0.
 */
public class LevelTaskFlowHandler {

    private static LevelTaskVo levelTaskVo;
    private static long duration;

    public static void setValue(LevelTaskVo entity) {
        levelTaskVo = entity;
        CommonParamBean common = InitParamHandler.getCommonParamBean();
        long now = System.currentTimeMillis();
        if (entity.getStatus() == LevelTaskVo.STATUS_START) {
            common.putTaskTime(entity.getLevelId(), now);
            duration = 0;
        } else {
            Long startTime = common.getTaskTime(entity.getLevelId());
            duration = startTime == null ? 0 : now - startTime;
            common.delTaskTime(entity.getLevelId(), now);
        }
    }

    public static LevelTaskVo getValue() {
        return levelTaskVo;
    }

    public static long getDuration() {
        return duration;
    }
}
