/*
 * Plain holder for a guest account's guest id, session id and user name; each field starts as an
 * empty string, so getters return empty rather than null until a setter runs.
 */
package com.nornetia.gameplus.model;

public class GuestUser
{
	private String guestid = "";
	private String sid = "";
	private String username = "";

	public String getGuestid()
	{
		return guestid;
	}

	public void setGuestid(String guestid)
	{
		this.guestid = guestid;
	}

	public String getSid()
	{
		return sid;
	}

	public void setSid(String sid)
	{
		this.sid = sid;
	}

	public String getUsername()
	{
		return username;
	}

	public void setUsername(String username)
	{
		this.username = username;
	}
}
