/*
 * Talks to the platform for accounts, payments and Facebook rewards, and keeps the login state the
 * rest of the SDK reads. Every call goes through request, which posts a URL-encoded form off the
 * main thread and passes the JSON answer and its code field to an Answer on the main thread.
 * Login, register, guest, Facebook and bind answers all end in loginAnswer. It stores nowLoginUser
 * and bindStatus, finishes the registered screens, and calls the bind or the login listener
 * depending on the static isBind flag. init must come first, since it sets gameId, imei and the
 * Facebook pack.
 */
package com.lorbevio.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.lorbevio.sdk.bean.AccountSession;
import com.lorbevio.sdk.facebook.FacebookLog;
import com.lorbevio.sdk.google.GooglePayApi;
import com.lorbevio.sdk.kochava.Kochava;
import com.lorbevio.sdk.localPush.LocalPush;
import com.lorbevio.sdk.molpay.MolPay;
import com.lorbevio.sdk.paypal.PayPal;
import com.lorbevio.sdk.ui.ProcessDialogUi;
import com.lorbevio.sdk.ui.UiUtil;
import com.lorbevio.sdk.util.ConnectionManager;
import com.lorbevio.sdk.util.FontAndLangSetUtil;
import com.lorbevio.sdk.util.PayMakeUpUtil;
import com.lorbevio.sdk.util.PreferenceUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * The platform client: accounts, login and bind, payment orders and reports, Facebook social
 * settings and rewards, server entry and online reports. Requests run off the main thread through
 * ConnectionManager; their results are handled on the main thread. The platform's address is the
 * string resource platform_url.
 */
public class PopApi {
	public static final String SDK_TAG = "SDK";

	private static PopApi instance;
	private static boolean testflag = false;
	private static String fbAppPack;
	private static String popLanguage;
	/**
	 * 1 while the login screens, or a Facebook login, bind the current guest account instead of
	 * logging in.
	 */
	private static int isBind = 0;
	private static CloseListener closeListener;
	/**
	 * User name from the last successful login answer; null before that, and form then leaves the
	 * userName field out of requests.
	 */
	private static String nowLoginUser;

	private Context context;
	/**
	 * When this is null, deviceId falls back to the ANDROID_ID.
	 */
	private String imei;
	private int gameId;
	private BindListener bindListener;
	private LoginListener loginListener;
	private boolean bindStatus = false;
	private ArrayList<Activity> activityList = new ArrayList<Activity>();
	/**
	 * Delivers request answers on the main thread, where they touch views and listeners.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	public interface LoginListener {
		void onLoginFinished(AccountSession result);
	}

	/** A platform answer; code 0 is success, 1 means the platform could not be reached. */
	private interface Answer {
		/**
		 * code is the answer's code field; request passes an empty object on any failure, so a
		 * missing field reads as 1.
		 */
		void onAnswer(JSONObject json, int code);
	}

	public static synchronized PopApi sharedInstance() {
		if (instance == null) {
			instance = new PopApi();
		}
		return instance;
	}

	public static void setTestflag(boolean flag) {
		testflag = flag;
	}

	public static boolean isTestflag() {
		return testflag;
	}

	public static String getFbAppPack() {
		return fbAppPack;
	}

	public static String getPopLanguage() {
		return popLanguage;
	}

	public static void setIsBind(int bind) {
		isBind = bind;
	}

	public static void setCloseListener(CloseListener listener) {
		closeListener = listener;
	}

	public static CloseListener getCloseListener() {
		return closeListener;
	}

	public static String getNowLoginUser() {
		return nowLoginUser;
	}

	public void setBindListener(BindListener bindListener) {
		this.bindListener = bindListener;
	}

	/** The SDK's open screens, finished when a login or bind succeeds. */
	public ArrayList<Activity> getActivityList() {
		return activityList;
	}

	public LoginListener getLoginListener() {
		return loginListener;
	}

	public boolean isBindStatus() {
		return bindStatus;
	}

