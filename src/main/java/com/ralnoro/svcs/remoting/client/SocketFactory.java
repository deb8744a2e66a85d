/*
 * Plain-socket factory shared through one static instance. Each of the three createSocket
 * overloads builds or connects a socket and passes it to SocketFactoryHelper.decorate before
 * returning it. The overload with a connect timeout delegates to the parent's connectSocket with a
 * fresh HTTP context rather than opening the socket itself.
 */
package com.ralnoro.svcs.remoting.client;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import org.apache.http.HttpHost;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.protocol.HttpCoreContext;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Creates plain sockets decorated by {@link SocketFactoryHelper}.
 */
public final class SocketFactory extends PlainConnectionSocketFactory implements CreateSocketsFactory {
	/**
	 * The constructor is private, so this field holds the only instance.
	 */
	public static final SocketFactory INSTANCE = new SocketFactory();

	private static final Logger LOGGER = LogManager.getLogger(SocketFactory.class);

	private SocketFactory() {
		super();
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
		return SocketFactoryHelper.decorate(new Socket(host, port));
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localAddress, int localPort)
			throws IOException, UnknownHostException {

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("createSocket(" + host + "," + port + "," + localAddress + "," + localPort + ")");
		}

		Socket socket;
		// Binds locally only when both values are usable; for example, a null address or a port of
		// -1 falls back to an unbound socket.
		if (localAddress != null && localPort >= 0)
			socket = new Socket(host, port, localAddress, localPort);
		else
			socket = new Socket(host, port);

		return SocketFactoryHelper.decorate(socket);
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localAddress, int localPort, int connectTimeout)
			throws IOException, UnknownHostException {

		InetSocketAddress remoteSocketAddress = new InetSocketAddress(host, port);
		// A null localAddress gives the wildcard address, and port 0 lets the system pick a free
		// port.
		InetSocketAddress localSocketAddress = new InetSocketAddress(localAddress, localPort);

		HttpCoreContext httpCoreContext = new HttpCoreContext();

		HttpHost httpHost = new HttpHost(host, port);
		httpCoreContext.setTargetHost(httpHost);

		// Passing a null socket makes the parent create its own socket, bind it to the local
		// address and connect it within connectTimeout.
		return SocketFactoryHelper.decorate(super.connectSocket(connectTimeout, null, httpHost, remoteSocketAddress,
																localSocketAddress, httpCoreContext));
	}

}
