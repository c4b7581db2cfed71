/*
 * Covers what the game triggers after login. Player info brings the server entry, level events,
 * social fetches and a repeating online alarm. Also covered are the Facebook tab screen with its
 * like, share and invite rewards, the support chat and its single prompt to Unity, the Facebook
 * helper calls, and local push notifications. Each test logs in first and keeps the user name.
 * Checks read the harness platform's records, log counts, preferences, and Robolectric's queues of
 * started activities, alarms and notifications.
 */
package com.galralia.lorbevio;

import static com.galralia.lorbevio.AppHarness.logCount;
import static com.galralia.lorbevio.AppHarness.openNext;
import static com.galralia.lorbevio.AppHarness.unityMessages;
import static com.galralia.lorbevio.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.internal.NativeProtocol;
import com.easemob.chat.EMMessage;
import com.lorbevio.sdk.PopApi;
import com.lorbevio.sdk.R;
import com.lorbevio.sdk.customservice.CustomServiceActivity;
import com.lorbevio.sdk.facebook.Facebook;
import com.lorbevio.sdk.facebook.activity.FacebookInviteActivity;
import com.lorbevio.sdk.facebook.activity.FacebookLikeActivity;
import com.lorbevio.sdk.facebook.activity.FacebookShareActivity;
import com.lorbevio.sdk.facebook.activity.FacebookTabActivity;
import com.lorbevio.sdk.localPush.LocalPush;
import com.lorbevio.sdk.localPush.LocalPushReceiver;
import com.lorbevio.sdk.util.PreferenceUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

