/*
 * SAX callback that fills a ServerList during parsing. Version, verifyserver and server elements
 * are matched by qualified name and their attributes copied into that list's fields; any other
 * element is passed over.
 */
package com.quarotec.sanguo;

import java.io.StringReader;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class XMLHandler extends DefaultHandler {
	private ServerList serverList;

	public XMLHandler(ServerList serverList) {
		this.serverList = serverList;
	}
    /**
     * Throwing aborts the whole parse, and ServerList.parse then catches the exception and returns
     * false.
     */
    private void AssertValue(String prefix, String value) throws SAXException {        
        if (value == null)
        	throw new SAXException(prefix + " is null.");
    }
	private void parseVersion(Attributes ats) throws SAXException {
		// Each value is stored before it is checked, so a missing attribute leaves null in that
		// field when parsing stops.
		serverList.versionMajor = ats.getValue("major");
		AssertValue("major", serverList.versionMajor);
		serverList.versionMinor = ats.getValue("minor");
		AssertValue("minor", serverList.versionMinor);
		serverList.versionInner= ats.getValue("inner");
		AssertValue("inner", serverList.versionInner);
    }
	private void parseVerifyServer(Attributes ats) throws SAXException { 
		serverList.verifyServer.m_ip = ats.getValue("ip");
		AssertValue("verify server ip", serverList.verifyServer.m_ip);
		serverList.verifyServer.m_port = ats.getValue("port");
		AssertValue("verify server port", serverList.verifyServer.m_port);
	}
	private void parseGameServer(Attributes ats) throws SAXException {
		// The entry is added only after all five attributes are present. gsid and state must be
		// decimal integers, otherwise Integer.valueOf throws NumberFormatException, which also
		// ends the parse. A repeated server element adds another entry.
		Server svr = new Server();
		svr.m_name = ats.getValue("name");
		AssertValue("game server name", svr.m_name);
		svr.m_ip = ats.getValue("ip");
		AssertValue("game server " + svr.m_name + "'s ip", svr.m_ip);
		svr.m_port = ats.getValue("port");
		AssertValue("game server " + svr.m_name + "'s port", svr.m_port);
		String str = ats.getValue("gsid");
		AssertValue("game server " + svr.m_name + "'s gsid", str);
		svr.m_id = Integer.valueOf(str);
		str = ats.getValue("state");
		AssertValue("game server " + svr.m_name + "'s state", str);
		svr.m_state = Integer.valueOf(str);
		serverList.serverList.add(svr);
	}

	// 不解析外部实体
	@Override
	public InputSource resolveEntity(String publicId, String systemId) {
		// Every external entity resolves to empty input, so nothing is read and its reference
		// expands to nothing.
		return new InputSource(new StringReader(""));
	}
		
	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts)
			throws SAXException { // 开始解析节点
		super.startElement(uri, localName, qName, atts);
		// Names are compared exactly, case included; a later version or verifyserver element
		// overwrites the earlier values.
		if (qName.equals("version")) {
			parseVersion(atts);
		} else if (qName.equals("verifyserver")) {
			parseVerifyServer(atts);
		} else if (qName.equals("server")) {
			parseGameServer(atts);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException { // 结束解析节点
		super.endElement(uri, localName, qName);
	}
}
