/*
 * Checks that the resolver turns what a ProxySelector returns for a URI into an HttpHost: the
 * first HTTP-type proxy is chosen even when a SOCKS proxy comes before it, and an answer that
 * holds only a direct connection gives null.
 */
package com.ralnoro.svcs.remoting.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpHost;
import org.junit.jupiter.api.Test;

class HostConfigProxyResolverTest {

    @Test
    void choosesTheFirstHttpProxyThatTheSelectorGivesForTheHost() {
        Proxy http = new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved("proxy.localhost", 8080));
        Proxy socks = new Proxy(Proxy.Type.SOCKS, InetSocketAddress.createUnresolved("socks.localhost", 1080));
        HostConfigProxyResolver resolver = new HostConfigProxyResolver();
        // localhost gets NO_PROXY alone; every other host gets SOCKS first and HTTP second, so the
        // resolver has to skip the entry that is not HTTP.
        resolver.setProxySelector(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if ("localhost".equals(uri.getHost())) {
                    return Collections.singletonList(Proxy.NO_PROXY);
                }
                return Arrays.asList(socks, http);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });

        HttpHost host = resolver.getHttpHostForUri(URI.create("http://remote.example/services"));
        assertEquals("proxy.localhost", host.getHostName());
        assertEquals(8080, host.getPort());
        assertEquals("http", host.getSchemeName());
        // assertSame requires the same HttpHost object for a second host that resolves to the same
        // proxy, not just an equal new one.
        assertSame(host, resolver.getHttpHostForUri(URI.create("http://other.example/")));
        // Only NO_PROXY means a direct connection, which the resolver reports as null.
        assertNull(resolver.getHttpHostForUri(URI.create("http://localhost/services")));
    }
}
