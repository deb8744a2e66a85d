/*
 * Modal dialog that edits one style of a StyleCollection at a time: a combo on top picks it, a
 * GraphStyleEditor edits it, and Save, Save As and Cancel sit below. A new selection loads the
 * style into the editor and sets the title and Save's enabled state; editor changes add an
 * asterisk to the title until a save. Each save writes XML and SAS code to two files sharing a
 * base name, then notifies registered ActionListeners with one of the four int constants as event
 * id. Two flags govern the open button and the file chooser used.
 */
package com.ralnoro.graphics.styles.ui;

import com.ralnoro.graphics.styles.Style;
import com.ralnoro.graphics.styles.StyleCollection;
import com.ralnoro.graphics.styles.StyleUtils;
import com.ralnoro.graphics.util.FontManager;
import com.ralnoro.iom.SAS.ILanguageServicePackage.CarriageControlSeqHolder;
import com.ralnoro.iom.SAS.ILanguageServicePackage.LineTypeSeqHolder;
import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.iom.SASIOMDefs.StringSeqHolder;
import com.ralnoro.iom.WorkspaceConnector;
import com.ralnoro.iom.WorkspaceFactory;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;
import javax.swing.plaf.basic.BasicToolBarUI;

/**
 * <p>GraphStyleEditorDialog</p>
 * 
 * This class is a dialog for editing styles and save them in SAS format (.XML, .sas).
 * <br>
 * To create a collection of styles based on the styles on a SAS server,
 * use the main method to pass the host and port.
 * <br>
 * The dialog can be owned by a java.awt.Frame or a java.awt.Dialog.
 */
public class GraphStyleEditorDialog extends JDialog 
{
	private static final long serialVersionUID = 1L;

	/**
	 * Shared with the selector combo, which is built from it; Open and Save As add to it, and Save
	 * copies edits back into it by the selected index.
	 */
	private StyleCollection styles = null;
	private String dialogFontFace = Messages.getString("DialogFont.fnt");
	private JToolBar toolbarPanel = null;
	private JPanel buttonPanel = null;
	private GraphStyleEditor styleEditor = null;
	private StyleSelectorCombo styleSelector = null;
	private JButton openButton = null;
	private JButton cancelButton = null;
	private JButton saveButton = null;
	private JButton saveAsButton = null;
	private Action saveAction = null;
	private Action saveAsAction = null;
	private Action cancelAction = null;
	private JFileChooser fileChooser = null;
	private FileFilter styleFileFilter = null;
	/**
	 * Read when the open button is first built and again by setAllowOpenStyle, which is how its
	 * visibility follows later changes.
	 */
	private boolean allowOpenStyle = false;
	/**
	 * Chooses between a standard JFileChooser and the single-directory chooser for both opening
	 * and saving, and lets the filter accept directories.
	 */
	private boolean allowFileSystemNavigation = false;
	/**
	 * Starts as the user.home system property; the open button's chooser is created from it on
	 * each click.
	 */
	private File homeDirectory = null;
	private SingleDirectoryStyleChooser singleDirFileChooser = null;
	/**
	 * Created by the first addActionListener; it stays null while nobody has registered, which
	 * fireActionEvent checks.
	 */
	private Vector actionListeners = null;
	
	/**
	 * These four values become the id of each ActionEvent the dialog fires, next to a command
	 * string naming the step.
	 */
	public static final int CANCEL = 0;
	public static final int SAVE = 1;
	public static final int SAVE_AS = 2;
	public static final int SELECTED_STYLE = 3;
	
	
	/**
	 * Ownerless dialog over an empty collection.
	 */
	public GraphStyleEditorDialog()
	{
		init(new StyleCollection());
	}
	
	public GraphStyleEditorDialog(StyleCollection collection,Frame frame)
	{
		super(frame);
		init(collection);
	}

	public GraphStyleEditorDialog(StyleCollection collection,Dialog frame)
	{
		super(frame);
		init(collection);
	}
	
