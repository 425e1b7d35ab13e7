/*
 * Keeps one user's IM in process memory and never reaches OpenIM's servers, unlike the SDK.
 * Conversations live in a map keyed by app key and user id, or by custom: and tribe: ids. Tribe
 * member lists sit in a static map that every kit in the process shares. Each callback and
 * listener call is posted to the main looper, so a caller on the main thread hears it only after
 * its own call returns.
 */
package com.alibaba.mobileim;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.YWContactManager;
import com.alibaba.mobileim.conversation.IYWConversationListener;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.IYWConversationUnreadChangeListener;
import com.alibaba.mobileim.conversation.IYWMessageLifeCycleListener;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationCreater;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWCustomConversationUpdateModel;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.conversation.YWP2PConversationBody;
import com.alibaba.mobileim.conversation.YWTribeConversationBody;
import com.alibaba.mobileim.gingko.model.settings.YWTribeSettingsModel;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeMember;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeRole;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeType;
import com.alibaba.mobileim.gingko.presenter.tribe.IYWTribeChangeListener;
import com.alibaba.mobileim.tribe.IYWTribeService;
import com.alibaba.mobileim.ui.WxChattingActivity;
import com.alibaba.mobileim.ui.WxConversationActivity;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.wxlib.util.SysUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the OpenIM SDK's YWIMKit (see YWAPI): one user's IM, in memory, with no server.
 * Login succeeds for any user id (there is nothing to check it against). Conversations, tribes and
 * contacts are those the app itself makes: one-to-one conversations it opens or sends to, the
 * custom conversation it creates, the tribes the user joins. Sending keeps the message in its
 * conversation after the life cycle listener has passed it; a local system notice counts as
 * unread until the conversation's messages are deleted. Callbacks and listeners are answered on
 * the main looper. The SDK's screens are plain stand-ins too: the conversation list
 * (ui.WxConversationActivity) and the chat (ui.WxChattingActivity), which the kit's activity
 * intents open.
 */
public class YWIMKit {

	public static final String ACTION_CONVERSATION_LIST = "com.alibaba.mobileim.action.CONVERSATION_LIST";
	public static final String ACTION_CHATTING = "com.alibaba.mobileim.action.CHATTING";
	public static final String ACTION_TRIBE_CHATTING = "com.alibaba.mobileim.action.TRIBE_CHATTING";
	public static final String EXTRA_USER_ID = "userId";
	public static final String EXTRA_APP_KEY = "appKey";
	public static final String EXTRA_TRIBE_ID = "tribeId";
	/** the kit's own user, so that the chat screen finds the kit */
	public static final String EXTRA_LOGIN_USER_ID = "loginUserId";

	/** error codes the callbacks hear */
	public static final int ERROR_PARAM = 1;
	public static final int ERROR_NOT_FOUND = 2;
	public static final int ERROR_NOT_ALLOWED = 3;
	public static final int ERROR_NOT_SENT = 4;

	/** the members of each tribe, shared by the kits of the process as the IM server shares them */
	private static final Map<Long, List<YWTribeMember>> TRIBE_MEMBERS = new LinkedHashMap<Long, List<YWTribeMember>>();

	private final String userId;
	private final String appKey;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final YWIMCore imCore;
	private final UserContext userContext;
	private final YWContactManager contactManager = new YWContactManager();
	private final LoginService loginService = new LoginService();
	private final ConversationService conversationService = new ConversationService();
	private final TribeService tribeService = new TribeService();

	YWIMKit(String userId, String appKey) {
		this.userId = userId;
		this.appKey = appKey;
		this.imCore = new YWIMCore(userId);
		this.userContext = new UserContext(userId, appKey);
	}

	public IYWLoginService getLoginService() {
		return loginService;
	}

	public IYWConversationService getConversationService() {
		return conversationService;
	}

	public IYWTribeService getTribeService() {
		return tribeService;
	}

	public YWContactManager getContactService() {
		return contactManager;
	}

	public YWIMCore getIMCore() {
		return imCore;
	}

	public UserContext getUserContext() {
		return userContext;
	}

