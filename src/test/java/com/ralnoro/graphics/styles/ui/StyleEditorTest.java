/*
 * Drives the style editing UI without showing a window: the graph style editor, the preview panel,
 * the directory style chooser, the attributes table panel and the dialog's server-style loader.
 * The static helpers walk component trees depth first to find the first component of a type or a
 * button by its text. They also find an attribute's row, commit a combo-box edit, and paint a
 * component into an image so that pixel colours can be checked. JComponentLayout gives unsized
 * containers bounds and lays them out, so hit-testing and painting work on components that are
 * never displayed.
 */
package com.ralnoro.graphics.styles.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.graphics.styles.AttributesTable;
import com.ralnoro.graphics.styles.Style;
import com.ralnoro.graphics.styles.StyleCollection;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StyleEditorTest {

    /**
     * Returns the first match in depth-first pre-order, testing each child before descending into
     * it, or null. Callers rely on the first JList or JTable found being the one they mean.
     */
    static <T> T find(Container c, Class<T> type) {
        for (Component x : c.getComponents()) {
            if (type.isInstance(x))
                return type.cast(x);
            if (x instanceof Container) {
                T t = find((Container)x, type);
                if (t != null)
                    return t;
            }
        }
        return null;
    }

    /**
     * Same walk as find, but matches a JButton's exact text. When a subtree holds the button, that
     * subtree is searched a second time to return it.
     */
    static JButton findButton(Container c, String text) {
        for (Component x : c.getComponents()) {
            if (x instanceof JButton && text.equals(((JButton)x).getText()))
                return (JButton)x;
            if (x instanceof Container && findButton((Container)x, text) != null)
                return findButton((Container)x, text);
        }
        return null;
    }

    /**
     * Matches the attribute name in column 0; returns -1 when it is absent.
     */
    static int row(JTable table, String attribute) {
        for (int r = 0; r < table.getRowCount(); r++)
            if (attribute.equals(table.getValueAt(r, 0)))
                return r;
        return -1;
    }

    /**
     * Starts an edit in the value column and expects a JComboBox editor. It picks by index for an
     * Integer and by item otherwise, then commits. The isEditing check covers a selection that
     * already ended the edit.
     */
    static void edit(JTable table, String attribute, Object choice) {
        table.editCellAt(row(table, attribute), 1);
        JComboBox combo = (JComboBox)table.getEditorComponent();
        if (choice instanceof Integer)
            combo.setSelectedIndex((Integer)choice);
        else
            combo.setSelectedItem(choice);
        if (table.isEditing())
            table.getCellEditor().stopCellEditing();
    }

    /**
     * Paints at the component's current size, so the component must already have a non-zero width
     * and height, since BufferedImage rejects zero dimensions.
     */
    static BufferedImage paint(Component c) {
        BufferedImage img = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
        c.paint(img.getGraphics());
        return img;
    }

    @Test
    void editorEditsACopyInTheAttributeTableAndThePreviewFollows() {
        // The first predefined style is read-only, so the editor must edit a copy. The later check
        // on builtIn's colour shows that the original is untouched.
        Style builtIn = new StyleCollection(true).getStyleAt(0);
        GraphStyleEditor editor = new GraphStyleEditor();
        List<String> events = new ArrayList<String>();
        editor.addPropertyChangeListener(e -> events.add(e.getPropertyName()));
        // The size is set before setStyle and layout so that the preview components get real
        // bounds for hit-testing and painting.
        editor.setSize(900, 420);
        editor.setStyle(builtIn);
        JComponentLayout.layout(editor);
        JList elements = find(editor, JList.class);
        JTable table = find(editor, JTable.class);
        DefaultStylePreview preview = find(editor, DefaultStylePreview.class);
        DefaultBarPreview bars = (DefaultBarPreview)preview.getBarPreview();

        // A click on the first bar chooses its element in the list.
        Point onBar = null;
        // Scans a row 30 pixels above the bar preview's bottom for the first x inside
        // GraphDataStyle1's bar, then steps 3 pixels in so the click lands inside the bar rather
        // than on its first column.
        for (int x = 0; x < bars.getWidth() && onBar == null; x++)
            if ("GraphDataStyle1".equals(bars.getStyleElementAt(new Point(x, bars.getHeight() - 30))))
                onBar = new Point(x + 3, bars.getHeight() - 30);
        assertNotNull(onBar);
        // A move is sent before the click, as a real pointer would produce.
        bars.dispatchEvent(new MouseEvent(bars, MouseEvent.MOUSE_MOVED, 0, 0, onBar.x, onBar.y, 0, false));
        bars.dispatchEvent(new MouseEvent(bars, MouseEvent.MOUSE_CLICKED, 0, 0, onBar.x, onBar.y, 1, false));
        assertEquals("GraphDataStyle1", elements.getSelectedValue());

        edit(table, "color", new Color(0x12, 0x34, 0x56));
        // Marker index 7 stores Asterisk, and line-style index 4 stores "5", so line styles are
        // numbered from 1.
        edit(table, "markerSymbol", 7);
        edit(table, "lineStyle", 4);
        Style edited = editor.getStyle();
        assertEquals("#123456", edited.getStyleElement("GraphDataStyle1").getAttribute("color"));
        assertEquals("Asterisk", edited.getStyleElement("GraphDataStyle1").getAttribute("markerSymbol"));
        assertEquals("5", edited.getStyleElement("GraphDataStyle1").getAttribute("lineStyle"));
        // Choosing TitleText refills the same table with that element's attributes.
        elements.setSelectedValue("TitleText", false);
        edit(table, "fontFamily", "Monospaced");
        assertEquals("Monospaced", edited.getStyleElement("TitleText").getAttribute("fontFamily"));
        assertEquals("#6f7eb3", builtIn.getStyleElement("GraphDataStyle1").getAttribute("color"));
        // The four combo edits give four MODIFIED events. The fontSize edit comes later and is not
        // counted.
        assertEquals(4, events.size());
        assertTrue(events.stream().allMatch("MODIFIED"::equals));
        // At the clicked point the bar now paints the edited colour 0x123456. The mask drops the
        // top byte that getRGB returns.
        assertEquals(0x123456, paint(bars).getRGB(onBar.x, onBar.y) & 0xffffff);

        // A text attribute is committed with Enter.
        table.editCellAt(row(table, "fontSize"), 1);
        JTextField size = (JTextField)table.getEditorComponent();
        size.setText("14pt");
        size.postActionEvent();
        assertFalse(table.isEditing());
        assertEquals("14pt", edited.getStyleElement("TitleText").getAttribute("fontSize"));
    }

    /** Lays out a component tree at a fixed size without a window. */
    static class JComponentLayout {
        /**
         * A container still at zero width gets 360 by 380 before its own layout, then each child
         * container is handled the same way. A child that its parent already sized keeps the
         * bounds the parent gave it.
         */
        static void layout(Container c) {
            if (c.getWidth() == 0)
                c.setSize(360, 380);
            c.doLayout();
            for (Component x : c.getComponents())
                if (x instanceof Container)
                    layout((Container)x);
        }
    }

    @Test
    void previewPanelFollowsTheCollectionsCurrentStyle() {
        StyleCollection styles = new StyleCollection(true);
        StylePreviewPanel panel = new StylePreviewPanel(styles);
        DefaultStylePreview preview = find(panel, DefaultStylePreview.class);
        // The panel starts on the collection's first style.
        assertEquals(styles.getStyleAt(0), preview.getStyle());
        // A change of current style in the collection updates both the selector combo and the
        // preview.
        styles.setCurrentStyle(styles.getStyleAt(2));
        assertEquals(styles.getStyleAt(2), panel.getStyleSelectorCombo().getSelectedStyle());
        assertEquals(styles.getStyleAt(2), preview.getStyle());
        // A choice in the combo works the other way, setting the collection's current style and
        // the preview.
        panel.getStyleSelectorCombo().setSelectedIndex(1);
        assertEquals(styles.getStyleAt(1), styles.getCurrentStyle());
        assertEquals(styles.getStyleAt(1), preview.getStyle());
        assertNotNull(findButton(panel, "Edit Style..."));
    }

    @Test
    void chooserListsTheStyleFilesWithPreviewsAndNamesTheChosenFiles(@TempDir Path dir) throws Exception {
        Style ocean = new StyleCollection(true).getStyleAt(2);
        // Two .sty files both hold Ocean. The .txt file is kept out by the filter set below, which
        // leaves two entries.
        for (String name : new String[] {"blue.sty", "gray.sty"})
            try (OutputStream out = new FileOutputStream(dir.resolve(name).toFile())) {
                ocean.toOutputStream(out);
            }
        Files.writeString(dir.resolve("notes.txt"), "no style");
        SingleDirectoryStyleChooser chooser = new SingleDirectoryStyleChooser(dir.toFile());
        chooser.setFileFilter(new FileFilter() {
            public boolean accept(File f) {
                return f.getName().endsWith(".sty");
            }

            public String getDescription() {
                return "styles";
            }
        });
        JList list = find(chooser, JList.class);
        assertEquals(2, list.getModel().getSize());
        // Renders the first cell as the list would, then sizes and lays it out so that its
        // histogram preview can be found and checked.
        Component cell = list.getCellRenderer().getListCellRendererComponent(list, list.getModel().getElementAt(0), 0, false, false);
        cell.setSize(200, 100);
        JComponentLayout.layout((Container)cell);
        DefaultHistogramPreview preview = find((Container)cell, DefaultHistogramPreview.class);
        assertEquals("Ocean", preview.getStyle().getDisplayName());

        // Open stays disabled until a file is selected.
        assertFalse(findButton(chooser, "Open").isEnabled());
        list.setSelectedIndex(0);
        assertTrue(findButton(chooser, "Open").isEnabled());
        File chosen = (File)list.getSelectedValue();
        assertEquals(chosen, chooser.getSelectedXMLFile());
        // The SAS file is the chosen file's sibling, with .sty replaced by .sas.
        assertEquals(new File(chosen.getParentFile(), chosen.getName().replace(".sty", ".sas")), chooser.getSelectedSASFile());
    }

    @Test
    void attributesTablePanelShowsTheEntriesAndDeletesTheSelectedOne() {
        AttributesTable table = new AttributesTable("sales");
        table.newEntry("North", AttributesTable.VALUE_TYPE_DATA_VALUE, "GraphDataStyle2");
        table.newEntry("Region", AttributesTable.VALUE_TYPE_COLUMN_NAME, null);
        AttributesTablePanel panel = new AttributesTablePanel(table);
        JTable view = find(panel, JTable.class);
        assertEquals(2, view.getRowCount());
        assertEquals("GraphDataStyle2", view.getValueAt(0, 1));
        assertEquals("Column Name", view.getValueAt(1, 2));

        JButton delete = null;
        // Takes the toolbar's last component as the delete button.
        for (Component c : find(panel, javax.swing.JToolBar.class).getComponents())
            delete = (JButton)c;
        // Delete is disabled until a row is selected. Deleting row 0 removes North from both the
        // view and the table.
        assertFalse(delete.isEnabled());
        view.setRowSelectionInterval(0, 0);
        delete.doClick();
        assertEquals(1, view.getRowCount());
        assertFalse(table.containsEntry("North", AttributesTable.VALUE_TYPE_DATA_VALUE));
    }

    @Test
    void serverStylesAreLoadedThroughTheWorkspaceStandIn(@TempDir Path dir) throws Exception {
        // A copy of predefined style 1 is renamed FromServer and written as FromServer.xml into
        // the directory that is handed to the loader.
        Style server = new StyleCollection(true).getStyleAt(1).copy();
        server.setStyleName("FromServer");
        try (OutputStream out = new FileOutputStream(dir.resolve("FromServer.xml").toFile())) {
            server.toOutputStream(out);
        }
        // Reached by reflection with setAccessible. The null receiver in invoke works only because
        // the method is static.
        Method m = GraphStyleEditorDialog.class.getDeclaredMethod("getAllSASStyles", String.class, String.class, File.class);
        m.setAccessible(true);
        StyleCollection styles = (StyleCollection)m.invoke(null, "localhost", "8591", dir.toFile());
        // The single XML file gives one style, which becomes current and can be edited.
        assertEquals(1, styles.getStyleCount());
        assertEquals("FromServer", styles.getCurrentStyle().getStyleName());
        assertFalse(styles.getCurrentStyle().isReadOnly());
    }
}
