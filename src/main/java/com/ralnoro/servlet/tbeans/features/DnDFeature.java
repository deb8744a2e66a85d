package com.ralnoro.servlet.tbeans.features;

import com.ralnoro.servlet.tbeans.features.dnd.DragZone;
import com.ralnoro.servlet.tbeans.features.dnd.DropZone;
import com.ralnoro.servlet.tbeans.features.dnd.Zone;
import com.ralnoro.servlet.tbeans.features.dnd.ZoneElement;
import com.ralnoro.servlet.tbeans.features.dnd.ZoneInfo;
import com.ralnoro.servlet.util.ComponentPropertyManager;
import com.ralnoro.servlet.util.JavaScriptIncludeHandler;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * A base class that implements DND functionality on a new TableBeans component.
 */
public class DnDFeature
{
	// required parameters
	private String id = null;
	/**
	 * Both drag and drop are on unless turned off.
	 */
	private boolean dragEnabled = true;
	private boolean dropEnabled = true;
	private String actionURL = null;

	// optional parameters based on configureDnD business logic
	private String dropHandler = null;     // drop functionality for this component (i.e. sas_DnD_TreeDropFcn)

	// optional parameters based on configureDnD business logic
	private String type = null;
	private String[] acceptedTypes = null;

	// optional parameters based on configureTypes business logic
	private String acceptsFunction = null;
	private String startDragFunction = null;	
	private String endDragFunction = null;
	
	/**
	 * Default when setInsertMode is never called.
	 */
	private int insertMode = INSERT_MODE;
	
	private ComponentPropertyManager cpm = null;
	/**
	 * Name of the client function write() calls to build the zones.
	 */
	private String configureDnDFunction = "sas_DnD_build";

	/** 0 = both, 1 = insert mode, 2 = replace mode */
	public final static int INSERT_AND_REPLACE_MODE = 0;
	public final static int INSERT_MODE = 1;
	public final static int REPLACE_MODE = 2;

	//
	//  Drag and Drop related properties
	//
	
	List dragZones = new ArrayList();
	List dropZones = new ArrayList();
	List zoneInfos = new ArrayList();
	
	protected JavaScriptHelper js = null;
	
	static
	{
		// Registers the alias that writeIncludes resolves below.
		JavaScriptIncludeHandler.addAlias(DnDFeature.class, "DND");
	}

	/**
	 * Renders the whole client setup for one component: script includes, the config object, then
	 * the global variables the script reads. setId must run before buildDnDConfig because the
	 * config embeds the id.
	 */
	public void write(HttpServletRequest request, Writer out, String id) throws IOException
	{
		setId(id);
		JavaScriptIncludeHandler.writeIncludes(out, "DND", request);
		out.write(JavaScriptIncludeHandler.getStartScript());
		out.write(buildDnDConfig());
		//cleanup any left over globals
		out.write("sas_DnD_cleanup(\"" + id + "\");\n");
		//build the drag/drop zones and zone info
		out.write(getConfigureDnDFunction() + "();\n");
		//store context path
		String ctx = request.getContextPath();
		// The trailing slash lets the script append relative paths directly.
		out.write("var sas_DnD_ContextURL = \"" + ctx + "/\";\n");
		//store the image location
		String imageLoc = ComponentPropertyManager.getInstance(request).getImageLocation();
		out.write("var sas_DnD_imageLocation = \"" + imageLoc + "/\";\n");
		ComponentPropertyManager cpm = ComponentPropertyManager.getInstance(request);
		String imgName = cpm.getImageName("Arrow_Down_Dnd");
		out.write("var sas_DnD_downArrowImageName = \"" + imgName + "\";\n");
		imgName = cpm.getImageName("Arrow_Right_Dnd");
		out.write("var sas_DnD_rightArrowImageName = \"" + imgName + "\";\n");
		out.write(JavaScriptIncludeHandler.getEndScript(null));
		// Runs after everything is written, so elements added for this render never carry into the
		// next one. Only the elements inside each ZoneInfo are cleared; the drag zones, drop zones
		// and zone names stay for reuse.
		clearZones();
	}

