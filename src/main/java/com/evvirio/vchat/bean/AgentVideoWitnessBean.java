/*
 * Mutable witness result with a reason, a param and a room id; BeanManager passes the reason on
 * and reads param as a boolean, which is true only for "true".
 */
package com.evvirio.vchat.bean;

public class AgentVideoWitnessBean {
	private String reason;
	private String param;
	private String roomId;

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getParam() {
		return param;
	}

	public void setParam(String param) {
		this.param = param;
	}

	public String getRoomId() {
		return roomId;
	}

	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}
}
