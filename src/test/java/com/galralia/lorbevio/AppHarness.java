/*
 * Each AppHarness prepares the Robolectric application so the app starts as on a device. The
 * PlatformServer is created once per JVM, the package gets a signature and permissions, and
 * ANDROID_ID gets a fresh value. Facebook's executor drops its work, and bindService for the
 * billing intent returns the billing object with two products. start then launches the manifest's
 * launcher activity. The static helpers drive the main looper, follow started activities and read
 * ShadowLog for the tests' assertions.
 */
package com.galralia.lorbevio;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.android.vending.billing.PlayBillingStandIn;
import com.facebook.FacebookSdk;
import com.lorbevio.platform.PlatformServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Runs the app as Android would under Robolectric: the platform stand-in on this machine at the
 * address of the platform_url setting, the Play billing stand-in handed to bindService, and the
 * launcher activity of the manifest. Used by the start (Launcher) and the tests.
 */
public class AppHarness {
	/**
	 * Static and created only once, so all harnesses in the JVM share one PlatformServer.
	 */
	public static PlatformServer platform;
	public PlayBillingStandIn billing;
	public ActivityController<? extends Activity> controller;
	public UnityPlayerActivity activity;
	public String androidId;

	public AppHarness() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		if (platform == null) {
			// Only the port of the platform_url string is used, e.g. a URL with port 8080 gives a
			// server on 8080; with no port, getPort returns -1.
			platform = new PlatformServer(Uri.parse(app.getString(R.string.platform_url)).getPort(), "stubs/platform-social.properties");
		}
		// The device: an installed app is signed and holds the permissions its manifest asks for.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] {new Signature(new byte[] {1, 2, 3})};
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.READ_PHONE_STATE);
		// System.nanoTime in hex gives every harness a different ANDROID_ID, so tests do not share
		// a guest account.
		setAndroidId(Long.toHexString(System.nanoTime()));
		// No Facebook server is reachable here: the SDK's background requests are not sent.
		FacebookSdk.setExecutor(command -> { });
		billing = new PlayBillingStandIn(app);
		// These two SKUs are the ones the billing object knows; AppStartTest asks for one of them
		// plus an unknown one and waits for one detail.
		for (String sku : new String[] {"com.galralia.lorbevio.mygame.01", "com.galralia.lorbevio.mygame.02"}) {
			billing.addProduct(sku, "$0.99");
		}
		// Robolectric hands billing to any bindService call whose intent has this action and the
		// com.android.vending package, which is how IabHelper.startSetup reaches it when given
		// that package.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "InAppBillingService"), billing);
	}

	/** The device's ANDROID_ID, which is also its guest account's id on the platform. */
	public void setAndroidId(String androidId) {
		this.androidId = androidId;
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
	}

	/** Starts the manifest's launcher activity through the application, as the launcher does. */
	public UnityPlayerActivity start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The launcher class comes from the manifest; the cast below throws ClassCastException if
		// it is not a UnityPlayerActivity.
		Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// setup drives create, start, post-create, resume and visible; idle then runs what those
		// posted to the main looper.
		controller = Robolectric.buildActivity(main, launch).setup();
		activity = (UnityPlayerActivity) controller.get();
		idle();
		return activity;
	}

	/**
	 * Starts, as Android would, the activity the app asked for first and has not been started
	 * yet; null when there is none, or when it is not one of the app's own screens (Facebook's,
	 * PayPal's, the browser's), which only the log shows.
	 */
	public static Activity openNext() throws Exception {
		// getNextStartedActivity removes the intent it returns, so each call moves on to the next
		// one.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		log("start activity " + intent);
		// Only classes in the app's and SDK's own packages are built; intents without a component,
		// such as browser VIEW intents, are only logged.
		if (intent.getComponent() == null || !intent.getComponent().getClassName().matches("com\\.(lorbevio|galralia)\\..*")) {
			return null;
		}
		Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Lets the main looper run what background requests posted. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, for at most 15 s. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// The condition is checked first, so one that already holds returns at once. Each 20 ms
		// sleep is followed by idle, letting background threads' posts run.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
			idle();
		}
	}

	/** The messages UnitySendMessage received, e.g. "GameControl.LoginSuccess(uin=…)". */
	public static List<String> unityMessages() {
		List<String> messages = new ArrayList<String>();
		// Returns the text of each log line with tag Unity, in logging order.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			messages.add(item.msg);
		}
		return messages;
	}

	/** How many log lines of the tag contain the text. */
	public static int logCount(String tag, String text) {
		int count = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			// Counts lines, not occurrences: a line holding the text twice adds one.
			count += item.msg.contains(text) ? 1 : 0;
		}
		return count;
	}

	public static void log(String message) {
		Log.i("Launcher", message);
	}
}
