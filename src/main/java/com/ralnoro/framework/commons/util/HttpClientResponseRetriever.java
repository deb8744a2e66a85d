/*
 * Implements ResponseRetriever with one GET per call, creating and closing a new client each time,
 * so no connection state is kept between calls.
 */
package com.ralnoro.framework.commons.util;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * Fetches a response with Apache HttpClient, using the system's proxy settings. A status other
 * than 200 is an IOException.
 */
public class HttpClientResponseRetriever implements ResponseRetriever {

	@Override
	public String getResponseFromServer(URL url) throws IOException {
		try (CloseableHttpClient client = HttpClients.createSystem()) {
			HttpResponse response = client.execute(new HttpGet(url.toString()));
			int status = response.getStatusLine().getStatusCode();
			// A missing entity gives a null body; otherwise the body is read as UTF-8 before the
			// status check, so it is fully consumed even when a non-200 status then throws.
			String body = null == response.getEntity() ? null
					: EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
			if (200 != status) {
				throw new IOException("Server answered " + status + " for " + url);
			}
			return body;
		}
	}
}
