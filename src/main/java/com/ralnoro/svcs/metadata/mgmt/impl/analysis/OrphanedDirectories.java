package com.ralnoro.svcs.metadata.mgmt.impl.analysis;

import com.ralnoro.metadata.remote.FastMetadata;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.services.information.OMIRepositoryInterface;

import java.rmi.RemoteException;

import org.apache.logging.log4j.Logger;

/**
 * This class will determine if a Directory is an orphan based on the whether or not it has any locations associated
 * with a metadata object
 */
public class OrphanedDirectories
   extends AbstractOrphanObjectTool
   implements OrphanObjectComponentInterface
{

   private static final String NAME = RB.getStringResource("OrphanedDirectories.tool.name.txt");
   private static final String DESCRIPTION = RB.getStringResource("OrphanedDirectories.tool.desc.txt");
   private static final String ID = "OrphDir";
   private static final String ANALYZE_SELECT = "<XMLSELECT search=\"*[@PublicType='']\"/>";

   /**
    * Shared factory, built with the no-argument constructor and therefore holding no repository or
    * log.
    */
   private static AnalysisTool _factoryInstance;

   /**
    * Use this method to get the singleton factory to generate new tool component instances.
    * 
    * @return the singleton factory instance
    */
   public static AnalysisTool getFactory() {
      // The first call creates the factory. Later calls return that same instance.
      if (_factoryInstance == null) {
         _factoryInstance = new OrphanedDirectories();
      }
      return _factoryInstance;
   }

   /**
    * Factory Constructor
    */
   private OrphanedDirectories() {
      super();
   }

   private OrphanedDirectories(OMIRepositoryInterface repository, Logger log) {
      super(repository, log);
   }

   /**
    * Each call returns a new tool bound to the given repository and log. The factory instance
    * itself is never used for that work.
    */
   public AnalysisTool newInstance(OMIRepositoryInterface repository, Logger log) {
      AnalysisTool newObject = new OrphanedDirectories(repository, log);
      return newObject;
   }

   /**
    * This method returns the Tool name
    */
   public String getName() {
      return NAME;
   }

   /**
    * This method returns the Tool ID
    */
   public String getId() {
      return ID;
   }

   /**
    * This method returns the Tool description
    */
   public String getDescription() {
      return DESCRIPTION;
   }

   @Override
   public String getComponentLabel() {
      return RB.getStringResource("OrphanedDirectories.tool.label.txt");
   }

   @Override
   public String getAnalyzeTemplate() {
      // No analyze template or repair template is supplied for directories, so both getters return
      // null.
      return null;
   }

   @Override
   public String getXMLSelectString() {
      return ANALYZE_SELECT;
   }

   @Override
   public String getMetadataType() {
      return "Directory";
   }

   @Override
   public String getRepairTemplate() {
      return null;
   }

   @Override
   public boolean isOrphan(FastMetadata objectMap) throws MdException, RemoteException {
      // A null object is reported as in use.
      if (objectMap == null) return false;

      // If the Directory object is not associated with any objects
      if (!containsAssociations(objectMap)) return true;

      return false;
   }

   @Override
   public AnalysisTool getParentAnalyzeTool() {
      // The tool acts as its own component, so it is its own parent.
      return this;
   }

}
