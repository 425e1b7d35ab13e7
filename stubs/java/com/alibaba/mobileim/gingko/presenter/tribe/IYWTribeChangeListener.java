package com.alibaba.mobileim.gingko.presenter.tribe;

import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeMember;

/**
 * Stand-in for the OpenIM SDK's tribe change listener (see com.alibaba.mobileim.YWAPI): told on
 * the main looper of the tribe changes the app makes.
 */
public interface IYWTribeChangeListener {
	void onInvite(YWTribe tribe, YWTribeMember member);

	void onUserJoin(YWTribe tribe, YWTribeMember member);

	void onUserQuit(YWTribe tribe, YWTribeMember member);

	void onUserRemoved(YWTribe tribe, YWTribeMember member);

	void onTribeDestroyed(YWTribe tribe);

	void onTribeInfoUpdated(YWTribe tribe);

	void onTribeManagerChanged(YWTribe tribe, YWTribeMember member);

	void onTribeRoleChanged(YWTribe tribe, YWTribeMember member);
}
