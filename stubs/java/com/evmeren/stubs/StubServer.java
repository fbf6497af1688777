/*
 * Stand-in for the game's update server, the Muzhiwan SDK's config server and the login verify server, on
 * 127.0.0.1 at the manifest's port (the JDK's com.sun.net.httpserver):
 * - /mzw/config: the SDK's dynamic config, the file that the system property mzw.config names
 *   (stubs/server/mzw/config.json where none is given);
 * - /msga/mzwlogin?token=…: {"result":"0","uid":…} for a token that the SDK stand-in issued, else result "1";
 * - anything else: the files under sRoot (stubs/server), a folder answered with the names of its files, one a
 *   line; always with Content-Length.
 */
package com.evmeren.stubs;

import com.jaldara.sdk.core.MzwSDKController;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Executors;

public class StubServer implements HttpHandler {

	public static final int PORT = 18080;
	/** the update server's files */
	public static File sRoot = new File("stubs/server");

	private static HttpServer sServer;

	public static synchronized void start() throws IOException {
		if (sServer == null) {
			sServer = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
			sServer.createContext("/", new StubServer());
			sServer.setExecutor(Executors.newCachedThreadPool());
			sServer.start();
		}
	}

	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		int code = 200;
		byte[] body;
		if (path.equals("/msga/mzwlogin")) {
			String query = exchange.getRequestURI().getRawQuery();
			String token = query != null && query.startsWith("token=") ? URLDecoder.decode(query.substring(6), "UTF-8") : null;
			String uid = MzwSDKController.uidOf(token);
			body = (uid != null ? "{\"result\":\"0\",\"uid\":\"" + uid + "\"}" : "{\"result\":\"1\",\"uid\":\"\"}").getBytes("UTF-8");
		} else if (path.equals("/mzw/config")) {
			body = Files.readAllBytes(new File(System.getProperty("mzw.config", "stubs/server/mzw/config.json")).toPath());
		} else {
			File file = new File(sRoot, path);
			if (file.isDirectory()) {
				String[] names = file.list();
				Arrays.sort(names);
				body = String.join("\n", names).getBytes("UTF-8");
			} else if (file.isFile()) {
				body = Files.readAllBytes(file.toPath());
			} else {
				code = 404;
				body = "404 Not Found".getBytes("UTF-8");
			}
		}
		exchange.sendResponseHeaders(code, body.length);
		OutputStream os = exchange.getResponseBody();
		os.write(body);
		os.close();
	}
}
