/*
 * Robolectric tests that start the app through a new AppHarness before each test. They check
 * start-up side effects, ConnectionManager under concurrent pushes, SDK init with SKU details,
 * analytics, install referrer storage, activity results and teardown. Most checks count log lines
 * with logCount or loop the main looper with waitFor, so they depend on the exact text the app
 * logs.
 */
package com.galralia.lorbevio;

import static com.galralia.lorbevio.AppHarness.logCount;
import static com.galralia.lorbevio.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.facebook.FacebookSdk;
import com.lorbevio.sdk.CrashCatchHandler;
import com.lorbevio.sdk.PopApi;
import com.lorbevio.sdk.PopSDKApi;
import com.lorbevio.sdk.util.ConnectionManager;
import com.lorbevio.sdk.util.PreferenceUtil;
import com.paypal.android.sdk.payments.PayPalService;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start, analytics, the install referrer, activity results and destroy. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	private AppHarness harness;
	private UnityPlayerActivity activity;

	/**
	 * Runs before every test, so each test gets a new harness, a new ANDROID_ID and a started
	 * UnityPlayerActivity.
	 */
	@Before
	public void start() throws Exception {
		harness = new AppHarness();
		activity = harness.start();
	}

	@Test
	public void startInstallsTheCrashHandlerAndInitialisesTheSdks() throws Exception {
		// Saved so the finally block can put it back after the test swaps in its own default
		// handler.
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		assertSame(CrashCatchHandler.getInstance(), handler);
		// 2127 is the gameId the start stores; the same value is passed to init below and expected
		// at the top of the crash report.
		assertEquals(2127, PreferenceUtil.getInt(activity, "gameId"));
		assertTrue(activity.getDatabasePath("lorbevio.db").exists());
		assertTrue(FacebookSdk.isInitialized());
		assertTrue(logCount("Kochava", "init app:YOUR_KOCHAVA_APP_ID") > 0);
		assertTrue(logCount("SDK", "Setup successful. Querying inventory.") > 0);
		assertEquals("the app is activated once, by onResume", 0, logCount("SDK", "showActivatedApp"));
		assertEquals(1, logCount("SDK", "FacebookLog-onresume"));

		final List<Throwable> handedOn = new ArrayList<Throwable>();
		// A recording handler becomes the default before init, so the test can check that
		// CrashCatchHandler passes the crash on to it.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
		try {
			CrashCatchHandler.getInstance().init(activity, 2127);
			RuntimeException crash = new RuntimeException("boom");
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
			assertEquals(crash, handedOn.get(0));
			// Only files named crash-… count; the first one must begin with the gameId line and
			// contain the exception text.
			File[] files = activity.getFilesDir().listFiles((dir, name) -> name.startsWith("crash-"));
			String report = new String(Files.readAllBytes(files[0].toPath()), "UTF-8");
			assertTrue(report, report.startsWith("gameId=2127\n") && report.contains("java.lang.RuntimeException: boom"));
		} finally {
			// Restored even when an assertion fails, so later tests keep the original handler.
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
	}

	@Test
	public void connectionsPushedWhileOthersCompleteAllRun() throws Exception {
		// Requests are pushed on one thread while the workers of earlier ones complete on theirs.
		for (int round = 0; round < 8; round++) {
			// Each of 8 rounds uses a new manager: 16 threads push 5000 runnables, each counting
			// down and reporting completion from its own worker, and all must run within 3 s.
			final ConnectionManager connections = new ConnectionManager();
			final CountDownLatch ran = new CountDownLatch(5000);
			ExecutorService pushers = Executors.newFixedThreadPool(16);
			for (int i = 0; i < 5000; i++) {
				pushers.submit(() -> connections.push(new Runnable() {
					@Override
					public void run() {
						ran.countDown();
						// Passes the very runnable object that was pushed.
						connections.didComplete(this);
					}
				}));
			}
			// The failure message shows how many of 5000 never ran, e.g. "12 never ran".
			assertTrue(ran.getCount() + " never ran", ran.await(3, TimeUnit.SECONDS));
			pushers.shutdown();
		}
	}

	@Test
	public void sdkInitHandsSkuDetailsToTheGameAndSandboxSwitchesTheTestFlag() throws Exception {
		final List<String> details = new ArrayList<String>();
		// Turns on the flag PopApi.isTestflag reports; it is switched off again at the end.
		PopSDKApi.sdkEnvironment(true);
		// Two SKUs are asked for but only mygame.02 is known to the billing object, so the list is
		// expected to hold exactly one detail JSON.
		PopSDKApi.sdkInit(activity, "com.galralia.lorbevio", 2127, "ru", "KEY",
				new String[] {"com.galralia.lorbevio.mygame.02", "unknown.sku"}, "fonts/ITCAVANTGARDESTD-DEMI.OTF",
				"GUID", "USD", "gems", detailList -> details.addAll(detailList));
		// Details arrive only after the billing service connects and setup runs, so the test loops
		// the main looper until then.
		waitFor(() -> details.size() == 1);
		assertTrue(details.get(0), details.get(0).contains("\"productId\":\"com.galralia.lorbevio.mygame.02\""));
		assertTrue(PopApi.isTestflag());
		assertEquals("ru", PopApi.getPopLanguage());
		PopSDKApi.sdkEnvironment(false);
		assertFalse(PopApi.isTestflag());
	}

	@Test
	public void analyticsReachKochavaAndFacebook() throws Exception {
		// Each call is checked on two paths, a Kochava log line and an SDK log line for Facebook,
		// whose texts must match as written here.
		PopSDKApi.sdkDataAnalysisLevelComplete("12");
		assertTrue(logCount("Kochava", "eventStandard LevelComplete{userId=") > 0);
		assertTrue(logCount("SDK", "showAchievedLevel-Fackebook-level:12") > 0);
		PopSDKApi.sdkDataAnalysisView();
		assertTrue(logCount("Kochava", "eventStandard View") > 0);
		assertTrue(logCount("SDK", "showViewedContent-Fackebook") > 0);
		PopSDKApi.sdkDataAnalysisCustomEvents("use", "param1");
		assertTrue(logCount("Kochava", "event use param1") > 0);
		// Pausing through the controller must reach the Facebook pause hook.
		harness.controller.pause();
		assertTrue(logCount("SDK", "FacebookLog-onPause") > 0);
	}

	@Test
	public void installReferrerReachesKochavaThroughBothReceivers() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The broadcast carries the INSTALL_REFERRER action and is limited to the app's package;
		// idle lets the receiver run before the kochava preferences are read.
		Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
				.putExtra("referrer", "utm_source=friends");
		app.sendBroadcast(referrer);
		AppHarness.idle();
		assertEquals("utm_source=friends", app.getSharedPreferences("kochava", Context.MODE_PRIVATE).getString("referrer", null));
		// Calling MasterReferrerReceiver directly with a new value checks that it too writes the
		// referrer, replacing the one from the broadcast.
		new com.lorbevio.sdk.kochava.MasterReferrerReceiver().onReceive(app, referrer.putExtra("referrer", "utm_source=sdk"));
		assertEquals("utm_source=sdk", app.getSharedPreferences("kochava", Context.MODE_PRIVATE).getString("referrer", null));
	}

	@Test
	public void activityResultsReachFacebookAndDestroyReleasesPaymentClients() throws Exception {
		// Request code 64206 with result 0 and no data must reach the Facebook result handler, as
		// its log line shows.
		activity.onActivityResult(64206, 0, null);
		assertTrue(logCount("SDK", "FaceBook-onActivityResult-requestCode:64206") > 0);

		// Message 1 with an empty argument must send one Unity message. Message 4 then sends a
		// "|"-separated text whose second field nanoTime makes unique, and it must start a new
		// activity.
		activity.GetUnityMessage(1, "");
		waitFor(() -> AppHarness.unityMessages().size() == 1);
		activity.GetUnityMessage(4, "1|o" + System.nanoTime() + "|0.99|p1|5|42");
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		// Destroying the activity must stop PayPalService, seen as the next stopped service, and
		// leave a recorded unbound service connection.
		harness.controller.pause().stop().destroy();
		Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
		assertNotNull(stopped);
		assertEquals(PayPalService.class.getName(), stopped.getComponent().getClassName());
		assertFalse("the billing service is unbound", shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().isEmpty());
	}
}
