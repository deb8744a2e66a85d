package com.ralnoro.servlet.tbeans.tableview.ajax;

import com.ralnoro.servlet.tbeans.form.JavaScriptObjectCreationInterface;
import com.ralnoro.servlet.tbeans.tableview.TableCellContentsEditor;
import com.ralnoro.servlet.tbeans.tableview.TableCellEditor;
import com.ralnoro.servlet.tbeans.tableview.TableColumn;
import com.ralnoro.servlet.tbeans.tableview.html.TableView;
import com.ralnoro.servlet.tbeans.util.validators.JavaScriptValidationOnChangeInterface;
import com.ralnoro.util.Strings;
import com.ralnoro.util.log.CommonLoggerInterface;
import com.ralnoro.util.log.LoggerRepository2;
import com.ralnoro.util.log.fs.ServicesLogFactory;
import com.ralnoro.util.validators.GenericValidatorInterface;
import com.ralnoro.util.validators.ValidationInterface;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.swing.ListSelectionModel;

/**
 * handles AJAX table requests
 */
public class AJAXTableActions
{
	/**
	 * construct an actions handler
	 */
	AJAXTableActions( AJAXTableController controller )
	{
		_controller = controller;
		_table = _controller.getTable();
	}

	/**
	 * perform the functions requested
	 * @param request
	 * @param response
	 */
	public void doit( HttpServletRequest request, HttpServletResponse response )
	{		
		CommonLoggerInterface log = getLogger();
		try
		{			
			if ( log.isDebugEnabled() )
				log.debug( toString( request ) ) ;
			
			_controller.initJavaScriptIncludeHandler( request );
			
			// for now, just the editColumn function
			editColumn(request, response);
		} catch ( Exception e )
		{
			// If anything fails, the client still gets an empty line as an empty packet, and the
			// error is logged. If the writer itself cannot be had, that is logged only as a
			// warning.
			try {
				PrintWriter out = response.getWriter();
				out.println("");  // empty packet
				out.close();
			} catch (IOException e1) {
				log.warn(e1.getMessage(), e1);
			}
			log.error(e.getMessage(),e);
		}		
	} // doit

	/**
	 * hande an edit request
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	public void editColumn( HttpServletRequest request, HttpServletResponse response ) throws IOException
	{
		Parms parms = new Parms( request, _table );
		
		// The request must be set before row selection and commit, because the table reads the row
		// to commit from it.
		_table.setRequest( request ); // ! otherwise we don't know which row to get ! 
		
		updateRowSelection( parms );
		
		boolean updated = commitEdit( request );
		
		AJAXPacket packet = new AJAXPacket();
		
		// A pending next mode wins. Otherwise a committed edit uses the configured mode, and no
		// edit means a single cell. Any mode other than UpdateEntireTable, including
		// UpdateEntireRow or null, sends only the cell.
		if ( _controller.effectiveUpdateMode( updated ) == AJAXTableController.UpdateEntireTable )
		{
			sendEntireTable( packet );
		}
		else
		{
			sendCell( packet, parms );
		}
		
		// The request is set again before the editor is generated, so the editor lookup reads this
		// request after the table or cell output above.
		_table.setRequest( request );		
		
		sendEditor( packet, parms );		
		
		packet.send( response );
		
		// The next mode is one-shot: it is cleared after this response has been sent.
		_controller.setNextUpdateMode( null ); // reset after use
	}

	/**
	 * update row selection according to parms
	 * @param parms
	 */
	private void updateRowSelection( Parms parms )
	{
		if ( ! _controller.isUpdateRowSelections() )
			return;
		
		if ( parms.newrows == null )
			return;
		
		int[] rows = parms.newrows;
		
		ListSelectionModel rowSelections = _controller.getRowSelections();
		
		rowSelections.clearSelection();
		
		for ( int i = 0; i < rows.length; i++ )
		{
			int j = rows[ i ]; 
			// Negative entries are not rows and are skipped. The selection is replaced, not
			// merged.
			if ( j >= 0 )
				rowSelections.addSelectionInterval( j-1, j-1 );
		}		
	}

