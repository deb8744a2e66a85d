package com.ralnoro.graphics.styles.ui;

import com.ralnoro.graphics.styles.Style;
import com.ralnoro.graphics.styles.StyleCollection;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

/**
 * A combo box over a style collection. Its items are the collection's styles and its selection is
 * the collection's current style, so every selector on one collection shows the same style.
 */
public class StyleSelectorCombo extends JComboBox {

    private static final long serialVersionUID = 1L;

    public StyleSelectorCombo(StyleCollection styles) {
        super();
        setModel(new CollectionModel(styles));
    }

    public Style getSelectedStyle() {
        return (Style)getSelectedItem();
    }

    static class CollectionModel extends AbstractListModel implements ComboBoxModel, PropertyChangeListener {

        private static final long serialVersionUID = 1L;

        private final StyleCollection styles;

        CollectionModel(StyleCollection styles) {
            this.styles = styles;
            styles.addChangeListener(this);
        }

        public int getSize() {
            return styles.getStyleCount();
        }

        public Object getElementAt(int index) {
            return styles.getStyleAt(index);
        }

        public void setSelectedItem(Object item) {
            if (item instanceof Style)
                styles.setCurrentStyle((Style)item);
        }

        public Object getSelectedItem() {
            return styles.getCurrentStyle();
        }

        public void propertyChange(PropertyChangeEvent evt) {
            // -1, -1 tells the combo that the selection changed; it then fires its item events.
            fireContentsChanged(this, -1, -1);
        }
    }
}
