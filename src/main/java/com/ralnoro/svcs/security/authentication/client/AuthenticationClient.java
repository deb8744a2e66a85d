/*
 * Talks to a CAS server's REST endpoints with form-encoded POSTs. logon sends the credentials to
 * /v1/tickets and keeps the ticket-granting ticket, taken from the last path segment of the
 * Location header. acquireTicket posts a service URL to that ticket's resource and returns the
 * response body as the service ticket. logon must succeed before acquireTicket, and a later logon
 * replaces the ticket for every caller of this instance.
 */
package com.ralnoro.svcs.security.authentication.client;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Client of the CAS server's REST protocol: logon gets a ticket-granting ticket for a user,
 * acquireTicket a service ticket for a service URL.
 */
public class AuthenticationClient {

	private final String casServerUrl;

	/**
	 * This is null until a logon succeeds. It is volatile so that threads sharing the client see
	 * the newest ticket.
	 */
	private volatile String ticketGrantingTicket;

	/**
	 * @param casServerUrl the CAS server's base URL, for example http://localhost:8443/cas
	 */
	public AuthenticationClient(String casServerUrl) {
		this.casServerUrl = casServerUrl;
	}

	public void logon(String user, String password) throws IOException {
		HttpURLConnection connection = post(casServerUrl + "/v1/tickets",
				"username=" + encode(user) + "&password=" + encode(password));
		try {
			// Only 201 Created counts. Any other code, including a redirect, is an error, because
			// post does not follow redirects.
			if (HttpURLConnection.HTTP_CREATED != connection.getResponseCode()) {
				throw new IOException("Logon of " + user + " refused: " + connection.getResponseCode());
			}
			String location = connection.getHeaderField("Location");
			// A Location ending in /cas/v1/tickets/abc gives the ticket abc.
			ticketGrantingTicket = location.substring(location.lastIndexOf('/') + 1);
		} finally {
			connection.disconnect();
		}
	}

	public String getTicketGrantingTicket() {
		return ticketGrantingTicket;
	}

	/**
	 * A service ticket for the service URL; an unchecked exception when there is no
	 * ticket-granting ticket or the server refuses.
	 */
	public String acquireTicket(String serviceUrl) {
		if (null == ticketGrantingTicket) {
			throw new IllegalStateException("Not logged on");
		}
		try {
			HttpURLConnection connection = post(casServerUrl + "/v1/tickets/" + ticketGrantingTicket,
					"service=" + encode(serviceUrl));
			// Here success is 200 OK, not the 201 of logon.
			if (HttpURLConnection.HTTP_OK != connection.getResponseCode()) {
				connection.disconnect();
				throw new IOException("No service ticket for " + serviceUrl + ": " + connection.getResponseCode());
			}
			try (InputStream in = connection.getInputStream()) {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				in.transferTo(body);
				// The whole body is the ticket, and trim drops any surrounding whitespace or
				// newline.
				return body.toString(StandardCharsets.UTF_8).trim();
			}
		} catch (IOException e) {
			// The exception is wrapped so that this method throws only unchecked exceptions, as
			// its contract states.
			throw new UncheckedIOException(e);
		}
	}

	private static HttpURLConnection post(String url, String form) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		// Redirects are not followed, so logon reads the status and Location header exactly as the
		// server sent them.
		connection.setInstanceFollowRedirects(false);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		// The form is written and the stream is closed here. The response is read only when the
		// caller asks for the code.
		try (OutputStream out = connection.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		return connection;
	}

	private static String encode(String value) {
		return URLEncoder.encode(value, StandardCharsets.UTF_8);
	}
}
