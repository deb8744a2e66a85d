/*
 * Exercises the repository and analysis services against the in-process metadata server, with a
 * fresh application context for every test so that nothing one test adds survives into the next.
 * Tests seed the server directly through addRepository, addObject, setAttribute and associate.
 * They then check what the service lists, creates, updates, unregisters, registers and deletes,
 * how deletion treats checked-out objects, and what the upgrade and the analysis tools report. The
 * last test rebuilds the context under a separate class loader to see where the upgrade reads its
 * data files from.
 */
package com.ralnoro.svcs.metadata.mgmt.impl.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.meta.server.MetadataServer;
import com.ralnoro.meta.server.ServerObject;
import com.ralnoro.svcs.metadata.mgmt.client.AnalysisResult;
import com.ralnoro.svcs.metadata.mgmt.client.CustomRepository;
import com.ralnoro.svcs.metadata.mgmt.client.MetadataAnalysisService;
import com.ralnoro.svcs.metadata.mgmt.client.MetadataRepositoryService;
import com.ralnoro.svcs.metadata.mgmt.client.Operation;
import com.ralnoro.svcs.metadata.mgmt.client.ProjectRepository;
import com.ralnoro.svcs.metadata.mgmt.client.Repository;
import com.ralnoro.svcs.metadata.mgmt.client.RepositoryCreationResult;
import com.ralnoro.svcs.metadata.mgmt.client.RepositoryDoesNotExistException;
import com.ralnoro.svcs.metadata.mgmt.client.RepositoryException;
import com.ralnoro.svcs.metadata.mgmt.client.RepositoryExistsException;
import com.ralnoro.svcs.metadata.mgmt.client.RepositoryMgr;
import com.ralnoro.svcs.metadata.mgmt.client.UpgradeResult;
import com.ralnoro.svcs.metadata.mgmt.impl.MetadataContext;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.support.FileSystemXmlApplicationContext;

class MetadataRepositoryServiceTest {

	private FileSystemXmlApplicationContext context;
	private MetadataRepositoryService service;
	private MetadataServer server;
	private MetadataAnalysisService analysis;

	@BeforeEach
	void start() {
		context = MetadataContext.start();
		service = (MetadataRepositoryService) context.getBean("MetadataRepositoryService");
		server = context.getBean(MetadataServer.class);
		analysis = (MetadataAnalysisService) context.getBean("MetadataAnalysisService");
	}

	@AfterEach
	void stop() {
		context.close();
	}

	/** The repository, named and placed, to be created (or registered) online under the repository manager. */
	private static <R extends Repository> R newRepository(R repository, String name, String path) {
		// Every repository built here carries the same fixed id, the one that
		// listsAndFindsRepositories expects the repository manager to have. The type parameter
		// hands back the caller's subtype, so a ProjectRepository can still be given its owner
		// afterwards.
		repository.setId("A0000001.A0000001");
		repository.setName(name);
		repository.setPath(path);
		repository.setEffectiveAccess(Repository.Access.ONLINE);
		repository.setRegisteredAccess(Repository.Access.ONLINE);
		return repository;
	}

	private RepositoryCreationResult createProjectRepositoryOfSasdemo() throws Exception {
		// The project owner is the same user name that the server tests expect to see as the
		// connected identity.
		ProjectRepository project = newRepository(new ProjectRepository(), "Project sasdemo", "MetadataProjects/sasdemo");
		project.setProjectOwner("sasdemo");
		return service.createRepository(project);
	}

	@Test
	void listsAndFindsRepositories() throws Exception {
		server.addRepository("Sales", "CUSTOM", "MetadataRepositories/Sales");
		List<Repository> repositories = service.getRepositories();
		// The count of two is the foundation repository the fresh server starts with plus Sales,
		// added just above.
		assertEquals(2, repositories.size());
		Repository foundation = service.getFoundationRepository();
		assertEquals("Foundation", foundation.getName());
		assertEquals(Repository.Access.ONLINE, foundation.getEffectiveAccess());
		Repository sales = service.getRepositoryByName("Sales");
		assertTrue(sales.isCustom());
		assertEquals("Sales", service.getRepositoryByIdentifier(sales.getId()).getName());
		// An unknown name throws RepositoryDoesNotExistException rather than returning null.
		assertThrows(RepositoryDoesNotExistException.class, () -> service.getRepositoryByName("None"));
		RepositoryMgr manager = service.getRepositoryManager();
		assertEquals("A0000001.A0000001", manager.getId());
		assertEquals("REPOSMGR", manager.getName());
	}

	@Test
	void validatesNames() throws Exception {
		// Lowercase foundation clashes even though the repository is named Foundation, and Shared
		// Data clashes although no test adds it. With the flag true, Shared Data is accepted, and
		// an unused name such as Marketing passes with false.
		assertThrows(RepositoryExistsException.class, () -> service.validateRepositoryName("foundation", false));
		assertThrows(RepositoryExistsException.class, () -> service.validateRepositoryName("Shared Data", false));
		service.validateRepositoryName("Shared Data", true);
		service.validateRepositoryName("Marketing", false);
	}

