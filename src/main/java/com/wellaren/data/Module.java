/*
 * Parses one module object from the app data. id, guid, name, type and settings are required and
 * getString/getJSONObject throw when they are missing, while the web and forum objects are
 * optional.
 */
package com.wellaren.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One module of the app data: a web page (type "Web") or a forum (type "Forum").
 */
public final class Module
{
	public final long id;
	public final String name;
	public final String type;
	public final Web web;
	public final String forumUrl;
	public final ModuleSettings settings = new ModuleSettings();
	private final String guid;

	Module(JSONObject json) throws JSONException
	{
		id = json.getLong("id");
		guid = json.getString("guid");
		name = json.getString("name");
		type = json.getString("type");
		// optJSONObject returns null both when the key is missing and when its value is not an
		// object.
		JSONObject page = json.optJSONObject("web");
		web = page == null ? null : new Web(page.getString("type"), page.getString("data"));
		JSONObject forum = json.optJSONObject("forum");
		forumUrl = forum == null ? null : forum.getString("url");
		// The settings object must be present; optBoolean gives false when IsShowAd is missing.
		settings.IsShowAd = json.getJSONObject("settings").optBoolean("IsShowAd");
	}

	public String getGuid()
	{
		return guid;
	}
}
