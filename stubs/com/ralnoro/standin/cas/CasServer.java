/*
 * Stand-in for the CAS (central authentication) server with the logon service's clearPass endpoint:
 * a plain HTTP server (JDK HttpServer) that keeps accounts and tickets in memory. It listens on
 * the host and port of the settings ralnoro.cas.host (default localhost) and ralnoro.cas.port
 * (default 0, a free port), under /cas:
 *   POST v1/tickets (username, password)    a ticket-granting ticket (201, Location header)
 *   POST v1/tickets/{TGT} (service)         a service ticket
 *   GET  serviceValidate, proxyValidate     CAS 2.0 validation; with pgtUrl a proxy-granting
 *                                           ticket is sent to that URL first
 *   GET  proxy (pgt, targetService)         a proxy ticket
 *   GET  clearPass (ticket = a proxy ticket for the clearPass URL) the user's name and password,
 *        salted and, as asked by the security parameter, plain, encoded or encrypted.
 */
package com.ralnoro.standin.cas;

import com.ralnoro.util.SasPasswordString;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;

public class CasServer {

	private static final String NS = "xmlns:cas=\"http://www.yale.edu/tp/cas\"";

	/** A ticket: its kind (TGT, ST, PT, PGT), user and, for ST and PT, the service it is for. */
	private static final class Ticket {
		final String kind;
		final String user;
		final String service;

		Ticket(String kind, String user, String service) {
			this.kind = kind;
			this.user = user;
			this.service = service;
		}
	}

	private final Map<String, String> accounts = new ConcurrentHashMap<String, String>();
	private final Map<String, Ticket> tickets = new ConcurrentHashMap<String, Ticket>();
	private final String host = System.getProperty("ralnoro.cas.host", "localhost");
	private final int port = Integer.getInteger("ralnoro.cas.port", 0);
	private HttpServer server;

	/** User name to password. */
	public void setAccounts(Map<String, String> accounts) {
		this.accounts.putAll(accounts);
	}

