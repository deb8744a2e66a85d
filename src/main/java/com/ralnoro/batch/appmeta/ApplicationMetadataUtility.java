package com.ralnoro.batch.appmeta;

import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.services.discovery.DiscoveryService;
import com.ralnoro.services.discovery.ServiceTemplate;
import com.ralnoro.services.information.InformationServiceInterface;
import com.ralnoro.services.information.OMIServer;
import com.ralnoro.services.session.SessionContextInterface;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.omg.CORBA.StringHolder;

/**
 * Loads application metadata, given as an XML document of metadata objects (a TypeDefinition with
 * what it holds), into the foundation repository of the metadata server that the session's user
 * reaches.
 */
public class ApplicationMetadataUtility {

	private SessionContextInterface session;
	private InputStream source;

	public void setConnection(SessionContextInterface session) {
		this.session = session;
	}

	public void setSourceXMLStream(InputStream source) {
		this.source = source;
	}

	/** Adds the document's objects; the stream is read once and closed. */
	public void execute() throws Exception {
		if (session == null || source == null) {
			throw new IllegalStateException("A connection and a source are needed.");
		}
		ByteArrayOutputStream xml = new ByteArrayOutputStream();
		try (InputStream in = source) {
			in.transferTo(xml);
		}
		source = null;
		InformationServiceInterface informationService = (InformationServiceInterface) DiscoveryService
				.defaultInstance().findService(new ServiceTemplate(new Class[] { InformationServiceInterface.class }));
		OMIServer server = informationService.getMetadataServer(session.getUserContext());
		MdFactory factory = server.getMdFactory();
		factory.getConnection().getCMRHandle().AddMetadata(xml.toString("UTF-8"),
				factory.getOMIUtil().getFoundationReposID(), new StringHolder(), "SAS", 0x10000000, "");
	}
}
