/*
 * Runs Google Play in-app purchases through an IabHelper kept in static fields. init sets up the
 * helper. On success it queries the inventory and consumes any owned SKU from the configured list,
 * and each successful consume is reported to the SDK server by onPaySuccessed. A payment takes two
 * calls: showGameCoin stores the product and price and asks the server for an order, then
 * payGameCoin stores the order ids, clears a leftover purchase of that product and launches the
 * purchase flow. The host activity must forward its results to handleActivityResult. All state is
 * static, so only one payment is tracked at a time.
 */
package com.lorbevio.sdk.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.lorbevio.sdk.NoticeBindActivity;
import com.lorbevio.sdk.PopApi;
import com.lorbevio.sdk.facebook.FacebookLog;
import com.lorbevio.sdk.trivialdrivesample.util.IabHelper;
import com.lorbevio.sdk.trivialdrivesample.util.IabResult;
import com.lorbevio.sdk.trivialdrivesample.util.Inventory;
import com.lorbevio.sdk.trivialdrivesample.util.Purchase;
import com.lorbevio.sdk.ui.UiUtil;
import com.lorbevio.sdk.util.FontAndLangSetUtil;

import java.util.ArrayList;

/**
 *
 * @ClassName GooglePayApi
 * @Description Google支付
 */
public class GooglePayApi {
	/**
	 * Created by init, so init must run before every other method here.
	 */
	static IabHelper mHelper;
	// 是否支持内购
	static boolean iap_is_ok = false;
	/**
	 * Passed to launchPurchaseFlow; the same code comes back through the host's
	 * handleActivityResult.
	 */
	private static final int RC_REQUEST = 10001;
	/**
	 * Stored by showGameCoin and used by mConsumeFinishedListener, whose callback gets no context
	 * of its own.
	 */
	private static Context context;
	private static String productId = "";
	/**
	 * Must be a decimal number string, because onPaySuccessed parses it with Float.parseFloat.
	 */
	private static String productPrice = "";
	private static String cpOrderId = "";
	/**
	 * cpOrderId and orderId are set by payGameCoin, and productId and productPrice by
	 * showGameCoin. onPaySuccessed reads all four, so a report carries whatever values were set
	 * last.
	 */
	private static String orderId = "";
	/**
	 * Set to true each time payGameCoin starts; outside callers read it through isGooglePayFlag.
	 */
	private static boolean googlePayFlag = false;
	/**
	 * The SKUs checked for unfinished purchases after every successful inventory query.
	 */
	private static String[] google_skus;
	public final static int REQUEST_CODE_SIGN_IN = 1;
	public final static int REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES = 2;

	public static void setGooglePayFlag(boolean flag) {
		googlePayFlag = flag;
	}

	public static boolean isGooglePayFlag() {
		return googlePayFlag;
	}

	public static IabHelper getIabHelper() {
		return mHelper;
	}

