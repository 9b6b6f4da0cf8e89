/*
 * A plain stand-in for the SDK's ad server, for tests and the example host; the real server is not
 * rebuilt. GET serves the file at the request's path from a folder (the query is ignored; 404 when
 * there is no such file); POST answers "ok" and appends the body, and a newline, to the file of
 * that path in the folder.
 *
 * Run: java stubs/AdServer.java PORT DIR
 */
package com.sellevo.dr.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public final class AdServer {
	private final HttpServer server;
	private final File root;

	public AdServer(int port, File root) throws IOException {
		this.root = root;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		File file = new File(root, exchange.getRequestURI().getPath());
		byte[] body;
		int status = 200;
		if ("POST".equals(exchange.getRequestMethod())) {
			try (InputStream in = exchange.getRequestBody(); OutputStream out = new FileOutputStream(file, true)) {
				in.transferTo(out);
				out.write('\n');
			}
			body = "ok".getBytes("UTF-8");
		} else if (file.isFile()) {
			body = Files.readAllBytes(file.toPath());
		} else {
			status = 404;
			body = "not found".getBytes("UTF-8");
		}
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		AdServer server = new AdServer(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("ad server stand-in on 127.0.0.1:" + server.port() + " serving " + args[1]);
	}
}
