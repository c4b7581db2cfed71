package com.easemob.chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Easemob (HuanXin) chat service, which is not reachable here: an in-process
 * service that keeps each conversation of an app key and delivers a message to the listeners of
 * its receiver. It sends no automatic replies: a support reply is a message that a run or a test
 * sends as the support account.
 */
public class EMChatManager {

	public interface MessageListener {
		void onMessage(EMMessage message);
	}

	private static final EMChatManager instance = new EMChatManager();

	private final Map<String, List<EMMessage>> conversations = new HashMap<String, List<EMMessage>>();
	private final Map<String, List<MessageListener>> listeners = new HashMap<String, List<MessageListener>>();
	private String appKey;
	private String currentUser;

	public static EMChatManager getInstance() {
		return instance;
	}

	/** Signs the user in under the app key; later calls act for this user. */
	public synchronized void login(String appKey, String userName) {
		this.appKey = appKey;
		this.currentUser = userName;
	}

	public synchronized String getCurrentUser() {
		return currentUser;
	}

	public synchronized void addMessageListener(String userName, MessageListener listener) {
		if (!listeners.containsKey(appKey + "/" + userName)) {
			listeners.put(appKey + "/" + userName, new ArrayList<MessageListener>());
		}
		listeners.get(appKey + "/" + userName).add(listener);
	}

	/** Stops the listener, under whichever user it was added. */
	public synchronized void removeMessageListener(MessageListener listener) {
		for (List<MessageListener> userListeners : listeners.values()) {
			userListeners.remove(listener);
		}
	}

	/** Keeps the message in the conversation of its two users and tells the receiver's listeners. */
	public void sendMessage(EMMessage message) {
		List<MessageListener> receivers;
		synchronized (this) {
			conversation(message.from, message.to).add(message);
			List<MessageListener> found = listeners.get(appKey + "/" + message.to);
			receivers = found == null ? new ArrayList<MessageListener>() : new ArrayList<MessageListener>(found);
		}
		// Listeners run on the sender's thread before sendMessage returns, whereas with the real
		// service a message reaches its receiver through the server and never within the sending
		// call.
		for (MessageListener listener : receivers) {
			listener.onMessage(message);
		}
	}

	/** The messages between the current user and the other user, oldest first. */
	public synchronized List<EMMessage> getConversation(String withUser) {
		return new ArrayList<EMMessage>(conversation(currentUser, withUser));
	}

	public synchronized void markAllMessagesAsRead(String withUser) {
		for (EMMessage message : conversation(currentUser, withUser)) {
			if (currentUser.equals(message.to)) {
				message.unread = false;
			}
		}
	}

	private List<EMMessage> conversation(String user, String otherUser) {
		String key = appKey + "/" + (user.compareTo(otherUser) < 0 ? user + "/" + otherUser : otherUser + "/" + user);
		if (!conversations.containsKey(key)) {
			conversations.put(key, new ArrayList<EMMessage>());
		}
		return conversations.get(key);
	}
}
