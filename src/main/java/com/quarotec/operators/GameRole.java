/*
 * Plain mutable record of a player's role and its server, with public fields.
 */
package com.quarotec.operators;

public class GameRole 
{
	public int serverId;
	public String serverName;
	public int id;
	public String name;
	public int level;
	public int vip;
	public int yuanbao;
	public String guildName;
}
