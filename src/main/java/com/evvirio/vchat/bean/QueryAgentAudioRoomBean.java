/*
 * Mutable holder for a room query reply with mode, id, two-way video flag, server IP, server and
 * data ports, and call id.
 */
package com.evvirio.vchat.bean;

public class QueryAgentAudioRoomBean {
	private String mode;
	private String id;
	private String twowayvideo;
	private String server_ip;
	/**
	 * The ports and the video flag stay strings, so callers must parse them; a null or non-numeric
	 * port is not caught here.
	 */
	private String server_port;
	private String data_port;
	private String callid;

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTwowayvideo() {
		return twowayvideo;
	}

	public void setTwowayvideo(String twowayvideo) {
		this.twowayvideo = twowayvideo;
	}

	public String getServer_ip() {
		return server_ip;
	}

	public void setServer_ip(String server_ip) {
		this.server_ip = server_ip;
	}

	public String getServer_port() {
		return server_port;
	}

	public void setServer_port(String server_port) {
		this.server_port = server_port;
	}

	public String getData_port() {
		return data_port;
	}

	public void setData_port(String data_port) {
		this.data_port = data_port;
	}

	public String getCallid() {
		return callid;
	}

	public void setCallid(String callid) {
		this.callid = callid;
	}
}