	/**
	 * commit any edits pending
	 * @param request
	 * @return true if updated, false if not
	 */
	private boolean commitEdit( HttpServletRequest request )
	{
		String editParm = request.getParameter( "edit" );
		boolean edit = editParm != null && ! editParm.equals( "" );
		if ( edit )
		{
			// The "edit" parameter names another request parameter, and that parameter holds the
			// new value. The map holds just that single entry.
			HashMap uncommitted = new HashMap( 1, 5.0f );
			String value = edit ? request.getParameter( editParm ) : null;
			uncommitted.put( editParm, value );
			_table.setUncommittedValues( uncommitted );
			_table.commit();
			// The uncommitted values are cleared after commit so that later rendering in this
			// request does not see them again.
			_table.setUncommittedValues( null );
			
			return true;
		}
		// no updates!
		return false;
		
	}

	/**
	 * send an editor cell to client
	 */
	private void sendEditor( AJAXPacket packet, Parms parms ) throws IOException 
	{
		String html = generateEditor( parms );
		
		if ( html == null )
			return;
		
		packet.add( html, "type", "editor" ); 		
		
		TableColumn column = _table.getColumnModel().getColumn( parms.editcol-1 );
	    
		// The id is the table id, the 0-based absolute row and the model column. For example,
		// table "t1", editrow 6 and model index 2 give "t1_5_2".
		String id = _table.getId() + "_" + (parms.editrow-1) + "_" + column.getModelIndex();
	    
	    packet.set( "editorId", id );
		
	}

	/**
	 * generate the current editor, if edit column provided
	 * @param parms
	 * @return html for editor
	 * @throws IOException
	 */
	private String generateEditor( Parms parms ) throws IOException 
	{
		String editor = null;
		
		if ( parms.editcol >= 0 )
		{
			TableColumn column = _table.getColumnModel().getColumn( parms.editcol-1 );
			
			_table.setCurrentColumn( parms.editcol );
			_table.setCurrentRow( parms.editrow );
			// The table is positioned on the edited row while the editor is looked up. update(-99)
			// afterwards moves it off any row.
			_table.update( parms.editrow );
			
			// Model columns are 0-based here, but the table's editor and cell calls take 1-based
			// columns.
			TableCellEditor tcEditor = _table.getCellEditor( parms.editrow, false, column.getModelIndex()+1 );
			
			if ( tcEditor != null )
			{
				editor = generateEditorCell( tcEditor, column, parms );
			}
			
			// reset table
			_table.update(-99);
		}			
		return editor;
	}

	/**
	 * actual generation of the cell
	 * @param tcEditor
	 * @param column
	 * @param parms
	 * @return html for the editor cell
	 * @throws IOException
	 */
	private String generateEditorCell( TableCellEditor tcEditor, TableColumn column, Parms parms )
			throws IOException 
	{
        StringWriter strOut = new StringWriter();
		PrintWriter strPrintWriter = new PrintWriter(strOut);
		
		// temporarily turn on javascript object creation and validation on change
		JavaScriptObjectCreationInterface creator = useJavaScriptEditor( tcEditor );
		JavaScriptValidationOnChangeInterface change = useValidationError( tcEditor );
		
		_table.writeEditorCell( strPrintWriter, tcEditor, parms.editrow, column.getModelIndex()+1, null );
		
		// restore javascript settings that were turned on above
		if ( creator != null )
			creator.setJavaScriptObjectCreationEnabled( false );
		
		if ( change != null )
			change.setValidationOnChange(false);
		
		strPrintWriter.flush();
		strPrintWriter.close();
		
		String editor = strOut.toString();
		
		return editor;
	}

