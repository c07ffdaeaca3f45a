/*
 * Holds a queue position and a wait time as two ints. The Postion and RemaingTime accessors read
 * and write waitNum and waitTime.
 */
package com.evvirio.vchat.expandjson;

public class joinQueueJson {	
	//排队位置
	private int waitNum;
	private int waitTime;

	public joinQueueJson(int waitNum, int waitTime) {
		super();
		this.waitNum = waitNum;
		this.waitTime = waitTime;
	}

	public int getPostion() {
		return waitNum;
	}

	public void setPostion(int postion) {
		this.waitNum = postion;
	}

	public int getRemaingTime() {
		return waitTime;
	}

	public void setRemaingTime(int remaingTime) {
		this.waitTime = remaingTime;
	}
	
		
}
