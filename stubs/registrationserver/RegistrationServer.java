// Stand-in for the device registration server that ETDataConnector posts to, which can't be reached
// here. A small HTTP server on 127.0.0.1 serving POST /device/v1/registration: it checks the access
// token, keeps the newest registration of each device id and prints one line a request.
package registrationserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationServer {

	private final HttpServer server;
	private final Map<String, JSONObject> registrations = new ConcurrentHashMap<String, JSONObject>();

	/** Starts the server on the given port of 127.0.0.1; 0 takes a free one. */
	public RegistrationServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/device/v1/registration", this::handle);
		server.start();
	}

	/** The base that the system property etpush.server takes: scheme, host and port. */
	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** The registration kept for a device id, or null. */
	public JSONObject registration(String deviceId) {
		return registrations.get(deviceId);
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String token = queryParameter(exchange.getRequestURI().getRawQuery(), "access_token");
		String deviceId = null;
		int status;
		if (token == null || token.trim().isEmpty() || !token.equals(exchange.getRequestHeaders().getFirst("X-ET-TOKEN"))) {
			status = 401;
		} else {
			try {
				JSONObject registration = new JSONObject(body);
				deviceId = registration.getString("deviceid");
				registration.getString("etappid");
				status = registrations.put(deviceId, registration) == null ? 201 : 200;
				body = registration.toString();
			} catch (JSONException e) {
				status = 400;
			}
		}
		System.out.println("[registration server] " + status + " " + deviceId + " " + body);
		byte[] answer = (status < 300 ? body : "").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(answer);
		}
	}

	private static String queryParameter(String query, String name) {
		if (query == null) {
			return null;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && name.equals(pair.substring(0, eq))) {
				return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			}
		}
		return null;
	}
}
