/*
 * Polls every five seconds whether the app is in the foreground and turns each change into a login
 * or logout call on the listener. The constructor stores the application context and listener in
 * static fields. Only when GET_TASKS is granted does it collect the app's activity class names and
 * let run loop. Each check picks a method by API level: from Lollipop on it asks AndroidProcesses,
 * and before that it matches the top running task's activity against the collected names.
 * isLastTopStatus carries the last seen state between checks, and exit stops the loop and reports
 * a logout if the app was last in the foreground.
 */
package com.calbedex.v2.processcheck;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.util.List;

public class TrackSessionStateThread implements Runnable {
    private static final String TAG = "TrackSessionStateThread";
    private static final int CHECK_TOP_INTERVAL = 5000;
    /**
     * Static, so it is shared by every instance: the first background-to-foreground change in the
     * process is only recorded, and only later ones call onPlayerLogin.
     */
    private static boolean isReportLogin = false;
    /**
     * Static like the listener, so constructing a second instance replaces the context and
     * listener that the first instance reports to.
     */
    private static Context context;
    private static TrackSessionStateListener trackSessionStateListener;
    private boolean initOk = false;
    private volatile boolean stop = false;
    private String[] mNames;

    public TrackSessionStateThread(Context context, TrackSessionStateListener trackSessionStateListener) {
        //防止内存泄漏
        this.context = context.getApplicationContext();
        this.trackSessionStateListener = trackSessionStateListener;
        // Without the permission initOk stays false and run returns at once on every API level,
        // even though the Lollipop path does not use mNames.
        if (checkPermission(context, "android.permission.GET_TASKS")) {
            mNames = readAllActivityClassName();
            initOk = true;
            Log.i(TAG, "TrackSessionStateThread: 检查权限ok");
        } else {
            Log.e(TAG, "TrackSessionStateThread: 检查权限error");
        }
    }

    @Override
    public void run() {
        if (!initOk) {
            return;
        }

        while (!stop) {
            // A stop set through exit takes effect only at the next loop test, so up to one more
            // check runs after it. An interrupt during sleep is swallowed and the loop goes on.
            check();

            try {
                Thread.sleep(CHECK_TOP_INTERVAL);
            } catch (Exception e) {

            }
        }
    }

    /**
     * 查看app是否已经申请了和进程相关的权限
     * android.permission.GET_TASKS
     */
    private static boolean checkPermission(Context context, String permissionName) {
        PackageManager packageManager = context.getPackageManager();
        String pkgName = context.getPackageName();
        return packageManager.checkPermission(
                permissionName,
                pkgName) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 读取app所有的activity类名
     */
    private String[] readAllActivityClassName() {
        // Returns null when the package lookup fails or no activities are declared, and
        // getProcessOld then never changes state.
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);

            ActivityInfo[] activityInfos = packageInfo.activities;
            if (activityInfos != null) {
                String[] classNames = new String[activityInfos.length];
                int i = 0;
                for (ActivityInfo activityInfo : activityInfos) {
                    classNames[i] = activityInfo.name;
                    i++;
                }
                return classNames;
            }
        } catch (Exception e) {
            //包名不存在等异常
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Starts false, so the first check that sees the app in the foreground counts as a change.
     */
    volatile boolean isLastTopStatus = false;

    /**
     * 检查app处于前台还是后台
     */
    @SuppressLint("NewApi")
    public void check() {
        // For example, if successive checks see foreground, foreground, background, foreground,
        // the first only sets isReportLogin, the second does nothing, the third calls
        // onPlayerLogout and the fourth calls onPlayerLogin.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getProcessNew();
        } else {
            getProcessOld();
        }
    }


    private void getProcessNew(){
        boolean isTop = false;
        if(AndroidProcesses.isMyProcessInTheForeground()){
            isTop = true;
        }
        Log.e("test","当前是否还在前台"+isTop+"---"+isLastTopStatus);
        if (!isTop) {
            //app处于后台
            if (isLastTopStatus) {
                //上次处于前台,到后台了,为登出
                trackSessionStateListener.onPlayerLogout(context);
            }
        } else {
            //app处于前台
            if (!isLastTopStatus) {
                //上次处于后台,到前台来了,为登录(首次不上报)
                if(isReportLogin){
                    trackSessionStateListener.onPlayerLogin(context);
                }

                isReportLogin = true;
            }
        }
        isLastTopStatus = isTop;
    }



    private void getProcessOld(){
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
        if (taskList != null && taskList.size() > 0) {
            ComponentName cn = taskList.get(0).topActivity;
            if (cn != null) {
                String topClassName = cn.getClassName();
                // With no name list or no class name, this round returns early and leaves
                // isLastTopStatus unchanged.
                if (mNames == null || topClassName == null) {
                    return;
                }

                boolean isTop = false;
                for (String className : mNames) {
                    // The top task counts as this app's only if its top activity is one of this
                    // package's declared activities.
                    if (className.equals(topClassName)) {
                        isTop = true;
                        break;
                    }
                }

                if (!isTop) {
                    //app处于后台
                    if (isLastTopStatus) {
                        //上次处于前台,到后台了,为登出
                        trackSessionStateListener.onPlayerLogout(context);
                    }
                } else {
                    //app处于前台
                    if (!isLastTopStatus) {
                        //上次处于后台,到前台来了,为登录(首次不上报)
                        if(isReportLogin){
                            trackSessionStateListener.onPlayerLogin(context);
                        }

                        isReportLogin = true;
                    }
                }
                isLastTopStatus = isTop;
            }
        }
    }

    /**
     * 主动调用退出程序,停止检查;若app仍处于前台,直接报告登出
     */
    public void exit() {
        // The poll loop may still run one more check after this. The logout below fires right away
        // when the app was last seen in the foreground, and clearing that state keeps the last
        // check from reporting it again.
        stopTread();
        if(isLastTopStatus){
            //上次处于前台,直接登出
            isLastTopStatus = false;
            trackSessionStateListener.onPlayerLogout(context);
        }
    }

    private void stopTread() {
        // The field is volatile so the polling thread sees this write on its next loop test.
        stop = true;
    }

    public interface TrackSessionStateListener {
        void onPlayerLogin(Context context);//登录
        void onPlayerLogout(Context context); //登出
    }
}
