/*
 * Stores pending payment records in a local SQLite database, lorbevio.db, which each method opens
 * anew through DatabaseHelper at version 1. Rows in both tables, initpay and pay, are keyed by
 * cpOrderId. Insert, delete and query use flag 0 for initpay and 1 for pay, but update uses 3 for
 * pay. Each row starts with a timeNum of 8. payOrder lowers that count by one before it hands the
 * payment to PopApi.
 */
package com.lorbevio.sdk.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lorbevio.sdk.PopApi;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps offline payment records in two tables of lorbevio.db: initpay and pay. A flag argument
 * picks the table, and any flag a method does not handle does nothing.
 */
public class PayMakeUpUtil {

    /**
     * The field is static and not final, so changing it alters the delay for every later payOrder
     * call.
     */
    private static int threadTime = 2000;// 子线程延迟间隔时间 毫秒

    /**
     * Returns at once and runs the work on a new thread, so the caller gets no result or error
     * back.
     */
    public static void payOrder(final Context pcontext, final int payId, final String orderId, final String paypalOrderId, final String originalJson, final String signature, final float price,
                                final String cpOrderId, final String productId) {

        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Waits threadTime ms, which is 2000, or two seconds, before touching the
                    // database. An interrupt only cuts the wait short, and the steps below still
                    // run.
                    Thread.sleep(threadTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Flag 3 lowers the pay row's timeNum for cpOrderId, for example from 8 to 7, and
                // ignores the empty orderId. It runs before the PopApi call, so the count drops
                // even if that call fails.
                updateInitAndPay(pcontext, cpOrderId, "", 3);
                // The argument order differs from this method's own: productId comes second and
                // orderId comes last, before the trailing 1.
                PopApi.sharedInstance().lorbevioPaySuccess(pcontext, payId, productId, paypalOrderId, originalJson, signature, price,
                        cpOrderId, orderId, 1);
            }
        }).start();
    }

    public static void create(Context context) {
        // Opens the database once and drops the handle; nothing is read or written here.
        DatabaseHelper dbHelper = new DatabaseHelper(context, "lorbevio.db", null, 1);
        dbHelper.getReadableDatabase();

    }

    /**
     * Flag 0 uses the game fields and ignores extras and orderId. Flag 1 uses extras and orderId
     * and ignores gameId, serverId, gameAccount, productId and roleId. The row id that insert
     * returns is dropped, so a failed insert is not reported.
     */
    public static void insertInitAndPay(Context context, int payId, int gameId, int serverId, String gameAccount, String productId, int roleId,
                                        String cpOrderId, String time, String sign, int flag, String extras, String orderId) {

        DatabaseHelper helper = new DatabaseHelper(context, "lorbevio.db", null, 1);
        SQLiteDatabase db = helper.getWritableDatabase();

        if (flag == 0) {
            ContentValues values = new ContentValues();

            values.put("pay_id", payId);
            values.put("game_id", gameId);
            values.put("server_id", serverId);
            values.put("game_account", gameAccount);
            values.put("productId", productId);
            values.put("roleId", roleId);
            values.put("cpOrderId", cpOrderId);
            values.put("time", time);
            values.put("sign", sign);
            // orderId starts empty in initpay; updateInitAndPay with flag 0 fills it in later,
            // matched by cpOrderId.
            values.put("orderId", "");
            // Both tables store the text "8" here, which the flag-3 update parses and then lowers.
            values.put("timeNum", "8");
            db.insert("initpay", null, values);
        } else if (flag == 1) {
            ContentValues values = new ContentValues();

            values.put("cpOrderId", cpOrderId);
            values.put("extra", extras);
            values.put("payId", payId);
            values.put("time", time);
            values.put("sign", sign);
            values.put("orderId", orderId);
            values.put("timeNum", "8");

            db.insert("pay", null, values);
        }
    }

    /**
     * Flag 0 sets orderId on initpay rows, and flag 3 lowers timeNum on pay rows. Every row whose
     * cpOrderId matches is updated.
     */
    public static void updateInitAndPay(Context context, String cpOrderId, String orderId, int flag) {


        DatabaseHelper helper = new DatabaseHelper(context, "lorbevio.db", null, 1);
        SQLiteDatabase db = helper.getWritableDatabase();

        if (flag == 0) {

            ContentValues values = new ContentValues();
            values.put("orderId", orderId);

            db.update("initpay", values, "cpOrderId=?", new String[]{cpOrderId});
        } else if (flag == 3) {

            ContentValues values = new ContentValues();
            // Flag 1 in the query means the pay table. A pay row for cpOrderId must exist, because
            // a null map makes the get below throw a NullPointerException.
            Map<String, String> time_hm = queryInitAndPay(context, cpOrderId, 1);


            // Parses the stored text and subtracts one, so "8" becomes 7. A timeNum that is not
            // numeric throws a NumberFormatException, and nothing here stops the value from going
            // below zero.
            values.put("timeNum", Integer.parseInt(time_hm.get("timeNum")) - 1);


            db.update("pay", values, "cpOrderId=?", new String[]{cpOrderId});
        }
    }

    /**
     * Removes every row with this cpOrderId from the chosen table; deleting an id that is not
     * there changes nothing.
     */
    public static void deleteInitAndPay(Context context, String cporderId, int flag) {

        Log.d("SDK", "deleteInitAndPay-flag:" + flag);

        DatabaseHelper helper = new DatabaseHelper(context, "lorbevio.db", null, 1);
        SQLiteDatabase db = helper.getWritableDatabase();

        if (flag == 0) {
            db.delete("initpay", "cpOrderId=?", new String[]{cporderId});
        } else if (flag == 1) {
            db.delete("pay", "cpOrderId=?", new String[]{cporderId});
        }
    }

    /**
     * Returns one row's columns as strings. It returns null when nothing matches or the flag is
     * neither 0 nor 1, and a null cporderId selects the whole table.
     */
    public static Map<String, String> queryInitAndPay(Context context, String cporderId, int flag) {

        DatabaseHelper helper = new DatabaseHelper(context, "lorbevio.db", null, 1);
        SQLiteDatabase db = helper.getWritableDatabase();

        Map<String, String> hashMap = null;

        if (flag == 0) {
            Cursor cursor;
            // The where clause spells the column cporderId, which still matches cpOrderId because
            // SQLite column names ignore case.
            if (cporderId != null) {

                cursor = db.query("initpay",
                        new String[]{"pay_id", "game_id", "server_id",
                                "game_account", "productId", "roleId",
                                "cpOrderId", "time", "sign", "orderId", "timeNum"},
                        "cporderId=?", new String[]{cporderId}, null, null, null);
            } else {
                cursor = db.query("initpay",
                        new String[]{"pay_id", "game_id", "server_id",
                                "game_account", "productId", "roleId",
                                "cpOrderId", "time", "sign", "orderId", "timeNum"},
                        null, null, null, null, null);
            }

            // Each row replaces the map, so only the last row is returned; with rows A then B, the
            // caller gets B.
            while (cursor.moveToNext()) {
                hashMap = new HashMap<String, String>();
                hashMap.put("pay_id", cursor.getString(cursor.getColumnIndex("pay_id")));
                hashMap.put("game_id", cursor.getString(cursor.getColumnIndex("game_id")));
                hashMap.put("server_id", cursor.getString(cursor.getColumnIndex("server_id")));
                hashMap.put("game_account", cursor.getString(cursor.getColumnIndex("game_account")));
                hashMap.put("productId", cursor.getString(cursor.getColumnIndex("productId")));
                hashMap.put("roleId", cursor.getString(cursor.getColumnIndex("roleId")));
                hashMap.put("cpOrderId", cursor.getString(cursor.getColumnIndex("cpOrderId")));
                hashMap.put("time", cursor.getString(cursor.getColumnIndex("time")));
                hashMap.put("sign", cursor.getString(cursor.getColumnIndex("sign")));
                hashMap.put("orderId", cursor.getString(cursor.getColumnIndex("orderId")));
                hashMap.put("timeNum", cursor.getString(cursor.getColumnIndex("timeNum")));


                String cporderId1 = cursor.getString(cursor.getColumnIndex("cpOrderId"));
                String pay_id = cursor.getString(cursor.getColumnIndex("pay_id"));
                Log.d("SDK", "query---->" + cporderId1 + "---pay_id:" + pay_id + " haash:" + hashMap);
            }

            cursor.close();
        } else if (flag == 1) {
            Cursor cursor;
            if (cporderId != null) {
                cursor = db.query("pay", new String[]{"cpOrderId", "extra", "payId", "time", "sign", "orderId", "timeNum"},
                        "cpOrderId=?", new String[]{cporderId}, null, null, null);
            } else {
                cursor = db.query("pay", new String[]{"cpOrderId", "extra", "payId", "time", "sign", "orderId", "timeNum"},
                        null, null, null, null, null);
            }

            // The same last-row rule applies here, and for the flag-3 update this is the timeNum
            // that gets decremented.
            while (cursor.moveToNext()) {
                hashMap = new HashMap<String, String>();
                hashMap.put("cpOrderId", cursor.getString(cursor.getColumnIndex("cpOrderId")));
                hashMap.put("extra", cursor.getString(cursor.getColumnIndex("extra")));
                hashMap.put("payId", cursor.getString(cursor.getColumnIndex("payId")));
                hashMap.put("time", cursor.getString(cursor.getColumnIndex("time")));
                hashMap.put("sign", cursor.getString(cursor.getColumnIndex("sign")));
                hashMap.put("orderId", cursor.getString(cursor.getColumnIndex("orderId")));
                hashMap.put("timeNum", cursor.getString(cursor.getColumnIndex("timeNum")));

                Log.d("SDK", "query2:---->" + hashMap);
            }
            cursor.close();
        }
        return hashMap;
    }

}
