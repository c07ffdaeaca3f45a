/*
 * Turns an incoming workgroup queue-status extension into a QueueUpdateBean and passes it to the
 * subclass through resultBean, after logging both values.
 */
package com.evvirio.vchat.listener;

import com.evvirio.vchat.bean.QueueUpdateBean;
import com.lidroid.xutils.util.LogUtils;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smackx.workgroup.packet.QueueUpdate;

/**
 * QueueUpdate结果回调
 *
 */
public abstract class QueueUpdateLis implements PacketListener {

	@Override
	public void processPacket(Stanza packet) throws SmackException.NotConnectedException {
		QueueUpdate queueUpdate = (QueueUpdate) packet.getExtension(
				"queue-status", "http://jabber.org/protocol/workgroup");
		LogUtils.d("排队人数:" + queueUpdate.getPosition());
		LogUtils.d("当前客户服务时间:" + queueUpdate.getRemaingTime());
		// The bean stores both numbers as strings, built by string concatenation, so position 3
		// and remaining time 120 become "3" and "120".
		QueueUpdateBean qub = new QueueUpdateBean();
		qub.setPosition(queueUpdate.getPosition() + "");
		qub.setRemaingTime(queueUpdate.getRemaingTime() + "");
		resultBean(qub);
	}

	/**
	 * 排队结果回调实体
	 * 
	 * @param qub
	 */
	public abstract void resultBean(QueueUpdateBean qub);
}
