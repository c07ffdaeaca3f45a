/*
 * Requests the list of agent audio servers and parses the reply. The outgoing IQ is built from an
 * AgentAudioServerParam and carries only its non-empty fields as attributes. The Provider walks
 * the reply and collects one AgentAudioServerBean per agentaudioserver element into a static list,
 * which every instance returns from getAgentaudioServers. Because that list is shared and cleared
 * at the start of each parse, a caller holding it sees its contents replaced by the next reply.
 */
package com.evvirio.vchat.packet;

import com.evvirio.vchat.bean.AgentAudioServerBean;
import com.evvirio.vchat.param.AgentAudioServerParam;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 请求 agentaudioserver 列表,返回的服务器信息(domain、name、ip)解析后存入静态列表
 */
public class AgentaudioServer extends IQ {
	// 服务器关键所需参数的实例
	private AgentAudioServerParam agentaudioServerParam;

	public AgentaudioServer() {
		super(ELEMENT_NAME, NAMESPACE);
	}

	public AgentaudioServer(AgentAudioServerParam agentaudioServerParam) {
		super(ELEMENT_NAME, NAMESPACE);
		this.agentaudioServerParam = agentaudioServerParam;
	}

	public static final String ELEMENT_NAME = "agentaudioserver-list-request";
	public static final String NAMESPACE = "http://selmelin.com.cn/xmpp/extend-protocol/fastpath/agentaudioserver";

	@Override
	protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
		// Works only on an instance built with the param constructor; for example, room-jid "r"
		// with everything else null gives <agentaudioserver-list-request xmlns='...'
		// room-jid='r'/>.
		String roomJid = agentaudioServerParam.getRoomJid();
		String questionEX = agentaudioServerParam.getQuestionEX();
		String version = agentaudioServerParam.getVersion();
		String externalVideoProxy = agentaudioServerParam
				.getExternalVideoProxy();
		// if roomJid is not null with ""
		if (roomJid != null && !"".equals(roomJid)) {
			xml.attribute("room-jid", roomJid);
		}
		if (questionEX != null && !"".equals(questionEX)) {
			xml.attribute("question-ex", questionEX);
		}
		if (version != null && !"".equals(version)) {
			xml.attribute("version", version);
		}

		if (externalVideoProxy != null && !"".equals(externalVideoProxy)) {
			xml.attribute("external-video-proxy", externalVideoProxy);
		}
		xml.setEmptyElement();

		return xml;
	}

	/**
	 * 返回的结果
	 */
	private static List<AgentAudioServerBean> agentaudioServers = new ArrayList<AgentAudioServerBean>();

	/**
	 * Returns the shared static list itself rather than a copy, so it reflects the most recently
	 * parsed reply no matter which instance is asked.
	 */
	public List<AgentAudioServerBean> getAgentaudioServers() {
		return agentaudioServers;
	}

	/**
	 * 解析接受的packet的xml
	 */
	public static class Provider extends IQProvider<AgentaudioServer> {
		@Override
		public AgentaudioServer parse(XmlPullParser parser, int initialDepth)
				throws XmlPullParserException, IOException, SmackException {
			AgentaudioServer agentaudioServer = new AgentaudioServer();

			// Empties the shared list before filling it, so servers from an earlier reply do not
			// accumulate.
			if (agentaudioServers.size() > 0) {
				agentaudioServers.removeAll(agentaudioServers);
			}

			AgentAudioServerBean bean = null;
			boolean done = false;
			while (!done) {
				int eventType = parser.next();
				String elementName = parser.getName();
				if (eventType == XmlPullParser.START_TAG
						&& "agentaudioserver".equals(elementName)) {
					bean = new AgentAudioServerBean();
					bean.setDomain(parser.getAttributeValue("", "domain"));
					bean.setServerName(parser.getAttributeValue("", "name"));
					// 加入对象
					agentaudioServers.add(bean);
				} else if (eventType == XmlPullParser.START_TAG
						&& "ip".equals(elementName)) {
					// The ip text goes to the bean created most recently, so each ip attaches to
					// the agentaudioserver element that precedes it, and a second ip inside the
					// same server overwrites the first.
					bean.setServerIP(parser.nextText());
				} else if (eventType == XmlPullParser.END_TAG
						&& ELEMENT_NAME.equals(elementName)) {
					done = true;
				}
			}
			return agentaudioServer;
		}
	}
}
