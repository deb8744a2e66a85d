/*
 * Swing panel that shows an AttributesTable as a read-only, three-column table and lets the user
 * add and remove entries. The panel is itself the TableModel of its JTable, so rows are read
 * directly from the AttributesTable each time the table asks. The add button opens a modal dialog
 * with a value field, a style-reference combo and a type combo, and OK passes these to newEntry.
 * Both add and remove end with fireTableModelChanged so the JTable reloads. Child widgets are
 * built by getter methods that create the widget on the first call and return the cached one
 * afterwards. showDialog hosts the panel in its own dialog with a Close button.
 */
package com.ralnoro.graphics.styles.ui;

import com.ralnoro.graphics.styles.AttributesTable;
import com.ralnoro.graphics.styles.ContextNames;
import com.ralnoro.graphics.util.FontManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * Table model listeners are stored in the listenerList inherited from JComponent, not in a field
 * of this class.
 */
public class AttributesTablePanel extends JPanel implements TableModel {

	private static final long serialVersionUID = -2421991645529197938L;
	private JScrollPane jScrollPane = null;
	private JTable jTable = null;
	private JToolBar jToolBar = null;
	private JButton jButton = null;
	private JButton jButton1 = null;
	private AttributesTable attributesTable = null;
	private JDialog jDialog = null;
	private JPanel jContentPane = null;
	private JPanel jPanel = null;
	private JLabel jLabel = null;
	private JTextField jTextField = null;
	private JPanel jPanel1 = null;
	private JPanel jPanel2 = null;
	private JLabel jLabel1 = null;
	private JComboBox jComboBox = null;
	private JPanel jPanel3 = null;
	private JPanel jPanel4 = null;
	private JButton jButton3 = null;
	private JButton jButton4 = null;
	private JDialog jDialog1 = null;
	private JPanel jContentPane1 = null;
	private JPanel jPanel5 = null;
	private JButton jButton5 = null;
	private StyleElementEditorPanel styleElementEditorPanel = null;
	private JDialog jDialog2 = null;
	private JPanel jContentPane2 = null;
	private JLabel jLabel2 = null;
	private JComboBox jComboBox1 = null;
	private JPanel jPanel6 = null;
	private JButton jButton2 = null;
	/**
	 * This is the default constructor
	 */
	public AttributesTablePanel() {
		// A new table named "Default" is used when no table is supplied.
		this(new AttributesTable("Default"));
	}
	
	public AttributesTablePanel(AttributesTable table) {
		super();
		this.attributesTable = table;
		// A null argument is replaced so that the model methods can always call attributesTable.
		if (this.attributesTable == null)
			this.attributesTable = new AttributesTable("Default");
		initialize();
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		this.setLayout(new BorderLayout());
		this.setSize(595, 363);
		this.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		this.add(getJScrollPane(), BorderLayout.CENTER);
		// The vertical toolbar with the add and remove buttons sits to the right of the table.
		this.add(getJToolBar(), BorderLayout.EAST);

	}

