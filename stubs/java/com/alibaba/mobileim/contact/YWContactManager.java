package com.alibaba.mobileim.contact;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.presenter.contact.IContactProfileUpdateListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the OpenIM SDK's contact manager (see com.alibaba.mobileim.YWAPI): in memory, the
 * contacts the app has looked up or handed in, with each one's message receive flag. With no
 * server a profile holds only user id and app key; handing in contacts the manager did not know
 * counts as their profiles being loaded, and the profile listeners hear of it on the main looper.
 */
public class YWContactManager {

	/** receive and remind: the flag of a contact nobody has set one for */
	private static final int DEFAULT_MSG_REC_FLAG = 2;

	private final Map<String, IYWContact> contacts = new HashMap<String, IYWContact>();
	private final Map<String, Integer> msgRecFlags = new HashMap<String, Integer>();
	private final List<IContactProfileUpdateListener> profileListeners = new ArrayList<IContactProfileUpdateListener>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public YWContactManager() {
	}

	private static String key(String userId, String appKey) {
		return appKey + ":" + userId;
	}

	/** The contact with the id, known from now on. */
	public synchronized IYWContact getContactProfileInfo(String userId, String appKey) {
		String key = key(userId, appKey);
		IYWContact contact = contacts.get(key);
		if (contact == null) {
			contact = new Contact(userId, appKey);
			contacts.put(key, contact);
		}
		return contact;
	}

	public void getCrossContactProfileInfos(ArrayList<IYWContact> contactList) {
		final List<IYWContact> added = new ArrayList<IYWContact>();
		synchronized (this) {
			for (IYWContact contact : contactList) {
				String key = key(contact.getUserId(), contact.getAppKey());
				if (!contacts.containsKey(key)) {
					contacts.put(key, contact);
					added.add(contact);
				}
			}
		}
		if (added.isEmpty()) {
			return;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				for (IContactProfileUpdateListener listener : new ArrayList<IContactProfileUpdateListener>(profileListeners)) {
					for (IYWContact contact : added) {
						listener.onProfileUpdate(contact.getUserId(), contact.getAppKey());
					}
					listener.onProfileUpdate();
				}
			}
		});
	}

	public synchronized int getMsgRecFlagForContact(String userId, String appKey) {
		Integer flag = msgRecFlags.get(key(userId, appKey));
		return flag == null ? DEFAULT_MSG_REC_FLAG : flag;
	}

	public int getMsgRecFlagForContact(IYWContact contact) {
		return getMsgRecFlagForContact(contact.getUserId(), contact.getAppKey());
	}

	public void setContactMsgRecType(IYWContact contact, int msgRecType, int timeoutSeconds, final IWxCallback callback) {
		synchronized (this) {
			msgRecFlags.put(key(contact.getUserId(), contact.getAppKey()), msgRecType);
		}
		if (callback != null) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					callback.onSuccess();
				}
			});
		}
	}

	public void addProfileUpdateListener(IContactProfileUpdateListener listener) {
		if (listener != null && !profileListeners.contains(listener)) {
			profileListeners.add(listener);
		}
	}

	public void removeProfileUpdateListener(IContactProfileUpdateListener listener) {
		profileListeners.remove(listener);
	}

	/** A contact known by user id and app key only. */
	private static class Contact implements IYWContact {
		private final String userId;
		private final String appKey;

		Contact(String userId, String appKey) {
			this.userId = userId;
			this.appKey = appKey;
		}

		@Override
		public String getUserId() {
			return userId;
		}

		@Override
		public String getAppKey() {
			return appKey;
		}
	}
}
