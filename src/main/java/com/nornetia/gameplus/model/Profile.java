package com.nornetia.gameplus.model;

public class Profile extends User
{
	private String msgcount = "";
	private String sysnoticenum = "";
	private String friendinvitenum = "";

	public String getMsgcount()
	{
		return msgcount;
	}

	public void setMsgcount(String msgcount)
	{
		this.msgcount = msgcount;
	}

	public String getSysnoticenum()
	{
		return sysnoticenum;
	}

	public void setSysnoticenum(String sysnoticenum)
	{
		this.sysnoticenum = sysnoticenum;
	}

	public String getFriendinvitenum()
	{
		return friendinvitenum;
	}

	public void setFriendinvitenum(String friendinvitenum)
	{
		this.friendinvitenum = friendinvitenum;
	}
}
