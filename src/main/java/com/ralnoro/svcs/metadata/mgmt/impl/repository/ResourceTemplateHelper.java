/*
 * Reads a bundled XML file of Prototype elements and adds each one to a given repository through
 * the metadata client library of a RequestContext. For each element it builds a new Prototype tag
 * carrying only the Name, Desc and MetadataType attributes. Each attribute goes through
 * ResourceBundleReader.getDisplayString and is escaped for XML. The tag is then sent together with
 * the repository's short id.
 */
package com.ralnoro.svcs.metadata.mgmt.impl.repository;

import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.svcs.metadata.mgmt.client.Repository;
import com.ralnoro.svcs.metadata.mgmt.impl.RequestContext;
import com.ralnoro.svcs.metadata.mgmt.impl.repository.data.ResourceTemplates.ResourceBundleReader;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.omg.CORBA.StringHolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Adds the resource templates (Prototype objects for the server and context resources) that
 * data/ResourceTemplates/ResourceTemplates.xml lists to a repository. Names and descriptions
 * given as .xmlKey keys are looked up in the templates' bundle.
 */
class ResourceTemplateHelper {

	private static final String TEMPLATES = "data/ResourceTemplates/ResourceTemplates.xml";

	private final RequestContext ctx;

	ResourceTemplateHelper(RequestContext ctx) {
		this.ctx = ctx;
	}

	void addAllTemplates(Repository repository) throws Exception {
		Document doc;
		// The path is relative to this class's package. If the file is missing,
		// getResourceAsStream returns null and parse fails before any metadata is added.
		try (InputStream in = ResourceTemplateHelper.class.getResourceAsStream(TEMPLATES)) {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		}
		MdFactory factory = ctx.getFactory();
		// getElementsByTagName searches all descendants, so Prototype elements at any depth are
		// taken, in document order.
		NodeList prototypes = doc.getDocumentElement().getElementsByTagName("Prototype");
		for (int i = 0; i < prototypes.getLength(); i++) {
			Element prototype = (Element) prototypes.item(i);
			StringBuilder xml = new StringBuilder("<Prototype");
			// Other attributes of the source element are dropped. getAttribute gives an empty
			// string for a missing attribute, and that empty string is still passed to
			// getDisplayString.
			for (String attribute : new String[] { "Name", "Desc", "MetadataType" }) {
				xml.append(' ').append(attribute).append("=\"")
						.append(factory.getOMIUtil().cleanStringForXML(
								ResourceBundleReader.getDisplayString(prototype.getAttribute(attribute))))
						.append('"');
			}
			xml.append("/>");
			// One call per element, so an exception from any call stops the loop and propagates
			// after the earlier calls have been made; the StringHolder's output is not read.
			factory.getOMIUtil().addMetadata(xml.toString(), repository.getShortId(), new StringHolder(), 0x10000000);
		}
	}
}
