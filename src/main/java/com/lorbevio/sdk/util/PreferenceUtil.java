/*
 * Reads and writes single values in the private SharedPreferences file popuserinfo, one key per
 * call. Each setter commits at once, and each getter falls back to a fixed default when the key is
 * absent: "" for strings, false for booleans and -1 for ints.
 */
package com.lorbevio.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

// 本地存储
public class PreferenceUtil {

    public static void pubString(Context context,String key,String string){
        SharedPreferences sp = context.getSharedPreferences("popuserinfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, string);
        // commit writes to disk synchronously on the calling thread, and its boolean result is
        // ignored.
        editor.commit();
    }

    public static String getString(Context context,String key){
        SharedPreferences sp = context.getSharedPreferences("popuserinfo", Context.MODE_PRIVATE);
        if(sp != null) {
            // A stored empty string reads the same as a missing key.
            return sp.getString(key, "");
        }
        return "";
    }

    public static void pubBoolean(Context context,String key,boolean status){
        SharedPreferences sp = context.getSharedPreferences("popuserinfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, status);
        editor.commit();
    }

    public static Boolean getBoolean(Context context,String key){
        SharedPreferences sp = context.getSharedPreferences("popuserinfo", Context.MODE_PRIVATE);
        if(sp != null) {
            // Returns a boxed Boolean, and a missing key reads as false.
            return sp.getBoolean(key, false);
        }
        return false;
    }

    public static void pubInt(Context context,String key,int intInfo){
        SharedPreferences sp = context.getSharedPreferences("popuserinfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, intInfo);
        editor.commit();
    }

    public static int getInt(Context context,String key){
        SharedPreferences sp = context.getSharedPreferences("popuserinfo", Context.MODE_PRIVATE);
        if(sp != null) {
            // A stored -1 looks the same as no value at all.
            return sp.getInt(key, -1);
        }
        return -1;
    }

    /**
     * 移除某个sharedPreferences的值
     */
    public static void remove(Context context,String key){
        SharedPreferences sp = context.getSharedPreferences("popuserinfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Removing a key that is not there leaves the file unchanged.
        editor.remove(key);
        editor.commit();
    }

}
