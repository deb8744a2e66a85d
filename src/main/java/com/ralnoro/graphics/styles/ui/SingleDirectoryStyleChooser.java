/*
 * A Swing component that shows the files of one directory as rendered style previews and lets the
 * user pick one or type a new name, inside a modal dialog for opening or saving. showDialog builds
 * the dialog and rescans the directory. It then blocks until a button or a window close hides the
 * dialog, and returns returnValue. The list, the name field and the accept button share
 * selectedFile. Picking a list entry sets it and copies the name into the field, while typing
 * clears it, so getSelectedXMLFile and getSelectedSASFile build their paths from the typed text
 * instead. Parsed styles are cached in loadedStyles by their source file, so a cached file is not
 * parsed again on repaint.
 */
package com.ralnoro.graphics.styles.ui;

import com.ralnoro.graphics.styles.PredefinedStyles;
import com.ralnoro.graphics.styles.Style;
import com.ralnoro.graphics.styles.StyleCollection;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;

public class SingleDirectoryStyleChooser extends JComponent {

	private static final long serialVersionUID = 1L;

	public final static int OPEN_DIALOG = 0;

	public final static int SAVE_DIALOG = 1;

	public final static int CANCEL_OPTION = 1;

	public final static int APPROVE_OPTION = 0;

	public final static int ERROR_OPTION = -1;

	private JLabel filenameLabel = null;

	private int dialogType = OPEN_DIALOG;

	private JDialog dialog = null;

	/**
	 * Holds ERROR_OPTION until a button or a window close sets it; showDialog resets it before
	 * each showing.
	 */
	private int returnValue = ERROR_OPTION;

	private File directory = null;

	private JPanel centerPane = null;

	private JPanel southPane = null;

	private JList styleList = null;

	private JPanel fileNamePane = null;

	private JPanel buttonPane = null;

	private JTextField nameTextField = null;

	private JButton cancelButton = null;

	private JButton acceptButton = null;

	private FileFilter filter = null;

    /**
     * Null when the name was typed rather than picked from the list.
     */
    private File selectedFile = null;
    
    /**
     * One preview component shared by every list cell, created lazily on first paint.
     */
    private DefaultHistogramPreview renderer = null;
    
    /**
     * Cache of parsed styles keyed by the File each came from, filled by the cell renderer.
     */
    private StyleCollection loadedStyles = new StyleCollection();
    
    private JPanel rendererWrapper = null;

	public SingleDirectoryStyleChooser() {
		init();
	}

	/**
	 * The directory may be null; rescanCurrentDirectory then skips the scan and the list stays
	 * empty.
	 */
	public SingleDirectoryStyleChooser(File directory) {
		this.directory = directory;
		init();
	}

	public void setFileFilter(FileFilter filter) {
		this.filter = filter;
		rescanCurrentDirectory();
	}

	private void init() {
		// Set before rescanCurrentDirectory runs, because the scan's filter calls filter.accept
		// for every entry.
		this.filter = new AcceptAllFileFilter();
		
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
		add(getCenterPane(), BorderLayout.CENTER);
		add(getSouthPane(), BorderLayout.SOUTH);

		rescanCurrentDirectory();
	}

	private JPanel getCenterPane() {
		if (centerPane == null) {
			centerPane = new JPanel(new BorderLayout());

			JScrollPane scroll = new JScrollPane(getFileList());
			scroll.setPreferredSize(new Dimension(425, 175));
			centerPane.add(scroll, BorderLayout.CENTER);
		}
		return centerPane;
	}

