/*
 * Base Swing component for style previews that tracks which style element is under the mouse and
 * turns a click on that element into an ActionEvent. The motion listener stores the element name
 * returned by the subclass's getStyleElementAt in highlightArea and repaints. Entering or leaving
 * the component clears the name. A click fires an event whose command is that name. Action
 * listeners are kept in a list that is created on the first add.
 */
package com.ralnoro.graphics.styles.ui;

import com.ralnoro.graphics.styles.Style;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.EventListener;

import javax.swing.JComponent;
import javax.swing.event.EventListenerList;

public abstract class AbstractStylePreview extends JComponent implements StylePreview {

	private static final long serialVersionUID = 1L;

	/**
	 * Stays null until the first non-null listener is added; a null list means nobody is
	 * listening.
	 */
	private EventListenerList actionListeners = null;
	
	protected Style style = null;
	
	protected boolean rolloverEnabled = false;
	/**
	 * Name of the style element under the pointer, or null; a click uses it as the action command.
	 */
	protected String highlightArea = null;

	public AbstractStylePreview() {
		super();
		addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent e) {
				highlightArea = null;
				repaint();
			}

			@Override
			public void mouseExited(MouseEvent e) {
				highlightArea = null;
				repaint();
			}
			@Override
			public void mouseClicked(MouseEvent e) {
				if (highlightArea != null)
					fireActionEvent(highlightArea);
			}
		});

		addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseMoved(MouseEvent e) {
				highlightArea  = getStyleElementAt(e.getPoint());
				// The cursor changes only while someone listens, so the hand cursor appears only
				// where a click would fire an event.
				if (actionListeners != null && actionListeners.getListenerCount()>0) {
					if (highlightArea == null)
						setCursor(Cursor.getDefaultCursor());
					else
						setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				}
				repaint();
			}
		});


	}

	@Override
	public void addActionListener(ActionListener listener) {
		if (listener == null) return;
		if (actionListeners == null)
			actionListeners = new EventListenerList();
		actionListeners.add(ActionListener.class, listener);
	}
	
	@Override
	public void removeActionListener(ActionListener listener) {
		if (listener == null || actionListeners == null) return;
		actionListeners.remove(ActionListener.class, listener);
	}
	
	/**
	 * Builds a single event with id 0 and passes that same event object to each registered
	 * listener.
	 */
	protected void fireActionEvent(String actionCommand) {
		if (actionListeners == null || actionListeners.getListenerCount() == 0)
			return;
		ActionEvent ae = new ActionEvent(this,0,actionCommand);
		EventListener[] listeners = actionListeners.getListeners(ActionListener.class);
		for (int i=0;i<listeners.length;i++) {
			((ActionListener)listeners[i]).actionPerformed(ae);
		}
	}

	@Override
	public void setStyle(Style style) {
		// No repaint is triggered here.
		this.style = style;
	}

	public Style getStyle() {
		return style;
	}

	@Override
	public boolean isRolloverEnabled() {
		return rolloverEnabled;
	}

	@Override
	public void setRolloverEnabled(boolean enable) {
		// The value is only stored; the mouse listeners in this class do not read it.
		this.rolloverEnabled=enable;
	}

}
