package com.alibaba.mobileim.gingko.model.settings;

/**
 * Stand-in for the OpenIM SDK's tribe settings (see com.alibaba.mobileim.YWAPI): a tribe's message
 * receive type.
 */
public class YWTribeSettingsModel {
	private final long tribeId;
	private final int msgRecType;

	public YWTribeSettingsModel(long tribeId, int msgRecType) {
		this.tribeId = tribeId;
		this.msgRecType = msgRecType;
	}

	public long getTribeId() {
		return tribeId;
	}

	public int getMsgRecType() {
		return msgRecType;
	}
}
