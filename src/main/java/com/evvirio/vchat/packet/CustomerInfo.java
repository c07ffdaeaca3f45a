/*
 * Builds an outgoing packet extension holding a room id and customer info text, serialized by hand
 * in toXML.
 */
package com.evvirio.vchat.packet;

import com.evvirio.vchat.api.XmlUtil;

import org.jivesoftware.smack.packet.PacketExtension;

public class CustomerInfo implements PacketExtension {
	public static final String ELEMENT_NAME = "agentvideowitness-customer-info";
	public static final String NAMESPACE = "http://selmelin.com.cn/xmpp/extend-protocol/fastpath/agent-video-witness";
	private String roomId;
	private String customerInfo;

	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}

	public void setCustomerInfo(String customerInfo) {
		this.customerInfo = customerInfo;
	}

	@Override
	public String getElementName() {
		return ELEMENT_NAME;
	}

	@Override
	public CharSequence toXML() {
		StringBuilder buf = new StringBuilder();
		// The namespace is written with a trailing space, so with roomId "r" the opening tag reads
		// <agentvideowitness-customer-info xmlns="..."  room-id="r"> with two spaces. A null or
		// empty roomId leaves the attribute out.
		buf.append("<" + ELEMENT_NAME + " " + "xmlns="
				+ "\""
				+ NAMESPACE
				+ "\" ");


		if (roomId != null && !"".equals(roomId)) {
			buf.append(" room-id=\"" + roomId + "\"");
		}
		buf.append(">");

		if (customerInfo != null && !"".equals(customerInfo)) {
			// 经XmlUtil转换后再追加
			String newStr = XmlUtil.getNewString(customerInfo);
			buf.append(newStr);
		}
		// The closing tag is always written, so with no customer info the element is empty but not
		// self-closing.
		buf.append("</" + ELEMENT_NAME + ">");
		return buf;
	}

	@Override
	public String getNamespace() {
		return NAMESPACE;
	}

}
