package com.ralnoro.svcs.remoting.client;

import java.net.Socket;
import java.net.SocketException;

import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;

/**
 * {@code SocketFactoryHelper} holds all common logic for {@link SocketFactory}
 * and {@link SSLSocketFactory}
 *
 */
public final class SocketFactoryHelper {
	public static final String KEEPALIVE_PROP_NAME = "sas.svcs.http.tcp.keepAlive";
    private static final boolean TCP_KEEPALIVE = Boolean.parseBoolean(System.getProperty(KEEPALIVE_PROP_NAME, "false"));

	/**
	 * Private nullary constructor so that the helper can only be used as a
	 * static utility
	 */
	private SocketFactoryHelper() {
		super();
	}

	/**
	 * This method decorates a given {@link Socket} with the configured TCP
	 * keep-alive setting.
	 *
	 * @param socket
	 *            The previously undecorated plain socket
	 * @return The newly decorated socket
	 * @throws SocketException
	 */
	public static Socket decorate(Socket socket) throws SocketException {
		socket.setKeepAlive(TCP_KEEPALIVE);

		return socket;
	}
	
	/**
	 * This method is used to register the default SSL and HTTP socket factories.
	 * 
	 * @return The built registry.
	 */
	public static Registry registerSocketFactories() {
		Registry<ConnectionSocketFactory> socketFactoryRegistry;
		
		socketFactoryRegistry = RegistryBuilder.<ConnectionSocketFactory>create()
				.register("https", SSLSocketFactory.INSTANCE)
				.register("http", SocketFactory.INSTANCE)
				.build();
		
		return socketFactoryRegistry;
	}
}
