/*
 * Renders a list model as an HDML choice element with one ce entry per item. Properties are set
 * first. Then write prints the opening tag from the name, title, selected item and index name. It
 * walks the main model alongside an optional description model and an optional on-pick model by
 * shared index, then closes the tag. Item values, descriptions, on-pick targets and the default
 * value pass through resolveSpecialCharacters, which escapes markup characters and doubles '$'.
 */
package com.ralnoro.servlet.tbeans.form.hdml;

import com.ralnoro.servlet.tbeans.form.BaseListBox;

import java.io.IOException;
import java.io.PrintWriter;

import javax.swing.ListModel;

/**
 * Represents an HDML choice list.
 */
public class ListBox
        extends BaseListBox {
    /**
     * Printed as the choice title attribute when not null.
     */
    private String title;
    /**
     * Printed as the choice key attribute when not null.
     */
    private String indexName;
    /**
     * Parallel to the main model by index; each non-empty entry turns its item into a go task to
     * that destination.
     */
    private ListModel onPickModel;

    public ListBox() {
        setName("LISTBOX");
    }

    public ListBox(String name,
                   ListModel model) {
        setName(name);
        setModel(model);
    }

    // title
    @Override
    public void setTitle(String value) {
        title = value;
    }

    @Override
    public String getTitle() {
        return title;
    }

    // indexName
    public void setIndexName(String value) {
        indexName = value;
    }

    public String getIndexName() {
        return indexName;
    }

    /**
     * The value is discarded, so isBreak always answers false for this control.
     */
    public void setBreak(boolean value) {
    }

    public boolean isBreak() {
        return false;
    }

    public void setOnPickModel(ListModel model) {
        onPickModel = model;
    }

    public ListModel getOnPickModel() {
        return onPickModel;
    }
    


    @Override
    public void write(PrintWriter out) throws IOException {
        // An invisible list prints nothing but still releases its resources, as a full render
        // does.
        if (!isVisible()) {
            cleanUpResources();
            return;
        }
         ListModel model = getModel();
        if (model == null) {
            throw new IOException("Model not set");
        }
        // Without a separate description model, the item values themselves become the visible
        // text.
        ListModel descriptionModel = getDescriptionModel();
        if (descriptionModel == null) {
            descriptionModel = model;
        }
        ListModel onPickModel = getOnPickModel();

        String s = "";
        String desc = "";
        String onpick = "";

        out.print("<choice");
        String s2 = getName();
        if (s2 != null)
            out.print(" name=\"" + s2 + "\"");

        s2 = getTitle();
        if (s2 != null)
            out.print(" title= \"" + s2 + "\"");
        Object selected = getSelectedItem();
        // Escaped the same way as item values, so a selected "A&B" is written as default="A&amp;B"
        // and matches that item's ce value.
        if (selected != null)
            out.print(" default=\"" + resolveSpecialCharacters("" + selected) + "\"");

        s2 = getIndexName();
        if (s2 != null)
            out.print(" key=\"" + s2 + "\"");

        out.println(">");
        boolean gotSelected = false;

        // Index i addresses all three models, but only the main model's size bounds the loop.
        for (int i = 0; i < model.getSize(); i++) {
            s = "" + model.getElementAt(i);
            s = resolveSpecialCharacters(s);

            desc = "";
            // A description model that is shorter or throws leaves this entry's text empty instead
            // of stopping the render.
            try {
                desc = "" + descriptionModel.getElementAt(i);
            }
            catch (Exception ex) {
            }
            desc = resolveSpecialCharacters(desc);

            onpick = "";
            // This lookup is unguarded, so the on-pick model needs an entry at every index of the
            // main model.
            if (onPickModel != null) {
                onpick = "" + onPickModel.getElementAt(i);
            }


            onpick = resolveSpecialCharacters(onpick);

            // For value "x" and target "#c2" this prints <ce value = "x" task=go dest="#c2">; with
            // no target it prints <ce value = "x">. The description follows on its own line.
            out.print("<ce value = \"" + s);
            if (onpick != null && !onpick.equals("")) {
                out.print("\" task=go dest=\"" + onpick);
            }
            out.println("\">");
            out.println(desc);
        }

        out.println("</choice>");

        // Reached only after a complete render; the exception for a missing model skips it.
        cleanUpResources();
    }


    /**
     * '&' must go first: a later '&' pass would turn the entities added here into "&amp;lt;" and
     * the like.
     */
    private String resolveSpecialCharacters(String s) {
        s = resolveSpecialCharacters(s, '&');
        s = resolveSpecialCharacters(s, '$');
        s = resolveSpecialCharacters(s, '<');
        s = resolveSpecialCharacters(s, '>');
        s = resolveSpecialCharacters(s, '\'');
        s = resolveSpecialCharacters(s, '"');

        return s;
    }

    /**
     * Escapes the first occurrence and recurses only on the text after it, so an inserted entity
     * is never rescanned. For example, "a&b&c" takes three calls and yields "a&amp;b&amp;c".
     */
    private String resolveSpecialCharacters(String s, char special) {
        String s1 = "";
        String s2 = "";
        int i = -1;

        switch (special) {
            case '&': // '&'
                if ((i = s.indexOf("&")) != -1) {
                    s1 = s.substring(0, i);
                    s2 = s.substring(i + 1);
                    s2 = resolveSpecialCharacters(s2, '&');
                    s = s1 + "&amp;" + s2;
                }
                break;

            case '$': // '$'
                if ((i = s.indexOf("$")) != -1) {
                    s1 = s.substring(0, i);
                    s2 = s.substring(i + 1);
                    s2 = resolveSpecialCharacters(s2, '$');
                    // '$' is doubled rather than turned into an entity, so "$5" becomes "$$5".
                    s = s1 + "$$" + s2;
                }
                break;

            case '<': // '<'
                if ((i = s.indexOf("<")) != -1) {
                    s1 = s.substring(0, i);
                    s2 = s.substring(i + 1);
                    s2 = resolveSpecialCharacters(s2, '<');
                    s = s1 + "&lt;" + s2;
                }
                break;

            case '>':
                if ((i = s.indexOf(">")) != -1) {
                    s1 = s.substring(0, i);
                    s2 = s.substring(i + 1);
                    s2 = resolveSpecialCharacters(s2, '>');
                    s = s1 + "&gt;" + s2;
                }
                break;

            // This case continues into the double-quote case, so this pass also escapes '"'. The
            // later '"' pass then finds nothing left to change.
            case '\'':
                if ((i = s.indexOf("'")) != -1) {
                    s1 = s.substring(0, i);
                    s2 = s.substring(i + 1);
                    s2 = resolveSpecialCharacters(s2, '\'');
                    s = s1 + "&apos;" + s2;
                }
                // fall through to next

            case '"': // '"'
                if ((i = s.indexOf("\"")) != -1) {
                    s1 = s.substring(0, i);
                    s2 = s.substring(i + 1);
                    s2 = resolveSpecialCharacters(s2, '"');
                    s = s1 + "&quot;" + s2;
                }
                break;

            default:
                break;
        }
        return s;
    }

}
