/*
 * Starts the app once, then walks the entries in order: a numbered entry goes to the activity as a
 * Unity call, and a support entry goes out through the chat manager to whoever is logged in. After
 * each entry it gives background work about a second and opens every activity that was started, so
 * screens opened by one entry exist before the next one runs.
 */
package com.galralia.lorbevio;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;

/**
 * The start: launches the app under Robolectric and hands it the Unity messages given in the
 * property "messages", separated by ";", each "type text" (e.g. "1;3 a,b,c,d,10,e,f,g,h,3").
 * "support text" sends a customer-service reply as the support account. The app's log is printed.
 * Run: mvn -q test -Dtest=Launcher -Dmessages="1"
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		AppHarness harness = new AppHarness();
		UnityPlayerActivity activity = harness.start();
		String messages = System.getProperty("messages", "");
		for (String message : messages.split(";")) {
			message = message.trim();
			if (message.length() == 0) {
				continue;
			}
			// Splits at the first space only, so the text keeps its own spaces and commas. An
			// entry of just "1" gives type "1" and empty text.
			String[] parts = message.split(" ", 2);
			String text = parts.length > 1 ? parts[1] : "";
			AppHarness.log("message " + message);
			if ("support".equals(parts[0])) {
				String user = EMChatManager.getInstance().getCurrentUser();
				EMChatManager.getInstance().sendMessage(new EMMessage("lorbevio", user, text));
			} else {
				activity.GetUnityMessage(Integer.parseInt(parts[0]), text);
			}
			// Platform requests run off the main thread: give them time to answer.
			for (int i = 0; i < 50; i++) {
				Thread.sleep(20);
				AppHarness.idle();
			}
			// Each openNext call must take the peeked intent off the queue, or this loop never
			// ends.
			while (shadowOf(activity.getApplication()).peekNextStartedActivity() != null) {
				AppHarness.openNext();
			}
		}
		AppHarness.log("Unity received: " + AppHarness.unityMessages());
	}
}
