/*
 * Queries an agent audio chat room. An instance built from a QueryAgentAudioRoomParam serializes
 * as a query element whose attributes are the param's non-empty fields, and the Provider reads the
 * reply's attributes into a QueryAgentAudioRoomBean. That bean lives in a static field, so getBean
 * on any instance, including the one sent, returns the latest parsed reply, or null before any
 * reply has been parsed.
 */
package com.evvirio.vchat.packet;

import com.evvirio.vchat.bean.QueryAgentAudioRoomBean;
import com.evvirio.vchat.param.QueryAgentAudioRoomParam;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@SuppressWarnings("unused")
public class QueryAgentAudioChatRoom extends IQ {
	/**
	 * Shared by all instances and replaced on every parse.
	 */
	private static QueryAgentAudioRoomBean bean;
	private QueryAgentAudioRoomParam param;

	public QueryAgentAudioChatRoom(QueryAgentAudioRoomParam param) {
		super(ELEMENT_NAME, NAMESPACE);
		this.param = param;
	}

	// 返回值的bean
	public QueryAgentAudioRoomBean getBean() {
		return bean;
	}

	/**
	 * Used by the Provider for parsed replies; such an instance has no param and cannot be
	 * serialized.
	 */
	public QueryAgentAudioChatRoom() {
		super(ELEMENT_NAME, NAMESPACE);

	}

	public static final String ELEMENT_NAME = "query";
	public static final String NAMESPACE = "http://selmelin.com.cn/xmpp/extend-protocol/agentaudioserver";

	@Override
	protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
		// This needs the param constructor. Each field becomes an attribute only when non-null and
		// non-empty, and client_version is written as client-version. For example, mode "a" and id
		// "7" give <query xmlns='...' mode='a' id='7'/>.
		String mode = param.getMode();
		String id = param.getId();
		String record = param.getRecord();
		String ip = param.getIp();
		String twowayvideo = param.getTwowayvideo();
		String role = param.getRole();
		String videodesc = param.getVideodesc();
		String videotype = param.getVideotype();
		String client_version = param.getClient_version();

		if (mode != null && !"".equals(mode)) {
			xml.attribute("mode", mode);
		}

		if (id != null && !"".equals(id)) {
			xml.attribute("id", id);
		}

		if (record != null && !"".equals(record)) {
			xml.attribute("record", record);
		}

		if (ip != null && !"".equals(ip)) {
			xml.attribute("ip", ip);
		}

		if (twowayvideo != null && !"".equals(twowayvideo)) {
			xml.attribute("twowayvideo", twowayvideo);
		}

		if (role != null && !"".equals(role)) {
			xml.attribute("role", role);
		}

		if (videodesc != null && !"".equals(videodesc)) {
			xml.attribute("videodesc", videodesc);
		}

		if (videotype != null && !"".equals(videotype)) {
			xml.attribute("videotype", videotype);
		}

		if (client_version != null && !"".equals(client_version)) {
			xml.attribute("client-version", client_version);
		}
		xml.setEmptyElement();

		return xml;
	}

	/**
	 * 解析接受的packet的xml
	 */
	public static class Provider extends IQProvider<QueryAgentAudioChatRoom> {
		@Override
		public QueryAgentAudioChatRoom parse(XmlPullParser parser,
				int initialDepth) throws XmlPullParserException, IOException,
				SmackException {

			// Attributes are read from the current query element without advancing the parser.
			QueryAgentAudioChatRoom qaacr = new QueryAgentAudioChatRoom();

			// The reply is read with its own set of names. Mode, id and twowayvideo use the same
			// attribute names as the request, while server-ip, server-port, data-port and callid
			// appear only here and map to underscored setters. Absent attributes give null.
			bean = new QueryAgentAudioRoomBean();
			bean.setMode(parser.getAttributeValue("", "mode"));
			bean.setId(parser.getAttributeValue("", "id"));
			bean.setTwowayvideo(parser.getAttributeValue("", "twowayvideo"));
			bean.setServer_ip(parser.getAttributeValue("", "server-ip"));
			bean.setServer_port(parser.getAttributeValue("", "server-port"));
			bean.setData_port(parser.getAttributeValue("", "data-port"));
			bean.setCallid(parser.getAttributeValue("", "callid"));
			return qaacr;
		}
	}
}
