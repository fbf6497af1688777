/*
 * Parses INI-style text into a map from section name to key/value map, and answers lookups by
 * section and key. Parse may be called again, and a section with the same name replaces the
 * earlier one. Within a section the last duplicate key wins. Lines before the first valid header
 * are dropped.
 */
package com.quarotec.sanguo;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.TreeMap;

/**
 * 该类封装配置文件的功能，配置文件样式如下：
 * [section_name]
 * Item Name = Item Value
 * 该每项配置由字符串组成
 */ 
public class Config
{
	private TreeMap<String, TreeMap<String, String>> mDatas = new TreeMap<String, TreeMap<String, String>>();
	
	/**
	 * 传递配置字符串内容，解析后会保存起来以便后期读取
	 * @param data 配置字符串
	 */ 
	public void Parse ( String data )
	{
		//解析数据
		BufferedReader reader = new BufferedReader(new StringReader(data));
		String section_name = null;
		TreeMap<String, String> section_content = null;
		try
		{
			// At end of input readLine returns null and trim() throws, which ends the loop; the
			// catch swallows it and finally stores the last section. Empty input therefore stores
			// nothing.
			String line = reader.readLine().trim();
			while ( null != line )
			{
				// A header needs a '[' and no '=': for example, "[net]" is a header, but "a=[1]"
				// is read as a key line.
				boolean bSection = -1 != line.indexOf('[', 0) && -1 == line.indexOf('=');
				if ( bSection ) //区段行
				{
					// a new section start. save the former section.
					if ( null != section_name && null != section_content )
				    {
						mDatas.put( section_name, section_content );
				    }
					// A header with no ']' leaves section_name null, so key lines are skipped
					// until the next valid header.
					section_content = null;
					section_name = parseSecName( line );
					if ( null != section_name )
					{
						section_content = new TreeMap<String, String>();
					}
				}
				else
				{
					if ( null != section_content )
					{
						parseSecContent(line, section_content);
					}
				}
				
				line = reader.readLine().trim();
			}
		}
		catch (Exception e)
		{
			// 读到末尾时readLine返回null，在此结束解析
		}
		finally
		{
			if ( null != section_name && null != section_content )
			{
			    mDatas.put( section_name, section_content );
			}
		}
	}
	
	private String parseSecName( String line )
	{
		String section_name = null;
		int index = line.indexOf('[', 0);
		if( index != -1 ) //找到起始标记
		{
			int sec = line.indexOf(']', index);
			if( sec != -1 ) //找到结束标记
			{
				// Text between the first '[' and the next ']' is trimmed: "  [ main ] x" gives
				// "main".
				section_name = line.substring(index+1, sec).trim();
			}
		}
		
		return section_name;
	}
	
	private void parseSecContent( String line, TreeMap<String, String> content )
	{
		// Splits at the first '=', so "url = a=b" stores key "url" with value "a=b". Lines without
		// '=' are ignored.
		int index = line.indexOf('=');
		if ( -1 != index )
		{
			String name = line.substring(0, index).trim();
			String value = line.substring(index+1).trim();
			content.put(name, value);
		}
	}

	/**
	 * Returns null when either the section or the key is absent.
	 */
	String GetValue(String strSection, String key)
	{
		TreeMap<String, String> section_content = mDatas.get(strSection);
		if ( null == section_content )
		{
			return null;
		}
		else
		{
			return section_content.get(key);
		}
	}
}