	public String buildDnDConfig()
	{
		//
		//  Drag and Drop Configuration
		//

		// This is a common routine to generate all needed conifguations for a component
		// using it.  It builds all the defined drag and drop zones and the drag zone
		// or drop zone config info.
		// These statements are the beginning of the dynamic portion of the Drag and Drop Setup
		StringBuffer buffer = new StringBuffer();
		buffer.append("var sas_DnDConfig = {");
		JavaScriptHelper js = new JavaScriptHelper(buffer);
		// Exposed only while the buffer is being built, so addExtraParameters can add properties
		// through the same helper. It is null at all other times.
		this.js = js;
		// write out properties specifying whether drag and drop are enabled
		js.addBooleanProperty("dragEnabled", isDragEnabled());
		js.addBooleanProperty("dropEnabled", isDropEnabled());
		// write out the id
		js.addStringProperty("id", getId());
		// write out the property specifying which function to call when a drop occurs somewhere
		// within the component.
		js.addStringProperty("dropHandler", getDropHandler());
		// write out the actionurl property
		js.addStringProperty("actionURL", getActionURL());
		// write out the component's drag n drop type
		js.addStringProperty("type", getType());
		js.addArrayProperty("acceptedTypes", getAcceptedTypes());
		// write out the scripts that control determining which menu drags are allowed on
		// particular component nodes
		js.addStringProperty("acceptsFunction", getAcceptsFunction());
		// write out the scripts that are called when DnD is being performed (start and end).
		js.addStringProperty("startDrag", getStartDragFunction());
		js.addStringProperty("endDrag", getEndDragFunction());
		//write out the dragZones
		writeDragInfo(js);
		//write out the dropZones
		writeDropInfo(js);
		writeZoneInfo(js);
		// Subclass properties go last, after zoneInfo and before the closing brace.
		addExtraParameters(buffer);
		buffer.append("};\n");
		this.js = null;
		return buffer.toString();
	}

	protected void addExtraParameters(StringBuffer buffer)
	{
	}

	private String getId()
	{
		return id;
	}

	private void setId(String id)
	{
		this.id = id;
	}

	/**
	 * Returns true if drag is enabled.
	 * @return the dragEnabled
	 */
	public boolean isDragEnabled()
	{
		return dragEnabled;
	}

	/**
	 * Sets the dragEnabled boolean.
	 * @param dragEnabled true if drag is enabled
	 */
	public void setDragEnabled(boolean dragEnabled)
	{
		this.dragEnabled = dragEnabled;
	}

	/**
	 * Returns true if drop is enabled.
	 * @return the dropEnabled
	 */
	public boolean isDropEnabled()
	{
		return dropEnabled;
	}

	/**
	 * Set the dropEnabled boolean
	 * @param dropEnabled
	 */
	public void setDropEnabled(boolean dropEnabled)
	{
		this.dropEnabled = dropEnabled;
	}

	/**
	 * Get the actionURL
	 */
	public String getActionURL()
	{
		return actionURL;
	}

	/**
	 * Set the action url for this DnD object
	 * @param actionURL The actionURL to set
	 */
	public void setActionURL(String actionURL)
	{
		this.actionURL = actionURL;
	}

	/**
	 * @return the dropHandler
	 */
	public String getDropHandler()
	{
		return dropHandler;
	}

	/**
	 * @param dropHandler the dropHandler to set
	 */
	public void setDropHandler(String dropHandler)
	{
		this.dropHandler = dropHandler;
	}

