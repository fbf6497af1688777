/*
 * Holds the version numbers, verify server and game server entries read from an XML string. parse
 * feeds the string to a SAX parser with an XMLHandler that writes straight into these
 * package-private fields, and dump logs whatever was stored.
 */
package com.quarotec.sanguo;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class ServerList {
	String versionMajor;
	String versionMinor;
	String versionInner;
	
	/**
	 * Created in the constructor so XMLHandler can assign its ip and port in place without
	 * creating it.
	 */
	Server verifyServer;
	Vector<Server> serverList;
	
	public ServerList() {
		channelName = null;
		versionMajor = null;
		versionMinor = null;
		versionInner = null;
		verifyServer = new Server();
		serverList = new Vector<Server>();
	}

	String channelName;
	
	public boolean parse(String xml) {
		boolean ret = false;
		try {
			SAXParserFactory saxParserFactory = SAXParserFactory.newInstance(); //生成解析器工厂
			SAXParser saxParser = saxParserFactory.newSAXParser();  //生成解析器
			saxParser.parse(new ByteArrayInputStream(xml.getBytes()), new XMLHandler(this)); //解析XML并将结果存储在本ServerList中
			// Returns true only if at least one server element was added; version data alone gives
			// false. A parse error or missing attribute also gives false, with fields filled so
			// far kept. Servers are appended, so a second call adds to earlier entries.
			if (serverList.size() != 0) {
				ret = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	public void dump() {
		Log.i(GameView.TAG, "ServerList:");
		Log.i(GameView.TAG, "    Version: major=" + versionMajor + ", minor=" + versionMinor + ", inner=" + versionInner);
		Log.i(GameView.TAG, "    VerifyServer: ip=" + verifyServer.m_ip + ", port=" + verifyServer.m_port);
		Iterator<Server> it = serverList.iterator();
		while (it.hasNext()) {
			Server svr = it.next();
			Log.i(GameView.TAG, "    GameServer: name=" + svr.m_name + ", ip=" + svr.m_ip + ", port=" + svr.m_port);
		}
	}
}
