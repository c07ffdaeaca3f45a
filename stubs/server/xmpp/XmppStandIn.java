/*
 * Stand-in for the securities firm's video-witness XMPP server, which cannot be had here: a minimal
 * XMPP server on 127.0.0.1 that plays the firm's side of the conversation the SDK has — stream and
 * SASL PLAIN login, resource binding, the custom IQs (media-server list, room query), the workgroup
 * join-queue with a queue status, the invitation to a room, the agent's presence in the room and,
 * once the customer asks for the video, the agent's verdict (pass, or fail with the reason its
 * setting gives). A join with no agent logged in gets the no-agent answer (service-unavailable).
 *
 * Start alone: java xmpp.XmppStandIn [port] (default 15222).
 */
package xmpp;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class XmppStandIn {
	static final String WITNESS_NS = "http://selmelin.com.cn/xmpp/extend-protocol/fastpath/agent-video-witness";
	static final String SERVER_LIST_NS = "http://selmelin.com.cn/xmpp/extend-protocol/fastpath/agentaudioserver";
	static final String ROOM_NS = "http://selmelin.com.cn/xmpp/extend-protocol/agentaudioserver";
	static final String WORKGROUP_NS = "http://jabber.org/protocol/workgroup";

	// ---- settings ----
	public volatile boolean agentLoggedIn = true;
	/** the agent's verdict: null passes, otherwise the reason of the fail */
	public volatile String failReason = null;
	/** the agent is busy: a customer stays in the queue and is never invited */
	public volatile boolean agentBusy = false;
	public final String agentName = "agent01";

	/** what happened, for a test to look at: "login", "join", "room", "video", "verdict", "closed" */
	public final List<String> events = new ArrayList<String>();

	private final ServerSocket server;
	private final String host = "127.0.0.1";
	private final ScheduledExecutorService timer = Executors.newScheduledThreadPool(2);
	private final Random random = new Random();

	public XmppStandIn(int port) throws IOException {
		server = new ServerSocket(port, 10, InetAddress.getByName("127.0.0.1"));
	}

	public XmppStandIn start() {
		Thread accept = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Socket s = server.accept();
					new Thread(() -> serve(s), "xmpp-client").start();
				} catch (IOException e) {
					return;
				}
			}
		}, "xmpp-accept");
		accept.setDaemon(true);
		accept.start();
		return this;
	}

	public void stop() throws IOException {
		server.close();
		timer.shutdownNow();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public static void main(String[] args) throws Exception {
		XmppStandIn x = new XmppStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 15222).start();
		System.out.println("XMPP stand-in on 127.0.0.1:" + x.getPort());
	}

	private void event(String e) {
		synchronized (events) {
			events.add(e);
		}
	}

	/** One element of the client's stream. */
	static class Elem {
		String name;
		final Map<String, String> attrs = new LinkedHashMap<String, String>();
		final List<Elem> children = new ArrayList<Elem>();
		String text = "";

		String attr(String key) {
			return attrs.get(key);
		}

		Elem child(String childName) {
			for (Elem c : children) {
				if (c.name.equals(childName) || c.name.endsWith(":" + childName)) {
					return c;
				}
			}
			return null;
		}
	}

	static Elem read(XmlPullParser p) throws Exception {
		Elem e = new Elem();
		e.name = p.getName();
		for (int i = 0; i < p.getAttributeCount(); i++) {
			e.attrs.put(p.getAttributeName(i), p.getAttributeValue(i));
		}
		while (true) {
			int ev = p.next();
			if (ev == XmlPullParser.START_TAG) {
				e.children.add(read(p));
			} else if (ev == XmlPullParser.TEXT) {
				e.text += p.getText();
			} else if (ev == XmlPullParser.END_TAG || ev == XmlPullParser.END_DOCUMENT) {
				return e;
			}
		}
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace("'", "&apos;").replace("\"", "&quot;");
	}

	/** The conversation with one client. */
	private class Session {
		final OutputStream out;
		final String sid = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
		String jid;
		String roomId;
		String room;
		volatile boolean joined;
		volatile boolean closed;

		Session(OutputStream out) {
			this.out = out;
		}

		synchronized void send(String xml) {
			if (closed) {
				return;
			}
			try {
				out.write(xml.getBytes(StandardCharsets.UTF_8));
				out.flush();
			} catch (IOException e) {
				closed = true;
			}
		}

		void later(long ms, Runnable r) {
			timer.schedule(r, ms, TimeUnit.MILLISECONDS);
		}

		void openStream(String features) {
			send("<?xml version='1.0' encoding='UTF-8'?><stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams'"
					+ " id='" + sid + "' from='" + host + "' version='1.0' xml:lang='en'><stream:features>" + features + "</stream:features>");
		}

		void result(Elem iq, String child) {
			send("<iq type='result' id='" + esc(iq.attr("id")) + "' from='" + esc(iq.attr("to") == null ? host : iq.attr("to"))
					+ "' to='" + esc(jid) + "'>" + child + "</iq>");
		}

		void iq(Elem iq) {
			String type = iq.attr("type");
			if (!"get".equals(type) && !"set".equals(type)) {
				return;
			}
			Elem bind = iq.child("bind");
			Elem joinQueue = iq.child("join-queue");
			Elem serverList = iq.child("agentaudioserver-list-request");
			Elem query = iq.child("query");
			if (bind != null) {
				Elem res = bind.child("resource");
				// The bound JID's local part is this session's random id, not the username sent in
				// the SASL auth; a standard XMPP server binds the resource to the account that
				// logged in.
				jid = sid + "@" + host + "/" + (res == null ? "smack" : res.text);
				result(iq, "<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><jid>" + jid + "</jid></bind>");
				event("login");
			} else if (serverList != null) {
				result(iq, "<agentaudioserver-list-request xmlns='" + SERVER_LIST_NS + "'>"
						+ "<agentaudioserver domain='ams-1." + host + "' name='媒体服务器1'><ip>" + host + "</ip></agentaudioserver>"
						+ "</agentaudioserver-list-request>");
			} else if (joinQueue != null) {
				join(iq);
			} else if (query != null && ROOM_NS.equals(query.attr("xmlns"))) {
				event("room");
				final Elem q = query;
				later(100, () -> result(iq, "<query xmlns='" + ROOM_NS + "' mode='" + esc(q.attr("mode")) + "' id='" + esc(q.attr("id"))
						+ "' twowayvideo='true' server-ip='" + host + "' server-port='9901' data-port='9902' callid='1'/>"));
			} else {
				// roster, session and anything else: an empty answer
				Elem first = iq.children.isEmpty() ? null : iq.children.get(0);
				result(iq, first == null || query == null ? "" : "<query xmlns='" + esc(first.attr("xmlns")) + "'/>");
			}
		}

		void join(Elem iq) {
			event("join");
			String workgroup = iq.attr("to");
			if (!agentLoggedIn) {
				send("<iq type='error' id='" + esc(iq.attr("id")) + "' from='" + esc(workgroup) + "' to='" + esc(jid) + "'>"
						+ "<join-queue xmlns='" + WORKGROUP_NS + "'/><error code='503' type='cancel'>"
						+ "<service-unavailable xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></iq>");
				return;
			}
			result(iq, "");
			roomId = String.valueOf(100000 + random.nextInt(900000));
			room = "room" + roomId + "@conference." + host;
			later(300, () -> send("<message from='" + esc(workgroup) + "' to='" + esc(jid) + "'><queue-status xmlns='" + WORKGROUP_NS
					+ "'><position>1</position><time>30</time></queue-status></message>"));
			if (!agentBusy) {
				invite(workgroup, 10);
			}
		}

		/**
		 * The invitation to the room, sent again each second until the customer joins it: the SDK
		 * starts listening for it only after the join-queue answer.
		 */
		void invite(String workgroup, int times) {
			later(500, () -> {
				if (joined || closed || times == 0) {
					return;
				}
				send("<message from='" + room + "' to='" + esc(jid) + "'><x xmlns='http://jabber.org/protocol/muc#user'>"
						+ "<invite from='" + esc(workgroup) + "'/></x><session xmlns='http://jivesoftware.com/protocol/workgroup' id='" + roomId
						+ "'/></message>");
				timer.schedule(() -> invite(workgroup, times - 1), 1000, TimeUnit.MILLISECONDS);
			});
		}

		void presence(Elem p) {
			String to = p.attr("to");
			if ("unavailable".equals(p.attr("type"))) {
				return;
			}
			if (room != null && to != null && to.startsWith(room + "/") && !joined) {
				joined = true;
				// the agent is in the room
				later(200, () -> send("<presence id='JoinConference" + roomId + "' from='" + room + "/" + agentName + "' to='" + esc(jid) + "'/>"));
			}
		}

		void message(Elem m) {
			if (m.child("agentvideowitness-viaserver") != null || hasText(m, "agentvideowitness-viaserver")) {
				event("video");
				later(500, () -> {
					event("verdict");
					send("<iq type='result' id='verdict" + roomId + "' from='" + agentName + "@" + host + "/CoWork' to='" + esc(jid) + "'>"
							+ "<agentvideowitness-result xmlns='" + WITNESS_NS + "' reason='" + esc(failReason == null ? "" : failReason)
							+ "' param='" + (failReason == null) + "' room-id='" + roomId + "'/></iq>");
				});
			}
		}

		boolean hasText(Elem e, String name) {
			for (Elem c : e.children) {
				if (c.name.endsWith(name) || hasText(c, name)) {
					return true;
				}
			}
			return false;
		}
	}

	private void serve(Socket socket) {
		try {
			Session session = new Session(socket.getOutputStream());
			XmlPullParser p = XmlPullParserFactory.newInstance().newPullParser();
			p.setInput(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			int streamDepth = 0;
			boolean authenticated = false;
			for (int ev = p.next(); ev != XmlPullParser.END_DOCUMENT; ev = p.next()) {
				if (ev == XmlPullParser.END_TAG && p.getDepth() <= streamDepth) {
					break;
				}
				if (ev != XmlPullParser.START_TAG) {
					continue;
				}
				if (p.getName().equals("stream:stream") || p.getName().equals("stream")) {
					streamDepth = p.getDepth();
					session.openStream(authenticated
							? "<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/><session xmlns='urn:ietf:params:xml:ns:xmpp-session'/>"
							: "<mechanisms xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><mechanism>PLAIN</mechanism></mechanisms>");
					continue;
				}
				Elem e = read(p);
				switch (e.name) {
					// Every SASL auth element gets success, whatever the mechanism or credentials.
					// A standard XMPP server checks the PLAIN credentials and answers failure when
					// they do not match.
					case "auth":
						authenticated = true;
						session.send("<success xmlns='urn:ietf:params:xml:ns:xmpp-sasl'/>");
						break;
					case "iq":
						session.iq(e);
						break;
					case "presence":
						session.presence(e);
						break;
					case "message":
						session.message(e);
						break;
					default:
						break;
				}
			}
			session.send("</stream:stream>");
			session.closed = true;
			event("closed");
		} catch (Exception e) {
			event("closed");
		} finally {
			try {
				socket.close();
			} catch (IOException ignored) {
			}
		}
	}
}
