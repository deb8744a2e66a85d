/*
 * Defines an orphan-object analysis tool for property metadata, built from four components for
 * property groups, property sets, properties and property types. A lazily built prototype exists
 * only to call newInstance, and both constructors are private, so getFactory and newInstance are
 * the only ways to obtain one. Before analysis, analysisSetup fills a set of entity property type
 * ids from the repository and then runs setup on each property component, which can read that set
 * through getEntityPropertyTypes.
 */
package com.ralnoro.svcs.metadata.mgmt.impl.analysis;

import com.ralnoro.metadata.remote.Group;
import com.ralnoro.metadata.remote.PropertyType;
import com.ralnoro.services.information.OMIRepositoryInterface;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OrphanedProperties extends AbstractOrphanObjectTool {

    private static final String NAME = RB.getStringResource("OrphanedProperties.tool.name.txt");
    private static final String DESCRIPTION = RB.getStringResource("OrphanedProperties.tool.desc.txt");
    private static final String ID = "OrphProp";
    private static AnalysisTool _factoryInstance;
    /**
     * Ids of PropertyTypes that are members of the 'Entity Property Types' group. It stays empty
     * for non-FOUNDATION repositories or when the lookup fails, and duplicate ids collapse because
     * it is a set.
     */
    private Set<String> _entityPropertyTypes = new HashSet<String>(10);

    public static AnalysisTool getFactory() {
        if(_factoryInstance == null) {
            _factoryInstance = new OrphanedProperties();
        }
        return _factoryInstance;
    }
    
    
    /**
     * Factory Constructor
     */
    private OrphanedProperties() {
        super();
    }

    /**
     * Constructor
     * 
     * @param repository
     *            The repository that the tool will process metadata in
     * @param log
     *            The logger to use
     */
    private OrphanedProperties(OMIRepositoryInterface repository, org.apache.logging.log4j.Logger log) {
        super(repository, log);
        addOrphanComponent(new OrphanedPropertyGroupComponent(this));
        addOrphanComponent(new OrphanedPropertySetComponent(this));
        addOrphanComponent(new OrphanedPropertyComponent(this));
        addOrphanComponent(new OrphanedPropertyTypeComponent(this));
    }

    @Override
    public AnalysisTool newInstance(OMIRepositoryInterface repository, org.apache.logging.log4j.Logger log) {
        AnalysisTool newObject = new OrphanedProperties(repository, log);
        return newObject;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

    @Override
    public void analysisSetup() {
        // Loading runs before the component loop so the id set is already filled when each
        // component sets up; components that are not AbstractPropertyObjectComponent get no setup
        // call here.
        loadEntityTypes();
        for (OrphanObjectComponentInterface comp : getOrphanComponents()) {
            if (comp instanceof AbstractPropertyObjectComponent) {
                ((AbstractPropertyObjectComponent) comp).analysisSetup();
            }
        }

    }
    
    protected Set<String> getEntityPropertyTypes() {
    	return _entityPropertyTypes;
    }

    /**
     * Load all PropertyTypes that are part of the Entity Property Types group
     */
    private void loadEntityTypes() {
    	try {
			// Only FOUNDATION repositories, compared without regard to case, are searched; any
			// other type returns at once with the set untouched.
			if (!"FOUNDATION".equalsIgnoreCase(_repository.getRepositoryType())) {
				return;
			}
			String xmlSelect = "<XMLSelect search=\"Group[@Name='Entity Property Types']\"/>";
			String template = "<Templates><Group><Members/></Group><PropertyType Name=\"\"/></Templates>";
			String options = xmlSelect + template;
			int flags = 388;
			List<Group> groups = this._factory.getOMIUtil().getMetadataObjectsSubset(_store, _repository.getDefaultRepositoryId(), "Group", flags, options);
	
			// Only the first matching group is used; a null or empty result leaves the set
			// unchanged.
			if (groups != null && groups.size() > 0) {
				Group entityPropertyTypeGroup = groups.get(0);
				List<PropertyType> propertyTypes = entityPropertyTypeGroup.getMembers();
				for (PropertyType pType : propertyTypes) {
					_entityPropertyTypes.add(pType.getId());
				}
			}
    	} catch (Exception e) {
    		// Any failure, including one partway through the loop, is logged at debug level and
    		// swallowed, so setup continues with whatever ids were already added.
    		_log.debug("Unable to retrieve entity property types from repository", e);
    	}

    }
}
