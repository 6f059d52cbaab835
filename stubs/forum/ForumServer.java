/*
 * Stand-in for the forum server of the app's forum module: a small working forum on the JDK's HttpServer,
 * its data read from a file (forum.data beside this one). Sign-in checks passwords, sign-up makes users,
 * sessions are kept until sign-out; every answer is JSON computed from the data.
 * Run: java stubs/forum/ForumServer.java [port, 8765] [data file, stubs/forum/forum.data]
 */
package forum;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public final class ForumServer
{
	private final List<String[]> records = new ArrayList<String[]>();
	private final Map<String, String> sessions = new HashMap<String, String>();
	private final Path avatar;
	private final HttpServer server;

	public ForumServer(int port, Path data) throws IOException
	{
		for (String line : Files.readAllLines(data))
		{
			if (!line.isBlank() && !line.startsWith("#"))
			{
				records.add(line.split("\\|"));
			}
		}
		avatar = data.resolveSibling("avatar.png");
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static void main(String[] args) throws IOException
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		new ForumServer(port, Paths.get(args.length > 1 ? args[1] : "stubs/forum/forum.data"));
		System.out.println("Forum stand-in on http://localhost:" + port);
	}

	public void stop()
	{
		server.stop(0);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException
	{
		Map<String, String> fields = parse(exchange.getRequestURI().getRawQuery());
		fields.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		String session = exchange.getRequestHeaders().getFirst("X-Session");
		String userId = session == null ? null : sessions.get(session);
		String path = exchange.getRequestURI().getPath();
		if (path.startsWith("/avatar/"))
		{
			send(exchange, 200, "image/png", Files.readAllBytes(avatar));
			return;
		}
		String answer;
		String refusal = "Not allowed";
		int code = 403;
		switch (path)
		{
			case "/config":
				StringBuilder config = new StringBuilder();
				for (String[] record : find("config"))
				{
					config.append(config.length() == 0 ? "" : ",").append(quote(record[1])).append(':').append(quote(record[2]));
				}
				answer = "{" + config + "}";
				break;
			case "/signin":
				String[] user = user(fields.get("name"));
				answer = user != null && user[3].equals(fields.get("password")) ? signIn(user[1]) : null;
				refusal = "Wrong name or password";
				break;
			case "/signup":
				String name = fields.getOrDefault("name", "");
				if (name.isEmpty() || fields.getOrDefault("password", "").isEmpty() || user(name) != null || !flag("signUpEnabled"))
				{
					answer = null;
					refusal = "That name or password can't be used";
					break;
				}
				String id = String.valueOf(find("user").size() + 1);
				records.add(new String[] { "user", id, name, fields.get("password") });
				answer = signIn(id);
				break;
			case "/signout":
				sessions.remove(fields.get("session"));
				answer = "{}";
				break;
			case "/user":
				answer = userId == null ? null : "{\"userId\":" + quote(userId) + ",\"userName\":" + quote(nameOf(userId))
						+ ",\"avatarUrl\":" + quote("http://" + exchange.getRequestHeaders().getFirst("Host") + "/avatar/" + userId + ".png") + "}";
				break;
			case "/messages":
				List<String> messages = new ArrayList<String>();
				for (String[] message : find("message"))
				{
					if (message[1].equals(userId))
					{
						messages.add(item("from", nameOf(message[2]), "subject", message[3]));
					}
				}
				answer = userId == null ? null : items(messages);
				break;
			case "/conversations":
				List<String> conversations = new ArrayList<String>();
				for (String[] conversation : find("conversation"))
				{
					if (conversation[1].equals(userId) || conversation[2].equals(userId))
					{
						String other = conversation[1].equals(userId) ? conversation[2] : conversation[1];
						conversations.add(item("title", conversation[3], "with", nameOf(other)));
					}
				}
				answer = userId == null ? null : items(conversations);
				break;
			case "/members":
				List<String> members = new ArrayList<String>();
				for (String[] member : find("user"))
				{
					members.add(item("name", member[2]));
				}
				answer = flag("hideMemberList") || userId == null && !flag("guestViewMembers") ? null : items(members);
				break;
			case "/profile":
				String profileId = fields.get("id");
				int topics = 0;
				for (String[] topic : find("topic"))
				{
					topics += topic[2].equals(profileId) ? 1 : 0;
				}
				answer = nameOf(profileId) == null ? null : items(List.of(item("name", "Name", "value", nameOf(profileId)), item("name", "Topics", "value", String.valueOf(topics))));
				break;
			case "/search":
				String query = fields.getOrDefault("q", "").toLowerCase(Locale.ROOT);
				List<String> found = new ArrayList<String>();
				for (String[] topic : find("topic"))
				{
					if (topic[1].toLowerCase(Locale.ROOT).contains(query))
					{
						found.add(item("title", topic[1], "author", nameOf(topic[2])));
					}
				}
				answer = userId == null && !flag("guestSearch") ? null : items(found);
				break;
			case "/statistics":
				answer = items(List.of(item("name", "Topics", "value", String.valueOf(find("topic").size())),
						item("name", "Members", "value", String.valueOf(find("user").size())),
						item("name", "Messages", "value", String.valueOf(find("message").size()))));
				break;
			default:
				answer = null;
				refusal = "Not found";
				code = 404;
		}
		if (answer == null)
		{
			answer = "{\"error\":" + quote(refusal) + "}";
		}
		else
		{
			code = 200;
		}
		send(exchange, code, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException
	{
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(body);
		}
	}

	private String signIn(String userId)
	{
		String session = UUID.randomUUID().toString();
		sessions.put(session, userId);
		return "{\"session\":" + quote(session) + "}";
	}

	private List<String[]> find(String kind)
	{
		List<String[]> found = new ArrayList<String[]>();
		for (String[] record : records)
		{
			if (record[0].equals(kind))
			{
				found.add(record);
			}
		}
		return found;
	}

	private boolean flag(String name)
	{
		for (String[] record : find("config"))
		{
			if (record[1].equals(name))
			{
				return record[2].equals("1");
			}
		}
		return false;
	}

	private String[] user(String name)
	{
		for (String[] user : find("user"))
		{
			if (user[2].equals(name))
			{
				return user;
			}
		}
		return null;
	}

	private String nameOf(String userId)
	{
		for (String[] user : find("user"))
		{
			if (user[1].equals(userId))
			{
				return user[2];
			}
		}
		return null;
	}

	private static Map<String, String> parse(String form)
	{
		Map<String, String> fields = new HashMap<String, String>();
		for (String pair : form == null || form.isEmpty() ? new String[0] : form.split("&"))
		{
			String[] parts = pair.split("=", 2);
			fields.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
		}
		return fields;
	}

	private static String item(String... fields)
	{
		StringBuilder item = new StringBuilder();
		for (int i = 0; i < fields.length; i += 2)
		{
			item.append(i == 0 ? "{" : ",").append(quote(fields[i])).append(':').append(quote(fields[i + 1]));
		}
		return item.append('}').toString();
	}

	private static String items(List<String> items)
	{
		return "{\"items\":[" + String.join(",", items) + "]}";
	}

	private static String quote(String text)
	{
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