	/**
	 * Must run before the other calls, since it sets the game id, device id and Facebook pack they
	 * send. It saves gameId in preferences, then resends any stored payment report and fetches the
	 * Facebook settings.
	 */
	public void init(Context ctx, String fbAppPack, String imei, int gameId, String language) {
		Log.d(SDK_TAG, "PopApi-init-gameId:" + gameId + " language:" + language);
		this.context = ctx.getApplicationContext();
		this.imei = imei;
		this.gameId = gameId;
		PopApi.fbAppPack = fbAppPack;
		PopApi.popLanguage = language;
		PreferenceUtil.pubInt(ctx, "gameId", gameId);
		PayMakeUpUtil.create(ctx);
		// With an application context, the app-event logger and local push are not set up.
		if (ctx instanceof Activity) {
			// The app-event logger needs the Facebook SDK, which Facebook.init starts only later.
			FacebookSdk.sdkInitialize(context);
			FacebookLog.init((Activity) ctx);
			LocalPush.onlineInit((Activity) ctx);
		}
		// Both only start requests; their answers arrive later on the main thread, after init has
		// returned.
		payMakeUp(ctx);
		facebookRelative(ctx);
	}

	/**
	 * Logs in the saved email account without a screen, or else this device's guest account. A
	 * loadingFlag of 1 shows the loading dialog while the platform answers. It always logs in, also
	 * after a bind that was refused or abandoned.
	 */
	public void autoLogin(Context ctx, int loadingFlag, LoginListener listener) {
		this.loginListener = listener;
		isBind = 0;
		final String account = PreferenceUtil.getString(ctx, "popusername");
		final String password = PreferenceUtil.getString(ctx, "popuserpwd");
		// Both saved values must be non-empty, otherwise this device's guest account is used. The
		// saved login always shows the loading dialog (loginPlat passes true), whatever
		// loadingFlag says.
		if (!"".equals(account) && !"".equals(password)) {
			loginPlat(ctx, account, password, 1);
		} else {
			guestLogin(ctx, loadingFlag, listener);
		}
	}

	public void initLogin(Context ctx, LoginListener listener) {
		this.loginListener = listener;
		Intent intent = new Intent(ctx, LoginDialogActivity.class);
		// Unlike the "1" that BindAccountActivity sends; the result reaches the listener stored
		// above through loginAnswer.
		intent.putExtra("bindPoPLogin", "0");
		ctx.startActivity(intent);
	}

	public void initBind(Context ctx) {
		ctx.startActivity(new Intent(ctx, BindAccountActivity.class));
	}

	/**
	 * type 1 logs in, type 2 registers; in bind mode both bind the current guest account to the
	 * email and password.
	 */
	public void loginPlat(final Context ctx, final String account, final String password, int type) {
		Answer answer = new Answer() {
			@Override
			public void onAnswer(JSONObject json, int code) {
				// The credentials are passed on so that a successful answer saves them for
				// autoLogin.
				loginAnswer(ctx, json, code, account, password, "email");
			}
		};
		// In bind mode the type is ignored: the current nowLoginUser is sent with the new
		// credentials and no deviceId.
		if (isBind == 1) {
			request(ctx, "account/bind", true, answer, "userName", nowLoginUser, "account", account, "password", password);
		} else {
			request(ctx, type == 2 ? "account/register" : "account/login", true, answer,
					"account", account, "password", password, "deviceId", deviceId(ctx));
		}
	}

	public void guestLogin(final Context ctx, int loadingFlag, LoginListener listener) {
		this.loginListener = listener;
		request(ctx, "account/guest", loadingFlag == 1, new Answer() {
			@Override
			public void onAnswer(JSONObject json, int code) {
				// Null credentials leave the saved email login untouched.
				loginAnswer(ctx, json, code, null, null, "guest");
			}
		}, "deviceId", deviceId(ctx));
	}

	/**
	 * Logs in with the Facebook user id, or in bind mode binds the current guest account to it.
	 */
	public void otherLoginPlat(final Context ctx, String facebookUid, int type) {
		Answer answer = new Answer() {
			@Override
			public void onAnswer(JSONObject json, int code) {
				loginAnswer(ctx, json, code, null, null, "facebook");
			}
		};
		if (isBind == 1) {
			request(ctx, "account/bind", true, answer, "userName", nowLoginUser, "facebookUid", facebookUid);
		} else {
			request(ctx, "account/facebook", true, answer, "facebookUid", facebookUid, "deviceId", deviceId(ctx));
		}
	}

	public void forgetPwPlat(final Context ctx, String email) {
		request(ctx, "account/forgot", true, new Answer() {
			@Override
			public void onAnswer(JSONObject json, int code) {
				// Success is turned into code 9 before errorNetWork picks the text, so the player
				// sees a toast either way.
				UiUtil.showToast(ctx, FontAndLangSetUtil.errorNetWork(code == 0 ? 9 : code, true));
			}
		}, "email", email);
	}

