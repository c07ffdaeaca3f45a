/*
 * Mutable holder for a server's domain, name and IP, all strings that start null; the getters
 * return what the setters last stored, with no parsing or checks.
 */
package com.evvirio.vchat.bean;

public class AgentAudioServerBean {
	private String domain;
	private String serverName;
	private String serverIP;

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getServerIP() {
		return serverIP;
	}

	public void setServerIP(String serverIP) {
		this.serverIP = serverIP;
	}
}
