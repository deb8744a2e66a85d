package com.ralnoro.svcs.remoting.httpinvoker;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpPost;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.remoting.httpinvoker.HttpComponentsHttpInvokerRequestExecutor;
import org.springframework.remoting.httpinvoker.HttpInvokerClientConfiguration;

/**
 * Request executor that looks up an HTTP proxy for the service URL with a
 * {@link ProxySelector} and, if one is found, sets it on the request config.
 * <p>
 * This will by default use the java default selector. An alternative selector may
 * be used by calling {@link #setProxySelector(ProxySelector)}.
 * </p>
 */
public class ProxyAwareCommonsRequestExecutor extends HttpComponentsHttpInvokerRequestExecutor {
	private static final Logger LOGGER = LogManager.getLogger(ProxyAwareCommonsRequestExecutor.class);

	protected ProxySelector proxySelector = ProxySelector.getDefault();
	protected ConcurrentMap<Proxy, HttpHost> proxyToHostMap = new ConcurrentHashMap<>(2);

	public ProxyAwareCommonsRequestExecutor() {
		super();
	}

	public ProxyAwareCommonsRequestExecutor(final HttpClient httpClient) {
		super(httpClient);
	}

	@Override
	protected HttpResponse executeHttpPost(final HttpInvokerClientConfiguration config, final HttpClient httpClient,
										   final HttpPost httpPost) throws IOException {
		HttpResponse httpResponse;
		HttpHost httpHost = null;
		try {
			URI uri = new URI(config.getServiceUrl());
			List<Proxy> proxies = proxySelector.select(uri);

			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Proxy selector returned " + proxies.size() + " potential proxies for "
									 + config.getServiceUrl());
			}

			for (Proxy proxy : proxies) {
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("Processing potential proxy " + proxy.toString() + " for " + config.getServiceUrl());
				}

				// only HTTP proxies with a socket address are used
				if (Proxy.Type.HTTP.equals(proxy.type()) && proxy.address() instanceof InetSocketAddress) {

					if (LOGGER.isDebugEnabled()) {
						LOGGER.debug("Found proxy match for " + config.getServiceUrl());
					}

					httpHost = proxyToHostMap.get(proxy);
					if (null == httpHost) {
						String proxyHost = ((InetSocketAddress) proxy.address()).getHostName();
						int proxyPort = ((InetSocketAddress) proxy.address()).getPort();

						httpHost = new HttpHost(proxyHost, proxyPort, proxy.type().name());

						proxyToHostMap.putIfAbsent(proxy, httpHost);

						if (LOGGER.isDebugEnabled()) {
							LOGGER.debug(
									"Constructed new http host with proxy address " + proxyHost + " and port " + proxyPort);
						}
					}
					// the first HTTP proxy wins, whether its host was cached or just built
					break;
				}
			}
		} catch (URISyntaxException e) {
			LOGGER.error("Error converting service url '" + config.getServiceUrl() + "' to URI", e);
			httpResponse = super.executeHttpPost(config, httpClient, httpPost);
			return httpResponse;
		}

		// build a new request config based on the existing config
		RequestConfig.Builder builder = RequestConfig.copy(super.createRequestConfig(config));

		if (null == httpHost) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("No http host found for " + config.getServiceUrl());
			}

			httpPost.setConfig(builder.build());
		} else {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Using http host " + httpHost.toString() + " to execute request for " + config
						.getServiceUrl());
			}

			// route the request through the selected proxy
			httpPost.setConfig(builder.setProxy(httpHost).build());
		}

		httpResponse = super.executeHttpPost(config, httpClient, httpPost);

		return httpResponse;
	}

	public ProxySelector getProxySelector() {
		return proxySelector;
	}

	public void setProxySelector(final ProxySelector proxySelector) {
		this.proxySelector = proxySelector;
	}
}
