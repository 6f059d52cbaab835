/*
 * Every request goes to the "current" forum, which each public method selects first through
 * getForumAccount(moduleId). There is one session token and one user for the whole app, not one
 * per forum, and request sends that token with every call. Requests are plain HttpURLConnection
 * calls that parse JSON from the body on success and from the error body on failure.
 */
package com.wellaren.forum;

import com.wellaren.common.ErrorReporter;
import com.wellaren.data.DataManager;
import com.wellaren.data.forum.ForumAccount;
import com.wellaren.util.Streams;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The forum modules' accounts, and the session on the current forum, over HTTP and JSON.
 */
public final class ForumManager
{
	/**
	 * One token shared by all forums; signIn and signUp set it, and request sends it as X-Session.
	 */
	public String currentSession;
	public ForumAccount.User currentUser;

	private final DataManager dataManager;
	/**
	 * Holds at most one account per module id, so flags and user loaded once stay attached to that
	 * module.
	 */
	private final Map<Long, ForumAccount> accounts = new HashMap<Long, ForumAccount>();
	/**
	 * Set by getForumAccount and read by request; it must be set before any request is made.
	 */
	private ForumAccount current;

	public ForumManager(DataManager dataManager)
	{
		this.dataManager = dataManager;
	}

	/**
	 * The module's account, one a module; its forum becomes the current one.
	 */
	public synchronized ForumAccount getForumAccount(long moduleId)
	{
		if (!accounts.containsKey(moduleId))
		{
			// The module must exist in the app data; an unknown id makes getModuleById return
			// null, and this line then throws.
			accounts.put(moduleId, new ForumAccount(moduleId, dataManager.getModuleById(moduleId).forumUrl));
		}
		current = accounts.get(moduleId);
		return current;
	}

	public void loadConfig(long moduleId) throws Exception
	{
		ForumAccount account = getForumAccount(moduleId);
		// Goes to the forum selected on the line above, which is why every public method starts
		// with getForumAccount.
		JSONObject json = request("/config");
		ForumAccount.Config config = new ForumAccount.Config();
		// optString with a null fallback leaves a missing flag null, and ForumAccount reads null
		// as off.
		config.signUpEnabled = json.optString("signUpEnabled", null);
		config.guestViewMembers = json.optString("guestViewMembers", null);
		config.guestSearch = json.optString("guestSearch", null);
		config.hideMemberList = json.optString("hideMemberList", null);
		config.messagesEnabled = json.optString("messagesEnabled", null);
		config.conversationsEnabled = json.optString("conversationsEnabled", null);
		account.config = config;
	}

	public boolean hasSession()
	{
		return currentSession != null;
	}

	/**
	 * Signs in on the current forum; false with no name or password, an exception when refused.
	 */
	public boolean signIn(String userName, String password) throws Exception
	{
		if (userName == null || password == null)
		{
			return false;
		}
		// An HTTP error surfaces as an IOException from request, and a reply without "session"
		// throws JSONException; either way currentSession stays as it was.
		currentSession = request("/signin", "name", userName, "password", password).getString("session");
		return true;
	}

	/**
	 * Makes an account on the current forum and signs in with it.
	 */
	public boolean signUp(String userName, String password) throws Exception
	{
		currentSession = request("/signup", "name", userName, "password", password).getString("session");
		return true;
	}

	/**
	 * Loads the session's user into the module's account; with no session the account stays a guest.
	 */
	public void loadUser(long moduleId) throws Exception
	{
		ForumAccount account = getForumAccount(moduleId);
		if (currentSession == null)
		{
			return;
		}
		// The request carries the X-Session header, so the server answers with the session's user.
		JSONObject json = request("/user");
		ForumAccount.User user = new ForumAccount.User();
		user.userName = json.getString("userName");
		user.userId = json.getString("userId");
		user.avatarUrl = json.optString("avatarUrl", null);
		account.user = user;
		// Also kept app-wide, alongside the single session.
		currentUser = user;
	}

	public boolean signOut(long moduleId)
	{
		try
		{
			getForumAccount(moduleId);
			request("/signout", "session", String.valueOf(currentSession));
			return true;
		}
		catch (Exception ex)
		{
			// Any failure is logged and reported as false, so callers never see an exception.
			ErrorReporter.log(ex);
			return false;
		}
	}

	/**
	 * The rows of a list that the module's forum serves at path (its items' values, joined).
	 */
	public List<String> getList(long moduleId, String path) throws Exception
	{
		getForumAccount(moduleId);
		// The reply must hold an "items" array of objects.
		JSONArray items = request(path).getJSONArray("items");
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < items.length(); i++)
		{
			JSONObject item = items.getJSONObject(i);
			StringBuilder row = new StringBuilder();
			for (Iterator<String> keys = item.keys(); keys.hasNext();)
			{
				// Each item's values are joined with " — " in the order keys() yields them, so
				// {"title":"Hi","author":"Ann"} can become "Hi — Ann".
				row.append(row.length() == 0 ? "" : " — ").append(item.getString(keys.next()));
			}
			rows.add(row.toString());
		}
		return rows;
	}

	/**
	 * A GET to the current forum, or a form POST when fields (name, value, ...) are given.
	 */
	private JSONObject request(String path, String... fields) throws Exception
	{
		// A relative path such as "/config" is appended to the current account's base URL.
		HttpURLConnection connection = (HttpURLConnection) new URL(current.url + path).openConnection();
		// Connecting may take up to 5 seconds and each read up to 10.
		connection.setConnectTimeout(5000);
		connection.setReadTimeout(10000);
		if (currentSession != null)
		{
			connection.setRequestProperty("X-Session", currentSession);
		}
		// fields must come in name/value pairs; an odd count throws ArrayIndexOutOfBoundsException
		// when the last value is read.
		if (fields.length > 0)
		{
			StringBuilder form = new StringBuilder();
			for (int i = 0; i < fields.length; i += 2)
			{
				// Values are URL-encoded but names are not, so ("name","Ann","password","a b")
				// gives "name=Ann&password=a+b".
				form.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
			}
			// Turning on output makes HttpURLConnection send a POST.
			connection.setDoOutput(true);
			connection.getOutputStream().write(form.toString().getBytes("UTF-8"));
		}
		int code = connection.getResponseCode();
		// Error replies are read from the error stream and must also be JSON; a body that isn't
		// throws JSONException before the status is checked.
		InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
		JSONObject json = new JSONObject(Streams.copy(in, new ByteArrayOutputStream()).toString("UTF-8"));
		if (code >= 400)
		{
			// The server's "error" text becomes the message, falling back to, for example, "HTTP
			// 404".
			throw new IOException(json.optString("error", "HTTP " + code));
		}
		return json;
	}
}
