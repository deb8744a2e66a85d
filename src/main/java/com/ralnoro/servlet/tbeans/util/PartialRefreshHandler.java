/*
 * Handles a partial-refresh request by finding a viewer component under the id in the
 * refreshViewerId parameter, first among session attributes and then in the component session
 * manager. It renders that component into an in-memory buffer and sends the markup in an AJAX
 * packet keyed by container id.
 */
package com.ralnoro.servlet.tbeans.util;

import com.ralnoro.servlet.tbeans.TransformationInterface;
import com.ralnoro.servlet.tbeans.TransformationInterface2;
import com.ralnoro.servlet.tbeans.tableview.ajax.AJAXPacket;
import com.ralnoro.servlet.util.ComponentSessionManager;
import com.ralnoro.util.log.CommonLoggerInterface;
import com.ralnoro.util.log.LoggerRepository2;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PartialRefreshHandler {
	private static CommonLoggerInterface _log;
	//Parameter names
	public static final String CONTAINER_ID_PARM = "containerId";
    public static final String REFRESH_VIEWER_ID_PARAMETER = "refreshViewerId";
    
	public static void servletInvocationMethod(HttpServletRequest request, HttpServletResponse response) {
		String viewerId = request.getParameter(REFRESH_VIEWER_ID_PARAMETER);
		Object viewer = null;
		
		// Session attributes are checked first, and the component session manager is consulted
		// only when the attribute is absent.
		viewer = request.getSession().getAttribute(viewerId);
		if (viewer == null)
			viewer = ComponentSessionManager.getSessionManager(request).get(viewerId);
		
		// A missing viewer is only logged; neither render branch matches null, so an empty packet
		// is still sent.
		if (viewer == null) {
            getLog().error("Could not find the viewer component that needs refresh on the session.");
		}

		String containerId = request.getParameter(CONTAINER_ID_PARM);
		// Rendering goes to a buffer rather than the response so that the markup can be wrapped in
		// the packet before anything is written.
		StringWriter sw = new StringWriter();
	    PrintWriter pw = new PrintWriter(sw);

	    try {
	    	//Get partial refresh output from table bean
	    	 if (viewer instanceof TransformationInterface2) {
	    		TransformationInterface2 tbean = (TransformationInterface2)viewer;
	    		// An explicit containerId parameter wins, and the component's own id is used only
	    		// when the request omits it.
	    		if (containerId == null) containerId = tbean.getContainerId();
	    		((TransformationInterface2)viewer).writePartialRefresh(request, response, pw);
	    	} else if ((viewer instanceof TransformationInterface)) {
    			TransformationInterface tbean = (TransformationInterface)viewer;
    			// This interface holds request and response as state, so both must be set before
    			// write is called.
    			tbean.setRequest(request);
    			tbean.setResponse(response);
    			tbean.write(pw);
    		}
	    } catch (IOException ioe) {
		    getLog().error(ioe.getMessage(), ioe);	    	
	    }
	    
	    //Return this as an admissible text in XML
	    try {
	    	AJAXPacket packet = new AJAXPacket();
	    	packet.add(sw.toString(), CONTAINER_ID_PARM, containerId);
	    	packet.send(response);
	    } catch (IOException ioe) {
		    getLog().error(ioe.getMessage(), ioe);	    	
	    }
	    
	}

	/**
	 * Creates the logger on first use and reuses it afterwards.
	 */
	private static CommonLoggerInterface getLog() {
        if(_log == null) {
            _log = LoggerRepository2.getLogger(PartialRefreshHandler.class.getName(), null);
        }
        return _log;
    }
}
