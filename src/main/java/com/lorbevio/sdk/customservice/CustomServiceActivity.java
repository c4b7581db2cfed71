/*
 * Runs a one-to-one chat between the player and one service account. The static init stores the
 * names and tags, signs in and installs a single message listener. The screen reads those statics
 * to send messages and to show the conversation. openActivity is set in onResume and cleared in
 * onPause, and the listener uses it to choose between refreshing the visible screen and calling
 * the prompt listener. init must run before the screen opens, since sending and reading use the
 * stored names.
 */
package com.lorbevio.sdk.customservice;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.lorbevio.sdk.PopApi;
import com.lorbevio.sdk.R;
import com.lorbevio.sdk.customservice.huanxin.util.HuanXinPromptListener;
import com.lorbevio.sdk.util.FontAndLangSetUtil;

/**
 * Customer-service chat with the service account over HuanXin (Easemob). init signs the player in;
 * a message from the service account that arrives while this screen is closed prompts the game.
 */
public class CustomServiceActivity extends Activity {

	private static String serviceAccount;
	private static String userName;
	/**
	 * group and gameNameAbbreviation go as attributes on every sent message.
	 */
	private static String group;
	private static String gameNameAbbreviation;
	private static HuanXinPromptListener huanXinPromptListener;
	private static EMChatManager.MessageListener messageListener;
	/** The open screen, or null while it is closed. */
	private static CustomServiceActivity openActivity;
	/**
	 * Listener callbacks are moved onto the main thread through this handler, because they touch
	 * views and the static openActivity.
	 */
	private static Handler mainHandler = new Handler(Looper.getMainLooper());

	private TextView messages = null;
	private EditText input = null;

	/**
	 * Signs userName in to the chat service under appKey and listens for the service account's
	 * messages.
	 */
	public static void init(Context context, String appKey, String serviceAccount, String userName, String group,
			String gameNameAbbreviation, HuanXinPromptListener listener) {
		Log.d("SDK", "CustomServiceActivity-init-userName:" + userName);
		CustomServiceActivity.serviceAccount = serviceAccount;
		CustomServiceActivity.userName = userName;
		CustomServiceActivity.group = group;
		CustomServiceActivity.gameNameAbbreviation = gameNameAbbreviation;
		CustomServiceActivity.huanXinPromptListener = listener;
		EMChatManager.getInstance().login(appKey, userName);
		// The previous init's listener goes, so that one message prompts once.
		EMChatManager.getInstance().removeMessageListener(messageListener);
		messageListener = new EMChatManager.MessageListener() {
			@Override
			public void onMessage(final EMMessage message) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// Only messages from serviceAccount to the signed-in userName count. The
						// statics are read when each message is handled, so a later init changes
						// this filter.
						if (!message.from.equals(CustomServiceActivity.serviceAccount)
								|| !message.to.equals(CustomServiceActivity.userName)) {
							return;
						}
						// A visible screen refreshes instead of prompting, and showMessages then
						// calls onPrompt(false).
						if (openActivity != null) {
							openActivity.showMessages();
						} else if (huanXinPromptListener != null) {
							huanXinPromptListener.onPrompt(true);
						}
					}
				});
			}
		};
		// The listener is registered under the signed-in userName.
		EMChatManager.getInstance().addMessageListener(userName, messageListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pop_custom_service);
		TextView title = (TextView) findViewById(R.id.custom_service_title);
		messages = (TextView) findViewById(R.id.custom_service_messages);
		input = (EditText) findViewById(R.id.custom_service_input);
		Button send = (Button) findViewById(R.id.custom_service_send);
		if ("ru".equals(PopApi.getPopLanguage())) {
			title.setText(R.string.custom_service_title_ru);
			input.setHint(R.string.custom_service_hint_ru);
			send.setText(R.string.custom_service_send_ru);
		} else if ("ar".equals(PopApi.getPopLanguage())) {
			title.setText(R.string.custom_service_title_ar);
			input.setHint(R.string.custom_service_hint_ar);
			send.setText(R.string.custom_service_send_ar);
		}
		Typeface type = Typeface.createFromAsset(getAssets(), FontAndLangSetUtil.getFont());
		title.setTypeface(type);
		send.setTypeface(type);
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = input.getText().toString();
				// An empty message is not sent.
				if (text.trim().length() == 0) {
					return;
				}
				// Sent from userName to serviceAccount, with the stored group and game tags
				// attached.
				EMChatManager.getInstance().sendMessage(new EMMessage(userName, serviceAccount, text)
						.setAttribute("group", group).setAttribute("game", gameNameAbbreviation));
				input.setText("");
				// Redrawn at once, so the sent message appears without waiting for a reply.
				showMessages();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set on resume and cleared in onPause, so a message that arrives while the screen is
		// paused or stopped prompts the game instead.
		openActivity = this;
		showMessages();
	}

	@Override
	protected void onPause() {
		openActivity = null;
		super.onPause();
	}

	/** Shows the conversation, marks it read and clears the game's prompt. */
	private void showMessages() {
		StringBuilder text = new StringBuilder();
		// The whole conversation is rebuilt each time as one "from: text" line per message.
		for (EMMessage message : EMChatManager.getInstance().getConversation(serviceAccount)) {
			text.append(message.from).append(": ").append(message.text).append('\n');
		}
		messages.setText(text);
		// Marked read and the prompt cleared on every show, so each resume also clears it.
		EMChatManager.getInstance().markAllMessagesAsRead(serviceAccount);
		if (huanXinPromptListener != null) {
			huanXinPromptListener.onPrompt(false);
		}
	}
}
