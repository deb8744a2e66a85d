/*
 * Drives the data-source picker and the library picker against an in-memory metadata server whose
 * Shared Data folder holds one object of each kind. Each test first registers its dialog in the
 * session's component manager through open. It then calls the dialog's static performAction with
 * mock requests that carry the dialog id plus name/value parameters, and checks the HTML or script
 * written to the response. Every request is built on the one session field, which is what lets
 * performAction find the dialog that open stored.
 */
package com.ralnoro.servlet.tbeans.datasource;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.actionprovider.HttpActionProvider;
import com.ralnoro.meta.server.MetadataServer;
import com.ralnoro.meta.server.ServerObject;
import com.ralnoro.services.information.MetadataServerConnection;
import com.ralnoro.services.user.UserContext;
import com.ralnoro.servlet.tbeans.BaseCompositeTransformation;
import com.ralnoro.servlet.util.ComponentSessionManager;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

class DataSourceDialogsTest {

    /**
     * JUnit creates a new test instance for each test method by default, so each test starts with
     * an empty session.
     */
    private final MockHttpSession session = new MockHttpSession();

    /**
     * The first context has no connection and serves only as the login for the metadata
     * connection; the returned context wraps that connection and carries an empty nested map.
     */
    private static UserContext user(MetadataServer server) throws Exception {
        UserContext login = new UserContext("sasdemo", null, null, List.of(), List.of(), Map.of());
        return new UserContext("sasdemo", null, new MetadataServerConnection(server, login, "DefaultAuth"), List.of(), List.of(),
                Collections.<String, Map<String, Boolean>>emptyMap());
    }

    /** Shared Data holds a table, a cube, a relational information map, a report and a library. */
    private static UserContext metadata() throws Exception {
        MetadataServer server = new MetadataServer();
        String repository = server.addRepository("Foundation", "FOUNDATION", "MetadataServer/Foundation").getId();
        ServerObject folder = server.addObject(repository, "Tree").setAttribute("Name", "Shared Data");
        // The folder is linked to this component through SoftwareTrees, and the first test expects
        // Shared Data as a link on the dialog's first page.
        server.addObject(repository, "SoftwareComponent").setAttribute("ClassIdentifier", "E5F27790-2149-11D6-8828-AA0004006D06")
                .associate("SoftwareTrees", folder.getId());
        // Each row is metadata type, Name and PublicType. The second table's name holds single
        // quotes to exercise script escaping. Only the two tables and the cube match the picker's
        // Cube,Table filter.
        String[][] objects = {{"PhysicalTable", "Sales", "Table"}, {"PhysicalTable", "Sales 'Q1'", "Table"}, {"Cube", "Revenue", "Cube"},
                {"Transformation", "Orders", "InformationMap.Relational"}, {"Transformation", "Summary", "Report"},
                {"SASLibrary", "Sales Library", "Library"}};
        for (String[] object : objects)
            server.addObject(repository, object[0]).setAttribute("Name", object[1]).setAttribute("PublicType", object[2])
                    .associate("Trees", folder.getId());
        // The library is the only SASLibrary added, so index 0 finds it; its Libref is what the
        // library picker hands back.
        server.getObjects(repository, "SASLibrary").get(0).setAttribute("Libref", "SALESLIB");
        return user(server);
    }

    /**
     * Parameters are flat name/value pairs, so an odd count throws ArrayIndexOutOfBoundsException;
     * the id parameter is set first, from the dialog.
     */
    private MockHttpServletRequest request(BaseCompositeTransformation dialog, String... parameters) {
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/app/MethodInvocationServlet");
        request.setContextPath("/app");
        request.setSession(session);
        request.setParameter("id", dialog.getId());
        for (int i = 0; i < parameters.length; i += 2)
            request.setParameter(parameters[i], parameters[i + 1]);
        return request;
    }

