package com.obdatra.game.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the publisher's web server, which serves the online config and the ad images:
 * serves one folder over HTTP on 127.0.0.1. In .json files the word {server} becomes this
 * server's address, so a config can name its own images. A missing file answers 404.
 */
public final class WebServer {
	private final HttpServer server;

	/**
	 * Starts serving folder at port; 0 takes a free port.
	 */
	public WebServer(final File folder, int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				File file = new File(folder, exchange.getRequestURI().getPath());
				byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
				if (body != null && file.getName().endsWith(".json")) {
					body = new String(body, StandardCharsets.UTF_8).replace("{server}", url(""))
							.getBytes(StandardCharsets.UTF_8);
				}
				exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
				if (body != null) {
					OutputStream out = exchange.getResponseBody();
					out.write(body);
				}
				exchange.close();
			}
		});
		server.start();
	}

	/**
	 * The address of path on this server.
	 */
	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	public void stop() {
		server.stop(0);
	}
}
