/*
 * Tests the two partial-refresh handlers, which answer with an XML packet whose item holds a
 * viewer's markup in CDATA under its container id. The action handler finds the viewer through the
 * component session manager and takes the container id from the viewer. The plain handler finds
 * the viewer as a session attribute and takes the container id from the request.
 */
package com.ralnoro.actionprovider.refresh;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ralnoro.actionprovider.HttpActionProvider;
import com.ralnoro.servlet.tbeans.BaseTransformation;
import com.ralnoro.servlet.tbeans.BaseTransformation2;
import com.ralnoro.servlet.tbeans.util.PartialRefreshHandler;
import com.ralnoro.servlet.util.ComponentSessionManager;

import java.io.PrintWriter;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

class PartialRefreshTest {

    /**
     * Prints its count in bold, so the packet shows the count at the moment the markup is written.
     */
    static class Counter extends BaseTransformation2 {
        int count;

        @Override
        public void write(PrintWriter out) {
            out.print("<b>" + count + "</b>");
        }
    }

    private final MockHttpServletRequest request = new MockHttpServletRequest();
    private final MockHttpServletResponse response = new MockHttpServletResponse();

    @Test
    void actionHandlerSendsTheViewersMarkupFromTheComponentManager() throws Exception {
        Counter viewer = new Counter();
        viewer.setId("v1");
        viewer.setContainerId("v1_div");
        // The action handler looks the viewer up by the id in refreshViewerId, so it must be
        // registered under the same id.
        ComponentSessionManager.getSessionManager(request).put("v1", viewer);
        request.getSession().setAttribute("ap", new HttpActionProvider());
        request.setParameter("APNAME", "ap");
        request.setParameter("refreshViewerId", "v1");
        // The count is set after registration, yet the packet shows 7, so the markup is written
        // when the request arrives, not when the viewer is stored.
        viewer.count = 7;
        PartialRefreshActionHandler.servletInvocationMethod(request, response);
        assertEquals("text/xml;charset=UTF-8", response.getContentType());
        assertEquals("<packet><item containerId=\"v1_div\"><![CDATA[<b>7</b>]]></item></packet>", response.getContentAsString());

        request.setParameter("refreshViewerId", "none");
        // An id the component manager does not hold makes the action handler throw
        // IllegalStateException.
        assertThrows(IllegalStateException.class, () -> PartialRefreshActionHandler.servletInvocationMethod(request, new MockHttpServletResponse()));
    }

    @Test
    void handlerTakesSessionViewersAndTheRequestsContainerId() throws Exception {
        BaseTransformation plain = new BaseTransformation() {
            @Override
            public void write(PrintWriter out) {
                // Reads parameter x from its request, so the output shows that the handler gives
                // the viewer the current request; the trailing "]]>" tests CDATA escaping.
                out.print("<i>" + getRequest().getParameter("x") + "]]></i>");
            }
        };
        request.getSession().setAttribute("p1", plain);
        request.setParameter("refreshViewerId", "p1");
        request.setParameter("containerId", "box");
        request.setParameter("x", "y");
        PartialRefreshHandler.servletInvocationMethod(request, response);
        // The "]]>" in the markup is split: "]]" closes one CDATA section and ">" opens the next,
        // so the packet stays well-formed.
        assertEquals("<packet><item containerId=\"box\"><![CDATA[<i>y]]]]><![CDATA[></i>]]></item></packet>", response.getContentAsString());

        MockHttpServletResponse empty = new MockHttpServletResponse();
        request.setParameter("refreshViewerId", "gone");
        PartialRefreshHandler.servletInvocationMethod(request, empty);
        // An unknown id here gives an empty CDATA item under the request's container id, with no
        // exception, unlike the action handler.
        assertEquals("<packet><item containerId=\"box\"><![CDATA[]]></item></packet>", empty.getContentAsString());
    }
}
