package com.ralnoro.svcs.remoting.client;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * Factory interface for creating client sockets.
 *
 * 
 */
public interface CreateSocketsFactory {

    /**
     * Creates a TCP client socket connected to the specified host and port.
     *
     * @param host host name to connect to
     * @param port port number
     * @return Created socket
     * @throws IOException I/O error
     * @throws UnknownHostException Unknown host name
     */
    Socket createSocket(String host, int port) throws IOException, UnknownHostException;

    /**
     * Creates a TCP client socket connected to the specified host and port.
     *
     * @param host host name to connect to
     * @param port port number
     * @param localhost Local host address to bound to, or null
     * @param localport Local port number to bound to
     * @return Created socket
     * @throws IOException I/O error
     * @throws UnknownHostException Unknown host name
     */
    Socket createSocket(String host, int port, 
        InetAddress localhost, int localport) throws IOException, UnknownHostException;

    /**
     * Creates a TCP client socket connected to the specified host and port.
     *
     * @param host host name to connect to
     * @param port port number
     * @param localhost Local host address to bound to
     * @param localport Local port number to bound to
     * @param millis connection timeout in milliseconds
     * @return Created socket
     * @throws IOException I/O error
     * @throws UnknownHostException Unknown host name
     */
    Socket createSocket(String host,int port,
        InetAddress localhost, int localport, int millis) throws IOException, UnknownHostException;
}
