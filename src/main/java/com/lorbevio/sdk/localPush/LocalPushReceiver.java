/*
 * Receives alarm broadcasts that carry a "flag" extra. With "0" it posts a notification with the
 * title and text from the intent. With "1" it reports the user as online to PopApi, using server
 * and role ids stored in preferences, but only while the app is in the foreground. isBackground
 * decides foreground state from running processes on API 20 and above, or from the top running
 * task on older versions; any other flag value is ignored.
 */
package com.lorbevio.sdk.localPush;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import com.lorbevio.sdk.PopApi;
import com.lorbevio.sdk.util.PreferenceUtil;

import java.util.List;

public class LocalPushReceiver extends BroadcastReceiver{
    private static Class className;
    private static int threadTime=2000;
    private static  int icon;
    /**
     * className and icon are static, so they are lost with the process; a flag-0 alarm that fires
     * after that uses the app's launch activity and icon.
     */
    public static void init(Class className,int icon){
        LocalPushReceiver.className = className;
        LocalPushReceiver.icon=icon;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        // Flag-1 alarms carry only the flag extra, so msg and title are null there and the log
        // prints null.
        String intentMsg = intent.getStringExtra("msg");
        String pushTitle = intent.getStringExtra("pushTitle");
        String flag = intent.getStringExtra("flag");
        Log.i("SDK", intentMsg+"         ------type");
        // Calling equals on the literal keeps a missing flag extra from throwing; null simply
        // matches neither branch.
        if("0".equals(flag)){
            showNotification(context,pushTitle,intentMsg);
        }else if("1".equals(flag) ){
            // A repeating flag-1 alarm that fires while the app is in the background sends no
            // online report.
            if(!isBackground(context)){
                PopApi.sharedInstance().gameUserOnline(context, PreferenceUtil.getString(context, "userOnlineServerId"), PreferenceUtil.getString(context, "userOnlineRoleId"));
            }
        }
    }
    private void showNotification(Context context,String pushTitle, String msg) {
        Log.i("SDK", "接受定时广播，发送通知");
        if(context==null){
            Log.d("SDK", "通知失败，Cocos2dxActivity为空..");
        }else{
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            // After the process was killed, init has not run again: the app's own icon and launch
            // activity stand in for the ones it was given.
            Notification notification = new Notification(icon != 0 ? icon : context.getApplicationInfo().icon, pushTitle, System.currentTimeMillis());
            notification.flags |= Notification.FLAG_AUTO_CANCEL; //点击后自动删除
            notification.flags |= Notification.FLAG_SHOW_LIGHTS; //显示LED灯
            notification.defaults = Notification.DEFAULT_ALL;
            notification.ledARGB = Color.BLUE;
            // The LED stays lit for 5000 ms, five seconds, in each blink cycle.
            notification.ledOnMS = 5000;
            Intent intent = className != null ? new Intent(context, className)
                    : context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // Tapping the notification opens the className activity given to init, else the launch one.
            PendingIntent pi = PendingIntent.getActivity(context, 0, intent, 0);
            // Fills the notification's expanded view with the title, text and tap intent.
            notification.setLatestEventInfo(context, pushTitle, msg, pi);
            // The fixed id 1 makes each new notification replace the one still showing, so this
            // receiver shows at most one at a time.
            notificationManager.notify(1, notification);
        }
    }
    public static boolean isBackground(Context context){
        // Starts as background, so a null process list, no matching foreground process or an empty
        // task list all yield true.
        boolean isInBackground = true;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // SDK_INT greater than KITKAT (19) means API 20 and above.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {//android5.0以上
            List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
            if(runningProcesses==null || "".equals(runningProcesses))return isInBackground;
            // 根据前台进程的包名判断是否处于前台
            for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                // Only processes at foreground importance count; the app is foreground if its
                // package appears in pkgList of any of them, and scanning on after a match does
                // not change the result.
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (String activeProcess : processInfo.pkgList) {
                        if (activeProcess.equals(context.getPackageName())) {
                            Log.d("SDK", "前台");
                            isInBackground = false;
                        }
                    }
                }
            }
        }else{//android4.4及以下
            // Asks for the single most recent task. If its top activity belongs to another
            // package, isInBackground stays true.
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
            if(taskInfo!=null && taskInfo.size()>0 && taskInfo.get(0)!=null){
                ComponentName componentInfo = taskInfo.get(0).topActivity;
                if (componentInfo.getPackageName().equals(context.getPackageName())) {
                    Log.d("SDK", "前台");
                    isInBackground = false;
                }
            }
        }
        return isInBackground;
    }
}
