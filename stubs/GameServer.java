/*
 * A plain stand-in for the game's server, not the real one. It answers the form
 * POSTs that ZalbeZoUtil and LanucherMonitor send, worked out from the posted
 * fields and from stubs/server.properties. Runs with the JDK alone, from the
 * project's root: java stubs/GameServer.java [port]  (port 8080 when not given)
 */
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class GameServer {
	public static void main(String[] args) throws IOException {
		final Properties settings = new Properties();
		try (Reader in = new InputStreamReader(new FileInputStream("stubs/server.properties"), StandardCharsets.UTF_8)) {
			settings.load(in);
		}
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("localhost"), port), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			String page = path.substring(path.lastIndexOf('/') + 1);
			String answer = answer(page, form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)), settings);
			System.out.println(page + " -> " + answer);
			byte[] body = answer.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(answer.isEmpty() ? 404 : 200, body.length == 0 ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		System.out.println("stand-in game server on http://localhost:" + port + "/");
	}

	static Map<String, String> form(String body) {
		Map<String, String> form = new HashMap<String, String>();
		for (String field : body.split("&")) {
			String[] kv = field.split("=", 2);
			if (kv.length == 2) {
				form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	static String answer(String page, Map<String, String> form, Properties s) {
		boolean knownGame = s.getProperty("gameid").equals(form.containsKey("Client_id") ? form.get("Client_id") : form.get("gameid"));
		switch (page) {
		case "googlekey.php":
			return knownGame ? "{\"Status\":\"1\",\"googlekey\":\"" + s.getProperty("googlekey") + "\"}" : refuse("unknown game id");
		case "upgrade.php":
			if (!knownGame || s.getProperty("newversion").equals(form.get("version"))) {
				return "{\"Status\":\"0\"}";
			}
			return "{\"Status\":\"1\",\"newversion\":\"" + s.getProperty("newversion") + "\",\"upgrade_type\":\"" + s.getProperty("upgrade_type")
					+ "\",\"downlod_url\":\"" + s.getProperty("downlod_url") + "\"}";
		case "fbactiveinfo.php":
			String done = s.getProperty("fb." + form.get("uid"));
			if (!knownGame || done == null) {
				return refuse(knownGame ? "unknown uid" : "unknown game id");
			}
			String[] d = done.split(",");
			return "{\"Status\":\"1\",\"Share\":\"" + d[0] + "\",\"Invite\":\"" + d[1] + "\",\"Like\":\"" + d[2] + "\"}";
		case "getlocallist.php":
			return knownGame ? "{\"Status\":\"" + s.getProperty("ip") + "\"}" : refuse("unknown game id");
		case "getlocalcurrency.php":
			return knownGame ? "{\"Status\":\"" + s.getProperty("localc") + "\"}" : refuse("unknown game id");
		}
		return "";
	}

	static String refuse(String code) {
		return "{\"Status\":\"0\",\"Code\":\"" + code + "\"}";
	}
}
