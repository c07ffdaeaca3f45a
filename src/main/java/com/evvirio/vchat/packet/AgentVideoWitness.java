/*
 * Models the agent video witness result IQ. The nested Provider builds one from an incoming
 * element by copying its reason, param and room-id attributes into a fresh AgentVideoWitnessBean,
 * which listeners then read through getBean. When sent, the IQ carries no attributes or children.
 */
package com.evvirio.vchat.packet;

import com.evvirio.vchat.bean.AgentVideoWitnessBean;
import com.lidroid.xutils.util.LogUtils;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * agent-video-witness 的结果IQ,解析出的 reason / param / room-id 存入本结果的bean
 * 
 */
public class AgentVideoWitness extends IQ {
	/**
	 * Each parsed result keeps its own bean, so a later result does not replace an earlier one.
	 */
	private AgentVideoWitnessBean bean;

	// 返回值的bean
	public AgentVideoWitnessBean getBean() {
		return bean;
	}

	public static final String ELEMENT_NAME = "agentvideowitness-result";
	public static final String NAMESPACE = "http://selmelin.com.cn/xmpp/extend-protocol/fastpath/agent-video-witness";

	public AgentVideoWitness() {
		super(ELEMENT_NAME, NAMESPACE);
	}

	@Override
	protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
		// Writes the child as an empty element, so an outgoing instance serializes to just the
		// element name and namespace.
		xml.setEmptyElement();
		return xml;
	}

	public static class Provider extends IQProvider<AgentVideoWitness> {
		@Override
		public AgentVideoWitness parse(XmlPullParser parser, int initialDepth)
				throws XmlPullParserException, IOException, SmackException {
			AgentVideoWitness aVideoWitness = new AgentVideoWitness();
			AgentVideoWitnessBean bean = aVideoWitness.bean = new AgentVideoWitnessBean();
			// Attributes are read from the element the parser is positioned on, without advancing
			// the parser, and a missing attribute gives null for that bean field.
			bean.setReason(parser.getAttributeValue("", "reason"));
			bean.setParam(parser.getAttributeValue("", "param"));
			bean.setRoomId(parser.getAttributeValue("", "room-id"));

			LogUtils.d("reason::" + parser.getAttributeValue("", "reason"));

			return aVideoWitness;
		}
	}
}
