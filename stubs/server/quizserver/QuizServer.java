/*
 * Stand-in for the quiz game's server, which can't be had here: it is not the real server, only
 * enough of one for the app's calls under widgets/mundial_challenge/ to run. It listens on
 * 127.0.0.1 at a free port and computes each answer from what it was sent: users, sessions and
 * scores in memory, questions from questions.txt and their pictures from images/ beside this file.
 */
package quizserver;

import com.google.gson.Gson;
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
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class QuizServer {
	public static final String PATH = "/widgets/mundial_challenge/";
	static final Path DIR = Paths.get("stubs", "server");
	static final int POINTS = 10;

	static class User {
		String id, name, sessionKey, sessionSecret, lang;
		int score, answered, right;
	}

	private final HttpServer server;
	private final List<String[]> questions = new ArrayList<>(); // id|has_image|body|answer1..4|right answer's number
	private final Map<String, User> users = new LinkedHashMap<>(); // by user_id
	private final SecureRandom random = new SecureRandom();

	public QuizServer() throws IOException {
		for (String line : Files.readAllLines(DIR.resolve("questions.txt"))) {
			questions.add(line.split("\\|"));
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext(PATH, this::handle);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String call = exchange.getRequestURI().getPath().substring(PATH.length());
		String rawQuery = exchange.getRequestURI().getRawQuery();
		Map<String, String> query = new LinkedHashMap<>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				String[] nameValue = pair.split("=", 2);
				query.put(nameValue[0], nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
			}
		}
		if (call.startsWith("images/")) {
			Path image = DIR.resolve(call);
			boolean found = Files.exists(image);
			send(exchange, found ? 200 : 404, found ? Files.readAllBytes(image) : new byte[0], "image/png");
			return;
		}
		Map<String, Object> response;
		User user = users.get(query.get("uid"));
		if (call.equals("signup.asp")) {
			response = signup(query.get("name"), query.get("lang"));
		} else if (call.equals("top20.asp")) {
			response = top20();
		} else if (user == null || !isSigned(rawQuery, user)) {
			response = result(-1, "Unknown user or wrong signature");
		} else if (call.equals("update_user.asp")) {
			user.lang = query.get("lang");
			response = result(1, "Language saved");
		} else if (call.equals("get_question_init.asp")) {
			response = question(user);
		} else if (call.equals("answer.asp")) {
			response = answer(user, query.get("ans"), Integer.parseInt(query.get("mult")));
		} else if (call.equals("rank.asp")) {
			response = result(1, null);
			response.put("rank", rank(user));
			response.put("data", "Score: " + user.score + ", right answers: " + user.right + " of " + user.answered);
		} else {
			send(exchange, 404, new byte[0], "text/plain");
			return;
		}
		send(exchange, 200, new Gson().toJson(response).getBytes(StandardCharsets.UTF_8), "application/json");
	}

	private Map<String, Object> signup(String name, String lang) {
		for (User other : users.values()) {
			if (other.name.equals(name)) {
				return result(0, "The name " + name + " is taken");
			}
		}
		User user = new User();
		user.id = String.valueOf(users.size() + 1);
		user.name = name;
		user.lang = lang;
		user.sessionKey = newToken();
		user.sessionSecret = newToken();
		users.put(user.id, user);
		Map<String, Object> response = result(1, null);
		response.put("user_id", user.id);
		response.put("name", user.name);
		response.put("session_key", user.sessionKey);
		response.put("session_secret", user.sessionSecret);
		return response;
	}

	// The user's current, unanswered question
	private Map<String, Object> question(User user) {
		String[] question = questions.get(user.answered % questions.size());
		Map<String, Object> response = result(1, null);
		response.put("question_count", Integer.parseInt(question[0]));
		response.put("count", user.answered + 1);
		response.put("has_image", Integer.parseInt(question[1]));
		response.put("question_body", question[2]);
		for (int i = 1; i <= 4; i++) {
			response.put("answer" + i, question[2 + i]);
		}
		response.put("hash", md5(rightAnswer(question) + user.sessionSecret));
		return response;
	}

	private Map<String, Object> answer(User user, String ans, int mult) {
		String[] question = questions.get(user.answered % questions.size());
		boolean right = md5(rightAnswer(question) + user.sessionSecret).equals(ans);
		if (right) {
			user.score += POINTS * mult;
			user.right++;
		}
		user.answered++;
		Map<String, Object> response = result(1, null);
		response.put("info_header", right ? "Right!" : "Wrong!");
		response.put("info_all", "The right answer: <b>" + rightAnswer(question) + "</b><br>Your score: " + user.score);
		return response;
	}

	private Map<String, Object> top20() {
		List<User> ranked = new ArrayList<>(users.values());
		ranked.sort((a, b) -> b.score - a.score);
		List<Map<String, String>> top = new ArrayList<>();
		for (User user : ranked.subList(0, Math.min(20, ranked.size()))) {
			Map<String, String> row = new LinkedHashMap<>();
			row.put("rank", String.valueOf(rank(user)));
			row.put("name", user.name);
			row.put("score", String.valueOf(user.score));
			top.add(row);
		}
		Map<String, Object> response = result(1, null);
		response.put("top20", top);
		return response;
	}

	private int rank(User user) {
		int rank = 1;
		for (User other : users.values()) {
			if (other.score > user.score) rank++;
		}
		return rank;
	}

	// sig is the md5 of the query's name=value pairs in their order, sig left out, followed by the secret
	private static boolean isSigned(String rawQuery, User user) {
		StringBuilder signed = new StringBuilder();
		String sig = null;
		for (String pair : rawQuery.split("&")) {
			if (pair.startsWith("sig=")) sig = pair.substring(4);
			else signed.append(pair);
		}
		return md5(signed + user.sessionSecret).equals(sig);
	}

	private static String rightAnswer(String[] question) {
		return question[2 + Integer.parseInt(question[7])];
	}

	private static Map<String, Object> result(int code, String msg) {
		Map<String, Object> response = new LinkedHashMap<>();
		response.put("code", code);
		if (msg != null) response.put("msg", msg);
		return response;
	}

	private String newToken() {
		byte[] bytes = new byte[8];
		random.nextBytes(bytes);
		return HexFormat.of().formatHex(bytes);
	}

	static String md5(String text) {
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
