package com.ralnoro.graphics.styles.ui;

import com.ralnoro.graphics.silk.util.ResourceLoader;
import com.ralnoro.graphics.styles.Style;
import com.ralnoro.graphics.styles.StyleCollection;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JPanel;

public class StylePreviewPanel extends JPanel implements PropertyChangeListener
{
	private static final long serialVersionUID = -4549874398039227118L;
	private JPanel jPanel = null;
	private StyleSelectorCombo styleSelectorCombo = null;
	private JPanel jPanel1 = null;
	private JButton jButton = null;
	
	private DefaultStylePreview defaultStylePreview = null;
	private GraphStyleEditorDialog dialog = null;
	private StyleCollection styles = null; //@jve:decl-index=0:
	private boolean allowEdit = true;
	ResourceBundle rb = ResourceLoader.loadBundle("com.ralnoro.graphics.silk.ui.silk_ui_NLS");
	
	public StylePreviewPanel()
	{
		this(new StyleCollection(true));
	}

	public StylePreviewPanel(StyleCollection styleCollection)
	{
		this(styleCollection, true);
	}
	
	/**
	 * Registers as a change listener on the collection. propertyChange then keeps the combo and
	 * preview on the collection's current style.
	 */
	public StylePreviewPanel(StyleCollection styleCollection, boolean allowStyleEditing) 
	{
		super();
		allowEdit = allowStyleEditing;
		styles = styleCollection;
		styles.addChangeListener(this);
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() 
	{
		this.setLayout(new BorderLayout());
		this.setSize(208, 231);
		this.add(getJPanel(), BorderLayout.NORTH);
		
		// The edit-style button row exists only when editing is allowed.
		if(allowEdit)
		   this.add(getJPanel1(), BorderLayout.SOUTH);	 //the edit style button is only displayed if allowEdit==true
		
		// The preview must exist before the selection is set, because the combo's item listener
		// writes straight to defaultStylePreview.
		this.add(getDefaultStylePreview(), BorderLayout.CENTER);
		styleSelectorCombo.setSelectedItem(styles.getCurrentStyle()); //default the current style is selected
		defaultStylePreview.setStyle(styles.getCurrentStyle());		 
	}

	public void reload()
	{
		styleSelectorCombo.setSelectedItem(styles.getCurrentStyle());
		defaultStylePreview.setStyle(styles.getCurrentStyle());
	}
	
	/**
	 * This method initializes jPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel() 
	{
		if (jPanel == null) 
		{
			jPanel = new JPanel();
			// FlowLayout(2) is FlowLayout.RIGHT. The button row below uses 1, which is CENTER.
			jPanel.setLayout(new FlowLayout(2));
			jPanel.add(getStyleSelectorCombo(), null);
		}
		return jPanel;
	}

	/**
	 * This method initializes styleSelectorCombo	
	 * 	
	 * @return StyleSelectorCombo	
	 */
	public StyleSelectorCombo getStyleSelectorCombo() 
	{
		if (styleSelectorCombo == null) 
		{
			styleSelectorCombo = new StyleSelectorCombo(styles);
 			// Any selection change, including programmatic ones from reload and propertyChange, is
 			// pushed to the preview.
 			styleSelectorCombo.addItemListener(new ItemListener()
			{
				public void itemStateChanged(ItemEvent e)
				{
					defaultStylePreview.setStyle((Style)styleSelectorCombo.getSelectedItem());
				}
			});
		}
		return styleSelectorCombo;
	}

	/**
	 * This method initializes jPanel1	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel1() 
	{
		if (jPanel1 == null) 
		{
			jPanel1 = new JPanel();
			jPanel1.setLayout(new FlowLayout(1));
			jPanel1.add(getJButton());
		}
		return jPanel1;
	}

	/**
	 * This method initializes jButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButton() 
	{
		if (jButton == null) 
		{
			jButton = new JButton();
			jButton.setText(ResourceLoader.getResourceString( rb, "GraphPanel.Edit_Style.txt", "Edit Style..."));
			jButton.addActionListener(new ActionListener()
			{

				public void actionPerformed(ActionEvent e)
				{
					// Opens the editor on the combo's style. Once setVisible returns, the combo
					// takes the editor's selection and the preview shows the collection's current
					// style.
					getStyleEditor().setSelectedStyle(styleSelectorCombo.getSelectedStyle());
					getStyleEditor().setVisible(true);
					styleSelectorCombo.setSelectedItem(getStyleEditor().getSelectedStyle());
					defaultStylePreview.setStyle(styles.getCurrentStyle());
				}
			});
		}
		return jButton;
	}
	
	public GraphStyleEditorDialog getStyleEditor()
	{
		if(dialog == null)
		{
			// Created once and reused. The parent is the nearest enclosing Dialog, else the nearest
			// Frame, or null when there is neither.
			Dialog parentDialog = getParentDialog(this);
			if (parentDialog != null)
				dialog = new GraphStyleEditorDialog(styles, parentDialog);
			else
				dialog = new GraphStyleEditorDialog(styles, getParentFrame(this));
		}
		return dialog;
	}
	
	/**
	 * A utility method to find the parent Frame of a Component.
	 * @param component - the Component in question
	 * @return - the parent Frame
	 */
	public static Frame getParentFrame(Component component)
	{
		// The search starts at the parent, so the component itself is never returned even when it
		// is a Frame.
		Container parent = component.getParent();
		while (parent != null)
		{
			if (parent instanceof Frame)
				return (Frame)parent;
			else
				parent = parent.getParent();
		}
		return null;
	}

	/**
	 * A utility method to find the parent Dialog of a Component.
	 * @param component - the Component in question
	 * @return - the parent Dialog
	 */
	public static Dialog getParentDialog(Component component)
	{
		Container parent = component.getParent();
		while (parent != null)
		{
			if (parent instanceof Dialog)
				return (Dialog)parent;
			else
				parent = parent.getParent();
		}
		return null;
	}
	
	/**
	 * This method initializes defaultStylePreview	
	 * 	
	 * @return DefaultStylePreview	
	 */
	private DefaultStylePreview getDefaultStylePreview() 
	{
		if (defaultStylePreview == null) 
		{
			defaultStylePreview = new DefaultStylePreview();
			defaultStylePreview.setRampPreviewVisible(false);
		}
		return defaultStylePreview;
	}

	public void propertyChange(PropertyChangeEvent evt)
	{
		// Only currentStyleChanged is acted on. Every other property name is ignored.
		if ("currentStyleChanged".equals(evt.getPropertyName()))
		{
			styleSelectorCombo.setSelectedItem(styles.getCurrentStyle());
			defaultStylePreview.setStyle(styles.getCurrentStyle());
		}
	}

}  //  @jve:decl-index=0:visual-constraint="10,9"
