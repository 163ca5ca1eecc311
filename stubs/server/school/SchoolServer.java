/*
 * Stand-in for the school's server, for the tests and the start command: plain HTTP on loopback,
 * with the JDK's own server. It answers index.php?option=com_ajax&plugin=NAME&format=json in the
 * shape that the app reads, {"success":true,"data":[{"estado":N,"msg_name":"..."}]}:
 * - jsonpermiso and jsonlogin are licence checks and always refuse (estado 0);
 * - jsonsync stores the rows of the jestadis JSON array that it gets with id_usu and id_autoe, and
 *   answers estado 1 once it stored them; a body that it can't read gets success false.
 */
package school;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolServer {

	private final HttpServer server;
	private final List<JSONObject> estadisticas = new CopyOnWriteArrayList<>();

	public SchoolServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/index.php", this::handle);
		server.start();
	}

	/** The scheme, host and port to give the app's cursocarr.server setting. */
	public String address() {
		return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
	}

	/** The statistics rows stored so far, each with the id_usu and id_autoe that came with it. */
	public List<JSONObject> estadisticas() {
		return estadisticas;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
		params.putAll(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		String answer;
		switch (String.valueOf(params.get("plugin"))) {
		case "jsonpermiso":
		case "jsonlogin":
			answer = estado(0, "error_login");
			break;
		case "jsonsync":
			answer = sync(params);
			break;
		default:
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private String sync(Map<String, String> params) {
		String idUsu = params.get("id_usu");
		String idAutoe = params.get("id_autoe");
		List<JSONObject> filas = new ArrayList<>();
		try {
			JSONArray rows = new JSONArray(String.valueOf(params.get("jestadis")));
			for (int i = 0; i < rows.length(); i++) {
				filas.add(rows.getJSONObject(i).put("id_usu", idUsu).put("id_autoe", idAutoe));
			}
		} catch (JSONException e) {
			return "{\"success\":false}";
		}
		if (idUsu == null || idAutoe == null || filas.isEmpty()) {
			return estado(0, "m_errinsert");
		}
		estadisticas.addAll(filas);
		return estado(1, "");
	}

	private static String estado(int estado, String msgName) {
		return "{\"success\":true,\"data\":[{\"estado\":" + estado + ",\"msg_name\":\"" + msgName + "\"}]}";
	}

	private static Map<String, String> form(String encoded) {
		Map<String, String> params = new HashMap<>();
		if (encoded == null || encoded.isEmpty()) {
			return params;
		}
		for (String pair : encoded.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return params;
	}
}