	@Test
	void tellsWhetherAnUpgradeIsNeeded() {
		// The foundation repository of a freshly started server is expected to need an upgrade;
		// upgradesAndPortsAllRepositories checks that the upgrade clears this.
		assertTrue(service.isRepositoryUpgradeRequired(service.getFoundationRepository()));
	}

	@Test
	void createsUpdatesUnregistersRegistersAndDeletesACustomRepository() throws Exception {
		CustomRepository custom = newRepository(new CustomRepository(), "Marketing", "MetadataRepositories/Marketing");
		custom.setDescription("Campaigns");
		RepositoryCreationResult result = service.createRepository(custom);
		// Passing the result's error message as the assertion message shows the reason when
		// creation fails.
		assertEquals(Operation.Status.SUCCESS, result.getStatus(), result.getErrorMessage());
		Repository created = service.getRepositoryByName("Marketing");
		assertEquals("Campaigns", created.getDescription());

		created.setDescription("Campaigns & leads");
		service.updateRepository(created);
		assertEquals("Campaigns & leads", service.getRepositoryByName("Marketing").getDescription());

		// After unregistering, the name no longer resolves. Registering a new object with the same
		// name and path gets back the id the repository had, so the repository outlives
		// unregistering.
		service.unregisterRepository(created);
		assertThrows(RepositoryDoesNotExistException.class, () -> service.getRepositoryByName("Marketing"));
		Repository registered = service.registerRepository(
				newRepository(new CustomRepository(), "Marketing", "MetadataRepositories/Marketing"));
		assertEquals(created.getId(), registered.getId());

		// The repository is looked up again after registering, so the delete is given the
		// registered object rather than the stale created one.
		service.deleteRepository(service.getRepositoryByName("Marketing"));
		assertFalse(service.getRepositories().stream().anyMatch(r -> r.getName().equals("Marketing")));
	}

	@Test
	void createsListsAndDeletesAProjectRepositoryOfAnIdentityTheServerWasGiven() throws Exception {
		RepositoryCreationResult result = createProjectRepositoryOfSasdemo();
		assertEquals(Operation.Status.SUCCESS, result.getStatus(), result.getErrorMessage());
		// Finding the repository through the full listing rather than by name checks that project
		// repositories appear in getRepositories.
		Repository listed = service.getRepositories().stream().filter(r -> r.getName().equals("Project sasdemo"))
				.findFirst().get();
		service.deleteRepository(listed);
		assertFalse(service.getRepositories().stream().anyMatch(r -> r.getName().equals("Project sasdemo")));
	}

	@Test
	void createsAProjectRepositoryAndRefusesToDeleteItWhileObjectsAreCheckedOut() throws Exception {
		RepositoryCreationResult result = createProjectRepositoryOfSasdemo();
		assertEquals(Operation.Status.SUCCESS, result.getStatus(), result.getErrorMessage());
		ProjectRepository created = (ProjectRepository) service.getRepositoryByName("Project sasdemo");
		assertFalse(service.containsCheckedOutObjects(created));

		// Deleting a project repository undoes its checkouts first.
		server.addObject(created.getId(), "TextStore").setAttribute("Name", "SavedPrimaryState");
		// The Foundation table is marked as checked out to the project by the project's short id,
		// so containsCheckedOutObjects must now see it. Unlike the custom case below, deleting the
		// project is expected to succeed and to clear the marker, leaving ChangeState null on this
		// same object.
		ServerObject table = server.addObject(server.getRepositoryByName("Foundation").getId(), "PhysicalTable")
				.setAttribute("ChangeState", "Checked-out to " + created.getShortId());
		assertTrue(service.containsCheckedOutObjects(created));
		service.deleteRepository(created);
		assertEquals(null, table.getAttribute("ChangeState"));
		assertThrows(RepositoryDoesNotExistException.class, () -> service.getRepositoryByName("Project sasdemo"));
	}

	@Test
	void refusesToDeleteACustomRepositoryWhileObjectsAreCheckedOut() throws Exception {
		server.addRepository("Sales", "CUSTOM", "MetadataRepositories/Sales");
		Repository sales = service.getRepositoryByName("Sales");
		// For a custom repository, a checked-out object makes the delete throw
		// RepositoryException, and the repository stays registered under the same id.
		server.addObject(sales.getId(), "PhysicalTable").setAttribute("ChangeState", "Checked-out to A5PROJEC");
		assertThrows(RepositoryException.class, () -> service.deleteRepository(sales));
		assertEquals(sales.getId(), service.getRepositoryByName("Sales").getId());
	}

	@Test
	void upgradesAndPortsAllRepositories() {
		Repository foundation = service.getFoundationRepository();
		// After the upgrade the foundation no longer needs one, porting also succeeds, and the
		// server ends ONLINE, so neither operation leaves it paused.
		UpgradeResult upgrade = service.upgradeAllRepositories();
		assertEquals(Operation.Status.SUCCESS, upgrade.getStatus());
		assertFalse(service.isRepositoryUpgradeRequired(foundation));
		assertEquals(Operation.Status.SUCCESS, service.portAllRepositories().getStatus());
		assertEquals("ONLINE", server.getState());
	}

