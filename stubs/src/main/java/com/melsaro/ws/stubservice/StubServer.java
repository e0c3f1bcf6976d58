package com.melsaro.ws.stubservice;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.apache.axis.configuration.FileProvider;
import org.apache.axis.transport.http.SimpleAxisServer;

/**
 * STAND-IN web server: Axis's own SimpleAxisServer on a localhost port, with StubService deployed
 * by stub-service.wsdd twice, as StubEncoded (rpc/encoded) and StubLiteral (document/literal
 * wrapped). WSDLs at http://localhost:PORT/axis/services/StubEncoded?wsdl and .../StubLiteral?wsdl.
 */
public class StubServer {

	public static SimpleAxisServer start(int port) throws Exception {
		SimpleAxisServer server = new SimpleAxisServer();
		server.setMyConfig(new FileProvider(StubServer.class.getResourceAsStream("/stub-service.wsdd")));
		server.setServerSocket(new ServerSocket(port, 50, InetAddress.getByName("localhost")));
		server.start(true);
		return server;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8092;
		start(port);
		System.out.println("Stub services at http://localhost:" + port + "/axis/services/StubEncoded and StubLiteral");
		Thread.currentThread().join();
	}
}