	/** the conversation list screen (ui.WxConversationActivity) */
	public Intent getConversationActivityIntent() {
		Intent intent = new Intent(ACTION_CONVERSATION_LIST);
		intent.setClassName(SysUtil.getApplication(), WxConversationActivity.class.getName());
		intent.putExtra(EXTRA_USER_ID, userId);
		intent.putExtra(EXTRA_APP_KEY, appKey);
		return intent;
	}

	/** the chat with the user; its conversation is made if there is none yet */
	public Intent getChattingActivityIntent(String targetUserId, String targetAppKey) {
		conversationService.p2p(targetUserId, targetAppKey);
		Intent intent = new Intent(ACTION_CHATTING);
		intent.setClassName(SysUtil.getApplication(), WxChattingActivity.class.getName());
		intent.putExtra(EXTRA_LOGIN_USER_ID, userId);
		intent.putExtra(EXTRA_USER_ID, targetUserId);
		intent.putExtra(EXTRA_APP_KEY, targetAppKey);
		return intent;
	}

	public Intent getTribeChattingActivityIntent(long tribeId) {
		conversationService.getTribeConversation(tribeId);
		Intent intent = new Intent(ACTION_TRIBE_CHATTING);
		intent.setClassName(SysUtil.getApplication(), WxChattingActivity.class.getName());
		intent.putExtra(EXTRA_LOGIN_USER_ID, userId);
		intent.putExtra(EXTRA_TRIBE_ID, tribeId);
		intent.putExtra(EXTRA_APP_KEY, appKey);
		return intent;
	}

	private void post(Runnable runnable) {
		mainHandler.post(runnable);
	}

	private void success(final IWxCallback callback, final Object... result) {
		if (callback != null) {
			post(new Runnable() {
				@Override
				public void run() {
					callback.onSuccess(result);
				}
			});
		}
	}

	private void error(final IWxCallback callback, final int code, final String info) {
		if (callback != null) {
			post(new Runnable() {
				@Override
				public void run() {
					callback.onError(code, info);
				}
			});
		}
	}

	/** Login with no server: any non-empty user id of this kit gets in. */
	private class LoginService implements IYWLoginService {
		private boolean loggedIn;

		@Override
		public void login(YWLoginParam param, IWxCallback callback) {
			if (param == null || TextUtils.isEmpty(param.getUserId())) {
				error(callback, ERROR_PARAM, "no user id");
				return;
			}
			if (!param.getUserId().equals(userId)) {
				error(callback, ERROR_PARAM, "kit of " + userId + " cannot log in " + param.getUserId());
				return;
			}
			loggedIn = true;
			success(callback);
		}

		@Override
		public void logout(IWxCallback callback) {
			if (!loggedIn) {
				error(callback, ERROR_NOT_ALLOWED, "not logged in");
				return;
			}
			loggedIn = false;
			success(callback);
		}
	}

	/** A conversation kept in memory. */
	private class Conversation extends YWConversation implements YWConversation.MessageSender, YWConversation.MessageLoader {
		private final String id;
		private final YWConversationType type;
		private final Object body;
		private final List<YWMessage> messages = new ArrayList<YWMessage>();
		/** order of setting top (higher is later), 0 when not top */
		private long topOrder;
		/** order of the last change (higher is later) */
		private long activeOrder;
		private int unreadCount;

		Conversation(String id, YWConversationType type, Object body) {
			this.id = id;
			this.type = type;
			this.body = body;
		}

		@Override
		public String getConversationId() {
			return id;
		}

		@Override
		public YWConversationType getConversationType() {
			return type;
		}

		@Override
		public Object getConversationBody() {
			return body;
		}

		@Override
		public boolean isTop() {
			return topOrder > 0;
		}

		@Override
		public int getUnreadCount() {
			return unreadCount;
		}

		@Override
		public MessageSender getMessageSender() {
			return this;
		}

		@Override
		public MessageLoader getMessageLoader() {
			return this;
		}

