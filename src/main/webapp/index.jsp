<%--
  The web application's example page. It does the host's part: it keeps an action provider and
  the page's components in the session and writes them. The table's column headers offer the
  relational sort actions, the graph is an image from StreamContentServlet with its resize
  action, and the refresh link asks PartialRefreshActionHandler (through MethodInvocationServlet)
  for the table's markup after running a sort. Below them: form controls, a calendar selector, the
  graph's image map (GraphSupport), two trees whose nodes TreeDnDAction moves, and an editable
  table (AJAXTableController). With markup=wml or markup=hdml the page is a WML deck or HDML
  card of the list boxes and radio groups instead.
--%><%@ page contentType="text/html; charset=UTF-8"
  import="com.ralnoro.actionprovider.*,
          com.ralnoro.actionprovider.strategies.relational.HttpRelationalActionStrategyFactory,
          com.ralnoro.actionprovider.support.graphics.HttpGraphSupport,
          com.ralnoro.servlet.tbeans.BaseActionTransformation,
          com.ralnoro.servlet.tbeans.graphics.BaseGraph,
          com.ralnoro.servlet.util.ComponentSessionManager,
          com.ralnoro.swing.models.SortableTableModelAdapter,
          com.ralnoro.MissingValues, com.ralnoro.SpecialValues, com.ralnoro.util.ValueItem,
          com.ralnoro.graphics.components.*,
          com.ralnoro.servlet.tbeans.dataselectors.filters.html.CalendarSelector,
          com.ralnoro.servlet.tbeans.features.DnDFeature,
          com.ralnoro.servlet.tbeans.form.html.ChoiceBox,
          com.ralnoro.servlet.tbeans.graphics.html.GraphSupport,
          com.ralnoro.servlet.tbeans.html.TreeView,
          com.ralnoro.servlet.tbeans.models.*,
          com.ralnoro.servlet.tbeans.tableview.html.TableView,
          com.ralnoro.servlet.tbeans.olaptableview.html.OLAPTableView,
          com.ralnoro.iquery.metadata.business.*,
          com.ralnoro.storage.iquery.BusinessQueryToOLAPDataSetAdapter,
          javax.swing.DefaultComboBoxModel, javax.swing.DefaultListModel,
          java.awt.*, java.io.PrintWriter, javax.swing.JComponent, javax.swing.table.DefaultTableModel" %><%!
  /** The page's table: a header row whose cells hold their column's actions, then the rows. */
  public static class ExampleTable extends BaseActionTransformation {
      final SortableTableModelAdapter model;

      ExampleTable(SortableTableModelAdapter model) {
          this.model = model;
          setId("table1");
          setContainerId("table1_div");
      }

      public void write(PrintWriter out) {
          out.println("<table border=\"1\"><tr>");
          for (int c = 0; c < model.getColumnCount(); c++) {
              out.print("<th>" + model.getColumnName(c));
              ActionSupportFilter filter = new ActionSupportFilter("TABLEVIEW_SUPPORT", "COLUMN_HEADER_AREA", this);
              try {
                  filter.setAttribute("model", model);
                  filter.setAttribute("column", c);
              } catch (com.ralnoro.entities.AttributeSetException e) {
                  throw new IllegalStateException(e);
              }
              ActionList actions = getActionProvider().getActions(filter);
              for (Object item : actions) {
                  HttpAction action = (HttpAction) item;
                  if (action.isEnabled() && action.isLink())
                      out.print(" <a class=\"action\" href=\"" + action.getValue("URL") + "\">" + action.getValue("ShortDescription") + "</a>");
              }
              out.println("</th>");
          }
          out.println("</tr>");
          for (int r = 0; r < model.getRowCount(); r++) {
              out.print("<tr>");
              for (int c = 0; c < model.getColumnCount(); c++)
                  out.print("<td>" + model.getValueAt(r, c) + "</td>");
              out.println("</tr>");
          }
          out.println("</table>");
      }
  }

  /**
   * The host's chart: one bar a row of the model, in the model's order, under the axis label
   * "Region"; it tells what it shows where (ChartImageMapInfo) for the image map.
   */
  public static class Bars extends JComponent {
      final SortableTableModelAdapter model;

      Bars(SortableTableModelAdapter model) {
          this.model = model;
          setPreferredSize(new Dimension(300, 200));
      }

      ChartImageMapInfo getImageMapInfo() {
          ChartImageMapInfo info = new ChartImageMapInfo();
          ClassificationVariableList region = new ClassificationVariableList("Region", "Region", 0);
          info.setCategoryVariableList(region);
          info.setCategoryLabelZoneList(new LabelZoneList("Region", "Region", new Rectangle(0, 0, getWidth(), 10)));
          int n = model.getRowCount();
          ChartValueZone[] zones = new ChartValueZone[n];
          for (int r = 0; r < n; r++) {
              int h = ((Number) model.getValueAt(r, 1)).intValue() * (getHeight() - 10) / 100;
              zones[r] = new ChartValueZone(new Rectangle(r * getWidth() / n + 5, getHeight() - h, getWidth() / n - 10, h),
                      new ValueList(model.getValueAt(r, 0), model.getValueAt(r, 0) + ": " + model.getValueAt(r, 1)));
          }
          info.setDataElementValueZones(zones);
          return info;
      }

      protected void paintComponent(Graphics g) {
          g.setColor(Color.WHITE);
          g.fillRect(0, 0, getWidth(), getHeight());
          int n = model.getRowCount();
          for (int r = 0; r < n; r++) {
              int value = ((Number) model.getValueAt(r, 1)).intValue();
              int h = value * (getHeight() - 10) / 100;
              g.setColor(Color.BLUE);
              g.fillRect(r * getWidth() / n + 5, getHeight() - h, getWidth() / n - 10, h);
          }
      }
  }
