/*
 * Runs the metadata analysis and repair tools inside the web application's Spring context, started
 * afresh by MetadataContext for each test and closed afterwards. Setup seeds faults for the tools
 * to find. Foundation gets a broken association, a misfiled note, orphans and one used directory.
 * A custom repository gets two permissions of the same name. Most tests analyze, repair and
 * analyze again through the helper. Others add a fault of their own, run all tools with the server
 * paused, or set up a cluster to compare nodes.
 */
package com.ralnoro.svcs.metadata.mgmt.impl.analysis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.meta.server.MetadataServer;
import com.ralnoro.meta.server.ServerObject;
import com.ralnoro.meta.server.ServerRepository;
import com.ralnoro.services.connection.ConnectionFactoryManager;
import com.ralnoro.svcs.metadata.mgmt.client.AnalysisResult;
import com.ralnoro.svcs.metadata.mgmt.client.AnalysisToolDescriptor;
import com.ralnoro.svcs.metadata.mgmt.client.AnalysisToolGroup;
import com.ralnoro.svcs.metadata.mgmt.client.MetadataAnalysisService;
import com.ralnoro.svcs.metadata.mgmt.client.MetadataRepositoryService;
import com.ralnoro.svcs.metadata.mgmt.client.Operation;
import com.ralnoro.svcs.metadata.mgmt.client.Repository;
import com.ralnoro.svcs.metadata.mgmt.impl.MetadataContext;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.support.FileSystemXmlApplicationContext;

class MetadataAnalysisServiceTest {

	private FileSystemXmlApplicationContext context;
	private MetadataAnalysisService service;
	private MetadataRepositoryService repositories;
	private MetadataServer server;
	private ServerRepository foundation;
	private ServerRepository custom;

	/** Foundation and a custom repository, each with something for the tools to find. */
	@BeforeEach
	void start() {
		// A new context per test keeps seeded objects and repairs from carrying over into the next
		// test.
		context = MetadataContext.start();
		service = (MetadataAnalysisService) context.getBean("MetadataAnalysisService");
		repositories = (MetadataRepositoryService) context.getBean("MetadataRepositoryService");
		server = context.getBean(MetadataServer.class);
		foundation = server.getRepositoryByName("Foundation");
		custom = server.addRepository("Custom1", "CUSTOM", "MetadataRepositories/Custom1");

		ServerObject table = server.addObject(foundation.getId(), "PhysicalTable").setAttribute("Name", "SALES");
		// The column id is built from Foundation's short id, but no object with that id is added,
		// so the association points at nothing.
		table.associate("Columns", foundation.getShortId() + ".CO999999");
		// The note is put directly into Foundation's object map instead of through addObject,
		// under an id chosen here, so the Files tool finds it filed in the wrong place.
		ServerObject misfiled = new ServerObject("A5FFFFFF.NO000001", "Note").setAttribute("Name", "stray note");
		foundation.getObjects().put(misfiled.getId(), misfiled);
		server.addObject(foundation.getId(), "AccessControlEntry").setAttribute("Name", "orphan ACE");
		server.addObject(foundation.getId(), "Directory").setAttribute("Name", "orphan directory");
		ServerObject used = server.addObject(foundation.getId(), "Directory").setAttribute("Name", "used directory");
		// Linking this directory to the table keeps it from being an orphan, so OrphDir leaves
		// exactly one directory.
		used.associate("DeployedComponents", table.getId());
		server.addObject(foundation.getId(), "TextStore").setAttribute("Name", "orphan text");

		// Two Read permissions with types GRANT and DENY; the Permissions tool moves them out of
		// Custom1, leaving none there.
		server.addObject(custom.getId(), "Permission").setAttribute("Name", "Read").setAttribute("Type", "GRANT");
		server.addObject(custom.getId(), "Permission").setAttribute("Name", "Read").setAttribute("Type", "DENY");
	}

	@AfterEach
	void stop() {
		context.close();
	}

	private Repository repository(String name) throws Exception {
		return repositories.getRepositoryByName(name);
	}