/** Player info, the Facebook screen, customer service, Facebook calls, local push. */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {
	/**
	 * Comma-separated player info. The checks below show that its first field is saved as the role
	 * id and its third as the server id, and that its fifth (10) is the level named in the event
	 * log.
	 */
	private static final String PLAYER = "a,b,c,d,10,e,f,g,h,3";
	private AppHarness harness;
	private UnityPlayerActivity activity;
	private String user;

	@Before
	public void startAndLogIn() throws Exception {
		harness = new AppHarness();
		activity = harness.start();
		activity.GetUnityMessage(1, "");
		waitFor(() -> unityMessages().size() == 1);
		user = PopApi.getNowLoginUser();
	}

	/** The game is the foreground app of the device. */
	private void inForeground() {
		// Robolectric lists no running processes by default. This puts the app's own process in
		// front before the online alarm is fired.
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(activity.getPackageName(), 1,
				new String[] {activity.getPackageName()});
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
	}

	@Test
	public void playerInfoEntersTheServerFetchesRewardsAndReportsOnlineEvery300Seconds() throws Exception {
		activity.GetUnityMessage(3, PLAYER);
		AppHarness.idle();
		// Entering the player logs its level event at once, before any network wait.
		assertEquals(1, logCount("Kochava", "event level 10"));
		// The platform records the server entry as "area", the server id and the user.
		waitFor(() -> AppHarness.platform.records.contains("area c " + user));
		assertEquals("a", PreferenceUtil.getString(activity, "userOnlineRoleId"));
		assertEquals("c", PreferenceUtil.getString(activity, "userOnlineServerId"));
		// Advancing the main looper's clock by 13 seconds lets delayed work run; afterwards the
		// log shows three social get requests.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
		waitFor(() -> logCount("SDK", "request-social/get") == 3);

		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm online = alarms.getNextScheduledAlarm();
		// The next scheduled alarm is the repeating online one: 300000 ms is every 300 seconds.
		assertEquals(300000, online.getIntervalMs());
		inForeground();
		// Firing its PendingIntent directly leads to an "online" record with server, role and
		// user.
		online.operation.send();
		waitFor(() -> AppHarness.platform.records.contains("online c a " + user));

		// Level 11 of the same player logs no event and does not enter the server again:
		// facebookSocailInit stays logged once.
		activity.GetUnityMessage(3, "a,b,c,d,11,e,f,g,h,3");
		AppHarness.idle();
		assertEquals("only levels 10, 17 and 25 of city 3 are events", 0, logCount("Kochava", "event level 11"));
		assertEquals("the same player is not entered again", 1, logCount("SDK", "facebookSocailInit"));
	}

	@Test
	public void facebookScreenShowsTabsAtOnceAndRewardsLikeShareAndInvite() throws Exception {
		// The start fetches the social settings; without them the screen asks again and closes.
		waitFor(() -> PreferenceUtil.getBoolean(activity, "facebookRelative"));
		// Clearing the flag makes the next screen find no settings; the refetch it triggers sets
		// the flag again, which the wait after it checks.
		PreferenceUtil.pubBoolean(activity, "facebookRelative", false);
		activity.GetUnityMessage(6, "");
		AppHarness.idle();
		FacebookTabActivity first = (FacebookTabActivity) openNext();
		assertEquals("Please try again later", ShadowToast.getTextOfLatestToast());
		assertTrue(first.isFinishing());
		waitFor(() -> PreferenceUtil.getBoolean(activity, "facebookRelative"));

		// Player info goes first so that reward records carry server c and role a.
		activity.GetUnityMessage(3, PLAYER);
		AppHarness.idle();
		activity.GetUnityMessage(6, "");
		AppHarness.idle();
		// Built from the started intent with setup() so the tab host is inflated now and the
		// controller can destroy the screen later.
		ActivityController<FacebookTabActivity> controller = Robolectric.buildActivity(FacebookTabActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		FacebookTabActivity screen = controller.get();
		TabHost tabs = (TabHost) screen.findViewById(android.R.id.tabhost);
		String[] labels = {"Like", "Share", "Invite"};
		Class<?>[] panels = {FacebookLikeActivity.class, FacebookShareActivity.class, FacebookInviteActivity.class};
		for (int i = 0; i < 3; i++) {
			// Tabs are tagged tab01 to tab03, and each holds a label and an intent to its panel
			// activity.
			TabHost.TabSpec tab = shadowOf(tabs).getSpecByTag("tab0" + (i + 1));
			assertEquals(labels[i], shadowOf(tab).getIndicatorLabel());
			assertEquals(panels[i].getName(), shadowOf(tab).getContentAsIntent().getComponent().getClassName());
		}

		FacebookLikeActivity like = Robolectric.buildActivity(FacebookLikeActivity.class).setup().get();
		Button likeButton = (Button) like.findViewById(R.id.facebook_like_button);
		assertEquals("Like", likeButton.getText().toString());
		likeButton.performClick();
		// Clicking Like relabels the button at once, opens the page, and leads to a reward record
		// of type 3 for game 2127, this user, server c and role a. Share reports type 2 and invite
		// type 1.
		assertEquals("Liked", likeButton.getText().toString());
		Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("https://www.facebook.com/lorbevio", page.getDataString());
		waitFor(() -> AppHarness.platform.records.contains("reward 2127 " + user + " c a 3"));

		FacebookShareActivity share = Robolectric.buildActivity(FacebookShareActivity.class).setup().get();
		share.findViewById(R.id.facebook_invite_share_button).performClick();
		// Share starts a Facebook dialog for a result. Feeding back a protocol result that
		// contains a postId counts as a successful post.
		ShadowActivity.IntentForResult request = shadowOf(share).getNextStartedActivityForResult();
		Bundle posted = new Bundle();
		posted.putString("postId", "post1");
		shadowOf(share).receiveResult(request.intent, Activity.RESULT_OK, NativeProtocol.createProtocolResultIntent(request.intent, posted, null));
		waitFor(() -> AppHarness.platform.records.contains("reward 2127 " + user + " c a 2"));
		assertEquals("Shared", ((Button) share.findViewById(R.id.facebook_invite_share_button)).getText().toString());

		// App invites need the Facebook app, which this device has not: the invite dialog's success
		// (at least one friend invited) reports as it does.
		PopApi.sharedInstance().facebookSocailSuccess(activity, "c", "1", "a");
		waitFor(() -> AppHarness.platform.records.contains("reward 2127 " + user + " c a 1"));

		// The rewards taken are fetched again when the screen closes; the next screens show them.
		PreferenceUtil.pubBoolean(activity, "facebookLikeSocailGet", false);
		PreferenceUtil.pubBoolean(activity, "facebookShareSocailGet", false);
		PreferenceUtil.pubBoolean(activity, "facebookInviteSocailGet", false);
		final List<Integer> closes = new ArrayList<Integer>();
		// The listener is set only around the click and cleared right after, so it does not reach
		// later tests; the close reports type 2 exactly once.
		PopApi.setCloseListener((type, isClose) -> closes.add(type));
		screen.findViewById(R.id.fb_tab_close).performClick();
		PopApi.setCloseListener(null);
		assertEquals("the game is told once", Collections.singletonList(2), closes);
		assertTrue(screen.isFinishing());
		controller.destroy();
		// After destroy, 13 simulated seconds on the main looper let all three taken-reward flags
		// come back true.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
		waitFor(() -> PreferenceUtil.getBoolean(activity, "facebookLikeSocailGet") && PreferenceUtil.getBoolean(activity, "facebookShareSocailGet")
				&& PreferenceUtil.getBoolean(activity, "facebookInviteSocailGet"));
		// Newly built panels read those flags, so each button starts in its taken state.
		like = Robolectric.buildActivity(FacebookLikeActivity.class).setup().get();
		assertEquals("Liked", ((Button) like.findViewById(R.id.facebook_like_button)).getText().toString());
		share = Robolectric.buildActivity(FacebookShareActivity.class).setup().get();
		assertEquals("Shared", ((Button) share.findViewById(R.id.facebook_invite_share_button)).getText().toString());
		FacebookInviteActivity invite = Robolectric.buildActivity(FacebookInviteActivity.class).setup().get();
		assertEquals("Invited", ((Button) invite.findViewById(R.id.facebook_invite_share_button)).getText().toString());
	}

	@Test
	public void supportReplyPromptsTheGameOnceAndTheChatSendsThePlayersMessage() throws Exception {
		activity.GetUnityMessage(3, PLAYER);
		// A second player is entered to check that the support reply still prompts the game only
		// once.
		activity.GetUnityMessage(3, "x,b,y,d,10,e,f,g,h,3");
		AppHarness.idle();
		// A reply that arrives while the chat is closed adds exactly one
		// GameControl.CallWithFeedback() after the login message.
		EMChatManager.getInstance().sendMessage(new EMMessage("lorbevio", "104_200007", "How can we help?"));
		AppHarness.idle();
		assertEquals(Arrays.asList(unityMessages().get(0), "GameControl.CallWithFeedback()"), unityMessages());

		activity.GetUnityMessage(7, "");
		AppHarness.idle();
		CustomServiceActivity chat = (CustomServiceActivity) openNext();
		// Opening the chat shows the conversation as "sender: text" lines, and the prompt is
		// logged as off.
		assertEquals("lorbevio: How can we help?\n", ((TextView) chat.findViewById(R.id.custom_service_messages)).getText().toString());
		assertTrue(logCount("SDK", "onPrompt:false") > 0);

		// This first click has an empty input and sends nothing, so the conversation ends up
		// holding the support reply plus one player message.
		chat.findViewById(R.id.custom_service_send).performClick();
		((EditText) chat.findViewById(R.id.custom_service_input)).setText("My gems are gone");
		chat.findViewById(R.id.custom_service_send).performClick();
		List<EMMessage> conversation = EMChatManager.getInstance().getConversation("lorbevio");
		assertEquals("an empty message is not sent", 2, conversation.size());
		EMMessage sent = conversation.get(1);
		assertEquals("104_200007", sent.from);
		assertEquals("lorbevio", sent.to);
		assertEquals("My gems are gone", sent.text);
		// Messages the player sends carry group and game attributes.
		assertEquals("fc2_en", sent.attributes.get("group"));
		assertEquals("LH", sent.attributes.get("game"));

		// With the chat open, a new reply is added to the view instead of prompting Unity.
		EMChatManager.getInstance().sendMessage(new EMMessage("lorbevio", "104_200007", "Checking"));
		AppHarness.idle();
		assertEquals("no prompt while the chat is open", 2, unityMessages().size());
		assertTrue(((TextView) chat.findViewById(R.id.custom_service_messages)).getText().toString().endsWith("lorbevio: Checking\n"));
	}

	@Test
	public void facebookCallsForGamesOpenThePageAndDialogs() throws Exception {
		// openFacebook starts an ACTION_VIEW intent for the page URL.
		Facebook.openFacebook(activity, "https://www.facebook.com/somepage");
		Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("https://www.facebook.com/somepage", page.getDataString());

		final List<String> failures = new ArrayList<String>();
		// Failures reach the callback as a type and a message; a cancelled share gives type 1 with
		// "facebook share cancel".
		Facebook.fbShare(activity, "title", "https://example.com/i.png", "text", "https://example.com", (type, message) -> failures.add(type + message));
		AppHarness.idle();
		ShadowActivity.IntentForResult share = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("com.facebook.FacebookActivity", share.intent.getComponent().getClassName());
		// The cancel comes back as a protocol result that carries
		// FacebookOperationCanceledException.
		shadowOf(activity).receiveResult(share.intent, Activity.RESULT_CANCELED, NativeProtocol.createProtocolResultIntent(share.intent, null, new FacebookOperationCanceledException()));
		assertEquals(Collections.singletonList("1facebook share cancel"), failures);

		// Without Messenger on the device, sharing to it opens Messenger in the Play Store.
		Facebook.facebookMessenger(R.drawable.app_icon);
		Facebook.fbMessageDialog("title", "https://example.com/i.png", "text", "https://example.com", (type, message) -> failures.add(type + message));
		List<String> started = new ArrayList<String>();
		// Drains every queued start and collects their data URIs, because the Play Store link need
		// not be the first start.
		for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			started.add(String.valueOf(intent.getData()));
		}
		assertTrue(started.toString(), started.contains("market://details?id=com.facebook.orca"));
		// App invites need the Facebook app: without it nothing opens.
		Facebook.fbInvite("https://fb.me/x", "https://example.com/i.png");
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void localPushShowsTheLatestNotificationBesideTheOnlineAlarm() throws Exception {
		// Clearing old alarms before the player signs in leaves the online alarm working.
		LocalPush.cancelAlarm();
		// Player info schedules the repeating online alarm.
		activity.GetUnityMessage(3, PLAYER);
		AppHarness.idle();
		// The second pull replaces the first, so one notification alarm remains, 30 minutes ahead,
		// beside the online alarm.
		LocalPush.pull("Energy full", "Come back and play", 10, 0);
		LocalPush.pull("Troops ready", "Your army waits", 30, 0);
		AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		List<ShadowAlarmManager.ScheduledAlarm> scheduled = shadowOf(alarmManager).getScheduledAlarms();
		assertEquals("the online alarm and one notification alarm", 2, scheduled.size());
		inForeground();
		// Only the alarm with a 300000 ms interval is fired, which picks out the online alarm.
		for (ShadowAlarmManager.ScheduledAlarm each : scheduled) {
			if (each.getIntervalMs() == 300000) {
				each.operation.send();
			}
		}
		waitFor(() -> AppHarness.platform.records.contains("online c a " + user));
		LocalPush.cancelAlarm();
		// Afterwards a single alarm remains, and its trigger time is checked next.
		assertEquals(1, shadowOf(alarmManager).getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
		// Integer division of the milliseconds left by 60000 gives 30, or 29 once a little time
		// has passed since the pull.
		long minutes = (alarm.getTriggerAtMs() - System.currentTimeMillis()) / 60000;
		assertTrue(String.valueOf(minutes), minutes >= 29 && minutes <= 30);
		alarm.operation.send();
		AppHarness.idle();
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification id 1 shows the later pull's text, and its content intent opens
		// UnityPlayerActivity.
		Notification notification = shadowOf(notifications).getNotification(1);
		assertEquals("Troops ready", notification.tickerText.toString());
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(UnityPlayerActivity.class.getName(), open.getComponent().getClassName());

		// cancelpull removes the notification that is showing.
		LocalPush.cancelpull();
		assertEquals(0, shadowOf(notifications).size());

		// After the process was killed, what init set is gone; the alarm still shows and opens the game.
		LocalPushReceiver.init(null, 0);
		// Firing the same saved alarm again still posts notification 1 with the app icon, and it
		// still opens the game.
		alarm.operation.send();
		AppHarness.idle();
		notification = shadowOf(notifications).getNotification(1);
		assertEquals(R.drawable.app_icon, notification.icon);
		assertEquals(UnityPlayerActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
