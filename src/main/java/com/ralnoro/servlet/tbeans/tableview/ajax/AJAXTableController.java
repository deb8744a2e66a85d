/*
 * Keeps the per-table AJAX state for a table view and emits the browser script that wires the
 * table to the server. A controller is stored in the session map under the table's id by save().
 * Pages call write() or getScript() to output script carrying the context path, the AJAX URL, the
 * selection mode and the current row selections. Later AJAX calls reach servletInvocationMethod,
 * which finds the controller by the "id" parameter and passes it to AJAXTableActions. Update-mode
 * and row-selection fields set here decide what AJAXTableActions renders back.
 */
package com.ralnoro.servlet.tbeans.tableview.ajax;

import com.ralnoro.servlet.tbeans.features.Feature;
import com.ralnoro.servlet.tbeans.tableview.html.TableView;
import com.ralnoro.servlet.util.ComponentSessionManager;
import com.ralnoro.servlet.util.JavaScriptIncludeHandler;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.swing.DefaultListSelectionModel;
import javax.swing.ListSelectionModel;

/**
 * controler for a table
 */
public class AJAXTableController implements Feature
{
	private TableView 		_table = null;
	/**
	 * Created in the constructor as multiple-interval; it receives the rows AJAXTableActions
	 * selects and is written back to the client by writeRowSelections.
	 */
	private ListSelectionModel _rowSelections;
	private boolean updateRowSelections = false;
	   
	static {
		// register the TABLEEDITING include alias
		JavaScriptIncludeHandler.addAlias( AJAXTableController.class, "TABLEEDITING" );
	}
	/**
	 * construct a controler
	 */
	public AJAXTableController( TableView table )
	{
		_table = table;
		_rowSelections = new DefaultListSelectionModel();
        _rowSelections.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
	} // AJAXTableController
	
	/**
	 * @return the current table
	 */
	public TableView getTable()
	{
		return _table;
	} // getTable
	
	/**
	 * @param table the table to set
	 */
	void setTable(TableView table)
	{
		this._table = table;
	} // setTable

		
	private String _containerId = null;
	
	/**
	 * @return the id of the container DIV
	 */
	public String getContainerId()
	{
		return _containerId;
	} // getContainerId

	/**
	 * @param containerId the id of the container DIV
	 */
	public void setContainerId( String containerId )
	{
		this._containerId = containerId;
	} // setContainerId

	/**
	 * create and save 
	 * @return a controller connected to the table provided 
	 */
	public static AJAXTableController save( TableView table, HttpServletRequest request )
	{
		// The session map is keyed by table id, so each id has one controller per session. An
		// existing one is reused with its selections and modes, and only its table reference is
		// replaced.
		Map sessionInfo = ComponentSessionManager.getSessionManager( request );
		Object o = sessionInfo.get( table.getId() );
		if ( o != null )
		{
			AJAXTableController controller = (AJAXTableController) o;
			controller.setTable( table );
			return controller;
		}	
		
		AJAXTableController controller = new AJAXTableController( table );
		// The context path is stored at creation and refreshed by write(), so getScript() has a
		// path even when write() is never called.
		controller.saveContextPath( request );
		sessionInfo.put( table.getId(), controller );
		
		return controller;
	} // save
	
	/**
	 * write script to output
	 * @param out
	 * @throws IOException 
	 */
	@Override
	public void write( HttpServletRequest request, Writer out ) throws IOException 
	{
		saveContextPath( request );
		
        JavaScriptIncludeHandler.writeIncludes(out, "TABLEEDITING", request );
        // Drag-and-drop script is included only when useDnD is set; writeJavaScript tests the same
        // flag before emitting addDnDColumns.
        if ( useDnD )
			JavaScriptIncludeHandler.writeIncludes( out, "DND", request );
		
		out.write( JavaScriptIncludeHandler.getStartScript() );
		writeJavaScript( out );
		out.write( JavaScriptIncludeHandler.getEndScript( null ) );
	}
	
	private String	_contextPath = null;
	
	/**
	 * @param request
	 */
	private void saveContextPath( HttpServletRequest request )
	{
		_contextPath = request.getContextPath(); 		
	}

	/**
	 * initialize JavaScriptIncludeHandler from session
	 * @param request
	 */
	public void initJavaScriptIncludeHandler( HttpServletRequest request )
	{
		// The first call takes the include collection from the request; later calls put that same
		// Vector on the new request, so the tracked includes carry over between the page request
		// and AJAX requests.
		if ( includedMap == null )
			includedMap = (Vector) request.getAttribute( JavaScriptIncludeHandler.INC_COLLECTION );
		else
			request.setAttribute( JavaScriptIncludeHandler.INC_COLLECTION, includedMap );			
	}
	public Vector includedMap = null;  

