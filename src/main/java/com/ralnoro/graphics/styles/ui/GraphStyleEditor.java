package com.ralnoro.graphics.styles.ui;

import com.ralnoro.graphics.styles.Style;
import com.ralnoro.graphics.styles.StyleElement;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.EventListener;

import javax.swing.BorderFactory;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Edits a copy of a style: the list of its elements, the preview, and the attribute table of the
 * chosen element. Clicking an element in the preview chooses it too. Each edit repaints the
 * preview and is reported to the property change listeners as a "MODIFIED" event. getStyle
 * returns the edited copy, so the style given to setStyle changes only when the caller copies
 * the edits back.
 */
public class GraphStyleEditor extends JPanel {

    private static final long serialVersionUID = 1L;

    private Style style = null;
    private JList elementList = null;
    private DefaultStylePreview preview = null;
    private StyleElementEditorPanel elementEditor = null;
    private EventListenerList propertyChangeListeners;

    public GraphStyleEditor() {
        super(new BorderLayout());
        propertyChangeListeners = new EventListenerList();
        elementList = new JList();
        elementList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        elementList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                String name = (String)elementList.getSelectedValue();
                if (style != null && name != null)
                    elementEditor.setStyleElement(style.getStyleElement(name));
            }
        });
        JScrollPane listScroll = new JScrollPane(elementList);
        listScroll.setPreferredSize(new Dimension(170, 300));

        preview = new DefaultStylePreview();
        preview.setPreferredSize(new Dimension(360, 380));
        preview.setRolloverEnabled(true);
        preview.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                elementList.setSelectedValue(e.getActionCommand(), true);
            }
        });

        elementEditor = new StyleElementEditorPanel();
        elementEditor.setPreferredSize(new Dimension(280, 380));
        elementEditor.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                preview.repaint();
                fireModified();
            }
        });

        JSplitPane right = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, preview, elementEditor);
        right.setBorder(BorderFactory.createEmptyBorder());
        add(listScroll, BorderLayout.WEST);
        add(right, BorderLayout.CENTER);
    }

    /** Edits a writable copy of s; null clears the editor. */
    public void setStyle(Style s) {
        style = s == null ? null : s.copy();
        preview.setStyle(style);
        elementList.setListData(style == null ? new Object[0] : style.getStyleElementNames().toArray());
        if (style != null && elementList.getModel().getSize() > 0)
            elementList.setSelectedIndex(0);
        else
            elementEditor.setStyleElement(new StyleElement());
    }

    /** The edited copy. */
    public Style getStyle() {
        return style;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        // JComponent's constructor may add listeners before this class's fields are set.
        if (propertyChangeListeners == null)
            super.addPropertyChangeListener(listener);
        else
            propertyChangeListeners.add(PropertyChangeListener.class, listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeListeners.remove(PropertyChangeListener.class, listener);
    }

    private void fireModified() {
        PropertyChangeEvent event = new PropertyChangeEvent(this, "MODIFIED", null, null);
        EventListener[] arr = propertyChangeListeners.getListeners(PropertyChangeListener.class);
        for (int i = 0; i < arr.length; i++)
            ((PropertyChangeListener)arr[i]).propertyChange(event);
    }
}