	/**
	 * turn on javaScript object creation temporarily
	 */
	private JavaScriptObjectCreationInterface useJavaScriptEditor( TableCellEditor tcEditor )
	{
		TableCellContentsEditor contentsEditor = tcEditor.getTableCellContentsEditor();
		if ( contentsEditor instanceof JavaScriptObjectCreationInterface )
		{
			JavaScriptObjectCreationInterface creator = (JavaScriptObjectCreationInterface) contentsEditor;
			// If creation is already enabled, null is returned so that the caller never disables
			// it.
			if ( ! creator.isJavaScriptObjectCreationEnabled() )
			{
				creator.setJavaScriptObjectCreationEnabled(true);
				return creator;
			}
		} else
		{
			CommonLoggerInterface log = getLogger();
			log.debug( "editor is not an instance of JavaScriptObjectCreationInterface: " + contentsEditor.getClass() );
		}

		return null;			
	}

	/**
	 * turn on javaScript validation on change temporarily
	 */
	private JavaScriptValidationOnChangeInterface useValidationError( TableCellEditor tcEditor )
	{
		TableCellContentsEditor contentsEditor = tcEditor.getTableCellContentsEditor();
		if ( contentsEditor instanceof GenericValidatorInterface )
		{
			GenericValidatorInterface formElement = (GenericValidatorInterface) contentsEditor;
			
			ValidationInterface validator = formElement.getValidator();
			
			if ( validator != null && validator instanceof JavaScriptValidationOnChangeInterface)
			{
				JavaScriptValidationOnChangeInterface change = (JavaScriptValidationOnChangeInterface) validator;
				if ( ! change.isValidationOnChange() )
				{
					change.setValidationOnChange(true);
					return change;
				}
			}
			
		} else
		{
			CommonLoggerInterface log = getLogger();
			log.debug( "editor is not an instance of JavaScriptValidationOnChangeInterface: " + contentsEditor.getClass() );
		}
		return null;
	}

	/**
	 * generate a cell for the given parms
	 * @param parms
	 * @throws IOException
	 */
	private void sendCell( AJAXPacket packet, Parms parms ) throws IOException
	{
		String html = generateCell( parms );
		packet.add( html, "type", "cell" );
	}

	/**
	 * generate the cell provided
	 * @param parms
	 * @throws IOException
	 * @return html for single cell
	 */	
	private String generateCell( Parms parms ) throws IOException
	{
		String cell = null;
		if ( parms.col >= 0 )
		{
			StringWriter strOut = new StringWriter();
			PrintWriter strPrintWriter = new PrintWriter(strOut);
		    
			TableColumn column = _table.getColumnModel().getColumn( parms.col-1 );
			
			_table.setCurrentColumn( parms.col );
			_table.setCurrentRow( parms.row );
			
			_table.writeCell( strPrintWriter, parms.row, column.getModelIndex()+1, false, false, false, null );
			
			strPrintWriter.flush();
			
			cell = strOut.toString();
			
			strPrintWriter.close();
		}
		return cell;
	}

	/**
	 * generate whole table and write to client
	 */
	private void sendEntireTable( AJAXPacket packet ) throws IOException 
	{
		String html = generateEntireTable();
		
		packet.add( html, "type", "table" ); // html for table

		String id = _controller.getContainerId();
		
		// Without an explicit container id, the client container is "tableDIV_" plus the table id.
		if ( id == null )
			id = "tableDIV_" + _table.getId();
		
		packet.set("containerId",id );
	}

	/**
	 * generate entire table as html
	 */
	private String generateEntireTable() throws IOException 
	{
		StringWriter strOut = new StringWriter();
		PrintWriter strPrintWriter = new PrintWriter(strOut);
		
		// write html
		HttpServletRequest request = _table.getRequest();
		// Renders with the request and response last stored on the table.
		_table.writePartialRefresh( request, _table.getResponse(), strPrintWriter );
		
		String html = strOut.toString();

		return html;
	}

	/**
	 * calculate the current column offset for the given table
	 * @return the column offset
	 */
	public static int calculateColumnOffset( TableView table )
	{
		int colOffest = 0;
		if (table.isRowHeaderVisible())
			colOffest--; // row header does not exist in model, shift everthing back 1
		colOffest += table.getStartColumn();
		return colOffest;
	}

	/**
	 * calculate the current row offset for the given table
	 * @return the row offset
	 */
	public static int calculateRowOffset( TableView table )
	{
		int rowOffest = 0;
		rowOffest += table.getStartRow();
		return rowOffest;
	}

