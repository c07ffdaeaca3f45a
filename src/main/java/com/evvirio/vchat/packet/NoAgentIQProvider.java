/*
 * Handles a join-queue IQ from the workgroup namespace by reporting a no-agent notice with code
 * 1003 to the chat engine, instead of building a packet.
 */
package com.evvirio.vchat.packet;

import com.evvirio.vchat.api.EngineManager;
import com.evvirio.vchat.api.JsonMessage;
import com.lidroid.xutils.util.LogUtils;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Element;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 无坐席时的解析
 * 
 */
public class NoAgentIQProvider extends IQProvider{
	public static final String ELEMENT_NAME = "join-queue";
	public static final String NAMESPACE = "http://jabber.org/protocol/workgroup";
	
	/**
	 * Must be set through setEngineManager before parse runs, because parse dereferences it.
	 */
	private EngineManager engineManager;
	
	public NoAgentIQProvider(){
		
	}

	/* (non-Javadoc)
	 * @see org.jivesoftware.smack.provider.IQProvider#parse(org.xmlpull.v1.XmlPullParser, int)
	 */
	@Override
	public Element parse(XmlPullParser parser, int initialDepth)
			throws XmlPullParserException, IOException, SmackException {
		LogUtils.d("NoAgentIQProvider");
		//当无坐席时，返回type为1003的信息
		String message = "当前无坐席";
		// The message is wrapped as JSON with code 1003 and no extra data, and the two trailing
		// zero values are passed as given.
		engineManager.getVchatEngine().OnMessageNotify(1003, new JsonMessage(1003, message, null).toJson(), 0L, 0L);
		
		// Returns null rather than an element, so the notice is the only effect of parsing.
		return null;
	}
	
	public void setEngineManager(EngineManager engineManager){
		this.engineManager = engineManager;
	}

}
