/*
 * Sends a version check carrying version, hash and resource attributes, and parses the reply's
 * client-ip, errorCode, resource and version attributes into a CheckVersionBean. The bean is held
 * in a static field, so getBean on any instance returns the result of the latest parse. It returns
 * null until a reply has been parsed.
 */
package com.evvirio.vchat.packet;

import com.evvirio.vchat.bean.CheckVersionBean;
import com.evvirio.vchat.param.CheckVersionParam;
import com.lidroid.xutils.util.LogUtils;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CheckVersion extends IQ {
	private CheckVersionParam param;// param
	public static final String ELEMENT_NAME = "checkVersion";
	public static final String NAMESPACE = "jabbe:iq:checkVersion";

	public CheckVersion(CheckVersionParam param) {
		super(ELEMENT_NAME, NAMESPACE);
		this.param = param;
	}

	public CheckVersion() {
		super(ELEMENT_NAME, NAMESPACE);
	}

	@Override
	protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
		// This is valid only on an instance built with a CheckVersionParam. Null or empty fields
		// are left out, so version "1" alone gives <checkVersion xmlns='jabbe:iq:checkVersion'
		// version='1'/>.
		String version = param.getVersion();
		String hash = param.getHash();
		String resource = param.getResource();
		// if version is not null with ""
		if (version != null && !"".equals(version)) {
			xml.attribute("version", version);
		}
		if (hash != null && !"".equals(hash)) {
			xml.attribute("hash", hash);
		}
		if (resource != null && !"".equals(resource)) {
			xml.attribute("resource", resource);
		}

		xml.setEmptyElement();

		return xml;
	}

	/**
	 * bean
	 */
	private static CheckVersionBean bean;

	public CheckVersionBean getBean() {
		return bean;
	}

	/**
	 * 解析接受的packet的xml
	 */
	public static class Provider extends IQProvider<CheckVersion> {
		@Override
		public CheckVersion parse(XmlPullParser parser, int initialDepth)
				throws XmlPullParserException, IOException, SmackException {
			// The returned IQ has no param, so it can only be read, not serialized through
			// getIQChildElementBuilder.
			CheckVersion checkVersion = new CheckVersion();

			// A new bean replaces the static one on every reply, and a field whose attribute is
			// absent is null.
			bean = new CheckVersionBean();
			bean.setClient_ip(parser.getAttributeValue("", "client-ip"));
			bean.setErrorCode(parser.getAttributeValue("", "errorCode"));
			bean.setResource(parser.getAttributeValue("", "resource"));
			bean.setVersion(parser.getAttributeValue("", "version"));

			LogUtils.d("bean.getClient_ip()::" + bean.getClient_ip());

			return checkVersion;
		}
	}
}
