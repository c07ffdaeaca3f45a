/*
 * Immutable room query request of nine strings, from mode and id through the video settings to the
 * client version, each returned as given.
 */
package com.evvirio.vchat.param;

public class QueryAgentAudioRoomParam {
	private final String mode;
	private final String id;
	private final String record;
	private final String ip;
	private final String twowayvideo;
	private final String role;
	private final String videodesc;
	private final String videotype;
	private final String client_version;

	/**
	 * All nine arguments are strings, so the compiler cannot catch a swapped pair; match this
	 * order at every call, e.g. role comes sixth and videodesc seventh.
	 */
	public QueryAgentAudioRoomParam(String mode, String id, String record, String ip, String twowayvideo, String role, String videodesc, String videotype, String client_version) {
		this.mode = mode;
		this.id = id;
		this.record = record;
		this.ip = ip;
		this.twowayvideo = twowayvideo;
		this.role = role;
		this.videodesc = videodesc;
		this.videotype = videotype;
		this.client_version = client_version;
	}

	public String getMode() {
		return mode;
	}

	public String getId() {
		return id;
	}

	public String getRecord() {
		return record;
	}

	public String getIp() {
		return ip;
	}

	public String getTwowayvideo() {
		return twowayvideo;
	}

	public String getRole() {
		return role;
	}

	public String getVideodesc() {
		return videodesc;
	}

	public String getVideotype() {
		return videotype;
	}

	public String getClient_version() {
		return client_version;
	}
}