	/**
	 * This method initializes jScrollPane	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
			jScrollPane.setViewportView(getJTable());
		}
		return jScrollPane;
	}

	/**
	 * This method initializes jTable	
	 * 	
	 * @return javax.swing.JTable	
	 */
	private JTable getJTable() {
		if (jTable == null) {
			jTable = new JTable();
			// Because the panel is the model, the JTable calls getRowCount and getValueAt here,
			// which read attributesTable on every refresh.
			jTable.setModel(this);
			jTable.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
				public void valueChanged(ListSelectionEvent e) {
					// getSelectedRow is -1 when nothing is selected, so the remove button is
					// enabled only while a row is selected.
					boolean isSelection = jTable.getSelectedRow()>=0;
					getJButton1().setEnabled(isSelection);
				}
			});
		}
		return jTable;
	}

	/**
	 * This method initializes jToolBar	
	 * 	
	 * @return javax.swing.JToolBar	
	 */
	private JToolBar getJToolBar() {
		if (jToolBar == null) {
			jToolBar = new JToolBar();
			jToolBar.setFloatable(false);
			jToolBar.setOrientation(JToolBar.VERTICAL);
			jToolBar.add(getJButton());
			jToolBar.add(getJButton1());
		}
		return jToolBar;
	}

	/**
	 * This method initializes jButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButton() {
		if (jButton == null) {
			jButton = new JButton();
			jButton.setIcon(new ImageIcon(getClass().getResource("/com/ralnoro/graphics/styles/ui/Add.gif")));
			jButton.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					// The dialog is cached and reused, so its fields are reset each time it is
					// opened.
					getJTextField().setText("");

					
					// This reference is preselected on every open; because the combo is editable,
					// the user can still type another name.
					getJComboBox().setSelectedItem("GraphDataStyleDefault");
					
					// The dialog is modal, so this call returns only after OK or Cancel hides it.
					getJDialog().setVisible(true);
				}
			});
		}
		return jButton;
	}

	/**
	 * This method initializes jButton1	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButton1() {
		if (jButton1 == null) {
			jButton1 = new JButton();
			jButton1.setIcon(new ImageIcon(getClass().getResource("/com/ralnoro/graphics/styles/ui/XmarkRed.gif")));
			jButton1.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					// The entry is removed by its value and type, not by row index; both are read
					// from the selected row.
					String value = (String)getValueAt(jTable.getSelectedRow(), 0);
					int type = attributesTable.getTypeAt(jTable.getSelectedRow());
					attributesTable.removeEntry(value, type);
					fireTableModelChanged();
				}
			});
			jButton1.setEnabled(false);
		}
		return jButton1;
	}
	
	public void showDialog(Frame parent) {
		// The panel goes into the CENTER of the dialog's content pane, beside the Close row at
		// SOUTH.
		getJContentPane2().add(BorderLayout.CENTER, this);
		// The parent is used only when the dialog is first created; later calls reuse that dialog
		// and ignore the argument.
		getJDialog2(parent).setVisible(true);
	}

	@Override
	public void addTableModelListener(TableModelListener l) {
		listenerList.add(TableModelListener.class, l);
	}

	@Override
	public Class getColumnClass(int columnIndex) {
		return String.class;
	}

	@Override
	public int getColumnCount() {
		return 3;
	}

	@Override
	public String getColumnName(int columnIndex) {
		// An index other than 0-2 returns null.
		String rc = null;
		switch (columnIndex) {
		case 0:
			rc = "Value";
			break;
		case 1:
			rc = "Style Reference";
			break;
		case 2:
			rc = "Type";
			break;
		}
		return rc;
	}

	@Override
	public int getRowCount() {
		return attributesTable.getNumberEntries();
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		String rc = null;
		// Value and type are fetched for each cell request, whatever column is asked for.
		String value = attributesTable.getValueAt(rowIndex);
		int type = attributesTable.getTypeAt(rowIndex);
		
		switch (columnIndex) {
		case 0:
			rc = value;
			break;
		case 1:
			// The style reference is looked up by the pair of value and type, so the same value
			// can carry different references for different types.
			rc = attributesTable.getStyleReference(value, type);
			break;
		case 2:
			// Codes 0-2 map to the same labels, in the same order, as the items in jComboBox1.
			// Because a new entry stores the selected index, choosing "Column Name" stores 1, and
			// 1 is displayed here as "Column Name". Any other code shows null.
			switch (type) {
			case 0:
				rc = "Any";
				break;
			case 1:
				rc = "Column Name";
				break;
			case 2:
				rc = "Group Value";
				break;
			}
		}
		return rc;
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// Every cell is read-only, and setValueAt ignores its input; changes are made only through
		// the add dialog and the remove button.
		return false;
	}

	@Override
	public void removeTableModelListener(TableModelListener l) {
		listenerList.remove(TableModelListener.class, l);
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		
	}
	
	/**
	 * A TableModelEvent built from the source alone tells the JTable that all rows may have
	 * changed, so it re-reads the row count and the cells.
	 */
	private void fireTableModelChanged() {

		EventListener[] list = listenerList.getListeners(TableModelListener.class);
		TableModelEvent evt = new TableModelEvent(this);
		for (int i=0;i<list.length;i++) {
			((TableModelListener)list[i]).tableChanged(evt);
		}
	}
	
	/**
	 * Walks up the parents of c and returns the first Frame found, or null when there is none.
	 */
	private Frame getParentFrame(Component c) {
		Frame parentFrame = null;
		super.addNotify();
		while ((c = c.getParent()) != null) {
			if (c instanceof Frame) {
				parentFrame = (Frame)c;
				break;
			} 
		}
		return parentFrame;
	}

	/**
	 * This method initializes jDialog	
	 * 	
	 * @return javax.swing.JDialog
	 */
	private JDialog getJDialog() {
		if (jDialog == null) {
			// The owner is the nearest Frame ancestor of the add button at the time of the first
			// open, or null if there is none.
			jDialog = new JDialog(getParentFrame(jButton));
			jDialog.setSize(292, 191);
			jDialog.setModal(true);
			jDialog.setTitle("Add an entry to the attributes table");
			jDialog.setContentPane(getJContentPane());
			// The dialog is placed relative to the add button.
			jDialog.setLocationRelativeTo(getJButton());
		}
		return jDialog;
	}

	/**
	 * This method initializes jContentPane	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.add(getJPanel(), BorderLayout.NORTH);
			jContentPane.add(getJPanel1(), BorderLayout.CENTER);
			jContentPane.add(getJPanel4(), BorderLayout.SOUTH);
		}
		return jContentPane;
	}

	/**
	 * This method initializes jPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel() {
		if (jPanel == null) {
			FlowLayout flowLayout = new FlowLayout();
			flowLayout.setAlignment(FlowLayout.LEFT);
			jLabel = new JLabel();
			jLabel.setText("Value:");
			jLabel.setFont(FontManager.getFont("Arial", Font.PLAIN, 12));
			jPanel = new JPanel();
			jPanel.setLayout(flowLayout);
			jPanel.add(jLabel, null);
			jPanel.add(getJTextField(), null);
		}
		return jPanel;
	}

	/**
	 * This method initializes jTextField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getJTextField() {
		if (jTextField == null) {
			jTextField = new JTextField();
			jTextField.setColumns(20);
		}
		return jTextField;
	}

	/**
	 * This method initializes jPanel1	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel1() {
		if (jPanel1 == null) {
			jPanel1 = new JPanel();
			jPanel1.setLayout(new BorderLayout());
			// A 5-pixel empty margin surrounds a titled "Style" border, which groups the reference
			// and type rows.
			jPanel1.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5,5,5,5), BorderFactory.createTitledBorder(null, "Style", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, FontManager.getFont("Arial", Font.PLAIN, 12), new Color(51, 51, 51))));
			jPanel1.add(getJPanel2(), BorderLayout.NORTH);
			jPanel1.add(getJPanel3(), BorderLayout.SOUTH);
		}
		return jPanel1;
	}

	/**
	 * This method initializes jPanel2	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel2() {
		if (jPanel2 == null) {
			jLabel1 = new JLabel();
			jLabel1.setText("Reference: ");
			jLabel1.setFont(FontManager.getFont("Arial", Font.PLAIN, 12));
			jPanel2 = new JPanel();
			jPanel2.setLayout(new BorderLayout());
			jPanel2.add(jLabel1, BorderLayout.WEST);
			jPanel2.add(getJComboBox(), BorderLayout.CENTER);
		}
		return jPanel2;
	}

	/**
	 * This method initializes jComboBox	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	private JComboBox getJComboBox() {
		if (jComboBox == null) {
			jComboBox = new JComboBox();
			for (int i=0;i<ContextNames.allContexts.length;i++)
				jComboBox.addItem(ContextNames.allContexts[i]);
			// Editable so that a reference outside the list can be typed; the OK handler reads
			// getSelectedItem as text.
			jComboBox.setEditable(true);
			jComboBox.setFont(FontManager.getFont("Arial", Font.PLAIN, 12));
		}
		return jComboBox;
	}

	/**
	 * This method initializes jPanel3	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel3() {
		if (jPanel3 == null) {
			jLabel2 = new JLabel();
			jLabel2.setText("Type: ");
			jLabel2.setFont(FontManager.getFont("Arial", Font.PLAIN, 12));
			jPanel3 = new JPanel();
			jPanel3.setLayout(new BorderLayout());
			jPanel3.add(jLabel2, BorderLayout.WEST);
			jPanel3.add(getJComboBox1(), BorderLayout.CENTER);
		}
		return jPanel3;
	}

	/**
	 * This method initializes jPanel4	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel4() {
		if (jPanel4 == null) {
			FlowLayout flowLayout1 = new FlowLayout();
			flowLayout1.setAlignment(FlowLayout.RIGHT);
			jPanel4 = new JPanel();
			jPanel4.setLayout(flowLayout1);
			jPanel4.add(getJButton3(), null);
			jPanel4.add(getJButton4(), null);
		}
		return jPanel4;
	}

	/**
	 * This method initializes jButton3	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButton3() {
		if (jButton3 == null) {
			jButton3 = new JButton();
			jButton3.setText("OK");
			jButton3.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					// Surrounding spaces are dropped, and a blank value closes the dialog without
					// adding an entry or firing an event.
					String value = getJTextField().getText().trim();
					if (value == null || value.length()==0) {
						getJDialog().setVisible(false);
						return;
					}
					// The type is the index of the type combo (0-2), which getValueAt decodes back
					// into its label. The combo fields are read directly here; they are already
					// built because the dialog's content was created before it was shown.
					attributesTable.newEntry(value, jComboBox1.getSelectedIndex(), jComboBox.getSelectedItem().toString());
					getJDialog().setVisible(false);
					// Listeners are notified only after the dialog has closed and the entry
					// exists.
					fireTableModelChanged();
				}
			});
			jButton3.setFont(FontManager.getFont("Arial", Font.PLAIN, 12));
		}
		return jButton3;
	}

	/**
	 * This method initializes jButton4	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButton4() {
		if (jButton4 == null) {
			jButton4 = new JButton();
			jButton4.setText("Cancel");
			jButton4.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					// Cancel only hides the dialog; the next open through the add button clears
					// the value field again.
					getJDialog().setVisible(false);
				}
			});
			jButton4.setFont(FontManager.getFont("Arial", Font.PLAIN, 12));
		}
		return jButton4;
	}

	/**
	 * This method initializes jDialog1	
	 * 	
	 * @return javax.swing.JDialog	
	 */
	private JDialog getJDialog1() {
		if (jDialog1 == null) {
			// Gets its owner the same way as the add dialog, from the add button's Frame ancestor.
			jDialog1 = new JDialog(getParentFrame(jButton));
			jDialog1.setSize(300, 300);
			jDialog1.setModal(true);
			jDialog1.setContentPane(getJContentPane1());
			jDialog1.setLocationRelativeTo(getJButton());
		}
		return jDialog1;
	}

	/**
	 * This method initializes jContentPane1	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJContentPane1() {
		if (jContentPane1 == null) {
			jContentPane1 = new JPanel();
			jContentPane1.setLayout(new BorderLayout());
			jContentPane1.add(getJPanel5(), BorderLayout.SOUTH);
			// The style element editor fills the centre, and the OK row sits at the bottom.
			jContentPane1.add(getStyleElementEditorPanel(), BorderLayout.CENTER);
		}
		return jContentPane1;
	}

	/**
	 * This method initializes jPanel5	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel5() {
		if (jPanel5 == null) {
			FlowLayout flowLayout2 = new FlowLayout();
			flowLayout2.setAlignment(FlowLayout.RIGHT);
			jPanel5 = new JPanel();
			jPanel5.setLayout(flowLayout2);
			jPanel5.add(getJButton5(), null);
		}
		return jPanel5;
	}

	/**
	 * This method initializes jButton5	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButton5() {
		if (jButton5 == null) {
			jButton5 = new JButton();
			jButton5.setText("OK");
			jButton5.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					// OK only hides this dialog; nothing is read back from the editor panel here.
					getJDialog1().setVisible(false);
				}
			});
		}
		return jButton5;
	}

	/**
	 * This method initializes styleElementEditorPanel	
	 * 	
	 * @return com.ralnoro.graphics.styles.ui.StyleElementEditorPanel	
	 */
	private StyleElementEditorPanel getStyleElementEditorPanel() {
		if (styleElementEditorPanel == null) {
			styleElementEditorPanel = new StyleElementEditorPanel();
		}
		return styleElementEditorPanel;
	}

	/**
	 * This method initializes jDialog2	
	 * 	
	 * @return javax.swing.JDialog	
	 */
	private JDialog getJDialog2(Frame parent) {
		if (jDialog2 == null) {
			jDialog2 = new JDialog(parent);
			jDialog2.setSize(636, 381);
			jDialog2.setContentPane(getJContentPane2());
		}
		return jDialog2;
	}

	/**
	 * This method initializes jContentPane2	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJContentPane2() {
		if (jContentPane2 == null) {
			jContentPane2 = new JPanel();
			jContentPane2.setLayout(new BorderLayout());
			// Only the Close row is added here; showDialog supplies the table panel for the
			// centre.
			jContentPane2.add(getJPanel6(), BorderLayout.SOUTH);
		}
		return jContentPane2;
	}

	/**
	 * This method initializes jComboBox1	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	private JComboBox getJComboBox1() {
		if (jComboBox1 == null) {
			jComboBox1 = new JComboBox();
			// The order of these items sets the type codes 0, 1 and 2 that newEntry receives and
			// getValueAt decodes.
			jComboBox1.addItem("Any");
			jComboBox1.addItem("Column Name");
			jComboBox1.addItem("Group Value");
			jComboBox1.setFont(FontManager.getFont("Arial", Font.PLAIN, 12));
			jComboBox1.setBackground(Color.white);
		}
		return jComboBox1;
	}

	/**
	 * This method initializes jPanel6	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel6() {
		if (jPanel6 == null) {
			FlowLayout flowLayout3 = new FlowLayout();
			flowLayout3.setAlignment(FlowLayout.RIGHT);
			jPanel6 = new JPanel();
			jPanel6.setLayout(flowLayout3);
			jPanel6.add(getJButton2(), null);
		}
		return jPanel6;
	}

	/**
	 * This method initializes jButton2	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButton2() {
		if (jButton2 == null) {
			jButton2 = new JButton();
			jButton2.setText("Close");
			jButton2.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					// The dialog already exists whenever Close can be clicked, so the null parent
					// is never used to create one.
					getJDialog2(null).setVisible(false);
				}
			});
			jButton2.setFont(FontManager.getFont("Arial", Font.PLAIN, 12));
		}
		return jButton2;
	}
}
