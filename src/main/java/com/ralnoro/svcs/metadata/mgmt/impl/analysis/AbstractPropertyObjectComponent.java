package com.ralnoro.svcs.metadata.mgmt.impl.analysis;

import com.ralnoro.metadata.remote.FastMetadata;

import java.util.List;

/**
 * This class is the base class for the various property types (PropertyType,
 * PropertySet and PropertyGroup).
 * 
 */
abstract class AbstractPropertyObjectComponent 
implements OrphanObjectComponentInterface {

  /** Tool being used. */
  protected AnalysisTool _parentAnalyzeTool;
  
  /**
   * This stores the tool that created the component.
   */
  public AbstractPropertyObjectComponent( AnalysisTool parentAnalyzeTool ) {
    _parentAnalyzeTool = parentAnalyzeTool;
  }

  /**
   * Not needed for properties, just return null.
   */
  public String getXMLSelectString() {
 
    // Null makes the orphan tool pass empty options and leave out the XMLSelect flag.
    return null;
  }

  /**
   * Returns the tool that created this object.
   */
  public AnalysisTool getParentAnalyzeTool() {
    return _parentAnalyzeTool;
  }

  
  /**
   * Returns the PropertyCleanup template.
   */
  public String getRepairTemplate() {
    // One template, shared by every property component, covers the Property, PropertySet,
    // PropertyGroup and PropertyType elements.
    return REPAIR_TEMPLATE;
  }
  
  
  protected void analysisSetup() {
    
  }
  
  
  /**
   * This object is not orphaned if there are Association(s) to
   * Customizer, Validator, Editor and Implementor objects.
   */
  protected boolean containsCommonAssociations( FastMetadata objectMap ) {

    // Returns true at the first non-empty list, in the order Customizers, Validators, Editors,
    // Implementors. A missing association counts as empty.
    List<FastMetadata> customizersList = objectMap.getAssociation("Customizers");
    if (customizersList != null && customizersList.size()>0 ) {
      return true;
    }

    List<FastMetadata> validatorsList = objectMap.getAssociation("Validators");
    if (validatorsList != null && validatorsList.size()>0 ) {
      return true;
    }    

    List<FastMetadata> editorsList = objectMap.getAssociation("Editors");
    if (editorsList != null && editorsList.size()>0 ) {
      return true;
    }

    List<FastMetadata> implementorsList = objectMap.getAssociation("Implementors");
    if (implementorsList != null && implementorsList.size()>0 ) {
      return true;
    }

    
    return false;
  }  

  
  // Template used for repair.
    protected static final String REPAIR_TEMPLATE = 
    "<Template TemplateName=\"PropertyCleanup\">" +
    "<Property><ExternalIdentities/><PrimaryPropertyGroup/><Properties/><StoredConfiguration/></Property>" +
    "<PropertySet><SetProperties/><Properties/></PropertySet>" +
    "<PropertyGroup><Properties/><GroupedProperties/><SubPropertyGroups/><PropertySets/></PropertyGroup>" +
    "<PropertyType><StoredConfiguration/></PropertyType></Template>";
  
}
