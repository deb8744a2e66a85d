package com.ralnoro.servlet.tbeans;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

/**
 * The templates (HTML with %NAME placeholders) that lay out the composite components, by key:
 * templates/Templates.properties beside this class names the file of each key.
 */
public class TemplateSupport {
	private static final String FOLDER = "templates/";
	private static final Map<String, String> templates = new ConcurrentHashMap<>();
	private static Properties files;

	private TemplateSupport() {
	}

	private static synchronized Properties files() throws IOException {
		if (files == null) {
			Properties p = new Properties();
			try (InputStream in = TemplateSupport.class.getResourceAsStream(FOLDER + "Templates.properties")) {
				p.load(in);
			}
			files = p;
		}
		return files;
	}

	/**
	 * @return the template of the key
	 * @throws IllegalArgumentException for a key without a template
	 */
	public static String getTemplate(HttpServletRequest request, Object key) {
		String template = templates.get(String.valueOf(key));
		if (template != null)
			return template;
		try {
			String file = files().getProperty(String.valueOf(key));
			InputStream in = file == null ? null : TemplateSupport.class.getResourceAsStream(FOLDER + file);
			if (in == null)
				throw new IllegalArgumentException("No template " + key);
			try (InputStream stream = in) {
				template = new String(stream.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read template " + key, e);
		}
		templates.put(String.valueOf(key), template);
		return template;
	}

	/** Writes the composite laid out by the template; null stands for the composite's own template. */
	public static void writeTemplate(BaseCompositeTransformation composite, Object template, PrintWriter out) throws IOException {
		composite.writeTemplate(composite, template, out);
	}
}
