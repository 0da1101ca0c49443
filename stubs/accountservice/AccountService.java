// Stand-in for the game's account web service, which is not part of this project. It answers the
// SOAP calls that the SDK's SoapHelper makes (the method element with arg0 = the JSON of an
// entity; the reply's return element holds JSON) and keeps registered users in memory.
// Run: java accountservice.AccountService PORT   (it listens on 127.0.0.1 only)
package accountservice;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountService {
	/**
	 * The method is found only when its own element declares a namespace; a SOAP server also
	 * resolves prefixes declared on the Envelope or Body, which this pattern never matches.
	 */
	private static final Pattern METHOD = Pattern.compile("<(?:[\\w-]+:)?Body[^>]*>\\s*<(?:[\\w-]+:)?(\\w+)[^>]*?xmlns(?::[\\w-]+)?=\"([^\"]*)\"");
	private static final Pattern ARG0 = Pattern.compile("<arg0>(.*?)</arg0>", Pattern.DOTALL);
	private static final String[] PROFILE = { "nickname", "gender", "birthday", "email", "mobile" };

	private final Map<String, JsonObject> users = new HashMap<String, JsonObject>();
	private final Map<String, String> tokens = new HashMap<String, String>();

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]));
		System.out.println("account service on http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	/** Starts a service with no users on 127.0.0.1; port 0 takes a free one. */
	public static HttpServer start(int port) throws IOException {
		final AccountService service = new AccountService();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			String request = new String(readAll(exchange.getRequestBody()), "UTF-8");
			Matcher m = METHOD.matcher(request);
			Matcher a = ARG0.matcher(request);
			String reply = "";
			// A request with no method element gets status 500 and an empty Body, not the Fault
			// element that a SOAP 1.1 service puts in its error replies.
			int code = 500;
			if (m.find()) {
				JsonObject arg = a.find() ? JsonParser.parseString(unescape(a.group(1))).getAsJsonObject() : new JsonObject();
				reply = "<ns2:" + m.group(1) + "Response xmlns:ns2=\"" + m.group(2) + "\"><return>"
						+ escape(service.handle(m.group(1), arg).toString()) + "</return></ns2:" + m.group(1) + "Response>";
				code = 200;
			}
			byte[] body = ("<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\"><S:Body>" + reply
					+ "</S:Body></S:Envelope>").getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", "text/xml;charset=utf-8");
			exchange.sendResponseHeaders(code, body.length);
			OutputStream os = exchange.getResponseBody();
			os.write(body);
			os.close();
		});
		server.start();
		return server;
	}

	synchronized JsonObject handle(String method, JsonObject arg) {
		JsonObject reply = new JsonObject();
		String name = text(arg, "username");
		JsonObject user = find(arg);
		switch (method) {
		case "user_register":
			if (name == null || users.containsKey(name)) {
				return fail(reply, "用户已经存在");
			}
			users.put(name, arg.deepCopy());
			reply.addProperty("username", name);
			break;
		case "user_login":
			user = users.get(name);
			if (user == null || !text(user, "password").equals(text(arg, "password"))) {
				return fail(reply, "用户名或者密码不正确");
			}
			// The account as the client sent it, with the session's token: the SDK saves what comes back.
			reply = arg.deepCopy();
			String token = UUID.randomUUID().toString();
			tokens.put(token, name);
			reply.addProperty("token", token);
			break;
		case "user_info":
			if (user == null) {
				return fail(reply, "用户不存在");
			}
			reply.addProperty("username", text(user, "username"));
			for (String field : PROFILE) {
				reply.add(field, user.get(field));
			}
			break;
		case "user_update":
			if (user == null) {
				return fail(reply, "用户不存在");
			}
			if (text(arg, "newpassword") != null) {
				if (!text(user, "password").equals(text(arg, "password"))) {
					return fail(reply, "原密码不正确");
				}
				user.addProperty("password", text(arg, "newpassword"));
			}
			for (String field : PROFILE) {
				if (arg.has(field)) {
					user.add(field, arg.get(field));
				}
			}
			break;
		case "feedback":
			reply.addProperty("status", 0);
			return reply;
		case "get_server":
			reply.addProperty("fip", System.getProperty("accountservice.fip", "127.0.0.1-9263"));
			reply.addProperty("aip", System.getProperty("accountservice.aip", "127.0.0.1-4100"));
			reply.addProperty("token", System.getProperty("accountservice.token", "server-token"));
			return reply;
		default:
			return fail(reply, "unknown method " + method);
		}
		reply.addProperty("status", "0");
		return reply;
	}

	/** The account a call names: by its session token, else by its user name. */
	private JsonObject find(JsonObject arg) {
		String name = tokens.get(text(arg, "token"));
		return users.get(name != null ? name : text(arg, "username"));
	}

	private static JsonObject fail(JsonObject reply, String info) {
		reply.addProperty("status", "1");
		reply.addProperty("info", info);
		return reply;
	}

	private static String text(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	private static byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = is.read(buf)) > 0;) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * Only these four entities are decoded, unlike an XML parser, which also decodes &apos; and
	 * numeric character references.
	 */
	private static String unescape(String s) {
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
	}
}
