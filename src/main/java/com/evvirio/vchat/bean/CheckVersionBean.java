/*
 * Mutable holder for a version check reply: client IP, error code, resource and version. All are
 * kept as strings with no parsing, so callers must interpret the error code and compare versions
 * themselves.
 */
package com.evvirio.vchat.bean;

public class CheckVersionBean {
	private String client_ip;
	private String errorCode;
	private String resource;
	private String version;

	public String getClient_ip() {
		return client_ip;
	}

	public void setClient_ip(String client_ip) {
		this.client_ip = client_ip;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getResource() {
		return resource;
	}

	public void setResource(String resource) {
		this.resource = resource;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