%><%
  String markup = request.getParameter("markup");
  if ("wml".equals(markup) || "hdml".equals(markup)) {
      // The list boxes and radio groups for phones: a WML deck (links instead of a select for a
      // Nokia browser) or an HDML card.
      DefaultListModel<String> values = new DefaultListModel<>(), texts = new DefaultListModel<>(), picks = new DefaultListModel<>();
      for (String[] v : new String[][] {{"E", "East & Co", "#east"}, {"W", "West $5", "#west"}, {"N", "<North>", ""}}) {
          values.addElement(v[0]);
          texts.addElement(v[1]);
          picks.addElement(v[2]);
      }
      PrintWriter pw = new PrintWriter(out);
      if ("wml".equals(markup)) {
          response.setContentType("text/vnd.wap.wml");
          com.ralnoro.servlet.tbeans.form.wml.ListBox list = new com.ralnoro.servlet.tbeans.form.wml.ListBox("regions", values);
          list.setDescriptionModel(texts);
          list.setTitle("Regions");
          list.setSelectedItem("W");
          com.ralnoro.servlet.tbeans.form.wml.Radio radio = new com.ralnoro.servlet.tbeans.form.wml.Radio("region", values);
          radio.setDescriptionModel(texts);
          radio.setOnPickModel(picks);
          radio.setRequest(request);
          pw.println("<?xml version=\"1.0\"?>\n<wml><card id=\"regions\"><p>");
          list.write(pw);
          radio.write(pw);
          pw.println("</p></card></wml>");
      } else {
          response.setContentType("text/x-hdml");
          com.ralnoro.servlet.tbeans.form.hdml.ListBox list = new com.ralnoro.servlet.tbeans.form.hdml.ListBox("regions", values);
          list.setDescriptionModel(texts);
          list.setOnPickModel(picks);
          com.ralnoro.servlet.tbeans.form.hdml.Radio radio = new com.ralnoro.servlet.tbeans.form.hdml.Radio("region", values);
          radio.setDescriptionModel(texts);
          radio.setOnPickModel(picks);
          radio.setSelectedItem("E");
          pw.println("<hdml version=\"3.0\">");
          list.write(pw);
          radio.write(pw);
          pw.println("</hdml>");
      }
      pw.flush();
      return;
  }
  HttpActionProvider ap = (HttpActionProvider) session.getAttribute("_actionProvider");
  if (ap == null) {
      ap = new HttpActionProvider();
      ap.setLocale(request.getLocale());
      ap.setControllerURL(request.getContextPath() + "/CommandExecutionServlet");
      ap.setAJAXControllerURL(request.getContextPath() + "/MethodInvocationServlet");
      StrategyActionSupport tableSupport = new StrategyActionSupport();
      for (String type : new String[] {"SORT_COLUMN_ASCENDING_ACTION", "SORT_COLUMN_DESCENDING_ACTION", "CLEAR_SORT_ACTION"})
          tableSupport.addStrategy("COLUMN_HEADER_AREA", HttpRelationalActionStrategyFactory.getActionStrategy("COLUMN_HEADER_AREA", type, true));
      ap.setActionSupport("TABLEVIEW_SUPPORT", tableSupport);
      ap.setActionSupport("GRAPH_SUPPORT", new HttpGraphSupport(HttpAction.class));
      SortableTableModelAdapter model = new SortableTableModelAdapter(new DefaultTableModel(
              new Object[][] {{"East", 40}, {"West", 75}, {"North", 20}, {"South", 90}}, new Object[] {"Region", "Sales"}));
      ExampleTable table = new ExampleTable(model);
      table.setActionProvider(ap);
      Bars bars = new Bars(model);
      session.setAttribute("bars", bars);
      BaseGraph graph = new BaseGraph(bars);
      graph.setId("graph1");
      graph.setSize(300, 200);
      graph.setActionProvider(ap);
      ComponentSessionManager.getSessionManager(request).put(table.getId(), table);
      session.setAttribute("graph1", graph);
      DefaultTreeNode left = new DefaultTreeNode("r1", "Regions"), right = new DefaultTreeNode("r2", "Unassigned");
      for (String name : new String[] {"East", "West"})
          left.add(new DefaultTreeNode(name, name));
      for (String name : new String[] {"North", "South"})
          right.add(new DefaultTreeNode(name, name));
      session.setAttribute("tree1", new TreeView("tree1", left));
      session.setAttribute("tree2", new TreeView("tree2", right));
      DefaultTableModel sales = new DefaultTableModel(new Object[][] {{"East", "40"}, {"West", "75"}}, new Object[] {"Region", "Sales"}) {
          public boolean isCellEditable(int row, int column) {
              return column == 1;
          }
      };
      TableView editable = new TableView("sales", sales);
      editable.setEditable(true);
      session.setAttribute("sales", editable);
      BusinessModel cube = new BusinessModel("Sales");
      DataItem region = cube.addDataItem("r", "Region", StructureOfDataItem.STRUCTURE_CATEGORY);
      DataItem product = cube.addDataItem("p", "Product", StructureOfDataItem.STRUCTURE_CATEGORY);
      DataItem amount = cube.addDataItem("s", "Sales", StructureOfDataItem.STRUCTURE_MEASURE);
      cube.addRow("East", "A", 10);
      cube.addRow("East", "B", 20);
      cube.addRow("West", "A", 5);
      BusinessQuery query = new BusinessQuery(cube);
      query.addResultItems(java.util.Arrays.asList(region, amount), Role.COLUMN);
      query.addResultItems(java.util.Arrays.asList(product), Role.ROW);
      session.setAttribute("olap1", new OLAPTableView("olap1", new BusinessQueryToOLAPDataSetAdapter(query)));
      session.setAttribute("_actionProvider", ap);
  }
  ExampleTable table = (ExampleTable) ComponentSessionManager.getSessionManager(request).get("table1");
  BaseGraph graph = (BaseGraph) session.getAttribute("graph1");
  ap.flushViewerCommands(table);
  ap.flushViewerCommands(graph);
  table.setRequest(request);
  table.setResponse(response);
  graph.setRequest(request);
  graph.setResponse(response);
  ActionSupportFilter dataValues = new ActionSupportFilter("GRAPH_SUPPORT", "DATA_VALUE_AREA", graph);
  dataValues.setAttribute("resizedColumns", graph);
  graph.setImageMapInfo(((Bars) session.getAttribute("bars")).getImageMapInfo());
  GraphSupport graphSupport = new GraphSupport(graph);
  graphSupport.setModel(table.model);
  graphSupport.setColumnInfo(new ClassificationVariableList("Region", "Region", 0));

  DefaultComboBoxModel<Object> choices = new DefaultComboBoxModel<>(new Object[] {new Item("East & Co", "E"),
          new ValueItem(null, "-SEPARATOR-"), new ValueItem(null, SpecialValues.ALL), new ValueItem("Missing", MissingValues.Dot), "West \"5\""});
  ChoiceBox choiceBox = new ChoiceBox("choice1", choices);
  choiceBox.setSelectedIndex(2);
  com.ralnoro.servlet.tbeans.form.html.ListBox listBox = new com.ralnoro.servlet.tbeans.form.html.ListBox("list1", new DefaultListModel<>());
  for (String region : new String[] {"East", "West", "<North>"})
      ((DefaultListModel<String>) listBox.getModel()).addElement(region);
  listBox.setMultipleSelections(true);
  listBox.setSize(3);
  listBox.setSelectedIndex(1);
  listBox.setEnabled(false);
  CalendarSelector calendar = new CalendarSelector("calendar1");
  calendar.setCalendarType(CalendarSelector.DATE_TIME);
  calendar.setEndFieldVisible(true);
  for (com.ralnoro.servlet.tbeans.TransformationInterface c : new com.ralnoro.servlet.tbeans.TransformationInterface[] {choiceBox, listBox, calendar}) {
      c.setRequest(request);
      c.setResponse(response);
  }
  TreeView tree1 = (TreeView) session.getAttribute("tree1"), tree2 = (TreeView) session.getAttribute("tree2");
  DnDFeature dnd = new DnDFeature();
  dnd.setDropHandler("sas_DnD_drop");
  dnd.setActionURL(request.getContextPath() + "/MethodInvocationServlet?CLASS_PARAMETER=com.ralnoro.servlet.tbeans.html.features.TreeDnDAction&tid=tree1&sid=tree2");
  TableView editable = (TableView) session.getAttribute("sales");
  editable.setRequest(request);
  editable.setResponse(response);
  PrintWriter pw = new PrintWriter(out);
