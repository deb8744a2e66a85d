/*
 * Checks that ContextInformation captures the client application name and the platform security
 * context as one memento and clears both. The test sends the memento through Java serialization,
 * as a remote call would, and restores it on a worker thread. There both values must reappear, and
 * an unknown key in the map is ignored.
 */
package com.ralnoro.svcs.context;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ralnoro.framework.commons.holders.ClientApplicationNameHolder;
import com.ralnoro.svcs.authentication.client.SecurityContext;
import com.ralnoro.svcs.authentication.client.SecurityContextHolder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ExecutorService;

import org.junit.jupiter.api.Test;

class ContextInformationTest {

	@Test
	void theContextMementosTravelSerializedToAnotherThreadAndAreRestoredThere() throws Exception {
		ClientApplicationNameHolder.set("Ralnoro Platform");
		SecurityContextHolder.set(new SecurityContext("session-1", "alice", "Alice", List.of(), List.of()));
		Object information = ContextInformation.getContextInformation();
		// After clearing, the application name is null and a fresh memento is an empty map.
		ContextInformation.clearContextInformation();
		assertNull(ClientApplicationNameHolder.get());
		assertEquals(Collections.emptyMap(), ContextInformation.getContextInformation());

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(information);
		}
		// The round trip proves the memento and the security context inside it are Serializable.
		Object received = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		ExecutorService server = Executors.newSingleThreadExecutor();
		try {
			String[] restored = server.submit(() -> {
				// Copying into a mutable HashMap allows adding a key that setContextInformation
				// must ignore without failing.
				Map<String, Object> withUnknown = new HashMap<String, Object>((Map<String, Object>) received);
				withUnknown.put("unknown", "ignored");
				ContextInformation.setContextInformation(withUnknown);
				String[] seen = { ClientApplicationNameHolder.get(), SecurityContextHolder.get().getId() };
				// Clearing on the worker thread keeps the pooled thread from holding alice's
				// context after the task.
				ContextInformation.clearContextInformation();
				return seen;
			}).get();
			assertEquals("Ralnoro Platform", restored[0]);
			assertEquals("alice", restored[1]);
		} finally {
			server.shutdown();
		}
		// A non-map argument gives IllegalArgumentException, and null gives NullPointerException.
		assertThrows(IllegalArgumentException.class, () -> ContextInformation.setContextInformation("no map"));
		assertThrows(NullPointerException.class, () -> ContextInformation.setContextInformation(null));
	}
}
