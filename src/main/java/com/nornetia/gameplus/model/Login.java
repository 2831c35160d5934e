package com.nornetia.gameplus.model;

public class Login
{
	private String message = "";

	public String getMessage()
	{
		return message;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}
}