		@Override
		public void sendMessage(final YWMessage message, long timeoutSeconds, final IWxCallback callback) {
			if (message == null) {
				error(callback, ERROR_PARAM, "no message");
				return;
			}
			// sent on the main looper, where the life cycle listener may show UI
			post(new Runnable() {
				@Override
				public void run() {
					conversationService.send(Conversation.this, message, callback);
				}
			});
		}

		@Override
		public List<YWMessage> getMessages() {
			synchronized (YWIMKit.this) {
				return new ArrayList<YWMessage>(messages);
			}
		}

		@Override
		public void deleteAllMessage() {
			boolean hadUnread;
			synchronized (YWIMKit.this) {
				hadUnread = unreadCount > 0;
				messages.clear();
				unreadCount = 0;
			}
			conversationService.changed(hadUnread);
		}

		/** removes the system notices; true if unread ones went */
		boolean removeSystemMessages() {
			synchronized (YWIMKit.this) {
				int removedUnread = 0;
				for (int i = messages.size() - 1; i >= 0; i--) {
					if (messages.get(i).isSystemMessage()) {
						messages.remove(i);
						removedUnread++;
					}
				}
				// system notices are the only unread messages there are
				unreadCount = Math.max(0, unreadCount - removedUnread);
				return removedUnread > 0;
			}
		}
	}

	private class ConversationService implements IYWConversationService {
		private final Map<String, Conversation> conversations = new LinkedHashMap<String, Conversation>();
		private final List<IYWConversationUnreadChangeListener> unreadListeners = new ArrayList<IYWConversationUnreadChangeListener>();
		private final List<IYWConversationListener> conversationListeners = new ArrayList<IYWConversationListener>();
		private IYWMessageLifeCycleListener lifeCycleListener;
		private long order;

		private final YWConversationCreater creater = new YWConversationCreater() {
			@Override
			public YWConversation createConversationIfNotExist(String targetUserId) {
				return p2p(targetUserId, appKey);
			}
		};

		/** the one-to-one conversation, made if needed */
		Conversation p2p(String targetUserId, String targetAppKey) {
			String id = targetAppKey + ":" + targetUserId;
			Conversation conversation;
			synchronized (YWIMKit.this) {
				conversation = conversations.get(id);
				if (conversation != null) {
					return conversation;
				}
				conversation = new Conversation(id, YWConversationType.P2P,
						new YWP2PConversationBody(contactManager.getContactProfileInfo(targetUserId, targetAppKey)));
				add(conversation);
			}
			changed(false);
			return conversation;
		}

		private void add(Conversation conversation) {
			conversation.activeOrder = ++order;
			conversations.put(conversation.id, conversation);
		}

		/** tells the listeners, on the main looper, that conversations (and maybe unread counts) changed */
		void changed(final boolean unreadChanged) {
			post(new Runnable() {
				@Override
				public void run() {
					if (unreadChanged) {
						for (IYWConversationUnreadChangeListener listener : new ArrayList<IYWConversationUnreadChangeListener>(unreadListeners)) {
							listener.onUnreadChange();
						}
					}
					for (IYWConversationListener listener : new ArrayList<IYWConversationListener>(conversationListeners)) {
						listener.onItemUpdated();
					}
				}
			});
		}

		void send(Conversation conversation, YWMessage message, IWxCallback callback) {
			// A null from the before-send listener stops the message: it is reported as failed and
			// the callback gets ERROR_NOT_SENT. Otherwise the message is stored in its
			// conversation and reported as sended without being delivered anywhere.
			YWMessage toSend = lifeCycleListener != null ? lifeCycleListener.onMessageLifeBeforeSend(conversation, message) : message;
			if (toSend == null) {
				if (lifeCycleListener != null) {
					lifeCycleListener.onMessageLifeFinishSend(message, YWMessageType.SendState.failed);
				}
				error(callback, ERROR_NOT_SENT, "message stopped before sending");
				return;
			}
			boolean unread = toSend.isSystemMessage();
			synchronized (YWIMKit.this) {
				conversation.messages.add(toSend);
				conversation.activeOrder = ++order;
				if (unread) {
					conversation.unreadCount++;
				}
			}
			if (lifeCycleListener != null) {
				lifeCycleListener.onMessageLifeFinishSend(toSend, YWMessageType.SendState.sended);
			}
			success(callback, toSend);
			changed(unread);
		}