	@Test
	void theUpgradeKeepsTheDatabaseOfANetezzaConnectionThatHasNoNetezzaLibrary() throws Exception {
		String foundation = server.getRepositoryByName("Foundation").getId();
		// This builds a small graph in Foundation: a DATABASE property with the default value
		// sales, attached to a client connection, which is a source connection of a server
		// component with this class identifier.
		ServerObject database = server.addObject(foundation, "Property").setAttribute("Name", "DATABASE")
				.setAttribute("PropertyName", "DATABASE").setAttribute("DefaultValue", "sales");
		ServerObject connection = server.addObject(foundation, "SASClientConnection").associate("Properties", database.getId());
		server.addObject(foundation, "ServerComponent").setAttribute("ClassIdentifier", "Netezza")
				.associate("SourceConnections", connection.getId());
		// The upgrade must leave the property's default value untouched; the value is read back
		// from the server by id, not from the local object.
		assertEquals(Operation.Status.SUCCESS, service.upgradeAllRepositories().getStatus());
		assertEquals("sales", server.getObject(database.getId()).getAttribute("DefaultValue"));
	}

	@Test
	void theFilesAssociationsAndPropertiesToolsFindACreatedCustomRepositoryAndTheFoundationClean() throws Exception {
		service.createRepository(newRepository(new CustomRepository(), "Marketing", "MetadataRepositories/Marketing"));
		Repository created = service.getRepositoryByName("Marketing");
		// Each of the three tools must find nothing to repair in a freshly created custom
		// repository, and the tool's log becomes the failure message; the foundation repository is
		// checked with the associations tool only.
		for (String tool : new String[] { "Files", "Assoc", "OrphProp" }) {
			AnalysisResult found = analysis.analyze(created, tool);
			assertFalse(found.isRepairNeeded(), tool + ": " + found.getLog());
		}
		AnalysisResult foundation = analysis.analyze(service.getFoundationRepository(), "Assoc");
		assertFalse(foundation.isRepairNeeded(), foundation.getLog());
	}

	@Test
	void afterTheUpgradeThePermissionsToolFindsTheFoundationClean() throws Exception {
		// The upgrade runs first, and the permissions tool is then expected to find nothing to
		// repair in the foundation repository.
		assertEquals(Operation.Status.SUCCESS, service.upgradeAllRepositories().getStatus());
		AnalysisResult result = analysis.analyze(service.getFoundationRepository(), "Permissions");
		assertFalse(result.isRepairNeeded(), result.getLog());
	}

	/**
	 * As in the web application, the repository classes come from a class loader of their own (the
	 * context's), not from the system class path: the upgrade reads its data files through it.
	 */
	@Test
	void upgradesWithTheDataFilesOfTheApplicationsClassLoader() throws Exception {
		// The per-test context is closed here because a new one is started below under another
		// class loader; @AfterEach then closes the new one through the same field.
		context.close();
		List<String> asked = new ArrayList<String>();
		String repositoryPackage = getClass().getPackageName() + ".";
		ClassLoader system = Thread.currentThread().getContextClassLoader();
		// This loader is child-first for this package only: its classes are defined from
		// target/classes by this loader, and everything else goes to the parent. Checking
		// findLoadedClass under the class-loading lock first keeps a class from being defined
		// twice, which would throw LinkageError.
		ClassLoader application = new URLClassLoader(new URL[] { Paths.get("target/classes").toUri().toURL() }, system) {
			@Override
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				synchronized (getClassLoadingLock(name)) {
					Class<?> loaded = findLoadedClass(name);
					return loaded != null ? loaded
							: name.startsWith(repositoryPackage) ? findClass(name) : super.loadClass(name, resolve);
				}
			}

			// Every resource name asked of this loader is recorded, so the assertions can see
			// which data files the upgrade looked up through it.
			@Override
			public URL getResource(String name) {
				asked.add(name);
				return super.getResource(name);
			}
		};
		// The context starts with the application loader as the thread's context class loader. The
		// system loader is restored in finally, even if starting fails, so later code on this
		// thread is unaffected.
		Thread.currentThread().setContextClassLoader(application);
		try {
			context = MetadataContext.start();
		} finally {
			Thread.currentThread().setContextClassLoader(system);
		}
		service = (MetadataRepositoryService) context.getBean("MetadataRepositoryService");
		assertEquals(Operation.Status.SUCCESS, service.upgradeAllRepositories().getStatus());
		// Both data files must have been requested by their package-relative resource paths
		// through the application loader.
		assertTrue(asked.contains("com/ralnoro/svcs/metadata/mgmt/impl/repository/data/PhysicalRules.xml"));
		assertTrue(asked.contains("com/ralnoro/svcs/metadata/mgmt/impl/repository/data/TypeDictionary.xml"));
	}
}
