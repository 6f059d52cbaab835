/*
 * Reads assets/app.json once, in the constructor, into a Theme and an ordered list of Modules. It
 * then answers lookups by module id or guid with linear scans. Every field is filled before the
 * constructor returns, so readers never see partly loaded data.
 */
package com.wellaren.data;

import android.content.Context;

import com.wellaren.common.ThemeManager;
import com.wellaren.util.Streams;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The shipped app data (assets/app.json): the theme, the modules and each module's settings.
 */
public final class DataManager
{
	public final ThemeManager.Theme theme = new ThemeManager.Theme();
	public final List<Module> modules = new ArrayList<Module>();

	public DataManager(Context context)
	{
		try
		{
			// The whole asset is copied into memory and decoded as UTF-8 before it is parsed.
			JSONObject data = new JSONObject(Streams.copy(context.getAssets().open("app.json"), new ByteArrayOutputStream()).toString("UTF-8"));
			JSONObject theme = data.getJSONObject("theme");
			this.theme.PrimaryBgColor = theme.getString("PrimaryBgColor");
			this.theme.ActionBarBgColor = theme.getString("ActionBarBgColor");
			// File order is kept, and MainActivity relies on it to map drawer rows to modules.
			JSONArray modules = data.getJSONArray("modules");
			for (int i = 0; i < modules.length(); i++)
			{
				this.modules.add(new Module(modules.getJSONObject(i)));
			}
		}
		catch (Exception ex)
		{
			// Any failure to read the asset or a missing key, for the theme or for any module, is
			// wrapped in one unchecked exception.
			throw new IllegalStateException("The app data can't be read", ex);
		}
	}

	/**
	 * Returns the first module with the id, or null when none matches.
	 */
	public Module getModuleById(long id)
	{
		for (Module module : modules)
		{
			if (module.id == id)
			{
				return module;
			}
		}
		return null;
	}

	public Web getWebByModuleId(long id)
	{
		// Throws NullPointerException for an unknown id, and returns null for a module that has no
		// web object.
		return getModuleById(id).web;
	}

	/**
	 * Matched with equals on each module's guid; returns null when no module matches.
	 */
	public ModuleSettings getModuleSettings(String guid)
	{
		for (Module module : modules)
		{
			if (module.getGuid().equals(guid))
			{
				return module.settings;
			}
		}
		return null;
	}
}
