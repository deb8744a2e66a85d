/*
 * Tests that CommandExecutionServlet finds the action provider in the session, runs the command
 * named by CMDID and forwards to the referring page. The provider is either the default one or one
 * named by APNAME. The page is given as _referringURI, with the context path taken off. It also
 * tests that a referring URI inside a protected folder gets a 404 and no forward, however the URI
 * is encoded. The sort command runs on one shared three-row model, so the row order shows whether
 * a command ran.
 */
package com.ralnoro.actionprovider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ralnoro.actionprovider.strategies.relational.HttpRelationalActionStrategyFactory;
import com.ralnoro.servlet.tbeans.BaseActionTransformation;
import com.ralnoro.swing.models.SortableTableModelAdapter;

import java.io.PrintWriter;
import java.net.URLDecoder;

import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

class CommandExecutionServletTest {

    /**
     * One session serves every request of a test, so the provider a test stores in it is the one
     * the servlet looks up; JUnit builds a new test object, and so a new session and model, for
     * each test.
     */
    private final MockHttpSession session = new MockHttpSession();
    /**
     * The names are in the order b, c, a; the ascending sort on column 0 makes them a, b, c, which
     * the tests check at rows 0 and 2.
     */
    private final SortableTableModelAdapter model = new SortableTableModelAdapter(
            new DefaultTableModel(new Object[][] {{"b", 2}, {"c", 3}, {"a", 1}}, new Object[] {"name", "n"}));

    /** Offers the column header's ascending sort for column 0 and returns its command id. */
    private String sortCommandId(HttpActionProvider ap) throws Exception {
        // The pattern keeps only the digits after CMDID=, so a link such as "...?CMDID=12&x=1"
        // gives "12".
        return sortURL(ap, null).replaceAll(".*CMDID=(\\d+).*", "$1");
    }

    /** Offers the viewer the column header's ascending sort for column 0 and returns its link. */
    private String sortURL(HttpActionProvider ap, Object viewer) throws Exception {
        StrategyActionSupport support = new StrategyActionSupport();
        support.addStrategy("COLUMN_HEADER_AREA",
                HttpRelationalActionStrategyFactory.getActionStrategy("COLUMN_HEADER_AREA", "SORT_COLUMN_ASCENDING_ACTION", true));
        ap.setActionSupport("TABLEVIEW_SUPPORT", support);
        // The third argument is the viewer; with a transformation as viewer, the link also carries
        // the viewer's referring page, as the partial-refresh test reads back.
        ActionSupportFilter filter = new ActionSupportFilter("TABLEVIEW_SUPPORT", "COLUMN_HEADER_AREA", viewer);
        filter.setAttribute("model", model);
        filter.setAttribute("column", 0);
        // The support holds one strategy for the area, so the first action offered is the sort,
        // and its URL holds the command id.
        return (String) ((HttpAction) ap.getActions(filter).get(0)).getValue("URL");
    }

    /**
     * The request goes to the servlet under context path /app; CMDID and APNAME are set only when
     * given, while _referringURI is always set because every test needs a page to forward to.
     */
    private MockHttpServletResponse run(String cmdId, String apName, String referringURI) throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/app/CommandExecutionServlet");
        request.setContextPath("/app");
        request.setSession(session);
        if (cmdId != null)
            request.setParameter("CMDID", cmdId);
        if (apName != null)
            request.setParameter("APNAME", apName);
        request.setParameter("_referringURI", referringURI);
        MockHttpServletResponse response = new MockHttpServletResponse();
        new CommandExecutionServlet().service(request, response);
        return response;
    }

    @Test
    void runsTheSessionProvidersCommandAndForwardsToTheReferringPage() throws Exception {
        HttpActionProvider ap = new HttpActionProvider();
        session.setAttribute("_actionProvider", ap);
        // The referring page /app/page.jsp is forwarded to as /page.jsp, since a forward is
        // relative to the context path.
        MockHttpServletResponse response = run(sortCommandId(ap), null, "/app/page.jsp");
        assertEquals("a", model.getValueAt(0, 0));
        assertEquals("c", model.getValueAt(2, 0));
        assertEquals("/page.jsp", response.getForwardedUrl());
    }

    @Test
    void aSortLinkWrittenForAPartialRefreshSortsAndLandsOnThePageOfTheTable() throws Exception {
        HttpActionProvider ap = new HttpActionProvider();
        session.setAttribute("_actionProvider", ap);
        // The table writes nothing; it only serves as the viewer whose request tells the sort link
        // which page it belongs to.
        BaseActionTransformation table = new BaseActionTransformation() {
            public void write(PrintWriter out) {
            }
        };
        // The table's request is a partial refresh sent to MethodInvocationServlet, so the page to
        // land on is the refresh's own _referringURI and not the refresh servlet's path.
        MockHttpServletRequest refresh = new MockHttpServletRequest("GET", "/app/MethodInvocationServlet");
        refresh.setParameter("_referringURI", "/app/page.jsp");
        table.setRequest(refresh);
        String url = sortURL(ap, table);
        // Both the command id and the URL-decoded _referringURI are taken from the link itself, so
        // the test proves the link carries the table's page.
        MockHttpServletResponse response = run(url.replaceAll(".*CMDID=(\\d+).*", "$1"), null,
                URLDecoder.decode(url.replaceAll(".*_referringURI=([^&]*).*", "$1"), "UTF-8"));
        assertEquals("a", model.getValueAt(0, 0));
        assertEquals("/page.jsp", response.getForwardedUrl());
    }

    @Test
    void findsANamedProviderAndForwardsWithoutCommandId() throws Exception {
        // A named provider is stored in the session under a prefixed key, and the request gives
        // the servlet only the bare name through APNAME.
        HttpActionProvider ap = new HttpActionProvider("tables");
        session.setAttribute("sasAP_tables", ap);
        String id = sortCommandId(ap);
        // Without CMDID the servlet only forwards: b is still first, so no command ran.
        assertEquals("/other.jsp", run(null, "tables", "/other.jsp").getForwardedUrl());
        assertEquals("b", model.getValueAt(0, 0));
        // The same id through the named provider now runs the sort, putting a first.
        run(id, "tables", "/other.jsp");
        assertEquals("a", model.getValueAt(0, 0));
    }

    @Test
    void refusesProtectedFoldersHoweverEncoded() throws Exception {
        // Each URI hides a protected folder: plainly, under META-INF, doubly escaped (%25 decodes
        // to %, leaving %57), as a lower-case name after a backslash with a path parameter, or as
        // a malformed escape that cannot be decoded at all.
        for (String uri : new String[] {"/app/WEB-INF/web.xml", "/META-INF/MANIFEST.MF", "/x/%2557EB-INF/web.xml",
                "/a%5cweb-inf;x /b", "/bad%zz"}) {
            MockHttpServletResponse response = run(null, null, uri);
            assertEquals(404, response.getStatus(), uri);
            assertNull(response.getForwardedUrl(), uri);
        }
        // A longer folder name that only begins with WEB-INF is forwarded, so the check matches
        // the whole folder name.
        assertEquals("/WEB-INFO/x.jsp", run(null, null, "/WEB-INFO/x.jsp").getForwardedUrl());
    }
}
