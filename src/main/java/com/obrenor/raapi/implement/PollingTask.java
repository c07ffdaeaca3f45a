/*
 * Runs a self-rescheduling poll on the client's handler: each run re-posts itself after the
 * client's interval, then passes any pending item to handleOnTransmit.
 */
package com.obrenor.raapi.implement;

final class PollingTask implements Runnable {
	private ClientForAndroid client;

	PollingTask(ClientForAndroid client) {
		super();
		this.client = client;
	}

	@Override
	public final void run() {
		try {
			client.handler.postDelayed(this, client.interval);
			//不阻塞，在此实现回调
			if (client.pending != null) {
				client.handleOnTransmit(client.pending);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
