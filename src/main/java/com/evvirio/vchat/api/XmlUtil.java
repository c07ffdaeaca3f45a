/*
 * Turns customer XML into form fields, and passes the same XML unchanged into message bodies.
 */
package com.evvirio.vchat.api;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.StringReader;

/**
 * 客户信息XML的处理
 */
public class XmlUtil {

	/**
	 * 把&lt;param&gt;下的每个子元素作为文本字段加入表单，表单中已有的字段不再加入
	 */
	public static void loadCustomerInfoToForm(String customerXml, ExpandForm form) {
		try {
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(new StringReader(customerXml));
			// The root is depth 1 and its children are depth 2; only depth-2 elements become
			// fields, whatever the root is named, e.g. <param><a>x</a><c/></param> adds a="x" and
			// c="".
			int depth = 0;
			String name = null;
			StringBuilder text = new StringBuilder();
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG) {
					depth++;
					if (depth == 2) {
						name = parser.getName();
						text.setLength(0);
					}
				} else if (event == XmlPullParser.TEXT && depth == 2) {
					text.append(parser.getText());
				} else if (event == XmlPullParser.END_TAG) {
					// A name already in the form, including an earlier duplicate, keeps its first
					// value.
					if (depth == 2 && form.getField(name) == null) {
						form.addDefaultField(name, text.toString());
					}
					depth--;
				}
			}
		} catch (Exception e) {
			// Any parse error, or null input, surfaces as an IllegalArgumentException that carries
			// the XML.
			throw new IllegalArgumentException("客户信息格式错误:" + customerXml, e);
		}
	}

	/**
	 * 放入消息体的客户信息（已转义&amp;，原样放入）
	 */
	public static String getNewString(String customerXml) {
		return customerXml;
	}
}
