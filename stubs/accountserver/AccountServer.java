// Stand-in for the game's account server that sdkHelper.getUidByUrl asks: a small HTTP server on
// loopback at the getuid url of the app's settings. "?sid=S" gets {"accountId": ...} for a sid that
// the UC SDK stand-in issued, and {"ret": 1, "msg": ...} for any other.
package accountserver;

import cn.uc.gamesdk.UCGameSdk;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountServer {

	public static HttpServer start(String getuidUrl) throws IOException {
		URI uri = URI.create(getuidUrl);
		HttpServer server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
		server.createContext(uri.getPath(), new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String query = exchange.getRequestURI().getQuery();
				String sid = query != null && query.startsWith("sid=") ? query.substring(4) : "";
				String account = UCGameSdk.defaultSdk().accountOf(sid);
				JSONObject json = new JSONObject();
				try {
					if (account != null) {
						json.put("accountId", account);
					}
					else {
						json.put("ret", 1);
						json.put("msg", "invalid sid");
					}
				}
				catch (JSONException e) {
					throw new IOException(e);
				}
				byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		return server;
	}
}
