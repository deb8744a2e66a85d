/*
 * Builds one Swing panel that shows a style through three child previews: a bar preview above a
 * histogram preview in the center, and a ramp preview along the bottom, each in a one-pixel gray
 * border. The constructor creates every child eagerly through the lazy getters, so the fields the
 * overriding methods use are set before any of them run. Style changes, action listeners and
 * rollover settings go to all three children. Hit tests go to whichever child holds the point.
 */
package com.ralnoro.graphics.styles.ui;

import com.ralnoro.graphics.styles.Style;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Default implementation of a StylePreview component used to view and interact with a Style.
 */
public class DefaultStylePreview extends AbstractStylePreview {

	private static final long serialVersionUID = 1L;

	private JPanel jPanel = null;

	private DefaultRampPreview defaultRampPreview = null;

	private JPanel jPanel2 = null;

	private JPanel jPanel3 = null;

	private DefaultBarPreview defaultBarPreview = null;

	private JPanel jPanel6 = null;

	private DefaultHistogramPreview defaultHistogramPreview = null;

	/**
	 * This is the default constructor
	 */
	public DefaultStylePreview() {
		super();
		initialize();
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		this.setLayout(new BorderLayout());
		// 543 by 372 is only a starting size; a parent's layout manager may resize the panel.
		this.setSize(543, 372);
		this.add(getJPanel(), BorderLayout.CENTER);
		// BorderLayout keeps the SOUTH strip at its preferred height, 75 from the ramp preview
		// plus 2 for the border, and gives the remaining height to the center stack.
		this.add(getJPanel6(), BorderLayout.SOUTH);

	}

	@Override
	public String getStyleElementAt(Point p) {
		// The histogram is tested first, then the bar, then the ramp, and the point is passed on
		// in the child's own coordinates; a point inside none of them yields null.
		Point q = SwingUtilities.convertPoint(this, p, defaultHistogramPreview);
		if (defaultHistogramPreview.contains(q)) {
			return defaultHistogramPreview.getStyleElementAt(q);
		}
		q = SwingUtilities.convertPoint(this, p, defaultBarPreview);
		if (defaultBarPreview.contains(q)) {
			return defaultBarPreview.getStyleElementAt(q);
		}
		q = SwingUtilities.convertPoint(this, p, defaultRampPreview);
		if (defaultRampPreview.contains(q)) {
			return defaultRampPreview.getStyleElementAt(q);
		}
		return null;
	}

	@Override
	public void addActionListener(ActionListener listener) {
		// The same listener goes on each child, so an action from any of them reaches it; removal
		// below mirrors this.
		defaultBarPreview.addActionListener(listener);
		defaultHistogramPreview.addActionListener(listener);
		defaultRampPreview.addActionListener(listener);
	}

	@Override
	public void removeActionListener(ActionListener listener) {
		defaultBarPreview.removeActionListener(listener);
		defaultHistogramPreview.removeActionListener(listener);
		defaultRampPreview.removeActionListener(listener);
	}

	@Override
	public void setRolloverEnabled(boolean enable) {
		defaultBarPreview.setRolloverEnabled(enable);
		defaultHistogramPreview.setRolloverEnabled(enable);
		defaultRampPreview.setRolloverEnabled(enable);
		// The inherited flag is set after the children, so all four hold the same value when this
		// returns.
		super.setRolloverEnabled(enable);
	}

	@Override
	public void setStyle(Style s) {
		// The style is kept in the inherited field and the same instance goes to every child.
		style = s;
		getDefaultHistogramPreview().setStyle(style);
		getDefaultRampPreview().setStyle(style);
        getDefaultBarPreview().setStyle(style);

		repaint();
	}

	private JPanel getJPanel() {
		if (jPanel == null) {
			jPanel = new JPanel();
			// Vertical BoxLayout places the bar panel above the histogram panel, in the order they
			// are added.
			jPanel.setLayout(new BoxLayout(jPanel, BoxLayout.Y_AXIS));
			jPanel.add(getJPanel2(), null);
			jPanel.add(getJPanel3(), null);
		}
		return jPanel;
	}

	private DefaultRampPreview getDefaultRampPreview() {
		if (defaultRampPreview == null) {
			defaultRampPreview = new DefaultRampPreview();
			defaultRampPreview.setPreferredSize(new Dimension(200, 75));
		}
		return defaultRampPreview;
	}

	private JPanel getJPanel2() {
        if (jPanel2 == null) {

            jPanel2 = new JPanel();
            jPanel2.setLayout(new BorderLayout());
            jPanel2.setBorder(BorderFactory
                    .createLineBorder(Color.gray, 1));
            jPanel2.add(getDefaultBarPreview(), BorderLayout.CENTER);

        }
        return jPanel2;
    }

	private JPanel getJPanel3() {
		if (jPanel3 == null) {

			jPanel3 = new JPanel();
			jPanel3.setLayout(new BorderLayout());
			jPanel3.setBorder(BorderFactory.createLineBorder(Color.gray, 1));
			jPanel3.add(getDefaultHistogramPreview(), BorderLayout.CENTER);

		}
		return jPanel3;
	}

	private DefaultBarPreview getDefaultBarPreview() {
		if (defaultBarPreview == null) {
			defaultBarPreview = new DefaultBarPreview();
		}
		return defaultBarPreview;
	}

	public JComponent getBarPreview(){
		return getDefaultBarPreview();
	}
	
	public JComponent getHistogramPreview(){
		return getDefaultHistogramPreview();
	}
	
	public JComponent getRampPreview(){
		return getDefaultRampPreview();
	}

	private JPanel getJPanel6() {
		if (jPanel6 == null) {

			jPanel6 = new JPanel();
			jPanel6.setLayout(new BorderLayout());
			jPanel6.setBorder(BorderFactory.createLineBorder(Color.gray, 1));
			jPanel6.add(getDefaultRampPreview(), BorderLayout.CENTER);

		}
		return jPanel6;
	}
	
	public void setRampPreviewVisible(boolean vis){
		// The component count shows whether the ramp is attached, so repeated calls with the same
		// value only relayout. The bordered jPanel6 stays in place, so hiding leaves a thin empty
		// strip.
		if(vis && jPanel6.getComponentCount()==0){
			jPanel6.add(defaultRampPreview, BorderLayout.CENTER);
		}
		else if (!vis && jPanel6.getComponentCount()==1){
			jPanel6.removeAll();
		}
		// revalidate makes BorderLayout recompute the south height after the ramp is added or
		// removed.
		jPanel6.revalidate();
		repaint();
	}

	private DefaultHistogramPreview getDefaultHistogramPreview() {
		if (defaultHistogramPreview == null) {
			defaultHistogramPreview = new DefaultHistogramPreview();
		}
		return defaultHistogramPreview;
	}

}
