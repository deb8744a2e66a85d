package com.ralnoro.graphics.styles.ui.swatch;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.border.Border;
import javax.swing.plaf.basic.ComboPopup;

/**
 * A combo box whose popup shows its items as a grid of swatches, columns wide and rows high. With
 * a "more" label the grid ends in an item of that text; choosing it selects nothing and sends the
 * action listeners an ActionEvent with id MORE (2), so that they can offer a fuller chooser.
 * Selecting a colour that is not in the list adds it in front (UIUtil.selectColor).
 */
public class SwatchComboBox extends JComboBox {

    private static final long serialVersionUID = 1L;

    /** The id of the ActionEvent sent when the "more" item is chosen. */
    public static final int MORE = 2;

    private final String moreLabel;
    private final int rows;
    private final Dimension cellSize;
    private final Border cellBorder;

    public SwatchComboBox(Object[] items, int columns, int rows, Dimension cellSize, Border cellBorder, Color background) {
        this(items, columns, rows, cellSize, cellBorder, background, null);
    }

    public SwatchComboBox(Object[] items, int columns, int rows, Dimension cellSize, Border cellBorder, Color background, String moreLabel) {
        super();
        this.moreLabel = moreLabel;
        this.rows = rows;
        this.cellSize = cellSize == null ? new Dimension(20, 20) : cellSize;
        this.cellBorder = cellBorder;
        setModel(items);
        setMaximumRowCount(rows + (moreLabel != null ? 1 : 0));
        setPreferredSize(new Dimension(Math.max(columns * this.cellSize.width, 60), 28));
        if (background != null)
            setBackground(background);
        layoutPopup();
    }

    /** Shows the popup's list as a grid. */
    private void layoutPopup() {
        Object child = getUI().getAccessibleChild(this, 0);
        if (child instanceof ComboPopup) {
            JList list = ((ComboPopup)child).getList();
            list.setLayoutOrientation(JList.HORIZONTAL_WRAP);
            list.setVisibleRowCount(rows);
            list.setFixedCellWidth(cellSize.width);
            list.setFixedCellHeight(cellSize.height);
            if (cellBorder != null)
                list.setBorder(cellBorder);
        }
    }

    /** Replaces the items, keeping the "more" item last. */
    public void setModel(Object[] items) {
        DefaultComboBoxModel m = new DefaultComboBoxModel(items == null ? new Object[0] : items);
        if (moreLabel != null)
            m.addElement(moreLabel);
        // Nothing is selected, so that the next selection, also of the first item, is an item
        // event that its listeners see.
        m.setSelectedItem(null);
        setModel(m);
    }

    public void setSelectedItem(Object item) {
        if (moreLabel != null && moreLabel.equals(item)) {
            hidePopup();
            ActionEvent e = new ActionEvent(this, MORE, moreLabel);
            ActionListener[] l = getActionListeners();
            for (int i = 0; i < l.length; i++)
                l[i].actionPerformed(e);
            return;
        }
        if (item instanceof Color && !contains(item)) {
            UIUtil.selectColor(this, (Color)item);
            return;
        }
        super.setSelectedItem(item);
    }

    private boolean contains(Object item) {
        for (int i = 0; i < getItemCount(); i++)
            if (item.equals(getItemAt(i)))
                return true;
        return false;
    }
}
