package com.ralnoro.servlet.tbeans.datasource;

import com.ralnoro.models.datasources.DataSourceColumnInterface;
import com.ralnoro.models.datasources.DataSourceInterface;
import com.ralnoro.prompts.DataProviderInterface;
import com.ralnoro.prompts.valueprovider.dynamic.DataProvider;
import com.ralnoro.prompts.valueprovider.dynamic.iq.InfoMapItemsValueProvider;
import com.ralnoro.prompts.valueprovider.dynamic.workspace.ColumnNamesValueProvider;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.servlet.tbeans.JavaScriptEventHandlerInterface;
import com.ralnoro.servlet.tbeans.StyleInfo;
import com.ralnoro.servlet.tbeans.TemplateSupport;
import com.ralnoro.servlet.tbeans.TransformationInterface;
import com.ralnoro.servlet.tbeans.dataselectors.SelectorContainerKeysInterface;
import com.ralnoro.servlet.tbeans.dataselectors.html.SelectorContainerStyleKeysInterface;
import com.ralnoro.servlet.tbeans.form.html.ChoiceBox;
import com.ralnoro.servlet.tbeans.html.Button;
import com.ralnoro.servlet.tbeans.html.Label;
import com.ralnoro.servlet.tbeans.html.ValueListEditor;
import com.ralnoro.servlet.tbeans.itemlistmanager.TableItemListManager;
import com.ralnoro.servlet.tbeans.models.Item;
import com.ralnoro.servlet.tbeans.models.ValueItemsToComboBoxModelAdapter;
import com.ralnoro.servlet.tbeans.remotefileselector2.html.InformationServicesSelector;
import com.ralnoro.servlet.tbeans.valuepicker.ValuePicker;
import com.ralnoro.servlet.util.BaseUtil;
import com.ralnoro.servlet.util.ComponentSessionManager;
import com.ralnoro.servlet.util.JavaScriptIncludeHandler;
import com.ralnoro.storage.valueprovider.ValueProviderException;
import com.ralnoro.storage.valueprovider.ValueProviderInterface;
import com.ralnoro.swing.models.ValueItemsToTableModelAdapter;
import com.ralnoro.swing.visuals.DataSourceUtil;
import com.ralnoro.util.SimpleTemplate;
import com.ralnoro.util.Strings;
import com.ralnoro.util.Util;
import com.ralnoro.util.ValueItem;

import java.io.IOException;
import java.io.PrintWriter;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.swing.DefaultComboBoxModel;
import javax.swing.table.TableModel;

/*
 * The DataSourceColumnDialog class is a dialog that lets a user select
 * columns of a <code>DataSource</code>.
 */
