package com.ralnoro.servlet.tbeans.form.html;

import com.ralnoro.servlet.tbeans.html.Button;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * A button of a form: a plain button, or a submit or reset button of its form.
 */
public class PushButton extends Button {
	private String type = "button";

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public void write(PrintWriter out) throws IOException {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		super.write(pw);
		pw.flush();
		out.print(sw.toString().replaceFirst("^<input type=\"button\"", "<input type=\"" + type + "\""));
	}
}
