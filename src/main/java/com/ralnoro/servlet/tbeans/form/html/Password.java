/*
 * Writes a password field by rendering the text field into a buffer and swapping its type.
 */
package com.ralnoro.servlet.tbeans.form.html;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * A text field whose characters are not shown.
 */
public class Password extends TextEntry {
	@Override
	public void write(PrintWriter out) throws IOException {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		super.write(pw);
		pw.flush();
		// Only a leading text input is retyped, so the script object written after it and an
		// invisible field's empty output pass through unchanged.
		out.print(sw.toString().replaceFirst("^<input type=\"text\"", "<input type=\"password\""));
	}
}
