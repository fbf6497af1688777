package com.quarotec.sanguo;

/**
 * 全局设置的类,该类封装一些设置
 *
 */ 
public class GlobalSettings
{
	public static String  mHttpServer = "203.0.113.1";
	public static int     mHttpPort   = 8080;
	public static String  mHttpDir    = "/sanguo/";
	public static String  mHttpKdistDir = "/kdist/";
	public static String  mGameServer = "203.0.113.1";
	public static int     mGameServerPort = 1106;
    public static String  mAppVersionFile = "app_version.txt";
    public static String  mAppFilename = "Sanguo";
    public static String  mAppDownloadDir = "/download/";
    public static String  mServerListFile = "serverlist.xml";
	public static int    	  mInnerVersion = 1; // 内部版本号
	
	public static String GetHttpPath()
	{
		return "http://" 
			+ mHttpServer 
			+ ":" 
			+ mHttpPort 
			+ mHttpDir;
	}
}
