package com.ralnoro.servlet;

import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

/** Base of the web component tests: requests of one browser session, parameters given as name, value pairs. */
public abstract class SessionRequests {

    private final MockHttpSession session = new MockHttpSession();

    protected MockHttpServletRequest request(String... parameters) {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.setSession(session);
        for (int i = 0; i < parameters.length; i += 2)
            request.setParameter(parameters[i], parameters[i + 1]);
        return request;
    }
}
