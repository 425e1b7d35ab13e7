package com.alibaba.mobileim.tribe;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeMember;
import com.alibaba.mobileim.gingko.presenter.tribe.IYWTribeChangeListener;

import java.util.List;

/**
 * Stand-in for the OpenIM SDK's tribe service (see com.alibaba.mobileim.YWAPI;
 * com.alibaba.mobileim.YWIMKit implements it in memory). The callbacks' result[0] is a
 * List&lt;YWTribeMember&gt;, a YWTribe, an ArrayList&lt;YWTribeSettingsModel&gt; or an Integer (0 for a
 * join that succeeded).
 */
public interface IYWTribeService {
	/** the tribe, if the user is in it, else null */
	YWTribe getTribe(long tribeId);

	void addTribeListener(IYWTribeChangeListener listener);

	void removeTribeListener(IYWTribeChangeListener listener);

	void getTribeFromServer(IWxCallback callback, long tribeId);

	void getMembers(IWxCallback callback, long tribeId);

	void getMembersFromServer(IWxCallback callback, long tribeId);

	void disbandTribe(IWxCallback callback, long tribeId);

	void exitFromTribe(IWxCallback callback, long tribeId);

	void joinTribe(IWxCallback callback, long tribeId);

	void getTribesMsgRecSettingsFromServer(List<Long> tribeIds, int timeoutSeconds, IWxCallback callback);

	/** receive no messages of the tribe */
	void blockTribe(YWTribe tribe, IWxCallback callback);

	/** receive the tribe's messages without reminding */
	void receiveNotAlertTribeMsg(YWTribe tribe, IWxCallback callback);

	/** receive and remind */
	void unblockTribe(YWTribe tribe, IWxCallback callback);

	/** removes the system notices from the tribe's conversation */
	void clearTribeSystemMessages(long tribeId);

	void expelMember(long tribeId, YWTribeMember member, IWxCallback callback);
}
