/*
 * Holds one string value behind getString1 and setString1, starting as empty.
 */
package com.nornetia.gameplus.model;

public class GameUpdate
{
	private String value = "";

	public String getString1()
	{
		return value;
	}

	public void setString1(String data)
	{
		this.value = data;
	}

}
