<%--
  Part of the example page (index.jsp includes it): the data source and library dialogs, which
  browse the folders of the metadata server stand-in (the Spring bean metadataServer; the page
  puts a few tables, a cube, an information map and a library in its folder Shared Data) and
  hand the chosen one back to the fields here; a column picker whose dialog lists the columns of
  the table Sales; prompts made by the prompt component factories; a value picker whose search finds the values of a
  list and whose target list takes rows; and the property sheet of an entity.
--%><%@ page contentType="text/html; charset=UTF-8"
  import="com.ralnoro.actionprovider.HttpActionProvider,
          com.ralnoro.entities.*,
          com.ralnoro.entities.edit.visuals.servlet.EntityPropertySheet,
          com.ralnoro.meta.server.MetadataServer, com.ralnoro.meta.server.ServerObject,
          com.ralnoro.services.information.MetadataServerConnection,
          com.ralnoro.services.user.UserContext,
          com.ralnoro.models.datasources.DataSource,
          com.ralnoro.prompts.components.webapp.util.*,
          com.ralnoro.prompts.components.webapp.visuals.model.PromptComponentModel,
          com.ralnoro.prompts.definitions.*,
          com.ralnoro.servlet.tbeans.datasource.DataSourceColumnPicker,
          com.ralnoro.servlet.tbeans.datasource.DataSourceDialog,
          com.ralnoro.servlet.tbeans.datasource.SASLibraryDialog,
          com.ralnoro.servlet.tbeans.valuepicker.ValuePicker,
          com.ralnoro.servlet.util.ComponentSessionManager,
          com.ralnoro.storage.valueprovider.StaticValueProvider,
          com.ralnoro.util.ValueItem,
          org.springframework.web.context.support.WebApplicationContextUtils,
          java.io.PrintWriter, java.util.*" %><%
  ComponentSessionManager components = ComponentSessionManager.getSessionManager(request);
  if (session.getAttribute("dataSourceDialog") == null) {
      MetadataServer server = (MetadataServer) WebApplicationContextUtils.getRequiredWebApplicationContext(application).getBean("metadataServer");
      synchronized (server) {
          String repository = server.getRepositoryByName("Foundation").getId();
          ServerObject folder = null;
          for (ServerObject tree : server.getObjects(repository, "Tree"))
              if ("Shared Data".equals(tree.getAttribute("Name")))
                  folder = tree;
          if (folder == null) {
              folder = server.addObject(repository, "Tree").setAttribute("Name", "Shared Data");
              server.addObject(repository, "SoftwareComponent").setAttribute("ClassIdentifier", "E5F27790-2149-11D6-8828-AA0004006D06")
                      .associate("SoftwareTrees", folder.getId());
          }
          if (server.getObjects(repository, "SASLibrary").isEmpty()) {
              String[][] objects = {{"PhysicalTable", "Sales", "Table"}, {"PhysicalTable", "Customers", "Table"}, {"Cube", "Revenue", "Cube"},
                      {"Transformation", "Orders", "InformationMap.Relational"}, {"SASLibrary", "Sales Library", "Library"}};
              for (String[] object : objects)
                  server.addObject(repository, object[0]).setAttribute("Name", object[1]).setAttribute("PublicType", object[2])
                          .associate("Trees", folder.getId());
              server.getObjects(repository, "SASLibrary").get(0).setAttribute("Libref", "SALESLIB");
              ServerObject sales = server.getObjects(repository, "PhysicalTable").get(0);
              String[][] columns = {{"REGION", "Region", "C"}, {"AMOUNT", "Sales amount", "N"}, {"UNITS", "Units sold", "N"}};
              for (String[] column : columns)
                  sales.associate("Columns", server.addObject(repository, "Column").setAttribute("Name", column[0])
                          .setAttribute("Desc", column[1]).setAttribute("SASColumnType", column[2]).getId());
          }
      }
      UserContext login = new UserContext("sasdemo", null, null, Collections.<String>emptyList(), Collections.<String>emptyList(),
              Collections.<String, Map<String, Boolean>>emptyMap());
      UserContext user = new UserContext("sasdemo", null, new MetadataServerConnection(server, login, "DefaultAuth"),
              Collections.<String>emptyList(), Collections.<String>emptyList(), Collections.<String, Map<String, Boolean>>emptyMap());
      DataSourceDialog dataSourceDialog = new DataSourceDialog(user, -1);
      SASLibraryDialog libraryDialog = new SASLibraryDialog(user);
      dataSourceDialog.setCallerId("dataSource");
      libraryDialog.setCallerId("library");
      for (com.ralnoro.servlet.tbeans.BaseCompositeTransformation dialog : new com.ralnoro.servlet.tbeans.BaseCompositeTransformation[] {dataSourceDialog, libraryDialog}) {
          dialog.setRequest(request);
          dialog.setActionProvider(new HttpActionProvider());
          dialog.setLocale(request.getLocale());
          components.put(dialog.getId(), dialog);
      }
      List<ValueItem> regions = new ArrayList<>();
      for (String region : new String[] {"East", "West", "North", "South", "North East", "South West"})
          regions.add(new ValueItem(region, region.toUpperCase().replace(' ', '_')));
      ValuePicker picker = new ValuePicker(new StaticValueProvider(regions), 403, 301, request.getLocale());
      components.put(picker.getId(), picker);

      AttributeGroup general = new AttributeGroup("General", false);
      AttributeDescriptor name = new AttributeDescriptor("name", new AttributeType("", 12, "java.lang.String"), "Name");
      name.setRequired(true);
      general.addAttributeDescriptor(name);
      general.addAttributeDescriptor(new AttributeDescriptor("size", new AttributeType(0, 4, "java.lang.Integer"), "Size"));
      general.addAttributeDescriptor(new AttributeDescriptor("colour", new AttributeType(null, 12, AttributeTypeUtility.COLOR_NAME), "Colour"));
      Entity entity = new Entity(general);
      entity.setAttribute("name", "Sales");
      EntityPropertySheet sheet = new EntityPropertySheet();
      sheet.setModel(entity);
      session.setAttribute("dataSourceDialog", dataSourceDialog);
      session.setAttribute("libraryDialog", libraryDialog);
      session.setAttribute("valuePicker", picker);
      session.setAttribute("propertySheet", sheet);
      List<com.ralnoro.servlet.tbeans.TransformationInterface> prompts = new ArrayList<>();
      com.ralnoro.prompts.valueprovider.dynamic.DataProvider dataProvider = new com.ralnoro.prompts.valueprovider.dynamic.DataProvider(user);
      IntegerRangeDefinition years = new IntegerRangeDefinition("years");
      years.setRangeLabels("From", "To");
      DateDefinition day = new DateDefinition("day");
      TextDefinition region = new TextDefinition("region");
      region.setValueProvider(new StaticValueProvider(regions));
      TextDefinition fixed = new TextDefinition("owner");
      fixed.setPromptDataType(new com.ralnoro.datatypes.StringType());
      fixed.setFixed(true);
      fixed.setDefaultValue("sasdemo");
      for (PromptDefinition definition : new PromptDefinition[] {years, day, new ColorDefinition("colour"), new DataSourceDefinition("table"), new SASLibraryDefinition("library")})
          prompts.add(PromptDefinitionComponentFactory.createComponent(new PromptComponentModel(definition), definition.getName(), dataProvider, true, request.getLocale()));
      for (PromptDefinition definition : new PromptDefinition[] {region, fixed})
          prompts.add(new PromptValueComponentFactory().createComponent(new PromptComponentModel(definition), definition.getName(), null, false, request.getLocale()));
      session.setAttribute("prompts", prompts);
      session.setAttribute("columnPicker", new DataSourceColumnPicker(user, -1, -1, 301,
              Collections.singletonList(new DataSource("/Shared Data/Sales(Table)", 1))));
  }
  String dialogURL = request.getContextPath() + "/MethodInvocationServlet?METHOD=performAction&CLASS_PARAMETER=";
  ValuePicker picker = (ValuePicker) session.getAttribute("valuePicker");
  EntityPropertySheet sheet = (EntityPropertySheet) session.getAttribute("propertySheet");
  picker.setRequest(request);
  picker.setResponse(response);
  sheet.setRequest(request);
  sheet.setResponse(response);
  DataSourceColumnPicker columnPicker = (DataSourceColumnPicker) session.getAttribute("columnPicker");
  columnPicker.setRequest(request);
  columnPicker.setResponse(response);
  PrintWriter pw = new PrintWriter(out);
