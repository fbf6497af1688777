package com.quarotec.operators;

/**
 * 用户系统传送给游戏逻辑的用户信息
 * mAccessToken 该token存放验证信息
 * mGameUserId 由用户的唯一ID前部加上前缀生成
 * mNickName 昵称
 * mUserId 用户ID
 * mUserName 用户名
 */
public class UserInfo 
{
	public String mAccessToken;
	public String mGameUserId;
	public String mNickName;
	public String mUserId;
	public String mUserName;
}