		void remove(String id) {
			boolean hadUnread;
			synchronized (YWIMKit.this) {
				Conversation conversation = conversations.remove(id);
				if (conversation == null) {
					return;
				}
				hadUnread = conversation.unreadCount > 0;
			}
			changed(hadUnread);
		}

		@Override
		public void addTotalUnreadChangeListener(IYWConversationUnreadChangeListener listener) {
			if (listener != null && !unreadListeners.contains(listener)) {
				unreadListeners.add(listener);
			}
		}

		@Override
		public int getAllUnreadCount() {
			synchronized (YWIMKit.this) {
				int count = 0;
				for (Conversation conversation : conversations.values()) {
					count += conversation.unreadCount;
				}
				return count;
			}
		}

		@Override
		public void updateOrCreateCustomConversation(YWCustomConversationUpdateModel model) {
			if (model == null || TextUtils.isEmpty(model.getIdentity())) {
				return;
			}
			String id = "custom:" + model.getIdentity();
			synchronized (YWIMKit.this) {
				Conversation old = conversations.get(id);
				Conversation conversation = new Conversation(id, YWConversationType.Custom, model);
				if (old != null) {
					// same place and top state, new content
					conversation.topOrder = old.topOrder;
				}
				add(conversation);
			}
			changed(false);
		}

		@Override
		public void setMessageLifeCycleListener(IYWMessageLifeCycleListener listener) {
			lifeCycleListener = listener;
		}

		@Override
		public YWConversationCreater getConversationCreater() {
			return creater;
		}

		@Override
		public void addConversationListener(IYWConversationListener listener) {
			if (listener != null && !conversationListeners.contains(listener)) {
				conversationListeners.add(listener);
			}
		}

		@Override
		public List<YWConversation> getConversationList() {
			List<Conversation> list;
			synchronized (YWIMKit.this) {
				list = new ArrayList<Conversation>(conversations.values());
			}
			Collections.sort(list, new Comparator<Conversation>() {
				@Override
				public int compare(Conversation a, Conversation b) {
					if (a.topOrder != b.topOrder) {
						return a.topOrder > b.topOrder ? -1 : 1;
					}
					return a.activeOrder == b.activeOrder ? 0 : (a.activeOrder > b.activeOrder ? -1 : 1);
				}
			});
			return new ArrayList<YWConversation>(list);
		}

		@Override
		public void setTopConversation(YWConversation conversation) {
			synchronized (YWIMKit.this) {
				Conversation held = conversation == null ? null : conversations.get(conversation.getConversationId());
				if (held == null || held.isTop()) {
					return;
				}
				held.topOrder = ++order;
			}
			changed(false);
		}

		@Override
		public void removeTopConversation(YWConversation conversation) {
			synchronized (YWIMKit.this) {
				Conversation held = conversation == null ? null : conversations.get(conversation.getConversationId());
				if (held == null || !held.isTop()) {
					return;
				}
				held.topOrder = 0;
			}
			changed(false);
		}

		@Override
		public YWConversation getTribeConversation(long tribeId) {
			YWTribe tribe = tribeService.getTribe(tribeId);
			if (tribe == null) {
				return null;
			}
			String id = "tribe:" + tribeId;
			Conversation conversation;
			synchronized (YWIMKit.this) {
				conversation = conversations.get(id);
				if (conversation != null) {
					return conversation;
				}
				conversation = new Conversation(id, YWConversationType.Tribe, new YWTribeConversationBody(tribe));
				add(conversation);
			}
			changed(false);
			return conversation;
		}

		@Override
		public YWConversation getConversationByUserId(String targetUserId) {
			synchronized (YWIMKit.this) {
				return conversations.get(appKey + ":" + targetUserId);
			}
		}
	}

	private class TribeService implements IYWTribeService {
		/** the tribes the user is in (this kit's view of each), with their members (shared by all kits) */
		private final Map<Long, YWTribe> tribes = new LinkedHashMap<Long, YWTribe>();
		private final Map<Long, List<YWTribeMember>> members = TRIBE_MEMBERS;
		private final List<IYWTribeChangeListener> listeners = new ArrayList<IYWTribeChangeListener>();

