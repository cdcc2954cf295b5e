/*
 * Stand-in for the Xiaomi game-center SDK's signed-in account.
 */
package com.xiaomi.gamecenter.sdk.entry;

public class MiAccountInfo {
	private final String _uid;
	private final String _sessionId;

	public MiAccountInfo(String uid, String sessionId) {
		_uid = uid;
		_sessionId = sessionId;
	}

	public String getUid() {
		return _uid;
	}

	public String getSessionId() {
		return _sessionId;
	}
}
