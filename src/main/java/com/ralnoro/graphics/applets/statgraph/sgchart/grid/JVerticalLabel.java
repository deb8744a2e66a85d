/*
 * Swing label that draws its text turned a quarter turn, clockwise when topDown is true and
 * counter-clockwise otherwise, and reports a size with width and height swapped to fit. The text
 * is kept in _text and drawn by paint rather than handed to JLabel.
 */
package com.ralnoro.graphics.applets.statgraph.sgchart.grid;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JLabel;

/**
 *
 * @exclude
 */
public class JVerticalLabel extends JLabel implements java.beans.PropertyChangeListener{
	private static final long serialVersionUID = 1933965278452581464L;
	String _text;
	boolean _topDown;

	public JVerticalLabel(String text, boolean topDown){
		super();
		_text = text;
		_topDown = topDown;
		addPropertyChangeListener("font",this);
	}
	/**
	 * Width is the font's line height and height is the text width plus one space, matching the
	 * rotated text.
	 */
	public java.awt.Dimension getPreferredSize() {
		FontMetrics fm = this.getFontMetrics(this.getFont());
		return new Dimension(fm.getHeight(),fm.stringWidth(_text+" "));
	}
	public Dimension getMinimumSize() {
		return getPreferredSize();
	}
	public void propertyChange(java.beans.PropertyChangeEvent pce) {

		java.awt.Font oldFont = (java.awt.Font) pce.getOldValue();
		java.awt.Font newFont = (java.awt.Font) pce.getNewValue();

		// The parent validates only on a real size change, so it picks up the new preferred size.
		if (oldFont != null && newFont != null &&
				oldFont.getSize() != newFont.getSize() && this.getParent()!= null) {
			// the font size changed, so revalidate
			this.getParent().validate();
		}

	}
	public void paint(Graphics g){
		super.paint(g);
		Graphics2D g2d=(Graphics2D)g;
		FontMetrics fm = g.getFontMetrics(this.getFont());
		int l = fm.stringWidth(_text);

		// Rotation is about the component's centre, and the text is centred by starting half its
		// width left of the middle.
		if(_topDown)
			g2d.rotate(Math.PI/2, this.getSize().width/2, this.getSize().height/2);
		else
			g2d.rotate(-Math.PI/2, this.getSize().width/2, this.getSize().height/2);
		g2d.drawString(_text,this.getSize().width/2-l/2,this.getSize().height/2+5);
	}

}
