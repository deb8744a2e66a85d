/*
 * Shows one style element's attributes as a name/value table and lets the user edit the values in
 * place. The panel renders both columns itself. Its inner CellEditor edits the value column. Both
 * choose a colour, line-style, marker or plain view from the raw attribute name in column 0 of
 * StyleElementTableModel, and the editor adds a font-family list and a text-field fallback. A
 * committed edit reaches the model's setValueAt, and the panel turns the resulting table event
 * into a "MODIFIED" property change for its own listeners.
 */
package com.ralnoro.graphics.styles.ui;

import com.ralnoro.graphics.styles.StyleElement;
import com.ralnoro.graphics.styles.StyleUtils;
import com.ralnoro.graphics.styles.ui.swatch.SwatchComboBox;
import com.ralnoro.graphics.styles.ui.swatch.SwatchRenderer;
import com.ralnoro.graphics.styles.ui.swatch.UIUtil;
import com.ralnoro.graphics.util.FontManager;
import com.ralnoro.graphics.util.HTMLColors;
import com.ralnoro.graphics.util.Markers;
import com.ralnoro.graphics.util.SASLinePatterns;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.EventListener;

import javax.swing.AbstractCellEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class StyleElementEditorPanel extends JPanel implements TableCellRenderer
{
	private static final long serialVersionUID = 8603493780656699241L;
	/**
	 * Stock renderer for the name column, and the source of the background colour that the custom
	 * renderers copy.
	 */
	private TableCellRenderer defaultRenderer = null;
	private ColorRenderer colorRenderer = null; //@jve:decl-index=0:visual-constraint="749,148"
	private LineStyleRenderer lineRenderer = null; //@jve:decl-index=0:visual-constraint="433,143"
	private MarkerSymbolRenderer markerRenderer = null; //@jve:decl-index=0:visual-constraint="19,206"
	private CellEditor cellEditor = null;
	private javax.swing.JScrollPane jScrollPane = null;
	private javax.swing.JTable jTable = null;
	/**
	 * The overriding add and remove methods below store listeners here rather than in the
	 * component's own support, so these listeners hear only firePropertyChangeEvent.
	 */
	private EventListenerList propertyChangeListeners = new EventListenerList(); 
	private StyleElementTableModel model = new StyleElementTableModel();
	/**
	 * The outer panel, passed by the inner editor as the colour dialog's parent.
	 */
	private StyleElementEditorPanel instance = null;
	
	/**
	 * This is the default constructor
	 */
	public StyleElementEditorPanel() 
	{
		super();
		instance = this;
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() 
	{
		this.setSize(300, 400);
		this.setLayout(new java.awt.BorderLayout());
		// Building the scroll pane builds the table, and the table creates the cell editor, so the
		// table exists before the renderers below; the renderers are first needed when the table
		// paints.
		this.add(getJScrollPane(), java.awt.BorderLayout.CENTER);
		defaultRenderer = new DefaultTableCellRenderer();
		((JComponent)defaultRenderer).putClientProperty(new StringBuffer("AATextPropertyKey"), Boolean.TRUE);
		colorRenderer = new ColorRenderer();
		lineRenderer = new LineStyleRenderer();
		markerRenderer = new MarkerSymbolRenderer();
		cellEditor  = new CellEditor();
		
		// setValueAt sends a model event after each committed edit, and each one is passed on here
		// as a property change.
		model.addTableModelListener(new TableModelListener(){
			public void tableChanged(TableModelEvent e)
			{
				firePropertyChangeEvent();
			}
		});
	}

	public void setStyleElement(StyleElement element)
	{
		// The model clears its modified flag and rebuilds its rows; a null element leaves the
		// table empty.
		model.setElement(element);
		// The table is told directly and not through the model's listeners, so loading an element
		// fires no MODIFIED event.
		getJTable().tableChanged(new TableModelEvent(model));
	}

	/**
	 * This method initializes jScrollPane
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private javax.swing.JScrollPane getJScrollPane() 
	{
		if (jScrollPane == null) 
		{
			jScrollPane = new javax.swing.JScrollPane();
			jScrollPane.setPreferredSize(new java.awt.Dimension(250, 80));
			jScrollPane.setBackground(Color.white);
			jScrollPane.setViewportView(getJTable());
		}
		return jScrollPane;
	}

	/**
	 * This method initializes jTable
	 * 
	 * @return javax.swing.JTable
	 */
	private javax.swing.JTable getJTable() 
	{
		if (jTable == null) 
		{
			jTable = new javax.swing.JTable();
			jTable.setModel(model);
			jTable.setTableHeader(null);
			jTable.setSelectionMode(0);  // ListSelectionModel.SINGLE_SELECTION
			jTable.setRowHeight(32);
			// Columns are found by header text, and the model gives column 1 the EditorPanel.34
			// text and column 0 the EditorPanel.35 text. This is therefore the value column and
			// the only one with an editor, so both classes must use the same keys.
			TableColumn tc = jTable.getColumn(Messages.getString("EditorPanel.34.txt")); //$NON-NLS-1$
			tc.setCellRenderer(this);
			tc.setCellEditor(getCellEditor());
			tc = jTable.getColumn(Messages.getString("EditorPanel.35.txt")); //$NON-NLS-1$
			tc.setCellRenderer(this);
			jTable.setShowGrid(false);
		}
		return jTable;
	}

	private CellEditor getCellEditor()
	{
		if (cellEditor == null)
			cellEditor = new CellEditor();
		return cellEditor;
	}
	
	/* (non-Javadoc)
	 * Renderers
	 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
	 */
	public Component getTableCellRendererComponent(JTable table, Object value,
												   boolean isSelected, boolean hasFocus, int row, int column) 
	{
		// Column 0 holds the raw attribute name, shown through its display name. Selection and
		// focus are passed as false, so the name cell never shows them.
		if (column == 0)
		{
			Component defaultComponent = defaultRenderer.getTableCellRendererComponent(table, StyleUtils.getAttributeDisplayName(value.toString()), false, false, row, column);
			return defaultComponent;
		}
		
		// The view is chosen from the raw name, compared without case, so "fillColor" and
		// "FILLCOLOR" both get the colour swatch.
		String name = model.getValueAt(row, 0).toString();
		// With isSelected false this gives the unselected background, which the custom renderers
		// below copy.
		Component defaultComponent = defaultRenderer.getTableCellRendererComponent(table, value, false, hasFocus, row, column);
		if(name.equalsIgnoreCase("color")
				 || name.equalsIgnoreCase("altColor")
				 || name.equalsIgnoreCase("textColor")
				 || name.equalsIgnoreCase("lineColor")
				 || name.equalsIgnoreCase("markerColor")
				 || name.equalsIgnoreCase("fillColor")
				 || name.equalsIgnoreCase("shadowColor")
				 || name.equalsIgnoreCase("fillGradientStartColor")
				 || name.equalsIgnoreCase("fillGradientNeutralColor")
				 || name.equalsIgnoreCase("fillGradientEndColor"))
		{
			colorRenderer.setColor(HTMLColors.getInstance().getColor(value.toString()));
			colorRenderer.setBackground(defaultComponent.getBackground());
			return colorRenderer;	
		}
		else if(name.equalsIgnoreCase("lineStyle") || name.equalsIgnoreCase("linePattern"))
		{
			// The value must be a decimal integer string such as "3"; other text makes
			// Integer.valueOf throw NumberFormatException.
			lineRenderer.setLineStyle(Integer.valueOf(value.toString()));
			lineRenderer.setBackground(defaultComponent.getBackground());
			return lineRenderer;
		}
		else if(name.equalsIgnoreCase("markerSymbol"))
		{
			// Markers.getShape maps the symbol name to the shape value that the marker renderer
			// draws.
			markerRenderer.setMarkerSymbol(Markers.getShape(value.toString()));
			markerRenderer.setBackground(defaultComponent.getBackground());
			return markerRenderer;
		}
		else
			return defaultComponent;
	}

	/**
	 * CellEditor class.
	 */
	class CellEditor extends AbstractCellEditor implements TableCellEditor, CellEditorListener
	{
		private static final long serialVersionUID = -7665301227081453171L;
		/**
		 * Delegate chosen by the last getTableCellEditorComponent call; getCellEditorValue
		 * compares against it by identity.
		 */
		private Object currentEditor = null;  
		private DefaultCellEditor defaultEditor = null;
		private DefaultCellEditor markerEditor = null;
		private DefaultCellEditor lineEditor = null;
		private DefaultCellEditor fontFamilyEditor = null;
		private DefaultCellEditor colorEditor = null;
		private SwatchComboBox colorCombo = null;
		private SwatchComboBox markerCombo = null;
	    /**
	     * One chooser serves every opening of the dialog, so it keeps the last colour picked.
	     */
	    JColorChooser colorChooser = new JColorChooser();
	    JDialog colorDialog = null;
		
		public CellEditor()
		{
			super();
			
			// Text Editor
			defaultEditor = new DefaultCellEditor(new JTextField());
			
			// Try to use color swatches first
			colorCombo = new SwatchComboBox(UIUtil.getColors(), 8, 4, null, null, null, Messages.getString("More.txt")); //$NON-NLS-1$
			colorCombo.setRenderer(new SwatchRenderer());
			colorCombo.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Only action events with ID 2 open the dialog. The dialog is modal, so
					// setVisible blocks until it closes, and the chooser's colour then becomes the
					// combo's selection.
					if (e.getID() == 2)
					{
						getColorDialog().setVisible(true);
						colorCombo.setSelectedItem(colorChooser.getColor());
					}
				}
			});
			
			colorCombo.addItemListener(new ItemListener()
			{
				public void itemStateChanged(ItemEvent e)
				{
					// A non-null selection ends the edit at once. The colour and marker delegates
					// are not listened to below, so this call is what makes the table read their
					// value.
					if (colorCombo.getSelectedItem() != null)
						stopCellEditing();
				}
			});
			

			colorEditor = new DefaultCellEditor(colorCombo);
			
			// Fill out the marker symbol combo box
			String[] markerStrings = UIUtil.getMarkers();
			// Marker names become Integer shape values, so the combo holds shapes;
			// getCellEditorValue turns the chosen one back into a name.
			Integer[] markerList = new Integer[markerStrings.length];
			for (int i = 0; i < markerList.length; i++)
			{
				markerList[i] = new Integer(Markers.getShape(markerStrings[i]));
			}

			markerCombo = new SwatchComboBox(markerList, 6, 4, null, null, null);
			markerCombo.setRenderer(new MarkerListCellRenderer());
			markerCombo.addItemListener(new ItemListener()
			{
				public void itemStateChanged(ItemEvent e)
				{
					if (markerCombo.getSelectedItem() != null)
						stopCellEditing();
				}
			});
			markerEditor = new DefaultCellEditor(markerCombo);
			
			// Line Style Editor
			lineEditor = new DefaultCellEditor(new JComboBox());
			((JComboBox)lineEditor.getComponent()).setBackground(java.awt.Color.WHITE);
			((JComboBox)lineEditor.getComponent()).setRenderer(new LineListCellRenderer());
			// Adds pattern numbers from 1 to one below the count, so a count of 5 gives items 1 to
			// 4.
			for (int i = 1; i < SASLinePatterns.getPatternCount(); i++)
				((JComboBox)lineEditor.getComponent()).addItem(new Integer(i));

			// Font Family Editor
			fontFamilyEditor = new DefaultCellEditor(new JComboBox());
			((JComboBox)fontFamilyEditor.getComponent()).setBackground(java.awt.Color.WHITE);
			((JComboBox)fontFamilyEditor.getComponent()).setFont(FontManager.getFont("Arial", Font.PLAIN, 12));
			
			String[] ff = java.awt.GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
			for (int i = 0; i < ff.length; i++)
				((JComboBox)fontFamilyEditor.getComponent()).addItem(ff[i]);

			// These three delegates are listened to. Their stop and cancel events are re-fired
			// as this editor's own, so the table reads the value through getCellEditorValue.
			defaultEditor.addCellEditorListener(this);
			lineEditor.addCellEditorListener(this);
			fontFamilyEditor.addCellEditorListener(this);
		}
		
		public Component getTableCellEditorComponent(JTable table, Object value,
													 boolean isSelected, int row, int column) 
		{
			// Same colour-name list as the renderer, so a row drawn as a swatch is also edited
			// with swatches.
			String name = model.getValueAt(row, 0).toString();
			if(name.equalsIgnoreCase("color")
					|| name.equalsIgnoreCase("altColor")
					|| name.equalsIgnoreCase("textColor")
					|| name.equalsIgnoreCase("lineColor")
					|| name.equalsIgnoreCase("markerColor")
					|| name.equalsIgnoreCase("fillColor")
					|| name.equalsIgnoreCase("shadowColor")
					|| name.equalsIgnoreCase("fillGradientStartColor")
					|| name.equalsIgnoreCase("fillGradientNeutralColor")
					|| name.equalsIgnoreCase("fillGradientEndColor"))
			{
				currentEditor = colorEditor;
				// The combo gets a Color parsed from the stored string; on commit the model's
				// setValueAt turns the selected Color back into a string.
				return colorEditor.getTableCellEditorComponent(table, HTMLColors.getInstance().getColor(value.toString()), isSelected, row, column);	
				
			}
			else if(name.equalsIgnoreCase("markerSymbol"))
			{
				currentEditor = markerEditor;
				// The stored value must be a String symbol name, which is converted to the Integer
				// shape that the combo items hold.
				return markerEditor.getTableCellEditorComponent(table, new Integer(Markers.getShape((String)value)), isSelected, row, column);
			}
			else if(name.equalsIgnoreCase("lineStyle") || name.equalsIgnoreCase("linePattern"))
			{
				currentEditor = lineEditor;
				return lineEditor.getTableCellEditorComponent(table, value, isSelected, row, column);
			}
			else if(name.equalsIgnoreCase("fontFamily"))
			{
				currentEditor = fontFamilyEditor;
				return fontFamilyEditor.getTableCellEditorComponent(table, value, isSelected, row, column);
			}
			else
			{
				currentEditor = defaultEditor;
				return defaultEditor.getTableCellEditorComponent(table, value, isSelected, row, column);
			}
		}
		
		public Object getCellEditorValue()
		{ 
			// Example: if shape value n is chosen, the method returns Markers.getShapeName(n), so
			// the model keeps a name and not a number.
			if(currentEditor == markerEditor) 
			{
				return Markers.getShapeName((Integer)markerEditor.getCellEditorValue());
			}
			if(currentEditor == lineEditor)
			{
				// The pattern number is returned as an Integer, and the model stores its toString,
				// so 3 becomes "3".
				return (Integer)lineEditor.getCellEditorValue();
				
			}
			else if(currentEditor == colorEditor)
			{
				// The model converts a Color with HTMLColors.getColorString and stores any other
				// item by toString.
				Object obj = colorCombo.getSelectedItem();
				return obj;
			}
			else if(currentEditor instanceof DefaultCellEditor) 
			{
				// Reached by the text field and font-family delegates, which give the typed text
				// or the chosen family name.
				return ((DefaultCellEditor)currentEditor).getCellEditorValue();
		    }
			else
				return null;
		}

		private JDialog getColorDialog() 
		{
			if (colorDialog == null) 
			{
			    // Built on first use with no OK or cancel listener; the caller reads the chooser's
			    // colour after setVisible returns.
			    colorDialog = JColorChooser.createDialog(instance,
			                                    			Messages.getString("EditorPanel.46.txt"), //$NON-NLS-1$
								    						true,  //modal
								    						colorChooser,
								    						null,  //OK listener
								    						null); //cancel listener
			}
			return colorDialog;
	    }
	
		/**
		 * Draws each pattern number in the line list as a sample line, reusing one component for
		 * every item.
		 */
		class LineListCellRenderer implements ListCellRenderer
		{
			LineStyleRenderer renderer = new LineStyleRenderer();
			public Component getListCellRendererComponent(JList list,
														  Object value,
														  int index,
														  boolean isSelected,
														  boolean cellHasFocus)
			{
				// A null item is drawn as pattern 1.
				renderer.setLineStyle(value == null ? 1 : ((Integer)value).intValue());
				renderer.setPreferredSize(new Dimension(85, 35));
				return renderer;
			}
		}
		
		/**
		 * Draws each shape in the marker list; each item must be an Integer.
		 */
		class MarkerListCellRenderer implements ListCellRenderer
			{
				MarkerSymbolRenderer renderer = new MarkerSymbolRenderer();
				public Component getListCellRendererComponent(JList list,
															  Object value,
															  int index,
															  boolean isSelected,
															  boolean cellHasFocus)
					{
					renderer.setMarkerSymbol((Integer)value);
					renderer.setPreferredSize(new Dimension(85, 35));
					return renderer;
				}
			}

		public void editingCanceled(ChangeEvent e)
		{
			fireEditingCanceled();
		}
		
		public void editingStopped(ChangeEvent e)
		{
			fireEditingStopped();
		}
	}

	/**
	 * True once any value has been committed since the last setStyleElement.
	 */
	public boolean isModified()
	{
		return model.isModified();
	}
	
	public void addPropertyChangeListener(PropertyChangeListener listener)
	{
		propertyChangeListeners.add(PropertyChangeListener.class, listener);
	}
	
	public void removePropertyChangeListener(PropertyChangeListener listener)
	{
		propertyChangeListeners.remove(PropertyChangeListener.class, listener);
	}
	
	private void firePropertyChangeEvent()
	{
		// The event carries only the name "MODIFIED", with no old or new value, and every listener
		// receives the same event object.
		PropertyChangeEvent event = new PropertyChangeEvent(this, "MODIFIED", null, null);
		EventListener[] arr = propertyChangeListeners.getListeners(PropertyChangeListener.class);
		for (int i = 0; i < arr.length; i++)
			((PropertyChangeListener)arr[i]).propertyChange(event);
	}
}
