/*
 * Holds one server's name, IP, port text, id and state; a new instance starts with null strings
 * and zeros.
 */
package com.quarotec.sanguo;

class Server {
	public String m_name;
	public String m_ip;
	public String m_port;
	public int m_id;
	public int m_state;

	public Server() {
		m_name = null;
		m_ip = null;
		m_port = null;
		m_id = 0;
		m_state = 0;
	}
}
