/*
 * Immutable request values for an audio server query: room JID, question text, version and
 * external video proxy. All four constructor arguments are strings, so swapping two still
 * compiles; keep the order.
 */
package com.evvirio.vchat.param;

public class AgentAudioServerParam {
	private final String roomJid;
	private final String questionEX;
	private final String version;
	private final String externalVideoProxy;

	public AgentAudioServerParam(String roomJid, String questionEX, String version, String externalVideoProxy) {
		this.roomJid = roomJid;
		this.questionEX = questionEX;
		this.version = version;
		this.externalVideoProxy = externalVideoProxy;
	}

	public String getRoomJid() {
		return roomJid;
	}

	public String getQuestionEX() {
		return questionEX;
	}

	public String getVersion() {
		return version;
	}

	public String getExternalVideoProxy() {
		return externalVideoProxy;
	}
}
