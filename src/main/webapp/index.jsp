<%--
  The web application's example page. It does the host's part: it keeps an action provider and
  the page's components in the session and writes them. The table's column headers offer the
  relational sort actions, the graph is an image from StreamContentServlet with its resize
  action, and the refresh link asks PartialRefreshActionHandler (through MethodInvocationServlet)
  for the table's markup after running a sort.
--%><%@ page contentType="text/html; charset=UTF-8"
  import="com.ralnoro.actionprovider.*,
          com.ralnoro.actionprovider.strategies.relational.HttpRelationalActionStrategyFactory,
          com.ralnoro.actionprovider.support.graphics.HttpGraphSupport,
          com.ralnoro.servlet.tbeans.BaseActionTransformation,
          com.ralnoro.servlet.tbeans.graphics.BaseGraph,
          com.ralnoro.servlet.util.ComponentSessionManager,
          com.ralnoro.swing.models.SortableTableModelAdapter,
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

  /** The host's chart: one bar a row of the model, in the model's order. */
  public static class Bars extends JComponent {
      final SortableTableModelAdapter model;

      Bars(SortableTableModelAdapter model) {
          this.model = model;
          setPreferredSize(new Dimension(300, 200));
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
      BaseGraph graph = new BaseGraph(new Bars(model));
      graph.setId("graph1");
      graph.setActionProvider(ap);
      ComponentSessionManager.getSessionManager(request).put(table.getId(), table);
      session.setAttribute("graph1", graph);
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
  HttpAction resize = (HttpAction) ap.getActions(dataValues).get(0);
  PrintWriter pw = new PrintWriter(out);
%><!DOCTYPE html>
<html><head><title>Example page</title></head>
<body>
<h1>Example page</h1>
<div id="table1_div"><% table.write(pw); pw.flush(); %></div>
<p><% graph.write(pw); pw.flush(); %></p>
<p><a id="resize" href="<%= resize.getValue("URL") %>&amp;<%= ap.getParameterPrefix() %>width=400px&amp;<%= ap.getParameterPrefix() %>height=150px">Resize the graph to 400 x 150</a></p>
<p><a id="refresh" href="<%= request.getContextPath() %>/MethodInvocationServlet?CLASS_PARAMETER=com.ralnoro.actionprovider.refresh.PartialRefreshActionHandler&amp;APNAME=_actionProvider&amp;refreshViewerId=table1">Table markup for a partial refresh</a></p>
</body></html>