public class DataSourceColumnDialog extends DataSourceDialog implements DataSourceDialogStyleKeysInterface,
                                                                        DataSourceDialogKeysInterface,
                                                                        SelectorContainerStyleKeysInterface,
                                                                        SelectorContainerKeysInterface,
                                                                        JavaScriptEventHandlerInterface
{

  private static final long serialVersionUID = 1L;
  /**
   * The alias registered here is the name write uses to emit this dialog's script includes.
   */
  static
  {
    JavaScriptIncludeHandler.addAlias( DataSourceColumnDialog.class, "DATASOURCECOLUMNDIALOG" );
  }  

  private boolean allowMultipleDataSource;
  
  private DataProviderInterface dataProvider;
  private ColumnNamesValueProvider columnNameValueProvider;
  private InfoMapItemsValueProvider infoMapItemsValueProvider;

  public static final String DATASOURCECOLUMN_OK_BUTTON = "DATASOURCECOLUMN_OK_BUTTON";
  public static final String DATASOURCECOLUMN_CANCEL_BUTTON = "DATASOURCECOLUMN_CANCEL_BUTTON";
  public static final String DATASOURCECOLUMN_DATASOURCES = "DATASOURCECOLUMN_DATASOURCES";
  public static final String DATASOURCE_ITEMS_LABEL = "DATASOURCE_ITEMS_LABEL";
  public static final String SELECT_DATASOURCE_LABEL = "SELECT_DATASOURCE_LABEL";

  private long allowedColumnTypes;
  private DataSourceInterface dataSource;
  private int selectionType = SINGLE_SELECTION;

  private ValuePicker valuePicker;
  private DataSourceValueProviderAdapter vpAdapter;
  private ChoiceBox choiceBox;
  private Button okButton;
  private Button cancelButton;


  private String onChange;
  private String onFocus;
  private String onBlur;
  private List dataSources;
  private Object initialValue;
  private DataSourceColumnPicker picker;
  private String warningMessage;
  private int maxValues;

  public static final int SINGLE_SELECTION = 300;
  public static final int MULTIPLE_SELECTION = 301;
  public static final int ORDERED_MULTIPLE_SELECTION = 302;
  public static final String DEFAULT_TEMPLATE_FILE_NAME = "DataSourceColumnDialog.html";

  public static final String DEFAULT_AJAX_URL_TEMPLATE = "%CONTEXTPATH/MethodInvocationServlet?CLASS_PARAMETER=%CLASS_PARAMETER&METHOD=%METHOD&id=%id";

  public static final String RB_KEY = "DataSourceColumnPicker.";
  public static final String RB_KEY2 = "DataPicker.";
  public static final String RB_KEY3 = "IFileDialog.";


  /**
   * Constructor. Create a DataSourceColumnDialog that displays the specified dataSources
   * and limit the selection of column to the speficied column types.
   *
   * @param userContext a UserContextInterface instance.
   * @param allowedDataSources the data source types that are allowed. This is a bitmask of allowed types.
   * @param allowedColumnTypes the type of the columns that will be selectable.
   * @param dataSources a List of all the dataSources
   */
  public DataSourceColumnDialog(UserContextInterface userContext, long allowedDataSources, long allowedColumnTypes, List dataSources)
  {
    this( userContext, allowedDataSources, allowedColumnTypes, dataSources, null );
  }


  public DataSourceColumnDialog(UserContextInterface userContext, long allowedDataSources, long allowedColumnTypes, List dataSources, DataSourceColumnPicker picker )
  {
    super(userContext, allowedDataSources);
    this.picker = picker;
    this.dataSources = dataSources;
    setTemplateKey( "Data_Source_Column_Dialog" );
    // The id must be set before the child components below, because their ids are derived from it.
    setId( Util.getName( "dataSourceColumnDialog" ) );

    this.allowedColumnTypes = allowedColumnTypes;
    allowMultipleDataSource = true;
    maxValues = -1;

    // With a null list, no choice box is built. write then shows a value picker only if one was
    // set beforehand.
    if (dataSources != null)
    {
      choiceBox = new ChoiceBox();
      //create a choice box add add all the datasources ot it.
      DefaultComboBoxModel choiceModel = new DefaultComboBoxModel();
      int index = 0;
      Iterator itr = dataSources.iterator();
      while (itr.hasNext())
      {
        DataSourceInterface dataSource = (DataSourceInterface) itr.next();
        try
        {
          // Only data sources that DataSourceUtil can resolve are added to the choice box. The
          // item value is the position in dataSources. An entry that resolves to null, or throws
          // one of the three caught exceptions, is left out but still advances the position.
          if (DataSourceUtil.getDataSource( getUserContext(), dataSource.getDataSourceLocation() ) != null)
          {
            choiceModel.addElement(  new Item( dataSource.getDataSourceLocation(), Integer.toString( index ) ) );
          } 
        }
        catch( ServiceException e )
        {
          //Nothing to do.
        }
        catch( RemoteException rex )
        {
          //nothing to do
        }
        catch( IllegalArgumentException iex )
        {
          //nothing to do
        }
        index++;
      }
      choiceBox.setModel( choiceModel );      
      setComponent( DATASOURCECOLUMN_DATASOURCES, choiceBox );
    }

    SimpleTemplate ajaxURLTemplate = new SimpleTemplate();
    ajaxURLTemplate.setTemplate( DEFAULT_AJAX_URL_TEMPLATE );
    ajaxURLTemplate.setValueDictionary( new HashMap() );

    okButton = new Button();
    okButton.setId( getId() + "_okButton" );
    setComponent( DATASOURCECOLUMN_OK_BUTTON, okButton );
    cancelButton = new Button();
    cancelButton.setId( getId() + "_cancelButton" );
    cancelButton.setOnClick( "window.close()" );
    setComponent( DATASOURCECOLUMN_CANCEL_BUTTON, cancelButton );

    setObjectDataProperty( "initialValue" );

    //Put an label to describe the Item list.
    setComponent( DATASOURCE_ITEMS_LABEL, new Label( getId() + "_dataSourceItemsLabel" ) );

    Label selectDataSourceLabel = new Label( getId() + "_selectDataSourceLabel" );
    selectDataSourceLabel.setStyleInfo( (StyleInfo) getStyleMap().get( "FILE_FILE_TYPE_LABEL" ) );
    setComponent( SELECT_DATASOURCE_LABEL, selectDataSourceLabel );
    setTemplateDictionary( new HashMap() );
    warningMessage = null;
  }

  public DataSourceColumnDialog(UserContextInterface userContext, DataSourceInterface dataSource)
  {
    // 5L is the allowed data source mask and -1L allows every column type. The data source is the
    // only one in the list, so its columns are shown.
    this(userContext, 5L, -1L, Collections.singletonList( dataSource ));
    this.dataSource = dataSource;
  }

  protected void setLocaleDependentProperties(Locale locale)
  {
    super.setLocaleDependentProperties( locale );
    _setLocaleDependentProperties( locale );
  }

  /**
   * The labels are looked up by key, so a label that was removed is simply skipped.
   */
  private void _setLocaleDependentProperties( Locale locale )
  {
    cancelButton.setLabel(  RB.getStringResource(RB_KEY3, "cancel.txt", locale ) );
    okButton.setLabel(  RB.getStringResource(RB_KEY3, "ok.txt", locale ) );

    Label dataSourceItemsLabel = (Label) getComponent( DATASOURCE_ITEMS_LABEL );

    if ( dataSourceItemsLabel != null )
    {
      dataSourceItemsLabel.setText( RB.getStringResource( RB_KEY, "selectDataSourceItems.txt", locale ) );
    }

    Label selectDataSourceLabel = ( Label ) getComponent( SELECT_DATASOURCE_LABEL );

    if ( selectDataSourceLabel != null )
    {
      selectDataSourceLabel.setText( RB.getStringResource( RB_KEY, "selectDataSource.txt", locale ) );
    }
  }

  /**
   * Returns the Value Provider Adapter to use for the value picker.
   *
   * @return a DataSourceValueProviderAdapter instance.
   */
  public DataSourceValueProviderAdapter getValueProvider()
  {
    // One provider is added per data source, in list order. Types other than 1 and 4 add a null
    // entry, which keeps positions aligned with dataSources. A null dataSources list throws
    // NullPointerException.
    DataSourceValueProviderAdapter vpAdapter = new DataSourceValueProviderAdapter(getAllowedDataSources(), getAllowedColumnTypes(), dataSources);
    List providers = new ArrayList();

    //Create an array of value providers.
    Iterator itr = dataSources.iterator();

    while (itr.hasNext())
    {
      DataSourceInterface dataSource = (DataSourceInterface) itr.next();
      ValueProviderInterface valueProvider = null;
      if (dataSource.getDataSourceType() == 1L)
      {
        ColumnNamesValueProvider columnNameValueProvider = new ColumnNamesValueProvider(dataSource.getDataSourceLocation());
        columnNameValueProvider.setDataProvider( getDataProvider() );
        valueProvider = columnNameValueProvider;
      }
      else if (dataSource.getDataSourceType() == 4L)
      {
        InfoMapItemsValueProvider infoMapItemsValueProvider = new InfoMapItemsValueProvider();
        infoMapItemsValueProvider.setIsOLAP( false );
        infoMapItemsValueProvider.setInfoMapUrl( dataSource.getDataSourceLocation() );
        infoMapItemsValueProvider.setDataProvider( getDataProvider() );
        valueProvider = infoMapItemsValueProvider;
      }
      providers.add( valueProvider );

    }

    vpAdapter.setValueProviders( providers );
    return vpAdapter;
  }

  public DataSourceValueProviderAdapter getDataSourceValueProviderAdapter()
  {
    return new DataSourceValueProviderAdapter(getAllowedDataSources(), getAllowedColumnTypes(), getDataSources() );
  }

  public static void performAction(HttpServletRequest request, HttpServletResponse response) throws IOException
  {
    // The content type is set before getWriter is called so that it takes effect.
    response.setContentType(BaseUtil.TEXT_PLAIN_MIME_TYPE);
    String id = request.getParameter("id");

    // The session lookup uses the id request parameter. Anything other than a
    // DataSourceColumnDialog under that id is ignored and leaves an empty response.
    try
    {
      //See if there is something in the session that match the ID.
      TransformationInterface ti = (TransformationInterface) ComponentSessionManager.getSessionManager( request ).get( id );

      //If the transformation is not null and it is a DataSourceColumnDialog...
      if ( ti instanceof DataSourceColumnDialog )
      {
        PrintWriter out = response.getWriter();


        //Cast to the dialog.
        DataSourceColumnDialog dsp = (DataSourceColumnDialog) ti;
        //See what we have to do...
        String cmdid = request.getParameter("CMDID");
        String path = request.getParameter("fullyQualifiedPath");
        String callerId = request.getParameter("callerId");
        String selectedDataSource = request.getParameter("selectedDataSource");

        // The command runs before the dialog receives the new request and response.
        if ( cmdid != null  )
        {
          //Using the action provider to execute the command
          dsp.getActionProvider().executeCommand( request, response, out );

          dsp.setRequest( request );
          dsp.setResponse( response );
        }
        else if ( selectedDataSource != null )
        {
          // selectedDataSource must parse as an int within the bounds of the dialog's data source
          // list. A bad value throws, is caught by the final catch, and nothing is written.
          List datasources = dsp.getDataSources();
          //obtain the datasource.
          int selectedIndex = Integer.parseInt( selectedDataSource );
          DataSourceInterface dataSource = (DataSourceInterface)datasources.get( selectedIndex );
          path = dataSource.getDataSourceLocation();
        }

        // if in the request is the fullyQualifiedPath, then we use the usual IFile ajax call  for loading
        // values from the file
        if ( path != null )
        {
          //We're going to find the type.
          long type = DataSourceUtil.getDataSourceType( dsp.getUserContext(), path );

          //Create the valueprovider
          DataSourceValueProviderAdapter vpAdapter = dsp.getDataSourceValueProviderAdapter();

          //We start by determining the type of valuesto assign to the ValuePicker.
          if ( type != -1 )
          {
            if ( type == 1L )
            {
              //Let's get a ColumnNamesValueProvider.
              ColumnNamesValueProvider columnNameValueProvider = dsp.getColumnNameValueProvider();
              // Loading columns drops the cached info map provider, so only the column name
              // provider stays cached.
              dsp.setInfoMapItemsValueProvider( null );

              if ( columnNameValueProvider == null )
              {
                //It is null, so let's create one.
                columnNameValueProvider = new ColumnNamesValueProvider( path );
                columnNameValueProvider.setDataProvider( dsp.getDataProvider() );
                dsp.setColumnNameValueProvider( columnNameValueProvider );
                vpAdapter.setValueProvider( columnNameValueProvider );

              }
              else
              {
                //It's not null, so let's reuse it by just changing the URL of the file.
                columnNameValueProvider.setSbipUrl( path );
                columnNameValueProvider.setDataProvider( dsp.getDataProvider() );
                dsp.setColumnNameValueProvider( columnNameValueProvider );
                vpAdapter.setValueProvider( columnNameValueProvider );
              }
            }
            else if ( type == 4L )
            {
              InfoMapItemsValueProvider infoMapItemsValueProvider = dsp.getInfoMapItemsValueProvider();
              if ( infoMapItemsValueProvider == null )
              {
                dsp.setColumnNameValueProvider( null );
                infoMapItemsValueProvider = new InfoMapItemsValueProvider();
                infoMapItemsValueProvider.setIsOLAP( false );
                infoMapItemsValueProvider.setInfoMapUrl( path );
                infoMapItemsValueProvider.setDataProvider( dsp.getDataProvider() );
                vpAdapter.setValueProvider( infoMapItemsValueProvider );
              }
              else
              {
                infoMapItemsValueProvider.setInfoMapUrl( path );
                infoMapItemsValueProvider.setDataProvider( dsp.getDataProvider() );
                vpAdapter.setValueProvider( infoMapItemsValueProvider );
              }
            }

            //We have now to get a valuepicker instance
            ValuePicker valuePicker = dsp.getValuePicker();
            //Do we have a value picker.
            if ( valuePicker == null )
            {
              //nope.  We have to create one.

              int selection;
              if ( dsp.getSelectionType() == SINGLE_SELECTION )
              {
                // Single selection is sent to the ValuePicker as mode 303. Later, a picker in mode
                // 303 is read back through its single selection branch. Other selection types are
                // passed through unchanged.
                selection = 303;
              }
              else
              {
                selection = dsp.getSelectionType();
              }

              valuePicker = new ValuePicker(vpAdapter,
                                  403,
                                  selection, dsp.getLocale());
              valuePicker.setTemplateKey( "Data_Source_Column_Value_Picker" );

              valuePicker.setComponent(DataSourceColumnDialog.DATASOURCE_ITEMS_LABEL,
                        dsp.getComponent(DataSourceColumnDialog.DATASOURCE_ITEMS_LABEL));

              valuePicker.setColumnName(RB.getStringResource(RB_KEY2, "dataSource.txt", dsp.getLocale()), 0);
              valuePicker.setColumnName(RB.getStringResource(RB_KEY2, "column.txt", dsp.getLocale()), 1);

              valuePicker.setId( dsp.getId() + "_vp" );
              valuePicker.setActionProvider( dsp.getActionProvider() );
              valuePicker.setAJAXControllerURL( dsp.getAJAXControllerURL() );
              dsp.setValuePicker( valuePicker );
            }
            else
            {
              //We already have a Value picker. We just have to set it's value provider.
              valuePicker.setValueProvider( vpAdapter );
            }

            // With only one data source allowed, the previous selection is cleared so it does not
            // carry over to the newly loaded source.
            if ( !dsp.isAllowMultipleDataSource() )
            {
              //make sure to reset the selection
              valuePicker.setSelectedValue( null );
            }

            //Finally, write the value picker
            valuePicker.setRequest( request );
            valuePicker.setResponse( response );
            valuePicker.write( out );
          }
        }
        else if ( callerId != null )
        {
          //There was no fullyQualifiedPath in the request, so we are probably returning the selected value to the DataSourceColumnPicker
          TransformationInterface dsc = (TransformationInterface)ComponentSessionManager.getSessionManager( request ).get( callerId );

          ValuePicker vp = dsp.getValuePicker();

          if ( vp != null )
          {
            if ( vp.getSelectionMode() == 303 )
            {
              //We're in single selection mode, so we get the selected item from the value picker.
              ValueListEditor valueListEditor = (ValueListEditor)vp.getComponent( ValuePicker.VALUEPICKER_SOURCE_COMPONENT );

              //obtain the selected one index
              int[] rows = valueListEditor.getSelectedRowIndices();

              // Only the first selected row is used. With no selection, nothing is written back to
              // the caller.
              if ( rows.length  > 0  )
              {
                //Assume we have only one selected row
                int row  = rows[ 0 ];

                //Get the model of the valuelisteditor.
                TableModel m = (TableModel)valueListEditor.getModel();

                //get column 1 selectedItem
                Object obj = m.getValueAt( row, 1 );
                // Column 1 of the source table supplies the returned item. A ValueItem is rendered
                // with the dialog's locale, and any other value through toString, so a null cell
                // throws.
                String selectedItem  = null;
                if(obj instanceof ValueItem )
                {
                  selectedItem = ((ValueItem)obj).getValueAsString( dsp.getLocale() );
                }
                else
                {
                  selectedItem = obj.toString();
                }

                if ( dsc instanceof DataSourceColumnPicker )
                {
                  //we cast out data source column.
                  DataSourceColumnPicker dscp = (DataSourceColumnPicker)dsc;

                  //get the drop down list
                  //The DataSourceColumnPicker has a Vector selector that is then surrounded by a ValuePicker
                  //where the column list is displayed.


                  //We first get a reference to the TransformatonInterface that is contained in the DATASOURCECOLUMN_CHOICEBOX
                  TransformationInterface dsColumnComponent = dscp.getComponent( "DATASOURCECOLUMN_CHOICEBOX" );
                  ChoiceBox cb = null;

                  //The instance may be either a ValuePicker or a Choicebox depending if data is provided in drop down list style or vector selection style.
                  if ( dsColumnComponent instanceof ValuePicker )
                  {
                    //Drop down list style

                    ValuePicker valuePicker = (ValuePicker)dscp.getComponent( "DATASOURCECOLUMN_CHOICEBOX" );
                    cb = (ChoiceBox) valuePicker.getComponent( ValuePicker.VALUEPICKER_SOURCE_COMPONENT );
                    if(cb != null)
                    {
                      cb.setSelectedIndex( row + 1);
                      // Both ids are escaped before being placed inside single-quoted JavaScript
                      // strings. The script calls setSelectedItem on the caller's object in the
                      // opener window.
                      out.println( "eval(window.opener['" + Strings.escapeForJavaScript( callerId ) + "']).setSelectedItem('" + Strings.escapeForJavaScript( selectedItem ) + "');");
                    }

                  }
                  else if (dsColumnComponent instanceof ChoiceBox )
                  {
                    //Since the dsColumn is a DataColumnInterface, we first get the valuepicker to extract the item from it.
                    valueListEditor = (ValueListEditor)vp.getComponent( ValuePicker.VALUEPICKER_SOURCE_COMPONENT );
                    TableModel model = (TableModel)valueListEditor.getModel();

                    cb = (ChoiceBox)dsColumnComponent;

                    Collection c = new ArrayList();

                    // The blank first entry puts the chosen column at index 1, which is the index
                    // selected below.
                    c.add( new ValueItem("","") );

                    // The value is taken from column 0 when it holds a ValueItem. Otherwise column
                    // 1 is used if the model has one, and column 0 if not.
                    if ( model.getValueAt( row, 0 ) instanceof ValueItem)
                    {
                      c.add( model.getValueAt( row, 0 ) );
                    }
                    else if ( model.getColumnCount() > 1 )
                    {
                      c.add( model.getValueAt( row, 1 ) );
                    }
                    else
                    {
                      c.add( model.getValueAt( row, 0 ) );
                    }

                    cb.setStyleInfo( new StyleInfo(null, null) );
                    cb.setModel( new ValueItemsToComboBoxModelAdapter( c ) );
                    cb.setSelectedIndex( 1 );

                    dscp.setRequest( request );
                    dscp.setResponse( response );

                    dscp.writeContent( out );
                  }
                }
              }
            }
            else
            {
              //if the value picker is not in single selection mode, we are probably returning
              //a table of values

              //First, obtain the target table from the valuepicker.
              ValueListEditor valueListEditor = (ValueListEditor)vp.getComponent( ValuePicker.VALUEPICKER_TARGET_COMPONENT );
              //get it's model
              Object model = valueListEditor.getModel();
              // In multiple selection modes, the picker's target table model is handed as is to
              // the caller's item list manager, whose content is written back to the opener.
              if ( model instanceof ValueItemsToTableModelAdapter )
              {
                List columns = new ArrayList();

                columns.add( "LABEL" );
                columns.add( "VALUE" );

                ((ValueItemsToTableModelAdapter)model).setColumnName( com.ralnoro.swing.visuals.RB.getStringResource( "DataSourceColumnPicker.", "column.txt", vp.getLocale() ), 0 );
                ((ValueItemsToTableModelAdapter)model).setColumnName( com.ralnoro.swing.visuals.RB.getStringResource( "DataSourceColumnPicker.", "dataSource.txt", vp.getLocale() ), 1 );

                if ( dsc instanceof DataSourceColumnPicker )
                {
                  DataSourceColumnPicker dscp = (DataSourceColumnPicker)dsc;
                  //We have now to call the method to update the data picker with the model.
                  TableItemListManager ilm = (TableItemListManager)dscp.getComponent( "DATASOURCECOLUMN_ITEMLISTMANAGER" );

                  ilm.setModel( (ValueItemsToTableModelAdapter)model );
                  dscp.setRequest( request );
                  dscp.setResponse( response );
                  dscp.writeContent( out );
                }
              }

            }
          }
        }
        // After a command, the whole dialog is written again with the ValuePicker dialog template.
        // An existing value picker is re-registered as COLUMNS_VALUE_PICKER so it is included.
        // A dialog with a list of data sources has no file selector once written (write removes it).
        if ( cmdid != null )
        {
          InformationServicesSelector iss = (InformationServicesSelector)dsp.getComponent("FILE_REMOTE_FILE_SELECTOR");
          if ( iss != null )
          {
            iss.setRequest( request );
            iss.setResponse( response );
          }
          dsp.setRequest(request);
          dsp.setResponse(response);

          if ( dsp.getValuePicker() != null )
          {
            ValuePicker vp = dsp.getValuePicker();
            vp.setRequest( request );
            vp.setResponse( response );
            dsp.setComponent( "COLUMNS_VALUE_PICKER", vp );
          }
          BaseUtil.writeDialog( out, request, dsp, TemplateSupport.getTemplate(request, ValuePicker.DEFAULT_DIALOGTEMPLATE));
        }
      }
    }
    catch ( Exception ex )
    {
      //Report the exception and go on.
      ex.printStackTrace();
    }
  }

  public DataSourceColumnPicker getPicker()
  {
   return picker;
  }


  public void write(PrintWriter out) throws IOException
  {

    //Let's see if this dialog is visible. If it is not, we clean up the resrouces we might be using to write the dialog and ignore the request.
    if ( !isVisible() )
    {
      cleanUpResources();
      return;
    }


    if ( warningMessage != null )
    {
      out.println( JavaScriptIncludeHandler.getStartScript() );
      out.println( "alert(\"" + Strings.escapeForJavaScript( warningMessage ) + "\");" );
      out.println( JavaScriptIncludeHandler.getEndScript(null) );
    }
    // The warning is cleared whether or not it was shown, so each message is alerted at most once.
    warningMessage = null;

    JavaScriptIncludeHandler.writeIncludes(out, "DATASOURCECOLUMNDIALOG", getRequest());
    // Without an action provider, only a diagnostic line is written and cleanUpResources is not
    // reached.
    if (getActionProvider() == null)
    {
      out.println("ActionProvider is null " + getId());
      return;
    }

    getTemplateDictionary().put("CONTAINER_ID", getId() + "_container");

    valuePicker = getValuePicker();
    List dataSources = this.dataSources;
    if (dataSources != null)
    {
      //find a reference to the choice box component if any.
      choiceBox = (ChoiceBox)getComponent( DATASOURCECOLUMN_DATASOURCES );
      if (choiceBox != null)
      {
        choiceBox.setOnChange( getId() + "_Obj.changeDataSource(this)" );
      }

      //Remove any component with the id FILE_REMOTE_FILE_SELECTOR.
      removeComponent("FILE_REMOTE_FILE_SELECTOR");

      //We have many data sources, we will therefore display them in a choice box.
      //By default, we select the first data source.
      int dataSourceIndex = 0;

      // The picker's displayed data source is matched by location string, and the first equal
      // entry wins. With no match, or no picker, the first data source is used.
      if ( getPicker() != null && picker.getDisplayedDataSource() != null )
      {
        int i = 0;

        Iterator itr = dataSources.iterator();
        while ( itr.hasNext())
        {
          DataSourceInterface obj = (DataSourceInterface)itr.next();
          if ( obj.getDataSourceLocation().equals( getPicker().getDisplayedDataSource().getDataSourceLocation() ) )
          {
            dataSourceIndex = i;
            break;
          }
          i++;
        }
      }


      if ( choiceBox != null )
      {
        choiceBox.setSelectedIndex( dataSourceIndex );
      }

      // dataSources must be non-empty here, since the first entry is the default. An empty list
      // throws IndexOutOfBoundsException.
      vpAdapter = updateValueProvider( (DataSourceInterface)dataSources.get( dataSourceIndex ) );
      
      if (valuePicker == null)
      {
// Same mapping as in performAction: SINGLE_SELECTION becomes picker mode 303, and any other type
// is passed as is.
int selection;
        if ( getSelectionType() == SINGLE_SELECTION )
        {
          selection = 303;
        }
        else
        {
          selection = getSelectionType();
        }

        valuePicker = new ValuePicker(vpAdapter,
                            403,
                            selection, getLocale());
        valuePicker.setTemplateKey( "Data_Source_Column_Value_Picker" );
        
        valuePicker.setComponent( DATASOURCE_ITEMS_LABEL, getComponent( DATASOURCE_ITEMS_LABEL ) );
        valuePicker.setActionProvider( this.getActionProvider() );

        valuePicker.setId( getId() + "_vp" );
        valuePicker.setAJAXControllerURL( getAJAXControllerURL() );
        valuePicker.setColumnName( RB.getStringResource( RB_KEY2, "dataSource.txt", getLocale() ), 0 );
        valuePicker.setColumnName( RB.getStringResource( RB_KEY2, "column.txt", getLocale() ), 1 );
        setValuePicker( valuePicker );
      }
      else
      {
        valuePicker.setValueProvider( vpAdapter );
      }
    }


    if ( valuePicker != null )
    {
      valuePicker.setRequest( getRequest() );
      valuePicker.setResponse( getResponse() );
      // This style entry shows the value picker container only when there is a value picker to
      // display.
      this.getURLTemplate().getValueDictionary().put( "DATASOURCECOLUMN_VALUEPICKER_CONTAINER_STYLE", "display:block" );
      setComponent( "COLUMNS_VALUE_PICKER", valuePicker );
      
      valuePicker.setObjectData( initialValue );
    }
    else
    {
      this.getURLTemplate().getValueDictionary().put( "DATASOURCECOLUMN_VALUEPICKER_CONTAINER_STYLE", "display:none" );
    }

    okButton.setOnClick( getId() + "_Obj.submitSelection()" );

    writeTemplate(this, null, out);

    out.println( JavaScriptIncludeHandler.getStartScript() );

    String jsObj = getId() + "_Obj";

    okButton.setOnClick( jsObj + ".submitSelection()" );

    // The template above refers to this object through its id_Obj name, in the choice box onChange
    // and the OK button onClick. It is defined right after the markup.
    out.println(jsObj + " = new sas_DataSourceColumnDialog('" + getId() + "', '" + getActionProvider().getParameterPrefix() + "', '" + getId() + "');");
    out.println(jsObj + ".onChangeEvent = \"" + getOnChange() + "\";");

    // These keys fill the %id, %METHOD, %CLASS_PARAMETER and %CONTEXTPATH placeholders of the AJAX
    // URL form. For example, id d1 in context /app gives
    // /app/MethodInvocationServlet?CLASS_PARAMETER=com.ralnoro.servlet.tbeans.datasource.DataSourceColumnDialog&METHOD=performAction&id=d1.
    // performAction then finds the dialog in the session by that id.
    getURLTemplate().getValueDictionary().put( "id", getId() );
    getURLTemplate().getValueDictionary().put( "METHOD", "performAction" );
    getURLTemplate().getValueDictionary().put( "CLASS_PARAMETER", DataSourceColumnDialog.class.getName() );
    getURLTemplate().getValueDictionary().put( "CONTEXTPATH", getRequest().getContextPath() );

    out.println( jsObj + ".url = \"" + getURLTemplate().format() + "\";" );

    if ( getCallerId() != null )
    {
      out.println( jsObj + ".callerId = \"" + getCallerId() + "\";" );
    }

    // The FastClick function is called only when the page defines it.
    out.println(" if ( sas_FastClick_createFastClickManager != null && typeof sas_FastClick_createFastClickManager == 'function' )");
    out.println(" { ");
    out.println(" sas_FastClick_createFastClickManager();");
    out.println(" } ");

    out.println( JavaScriptIncludeHandler.getEndScript(null) );

    // Resources are released after every full write, and also when the dialog is not visible.
    cleanUpResources();
  }

  /**
   * A new adapter is built on every call and holds a single provider for the given data source.
   * The cached provider of the other kind is dropped, so at most one kind is kept. An existing
   * provider of the same kind is reused with its location changed. Types other than 1 and 4 leave
   * the adapter without a provider, and a null data source sets it to null explicitly.
   */
  private DataSourceValueProviderAdapter updateValueProvider( DataSourceInterface dataSource )
  {
    vpAdapter = new DataSourceValueProviderAdapter(getAllowedDataSources(), getAllowedColumnTypes(), getDataSources());
    if ( vpAdapter != null )
    {
      if ( dataSource != null )
      {
        //only one value providers
        if ( dataSource.getDataSourceType() == 1L )
        {
          infoMapItemsValueProvider = null;

          //Let's get a ColumnNamesValueProvider.
          if ( columnNameValueProvider == null )
          {
            //It is null, so let's create one.
            columnNameValueProvider = new ColumnNamesValueProvider( dataSource.getDataSourceLocation() );
            columnNameValueProvider.setDataProvider( getDataProvider() );
          }
          else
          {
            //It's not null, so let's reuse it by just changing the URL of the file.
            columnNameValueProvider.setSbipUrl( dataSource.getDataSourceLocation() );
          }
          vpAdapter.setValueProvider( columnNameValueProvider );
        }
        else if ( dataSource.getDataSourceType() == 4L )
        {
          columnNameValueProvider = null;

          if ( infoMapItemsValueProvider == null )
          {
            infoMapItemsValueProvider = new InfoMapItemsValueProvider();
            infoMapItemsValueProvider.setIsOLAP( false );
            infoMapItemsValueProvider.setInfoMapUrl( dataSource.getDataSourceLocation() );
            infoMapItemsValueProvider.setDataProvider( getDataProvider() );
          }
          else
          {
            infoMapItemsValueProvider.setInfoMapUrl( dataSource.getDataSourceLocation() );
          }

          vpAdapter.setValueProvider( infoMapItemsValueProvider );
        }
      }
      else
      {
        vpAdapter.setValueProvider( null );
      }
    }

    return vpAdapter;
  }

  /**
   * The data provider is created lazily and then shared by every value provider this dialog
   * builds.
   */
  private DataProviderInterface getDataProvider()
  {
    if ( dataProvider == null )
    {
      dataProvider = new DataProvider( getUserContext() );
    }

    return dataProvider;
  }

  public ValuePicker getValuePicker()
  {
    return valuePicker;
  }

  public void setValuePicker( ValuePicker valuePicker )
  {
    // Replacing the picker with the same instance does nothing. A new picker receives the dialog's
    // maximum value count before listeners are notified.
    if ( this.valuePicker != valuePicker )
    {
      Object oldValue = this.valuePicker;
      this.valuePicker = valuePicker;
      if ( this.valuePicker != null ) {
        this.valuePicker.setMaximumValueCount( getMaximumValueCount() );
      }
      firePropertyChange( "valuePicker", oldValue, valuePicker );
    }
  }

  public ColumnNamesValueProvider getColumnNameValueProvider()
  {
    return columnNameValueProvider;
  }

  public void setColumnNameValueProvider( ColumnNamesValueProvider columnNameValueProvider )
  {
    this.columnNameValueProvider = columnNameValueProvider;
  }

  public InfoMapItemsValueProvider getInfoMapItemsValueProvider()
  {
    return infoMapItemsValueProvider;
  }

  public void setInfoMapItemsValueProvider( InfoMapItemsValueProvider infoMapItemsValueProvider )
  {
    this.infoMapItemsValueProvider = infoMapItemsValueProvider;
  }

  public boolean isAllowMultipleDataSource()
  {
    return allowMultipleDataSource;
  }

  public void setAllowMultipleDataSource( boolean allowMultipleDataSource )
  {
    this.allowMultipleDataSource = allowMultipleDataSource;
  }

  /**
   * Return true, if the specified column's type is allowed.
   *
   * @param columnType the type of column to be handled.
   * @return true if the specified colum type is allowed.
   */
  private boolean isColumnTypeAllowed(long columnType)
  {
    // -1 has every bit set, so it would also pass the mask test below. The explicit check just
    // makes "all types" plain. Otherwise every bit of columnType must be in the mask: with mask 5,
    // type 4 passes, while types 2 and 6 fail.
    if (allowedColumnTypes == -1)
    {
      return true;
    }
    else
    {
      return (allowedColumnTypes & columnType) == columnType;
    }
  }

  /**
   * Return true if the specified <code>ValueItem</code> is allowed. That is both its datasource and column must
   * match the criteria of this dialog.
   *
   * @param vi the <code>ValueItem</code> to be verified.
   *
   * @return true if the specified <code>ValueItem</code> is allowed.
   */
  public boolean isValueItemAllowed(ValueItem vi)
  {
    // Values that are not DataSourceColumnInterface are always rejected. When dataSource is set,
    // only columns of that exact data source pass, and the data source type check is skipped.
    if (vi.getValue() instanceof DataSourceColumnInterface )
    {
      DataSourceColumnInterface dataSourceColumn = (DataSourceColumnInterface)vi.getValue();

      if (dataSource == null)
      {
        return isDataSourceTypeAllowed(dataSourceColumn.getDataSource().getDataSourceType()) && isColumnTypeAllowed(dataSourceColumn.getColumnType());
      }
      else
      {
        return dataSource.equals(dataSourceColumn.getDataSource()) && isColumnTypeAllowed(dataSourceColumn.getColumnType());
      }
    }
    else
    {
      return false;
    }
  }

  // -- implementation of property -------------------------------------

  public int getSelectionType()
  {
    return selectionType;
  }

  public void setSelectionType( int selectionType )
  {
    this.selectionType = selectionType;
  }

  public List getDataSources()
  {
    return dataSources;
  }

  public void setDataSources( List dataSources )
  {
    this.dataSources = dataSources;
  }

  public String getOnBlur()
  {
    return onBlur;
  }

  public void setOnBlur( String onBlur )
  {
    this.onBlur = onBlur;
  }

  public String getOnChange()
  {
    return onChange;
  }

  public void setOnChange( String onChange )
  {
    this.onChange = onChange;
  }

  public String getOnFocus()
  {
    return onFocus;
  }

  public void setOnFocus( String onFocus )
  {
    this.onFocus = onFocus;
  }

  public long getAllowedColumnTypes()
  {
    return allowedColumnTypes;
  }

  //Data source types 8 and 2 are never allowed; others are checked against the allowed bitmask.
  protected boolean isDataSourceTypeAllowed(long dataSourceType)
  {
    long allowedDataSources = getAllowedDataSources();
    if (dataSourceType == 8L ||
        dataSourceType == 2L )
    {
      return false;
    }
    else
    {
      // The types 8 and 2 are refused above even when the mask is -1. With mask 5, types 1, 4 and
      // 5 pass and type 3 fails because bit 2 is not in the mask.
      if (allowedDataSources == -1)
      {
        return true;
      }
      else
      {
        return (allowedDataSources & dataSourceType) == dataSourceType;
      }
    }
  }

  public Object getInitialValue()
  {
    return initialValue;
  }

  public void setInitialValue( Object initialValue )
  {
    this.initialValue  = initialValue;
  }

  public void setMaximumValueCount( int max )
  {
    // Values below -1 are clamped to -1, the constructor's default. For example, -5 is stored as
    // -1.
    if ( max < -1 ) {
      max = -1;
    }

    // An unchanged value fires no event. A new value is also pushed to the current value picker.
    if ( this.maxValues != max )
    {
      int oldValue = this.maxValues;
      this.maxValues = max;
      if ( getValuePicker() != null ) {
        getValuePicker().setMaximumValueCount( max );
      }      
      firePropertyChange( "maxValues", oldValue, this.maxValues);
    }
  }

  public int getMaximumValueCount()
  {
    return maxValues;
  }

  private class DataSourceValueProviderAdapter extends ValueProviderAdapter
  {
    public DataSourceValueProviderAdapter(long allowedDataSources, long allowedColumnTypes, List dataSources)
    {
      super( allowedDataSources, allowedColumnTypes, dataSources );
    }

    /**
     * With exactly one provider, any failure is stored as the warning that write shows later. It
     * returns the immutable empty list and leaves the cached values unchanged. With several
     * providers, a failing one is skipped and the others are still merged, and the last failure's
     * message wins. With no provider list, the result is the empty list.
     */
    public Object getValues(Locale locale) throws ValueProviderException
    {
      if ( valueProviders != null )
      {
        if (valueProviders.size() == 1)
        {
          List values = null; 
          try
          {
            // The single provider path requires getValues to return a List. The multi provider
            // path only needs a Collection.
            values = (List) ((ValueProviderInterface) valueProviders.get(0)).getValues(locale);
            values = (List)filterColumns( values );
          } 
          catch( Exception ex )
          {
            // The message is shown as a JavaScript alert on the next write of the dialog.
            DataSourceColumnDialog.this.warningMessage = ex.getLocalizedMessage();
            return Collections.EMPTY_LIST;
          }
          this.values = values;
          return values;
        }
        else
        {
          List allValues = new ArrayList();

          Iterator iter = valueProviders.iterator();
          while (iter.hasNext())
          {
            ValueProviderInterface provider = (ValueProviderInterface) iter.next();
            Collection values = null;

            try
            {
              values = (Collection) provider.getValues(locale);
            } 
            catch( Exception ex )
            {
              DataSourceColumnDialog.this.warningMessage = ex.getLocalizedMessage();
            }

            if (values != null)
            {
              values = filterColumns( values );
              allValues.addAll(values);
            }
          }
          this.values = allValues;
          return allValues;
        }
      }
      else
      {
        return Collections.EMPTY_LIST;
      }
    }
  }
}