	public synchronized void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(host, port), 0);
		server.createContext("/cas/v1/tickets", this::tickets);
		server.createContext("/cas/serviceValidate", exchange -> validate(exchange, false));
		server.createContext("/cas/proxyValidate", exchange -> validate(exchange, true));
		server.createContext("/cas/proxy", this::proxy);
		server.createContext("/cas/clearPass", this::clearPass);
		server.start();
	}

	public synchronized void stop() {
		if (null != server) {
			server.stop(0);
			server = null;
		}
	}

	/** The server's base URL, for example http://localhost:41234/cas. */
	public String getUrl() {
		return "http://" + host + ":" + server.getAddress().getPort() + "/cas";
	}

	/** Ends a logon: the ticket-granting ticket and the proxy-granting tickets of its user go. */
	public void logout(String ticketGrantingTicket) {
		Ticket tgt = tickets.remove(ticketGrantingTicket);
		if (null != tgt) {
			tickets.values().removeIf(t -> "PGT".equals(t.kind) && t.user.equals(tgt.user));
		}
	}

	/**
	 * Tickets here never expire; only validation, clearPass or logout removes them, unlike CAS,
	 * where tickets time out (service tickets after a short delay).
	 */
	private String issue(String kind, String user, String service) {
		String id = kind + "-" + UUID.randomUUID();
		tickets.put(id, new Ticket(kind, user, service));
		return id;
	}

	private void tickets(HttpExchange exchange) throws IOException {
		Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String path = exchange.getRequestURI().getPath();
		String tgtId = path.substring("/cas/v1/tickets".length()).replaceFirst("^/", "");
		// Only POST is served, unlike CAS's REST API, which also ends a logon by DELETE on the
		// ticket-granting ticket URL; here that gives 405, and logout() is the only way.
		if (!"POST".equals(exchange.getRequestMethod())) {
			send(exchange, 405, "");
		} else if (tgtId.isEmpty()) {
			String user = form.get("username");
			String password = accounts.get(null == user ? "" : user);
			if (null == password || !password.equals(form.get("password"))) {
				send(exchange, 401, "Invalid credentials");
				return;
			}
			String tgt = issue("TGT", user, null);
			exchange.getResponseHeaders().add("Location", getUrl() + "/v1/tickets/" + tgt);
			send(exchange, 201, tgt);
		} else {
			Ticket tgt = tickets.get(tgtId);
			if (null == tgt || !"TGT".equals(tgt.kind) || null == form.get("service")) {
				send(exchange, 404, "Unknown ticket-granting ticket");
				return;
			}
			send(exchange, 200, issue("ST", tgt.user, form.get("service")));
		}
	}

	private void validate(HttpExchange exchange, boolean proxiesAccepted) throws IOException {
		Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
		Ticket ticket = null == query.get("ticket") ? null : tickets.remove(query.get("ticket"));
		boolean valid = null != ticket && ("ST".equals(ticket.kind) || (proxiesAccepted && "PT".equals(ticket.kind)))
				&& ticket.service.equals(query.get("service"));
		// Every failure, including a missing or mismatched service, reports INVALID_TICKET, unlike
		// CAS, which uses INVALID_REQUEST for missing parameters and INVALID_SERVICE for a ticket
		// issued to another service.
		if (!valid) {
			send(exchange, 200, "<cas:serviceResponse " + NS + "><cas:authenticationFailure code=\"INVALID_TICKET\">Ticket "
					+ escape(query.get("ticket")) + " not recognized</cas:authenticationFailure></cas:serviceResponse>");
			return;
		}
		String iou = "";
		String pgtUrl = query.get("pgtUrl");
		// Any callback URL is called, plain HTTP included, unlike CAS, which requires an HTTPS
		// pgtUrl whose certificate is valid and matches the service.
		if (null != pgtUrl) {
			String pgt = issue("PGT", ticket.user, null);
			String candidate = "PGTIOU-" + UUID.randomUUID();
			int status;
			try {
				status = ((HttpURLConnection) new URL(pgtUrl + (pgtUrl.contains("?") ? "&" : "?") + "pgtIou=" + candidate
						+ "&pgtId=" + pgt).openConnection()).getResponseCode();
			} catch (IOException e) {
				status = -1;
			}
			if (200 == status) {
				iou = "<cas:proxyGrantingTicket>" + candidate + "</cas:proxyGrantingTicket>";
			} else {
				tickets.remove(pgt);
			}
		}
		// A success for a proxy ticket carries no cas:proxies list, unlike CAS's proxyValidate,
		// which names the proxies the ticket passed through.
		send(exchange, 200, "<cas:serviceResponse " + NS + "><cas:authenticationSuccess><cas:user>" + escape(ticket.user)
				+ "</cas:user>" + iou + "</cas:authenticationSuccess></cas:serviceResponse>");
	}

	private void proxy(HttpExchange exchange) throws IOException {
		Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
		Ticket pgt = null == query.get("pgt") ? null : tickets.get(query.get("pgt"));
		// A missing targetService is also reported as INVALID_TICKET, where CAS reports
		// INVALID_REQUEST.
		if (null == pgt || !"PGT".equals(pgt.kind) || null == query.get("targetService")) {
			send(exchange, 200, "<cas:serviceResponse " + NS + "><cas:proxyFailure code=\"INVALID_TICKET\">Unknown"
					+ " proxy-granting ticket</cas:proxyFailure></cas:serviceResponse>");
			return;
		}
		send(exchange, 200, "<cas:serviceResponse " + NS + "><cas:proxySuccess><cas:proxyTicket>"
				+ issue("PT", pgt.user, query.get("targetService")) + "</cas:proxyTicket></cas:proxySuccess></cas:serviceResponse>");
	}

	private void clearPass(HttpExchange exchange) throws IOException {
		String rawQuery = exchange.getRequestURI().getRawQuery();
		Map<String, String> query = parse(rawQuery);
		// The proxy ticket was asked for the clearPass URL as it stands without the ticket.
		String service = getUrl() + "/clearPass" + (null == rawQuery ? ""
				: ("?" + rawQuery.replaceFirst("(^|&)ticket=[^&]*$", "")).replaceFirst("\\?$", ""));
		Ticket ticket = null == query.get("ticket") ? null : tickets.remove(query.get("ticket"));
		if (null == ticket || !"PT".equals(ticket.kind) || !ticket.service.equals(service)) {
			send(exchange, 200, failure("Invalid proxy ticket"));
			return;
		}
		String salt = query.getOrDefault("salt", "");
		String user = salt + ticket.user;
		String password = new StringBuilder(salt).reverse() + accounts.get(ticket.user);
		String security = query.getOrDefault("security", "none");
		try {
			if ("encode".equals(security)) {
				user = SasPasswordString.encode(user, query.get("encoding"));
				password = SasPasswordString.encode(password, query.get("encoding"));
			} else if ("encrypt".equals(security)) {
				byte[] encodedKey = Base64.getDecoder().decode(query.get("key"));
				Cipher cipher = Cipher.getInstance(query.get("transform"));
				PublicKey key = KeyFactory.getInstance(query.get("algorithm")).generatePublic(new X509EncodedKeySpec(encodedKey));
				user = encrypt(cipher, key, user);
				password = encrypt(cipher, key, password);
			} else if (!"none".equals(security)) {
				send(exchange, 200, failure("Unsupported security " + security));
				return;
			}
		} catch (Exception e) {
			send(exchange, 200, failure("Cannot protect the credentials: " + e.getMessage()));
			return;
		}
		send(exchange, 200, "<cas:clearPassResponse " + NS + "><cas:clearPassSuccess><cas:user>" + escape(user)
				+ "</cas:user><cas:credentials>" + escape(password) + "</cas:credentials></cas:clearPassSuccess></cas:clearPassResponse>");
	}

	private static String encrypt(Cipher cipher, PublicKey key, String text) throws GeneralSecurityException {
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return "{sas-clearpass-encrypt}" + Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
	}

	private static String failure(String reason) {
		return "<cas:clearPassResponse " + NS + "><cas:clearPassFailure>" + escape(reason)
				+ "</cas:clearPassFailure></cas:clearPassResponse>";
	}

	private static Map<String, String> parse(String form) {
		Map<String, String> values = new HashMap<String, String>();
		if (null != form) {
			for (String pair : form.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return values;
	}

	private static String escape(String text) {
		return null == text ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static void send(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", body.startsWith("<") ? "text/xml; charset=UTF-8" : "text/plain");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
