/*
 * Immutable version check request of version, hash and resource, all strings set once in the
 * constructor and returned as given.
 */
package com.evvirio.vchat.param;

public class CheckVersionParam {
	private final String version;
	private final String hash;
	private final String resource;

	public CheckVersionParam(String version, String hash, String resource) {
		this.version = version;
		this.hash = hash;
		this.resource = resource;
	}

	public String getVersion() {
		return version;
	}

	public String getHash() {
		return hash;
	}

	public String getResource() {
		return resource;
	}
}
