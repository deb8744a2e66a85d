package com.ralnoro.svcs.remoting.client;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.http.HttpHost;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <p>This class is used to resolve a {@link URI} to a {@link HttpHost} instance that specifies which proxy host should
 * be used for resolving the {@link URI}. The intent is that you can construct a single instance of this class and invoke
 * the {@link #getHttpHostForUri(URI)} each time you need to resolve the specific host for an arbitrary</p>
 *
 * <p>The specific {@link ProxySelector} can be set via setting an explicit
 * {@link ProxySelector}. The default proxy selector used is provided by {@link ProxySelector#getDefault()}. Once
 * an URI is selected, a {@link Proxy} will be used in attempting the conversion. If a {@link Proxy} is found, it will
 * be transformed into a {@link HttpHost} instance using the hostname and port of the {@link InetSocketAddress} for the
 * proxy. If no proxy is available, <code>null</code> is returned.</p>
 *
 * 
 * @see Proxy
 * @see ProxySelector
 * @see ProxySelector#getDefault()
 * @see ProxySelector#select(URI)
 */
public class HostConfigProxyResolver {

    private static final Logger LOGGER = LogManager.getLogger(HostConfigProxyResolver.class);

    /**
     * <p>The selector to use to resolve the proxy host to use for the specified resource. The default is results of
     * {@link ProxySelector#getDefault()}.</p>
     */
    protected ProxySelector proxySelector = ProxySelector.getDefault();

    /**
     * <p>The cache map used to keep the conversion between a proxy and it's equivalent host instance.</p>
     */
    protected ConcurrentMap<Proxy, HttpHost> proxyToHostMap = new ConcurrentHashMap<Proxy, HttpHost>(2);

    /**
     * Gets the proxy selector.
     *
     * @return the proxy selector
     */
    public ProxySelector getProxySelector() {
        return this.proxySelector;
    }

    /**
     * Sets the proxy selector.
     *
     * @param proxySelector the new proxy selector
     */
    public void setProxySelector(ProxySelector proxySelector) {
        this.proxySelector = proxySelector;
    }

    /**
     * Gets the http host for uri.
     *
     * @param uri the uri
     * @return the http host for uri
     */
    public HttpHost getHttpHostForUri(URI uri) {
        HttpHost httpHost = null;
        // The selector is asked on every call. Only the Proxy-to-HttpHost conversion is cached,
        // not the result for each URI.
        List<Proxy> proxies = proxySelector.select(uri);
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Proxy selector returned " + proxies.size() + " potential proxies for " + uri);
        }

        for (Proxy proxy : proxies) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Processing potential proxy " + proxy.toString() + " for " + uri);
            }
            // Only HTTP proxies with a socket address qualify, so DIRECT and SOCKS entries are
            // skipped. The first qualifying proxy in the selector's order wins.
            if (Proxy.Type.HTTP.equals(proxy.type()) && proxy.address() instanceof InetSocketAddress) {
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Found proxy match for " + uri);
                }
                // Cached hosts are looked up by Proxy equality, which compares type and address.
                httpHost = proxyToHostMap.get(proxy);
                if (null != httpHost) {
                    break;
                }

                // getHostName may perform a reverse lookup when the address was created from an IP
                // literal.
                String proxyHost = ((InetSocketAddress) proxy.address()).getHostName();
                int proxyPort = ((InetSocketAddress) proxy.address()).getPort();
                // The scheme is the proxy type name, HTTP, which HttpHost stores lower-cased. For
                // example, a proxy on port 8080 yields scheme http and port 8080.
                httpHost = new HttpHost(proxyHost, proxyPort, proxy.type().name());
                // Concurrent callers may each build an equal host. The first one stored stays
                // cached, while each caller returns its own instance.
                proxyToHostMap.putIfAbsent(proxy, httpHost);
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Constructed new http host with proxy address " + proxyHost + " and port " + proxyPort);
                }
                break;
            }
        }

        if (null == httpHost) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("No http host found for " + uri);
            }
        } else {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Using http host " + httpHost.toString() + " for " + uri);
            }
        }

        return httpHost;
    }

}
