/*
 * Queue position and remaining time as strings; BeanManager parses both with Integer.parseInt, so
 * they must be decimal integers to reach its callback.
 */
package com.evvirio.vchat.bean;

public class QueueUpdateBean {
	private String position;
	private String remaingTime;

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getRemaingTime() {
		return remaingTime;
	}

	public void setRemaingTime(String remaingTime) {
		this.remaingTime = remaingTime;
	}
}
