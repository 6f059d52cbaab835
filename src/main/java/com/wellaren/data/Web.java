/*
 * An immutable pair of the page type and its data, read from a module's web object.
 */
package com.wellaren.data;

/**
 * A web module's page: type "Link" with a URL as its data, or another type with HTML.
 */
public final class Web
{
	private final String type;
	private final String data;

	public Web(String type, String data)
	{
		this.type = type;
		this.data = data;
	}

	public String getType()
	{
		return type;
	}

	public String getData()
	{
		return data;
	}
}