    /**
     * Must run before any performAction call. It wires the request, action provider and locale,
     * then stores the dialog under its id through a second request that shares the same session.
     */
    private <T extends BaseCompositeTransformation> T open(T dialog) {
        dialog.setRequest(request(dialog));
        dialog.setActionProvider(new HttpActionProvider());
        dialog.setLocale(Locale.US);
        ComponentSessionManager.getSessionManager(request(dialog)).put(dialog.getId(), dialog);
        return dialog;
    }

    private static String commandOfLink(String html, String name) {
        // Captures the digits after CMDID= in the href of the link whose text is exactly name. The
        // [^"]* part lets other parameters follow inside the href, and the name is quoted so regex
        // characters in it match literally.
        Matcher m = Pattern.compile("CMDID=(\\d+)[^\"]*\">" + Pattern.quote(name) + "</a>").matcher(html);
        assertTrue(m.find(), name + " in " + html);
        return m.group(1);
    }

    @Test
    void browsesTheFoldersByFileTypeAndHandsTheChosenDataSourceBack() throws Exception {
        DataSourceDialog dialog = open(new DataSourceDialog(metadata(), 3));
        dialog.setCallerId("dsPicker");
        MockHttpServletResponse response = new MockHttpServletResponse();
        DataSourceDialog.performAction(request(dialog), response);
        String page = response.getContentAsString();
        // The file-type chooser's combined option lists both applicable types, and links post back
        // to performAction with this dialog's id.
        assertTrue(page.contains("value=\"Cube,Table\">All applicable types</option>"), page);
        assertTrue(page.contains("?CLASS_PARAMETER=com.ralnoro.servlet.tbeans.datasource.DataSourceDialog&METHOD=performAction&id="
                + dialog.getId()), page);

        response = new MockHttpServletResponse();
        // Following the Shared Data link sends its command id back, which opens the folder.
        DataSourceDialog.performAction(request(dialog, "CMDID", commandOfLink(page, "Shared Data")), response);
        page = response.getContentAsString();
        // Each table is selected through a path of the form /folder/name(PublicType).
        assertTrue(page.contains("javaScript:void(" + dialog.getId() + "_Obj.fileSelected('/Shared Data/Sales(Table)'))"), page);
        // a quote in a name stays inside the script string
        assertTrue(page.contains("_Obj.fileSelected('/Shared Data/Sales \\x27Q1\\x27(Table)'))"), page);
        assertTrue(page.contains(">Revenue</a>"), page);
        // The information map, report and library are not of an applicable type, so they are left
        // out.
        assertFalse(page.contains("Orders") || page.contains("Summary") || page.contains("Sales Library"), page);

        response = new MockHttpServletResponse();
        // Choosing a file type answers only the listing fragment, without an html page around it,
        // narrowed to cubes.
        DataSourceDialog.performAction(request(dialog, "fileType", "Cube"), response);
        String selector = response.getContentAsString();
        assertTrue(selector.contains(">Revenue</a>") && !selector.contains("Sales") && !selector.contains("<html>"), selector);
    }

    @Test
    void handsBackTheLibrefAndLocationOfTheChosenLibrary() throws Exception {
        SASLibraryDialog dialog = open(new SASLibraryDialog(metadata()));
        dialog.setCallerId("libPicker");
        MockHttpServletResponse response = new MockHttpServletResponse();
        // A known library path yields a script that finds the caller's object by callerId plus
        // _Obj and passes it the libref and the path.
        SASLibraryDialog.performAction(request(dialog, "sas_library", "/Shared Data/Sales Library(Library)"), response);
        String script = response.getContentAsString();
        assertTrue(script.contains("var obj = window[\"libPicker_Obj\"];"), script);
        assertTrue(script.contains("obj.setLibref(\"SALESLIB\");"), script);
        assertTrue(script.contains("obj.setValue(\"/Shared Data/Sales Library(Library)\");"), script);

        response = new MockHttpServletResponse();
        // An unknown path yields no script; the full browsing page is written again instead.
        SASLibraryDialog.performAction(request(dialog, "sas_library", "/Shared Data/Gone(Library)"), response);
        String page = response.getContentAsString();
        assertTrue(page.contains("<html>") && page.contains(">Shared Data</a>") && !page.contains("setLibref"), page);
    }
}