	/**
	 * Builds the layout, then shows the collection's current style. The title names the selected
	 * style when there is one.
	 */
	private void init(StyleCollection collection)
	{
		styles = collection;
		homeDirectory = new File(System.getProperty("user.home")); //$NON-NLS-1$		
		setLayout(new BorderLayout());
		JPanel contents = new JPanel();
		contents.setBorder(BorderFactory.createEmptyBorder(17,17,17,17));
		contents.setLayout(new BorderLayout());
		add(contents,BorderLayout.CENTER);
		// The toolbar is built first because it creates the style selector, which the editor's
		// listener and the title step below read through the field directly.
		contents.add(getToolbarPanel(),BorderLayout.NORTH);
		contents.add(getStyleEditor(),BorderLayout.CENTER);
		contents.add(getButtonPanel(),BorderLayout.SOUTH);
		// Packing before setLocationRelativeTo(null) centres the dialog on screen at its packed
		// size.
		pack();
		setLocationRelativeTo(null);
		// Being modal, setVisible(true) blocks the caller until the dialog is hidden.
		setModal(true);
		getStyleEditor().setStyle(styles.getCurrentStyle());	
		// Save stays off when there is no current style or it is read-only; nothing here disables
		// Save As.
		getSaveButton().setEnabled(styles.getCurrentStyle() != null && !styles.getCurrentStyle().isReadOnly());
		Style style = (Style)styleSelector.getSelectedItem();
		if(style != null)
			setTitle(Messages.getString("DialogTitle.txt") + " - " + style.getDisplayName()); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/**
	 * 
	 * @return The toolbar panel where the style selection is placed
	 */
	private JToolBar getToolbarPanel()
	{
		if (toolbarPanel == null) 
		{
			toolbarPanel = new JToolBar();
			toolbarPanel.setFloatable(false);
			BasicToolBarUI ui = new BasicToolBarUI();
			toolbarPanel.setUI(ui);
			JLabel label = new JLabel(Messages.getString("Style.txt")); //$NON-NLS-1$
			label.putClientProperty(new StringBuffer("AATextPropertyKey"),Boolean.TRUE);
			label.setBorder(BorderFactory.createEmptyBorder(0,0,0,7));
			label.setFont(FontManager.getFont(dialogFontFace, Font.PLAIN, 12));
			toolbarPanel.add(label);
			toolbarPanel.setRollover(true);
			toolbarPanel.add(getStyleSelector());
			
			toolbarPanel.add(Box.createRigidArea(new Dimension(7,7)));
			toolbarPanel.add(getOpenButton());
		}
		return toolbarPanel;
	}

	/**
	 * 
	 * @return The open button, visible only when opening styles is allowed
	 */
	private JButton getOpenButton() 
	{
		if(openButton==null)
		{
			openButton = new JButton();
			openButton.setIcon(new ImageIcon(getClass().getResource("/com/ralnoro/graphics/styles/ui/FolderOpen.gif"))); //$NON-NLS-1$
			openButton.setContentAreaFilled(false);
			openButton.setRolloverEnabled(true);
			openButton.setFocusPainted(false);
			openButton.setVisible(allowOpenStyle);
			// Opens a style file in the same kind of chooser that Save As uses, adds it to the
			// collection with the file as its source, so that Save writes back to it, and selects it.
			openButton.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					File file = null;
					// With navigation on, a standard chooser starts in the home directory;
					// otherwise a SingleDirectoryStyleChooser built on the home directory is used
					// and its selected XML file is taken.
					if(allowFileSystemNavigation)
					{
						JFileChooser chooser = new JFileChooser(homeDirectory);
						chooser.setFileFilter(getStyleFileFilter());
						if(chooser.showOpenDialog(getContentPane())==JFileChooser.APPROVE_OPTION)
							file = chooser.getSelectedFile();
					}
					else
					{
						SingleDirectoryStyleChooser chooser = new SingleDirectoryStyleChooser(homeDirectory);
						chooser.setFileFilter(getStyleFileFilter());
						if(chooser.showOpenDialog(getContentPane())==SingleDirectoryStyleChooser.APPROVE_OPTION)
							file = chooser.getSelectedXMLFile();
					}
					Style style = null;
					try
					{
						// A cancelled chooser leaves file null, and a read error or a null parse
						// result also ends the click with nothing added.
						if(file!=null)
							style = Style.getStyle(new FileInputStream(file));
					}
					catch(IOException ioe){ioe.printStackTrace();}
					if(style==null)
						return;
					styles.addStyle(style,file);
					// Selecting the new entry runs the selector's item listener, which loads it
					// into the editor and fires SELECTED_STYLE.
					getStyleSelector().setSelectedItem(style);
				}});
		}
		return openButton;
	}

	private StyleSelectorCombo getStyleSelector()
	{
		if (styleSelector == null) 
		{
			// The combo lists the collection; its item listener keeps the editor, title, Save
			// button and listeners in step with the selection.
			styleSelector = new StyleSelectorCombo(styles);
			styleSelector.addItemListener(new ItemListener(){
				public void itemStateChanged(ItemEvent e) {
					Style style = (Style)styleSelector.getSelectedItem();
					// Save follows the read-only flag of the newly selected style; Save As does
					// not.
					getSaveButton().setEnabled(!style.isReadOnly());
					getStyleEditor().setStyle(style);
					setTitle(Messages.getString("DialogTitle.txt") + " - " + style.getDisplayName()); //$NON-NLS-1$ //$NON-NLS-2$
					fireActionEvent(SELECTED_STYLE, "SelectedStyle"); //$NON-NLS-1$
				}});
			// Preferred and maximum size are both fixed at 192 by 25 so the toolbar keeps the
			// combo at that width.
			styleSelector.setPreferredSize(new Dimension(192,25));
			styleSelector.setMaximumSize(new Dimension(192,25));
		}
		return styleSelector;
	}
	
	/**
	 * Goes through the combo, so when the selection changes the item listener runs just as for a
	 * user choice.
	 */
	public void setSelectedStyle(Style style)
	{
		getStyleSelector().setSelectedItem(style);
	}

	public Style getSelectedStyle()
	{
		return (Style)getStyleSelector().getSelectedItem();
	}
	
	public GraphStyleEditor getStyleEditor()
	{
		if(styleEditor == null)
		{
			styleEditor = new GraphStyleEditor();
			// Any property change from the editor adds a trailing asterisk to the title; a save or
			// a new selection rewrites the title without it.
			styleEditor.addPropertyChangeListener(new PropertyChangeListener(){
				public void propertyChange(PropertyChangeEvent evt) {
					Style style = (Style)styleSelector.getSelectedItem();
					setTitle(Messages.getString("DialogTitle.txt") + " - " + style.getDisplayName() + " *"); //$NON-NLS-1$ //$NON-NLS-2$
				}});
		}
		return styleEditor;
	}
	
	private JPanel getButtonPanel() 
	{
		if (buttonPanel == null) 
		{
			buttonPanel = new JPanel();
			buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
			// Right-aligned, in the order Save, Save As, Cancel.
			buttonPanel.add(getSaveButton());
			buttonPanel.add(getSaveAsButton());
			buttonPanel.add(getCancelButton());
		}
		return buttonPanel;
	}
	
	private JButton getCancelButton(){
		if(cancelButton == null) {
			cancelButton = new JButton(getCancelAction());
			cancelButton.putClientProperty(new StringBuffer("AATextPropertyKey"),Boolean.TRUE);
			cancelButton.setFont(FontManager.getFont(dialogFontFace, Font.PLAIN, 12));
			// The button also carries the CancelAction, so a click fires CANCEL and hides the
			// dialog; this listener hides it as well.
			cancelButton.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					setVisible(false);
				}});
		}
		return cancelButton;
	}
	
	private JButton getSaveButton()
	{
		if(saveButton == null)
		{
			saveButton = new JButton(getSaveAction());
			saveButton.putClientProperty(new StringBuffer("AATextPropertyKey"),Boolean.TRUE);
			saveButton.setFont(FontManager.getFont(dialogFontFace, Font.PLAIN, 12));
		}
		return saveButton;
	}

	private JButton getSaveAsButton()
	{
		if (saveAsButton == null) 
		{
			saveAsButton = new JButton(getSaveAsAction());
			saveAsButton.putClientProperty(new StringBuffer("AATextPropertyKey"), Boolean.TRUE); //$NON-NLS-1$
			saveAsButton.setFont(FontManager.getFont(dialogFontFace, Font.PLAIN, 12));
		}
		return saveAsButton;
	}
	
	/**
	 *
	 * @param args = [servername, port]
	 */
	public static void main(String[] args)
	{
		try{
			// A failure to set the system look and feel is ignored and the default one stays.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}catch(Exception e){};
		
		StyleCollection sc = null;
		// With fewer than two arguments the server is skipped and a new StyleCollection(true) is
		// used instead.
		if(args!=null && args.length>=2)
		{
			String host = args[0];
			String port = args[1];
			sc = GraphStyleEditorDialog.getAllSASStyles(host,port,new File("C:/temp/styletemp/")); //$NON-NLS-1$
		}
		
		if(sc==null)
			sc = new StyleCollection(true);
		
		// The JFrame only serves as owner and is never shown; the modal setVisible call returns
		// once the dialog is hidden.
		GraphStyleEditorDialog editor = new GraphStyleEditorDialog(sc,new JFrame());
		editor.setVisible(true);
	}

	/**
	 * Runs the style dump program on the SAS server at host:port, which writes
	 * the style XML files into tempDir, and then loads every .xml file found
	 * in tempDir into a new style collection.
	 * 
	 * @param host
	 * @param port
	 * @param tempDir
	 * @return
	 */
	private static StyleCollection getAllSASStyles(String host, String port, File tempDir)
	{
		StyleCollection rc = null;

		// Initialize passed properties
		Properties[] properties = new Properties[1];
		// A single Properties entry holds host and port, so connector index 0 is the one the
		// factory builds from it.
		properties[0] = new Properties();
		properties[0].put("host", host); //$NON-NLS-1$
		properties[0].put("port", port); //$NON-NLS-1$

		try
		{
			// Get workspace connector and workspace
			WorkspaceFactory wFactory = new WorkspaceFactory(properties, null, null);
			WorkspaceConnector connector = wFactory.getWorkspaceConnector(0);
			IWorkspace workspace = connector.getWorkspace();
			// The directory has to exist before the server program writes into it and before it is
			// listed below.
			if (!tempDir.exists())
				tempDir.mkdirs();
			
			// load the SAS program into a string
			String pgmloc = "/com/ralnoro/graphics/styles/ui/dumpAllStyles.txt"; //$NON-NLS-1$
			InputStream stream = GraphStyleEditorDialog.class.getResourceAsStream(pgmloc);
			StringBuffer pgm = new StringBuffer();
			String chunk;
			boolean eof = false;
			// Reads blocks of available() bytes or 4096, whichever is larger, decoding each with
			// the platform default charset; a read of 0 loops again and only -1 ends it. For
			// example a 10,000 byte resource reporting 10,000 available is read in one block, then
			// -1 stops the loop.
			while (!eof)
			{
				int size = stream.available();
				byte[] data = new byte[Math.max(size, 4096)];
				int numRead = stream.read(data);
				if (numRead > 0)
				{
					chunk = new String(data, 0, numRead);
					pgm.append(chunk);
				}
				else if (numRead < 0)
					eof = true;
			}
			stream.close();
			
			// Only the first __TEMPPATH__ marker is replaced; index plus 12 spans exactly its 12
			// characters, which give way to the absolute temp path.
			int index = pgm.indexOf("__TEMPPATH__");
			if (index >= 0)
			{
				pgm.replace(index, index + 12, tempDir.getAbsolutePath());
			}

			
			workspace.LanguageService().Submit(pgm.toString());
			CarriageControlSeqHolder ccsh = new CarriageControlSeqHolder();
			LineTypeSeqHolder ltsh = new LineTypeSeqHolder();
			StringSeqHolder ssh = new StringSeqHolder();
			// Fetches up to Integer.MAX_VALUE log lines after the submit, and each one is echoed
			// to standard output.
			workspace.LanguageService().FlushLogLines(Integer.MAX_VALUE, ccsh, ltsh, ssh);
			
			String[] strs = ssh.value;
			for (int i = 0; i < strs.length;i++ )
			{
				System.out.println(strs[i]);
			}
			
			
		}catch(Exception e){e.printStackTrace();}
		
		// A failure in the connection or the submit is only printed; the directory is listed
		// anyway, so any .xml files already in it are loaded too.
		rc = new StyleCollection();
		
		try
		{
			File[] files = tempDir.listFiles();
			// listFiles returns null for a missing or unreadable directory, which the loop
			// condition treats as empty.
			for (int i = 0; files != null && i < files.length;i++)
			{
				// The suffix test is case-sensitive, so a name ending in .XML is skipped, and the
				// first IOException ends the loop for the remaining files.
				if (files[i].getAbsolutePath().endsWith(".xml"))
				{
					rc.addStyle(Style.getStyle(new FileInputStream(files[i])));
				}
			}
		}catch(IOException ioe){ioe.printStackTrace();}
		
		return rc;
	}	
	
	public Action getSaveAction()
	{
		// Created once and shared, so the Save button and any other holder of this action use the
		// same instance.
		if(saveAction == null)
			saveAction = new SaveAction();
		return saveAction;
	}
	
	class SaveAction extends AbstractAction{
		private static final long serialVersionUID = 1L;
		
		public SaveAction(){
			putValue(Action.NAME, Messages.getString("Save.txt")); //$NON-NLS-1$
		}
		
		public void actionPerformed(ActionEvent e) 
		{
			// Get the selected style and where it came from
			int index = styleSelector.getSelectedIndex();
			// The source is looked up by combo index, so the combo and the collection must list
			// the styles in the same order.
			Object source = styles.getStyleSource(index);
			// The editor's style, not the combo entry, is what gets written; the collection entry
			// is updated only after both files are written.
			Style style = getStyleEditor().getStyle();
			// A style whose source is a File goes back to that file without asking; any other
			// source opens the save chooser, and cancelling it ends the save.
			File file = null;
			if(source instanceof File)
				file = (File)source;
			else
				file = showSaveDialog();
			if(file==null)
				return;
			String path = file.getAbsolutePath();
			// The SAS code is written next to the XML under the same base name, e.g. C:/s/blue.sty
			// (or C:/s/blue.xml) gives C:/s/blue.sas.
			int dot = path.lastIndexOf('.');
			// Comparing with the last separator keeps a dot in a directory name from being taken
			// as the extension: where the separator is '/', /my.dir/blue gives /my.dir/blue.sas.
			path = (dot > path.lastIndexOf(File.separatorChar) ? path.substring(0,dot) : path) + ".sas"; //$NON-NLS-1$
			File sasFile = new File(path);
			
			// Both streams are opened, creating or truncating both files, before anything is
			// written; the SAS code goes first, then the XML, and both close on exit.
			try (FileOutputStream xmlfos = new FileOutputStream(file);
				FileOutputStream sasfos = new FileOutputStream(sasFile))
			{
				StringBuffer sb = StyleUtils.getStyleAsSASCode(style,null);
				sasfos.write(sb.toString().getBytes());
				style.toOutputStream(xmlfos);
			}
			catch(IOException ioe){ioe.printStackTrace(); return;}
			
			// Copies the edited values back into the collection entry at the selected index, once
			// both files are written; a failed write leaves the style marked as modified.
			style.copyInto(styles.getStyleAt(index));
			// Rewriting the title drops the asterisk, and SAVE fires only when both writes
			// succeeded.
			setTitle(Messages.getString("DialogTitle.txt") + " - " + style.getDisplayName()); //$NON-NLS-1$ //$NON-NLS-2$	
			fireActionEvent(SAVE, Messages.getString("Save.txt"));
		}
	}
	
	public Action getSaveAsAction()
	{
		if(saveAsAction == null) 
			saveAsAction = new SaveAsAction();
		return saveAsAction;
	}
	
	class SaveAsAction extends AbstractAction{
		private static final long serialVersionUID = 1L;

		public SaveAsAction(){
			putValue(Action.NAME, Messages.getString("SaveAs.txt")); //$NON-NLS-1$
		}
		
		public void actionPerformed(ActionEvent e) {
			// Get the style being edited
			
			Style style = getStyleEditor().getStyle();

			// Unlike Save, this always asks for a file; a cancel returns null and nothing changes.
			File file = showSaveDialog();
			if(file==null)
				return;
			// A name without an extension gets .sty, the style file extension.
			if(file.getName().lastIndexOf('.') < 0)
				file = new File(file.getPath() + ".sty"); //$NON-NLS-1$
			// By now the name always has a dot, so the extension is swapped for .sas: /s/blue
			// becomes /s/blue.sty, and the SAS file is /s/blue.sas.
			String filename = file.getAbsolutePath();
			filename = filename.substring(0,filename.lastIndexOf('.')) + ".sas"; //$NON-NLS-1$
			File sasFile = new File(filename);
			
			// Add the style to the collection
			String name = file.getName().substring(0, file.getName().lastIndexOf('.'));
			
			// change the style style name to reflect the name given by the user.
			style.setParent(style.getStyleName());
			style.setStyleName(name);
			style.setSchemeName(name);
			// Registering the file as source makes later Saves write back to it; selecting the
			// style updates the editor, title and Save button and fires SELECTED_STYLE before the
			// files are written.
			styles.addStyle(style,file);
			getStyleSelector().setSelectedItem(style);
			
			// Same write order as Save; an IOException skips the SAVE_AS event but leaves the
			// style in the collection and selected.
			try (FileOutputStream xmlfos = new FileOutputStream(file);
				FileOutputStream sasfos = new FileOutputStream(sasFile))
			{
				StringBuffer sb = StyleUtils.getStyleAsSASCode(style,null);
				sasfos.write(sb.toString().getBytes());
				style.toOutputStream(xmlfos);
			}
			catch(IOException ioe){ioe.printStackTrace(); return;}
			
			fireActionEvent(SAVE_AS, Messages.getString("SaveAs.txt"));
		}
	}

	public Action getCancelAction()
	{
		if(cancelAction == null)
			cancelAction = new CancelAction();
		return cancelAction;
	}
	
	class CancelAction extends AbstractAction{
		private static final long serialVersionUID = 1L;
		
		public CancelAction(){
			putValue(Action.NAME, Messages.getString("Cancel.txt")); //$NON-NLS-1$
		}
		
		public void actionPerformed(ActionEvent e) 
		{
			// Listeners hear CANCEL while the dialog is still visible, and it is hidden
			// afterwards.
			fireActionEvent(CANCEL, Messages.getString("Cancel.txt"));
			setVisible(false);
		}
	}

	/**
	 * Shared by every chooser through getStyleFileFilter; it reads allowFileSystemNavigation on
	 * each call, so it follows later changes.
	 */
	class StyleFileFilter extends FileFilter
	{
		public boolean accept(File pathname) 
		{
			// Accepts paths ending in lowercase ".sty", and directories when the file system chooser
			// can browse into them.
			if((allowFileSystemNavigation && pathname.isDirectory()) || pathname.getAbsolutePath().endsWith(".sty")) //$NON-NLS-1$
				return true;
			else
				return false;
		}

		public String getDescription() 
		{
			return Messages.getString("FileFilter.Description.txt"); //$NON-NLS-1$
		}
	}

	public boolean isAllowFileSystemNavigation() {
		return allowFileSystemNavigation;
	}

	public void setAllowFileSystemNavigation(boolean allowFileSystemNavigation) {
		this.allowFileSystemNavigation = allowFileSystemNavigation;
		// Dropping the cached JFileChooser makes the next save dialog build a new one; the
		// single-directory chooser is kept.
		fileChooser = null;
	}
	
	public File showSaveDialog()
	{
		File rc = null;
		
		if(allowFileSystemNavigation==true)
		{
			if(fileChooser==null)
			{
				// Built once and reused, so it keeps its last directory between saves and offers
				// only the style filter.
				fileChooser = new JFileChooser();
				fileChooser.setAcceptAllFileFilterUsed(false);
				fileChooser.setFileFilter(getStyleFileFilter());
			}
			int result = fileChooser.showSaveDialog(getContentPane());
			if(result==JFileChooser.APPROVE_OPTION)
				rc = fileChooser.getSelectedFile();
		}
		else
		{
			if(singleDirFileChooser==null)
			{
				// Created on first use with the home directory of that moment; a later
				// setHomeDirectory does not move it.
				singleDirFileChooser = new SingleDirectoryStyleChooser();
				singleDirFileChooser.setDirectory(homeDirectory);
				singleDirFileChooser.setFileFilter(getStyleFileFilter());
			}
			int result = singleDirFileChooser.showSaveDialog(getContentPane());
			if(result==JFileChooser.APPROVE_OPTION)
				rc = singleDirFileChooser.getSelectedXMLFile();
		}
		
		// Null means the user cancelled.
		return rc;
	}
	
	/**
	 * One filter instance serves every chooser.
	 */
	public FileFilter getStyleFileFilter() {
		if(styleFileFilter == null)
			styleFileFilter = new StyleFileFilter();
		return styleFileFilter;
	}
	
	public File getHomeDirectory() {
		return homeDirectory;
	}

	public void setHomeDirectory(File homeDirectory) {
		this.homeDirectory = homeDirectory;
		// A missing directory is created at once; null is stored as it is.
		if(homeDirectory!=null && !homeDirectory.exists())
			homeDirectory.mkdirs();		
	}

	public boolean isAllowOpenStyle() {
		return allowOpenStyle;
	}

	public void setAllowOpenStyle(boolean allowOpenStyle) {
		this.allowOpenStyle = allowOpenStyle;
		// Toggles the already built button, so the change shows on a dialog that is already laid
		// out.
		getOpenButton().setVisible(allowOpenStyle);
	}
	
	/**
	 * Null is ignored; a listener added twice is called twice per event.
	 */
	public void addActionListener(ActionListener al){
		if(al==null) return;
		if(actionListeners==null)
			actionListeners = new Vector();
		actionListeners.addElement(al);
	}
	
	/**
	 * Removes only the first occurrence of a listener that was added more than once.
	 */
	public void removeActionListener(ActionListener al){
		if(actionListeners==null || al==null) return;
		if(actionListeners.contains(al))
			actionListeners.removeElement(al);
	}
	
	/**
	 * Listeners run in registration order on the calling thread, all receiving the same event
	 * whose source is this dialog.
	 */
	private void fireActionEvent(int eventId, String command){
		if(actionListeners==null || actionListeners.isEmpty()) return;
		ActionEvent ae = new ActionEvent(this, eventId, command);
		for(int i=0; i<actionListeners.size(); i++){
			ActionListener al = (ActionListener)actionListeners.elementAt(i);
			al.actionPerformed(ae);
		}
	}
	
}
