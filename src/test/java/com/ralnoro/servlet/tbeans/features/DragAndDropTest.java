/*
 * Checks drag and drop at two levels. The first test checks the JavaScript configuration
 * DnDFeature writes for its zones. The second checks TreeDnDAction moving nodes within and between
 * tree views kept as session attributes. That test keys the views by the names it later sends as
 * tid and sid, sends moves through move, and reads each tree's shape back with dump.
 */
package com.ralnoro.servlet.tbeans.features;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.servlet.tbeans.features.dnd.ZoneInfo;
import com.ralnoro.servlet.tbeans.html.AjaxTreeView;
import com.ralnoro.servlet.tbeans.html.TreeView;
import com.ralnoro.servlet.tbeans.html.features.TreeDnDAction;
import com.ralnoro.servlet.tbeans.models.DefaultTreeNode;
import com.ralnoro.servlet.tbeans.models.TreeNodeInterface;

import java.io.StringWriter;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

class DragAndDropTest {

    @Test
    void dndFeatureWritesItsConfiguration() throws Exception {
        // An anonymous subclass with an instance initializer sets up the zones while the feature
        // is being constructed.
        DnDFeature feature = new DnDFeature() {
            {
                createZones(new String[] {"ROWS", "COLUMNS"});
                setTypes(new String[] {"ROWS", "COLUMNS"}, "dim");
                // ROWS accepts measure on top of the dim type set above, so its acceptedTypes
                // lists both while COLUMNS lists only dim.
                addAcceptedTypes(new String[] {"ROWS"}, "measure");
                addHidden(getZoneInfo("ROWS"), "t1_r0", "r0", "Region", "Arrow_Down_Dnd.gif");
            }
        };
        feature.setDropHandler("sas_DnD_TreeDropFcn");
        feature.setActionURL("/app/MethodInvocationServlet");
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.setContextPath("/app");
        StringWriter out = new StringWriter();
        // The third argument becomes the config id and the cleanup argument; the script path and
        // context URL take the request's context path.
        feature.write(request, out, "t1");
        String js = out.toString();
        assertTrue(js.startsWith("<script type=\"text/javascript\" src=\"/app/scripts/DND.js\"></script>"), js);
        assertTrue(js.contains("var sas_DnDConfig = {dragEnabled:true, dropEnabled:true, id:\"t1\", dropHandler:\"sas_DnD_TreeDropFcn\", "
                + "actionURL:\"/app/MethodInvocationServlet\", type:null, acceptedTypes:null, acceptsFunction:null, startDrag:null, endDrag:null, "
                + "dragZoneInfo:{ROWS:{type:\"dim\"}, COLUMNS:{type:\"dim\"}}, "
                + "dropZoneInfo:{ROWS:{acceptedTypes:[\"dim\", \"measure\"]}, COLUMNS:{acceptedTypes:[\"dim\"]}}, "
                + "zoneInfo:[{name:\"ROWS\", elements:[{domId:\"t1_r0\", id:\"r0\", mode:\"REPLACE\", elementType:\"HIDDEN\", "
                + "highlightText:\"Region\", highlightImage:\"Arrow_Down_Dnd.gif\"}]}, {name:\"COLUMNS\", elements:[]}]};\n"), js);
        assertTrue(js.contains("sas_DnD_cleanup(\"t1\");\nsas_DnD_build();\nvar sas_DnD_ContextURL = \"/app/\";\n"), js);
        assertTrue(js.contains("var sas_DnD_downArrowImageName = \"Arrow_Down_Dnd.gif\";"), js);
        // Zone 0 is ROWS, created first; its hidden element was written out above, and its element
        // list is empty afterwards.
        assertEquals(0, ((ZoneInfo) feature.getZoneInfos().get(0)).getElements().size());
    }

    private static DefaultTreeNode tree(String name, String... children) {
        DefaultTreeNode root = new DefaultTreeNode(name, name);
        for (String child : children)
            root.add(new DefaultTreeNode(child, child));
        return root;
    }

    /**
     * Writes a tree depth-first as name(children), with the children separated by spaces; r1 with
     * leaves a, b and c gives r1(a b c).
     */
    private static String dump(TreeNodeInterface node) {
        StringBuilder sb = new StringBuilder(node.getName());
        if (node.getChildCount() > 0) {
            sb.append('(');
            for (int i = 0; i < node.getChildCount(); i++)
                sb.append(i > 0 ? " " : "").append(dump((TreeNodeInterface) node.getChildAt(i)));
            sb.append(')');
        }
        return sb.toString();
    }

    private final MockHttpSession session = new MockHttpSession();

    /**
     * tid and sid name the session attributes of the target and source views, targetId names the
     * node to drop at, and isBefore is true, false or CENTER. Every move must answer an empty
     * text/plain body.
     */
    private void move(String tid, String sid, String target, String placement, String... sources) throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.setSession(session);
        request.setParameter("tid", tid);
        request.setParameter("sid", sid);
        request.setParameter("targetId", target);
        request.setParameter("isBefore", placement);
        request.setParameter("sourceIds", sources);
        MockHttpServletResponse response = new MockHttpServletResponse();
        TreeDnDAction.servletInvocationMethod(request, response);
        assertEquals("text/plain", response.getContentType());
        assertEquals("", response.getContentAsString());
    }

    @Test
    void treeDnDActionMovesNodesWithinAndBetweenTrees() throws Exception {
        DefaultTreeNode left = tree("r1", "a", "b", "c");
        DefaultTreeNode right = tree("r2", "x", "y");
        ((DefaultTreeNode) right.getChildAt(1)).add(new DefaultTreeNode("y1", "y1"));
        session.setAttribute("left", new TreeView("left", left));
        // The source tree is wrapped in AjaxTreeView, so the action has to find the tree inside
        // either kind of view.
        session.setAttribute("right", new AjaxTreeView(new TreeView("right", right)));

        // CENTER makes x a child of b and removes it from the other tree.
        move("left", "right", "b", "CENTER", "x");
        assertEquals("r1(a b(x) c)", dump(left));
        assertEquals("r2(y(y1))", dump(right));
        // true inserts before the target, so y, together with y1, lands ahead of a.
        move("left", "right", "a", "true", "y");
        assertEquals("r1(y(y1) a b(x) c)", dump(left));
        // false inserts after the target, and several sources keep their listed order.
        move("left", "left", "c", "false", "a", "x");
        assertEquals("r1(y(y1) b c a x)", dump(left));
        // Neither of these two drops changes the tree. The first targets a descendant of the moved
        // node. The second lists the target itself among its sources, and a is then not moved
        // either.
        move("left", "left", "y1", "CENTER", "y");
        move("left", "left", "c", "CENTER", "c", "a");
        assertEquals("r1(y(y1) b c a x)", dump(left));
        move("left", "left", "a", "true", "y");
        assertEquals("r1(b c y(y1) a x)", dump(left));

        // A tid with no session attribute makes the action fail with NullPointerException.
        MockHttpServletRequest missing = new MockHttpServletRequest();
        missing.setSession(session);
        missing.setParameter("tid", "gone");
        missing.setParameter("sid", "left");
        assertThrows(NullPointerException.class, () -> TreeDnDAction.servletInvocationMethod(missing, new MockHttpServletResponse()));
    }
}
