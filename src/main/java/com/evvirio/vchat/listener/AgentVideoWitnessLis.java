package com.evvirio.vchat.listener;

import com.evvirio.vchat.bean.AgentVideoWitnessBean;
import com.evvirio.vchat.packet.AgentVideoWitness;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Stanza;

/**
 * AgentVideoWitness结果监听类
 * 
 */
public abstract class AgentVideoWitnessLis implements PacketListener {
	@Override
	public void processPacket(Stanza packet) throws SmackException.NotConnectedException {
		// Register this with a filter that passes only AgentVideoWitness packets. The bean passed
		// on is the one parsed with this packet.
		AgentVideoWitness aWitness = (AgentVideoWitness) packet;
		resutBean(aWitness.getBean());
	}

	/**
	 * AgentVideoWitness结果监听的结果实体
	 * 
	 * @param bean
	 */
	public abstract void resutBean(AgentVideoWitnessBean bean);
}