	/**
	 * @return the type
	 */
	public String getType()
	{
		return type;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(String type)
	{
		this.type = type;
	}

	/**
	 * The possible acceptedTypes of drag sources processed by this drop zone.
	 * @return the acceptedTypes
	 */
	public String[] getAcceptedTypes()
	{
		return acceptedTypes;
	}

	/**
	 * @param acceptedTypes the acceptedTypes to set
	 */
	public void setAcceptedTypes(String[] acceptedTypes)
	{
		this.acceptedTypes = acceptedTypes;
	}

	/**
	 * @return the acceptsFunction
	 */
	public String getAcceptsFunction()
	{
		return acceptsFunction;
	}

	/**
	 * @param acceptsFunction the acceptsFunction to set
	 */
	public void setAcceptsFunction(String acceptsFunction)
	{
		this.acceptsFunction = acceptsFunction;
	}

	/**
	 * @return the endDragFunction
	 */
	public String getEndDragFunction()
	{
		return endDragFunction;
	}

	/**
	 * @param endDragFunction the endDragFunction to set
	 */
	public void setEndDragFunction(String endDragFunction)
	{
		this.endDragFunction = endDragFunction;
	}

	/**
	 * @return the startDragFunction
	 */
	public String getStartDragFunction()
	{
		return startDragFunction;
	}

	/**
	 * @param startDragFunction the startDragFunction to set
	 */
	public void setStartDragFunction(String startDragFunction)
	{
		this.startDragFunction = startDragFunction;
	}

	/**
	 * @return the configureDnDFunction
	 */
	public String getConfigureDnDFunction()
	{
		return configureDnDFunction;
	}

	/**
	 * By default this is set to "sas_DnD_build".
	 * @param configureDnDFunction the configureDnDFunction to set
	 */
	public void setConfigureDnDFunction(String configureDnDFunction)
	{
		this.configureDnDFunction = configureDnDFunction;
	}

	/**
	 * @return the insertMode
	 */
	public int getInsertMode()
	{
		return insertMode;
	}

	/**
	 * @param insertMode the insertMode to set
	 */
	public void setInsertMode(int insertMode)
	{
		this.insertMode = insertMode;
	}
	
	/**
	 * REPLACE_MODE ignores the orientation. Any other value falls through to the plain orientation
	 * string. For example, INSERT_MODE with horizontal gives "HORIZONTAL", and
	 * INSERT_AND_REPLACE_MODE with vertical gives "VERTICALREPLACE".
	 */
	protected String calculateOrientation(boolean horizontal)
	{
		if (getInsertMode() == REPLACE_MODE)
			return "REPLACE";
		
		String ret = horizontal ? "HORIZONTAL" : "VERTICAL";
		if (getInsertMode() == INSERT_AND_REPLACE_MODE)
			return ret + "REPLACE";
			
		return ret;

	}

	private void writeDragInfo(JavaScriptHelper write)
	{
		// build the dragZoneInfo object
		write.startNewObject("dragZoneInfo");
		for(int i = 0; i < dragZones.size(); i++) 
		{
			DragZone zone = (DragZone)dragZones.get(i);
			zone.write(write);
		}
		write.closeObject();
	}

	private void writeDropInfo(JavaScriptHelper write)
	{
		// build the dropZoneInfo object
		write.startNewObject("dropZoneInfo");
		for(int i = 0; i < dropZones.size(); i++) 
		{
			DropZone zone = (DropZone)dropZones.get(i);
			zone.write(write);
		}
		write.closeObject();
	}

	private void writeZoneInfo(JavaScriptHelper write)
	{
		// build the new DnD Elements.
		write.startNewArray("zoneInfo");
		List zoneInfos = getZoneInfos();
		for(int i = 0; i < zoneInfos.size(); i++) 
		{
			ZoneInfo zoneInfo = (ZoneInfo)zoneInfos.get(i);
			zoneInfo.write(write);
		}
		write.closeArray();
	}

	/**
	 * On duplicate names the first match wins. Returns null when no zone has the name.
	 */
	private Zone findZone(List zones, String zoneName)
	{
		for(int i = 0; i < zones.size(); i++) 
		{
			Zone zone = (Zone)zones.get(i);
			if (zone.getName().equals(zoneName)){
				return zone;
			}
		}
		return null;
	}
	
	private ZoneInfo findZoneInfo(List zoneInfos, String zoneName)
	{
		for(int i = 0; i < zoneInfos.size(); i++)
		{
			ZoneInfo zoneInfo = (ZoneInfo)zoneInfos.get(i);
			if (zoneInfo.getName().equals(zoneName))
			{
				return zoneInfo;
			}
		}
		return null;
	}
	
	//
	//  Drag and Drop Zones.
	//

	/**
	 * @return the dragZones
	 */
	public List getDragZones()
	{
		return dragZones;
	}

	/**
	 * @param dragZones the dragZones to set
	 */
	public void setDragZones(List dragZones)
	{
		this.dragZones = dragZones;
	}

	/**
	 * @return the dropZones
	 */
	public List getDropZones()
	{
		return dropZones;
	}

	/**
	 * @param dropZones the dropZones to set
	 */
	public void setDropZones(List dropZones)
	{
		this.dropZones = dropZones;
	}

	/**
	 * @return the zoneInfos
	 */
	public List getZoneInfos()
	{
		return zoneInfos;
	}

	/**
	 * @param zoneInfos the zoneInfos to set
	 */
	public void setZoneInfos(List zoneInfos)
	{
		this.zoneInfos = zoneInfos;
	}
	
	public DragZone getDragZone(String name){
		return (DragZone)findZone(dragZones, name);
	}
	
	public DropZone getDropZone(String name){
		return (DropZone)findZone(dropZones, name);
	}
	
	public ZoneInfo getZoneInfo(String name){
		return findZoneInfo(zoneInfos, name);
	}
	
	/**
	 * Create a default set of drag/drop zones. This method initializes all
	 * drop and drag zone lists and zone info lists for the given zone names.
	 * @param zones The list of zone names.
	 */
	protected void createZones(String[] zones)
	{		    
	    // Builds one drag zone, one drop zone and one zone info per name, so lookups by the same
	    // name succeed in all three lists. Existing lists are replaced, not merged.
	    setDragZones(createZoneList(zones, true));
	    setDropZones(createZoneList(zones, false));
	    setZoneInfos(createZoneInfoList(zones));
	}
	
	/**
	 * Utility method to create a list of drag 
	 * zone/drop zone for the given list of zone names.
	 * @param names List of zone names
	 * @param dragzones true if the zone names are for drag zones; false 
	 * if the zone names are for drop zones.
	 * @return thr list of drag zones or drop zones.
	 */
	protected List createZoneList(String[] names, boolean dragzones){
	    // The list is sized to the name count. An empty array yields an empty list and an empty
	    // object in the output.
	    ArrayList list = new ArrayList(names.length);
		for(int i = 0; i < names.length; i++) 
		{
			String name = names[i];
			
			if(dragzones)
			    list.add(new DragZone(name));
			else
			    list.add(new DropZone(name));
		}
		return list;
	}
	
	
	/**
	 * Utility method to create a list of zone 
	 * info object for the given list of zone names/
	 * @param names list of zone names.
	 * @return The list of zone info as per the given zone names.
	 */
	protected List createZoneInfoList(String[] names){
	    ArrayList list = new ArrayList(names.length);
		for(int i = 0; i < names.length; i++) 
		{
			String name = names[i];
			list.add(new ZoneInfo(name));
		}
		return list;
	}
	
	
	/**
	 * Clear the elements added to the zones
	 */
	protected void clearZones(){
		// Iterates the current zoneInfos list, so a list swapped in by setZoneInfos is the one
		// cleared.
		for(int i = 0; i < zoneInfos.size(); i++) 
		{
			ZoneInfo zone = (ZoneInfo)zoneInfos.get(i);
			zone.getElements().clear();
		}
	}

	/**
	 * Sets the type of the drag and drop zones. 
	 * @param zones
	 * @param type
	 */
	public void setTypes(String[] zones, String type){
		setTypes(zones, type, new String[]{type});
	}
	
    /**
     * Each name must exist in both the drag and the drop list (as createZones guarantees).
     * Otherwise the lookup returns null and the setter call throws. A null type clears the
     * accepted types even when acceptedTypes is given. A non-null type gives each drop zone its
     * own copy of the array.
     */
    public void setTypes(String[] zones, String type, String[] acceptedTypes){
    	for(int i = 0; i < zones.length; i++) 
    	{
    		String zone = zones[i];
    		DragZone dragZone = getDragZone(zone);
    		DropZone dropZone = getDropZone(zone);
    		dragZone.setType(type);
    		dropZone.setAcceptedTypes(type == null ? null : acceptedTypes.clone());
    	}
    }
	
    /**
     * Adds the accepted types to the dropZone.
     * By default the dropZone would have only one accepted type,
     * the type of it's drag zone, 
     * this method adds to this behaviour by adding 
     * new accepted types.
     * @param zones
     * @param type
     */
	public void addAcceptedTypes(String[] zones, String type)
	{
    	// The drop zone must already have non-null accepted types, for example from setTypes with
    	// a non-null type. The array grows by one with no duplicate check, so ["a"] plus "b" gives
    	// ["a","b"].
    	for(int i = 0; i < zones.length; i++) 
    	{
    		String zone = zones[i];
    		DropZone dropZone = getDropZone(zone);
    		String[] acceptedTypes = dropZone.getAcceptedTypes();
    		String[] newlist = new String[acceptedTypes.length + 1];
    		System.arraycopy(acceptedTypes, 0, newlist, 0, acceptedTypes.length);
    		newlist[acceptedTypes.length] = type;
    		dropZone.setAcceptedTypes(newlist);
    	}
	}

	protected ZoneElement addHidden(ZoneInfo zone, String domid, String id, String label, String image)
	{
		// Hidden elements always use "REPLACE" regardless of insertMode.
		ZoneElement element = new ZoneElement(domid, id, "REPLACE");
		zone.addElement(element);
		element.setElementType("HIDDEN");
		element.addProperty("highlightText", label);
		if(image != null) 
		{
			// A ".gif" name is passed through as is. Other names are resolved to a URI through the
			// property manager and are dropped when no manager is set.
			if(image.endsWith(".gif"))
				element.addProperty("highlightImage", image);
			else
				if(getCPM() != null)
					element.addProperty("highlightImageURI", getCPM().getImageURI(image));
		}
		return element;
	}

	protected ComponentPropertyManager getCPM()
    {
    	return cpm;
    }

	protected void setCPM(ComponentPropertyManager cpm)
    {
    	this.cpm = cpm;
    }
	
	
}