		private List<IYWTribeChangeListener> listeners() {
			return new ArrayList<IYWTribeChangeListener>(listeners);
		}

		private YWTribeMember loginMember(long tribeId) {
			List<YWTribeMember> list = members.get(tribeId);
			if (list != null) {
				for (YWTribeMember member : list) {
					if (member.getUserId().equals(userId)) {
						return member;
					}
				}
			}
			return null;
		}

		@Override
		public YWTribe getTribe(long tribeId) {
			synchronized (YWIMKit.this) {
				return tribes.get(tribeId);
			}
		}

		@Override
		public void addTribeListener(IYWTribeChangeListener listener) {
			if (listener != null && !listeners.contains(listener)) {
				listeners.add(listener);
			}
		}

		@Override
		public void removeTribeListener(IYWTribeChangeListener listener) {
			listeners.remove(listener);
		}

		@Override
		public void getTribeFromServer(IWxCallback callback, long tribeId) {
			YWTribe tribe = getTribe(tribeId);
			if (tribe == null) {
				error(callback, ERROR_NOT_FOUND, "not in tribe " + tribeId);
			} else {
				success(callback, tribe);
			}
		}

		@Override
		public void getMembers(IWxCallback callback, long tribeId) {
			synchronized (YWIMKit.this) {
				List<YWTribeMember> list = tribes.containsKey(tribeId) ? members.get(tribeId) : null;
				if (list == null) {
					error(callback, ERROR_NOT_FOUND, "not in tribe " + tribeId);
				} else {
					success(callback, new ArrayList<YWTribeMember>(list));
				}
			}
		}

		/** the kit is its own server: the same members */
		@Override
		public void getMembersFromServer(IWxCallback callback, long tribeId) {
			getMembers(callback, tribeId);
		}

		@Override
		public void disbandTribe(IWxCallback callback, long tribeId) {
			final YWTribe tribe;
			synchronized (YWIMKit.this) {
				tribe = tribes.get(tribeId);
				if (tribe == null) {
					error(callback, ERROR_NOT_FOUND, "not in tribe " + tribeId);
					return;
				}
				if (tribe.getTribeRole() != YWTribeRole.TRIBE_HOST) {
					error(callback, ERROR_NOT_ALLOWED, "only the host can disband tribe " + tribeId);
					return;
				}
				tribes.remove(tribeId);
				members.remove(tribeId);
			}
			conversationService.remove("tribe:" + tribeId);
			post(new Runnable() {
				@Override
				public void run() {
					for (IYWTribeChangeListener listener : listeners()) {
						listener.onTribeDestroyed(tribe);
					}
				}
			});
			success(callback);
		}

		@Override
		public void exitFromTribe(IWxCallback callback, long tribeId) {
			final YWTribe tribe;
			final YWTribeMember me;
			synchronized (YWIMKit.this) {
				tribe = tribes.get(tribeId);
				me = tribe == null ? null : loginMember(tribeId);
				if (me == null) {
					error(callback, ERROR_NOT_FOUND, "not in tribe " + tribeId);
					return;
				}
				if (me.getTribeRole() == YWTribeRole.TRIBE_HOST.type) {
					error(callback, ERROR_NOT_ALLOWED, "the host cannot leave tribe " + tribeId + ", only disband it");
					return;
				}
				members.get(tribeId).remove(me);
				tribes.remove(tribeId);
				if (members.get(tribeId).isEmpty()) {
					members.remove(tribeId);
				}
			}
			conversationService.remove("tribe:" + tribeId);
			post(new Runnable() {
				@Override
				public void run() {
					for (IYWTribeChangeListener listener : listeners()) {
						listener.onUserQuit(tribe, me);
					}
				}
			});
			success(callback);
		}

