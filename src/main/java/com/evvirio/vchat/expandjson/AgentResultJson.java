/*
 * Has only a constructor and no accessors, so its four fields are read only through reflection,
 * such as JSON serialization by field name.
 */
package com.evvirio.vchat.expandjson;

/**
 * 坐席见证结果
 */
public class AgentResultJson {
	private String roomId;
	private String agentId;
	private boolean pass;
	private String reason;

	public AgentResultJson(String roomId, String agentId, boolean pass, String reason) {
		this.roomId = roomId;
		this.agentId = agentId;
		this.pass = pass;
		this.reason = reason;
	}
}
