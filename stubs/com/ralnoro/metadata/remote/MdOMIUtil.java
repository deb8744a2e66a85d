/*
 * Stand-in for the metadata server's client library: part of a small working in-memory replacement
 * of the metadata server (see README, "Stand-ins in stubs/").
 */
package com.ralnoro.metadata.remote;

import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.meta.server.MetadataServer;

import java.io.InputStream;
import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/** Requests to the metadata server as XML, and the reading and writing of metadata objects. */
public class MdOMIUtil {

	private final MdFactory factory;

	MdOMIUtil(MdFactory factory) {
		this.factory = factory;
	}

	public Document parseXML(String xml) throws RemoteException, MdException {
		try {
			return MetadataServer.parse(xml);
		} catch (GenericError e) {
			throw new MdException(e.getMessage());
		}
	}

	public Document parseXML(URL url) throws RemoteException, MdException {
		try (InputStream in = url.openStream()) {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		} catch (Exception e) {
			throw new MdException("Unable to read " + url + ": " + e.getMessage());
		}
	}

	/** Sends a request (a method element, perhaps inside EXCLUSIVE_LOCK) and returns the reply. */
	public Document DoRequest(String request) throws RemoteException, MdException {
		return DoRequest(request, false);
	}

	public Document DoRequest(String request, boolean ignoreErrors) throws RemoteException, MdException {
		try {
			factory.getConnection().getIServer();
			return parseXML(factory.getServer().doRequest(request));
		} catch (GenericError e) {
			if (ignoreErrors) {
				return null;
			}
			throw new MdException(e.getMessage());
		}
	}

	/** Escapes the five XML special characters. */
	public String cleanStringForXML(String text) throws RemoteException {
		if (text == null) {
			return null;
		}
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;");
	}
}
