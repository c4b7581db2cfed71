package com.lorbevio.sdk.localPush;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * All state is static. init must precede flag-0 pulls and cancelpull. onlineInit must precede
 * flag-1 pulls and cancelAlarm.
 */
public class LocalPush extends Activity{
    private static Activity context;
    private static Activity onlineContext;

    public static void init(Activity context_,Class className,int icon){

        context = context_;
        LocalPushReceiver.init(className,icon);

    }
    public static void onlineInit(Activity context_)    {

        onlineContext= context_;

    }

    /**
     * min is minutes for flag 0 and seconds for flag 1. Any other flag does nothing.
     */
    public static void pull(String title, String content,int min,int flag){
        Log.d("SDK","PULL");
        if(flag==0){
            Intent in = new Intent(context, LocalPushReceiver.class);
            in.putExtra("pushTitle", title);
            in.putExtra("msg", content);
            in.putExtra("flag", "0");
            // Request code 1 keeps this alarm apart from the online alarm's 0. A new flag-0 pull
            // replaces the pending one and carries its own title and text.
            PendingIntent sender = PendingIntent.getBroadcast(context, 1, in, PendingIntent.FLAG_UPDATE_CURRENT);
            // For example, min 30 fires 1,800,000 ms from now.
            long systemTime = System.currentTimeMillis()+60*1000L*min;
            AlarmManager am = (AlarmManager)context.getSystemService(Activity.ALARM_SERVICE);

            am.set(AlarmManager.RTC_WAKEUP, systemTime, sender);
        }else if(flag==1){
            Intent in = new Intent(onlineContext, LocalPushReceiver.class);
            in.putExtra("flag", "1");
            PendingIntent sender = PendingIntent.getBroadcast(onlineContext, 0, in, PendingIntent.FLAG_UPDATE_CURRENT);

            // For example, min 300 fires after 300,000 ms and then every 300,000 ms.
            long systemTime = System.currentTimeMillis()+min*1000L;
            AlarmManager am = (AlarmManager)onlineContext.getSystemService(Activity.ALARM_SERVICE);
            // repeats every min seconds
            am.setRepeating(AlarmManager.RTC_WAKEUP, systemTime, min*1000L, sender);
        }

    }

    public static void cancelpull(){
        // This clears all of this app's notifications. Scheduled alarms are left in place.
        NotificationManager mNotificationManager=(NotificationManager)context .getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancelAll();
    }
    public static void cancelAlarm() {
        Log.d("SDK","cancelAlarm");
        Intent intent = new Intent();
        intent.setClass(onlineContext, LocalPushReceiver.class);
        // Extras do not take part in PendingIntent matching, so with request code 0 this intent
        // matches the online alarm of flag-1 pulls; the notification alarm stays.
        PendingIntent pi = PendingIntent.getBroadcast(onlineContext, 0, intent, 0);
        AlarmManager alarm = (AlarmManager) onlineContext.getSystemService(Activity.ALARM_SERVICE);
        alarm.cancel(pi);
    }

}
