/*
 * Shows a sample of a line pattern: a white panel with a 5 by 10 pixel empty border holds a
 * transparent inner component that draws one horizontal line through its middle, using the stroke
 * SASLinePatterns gives for the current style number at width 1.
 */
package com.ralnoro.graphics.styles.ui;

import com.ralnoro.graphics.util.SASLinePatterns;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * <p>LineStyleRenderer</p>
 * 
 * This class implements a JPanel object capable of rendering line styles.
 * <p>Main components:<br>
 * <ol>
 * 	<li><b>LineRenderer</b>: Worker object, simply draws the line.</li>
 * </ol>
 * 
 * @see LineRenderer
 * 
 */
public class LineStyleRenderer extends JPanel 
{
	private static final long serialVersionUID = 2531906595252831074L;

	private LineRenderer lineRenderer = null;
	
	public LineStyleRenderer()
	{
		super();
		lineRenderer = new LineRenderer();
		initialize();
	}
	
	/**
	 * Only stores the number; nothing here calls repaint, so the new pattern shows at the next
	 * paint.
	 */
	public void setLineStyle(int style)
	{
		lineRenderer.setLineStyle(style);
	}
	
	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
        setLayout(new BorderLayout());
        setSize(231, 53);
        setBackground(Color.white);
        setOpaque(true);
        setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
        add(BorderLayout.CENTER,lineRenderer);
	}
	
	class LineRenderer extends JComponent{
		private static final long serialVersionUID = -6953692105344779603L;
		/**
		 * Style 1 is drawn until setLineStyle is called.
		 */
		int lineStyle = 1;
		public LineRenderer(){
			super();
			setOpaque(false);
		}
		
		public void setLineStyle(int style){
			lineStyle = style;
		}
		
		protected void paintComponent(Graphics g) {
			BasicStroke bs = SASLinePatterns.getStroke(lineStyle,1);
			Graphics2D g2 = (Graphics2D)g;
			g2.setStroke(bs);
			// At the initial 231 by 53 size the border leaves 211 by 43, so the line runs from x 0
			// to 211 at y 21.
			g.drawLine(0,getHeight()/2,getWidth(),getHeight()/2);
		}
	}

}
