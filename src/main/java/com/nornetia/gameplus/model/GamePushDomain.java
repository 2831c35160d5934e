/*
 * Holds the push server base URL bound from the domain reply, defaulting to empty.
 */
package com.nornetia.gameplus.model;

public class GamePushDomain
{
	private String url = "";

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}
}