	/**
	 * write the table local script
	 * @param out
	 * @throws IOException 
	 */
	private void writeJavaScript(Writer out) throws IOException {
		// specify context path for AJAX URL's
		out.write( "sas_TableEditing_ContextURL = \"" + _contextPath + "/\";\n" );
		
		out.write( getAttachEditorScript( _table, enableEditor ) );
		
		String baseURL = _table.getAJAXControllerURL();
		// With no URL set on the table, AJAX calls go to "/MethodInvocationServlet" under the
		// saved context path.
		if ( baseURL == null )
			baseURL = _contextPath + "/MethodInvocationServlet";

		out.write( _table.getId() + "_Obj.baseURL=\"" + baseURL + "\";\n");
		
		out.write( _table.getId() + "_Obj.selectionController.setSelectionMode(" + mapSelectionMode() + ");\n" );		
		
		// The client receives the table's start row; AJAXTableActions adds the same start row to
		// the row indices sent back.
		out.write( _table.getId() + "_Obj.setRowOffset(" + _table.getStartRow() + ");\n" );
		
		writeRowSelections( out );
		
		if ( isUpdateRowSelections() )
		{
			out.write( _table.getId() + "_Obj.isUpdateRowSelections = true;\n" );
		}
			
		if ( useDnD )
		{
			out.write( _table.getId() + "_Obj.addDnDColumns(\"" + _table.getId() + "_c\", " + _table.getColumnCount() + ");\n" );
		}
	} // writeJavaScript
	
	private int mapSelectionMode()
	{
		// Shifts the Swing mode constant by one before writing it to the client, so
		// MULTIPLE_INTERVAL_SELECTION (2) is written as 3 and SINGLE_SELECTION (0) as 1.
		return getRowSelections().getSelectionMode() + 1;
	}

	private void writeRowSelections( Writer out ) throws IOException
	{
		ListSelectionModel rows = getRowSelections();
		
		// With nothing selected both bounds are -1, the loop checks only index -1, which is not
		// selected, and "setSelectedRows([]);" is written. With rows 2, 3 and 7 selected it writes
		// "[2,3,7]".
		int min = rows.getMinSelectionIndex();
		int max = rows.getMaxSelectionIndex();
		
		out.write( _table.getId() + "_Obj.setSelectedRows([" );
		
		boolean first = true;
		
		for ( int i = min; i <= max; i++ )
		{
			if ( rows.isSelectedIndex( i ) )
			{
				if ( first )
					first = false;
				else
					out.write( "," );
				
				out.write( Integer.toString( i ) );
			}
		}
		out.write( "]);\n" );
	}

	public static String getAttachEditorScript( TableView table )
	{
		return getAttachEditorScript( table, true );
	}
	
	/**
	 * provide the attach editor script for the given table
	 * @param table
	 * @param enableEditor whether the editor is enabled
	 * @return the attach editor script
	 */
	public static String getAttachEditorScript( TableView table, boolean enableEditor )
	{		
		// For table id "t1" and editor enabled this yields
		// "sas_TableEditing_attachEditor('t1',true);".
		return "sas_TableEditing_attachEditor('" + table.getId()
		+ "'," + enableEditor + ");\n";
	}

	public boolean enableEditor = true;
	
	public String getScript()
	{
		try
		{
			StringWriter strout = new StringWriter();
			
			writeJavaScript( strout );
			
			String str = strout.toString();
			
			strout.close();
			
			return str;
		} catch ( IOException e )
		{
			return null;
		}
	} // getScript

	/**
	 * servlet invocation method for the AJAXTableController
	 */
	public static void servletInvocationMethod( HttpServletRequest request, HttpServletResponse response )
	{
		AJAXTableController controller = findController( request );
		
		AJAXTableActions actions = new AJAXTableActions( controller );
		
		actions.doit( request, response );
		
		return;
	} // servletInvocationMethod
	
	private static AJAXTableController findController( HttpServletRequest request )
	{
		Map sessionInfo = ComponentSessionManager.getSessionManager( request );
		
		String id = request.getParameter( "id" );
		
		// Returns whatever the session holds under the "id" parameter, or null when the parameter
		// is absent or nothing is stored under it.
		AJAXTableController controller = (AJAXTableController) sessionInfo.get( id );
		
		return controller;
	} // findController

	/**
	 * set update mode
	 */
	public void setUpdateEntireTable( boolean b )
	{
		// The flag sets only the one-shot next mode, which AJAXTableActions.editColumn resets to
		// null after sending its packet; passing false clears a pending override.
		setNextUpdateMode(b ? UpdateEntireTable : null);
	}
	
	public boolean isUpdateEntireTable()
	{
		// Asks as if an edit had happened, so the answer reflects the pending next mode, or else
		// the configured _updateMode.
		return effectiveUpdateMode( true ) == UpdateEntireTable;
	}
		
