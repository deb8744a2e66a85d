/*
 * Contract for the repositories of the metadata server. The lookups by name or identifier and the
 * repository manager lookup declare RepositoryDoesNotExistException for a missing repository.
 * Create and register also declare RepositoryExistsException besides RepositoryException, while
 * delete, unregister and name validation declare only RepositoryException.
 * containsCheckedOutObjects accepts only a ProjectRepository, and the two calls over all
 * repositories, port and upgrade, each return a single UpgradeResult.
 */
package com.ralnoro.svcs.metadata.mgmt.client;

import java.util.List;

/**
 * The repositories of the metadata server: list and look them up, create, register, update,
 * unregister, delete and upgrade them.
 */
public interface MetadataRepositoryService {

	RepositoryMgr getRepositoryManager() throws RepositoryDoesNotExistException;

	Repository getFoundationRepository();

	void clearRepositoryCache();

	List<Repository> getRepositories();

	Repository getRepositoryByName(String name) throws RepositoryDoesNotExistException;

	RepositoryViewNode getRepositoryView();

	Repository getRepositoryByIdentifier(String identifier) throws RepositoryDoesNotExistException;

	RepositoryCreationResult createRepository(Repository repository) throws RepositoryException, RepositoryExistsException;

	Repository registerRepository(Repository repository) throws RepositoryException, RepositoryExistsException;

	void deleteRepository(Repository repository) throws RepositoryException;

	void unregisterRepository(Repository repository) throws RepositoryException;

	Repository updateRepository(Repository repository) throws RepositoryDoesNotExistException, RepositoryException;

	void validateRepositoryName(String name, boolean isProject) throws RepositoryException, RepositoryExistsException;

	boolean isRepositoryUpgradeRequired(Repository repository);

	boolean containsCheckedOutObjects(ProjectRepository repository) throws RepositoryException;

	UpgradeResult portAllRepositories();

	UpgradeResult upgradeAllRepositories();
}
