/*
 * Stand-in for the squash federation's ranking server, which this machine cannot reach. It answers
 * the app's ranking search (POST /Src/index.php?ajax=1&bnAction=132361&dateId=N&...) by filtering
 * and paging the players of a small data file (stubs/server/rankings.csv), on localhost only.
 * Run: java stubs/server/rankingserver/RankingServer.java PORT [DATA FILE]
 */
package rankingserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class RankingServer {

	/** One data line: licence, gender, last name, first name, league, club, category, series, points by date. */
	private record Player(int id, String[] fields, Map<String, String> points) {
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), Path.of(args.length > 1 ? args[1] : "stubs/server/rankings.csv"));
		System.out.println("Ranking server on http://localhost:" + args[0]);
	}

	public static HttpServer start(int port, Path data) throws IOException {
		List<Player> players = new ArrayList<>();
		for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
			if (line.isBlank() || line.startsWith("#")) {
				continue;
			}
			String[] fields = line.split(";", -1);
			Map<String, String> points = new HashMap<>();
			for (String entry : fields[8].split(" ")) {
				points.put(entry.substring(0, entry.indexOf('=')), entry.substring(entry.indexOf('=') + 1));
			}
			players.add(new Player(players.size() + 1, fields, points));
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/Src/index.php", exchange -> answer(exchange, players));
		server.start();
		return server;
	}

	private static void answer(HttpExchange exchange, List<Player> players) throws IOException {
		Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
		Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String date = query.getOrDefault("dateId", "");
		if (players.stream().noneMatch(p -> p.points().containsKey(date))) {
			reply(exchange, 404, "No ranking for date " + date);
			return;
		}
		// The rank counts every player of that gender ranked on that date, before the filters.
		List<Player> ranked = new ArrayList<>();
		for (Player p : players) {
			if (p.fields()[1].equals(form.get("gender")) && p.points().containsKey(date)) {
				ranked.add(p);
			}
		}
		ranked.sort(Comparator.comparingDouble(p -> -Double.parseDouble(p.points().get(date))));
		String search = form.getOrDefault("search", "").toLowerCase(Locale.ROOT);
		List<String> cells = new ArrayList<>();
		for (int i = 0; i < ranked.size(); i++) {
			Player p = ranked.get(i);
			String[] f = p.fields();
			if (matches(form.get("catage"), "-1", f[6]) && matches(form.get("clt"), "", f[7]) && matches(form.get("ligue"), "-1", f[4])
					&& matches(form.get("asso"), "", f[5])
					&& (search.isEmpty() || f[0].equals(search) || f[2].toLowerCase(Locale.ROOT).contains(search))) {
				String id = String.valueOf(p.id());
				String rank = String.valueOf(i + 1);
				cells.add("{\"id\":" + id + ",\"cell\":[" + String.join(",", id, text(f[7]), rank, rank, p.points().get(date), text(f[2]),
						text(f[3]), text(f[0]), text(f[4]), text(f[5]), text(f[6])) + "]}");
			}
		}
		if (cells.isEmpty()) {
			reply(exchange, 200, "{\"records\":0}");
			return;
		}
		int rows = Math.max(1, Integer.parseInt(form.getOrDefault("rows", "25")));
		int total = (cells.size() + rows - 1) / rows;
		int page = Math.max(1, Math.min(total, Integer.parseInt(form.getOrDefault("page", "1"))));
		int first = (page - 1) * rows;
		reply(exchange, 200, "{\"records\":" + cells.size() + ",\"page\":" + page + ",\"total\":" + total + ",\"nb\":" + rows + ",\"first\":"
				+ (first + 1) + ",\"rows\":[" + String.join(",", cells.subList(first, Math.min(cells.size(), first + rows))) + "]}");
	}

	/** An absent filter, or its value for "any", matches every player. */
	private static boolean matches(String filter, String any, String value) {
		return filter == null || filter.equals(any) || filter.equals(value);
	}

	private static String text(String value) {
		return value.isEmpty() ? "null" : "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static Map<String, String> parse(String encoded) {
		Map<String, String> values = new HashMap<>();
		if (encoded != null) {
			for (String pair : encoded.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				values.put(URLDecoder.decode(key, StandardCharsets.UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return values;
	}

	private static void reply(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", status == 200 ? "application/json; charset=UTF-8" : "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
