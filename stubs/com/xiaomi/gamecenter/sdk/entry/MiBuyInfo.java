/*
 * Stand-in for the Xiaomi game-center SDK's order: the game's order id, its user info and the
 * amount.
 */
package com.xiaomi.gamecenter.sdk.entry;

public class MiBuyInfo {
	private String _cpOrderId;
	private String _cpUserInfo;
	private int _amount;

	public void setCpOrderId(String cpOrderId) {
		_cpOrderId = cpOrderId;
	}

	public void setCpUserInfo(String cpUserInfo) {
		_cpUserInfo = cpUserInfo;
	}

	public void setAmount(int amount) {
		_amount = amount;
	}

	public String toString() {
		return "order " + _cpOrderId + " (" + _cpUserInfo + ") amount " + _amount;
	}
}
