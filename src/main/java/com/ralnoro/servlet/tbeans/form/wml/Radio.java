/*
 * Renders a list model as a single-choice WML select element or, when the request's client is
 * identified as the Nokia browser, as a run of links, one per entry. write picks the form once per
 * call through ClientInfo, then loops over the model and escapes each value, description and
 * onpick with resolveSpecialCharacters before printing. Descriptions and onpick targets come from
 * optional models read in parallel with the main model. cleanUpResources runs on the invisible
 * path, the missing-model path and after the output is written.
 */
package com.ralnoro.servlet.tbeans.form.wml;

import com.ralnoro.servlet.tbeans.form.BaseRadio;
import com.ralnoro.servlet.util.ClientInfo;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.swing.ListModel;

public class Radio extends BaseRadio {

	private String title;
	private String indexName;
	/**
	 * Entry i gives the onpick target, or the link target in the Nokia form, of entry i.
	 */
	private ListModel onPickModel;

	public Radio() {
		// No model is set here, so write throws until setModel is called.
		setName("RADIO");
	}

	public Radio(String name, ListModel model) {

		setName(name);
		setModel(model);
	}

	public void setOnPickModel(ListModel model) {
		this.onPickModel = model;
	}

	public ListModel getOnPickModel() {
		return this.onPickModel;
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String getTitle() {
		return title;
	}

	public void setIndexName(String indexName) {
		this.indexName = indexName;
	}

	public String getIndexName() {
		return indexName;
	}

	@Override
	public void setBreak(boolean value) {}

	@Override
	public boolean isBreak() {
		return false;
	}

	@Override
	public void write(PrintWriter out) throws IOException {

		if(!isVisible()) {
		 	cleanUpResources();
		 	return;
		}

		boolean nokiaBrowser = false;
		ListModel model = getModel();
		if(model == null) {
			cleanUpResources();
			throw new IOException("Model not set");
		}

		ListModel dmodel = getDescriptionModel();
		// Without a description model each entry shows its own value as its text.
		if(dmodel == null) dmodel = model;

		ListModel onpmodel = getOnPickModel();

		// Without a request the client cannot be identified, and the select form is written.
		HttpServletRequest req = getRequest();
		if(req != null) {
			ClientInfo clientInfo = new ClientInfo(req);
			if(clientInfo.getBrowserType().equals("Nokia")) {
				nokiaBrowser = true;
			}
		}

		// Only the select form has a wrapping element; the link form writes each entry as a
		// standalone anchor.
		if(!nokiaBrowser) {
			// multiple is fixed to false, so at most one entry can be chosen.
			out.print("<select multiple=\"false\"");

			if(getName() != null) {
				out.print(" name=\"" + getName() + "\"");
			}

			if(getTitle() != null) {
				out.print(" title= \"" + getTitle() + "\"");
			}

			if(getSelectedItem() != null) {
				// The selected item becomes the default value of the select, escaped like the
				// option values.
				out.print(" value=\"" + resolveSpecialCharacters("" + getSelectedItem()) + "\"");
			}

			if(getIndexName() != null) {
				out.print(" iname=\"" + getIndexName() + "\"");
			}

			out.println(">");
		}

		boolean gotSelected = false;
		for(int i=0;i<model.getSize();i++) {
			String s = "" + model.getElementAt(i);
			// resolve special characters
			s = resolveSpecialCharacters(s);
			String desc = "";
			try {
				desc = "" + dmodel.getElementAt(i);
			} catch(Exception ex) {}
			// resolve special characters
			desc = resolveSpecialCharacters(desc);
			String onpick = "";
			if(onpmodel != null) onpick = "" + onpmodel.getElementAt(i);
			// resolve special characters
			onpick = resolveSpecialCharacters(onpick);
			// In the link form the onpick value becomes the href and the description the link
			// text; the option value s is not written.
			if(nokiaBrowser) {
				out.print("<a");
			
				if(onpick != null) {
					out.print(" href= \"" + onpick);
				} 
				out.println("\">");
				out.println(desc);
				out.println("</a><br/>");
			} else {
				out.print("<option value = \"" + s);
				// An empty onpick means no target, so the attribute is left out; the quote printed
				// next closes whichever attribute came last.
				if(onpick != null && !onpick.equals("")) {
					out.print("\" onpick= \"" + onpick);
				} 
				out.println("\">");
				out.println(desc);
				out.println("</option>");
			}
		}
		// The closing tag matches the opening one, which only the select form printed.
		if(!nokiaBrowser) out.println("</select>");
		cleanUpResources();
	}

	private String resolveSpecialCharacters(String s) {
		// & goes first, so the entities added by the later passes keep their leading &; $ is
		// doubled, the WML escape for a literal dollar sign. For example, "<$" becomes "&lt;$$".
		s = resolveSpecialCharacters(s, '&');
		s = resolveSpecialCharacters(s, '$');
		s = resolveSpecialCharacters(s, '<');
		s = resolveSpecialCharacters(s, '>');
		s = resolveSpecialCharacters(s, '\'');
		s = resolveSpecialCharacters(s, '\"');
		return s;
	}

	/**
	 * Replaces every occurrence of one character. The text after the first match is handled
	 * recursively, so inserted entities are never rescanned. For example, "a>b>c" becomes
	 * "a&gt;b&gt;c".
	 */
	private String resolveSpecialCharacters(String s, char specialChar) {

		// Each case splits at the first match, escapes the tail by recursion, and joins head,
		// entity and tail; with no match the string is returned as it came in.
		switch(specialChar) {
			case '&':
				int andIndex = s.indexOf("&");
				if(andIndex != -1) {
					String forwardSubStr = s.substring(0, andIndex);
					String backSubStr = s.substring(andIndex + 1 );
					backSubStr = resolveSpecialCharacters(backSubStr, '&');
					s = forwardSubStr + "&amp;" +backSubStr;
				}
			break;
			case '$':
				int dollarIndex = s.indexOf("$");
				if(dollarIndex != -1) {
					String forwardSubStr = s.substring(0, dollarIndex);
					String backSubStr = s.substring(dollarIndex + 1 );
					backSubStr = resolveSpecialCharacters(backSubStr, '$');
					s = forwardSubStr + "$$" +backSubStr;
				}
			break;
			case '<':
				int lessIndex = s.indexOf("<");
				if(lessIndex != -1) {
					String forwardSubStr = s.substring(0, lessIndex);
					String backSubStr = s.substring(lessIndex + 1 );
					backSubStr = resolveSpecialCharacters(backSubStr, '<');
					s = forwardSubStr + "&lt;" + backSubStr;
				}
			break;
			case '>':
				int greaterIndex = s.indexOf(">");
				if(greaterIndex != -1) {
					String forwardSubStr = s.substring(0, greaterIndex);
					String backSubStr = s.substring(greaterIndex + 1 );
					backSubStr = resolveSpecialCharacters(backSubStr, '>');
					s = forwardSubStr + "&gt;" + backSubStr;
				}
			break;
			case '\'':
				int tick = s.indexOf("'");
				if(tick != -1) {
					String forwardSubStr = s.substring(0, tick);
					String backSubStr = s.substring(tick + 1 );
					backSubStr = resolveSpecialCharacters(backSubStr, '\'');
					s = forwardSubStr + "&apos;" + backSubStr;
				}
			case '\"':
				int quot = s.indexOf("\"");
				if(quot != -1) {
					String forwardSubStr = s.substring(0, quot);
					String backSubStr = s.substring(quot + 1 );
					backSubStr = resolveSpecialCharacters(backSubStr, '\"');
					s = forwardSubStr + "&quot;" + backSubStr;
				}
			break;
			// Any other character returns the string unchanged.
			default:
		}
		return s;
	}
}
