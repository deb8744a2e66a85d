/*
 * Renders a radio selection as an HDML choice element. Its ce entries come from a list model,
 * their text from an optional description model, and optional go destinations from an on-pick
 * model, all matched by index. write checks visibility and the model, then prints the opening tag
 * from name, title, default selection and key, then one entry per item. Both the invisible path
 * and a completed render end with cleanUpResources. Every value taken from the models goes through
 * the two-step escaping in resolveSpecialCharacters.
 */
package com.ralnoro.servlet.tbeans.form.hdml;

import com.ralnoro.servlet.tbeans.form.BaseRadio;

import java.io.IOException;
import java.io.PrintWriter;

import javax.swing.ListModel;

/**
 * Represents an HDML choice list for radio selection.
 */
public class Radio
        extends BaseRadio {

    private String title;
    private String indexName;
    /**
     * Entry i, when non-empty, becomes the dest of a go task on item i.
     */
    private ListModel onPickModel;

    public Radio() {
        setName("RADIO");
    }

    public Radio(String name,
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
     * The inherited break setting is discarded and isBreak answers false, so the setting never
     * takes effect here.
     */
    @Override
    public void setBreak(boolean value) {
    }

    @Override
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
        // Nothing is printed when hidden, but resources are still released.
        if (!isVisible()) {
            cleanUpResources();
            return;
        }
         ListModel model = getModel();
        // Reported before any markup is written, so the writer receives nothing and cleanup does
        // not run.
        if (model == null) {
            throw new IOException("Model not set");
        }
        // Item values double as descriptions when no description model is set.
        ListModel descriptionModel = getDescriptionModel();
        if (descriptionModel == null) {
            descriptionModel = model;
        }
        ListModel onPickModel = getOnPickModel();

        String s;
        String desc;
        String onpick;

        out.print("<choice");
        String s2 = getName();
        if (s2 != null)
            out.print(" name=\"" + s2 + "\"");

        s2 = getTitle();
        if (s2 != null)
            out.print(" title= \"" + s2 + "\"");

        // A selected "Yes" adds default="Yes"; escaping it like the item values keeps it equal to
        // that item's ce value.
        Object selected = getSelectedItem();
        if (selected != null)
            out.print(" default=\"" + resolveSpecialCharacters("" + selected) + "\"");

        s2 = getIndexName();
        if (s2 != null)
            out.print(" key=\"" + s2 + "\"");

        out.println(">");
        boolean gotSelected = false;

        // The main model's size alone sets the entry count; the other models are read at the same
        // index.
        for (int i = 0; i < model.getSize(); ++i) {
            s = "" + model.getElementAt(i);
            s = resolveSpecialCharacters(s);

            desc = "";
            // Missing or failing description entries leave the text empty instead of aborting the
            // render.
            try {
                desc = "" + descriptionModel.getElementAt(i);
            }
            catch (Exception ex) {
            }

            desc = resolveSpecialCharacters(desc);

            onpick = "";
            // No guard here, so the on-pick model must cover every index of the main model.
            if (onPickModel != null) {
                onpick = "" + onPickModel.getElementAt(i);
            }


            onpick = resolveSpecialCharacters(onpick);

            out.print("<ce value = \"" + s);
            // This closes the value quote, adds task=go and opens dest's quote, so both branches
            // end with the same closing '">'.
            if (onpick != null && !onpick.equals("")) {
                out.print("\" task=go dest=\"" + onpick);
            }
            out.println("\">");
            out.println(desc);
        }

        out.println("</choice>");
        // Runs only after the closing tag, once the whole list has been written.
        cleanUpResources();
    }

    /**
     * The '&' pass runs before the others so that the '&' in "&lt;", "&gt;", "&apos;" and "&quot;"
     * is not escaped a second time.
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
     * Splits at the first match, escapes it and recurses on the remainder. For '>', "1>2>3" takes
     * three calls and becomes "1&gt;2&gt;3".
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
                    // '$' is doubled instead of becoming an entity, so "$5" becomes "$$5".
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

            // With no break, this case also runs the double-quote case, so the apostrophe pass
            // escapes '"' as well. The later '"' pass then has nothing to replace.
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

            // Any other character leaves the text unchanged.
            default:
                break;
        }
        return s;
    }
}