	/**
	 * 
	 * @Title init
	 * @Description 初始化牌照验证
	 * @param c
	 * @param packageName
	 * @param googlePublicKey
	 * @param google_skus
	 * @param googlePayListener
	 */
	public static void init(final Context c, String packageName,
			String googlePublicKey, String[] google_skus,GooglePayListener googlePayListener) {
		// Kept statically because mGotInventoryListener reads it long after init returns.
		GooglePayApi.google_skus = google_skus;// 订阅内购项目存在时对应查询
		// Replaces any previous helper; an earlier one is not disposed here.
		mHelper = new IabHelper(c, googlePublicKey);
		try {
			mHelper.enableDebugLogging(false);
			ArrayList<String> skuList = new ArrayList<String> ();
            for (int i = 0; i < google_skus.length; i++) {
            	skuList.add(google_skus[i]);
            }
    		Log.d("SDK", "gg-skuList:" + skuList);
    		Bundle querySkus = new Bundle();
            // The list is only attached when non-empty, so an empty array sends an empty Bundle.
            if (skuList.size() > 0) {
            	querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
            }
			// Setup is asynchronous: iap_is_ok stays false until this listener reports success,
			// and payGameCoin refuses to pay until then.
			mHelper.startSetup(packageName, querySkus,googlePayListener,
					new IabHelper.OnIabSetupFinishedListener() {
						public void onIabSetupFinished(IabResult result) {
							Log.d("SDK", "Setup finished.");
							// 验证失败，输出错误
							if (!result.isSuccess()) {
								Log.d("SDK",
										"Error Problem setting up in-app billing: " + result);
								return;
							}
							// 验证成功
							iap_is_ok = true;
							Log.d("SDK", "Setup successful. Querying inventory.");
							try {
								// Consumes purchases left unfinished from earlier sessions.
								mHelper.queryInventoryAsync(mGotInventoryListener);
							} catch (MyIllegalStateException e) {
								e.printStackTrace();
							}
						}
					});
		} catch (MyIllegalStateException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * After a successful query it consumes every configured SKU the inventory shows as owned. For
	 * example, with skus {"a","b"} and only "b" owned, one consumeAsync runs for "b". A failed
	 * query does nothing.
	 */
	static IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.d("SDK", "Query inventory finished-result" + result);
			if (!result.isFailure()) {
				Log.d("SDK", "Query inventory was successful.");
				if (google_skus != null && google_skus.length > 0) {
					for (String sku : google_skus) {
						// 发现有未完成订单,do the consume
						if (inventory.hasPurchase(sku)) {
							Log.d("SDK", "查询到有未完成订单，商品sku： " + sku);
							try {// 用于未完成的购买操作
								mHelper.consumeAsync(inventory.getPurchase(sku),
										mConsumeFinishedListener);
							} catch (MyIllegalStateException e) {
								e.printStackTrace();
							}
						}
					}
				}
				Log.d("SDK", "查询完成; 接下来可以操作UI线程了..");
			}
		}
	};

	/**
	 * First step of a payment; it does not start billing itself. payGameCoin performs the purchase
	 * after the order request.
	 */
	public static void showGameCoin(final Context context, String productid,
			final String productPrice, int serverId, int roleId,
			String cpOrderId) {
		Log.d("SDK", "showGameCoin");
		// A payment is rejected with a toast while the helper reports an asynchronous operation in
		// progress.
		if (mHelper.ismAsyncInProgress()) {
			Log.d("SDK", "showGameCoin-ismAsyncInProgress:" + mHelper.ismAsyncInProgress());
			UiUtil.showToast(context, FontAndLangSetUtil.errorNetWork(5, true));
			return;
		}
		// 唤起google支付前必须先向服务器发送订单生成请求
		GooglePayApi.context = context;
		GooglePayApi.productId = productid;
		GooglePayApi.productPrice = productPrice;
		Log.d("SDK", "showGameCoin2");
		PopApi.sharedInstance().initPayOrder(context,
				9, serverId,
				productid, productPrice, roleId,
				cpOrderId, 0);

	}

