/*
 * Provides one shared HttpClient socket factory whose TLS sockets use the JVM's default SSL
 * context settings and host name checks.
 */
package com.ralnoro.svcs.remoting.client;

import java.io.IOException;
import java.net.Socket;

import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.protocol.HttpContext;
import org.apache.http.ssl.SSLContexts;

/**
 * Creates TLS sockets with the JVM's default trust settings, decorated by
 * {@link SocketFactoryHelper}.
 */
public final class SSLSocketFactory extends SSLConnectionSocketFactory {

	/**
	 * The constructor is private, so all connections share this single instance.
	 */
	public static final SSLSocketFactory INSTANCE = new SSLSocketFactory();

	private SSLSocketFactory() {
		super(SSLContexts.createSystemDefault(), getDefaultHostnameVerifier());
	}

	@Override
	public Socket createSocket(HttpContext context) throws IOException {
		// The parent creates the plain, unconnected socket, so decorate is applied before
		// connectSocket connects it and layers TLS on top.
		return SocketFactoryHelper.decorate(super.createSocket(context));
	}
}
