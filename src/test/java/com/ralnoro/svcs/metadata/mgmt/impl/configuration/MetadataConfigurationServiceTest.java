/*
 * Starts a context of its own in try-with-resources, so it is closed even when an assertion fails.
 * It checks that listing, adding, configuring and starting server nodes all return null for a
 * blank ServerNode.
 */
package com.ralnoro.svcs.metadata.mgmt.impl.configuration;

import static org.junit.jupiter.api.Assertions.assertNull;

import com.ralnoro.svcs.metadata.mgmt.client.MetadataConfigurationService;
import com.ralnoro.svcs.metadata.mgmt.client.ServerNode;
import com.ralnoro.svcs.metadata.mgmt.impl.MetadataContext;

import org.junit.jupiter.api.Test;
import org.springframework.context.support.FileSystemXmlApplicationContext;

class MetadataConfigurationServiceTest {

	/** Node management is not implemented: the service answers nothing and changes nothing. */
	@Test
	void answersNothingForNodes() {
		try (FileSystemXmlApplicationContext context = MetadataContext.start()) {
			MetadataConfigurationService service = (MetadataConfigurationService) context
					.getBean("MetadataConfigurationService");
			ServerNode node = new ServerNode();
			assertNull(service.getServerNodes());
			assertNull(service.addServerNode(node));
			assertNull(service.configureServerNode(node));
			assertNull(service.startServerNode(node));
		}
	}
}
