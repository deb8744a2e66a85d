package com.ralnoro.svcs.remoting;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * The web application (web.xml and its Spring context) started in Jetty on a loopback port, under the
 * context path that mvn jetty:run serves it at, for the tests that call it over HTTP.
 */
public class WebApplicationServer {
	private final Server server = new Server();
	private final ServerConnector connector = new ServerConnector(server);
	private final WebAppContext webapp;

	public WebApplicationServer() throws Exception {
		connector.setHost("localhost");
		server.addConnector(connector);
		// the jetty-maven-plugin's context path
		Matcher contextPath = Pattern.compile("<contextPath>(.*)</contextPath>").matcher(new String(Files.readAllBytes(Paths.get("pom.xml")), "UTF-8"));
		webapp = new WebAppContext("src/main/webapp", contextPath.find() ? contextPath.group(1) : "/");
		webapp.setParentLoaderPriority(true);
		server.setHandler(webapp);
		server.start();
	}

	public int getPort() {
		return connector.getLocalPort();
	}

	/** @return http://localhost:port followed by the context path */
	public String getBaseUrl() {
		return "http://localhost:" + getPort() + webapp.getContextPath();
	}

	public WebApplicationContext getContext() {
		return WebApplicationContextUtils.getRequiredWebApplicationContext(webapp.getServletContext());
	}

	public void stop() throws Exception {
		server.stop();
	}
}
