/*
 * Tracks one online-time session for heartbeat reporting. The constructor stamps the start by wall
 * clock and by elapsedRealtime, creates a random sessionId, and copies isStop and the interval
 * from OnlineTimeUtil's local config. updateHeartbeatInfo refreshes the durations until
 * finishHeartbeat freezes them and sets the type to "finish".
 */
package com.calbedex.v2.model;

import android.content.Context;
import android.os.SystemClock;

import com.calbedex.v2.utils.OnlineTimeUtil;

import java.util.UUID;

public class OnlineTimeSessionBean {

    public boolean isStop = false;
    private int intervalTime = 30;

    public long currentTime = 0;

    public long startTimeByBoot = 0; //会话开始时的开机时长（秒）

    public long startTime = 0;

    public long bootTimeLong;//按开机时钟计算的会话开始到本次心跳的时长（秒）

    public long terminalTimeLong;//按系统时间计算的会话开始到本次心跳的时长（秒）

    public String sessionId; //会话唯一标识

    public String heartbeatType;

    private int heartbeatStatu = 0; //会话结束后置为1，不再更新心跳时间

    public OnlineTimeSessionBean(Context context){
        currentTime = System.currentTimeMillis() / 1000;
        startTimeByBoot =SystemClock.elapsedRealtime() / 1000;
        startTime = System.currentTimeMillis() / 1000;
        sessionId = UUID.randomUUID().toString();
        heartbeatType = "keep";
        OnlineTimeConfigBean.NormalBean bean = OnlineTimeUtil.getInstance().getLocalConfig(context);
        this.isStop = bean.isStop;
        // With the shown NormalBean this is at least 5, whereas setIntervalTime stores any value
        // without a check.
        this.intervalTime = bean.getIntervalTime();
    }

    public void setIntervalTime(int intervalTime) {
        this.intervalTime = intervalTime;
    }

    public int getIntervalTime(){
        return intervalTime;
    }

    public void updateHeartbeatInfo(){
        if (heartbeatStatu == 0){
            //心跳时间戳
            currentTime = System.currentTimeMillis() / 1000;
            // elapsedRealtime does not follow changes to the wall clock, so if the user moves the
            // clock back 60 seconds, terminalTimeLong drops by 60 while bootTimeLong does not.
            bootTimeLong = SystemClock.elapsedRealtime() / 1000 - startTimeByBoot;
            terminalTimeLong  = currentTime - startTime;
        }
    }

    public void finishHeartbeat(){
        // finishHeartbeat does not test the flag itself, so a second call still refreshes all
        // three values.
        heartbeatStatu = 1 ;  // 保证后面时间戳 不会被改变
        currentTime = System.currentTimeMillis() / 1000;
        bootTimeLong = SystemClock.elapsedRealtime() / 1000 - startTimeByBoot;
        terminalTimeLong  = currentTime - startTime;
        heartbeatType = "finish";
    }

    public static class CacheDataBean{
        public String sessionId = "";
        public int duration;
        public String data = "";
    }


}
