package com.ralnoro.graphics.styles.ui;

import com.ralnoro.graphics.util.Markers;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * <p>MarkerSymbolRenderer</p>
 * 
 * This class implements a JPanel object capable of rendering marker symbols.
 * <p>Main components:<br>
 * <ol>
 * 	<li><b>MarkerRenderer</b>: Worker object, simply draws the marker.</li>
 * </ol>
 * 
 * @see MarkerRenderer
 * 
 */
public class MarkerSymbolRenderer extends JPanel 
{
	private static final long serialVersionUID = 5028314454692555068L;
	
	private MarkerRenderer markerRenderer = null;
	
	public MarkerSymbolRenderer()
	{
		super();
		markerRenderer = new MarkerRenderer();
		initialize();
	}
	
	public void setMarkerSymbol(int symbol)
	{
		// Only stores the value. The new symbol appears on the next paint.
		markerRenderer.setMarkerSymbol(symbol);
	}
	
	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
        setLayout(new BorderLayout());
        // Initial size only; the enclosing layout may resize the panel.
        setSize(231, 53);
        setBackground(Color.white);
        setOpaque(true);
        setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
        add(BorderLayout.CENTER,markerRenderer);
	}
	
	class MarkerRenderer extends JComponent{
		private static final long serialVersionUID = -8727605255199720605L;
		/**
		 * Symbol 1 is drawn until setMarkerSymbol is called.
		 */
		int markerSymbol = 1;
		public MarkerRenderer(){
			super();
			setOpaque(false);
		}
		
		public void setMarkerSymbol(int symbol){
			markerSymbol = symbol;
		}
		
		protected void paintComponent(Graphics g) {
			// Draws the symbol at size 12, centred in the component, with both colour arguments
			// black.
			Markers.draw(g,Color.BLACK,Color.BLACK,markerSymbol,12,getWidth()/2,getHeight()/2);
		}
	}
	
}
