package com.nornetia.gameplus.model;

public class Auth
{
	private String sid = "";
	private String userid = "";
	private String loginname = "";
	private String startguide = "";
	private String token = "";
	private int resultcode;

	public String getSid()
	{
		return sid;
	}

	public void setSid(String sid)
	{
		this.sid = sid;
	}

	public String getUserid()
	{
		return userid;
	}

	public void setUserid(String userid)
	{
		this.userid = userid;
	}

	public String getLoginname()
	{
		return loginname;
	}

	public void setLoginname(String loginname)
	{
		this.loginname = loginname;
	}

	public String getStartguide()
	{
		return startguide;
	}

	public void setStartguide(String startguide)
	{
		this.startguide = startguide;
	}

	public String getToken()
	{
		return token;
	}

	public void setToken(String token)
	{
		this.token = token;
	}

	public int getResultcode()
	{
		return resultcode;
	}

	public void setResultcode(int resultcode)
	{
		this.resultcode = resultcode;
	}
}