	public UpdateMode getNextUpdateMode()
	{
		return _nextUpdateMode;
	}
	public void setNextUpdateMode( UpdateMode nextUpdateMode )
	{
		_nextUpdateMode = nextUpdateMode;
	}
	
	public UpdateMode getUpdateMode()
	{
		return _updateMode;
	}
	
	public void setUpdateMode( UpdateMode updateMode )
	{
		_updateMode = updateMode;
	}

	private UpdateMode		_nextUpdateMode = null;
	private UpdateMode		_updateMode = null;
	
	UpdateMode effectiveUpdateMode( boolean updated )
	{
		// The one-shot next mode wins over everything. Otherwise an edit uses the configured mode,
		// which is null until setUpdateMode is called, and a request with no edit always renders a
		// single cell.
		if ( getNextUpdateMode() != null )
			return getNextUpdateMode();
			
		return updated ? getUpdateMode() : UpdateCell;
	}
	/**
	 * The three shared instances below are compared by reference; the title is only a label.
	 */
	private static class UpdateMode
	{
		UpdateMode( String title )
		{
			this._title = title;
		}
		String _title;
	}
	
	public static final UpdateMode UpdateEntireTable = new UpdateMode( "Update Entire Table" );
	public static final UpdateMode UpdateEntireRow = new UpdateMode( "Update Entire Row" );
	public static final UpdateMode UpdateCell = new UpdateMode( "Update Individual Cell" );

	public ListSelectionModel getRowSelections()
	{
		return _rowSelections;
	}
	public void setRowSelections(ListSelectionModel rowSelections)
	{
		_rowSelections = rowSelections;
	}
	public boolean isUpdateRowSelections()
	{
		return updateRowSelections;
	}
	public void setUpdateRowSelections(boolean updateRowSelections)
	{
		this.updateRowSelections = updateRowSelections;
	}
	
	/**
	 * @return the number of selected rows
	 */
	public int getSelectedRowCount()
	{
		if (_rowSelections != null)
		{
			// On an empty model both bounds are -1, so the loop checks only index -1 and the count
			// is 0.
			int iMin = _rowSelections.getMinSelectionIndex();
			int iMax = _rowSelections.getMaxSelectionIndex();

			int count = 0;
			for (int i = iMin; i <= iMax; i++)
			{
				if (_rowSelections.isSelectedIndex(i))
					count++;
			}
			return count;
		}
		return 0;
	}
	/**
	 * get array of the selected rows
	 */
	public int[] getSelectedRows()
	{
		if (_rowSelections != null)
		{
			int iMin = _rowSelections.getMinSelectionIndex();
			int iMax = _rowSelections.getMaxSelectionIndex();
			if ((iMin == -1) || (iMax == -1))
			{
				return new int[0];
			}

			// The buffer is sized for the whole min-to-max range and then trimmed. For selected
			// rows 2 and 5 it holds 4 slots, n ends at 2, and the result is {2, 5}.
			int[] rvTmp = new int[1 + (iMax - iMin)];
			int n = 0;
			for (int i = iMin; i <= iMax; i++)
			{
				if (_rowSelections.isSelectedIndex(i))
					rvTmp[n++] = i;
			}
			int[] rv = new int[n];
			System.arraycopy(rvTmp, 0, rv, 0, n);
			return rv;
		} else
		{
			return new int[0];
		}
	}
	public boolean		useDnD = false;
	
	public static void writeFastClickProtection( Writer out1, HttpServletRequest request, boolean isConnectionSecure  ) throws IOException 
	{
       	PrintWriter out = new PrintWriter( out1 );
		JavaScriptIncludeHandler.writeIncludes(out, "FASTCLICKPROTECTION", request );
		
		out.println( JavaScriptIncludeHandler.getStartScript() );
		String processText = "Processing";
		// The generated script creates the manager only if the fast-click function exists on the
		// page as a function.
		out.println( " if ( sas_FastClick_createFastClickManager != null && typeof sas_FastClick_createFastClickManager == 'function' ) " );
		out.println( " { " );
		// A secure connection passes a StreamContentServlet URL with NOOP=true to the manager;
		// otherwise null is passed.
		if ( isConnectionSecure )
		{
			out.println( " sas_FastClick_createFastClickManager('\\StreamContentServlet?NOOP=true',\"" + processText + "\");" );			
		} else
		{
			out.println( " sas_FastClick_createFastClickManager(null,\"" + processText + "\");" );
		}
		out.println( " } " );
		out.println( JavaScriptIncludeHandler.getEndScript( null ) );
		// Flushes the PrintWriter wrapper so its output reaches the caller's Writer; the Writer
		// itself is not closed.
		out.flush();
	} // writeFastClickProtection


} // class AJAXTableController
