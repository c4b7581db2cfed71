/*
 * Runs a MOL payment in two steps that share static fields. onBuyPressed picks sandbox or
 * production keys from PopApi's test flag, stores currency, description and product id, and asks
 * PopApi to create a pay order. showMolPay then opens MOLPayment on the UI thread with the order
 * id and an amount in hundredths. A result of "A10000" leads to Facebook and Kochava purchase
 * logging, a toast and, for unbound accounts, the bind notice screen; other results are only
 * logged.
 */
package com.lorbevio.sdk.molpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.mol.payment.MOLPayment;
import com.mol.payment.PaymentListener;
import com.lorbevio.sdk.NoticeBindActivity;
import com.lorbevio.sdk.PopApi;
import com.lorbevio.sdk.facebook.FacebookLog;
import com.lorbevio.sdk.kochava.Kochava;
import com.lorbevio.sdk.ui.UiUtil;
import com.lorbevio.sdk.util.FontAndLangSetUtil;

import java.math.BigDecimal;

public class MolPay {
    /**
     * Set by onBuyPressed from the sandbox or production arguments and null until then, so
     * showMolPay relies on that call coming first.
     */
    static String secret_key;
    static String application_code;
    static String currencyCode;
    static String description;
    static String productId;

    public static void onBuyPressed(Activity context,
                                    String sanboxSecretKey, String sandboxApplicationCode,
                                    String productSecretKey,String productApplicationCode,
                                    String serverId, String cpOrderId, String price,
                                    String currency, String description,String roleId,String productId){
        Log.d("SDK","MolPay-onBuyPressed-price:" + price+"-----productId:"+productId+"-----roleId:"+roleId);
        // A true test flag selects the sandbox key and code, otherwise the production pair is
        // used.
        if (PopApi.isTestflag()) {
            secret_key = sanboxSecretKey;
            application_code = sandboxApplicationCode;
        } else {
            secret_key = productSecretKey;
            application_code = productApplicationCode;
        }
        currencyCode = currency;
        MolPay.description = description;
        MolPay.productId = productId;
        // serverId and roleId are parsed as decimal ints. Non-numeric text throws
        // NumberFormatException before initPayOrder runs, so no order is created, though the
        // static fields above are already updated.
        PopApi.sharedInstance().initPayOrder(context, 16, Integer.parseInt(serverId), productId, price, Integer.parseInt(roleId), cpOrderId, 0);
    }

    public static void showMolPay(final Activity _context, final String orderId, final String cpOrderId, final Float productPrice, String roleId){
        // MOLPayment is built and started on the UI thread, whatever thread calls showMolPay.
        _context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MOLPayment molPayment = new MOLPayment(_context, secret_key, application_code);
                Bundle inputBundle = new Bundle();
                inputBundle.putString("referenceId", orderId);
                //Making Flexi Payment
                BigDecimal b = new BigDecimal(Float.toString(productPrice));
                BigDecimal c = new BigDecimal(Float.toString(100));
                inputBundle.putLong("amount", (int) b.multiply(c).floatValue());
                inputBundle.putString("currencyCode", currencyCode);
                // customerId is the user currently logged in through PopApi.
                inputBundle.putString("customerId", PopApi.getNowLoginUser());
                inputBundle.putString("description", description + "(Ref.ID:" + orderId + ")");

                try {
                    molPayment.pay(_context, inputBundle, new PaymentListener() {
                        @Override
                        public void onBack(int arg0, Bundle result_bundle) {
                            // The local currencyCode below shadows the static field; the static
                            // value is the one that was sent to MOL.
                            Long amount = result_bundle.getLong("amount");
                            String result = result_bundle.getString("result");
                            String currencyCode = result_bundle.getString("currencyCode");
                            String customerId = result_bundle.getString("customerId");
                            String paymentId = result_bundle.getString("paymentId");
                            String referenceId = result_bundle.getString("referenceId");
                            String resultInfo = result_bundle.getString("resultInfo");
                            Log.d("SDK", "mol-amount:" + amount + "---result:" + result + "-----currencyCode:" + currencyCode + "-----customerId:" + customerId + "------paymentId:" + paymentId + "-----referenceId:" + referenceId + "-----resultInfo:" + resultInfo);
                            // Only "A10000" is treated as success; every other code ends after the
                            // log line.
                            if ("A10000".equals(result)) {
                                Log.d("SDK","MOLPAY-SUCCESS");
                                FacebookLog.showPurchased(productId,String.valueOf(productPrice),"1","molpay");
                                Log.d("SDK","mol KOCHAVA");
                                // productPrice unboxes to float for Kochava, and the reported
                                // order id is cpOrderId, not the MOL orderId.
                                Kochava.purchase(productPrice, cpOrderId);
                                UiUtil.showToast(_context, FontAndLangSetUtil.errorNetWork(4, true));
                                // After a successful payment, accounts that are not yet bound are
                                // sent to NoticeBindActivity.
                                if (!PopApi.sharedInstance().isBindStatus()) {
                                    Intent bindIntent = new Intent(_context,NoticeBindActivity.class);
                                    _context.startActivity(bindIntent);
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    // Exceptions thrown by pay are only logged here.
                    Log.d("SDK","onShowMolPay-Exception:",e);
                }
            }
        });
    }
}
