/*
 * Stand-in for the liveness SDK's licence server behind http://verifyapi.example/verify/verifyApi.do:
 * it refuses every request ({"valid":"0"}). Tests start it on 127.0.0.1:80 and point the host
 * name at it through -Djdk.net.hosts.file=stubs/hosts.
 */
package licence;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class LicenceServer {
	private static HttpServer server;

	/** Starts the server once for the whole test run. */
	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/verify/verifyApi.do", exchange -> {
			exchange.getRequestBody().readAllBytes();
			byte[] body = "{\"valid\":\"0\"}".getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}
}