	/**
	 * The work runs on the UI thread of the given activity, which also hosts the purchase flow.
	 */
	public static void payGameCoin(final Activity a, final String productid,
			final String productPrice, String orderId, String cpOrderId) {
		googlePayFlag = true;// 发起谷歌支付时改变标志位
		GooglePayApi.orderId = orderId;
		GooglePayApi.cpOrderId = cpOrderId;
		a.runOnUiThread(new Runnable() {
			public void run() {
				Log.d("SDK", "showGameCoin-productID=" + productid);
				if (iap_is_ok) {
					Log.d("SDK", "showGameCoin-iap_is_ok");

					try {
						mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
									public void onQueryInventoryFinished(IabResult result,
											Inventory inv) {
										Log.d("SDK", "result:" + result.getMessage());
										// A failed inventory query does not block the payment; the
										// purchase flow is launched directly.
										if (result.isFailure()) {
											try{
												mHelper.launchPurchaseFlow(a,
														productid,
														RC_REQUEST,
														mPurchaseFinishedListener);
											}catch (MyIllegalStateException e) {
												e.printStackTrace();
											}
										} else {
											// A leftover purchase of the same product is consumed
											// first. The new purchase is then launched whether or
											// not that consume succeeded.
											if (inv.hasPurchase(productid)) {
												Log.d("SDK",
														"查询到有未完成订单，商品sku： "
																+ inv);
												try {
													mHelper.consumeAsync(
															inv.getPurchase(productid),
															new IabHelper.OnConsumeFinishedListener() {
																public void onConsumeFinished(
																		Purchase purchase,
																		IabResult result) {
																	if (result
																			.isSuccess()) {
																		Log.d("SDK",
																				"支付成功");
																		// false avoids another inventory query, because a
																		// purchase flow is launched right after.
																		onPaySuccessed(
																				a,
																				purchase,
																				false);
																	} else {
																		Log.d("SDK",
																				"Error while consuming: "
																						+ result);
																	}
																	// 支付
																	try{
																		mHelper.launchPurchaseFlow(a, productid,
																				RC_REQUEST,
																				mPurchaseFinishedListener);
																	}catch (MyIllegalStateException e) {
																		e.printStackTrace();
																	}
																}
															});
												} catch (MyIllegalStateException e) {
													e.printStackTrace();
												}
											} else {
												//支付
												try{
													mHelper.launchPurchaseFlow(a,
															productid,
															RC_REQUEST,
															mPurchaseFinishedListener);
												}catch (MyIllegalStateException e) {
													e.printStackTrace();
												}
												// FB 统计日志
		                                        FacebookLog.showInitiatedCheckout(productid, "0");
											}
										}
									}
								});
					} catch (MyIllegalStateException e) {
						e.printStackTrace();
					}
				} else {
					Log.d("SDK", "showGameCoin-else");
					UiUtil.showToast(a, FontAndLangSetUtil.errorNetWork(5, true));
					// FB 统计支付失败日志
                    FacebookLog.showInitiatedCheckout(productid, "0");
				}
			}
		});

	}

	/**
	 * Reports the purchase's original JSON and signature, together with the stored product, price
	 * and order ids. It then opens the bind notice if the account is unbound. Any exception, such
	 * as a price that does not parse, is logged and ends the remaining steps.
	 */
	static void onPaySuccessed(Context context, Purchase purchase, boolean getInventory) {
		Log.d("SDK", "onPaySuccessed");
		String jsonStr = purchase.getOriginalJson();
		String purchaseSign = purchase.getSignature();
		try {
			PopApi.sharedInstance().lorbevioPaySuccess(
					context,
					9,
					productId,
					"",
					jsonStr,
					purchaseSign,
					Float.parseFloat(productPrice),
					cpOrderId,
					orderId,
					0);
			if(!PopApi.sharedInstance().isBindStatus()){
				//没有绑定过
				Intent intent=new Intent(context,NoticeBindActivity.class);
				context.startActivity(intent);
			}
			// Only mConsumeFinishedListener passes true. The re-query finds and consumes further
			// owned SKUs, one after another.
			if (getInventory) {
				mHelper.queryInventoryAsync(mGotInventoryListener);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	/**
	 * A successful purchase is not reported here. The inventory query lets mGotInventoryListener
	 * consume the new purchase, and the consume listener then reports it. A failure is only
	 * logged.
	 */
	static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d("SDK", "Purchase finished: " + result + ", purchase: " + purchase);
			if (result.isFailure()) {
				Log.d("SDK", "Error purchasing: " + result);
				return;
			} else {
                //购买成功
				Log.d("SDK", "Purchase successful!!!.");
				// FB 统计支付成功日志
                FacebookLog.showInitiatedCheckout(productId, "1");
				try {
					mHelper.queryInventoryAsync(mGotInventoryListener);
				} catch (MyIllegalStateException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Reports each successfully consumed purchase and asks for a new inventory query; a failed
	 * consume is only logged.
	 */
	static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d("SDK", "Consumption finished. Purchase: " + purchase + ", result: " + result);
			if (result.isSuccess()) {
				Log.d("SDK", "支付成功");
				onPaySuccessed(context, purchase, true);
			} else {
				Log.d("SDK", "Error while consuming: " + result);
			}

		}
	};

	/**
	 * Releases the helper but leaves the field set.
	 */
	public static void onDestroy() {
		if (mHelper != null) {
			mHelper.dispose();
		}
	}


	/**
	 * 
	 * @Title handleActivityResult
	 * @Description 对结果的处理
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 * @return
	 */
	public static boolean handleActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Stays false if the helper throws; otherwise it holds the helper's answer, which tells
		// the caller whether the result was handled.
		boolean flag = false;
		try {
			flag = getIabHelper().handleActivityResult(requestCode, resultCode, data);
		} catch (MyIllegalStateException e) {
			e.printStackTrace();
		}
		return flag;
	}
}
