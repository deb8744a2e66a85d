/*
 * Renders a list model as a WML select element, one option per entry, with optional parallel
 * models that supply the visible text and an onpick target for each entry. write first emits the
 * select attributes from the name, title, selected item and index name, then loops over the model
 * and passes every value, description and onpick through resolveSpecialCharacters before printing
 * it. cleanUpResources runs on the invisible path, the missing-model path and after the closing
 * tag.
 */
package com.ralnoro.servlet.tbeans.form.wml;

import com.ralnoro.servlet.tbeans.form.BaseListBox;

import java.io.IOException;
import java.io.PrintWriter;

import javax.swing.ListModel;

public class ListBox extends BaseListBox {

	private String title;
	/**
	 * Written as the select's iname attribute, unescaped, when non-null.
	 */
	private String indexName;
	/**
	 * Entry i gives the onpick target of option i; unlike the description lookup, its lookup is
	 * not wrapped in a try.
	 */
	private ListModel onPickModel;

	public ListBox() {
		// No model is set here, so write throws until setModel is called.
		this("ListBox", null);
	}

	public ListBox(String name, ListModel model) {

		setName(name);
		// Multiple selections are on by default, so write adds multiple="true" unless a caller
		// turns them off.
		setMultipleSelections(true);
		if(model != null) setModel(model);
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

	/**
	 * Size has no effect on WML output: the setter ignores its argument and getSize always reports
	 * 0.
	 */
	@Override
	public void setSize(int size) {}

	@Override
	public int getSize() {
		return 0;
	}

	@Override
	public boolean getMultipleSelections() {
		return super.getMultipleSelections();
	}

	@Override
	public void write(PrintWriter out) throws IOException {

		if(!isVisible()) {
		 	cleanUpResources();
		 	return;
		}

		ListModel model = getModel();
		if(model == null) {
			cleanUpResources();
			throw new IOException("Model not set");
		}

		ListModel dmodel = getDescriptionModel();
		// Without a description model each option shows its own value as its text.
		if(dmodel == null) dmodel = model;

		ListModel onpmodel = getOnPickModel();

		out.print("<select");

		if(getMultipleSelections()) out.write(" multiple=\"true\"");

		if(getName() != null) {
			out.print(" name=\"" + getName() + "\"");
		}

		if(getTitle() != null) {
			out.print(" title= \"" + getTitle() + "\"");
		}

		if(getSelectedItem() != null) {
			// The selected item becomes the default value of the select and is escaped like the
			// option values.
			out.print(" value=\"" + resolveSpecialCharacters("" + getSelectedItem()) + "\"");
		}

		if(getIndexName() != null) {
			out.print(" iname=\"" + getIndexName() + "\"");
		}

		out.println(">");

		boolean gotSelected = false;
		for(int i=0;i<model.getSize();i++) {
			String s = "" + model.getElementAt(i);
			// resolve special characters
			s = resolveSpecialCharacters(s);
			String desc = "";
			try {
				// Any exception from the description lookup is swallowed, and this option's text
				// stays empty instead of the whole write failing.
				desc = "" + dmodel.getElementAt(i);
			} catch(Exception ex) {}
			// resolve special characters
			desc = resolveSpecialCharacters(desc); 
			String onpick = "";
			if(onpmodel != null) onpick = "" + onpmodel.getElementAt(i);
			// resolve special characters
			onpick = resolveSpecialCharacters(onpick);
			out.print("<option value = \"" + s);
			
			// An empty onpick means no target, so the attribute is left out. The quote printed
			// next closes either value or onpick; value "a" with onpick "p" gives <option value =
			// "a" onpick= "p">.
			if(onpick != null && !onpick.equals("")) {
				out.print("\" onpick= \"" + onpick);
			} 
			out.println("\">");

			out.println(desc);
			out.println("</option>");
		}
		out.println("</select>");
		cleanUpResources();
	}
	
	/**
	 * '&' must go first. Escaping it later would turn the '&' of "&lt;" and the other inserted
	 * entities into "&amp;".
	 */
	private String resolveSpecialCharacters(String s) {		
		// Runs six passes over the same string. For example, "a&b$" becomes "a&amp;b$$".
		s = resolveSpecialCharacters(s, '&');
		s = resolveSpecialCharacters(s, '$');
		s = resolveSpecialCharacters(s, '<');
		s = resolveSpecialCharacters(s, '>');
		s = resolveSpecialCharacters(s, '\'');
		s = resolveSpecialCharacters(s, '\"');
		return s;
	}
	/**
	 * Replaces every occurrence of one character. The text before the first match is kept and the
	 * text after it is handled recursively, so inserted entities are never rescanned. For example,
	 * "a<b<c" becomes "a&lt;b&lt;c". Recursion depth grows with the number of matches.
	 */
	private String resolveSpecialCharacters(String s, char specialChar) {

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
					// WML reads $ as the start of a variable reference, so a literal dollar sign
					// is written as $$.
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