	private void loginAnswer(Context ctx, JSONObject json, int code, String account, String password, String way) {
		// On failure nothing changes: the screens stay open, isBind keeps its value and no
		// listener is told.
		if (code != 0) {
			UiUtil.showToast(ctx, FontAndLangSetUtil.errorNetWork(code, true));
			return;
		}
		if (account != null) {
			PreferenceUtil.pubString(ctx, "popusername", account);
			PreferenceUtil.pubString(ctx, "popuserpwd", password);
		}
		// optString gives an empty string, not null, when the field is missing.
		nowLoginUser = json.optString("userName");
		Kochava.setUserId(nowLoginUser);
		bindStatus = json.optInt("bound") == 1;
		if (json.optInt("isNew") == 1) {
			FacebookLog.showRegistration(way);
			Kochava.registrationComplete(way);
		}
		AccountSession session = new AccountSession(nowLoginUser,
				Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID), bindStatus ? 1 : 0);
		Log.d(SDK_TAG, "login-" + way + ":" + session);
		// Every SDK screen registered so far is finished before the listener runs.
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
		// isBind is reset before the bind listener runs, so a login that the listener starts is a
		// plain login.
		if (isBind == 1) {
			isBind = 0;
			if (bindListener != null) {
				bindListener.onBindFinished(session);
			}
		} else if (loginListener != null) {
			loginListener.onLoginFinished(session);
		}
	}

	/**
	 * Records the order, asks the platform for its order id and hands on to the payment: 9 Google
	 * Play, 2 PayPal, 16 MOL. flag picks the PayMakeUpUtil table the order is recorded in.
	 */
	public void initPayOrder(final Context ctx, final int payId, int serverId, final String productId, final String price,
			final int roleId, final String cpOrderId, int flag) {
		// Seconds since the epoch, used in both the stored record and the sign.
		String time = String.valueOf(System.currentTimeMillis() / 1000);
		// The sign is the lowercase hex MD5 of the fields joined with no separator; for example
		// gameId 5, serverId 2, user u, product p, role 7, order c and time t hash "52upc7ct". A
		// null user joins as the text null.
		String sign = md5(gameId + "" + serverId + nowLoginUser + productId + roleId + cpOrderId + time);
		// The order is recorded before the platform is asked, with an empty extra and order id.
		// updateInitAndPay adds the platform's orderId once the platform answers.
		PayMakeUpUtil.insertInitAndPay(ctx, payId, gameId, serverId, nowLoginUser, productId, roleId, cpOrderId, time, sign, flag, "", "");
		request(ctx, "pay/order", true, new Answer() {
			@Override
			public void onAnswer(JSONObject json, int code) {
				if (code != 0) {
					UiUtil.showToast(ctx, FontAndLangSetUtil.errorNetWork(code, true));
					return;
				}
				String orderId = json.optString("orderId");
				PayMakeUpUtil.updateInitAndPay(ctx, cpOrderId, orderId, 0);
				Kochava.checkoutStart(String.valueOf(payId), productId);
				// For a payId other than 9, 2 or 16, the order gets an id and a checkout start,
				// but no payment is started.
				if (payId == 9) {
					GooglePayApi.payGameCoin((Activity) ctx, productId, price, orderId, cpOrderId);
				} else if (payId == 2) {
					PayPal.payGameCoin((Activity) ctx, cpOrderId, orderId, price, String.valueOf(roleId));
				} else if (payId == 16) {
					MolPay.showMolPay((Activity) ctx, orderId, cpOrderId, Float.valueOf(price), String.valueOf(roleId));
				}
			}
		}, "payId", String.valueOf(payId), "gameId", String.valueOf(gameId), "serverId", String.valueOf(serverId),
				"userName", nowLoginUser, "productId", productId, "price", price, "roleId", String.valueOf(roleId),
				"cpOrderId", cpOrderId, "time", time, "sign", sign);
	}

	/**
	 * Reports a finished payment. flag 0 is the first report: if it fails it is stored and sent
	 * again later; flag 1 is such a stored report sent again by PayMakeUpUtil.payOrder.
	 */
	public void lorbevioPaySuccess(final Context ctx, final int payId, final String productId, final String paypalOrderId,
			final String originalJson, final String signature, final float price, final String cpOrderId,
			final String orderId, final int flag) {
		request(ctx, "pay/report", false, new Answer() {
			@Override
			public void onAnswer(JSONObject json, int code) {
				if (code == 0) {
					// Removes both the order record (table 0) and any stored resend (table 1) for
					// this cpOrderId.
					PayMakeUpUtil.deleteInitAndPay(ctx, cpOrderId, 0);
					PayMakeUpUtil.deleteInitAndPay(ctx, cpOrderId, 1);
					FacebookLog.showPurchased(productId, String.valueOf(price), "1", payId == 9 ? "google" : "");
					if (payId == 9) {
						Kochava.onGooglePlayPurchaseResult(price, originalJson, signature);
					} else {
						Kochava.purchase(price, cpOrderId);
					}
					// After a successful resend, payMakeUp looks for the next stored report, so
					// stored reports are sent one at a time in a chain.
					if (flag == 1) {
						payMakeUp(ctx);
					}
				} else if (flag == 0) {
					// Only a failed first report is stored; a failed resend (flag 1) is not stored
					// again here.
					try {
						// The extra holds exactly the fields payMakeUp reads back for payOrder.
						// serverId and roleId are stored as 0, and the sign covers cpOrderId,
						// orderId and time.
						JSONObject extra = new JSONObject().put("productId", productId).put("paypalOrderId", paypalOrderId)
								.put("originalJson", originalJson).put("signature", signature).put("price", (double) price);
						String time = String.valueOf(System.currentTimeMillis() / 1000);
						PayMakeUpUtil.insertInitAndPay(ctx, payId, gameId, 0, nowLoginUser, productId, 0, cpOrderId, time,
								md5(cpOrderId + orderId + time), 1, extra.toString(), orderId);
					} catch (Exception e) {
						Log.e(SDK_TAG, "lorbevioPaySuccess-store", e);
					}
				}
			}
		}, "payId", String.valueOf(payId), "gameId", String.valueOf(gameId), "userName", nowLoginUser,
				"productId", productId, "paypalOrderId", paypalOrderId, "originalJson", originalJson, "signature", signature,
				"price", String.valueOf(price), "cpOrderId", cpOrderId, "orderId", orderId);
	}

	/**
	 * Sends the stored payment report again while its timeNum lasts.
	 */
	private void payMakeUp(Context ctx) {
		// Reads one stored report from table 1 (null cpOrderId); no record, or a timeNum of 0 or
		// less, ends the chain.
		Map<String, String> pay = PayMakeUpUtil.queryInitAndPay(ctx, null, 1);
		if (pay == null || Integer.parseInt(pay.get("timeNum")) <= 0) {
			return;
		}
		try {
			JSONObject extra = new JSONObject(pay.get("extra"));
			PayMakeUpUtil.payOrder(ctx, Integer.parseInt(pay.get("payId")), pay.get("orderId"), extra.optString("paypalOrderId"),
					extra.optString("originalJson"), extra.optString("signature"), (float) extra.optDouble("price"),
					pay.get("cpOrderId"), extra.optString("productId"));
		} catch (Exception e) {
			Log.e(SDK_TAG, "payMakeUp", e);
		}
	}

	/**
	 * Fetches the game's Facebook social settings and stores what the Facebook screens read.
	 */
	public void facebookRelative(final Context ctx) {
		request(ctx, "social/settings", false, new Answer() {
			@Override
			public void onAnswer(JSONObject json, int code) {
				if (code != 0) {
					return;
				}
				// Keys ending in type are stored as ints and keys starting with fbRelative as
				// strings, such as fbRelativeLikelogo and fbRelativeLikeurl that
				// FacebookLikeActivity reads; all other keys, code included, are skipped.
				for (Iterator<String> keys = json.keys(); keys.hasNext();) {
					String key = keys.next();
					if (key.endsWith("type")) {
						PreferenceUtil.pubInt(ctx, key, json.optInt(key));
					} else if (key.startsWith("fbRelative")) {
						PreferenceUtil.pubString(ctx, key, json.optString(key));
					}
				}
				// Set only after a successful answer, so it marks that the settings were fetched
				// at least once.
				PreferenceUtil.pubBoolean(ctx, "facebookRelative", true);
			}
		}, "gameId", String.valueOf(gameId));
	}

	/**
	 * type "3" like, "2" share, "1" invite: stores whether that reward was already taken.
	 */
	public void facebookSocailGet(final Context ctx, String serverId, final String type, String roleId) {
		request(ctx, "social/get", false, new Answer() {
			@Override
			public void onAnswer(JSONObject json, int code) {
				if (code == 0) {
					// received 1 stores true; any other value, or no field, stores false.
					PreferenceUtil.pubBoolean(ctx, socailKey(type), json.optInt("received") == 1);
				}
			}
		}, "gameId", String.valueOf(gameId), "userName", nowLoginUser, "serverId", serverId, "roleId", roleId, "type", type);
	}

	public void facebookSocailSuccess(final Context ctx, String serverId, final String type, String roleId) {
		request(ctx, "social/success", false, new Answer() {
			@Override
			public void onAnswer(JSONObject json, int code) {
				if (code == 0) {
					PreferenceUtil.pubBoolean(ctx, socailKey(type), true);
				}
			}
		}, "gameId", String.valueOf(gameId), "userName", nowLoginUser, "serverId", serverId, "roleId", roleId, "type", type);
	}

	private static String socailKey(String type) {
		// Any type other than "3" or "2" maps to the invite key.
		return "3".equals(type) ? "facebookLikeSocailGet" : "2".equals(type) ? "facebookShareSocailGet" : "facebookInviteSocailGet";
	}

	/** The player entered a game server. */
	public void intoTheAreaService(Context ctx, String serverId) {
		// With no answer handler, the result is only logged.
		request(ctx, "game/area", false, null, "gameId", String.valueOf(gameId), "userName", nowLoginUser, "serverId", serverId);
	}

	/** Sent by the online alarm while the game is in the foreground. */
	public void gameUserOnline(Context ctx, String serverId, String roleId) {
		request(ctx, "game/online", false, null, "gameId", String.valueOf(gameId), "userName", nowLoginUser,
				"serverId", serverId, "roleId", roleId);
	}

	/** The platform's web payment page for the game's current user. */
	public String webPayUrl(Context ctx, String payId, String serverId, String roleId, String productId) {
		// Built without a request; null values, such as a user that has not logged in, are left
		// out of the query.
		return ctx.getString(R.string.platform_url) + "pay/web?" + form("payId", payId, "gameId", String.valueOf(gameId),
				"userName", nowLoginUser, "serverId", serverId, "roleId", roleId, "productId", productId);
	}

	private String deviceId(Context ctx) {
		// The imei given to init wins; the ANDROID_ID is used only when it is null.
		return imei != null ? imei : Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	private static String form(String... params) {
		StringBuilder body = new StringBuilder();
		try {
			// params are name, value pairs. A pair with a null value is skipped and a trailing
			// name with no value is ignored; for example ("a","1","b",null,"c") gives a=1.
			for (int i = 0; i + 1 < params.length; i += 2) {
				if (params[i + 1] != null) {
					body.append(body.length() == 0 ? "" : "&").append(params[i]).append('=')
							.append(URLEncoder.encode(params[i + 1], "UTF-8"));
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return body.toString();
	}

	private static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				// %02x keeps leading zeros, so the 16-byte digest always becomes 32 hex
				// characters.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Posts the form to the platform off the main thread, then hands its JSON answer to the answer
	 * on the main thread. A loading dialog shows meanwhile when asked for and ctx is a screen.
	 */
	private void request(Context ctx, final String path, boolean loading, final Answer answer, final String... params) {
		// No separator is added, so platform_url has to end with a slash for paths such as
		// account/login.
		final String url = ctx.getString(R.string.platform_url) + path;
		// Only an Activity can host the dialog; with any other context the request runs without
		// one.
		final boolean showing = loading && ctx instanceof Activity;
		if (showing) {
			ProcessDialogUi.show(ctx);
		}
		ConnectionManager.getInstance().push(new Runnable() {
			@Override
			public void run() {
				JSONObject json;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					// A timeout on connect or read lands in the catch and becomes an empty answer,
					// which reads as code 1.
					connection.setConnectTimeout(10000);
					connection.setReadTimeout(10000);
					connection.setDoOutput(true);
					OutputStream out = connection.getOutputStream();
					out.write(form(params).getBytes("UTF-8"));
					out.close();
					// getInputStream throws for an HTTP error status, which also ends as an empty
					// answer.
					InputStream in = connection.getInputStream();
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					for (int n; (n = in.read(buffer)) > 0;) {
						bytes.write(buffer, 0, n);
					}
					in.close();
					json = new JSONObject(bytes.toString("UTF-8"));
				} catch (Exception e) {
					Log.e(SDK_TAG, "request-" + path + ":" + e);
					json = new JSONObject();
				}
				final JSONObject result = json;
				Log.d(SDK_TAG, "request-" + path + ":" + result);
				// The manager is told the task is done on the worker thread, before the answer is
				// posted.
				ConnectionManager.getInstance().didComplete(this);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// The dialog is hidden on every path, failure included, because the catch
						// above always leaves a result.
						if (showing) {
							ProcessDialogUi.hide();
						}
						if (answer != null) {
							answer.onAnswer(result, result.optInt("code", 1));
						}
					}
				});
			}
		});
	}
}