%><h2>Data source and library dialogs</h2>
<p><input id="dataSource" size="50"/>
<a id="dataSourceDialog" target="_blank" href="<%= dialogURL + DataSourceDialog.class.getName() + "&id=" + ((DataSourceDialog) session.getAttribute("dataSourceDialog")).getId() %>">Choose a data source</a></p>
<p><input id="library" size="50"/> libref <input id="libref" size="8"/>
<a id="libraryDialog" target="_blank" href="<%= dialogURL + SASLibraryDialog.class.getName() + "&id=" + ((SASLibraryDialog) session.getAttribute("libraryDialog")).getId() %>">Choose a library</a></p>
<script type="text/javascript">
var library_Obj = {
  setLibref: function (libref) { document.getElementById('libref').value = libref; },
  setValue: function (location) { document.getElementById('library').value = location; }
};
</script>
<h2>Columns of a data source</h2>
<% columnPicker.write(pw); pw.flush(); %>
<h2>Prompts</h2>
<% for (com.ralnoro.servlet.tbeans.TransformationInterface prompt : (List<com.ralnoro.servlet.tbeans.TransformationInterface>) session.getAttribute("prompts")) {
       prompt.setRequest(request);
       prompt.setResponse(response);
       out.print("<p>");
       prompt.write(pw);
       pw.flush();
       out.print("</p>");
   } %>
<h2>Value picker</h2>
<% picker.write(pw); pw.flush(); %>
<h2>Entity properties</h2>
<% sheet.write(pw); pw.flush(); %>