	static int getInt( HttpServletRequest request, String name )
	{
		String parm = request.getParameter( name );
		// A missing parameter gives -1 (absent). A non-numeric value throws NumberFormatException.
		return parm == null ? -1 : Integer.parseInt( parm );
	}
	
	static int[] getInts( HttpServletRequest request, String name )
	{
		String str = request.getParameter( name );
		
		if ( str == null )
			return null;
		
		// Entries are comma separated. A non-numeric or empty entry, such as "1,,3", throws
		// NumberFormatException, which doit turns into an empty packet.
		String[] parms = str.split(",");
		
		int[] ret = new int[ parms.length ];
		
		for ( int i = 0; i < parms.length; i++ )
		{
			String parm = parms[ i ];			
			int val = parm == null ? -1 : Integer.parseInt( parm );
			ret[ i ] = val;
		}
		
		return ret;
	}

	/**
	 * add offset to ints
	 * @param ints array
	 * @param offset
	 */
	static void addToInts( int[] ints, int offset )
	{
		if ( ints == null )
			return;
		
		for ( int i = 0; i < ints.length; i++ )
		{
			int j = ints[ i ];
			// Negative entries mean absent and keep their value.
			if ( j >= 0 )
				ints[ i ] = j + offset;
		}
	}
	
	private static class Parms
	{
		int row;
		int col;
		int editrow;
		int editcol;
		int[] newrows;
		public Parms( HttpServletRequest request, TableView table )
		{
			this.row = getInt( request, "row" );
			this.col = getInt( request, "col" );
			this.editrow = getInt( request, "editrow" );
			this.editcol = getInt( request, "editcol" );
			this.newrows = getInts( request, "newrow" );
			
			// Client indices are 0-based and relative to the visible window. They become 1-based
			// table indices here. For example, start column 4 with a row header gives 4-1+1=4, so
			// col 2 becomes 6. A value of -1 means absent and is never shifted.
			int colOffset = calculateColumnOffset( table );
			colOffset += 1; // 1-based not 0-based
			
			if ( this.col >= 0 )
			{
				this.col += colOffset;
			}

			if ( this.editcol >= 0 )
			{
				this.editcol += colOffset;
			}

			int rowOffset = calculateRowOffset( table);		
			rowOffset += 1; // 1-based not 0-based
			
			if ( this.row >= 0 )
			{
				this.row += rowOffset;
			}

			if ( this.editrow >= 0 )
			{
				this.editrow += rowOffset;
			}
			
			// shift newrows by row offset
			addToInts( this.newrows, rowOffset - table.getStartRow() ); 
		}		
	}

	private AJAXTableController 		_controller;
	private TableView					_table;

	private static String toString( HttpServletRequest request )
	{
		StringBuffer sbuf = new StringBuffer();

		Map map = request.getParameterMap();
		
		for ( Iterator iterator = map.entrySet().iterator(); iterator.hasNext(); )
		{
			Map.Entry entry = (Map.Entry) iterator.next();
			
			// CLASS_PARAMETER is left out of the debug dump. Each entry reads "key = v1, v2; ".
			if ( "CLASS_PARAMETER".equals( entry.getKey() ) )
				continue;
			
			sbuf.append( entry.getKey() ).append( " = " );
			String[] values = (String[]) entry.getValue();
			
			for ( int i = 0; i < values.length; i++)
			{
				sbuf.append( values[i] );
				if ( i < values.length - 1 )
					sbuf.append( ", " );
			}
			sbuf.append( "; " );			
		}
		return sbuf.toString();
	} // toString
	
	private CommonLoggerInterface getLogger()
	{
		// logger named after the package
		CommonLoggerInterface log = LoggerRepository2.getLogger(
				AJAXTableController.class.getPackage().getName(), new ServicesLogFactory() );
		
		return log;
	}
	
	public static String escapeForJavaScript( String str )
	{
		return Strings.escapeForJavaScript(str, true);
	}

} // class AJAXTableActions