	private JList getFileList() {
		if (styleList == null) {
			styleList = new JList();
			styleList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			// With VERTICAL_WRAP and a visible row count of -1, cells fill as many rows as fit the
			// viewport height and then wrap into further columns.
			styleList.setLayoutOrientation(JList.VERTICAL_WRAP);
			styleList.setVisibleRowCount(-1);

			styleList.addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					// The name text is replaced with the selected file's name first, so the accept
					// button follows the name the selection gives.
					selectedFile = (File) styleList.getSelectedValue();
					if (selectedFile != null) {
						// Show the file name without its extension, if it has one
						int dot = selectedFile.getName().lastIndexOf('.');
						getNameTextField()
								.setText(
										dot >= 0 ? selectedFile.getName().substring(
												0,
												dot) : selectedFile.getName());
					}
					// When the selection is cleared, selectedFile is null and the field keeps its
					// text, so the button still tracks that text.
					getAcceptButton().setEnabled(
							getNameTextField().getText().trim().length() > 0);
				}
			});
			styleList.setCellRenderer(new ListCellRenderer() {
				public Component getListCellRendererComponent(JList list,
						Object value, int index, boolean isSelected,
						boolean cellHasFocus) {
					// JList paints each cell by stamping the returned component, so this one
					// wrapper and preview serve every row and are only restyled per cell.
					if (renderer == null) {
						renderer = new DefaultHistogramPreview();
						renderer.setUseStyleNameAsTitle(true);
						renderer.setPreferredSize(new Dimension(200, 100));

						rendererWrapper = new JPanel(new BorderLayout());
						rendererWrapper.setOpaque(true);
						rendererWrapper.setBackground(Color.white);
						Border outsideBorder = BorderFactory
								.createEmptyBorder(3, 3, 3, 3);
						Border insideBorder = BorderFactory
								.createLineBorder(Color.black);
						rendererWrapper.setBorder(BorderFactory
								.createCompoundBorder(outsideBorder,
										insideBorder));

						rendererWrapper.add(renderer, BorderLayout.CENTER);
					}
					
					// The cache is looked up by the File value, so each repaint of an already
					// parsed file skips reading it.
					Style s = loadedStyles.getStyleForSource(value);
					if(s == null) {
						try {
							// If the file cannot be opened, the cell falls back to a plain label
							// with the file name and nothing is cached, so the read is tried again
							// on the next paint.
							s = Style.getStyle(new FileInputStream((File) value));
							loadedStyles.addStyle(s, value);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
							return new JLabel(((File) value).getName());
						}
					}
					renderer.setStyle(s);
					return rendererWrapper;
				}
			});
		}

		return styleList;
	}

	private JPanel getSouthPane() {
		if (southPane == null) {
			southPane = new JPanel(new BorderLayout());

			southPane.add(getFileNamePane(), BorderLayout.NORTH);
			southPane.add(getButtonPane(), BorderLayout.SOUTH);
		}
		return southPane;
	}

	private JPanel getFileNamePane() {
		if (fileNamePane == null) {
			fileNamePane = new JPanel(new BorderLayout());
			fileNamePane.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));

			filenameLabel = new JLabel(Messages.getString("FileName.txt")); //$NON-NLS-1$

			fileNamePane.add(filenameLabel, BorderLayout.WEST);
			fileNamePane.add(getNameTextField(), BorderLayout.CENTER);
		}
		return fileNamePane;
	}

	private JTextField getNameTextField() {
		if (nameTextField == null) {
			nameTextField = new JTextField();
			nameTextField.addKeyListener(new KeyAdapter() {
				public void keyReleased(KeyEvent e) {
					// Any key release detaches the name from the listed file, so the selected-file
					// getters build the path from the typed text.
					selectedFile = null;

					boolean b = nameTextField.getText().trim().length() > 0;
					getAcceptButton().setEnabled(b);
				}
			});
		}
		nameTextField.requestFocus();
		return nameTextField;
	}

	private JPanel getButtonPane() {
		if (buttonPane == null) {
			buttonPane = new JPanel(new FlowLayout(FlowLayout.RIGHT));

			buttonPane.add(getAcceptButton());
			buttonPane.add(getCancelButton());
		}

		return buttonPane;
	}

	private JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton(Messages.getString("Cancel.txt")); //$NON-NLS-1$
			cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					returnValue = CANCEL_OPTION;
					if (dialog != null) {
						dialog.setVisible(false);
					}
				}
			});
		}
		return cancelButton;
	}

	private JButton getAcceptButton() {
		if (acceptButton == null) {
			acceptButton = new JButton();
			// Stays disabled until the name field holds non-blank text.
			acceptButton.setEnabled(false);
			// init builds this button while dialogType is still OPEN_DIALOG, so createDialog sets
			// the label again for the current type.
			if (dialogType == OPEN_DIALOG) {
				acceptButton.setText(Messages.getString("Open.txt")); //$NON-NLS-1$
			} else if (dialogType == SAVE_DIALOG) {
				acceptButton.setText(Messages.getString("Save.txt")); //$NON-NLS-1$
			}
			acceptButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					returnValue = APPROVE_OPTION;
					// A predefined style name is refused: a message is shown, the field is cleared
					// and the button disabled, and the dialog stays open.
					if (!PredefinedStyles.isPredefinedStyle(nameTextField
							.getText().trim())) {
						if (dialog != null){
							dialog.setVisible(false);
						}
					} else {
						// PredefinedStyle message
						JOptionPane.showMessageDialog(acceptButton, Messages.getString("predefinedStyleName.txt"));
						nameTextField.setText("");
						nameTextField.requestFocus();
						acceptButton.setEnabled(false);	
					}
				}
			});
		}
		return acceptButton;
	}

	public int showOpenDialog(Component parent) throws HeadlessException {
		this.setDialogType(OPEN_DIALOG);
		return showDialog(parent);
	}

	public int showSaveDialog(Component parent) throws HeadlessException {
		this.setDialogType(SAVE_DIALOG);
		return showDialog(parent);
	}

	public void setDialogType(int dialogType) {
		// An unchanged type returns before validation, so setting the current type never throws.
		if (this.dialogType == dialogType) {
			return;
		}
		if (dialogType != OPEN_DIALOG && dialogType != SAVE_DIALOG) {
			throw new IllegalArgumentException("Incorrect Dialog Type: "
					+ dialogType);
		}
		this.dialogType = dialogType;
	}

	public String getDialogTitle() {
		if (dialogType == OPEN_DIALOG) {
			return Messages.getString("OpenStyle.txt"); //$NON-NLS-1$
		} else if (dialogType == SAVE_DIALOG) {
			return Messages.getString("SaveStyle.txt"); //$NON-NLS-1$
		} else {
			return ""; //$NON-NLS-1$
		}
	}

	public int showDialog(Component parent) throws HeadlessException {
		dialog = createDialog(parent);
		dialog.addWindowListener(new WindowAdapter() {

			// Clears the name on every opening, so the chooser does not show text from an earlier
			// use.
			public void windowOpened(WindowEvent e) {
				if (nameTextField != null) {
					nameTextField.setText(""); //$NON-NLS-1$
					getAcceptButton().setEnabled(false);
					nameTextField.requestFocus();
				}
			}

			public void windowClosing(WindowEvent e) {
				returnValue = SingleDirectoryStyleChooser.CANCEL_OPTION;
			}

		});
		// Reset so that a dialog hidden without a button or a window close reports ERROR_OPTION.
		returnValue = ERROR_OPTION;

		rescanCurrentDirectory();

		// The dialog is modal, so this call blocks until cancel, a successful accept or a window
		// close hides it.
		dialog.setVisible(true);
		dialog.dispose();
		dialog = null;

		return returnValue;
	}

	protected void rescanCurrentDirectory() {
		if (directory != null && directory.exists()) {
			// Only entries the current filter accepts are listed; with the default filter that is
			// every entry, subdirectories included.
			getFileList().setListData(directory.listFiles(new java.io.FileFilter() {
				public boolean accept(File pathname) {
					return filter.accept(pathname);
				}
			}));
		}
	}

	static Window getWindowForComponent(Component parentComponent)
			throws HeadlessException {
		// A null parent uses the shared root frame from JOptionPane.
		if (parentComponent == null)
			return JOptionPane.getRootFrame();
		if (parentComponent instanceof Frame || parentComponent instanceof Dialog)
			return (Window) parentComponent;
		// Walks up the parent chain until it reaches a Frame or Dialog, or reaches null and so
		// gets the root frame.
		return getWindowForComponent(parentComponent.getParent());
	}

	protected JDialog createDialog(Component parent) throws HeadlessException {
		String title = getDialogTitle();

		JDialog dialog;

		Window window = getWindowForComponent(parent);
		// getWindowForComponent only returns a Frame or a Dialog, so the else branch always
		// receives a Dialog.
		if (window instanceof Frame) {
			dialog = new JDialog((Frame) window, title, true);
		} else {
			dialog = new JDialog((Dialog) window, title, true);
		}
		
		if(dialogType == OPEN_DIALOG) {
			getAcceptButton().setText(Messages.getString("Open.txt")); //$NON-NLS-1$
		} else if(dialogType == SAVE_DIALOG) {
			getAcceptButton().setText(Messages.getString("Save.txt")); //$NON-NLS-1$
		}
		
		dialog.setComponentOrientation(this.getComponentOrientation());
		
		Container contentPane = dialog.getContentPane();
		contentPane.setLayout(new BorderLayout());
		// Each call moves the chooser itself into the new dialog, since a component has only one
		// parent.
		contentPane.add(this, BorderLayout.CENTER);

		// The file-chooser decoration style is only used when decorated dialogs are on and the
		// look and feel supports them.
		if (JDialog.isDefaultLookAndFeelDecorated()) {
			boolean supportsWindowDecorations = UIManager.getLookAndFeel()
					.getSupportsWindowDecorations();
			if (supportsWindowDecorations) {
				dialog.getRootPane().setWindowDecorationStyle(
						JRootPane.FILE_CHOOSER_DIALOG);
			}
		}
		dialog.pack();
		dialog.setLocationRelativeTo(parent);

		return dialog;
	}

	protected class AcceptAllFileFilter extends FileFilter {

		public AcceptAllFileFilter() {
		}

		public boolean accept(File f) {
			return true;
		}

		public String getDescription() {
			// The description text comes from the look and feel's file chooser resources.
			return UIManager.getString("FileChooser.acceptAllFileFilterText"); //$NON-NLS-1$
		}
	}

	/**
	 * Opens the chooser on a fixed directory with no parent window, then exits once it closes.
	 */
	public static void main(String[] args) {
		SingleDirectoryStyleChooser fileChooser = new SingleDirectoryStyleChooser(
				new File("C:/temp"));
		fileChooser.showOpenDialog(null);

		System.exit(0);
	}

	public File getDirectory() {
		return directory;
	}

	/**
	 * Rescans at once, so the list follows the new directory even while shown.
	 */
	public void setDirectory(File directory) {
		this.directory = directory;
		rescanCurrentDirectory();
	}

	/**
	 * For example, a typed "blue" gives "blue.sty" in the current directory; the text is not
	 * trimmed here.
	 */
	public File getSelectedXMLFile() {
		if (selectedFile != null) {
			return selectedFile;
		}
		// If file is null, then check the filename text
		String fileName = getNameTextField().getText();
		fileName += ".sty";

		return new File(directory, fileName);
	}

	public File getSelectedSASFile() {
		if (selectedFile != null) {
			// The program-code file beside the selected style file: blue.sty gives blue.sas.
			String name = selectedFile.getName();
			int dot = name.lastIndexOf('.');
			return new File(selectedFile.getParentFile(), (dot >= 0 ? name.substring(0, dot) : name) + ".sas");
		}
		// If file is null, then check the filename text
		String fileName = getNameTextField().getText();
		// For example, a typed "blue" gives "blue.sas" in the current directory.
		fileName += ".sas";

		return new File(directory, fileName);
	}
}
