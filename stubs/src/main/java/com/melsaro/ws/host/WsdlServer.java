package com.melsaro.ws.host;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpServer;

/**
 * STAND-IN for a web server that hands out a WSDL only with HTTP Basic authentication. It serves
 * one file on localhost, whatever the path asked for.
 */
public class WsdlServer {

	public static HttpServer start(int port, final byte[] wsdl, final String user, final String password) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", exchange -> {
			exchange.getResponseHeaders().set("Content-Type", "text/xml");
			exchange.sendResponseHeaders(200, wsdl.length);
			exchange.getResponseBody().write(wsdl);
			exchange.close();
		}).setAuthenticator(new BasicAuthenticator("wsdl") {
			public boolean checkCredentials(String u, String p) {
				return user.equals(u) && password.equals(p);
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 4) {
			System.out.println("Usage: WsdlServer PORT WSDL_FILE USER PASSWORD");
			return;
		}
		HttpServer server = start(Integer.parseInt(args[0]), Files.readAllBytes(Paths.get(args[1])), args[2], args[3]);
		System.out.println("Serving " + args[1] + " at http://localhost:" + server.getAddress().getPort() + "/");
	}
}
