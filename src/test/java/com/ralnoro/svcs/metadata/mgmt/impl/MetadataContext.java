package com.ralnoro.svcs.metadata.mgmt.impl;

import com.ralnoro.meta.server.MetadataServer;

import org.springframework.context.support.FileSystemXmlApplicationContext;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * The web application's Spring context, as the web application starts it, with the metadata
 * server stand-in behind the services; the caller is logged in as sasdemo.
 */
public final class MetadataContext {

	private MetadataContext() {
	}

	public static FileSystemXmlApplicationContext start() {
		FileSystemXmlApplicationContext context = new FileSystemXmlApplicationContext(
				"file:src/main/webapp/WEB-INF/applicationContext.xml");
		context.getBean(MetadataServer.class).setOperationMillis(300);
		SecurityContextHolder.getContext()
				.setAuthentication(new UsernamePasswordAuthenticationToken("sasdemo", "Demo-Password1"));
		return context;
	}
}
