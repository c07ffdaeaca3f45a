/*
 * Keeps one manager per XMPP connection that listens for video witness results and queue status
 * stanzas, and forwards each to whichever callback is set at that moment. getInstanceFor creates
 * and registers a manager on first use. reSet unregisters both listeners and drops the map entry,
 * so the next getInstanceFor builds a fresh one.
 */
package com.evvirio.vchat.api;

import com.evvirio.vchat.bean.AgentVideoWitnessBean;
import com.evvirio.vchat.bean.QueueUpdateBean;
import com.evvirio.vchat.listener.AgentVideoWitnessLis;
import com.evvirio.vchat.listener.QueueUpdateLis;
import com.evvirio.vchat.packet.AgentVideoWitness;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaExtensionFilter;
import org.jivesoftware.smack.filter.StanzaTypeFilter;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * 每个连接一个：在连接上注册见证结果与排队更新的监听，把结果交给设置的回调
 */
public class BeanManager {
	/**
	 * Guarded by the class lock, which both getInstanceFor and reSet take.
	 */
	private static final Map<XMPPConnection, BeanManager> instances = new WeakHashMap<XMPPConnection, BeanManager>();

	private final XMPPConnection connection;
	private AgentResultLis agentResultLis;
	private QueueUpdateResultLis queueUpdateResultLis;

	private final AgentVideoWitnessLis witnessLis = new AgentVideoWitnessLis() {
		@Override
		public void resutBean(AgentVideoWitnessBean bean) {
			// With no callback set, the result is dropped, not queued.
			if (agentResultLis != null) {
				// parseBoolean gives true only for "true" in any letter case; null or any other
				// text gives false.
				agentResultLis.agentResult(bean.getReason(), Boolean.parseBoolean(bean.getParam()));
			}
		}
	};

	private final QueueUpdateLis queueLis = new QueueUpdateLis() {
		@Override
		public void resultBean(QueueUpdateBean qub) {
			if (queueUpdateResultLis != null) {
				// Both strings must be decimal integers, e.g. "3" and "120" give (3, 120);
				// otherwise parseInt throws inside the listener.
				queueUpdateResultLis.queueUpdateResult(Integer.parseInt(qub.getPosition()), Integer.parseInt(qub.getRemaingTime()));
			}
		}
	};

	private BeanManager(XMPPConnection connection) {
		this.connection = connection;
		// Async listeners run off the caller's thread, so callbacks may arrive on a connection
		// thread rather than the UI thread.
		connection.addAsyncStanzaListener(witnessLis, new StanzaTypeFilter(AgentVideoWitness.class));
		// Matches stanzas that carry a queue-status extension in the workgroup namespace.
		connection.addAsyncStanzaListener(queueLis, new StanzaExtensionFilter("queue-status", "http://jabber.org/protocol/workgroup"));
	}

	public static synchronized BeanManager getInstanceFor(XMPPConnection connection) {
		BeanManager manager = instances.get(connection);
		if (manager == null) {
			manager = new BeanManager(connection);
			instances.put(connection, manager);
		}
		return manager;
	}

	public void setAgentResultLis(AgentResultLis agentResultLis) {
		this.agentResultLis = agentResultLis;
	}

	public void setQueueUpdateResultLis(QueueUpdateResultLis queueUpdateResultLis) {
		this.queueUpdateResultLis = queueUpdateResultLis;
	}

	/**
	 * 移除监听与本连接的实例
	 */
	public void reSet() {
		connection.removeAsyncStanzaListener(witnessLis);
		connection.removeAsyncStanzaListener(queueLis);
		synchronized (BeanManager.class) {
			instances.remove(connection);
		}
	}

	public interface AgentResultLis {
		void agentResult(String reason, boolean param);
	}

	public interface QueueUpdateResultLis {
		void queueUpdateResult(int position, int remaingTime);
	}
}