		/**
		 * Joins the user to the tribe as an ordinary member, beside the members other kits of the
		 * process joined. A tribe no kit holds yet is taken in with the user as its first member,
		 * named by its id (there is no server to give its name).
		 */
		@Override
		public void joinTribe(IWxCallback callback, long tribeId) {
			final YWTribe tribe;
			final YWTribeMember me;
			synchronized (YWIMKit.this) {
				if (loginMember(tribeId) != null) {
					success(callback, Integer.valueOf(0));
					return;
				}
				List<YWTribeMember> list = members.get(tribeId);
				if (list == null) {
					list = new ArrayList<YWTribeMember>();
				}
				me = new YWTribeMember(userId, appKey, YWTribeRole.TRIBE_MEMBER.type);
				list.add(me);
				tribe = new YWTribe(tribeId, String.valueOf(tribeId), YWTribeType.CHATTING_TRIBE, userId, list);
				tribes.put(tribeId, tribe);
				members.put(tribeId, list);
			}
			post(new Runnable() {
				@Override
				public void run() {
					for (IYWTribeChangeListener listener : listeners()) {
						listener.onUserJoin(tribe, me);
					}
				}
			});
			success(callback, Integer.valueOf(0));
		}

		@Override
		public void getTribesMsgRecSettingsFromServer(List<Long> tribeIds, int timeoutSeconds, IWxCallback callback) {
			ArrayList<YWTribeSettingsModel> settings = new ArrayList<YWTribeSettingsModel>();
			synchronized (YWIMKit.this) {
				if (tribeIds != null) {
					for (Long tribeId : tribeIds) {
						YWTribe tribe = tribeId == null ? null : tribes.get(tribeId);
						if (tribe != null) {
							settings.add(new YWTribeSettingsModel(tribe.getTribeId(), tribe.getMsgRecType()));
						}
					}
				}
			}
			if (settings.isEmpty()) {
				error(callback, ERROR_NOT_FOUND, "not in any of the tribes " + tribeIds);
			} else {
				success(callback, settings);
			}
		}

		private void setMsgRecType(YWTribe tribe, int msgRecType, IWxCallback callback) {
			YWTribe held = tribe == null ? null : getTribe(tribe.getTribeId());
			if (held == null) {
				error(callback, ERROR_NOT_FOUND, "not in the tribe");
				return;
			}
			held.setMsgRecType(msgRecType);
			if (tribe != held) {
				tribe.setMsgRecType(msgRecType);
			}
			success(callback);
		}

		@Override
		public void blockTribe(YWTribe tribe, IWxCallback callback) {
			setMsgRecType(tribe, 0, callback);
		}

		@Override
		public void receiveNotAlertTribeMsg(YWTribe tribe, IWxCallback callback) {
			setMsgRecType(tribe, 1, callback);
		}

		@Override
		public void unblockTribe(YWTribe tribe, IWxCallback callback) {
			setMsgRecType(tribe, 2, callback);
		}

		@Override
		public void clearTribeSystemMessages(long tribeId) {
			Conversation conversation;
			synchronized (YWIMKit.this) {
				conversation = conversationService.conversations.get("tribe:" + tribeId);
			}
			if (conversation != null) {
				conversationService.changed(conversation.removeSystemMessages());
			}
		}

		@Override
		public void expelMember(long tribeId, final YWTribeMember member, IWxCallback callback) {
			final YWTribe tribe;
			synchronized (YWIMKit.this) {
				tribe = tribes.get(tribeId);
				if (tribe == null || member == null) {
					error(callback, ERROR_NOT_FOUND, "not in tribe " + tribeId);
					return;
				}
				if (tribe.getTribeRole() != YWTribeRole.TRIBE_HOST) {
					error(callback, ERROR_NOT_ALLOWED, "only the host can expel members of tribe " + tribeId);
					return;
				}
				if (member.getUserId().equals(userId) || !members.get(tribeId).remove(member)) {
					error(callback, ERROR_NOT_FOUND, member.getUserId() + " cannot be expelled from tribe " + tribeId);
					return;
				}
			}
			post(new Runnable() {
				@Override
				public void run() {
					for (IYWTribeChangeListener listener : listeners()) {
						listener.onUserQuit(tribe, member);
					}
				}
			});
			success(callback);
		}
	}
}