	@Test
	void listsToolsAndGroups() {
		List<AnalysisToolGroup> groups = service.getAnalysisToolGroups();
		// The descriptor lists hold three groups, three tools in the physical group and eleven
		// tools in all.
		assertEquals(3, groups.size());
		AnalysisToolGroup physical = service.getAnalysisToolGroup("physical");
		assertEquals(3, physical.getMembers().size());
		assertEquals(11, service.getAnalysisTools().size());
		AnalysisToolDescriptor tool = service.getAnalysisTool("OrphAce");
		assertEquals("OrphAce", tool.getId());
	}

	private void analyzeRepairAnalyze(String repository, String toolId) throws Exception {
		analyzeRepairAnalyze(repository, toolId, Operation.Status.SUCCESS);
	}

	private void analyzeRepairAnalyze(String repository, String toolId, Operation.Status analysis) throws Exception {
		// Each step fetches the repository again through the repository service rather than
		// reusing one object.
		AnalysisResult found = service.analyze(repository(repository), toolId);
		assertEquals(analysis, found.getStatus(), found.getLog());
		// The first analysis must find something to repair, and its log must start with an INFO
		// line.
		assertTrue(found.isRepairNeeded(), toolId + ": " + found.getLog());
		assertTrue(found.getLog().startsWith("INFO "), found.getLog());
		AnalysisResult repaired = service.repair(repository(repository), toolId);
		assertEquals(Operation.Status.SUCCESS, repaired.getStatus(), repaired.getLog());
		AnalysisResult again = service.analyze(repository(repository), toolId);
		// After the repair, analysing again must find nothing left to repair.
		assertFalse(again.isRepairNeeded(), toolId + ": " + repaired.getLog() + again.getLog());
	}

	@Test
	void repairsBrokenAssociations() throws Exception {
		analyzeRepairAnalyze("Foundation", "Assoc");
	}

	@Test
	void refilesMisfiledObjects() throws Exception {
		// The Files analysis ends FATAL on the misfiled note, yet the repair must still succeed
		// and clear it.
		analyzeRepairAnalyze("Foundation", "Files", Operation.Status.FATAL);
	}

	@Test
	void deletesOrphans() throws Exception {
		analyzeRepairAnalyze("Foundation", "OrphAce");
		analyzeRepairAnalyze("Foundation", "OrphDir");
		assertEquals(1, server.getObjects(foundation.getId(), "Directory").size());
		analyzeRepairAnalyze("Foundation", "OrphTxtStr");
	}

	@Test
	void deletesOrphanedJobStepsAndPropertySets() throws Exception {
		server.addObject(foundation.getId(), "TransformationStep").setAttribute("Name", "lost step")
				.setAttribute("TransformRole", "SQL");
		ServerObject job = server.addObject(foundation.getId(), "Job").setAttribute("Name", "nightly");
		ServerObject kept = server.addObject(foundation.getId(), "TransformationStep").setAttribute("Name", "kept step")
				.setAttribute("TransformRole", "SQL");
		// Only the kept step is linked to a job through Activities, so OrphJob deletes the lost
		// step and keeps this one.
		kept.associate("Activities", job.getId());
		server.addObject(foundation.getId(), "PropertySet").setAttribute("Name", "lost settings");
		analyzeRepairAnalyze("Foundation", "OrphJob");
		assertEquals("kept step", server.getObjects(foundation.getId(), "TransformationStep").get(0).getAttribute("Name"));
		analyzeRepairAnalyze("Foundation", "OrphProp");
		assertEquals(0, server.getObjects(foundation.getId(), "PropertySet").size());
	}

	@Test
	void movesPermissionsToTheFoundation() throws Exception {
		analyzeRepairAnalyze("Custom1", "Permissions");
		assertEquals(0, server.getObjects(custom.getId(), "Permission").size());
	}

	@Test
	void movesAuthenticationDomainsToTheFoundation() throws Exception {
		server.addObject(custom.getId(), "AuthenticationDomain").setAttribute("Name", "WebAuth");
		analyzeRepairAnalyze("Custom1", "AuthDomains");
		assertEquals("WebAuth", server.getObjects(foundation.getId(), "AuthenticationDomain").get(0).getAttribute("Name"));
	}

