package com.ralnoro.framework.commons.util;

import java.io.IOException;
import java.net.URL;

/**
 * Fetches the body of a server's answer to a GET request.
 */
public interface ResponseRetriever {

	String getResponseFromServer(URL url) throws IOException;
}
