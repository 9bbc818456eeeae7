/*
 * Stand-in for the log server that EgretLogLab posts to (LOG_SERVER_URL): it takes POSTs on any
 * path, keeps each body in order, prints it and answers "ok". Run: java stubs/LogServer.java <port>,
 * and point a run at it with -Degret.log.url=http://localhost:<port>/
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class LogServer implements HttpHandler {
	public final BlockingQueue<String> bodies = new LinkedBlockingQueue<String>();
	public final HttpServer server;

	public LogServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
		server.start();
	}

	public void handle(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		bodies.add(body);
		System.out.println(body);
		byte[] answer = "ok".getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, answer.length);
		exchange.getResponseBody().write(answer);
		exchange.close();
	}

	public static void main(String[] args) throws IOException {
		new LogServer(Integer.parseInt(args[0]));
	}
}