%><!DOCTYPE html>
<html><head><title>Example page</title></head>
<body>
<h1>Example page</h1>
<div id="table1_div"><% table.write(pw); pw.flush(); %></div>
<p><% graphSupport.write(pw); pw.flush(); %></p>
<p><a id="resize" href="<%= ((HttpAction) ap.getActions(dataValues).get(0)).getValue("URL") %>&amp;<%= ap.getParameterPrefix() %>width=400px&amp;<%= ap.getParameterPrefix() %>height=150px">Resize the graph to 400 x 150</a></p>
<p><a id="refresh" href="<%= request.getContextPath() %>/MethodInvocationServlet?CLASS_PARAMETER=com.ralnoro.actionprovider.refresh.PartialRefreshActionHandler&amp;APNAME=_actionProvider&amp;refreshViewerId=table1&amp;_referringURI=<%= java.net.URLEncoder.encode(request.getRequestURI(), "UTF-8") %>">Table markup for a partial refresh</a></p>
<h2>Form controls</h2>
<form><% choiceBox.write(pw); listBox.write(pw); pw.flush(); %></form>
<h2>Calendar</h2>
<% calendar.write(pw); pw.flush(); %>
<h2>Trees</h2>
<% tree1.write(pw); tree2.write(pw); dnd.write(request, pw, "tree1"); pw.flush(); %>
<h2>Editable table</h2>
<% editable.write(pw); pw.flush(); %>
<h2>OLAP table</h2>
<% ((OLAPTableView) session.getAttribute("olap1")).write(pw); pw.flush(); %>
<jsp:include page="dataComponents.jsp"/>
</body></html>