	@Test
	void runsAllToolsOnAllRepositoriesWithTheServerPaused() throws Exception {
		// Runs every tool on every repository; ONLINE after each run shows the server is not left
		// paused.
		List<AnalysisResult> found = service.analyze();
		StringBuilder all = new StringBuilder();
		for (AnalysisResult result : found) {
			all.append(result.getToolId()).append(' ').append(result.getRepositoryName()).append(' ')
					.append(result.getStatus()).append(' ').append(result.isRepairNeeded()).append('\n').append(result.getLog());
		}
		assertEquals("ONLINE", server.getState());
		List<AnalysisResult> repaired = service.repair();
		for (AnalysisResult result : repaired) {
			all.append(result.getToolId()).append(' ').append(result.getRepositoryName()).append(' ')
					.append(result.getStatus()).append(' ').append(result.isRepairNeeded()).append('\n').append(result.getLog());
		}
		assertEquals("ONLINE", server.getState());
		for (AnalysisResult result : service.analyze()) {
			// The collected log of both runs goes into the failure message, so a tool that still
			// needs repair shows what happened earlier.
			assertFalse(result.isRepairNeeded(), all.toString() + result.getToolId() + " " + result.getLog());
		}
	}

	@Test
	void movesAFolderOutsideTheTreeIntoTheRepairedObjects() throws Exception {
		// A BIP Folder tree with no parent tree, which FoldStruct repairs by putting it under
		// "Repaired Objects".
		ServerObject lost = server.addObject(foundation.getId(), "Tree").setAttribute("Name", "Lost")
				.setAttribute("TreeType", "BIP Folder").setAttribute("PublicType", "Folder");
		analyzeRepairAnalyze("Foundation", "FoldStruct");
		assertEquals("Repaired Objects", server.getObject(lost.getAssociation("ParentTree").get(0)).getAttribute("Name"));
	}

	/** An object without a public type, filed in every top-level folder, is reported, not a failure. */
	@Test
	void findsAnObjectWithoutPublicTypeInSeveralFolders() throws Exception {
		ServerObject note = server.addObject(foundation.getId(), "Note").setAttribute("Name", "memo");
		// The note becomes a member of every Tree object in Foundation.
		for (ServerObject folder : server.getObjects(foundation.getId(), "Tree")) {
			folder.associate("Members", note.getId());
		}
		AnalysisResult found = service.analyze(repository("Foundation"), "FoldStruct");
		// Analysis still succeeds and only reports the need for repair.
		assertEquals(Operation.Status.SUCCESS, found.getStatus(), found.getLog());
		assertTrue(found.isRepairNeeded(), found.getLog());
	}

	@Test
	void findsAClusterNodeOutOfStepAndAlerts() throws Exception {
		MetadataServer node2 = server.replica();
		// A second node built with replica(), described in the cluster entries by name, host and
		// port; registering each host and port lets the tool reach both nodes.
		server.setCluster("C1", Arrays.asList("n1,hosta,8561,Y,Y", "n2,hostb,8562,Y,N"));
		server.setClusterPeers(Arrays.asList(server, node2));
		ConnectionFactoryManager.register("hosta", 8561, server);
		ConnectionFactoryManager.register("hostb", 8562, node2);
		// Adding a Note on node 2 only makes the nodes' Note objects differ.
		node2.getRepositoryByName("Foundation").newObject("Note").setAttribute("Name", "only on node 2");

		AnalysisResult found = service.analyze(repository("Foundation"), "Synch");
		assertTrue(found.isRepairNeeded(), found.getLog());
		assertTrue(found.getLog().contains("Note"), found.getLog());
		AnalysisResult repaired = service.repair(repository("Foundation"), "Synch");
		// The repair reports that the Note objects differ from the master's.
		assertTrue(repaired.getLog().contains("The Note objects of Foundation differ from the master's."), repaired.getLog());
	}

	/** A repair whose own analysis finds the cluster with nothing to compare ends as a success. */
	@Test
	void repairsNothingOnAOneNodeCluster() throws Exception {
		// A one-node cluster gives the Synch tool nothing to compare, so its repair must end
		// SUCCESS with no repair needed.
		server.setCluster("C1", Arrays.asList("n1,hosta,8561,Y,Y"));
		AnalysisResult repaired = service.repair(repository("Foundation"), "Synch");
		assertFalse(repaired.isRepairNeeded(), repaired.getLog());
		assertEquals(Operation.Status.SUCCESS, repaired.getStatus(), repaired.getLog());
	}
}
