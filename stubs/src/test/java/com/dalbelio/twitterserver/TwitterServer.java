package com.dalbelio.twitterserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plain stand-in for Twitter's API server, for twitter4j: a small HTTP server on this machine,
 * listening where twitter4j.properties (on the test class path) points twitter4j. It issues
 * request tokens; its authorization page (GET /oauth/authorize) sends the browser back to the
 * callback with a verifier; it trades a request token and its verifier for an access token;
 * it answers verify_credentials, keeps the statuses posted, and answers a friendship from the
 * follows that a test's own follow() call gives it. One user: USER_ID, SCREEN_NAME.
 */
public class TwitterServer {
	public static final long USER_ID = 1001;
	public static final String SCREEN_NAME = "doodler";

	private static final Pattern OAUTH_PARAM = Pattern.compile("(oauth_\\w+)=\"([^\"]*)\"");

	private final HttpServer mServer;
	private final Map<String, String> mCallbacks = new HashMap<String, String>();
	private final Map<String, String> mVerifiers = new HashMap<String, String>();
	private final Set<String> mAccessTokens = new HashSet<String>();
	private final Set<String> mFollows = new HashSet<String>();
	private final List<String> mStatuses = new ArrayList<String>();
	private int mIssued = 0;

	public TwitterServer() throws IOException {
		Properties settings = new Properties();
		try (InputStream in = TwitterServer.class.getResourceAsStream("/twitter4j.properties")) {
			settings.load(in);
		}
		URI base = URI.create(settings.getProperty("restBaseURL"));
		mServer = HttpServer.create(new InetSocketAddress(base.getHost(), base.getPort()), 0);
		mServer.createContext("/", this::handle);
		mServer.start();
	}

	public void stop() {
		mServer.stop(0);
	}

	public synchronized void follow(String target) {
		mFollows.add(target);
	}

	public synchronized List<String> statuses() {
		return new ArrayList<String>(mStatuses);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
		params.putAll(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		if (authorization != null) {
			Matcher matcher = OAUTH_PARAM.matcher(authorization);
			while (matcher.find())
				params.put(matcher.group(1), URLDecoder.decode(matcher.group(2), StandardCharsets.UTF_8));
		}
		String token = authorization != null ? params.get("oauth_token") : null;

		if (path.equals("/oauth/request_token")) {
			String requestToken = "request-" + (++mIssued);
			mCallbacks.put(requestToken, params.get("oauth_callback"));
			answer(exchange, 200, "oauth_token=" + requestToken + "&oauth_token_secret=secret-" + requestToken
					+ "&oauth_callback_confirmed=true");
		} else if (path.equals("/oauth/authorize") && mCallbacks.containsKey(params.get("oauth_token"))) {
			String requestToken = params.get("oauth_token");
			String verifier = "verifier-" + (++mIssued);
			mVerifiers.put(requestToken, verifier);
			exchange.getResponseHeaders().add("Location", mCallbacks.get(requestToken)
					+ "?oauth_token=" + requestToken + "&oauth_verifier=" + verifier);
			answer(exchange, 302, "");
		} else if (path.equals("/oauth/access_token") && token != null
				&& params.get("oauth_verifier") != null && params.get("oauth_verifier").equals(mVerifiers.remove(token))) {
			String accessToken = "access-" + (++mIssued);
			mAccessTokens.add(accessToken);
			answer(exchange, 200, "oauth_token=" + accessToken + "&oauth_token_secret=secret-" + accessToken
					+ "&user_id=" + USER_ID + "&screen_name=" + SCREEN_NAME);
		} else if (!mAccessTokens.contains(token)) {
			answer(exchange, 401, "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
		} else if (path.equals("/1.1/account/verify_credentials.json")) {
			answer(exchange, 200, "{\"id\":" + USER_ID + ",\"screen_name\":\"" + SCREEN_NAME + "\"}");
		} else if (path.equals("/1.1/statuses/update.json") && params.get("status") != null) {
			mStatuses.add(params.get("status"));
			answer(exchange, 200, "{\"id\":" + mStatuses.size() + ",\"text\":\"" + params.get("status").replace("\"", "\\\"") + "\"}");
		} else if (path.equals("/1.1/friendships/show.json") && SCREEN_NAME.equals(params.get("source_screen_name"))) {
			answer(exchange, 200, "{\"relationship\":{\"source\":{\"screen_name\":\"" + SCREEN_NAME + "\",\"following\":"
					+ mFollows.contains(params.get("target_screen_name")) + "},\"target\":{\"screen_name\":\""
					+ params.get("target_screen_name") + "\"}}}");
		} else {
			answer(exchange, 404, "{\"errors\":[{\"code\":34,\"message\":\"Sorry, that page does not exist.\"}]}");
		}
	}

	private static Map<String, String> form(String text) {
		Map<String, String> params = new HashMap<String, String>();
		if (text != null && !text.isEmpty()) {
			for (String pair : text.split("&")) {
				int equals = pair.indexOf('=');
				if (equals > 0)
					params.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	private static void answer(HttpExchange exchange, int code, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0)
			exchange.getResponseBody().write(bytes);
		exchange.close();
	}
}
