package com.nornetia.gameplus.model;

public class Wallet
{
	private String g = "";

	public String getG()
	{
		return g;
	}

	public void setG(String g)
	{
		this.g = g;
	}
}
