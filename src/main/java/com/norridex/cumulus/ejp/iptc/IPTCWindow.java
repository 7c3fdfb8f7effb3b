/*
 * Shows a dialog for editing IPTC metadata of the items in a MultiItemPane, with four tab panels,
 * a toolbar and OK, Cancel, Apply and Help buttons. A DataManager holds the current record, tracks
 * unsaved changes and saves them, and a QuickListManager loads, saves, imports and exports quick
 * lists built on that DataManager. The window reads DataManager state to enable the save,
 * navigation, OK and Apply controls, and each record move first asks whether to save pending
 * changes. The DataManager must exist before the toolbar is built, because the toolbar registers a
 * change listener on it.
 */
package com.norridex.cumulus.ejp.iptc;

import com.norridex.common.utils.generic.PackConverter;
import com.norridex.common.utils.io.StreamCopier;
import com.norridex.common.utils.log.Logging;
import com.norridex.common.utils.metadatatemplates.MetadataTemplateManager;
import com.norridex.common.utils.ui.swing.dialogs.AbstractDialog;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.widgets.JPopupMenuLong;
import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.UserContext;
import com.norridex.cumulus.ejp.EJPManager;
import com.norridex.cumulus.ejp.iptc.panels.Caption;
import com.norridex.cumulus.ejp.iptc.panels.CategoriesAndKeywords;
import com.norridex.cumulus.ejp.iptc.panels.DataManager;
import com.norridex.cumulus.ejp.iptc.panels.DateAndStatus;
import com.norridex.cumulus.ejp.iptc.panels.Miscelleanous;
import com.norridex.cumulus.ejp.iptc.quicklists.QuickListManager;
import com.norridex.cumulus.prefs.MetadataTemplate;
import com.norridex.cumulus.ui.Application;
import com.norridex.cumulus.ui.MultiItemPane;
import com.norridex.cumulus.utils.InvalidStateException;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.LanguageManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ComponentInputMap;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;

@SuppressWarnings("serial")
public class IPTCWindow extends AbstractDialog {

    /**
     * Shared by the import, export and template actions to log failures that are otherwise shown
     * only as a generic message.
     */
    private static final Logger log = Logging.getLogger(IPTCWindow.class);

	/**
	 * Supplies every label, tooltip and icon; it is assigned before initComponents because the
	 * action constructors read it through IPTCWindow.this.
	 */
	private BundleHelper bundleHelper;

    private JButton cancelButton;

    private JButton applyButton;

    /**
     * Despite its name this is the OK button: createOkButton builds it, makes it the root pane's
     * default button, and checkActions enables it together with Apply.
     */
    private JButton loginButton;

    @SuppressWarnings("unused")
	private JButton helpButton;

	private MultiItemPane multiItemPane;

	/**
	 * Owns record position, change state and saving; navigation, save and template filling all go
	 * through it.
	 */
	private DataManager dataManager;

	private QuickListManager quicklistManager;

	private JTabbedPane tabbedPane;

	/**
	 * The four navigation actions are kept as fields so checkNavigationButtons can re-enable them
	 * after every move.
	 */
	private AbstractAction prev;

	private AbstractAction next;

	private AbstractAction start;

	private AbstractAction end;

	/**
	 * Kept as a field so the DataManager change listener can toggle it.
	 */
	private SaveAction save;

    /**
     * The order matters: the managers come first because addButtons, run inside initComponents,
     * registers a listener on dataManager, and the managers initialize only after the panels and
     * toolbar exist.
     */
    public IPTCWindow(Frame parent, boolean modal, String title, MultiItemPane multiItemPane) {
        super(parent, modal);
        setTitle(title);

		bundleHelper = BundleHelper.getInstance(getClass().getClassLoader());
		
		this.multiItemPane = multiItemPane;
		this.dataManager = new DataManager(this, multiItemPane);
		this.quicklistManager = new QuickListManager(dataManager);
		
		initComponents();
		
		// Runs after initComponents, once the tab panels that were handed this window exist.
		dataManager.initializeComponents();
		quicklistManager.initialize();
		
		// Sets the starting enable state of the navigation actions; the actions themselves are
		// created inside initComponents.
		checkNavigationButtons();
		installDefaultClosingActions();
    }

	public QuickListManager getQuicklistManager() {
		return quicklistManager;
	}

	public DataManager getDataManager() {
		return dataManager;
	}

    /**
     * Builds a toolbar at the top, the tabbed panels in the center and a button bar at the bottom
     * of the body panel.
     */
    private void initComponents() {
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());
        
        JPanel bodyPanel = new JPanel(new BorderLayout());
        Caption caption = new Caption(this);
        CategoriesAndKeywords categoriesAndKeywords = new CategoriesAndKeywords(this);
        DateAndStatus dateAndStatus = new DateAndStatus(this);
        Miscelleanous miscelleanous = new Miscelleanous(this);
        
        // Tabs are added in a fixed order; the Ctrl+Alt+arrow bindings in addButtons cycle through
        // them by index.
        tabbedPane = new JTabbedPane();
        tabbedPane.addTab(bundleHelper.getStringFromBundle("iptc.dialog.tabs.caption.label", false), caption);
        tabbedPane.addTab(bundleHelper.getStringFromBundle("iptc.dialog.tabs.categoriesankeywords.label", false), categoriesAndKeywords);
        tabbedPane.addTab(bundleHelper.getStringFromBundle("iptc.dialog.tabs.dateandstatus.label", false), dateAndStatus);
        tabbedPane.addTab(bundleHelper.getStringFromBundle("iptc.dialog.tabs.miscellaneous.label", false), miscelleanous);        
        tabbedPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        JToolBar toolBar = new JToolBar(bundleHelper.getStringFromBundle("iptc.dialog.toolbar.title.label", false));
		toolBar.setRollover(true);
		addButtons(toolBar);

		bodyPanel.add(tabbedPane, BorderLayout.CENTER);

		// Must run before createButtonGroup and before helpButton is laid out, since both read the
		// button fields it assigns.
		createDialogButtons();
		// The buttons are passed in the order OK, Cancel, Apply.
		JPanel buttons = ComponentHelper.createButtonGroup(new JButton[] { loginButton, cancelButton, applyButton });
		
	    /* Layout: Help, glue, standardbuttons */
		JPanel buttonBar = new JPanel(new GridBagLayout());
        // Help sits in column 0 with no weight, the glue in column 1 takes weight 1.0 and so
        // absorbs all spare width, keeping the button group in column 2 pinned to the east edge.
        buttonBar.add(helpButton,
                      new GridBagConstraints(0, 0, // pos
                                         1, 1, // cells
                                         0.0, 0.0, // weight
                                         GridBagConstraints.WEST,
                                         GridBagConstraints.NONE,
                                         new Insets(0, 0, 0, 0), // padding
                                         0, 0)); // pad x/y
        buttonBar.add(Box.createHorizontalGlue(),
                new GridBagConstraints(1, 0, // pos
                                       1, 1, // cells
                                       1.0, 0.0, // weight
                                       GridBagConstraints.WEST,
                                       GridBagConstraints.HORIZONTAL,
                                       new Insets(0, 0, 0, 0), // padding
                                       0, 0)); // pad x/y
		buttonBar.add(buttons,
			    new GridBagConstraints(2, 0,
			                           1, 1,
			                           0.0, 0.0,
			                           GridBagConstraints.EAST,
			                           GridBagConstraints.NONE,
			                           new Insets(0, 0, 0, 0),
			                           0, 0));
		buttonBar.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		bodyPanel.add(buttonBar, BorderLayout.SOUTH);

		contentPane.add(toolBar, BorderLayout.NORTH);
		contentPane.add(bodyPanel, BorderLayout.CENTER);
	}
	
	@Override
	protected void cleanupDialog() {
		super.cleanupDialog();
        getContentPane().removeAll();
		dispose();
	}

	/**
	 * Creates the toolbar actions, binds their keyboard shortcuts and hooks the save action to
	 * DataManager changes.
	 */
	private void addButtons(JToolBar toolBar) {
		save  = new SaveAction();
		// Starts disabled; only the change listener registered at the end of this method turns it
		// on.
		save.setEnabled(false);

		Action importQL = new ImportQuickListAction();
		Action exportQL = new ExportQuicklistAction();

		prev  = new PreviousRecordAction();
		next  = new NextRecordAction();
		
		start = new FirstRecordAction();
		end   = new LastRecordAction();

		// A ComponentInputMap is required because the map is installed below with the
		// when-in-focused-window condition.
		ComponentInputMap inputMap = new ComponentInputMap(toolBar);
		ActionMap actionMap = new ActionMap();

		String saveKey = "save";
		String leftKey = "left";	
		String rightKey = "right";
		String homeKey = "home";
		String endKey = "end";
		
		String rightTab = "rightTab";
		String leftTab = "leftTab";
		// The menu shortcut mask is Ctrl on most platforms and Command on macOS, so Save follows
		// the platform's usual modifier.
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_S, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), saveKey);
		actionMap.put(saveKey, save);
		
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.ALT_MASK), leftKey);
		actionMap.put(leftKey, prev);
		
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.ALT_MASK), rightKey);
		actionMap.put(rightKey, next);
		
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_HOME, InputEvent.ALT_MASK), homeKey);
		actionMap.put(homeKey, start);
		
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_END,  InputEvent.ALT_MASK), endKey);
		actionMap.put(endKey, end);
		
		// Ctrl+Alt+Right moves one tab forward and wraps: with 4 tabs and index 3 selected, pos+1
		// is 4, not below 4, so index 0 is chosen; with nothing selected, pos is -1 and index 0 is
		// chosen.
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT,  InputEvent.ALT_MASK | InputEvent.CTRL_MASK), rightTab);
		actionMap.put(rightTab, new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (tabbedPane != null) {
	                int pos = tabbedPane.getSelectedIndex();
	                int tabCount = tabbedPane.getTabCount();

	                if (pos+1 < tabCount)
						tabbedPane.setSelectedIndex(pos+1);
	                else if (tabCount > 0)
						tabbedPane.setSelectedIndex(0);
				}
			}
		});
		
		// Ctrl+Alt+Left moves one tab back and wraps: with index 0 selected, pos-1 is -1, so the
		// last tab, tabCount-1 (3 of 4), is chosen.
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT,  InputEvent.ALT_MASK | InputEvent.CTRL_MASK), leftTab);
		actionMap.put(leftTab, new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (tabbedPane != null) {
	                int pos = tabbedPane.getSelectedIndex();
	                int tabCount = tabbedPane.getTabCount();

	                if (pos-1 >= 0)
						tabbedPane.setSelectedIndex(pos-1);
	                else if (tabCount > 0)
						tabbedPane.setSelectedIndex(tabCount - 1);
				}
			}
		});
		
		toolBar.setActionMap(actionMap);
		// Condition 2 is JComponent.WHEN_IN_FOCUSED_WINDOW, so these shortcuts fire whichever
		// component in the dialog has focus.
		toolBar.setInputMap(2, inputMap);
		
		// Toolbar indices follow from the order of adds: save 0, separator 1, first 2, previous 3,
		// next 4, last 5, separator 6, import 7, export 8, separator 9, template 10.
		toolBar.add(save);
		toolBar.addSeparator();
		
		toolBar.add(start);
		toolBar.add(prev);
		toolBar.add(next);
		toolBar.add(end);
		toolBar.addSeparator();
		
		toolBar.add(importQL);
		toolBar.add(exportQL);
		
		toolBar.addSeparator();
		
		// A one-element array lets the template action reach the button that toolBar.add creates
		// only after the action itself has been constructed.
		final Component[] comps = new Component[1];
		UseTemplateAction template = new UseTemplateAction(toolBar, comps);
		
		toolBar.add(template);
		// Index 10 is the template button, by the count of the adds above; adding or removing a
		// toolbar entry before it changes this index.
		comps[0] = toolBar.getComponentAtIndex(10);
		
		// Save is enabled only while there are unsaved changes and the DataManager reports it can
		// save.
		dataManager.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				save.setEnabled(dataManager.isChanged() && dataManager.canSave());
			}
		});
	}
	
	/**
	 * Previous and First are disabled at the first record, Next and Last at the last; with one
	 * record all four are off.
	 */
	private void checkNavigationButtons() {
        prev.setEnabled(!dataManager.isFirstRecord());
        start.setEnabled(!dataManager.isFirstRecord());
        next.setEnabled(!dataManager.isLastRecord());
        end.setEnabled(!dataManager.isLastRecord());
	}

	/**
	 * Prompts only when there are unsaved changes; answering No skips saving and lets the caller
	 * continue, while a failed save throws InvalidStateException so the caller skips its move.
	 */
	private void checkForChangesToSave() throws InvalidStateException {
		if (dataManager.isChanged() && JOptionPane.showConfirmDialog(
				this, 
				bundleHelper.getStringFromBundle("iptc.dialog.savechanges.message.label", false), 
				bundleHelper.getStringFromBundle("iptc.dialog.savechanges.title.label"), 
				JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
			dataManager.saveChanges();
		}
	}

    /**
     * A failed save shows its message and returns false before quick lists are saved or data
     * cleared; otherwise quick lists are saved, data cleared and true returned.
     */
    protected boolean processOk()
    {
		if (dataManager.isChanged()) {
			try {
				dataManager.saveChanges();
			} catch (InvalidStateException e) {
				JOptionPane.showMessageDialog(this,	e.getMessage());
				return false;
			}
		}
		
		quicklistManager.saveQuickLists();
		dataManager.clear();
		
		return true;
    }

    /**
     * Only the Apply command is handled: it saves changes if any, shows a failed save's message,
     * still saves quick lists, and returns false either way; any other command returns true at
     * once.
     */
    protected boolean processOther(String cmd)
    {
    	if (cmd.equals("cmd.apply")) {
			if (dataManager.isChanged()) {
				try {
					dataManager.saveChanges();
				} catch (InvalidStateException e) {
					JOptionPane.showMessageDialog(this,	e.getMessage());
				}
			}
			
			quicklistManager.saveQuickLists();
			
			return false;
    	} else
    		return true;
    }

    /**
     * Quick lists are saved even on cancel, while pending record changes are cleared without
     * saving.
     */
    protected boolean processCancel()
    {
		quicklistManager.saveQuickLists();
		dataManager.clear();
    	
        return true;
    }

    private void createDialogButtons()
    {
        createOkButton();
        createCancelButton();
        createApplyButton();
        createHelpButton();
    }
    
    protected void createHelpButton()
    {
    	// Opens the help topic w_IPTC through the application.
    	helpButton = new JButton(new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				Application.getInstance().showHelp("w_IPTC");
			}
		});
		
		helpButton.setText(bundleHelper.getStringFromBundle("iptc.dialog.help.label"));
    }

    protected void createOkButton()
    {
    	// Uses the base dialog's Enter action and, as the default button, answers the Enter key.
    	loginButton = new JButton(EXECUTE_ENTER_ACTION);
    	loginButton.setText(bundleHelper.getStringFromBundle("iptc.dialog.ok.label", false));
    	getRootPane().setDefaultButton(loginButton);
    }

    protected void createCancelButton()
    {
       	// Uses the base dialog's Escape action.
       	cancelButton = new JButton(EXECUTE_ESCAPE_ACTION);
       	cancelButton.setText(bundleHelper.getStringFromBundle("iptc.dialog.cancel.label", false));
    }

    protected void createApplyButton()
    {
        applyButton = new JButton();
        applyButton.setText(bundleHelper.getStringFromBundle("iptc.dialog.apply.label", false));
        // This command string must match the one processOther tests, because the click goes
        // through dialogDone.
        applyButton.setActionCommand("cmd.apply");
        applyButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				dialogDone(event);
			}
		});
    }
	
	/**
	 * OK and Apply follow canSave alone, regardless of whether anything has changed.
	 */
	public void checkActions() {
		boolean canSave = dataManager.canSave();

		loginButton.setEnabled(canSave);
		applyButton.setEnabled(canSave);
	}

	/**
	 * Toolbar and Ctrl/Command+S save: does nothing when unchanged, and reports a failed save in a
	 * message box while the dialog stays open.
	 */
	private class SaveAction extends AbstractAction {
		public SaveAction() {
			super(IPTCWindow.this.bundleHelper.getStringFromBundle("iptc.dialog.save.label", false), IPTCWindow.this.bundleHelper.getImageIconFromBundle("iptc.dialog.save.image")); 
	        putValue(SHORT_DESCRIPTION, IPTCWindow.this.bundleHelper.getStringFromBundle("iptc.dialog.save.label.tooltip"));
		}

		public void actionPerformed(ActionEvent e) {
			if (dataManager.isChanged()) {
				try {
					dataManager.saveChanges();
				} catch (InvalidStateException e1) {
					JOptionPane.showMessageDialog(IPTCWindow.this, e1.getMessage());
				}
			}
		}
	}

	/**
	 * Reads the chosen file fully into memory and passes the bytes to the QuickListManager; I/O
	 * and import failures are logged and reported with one generic message.
	 */
	private class ImportQuickListAction extends AbstractAction {
		public ImportQuickListAction() {
			super(IPTCWindow.this.bundleHelper.getStringFromBundle("iptc.dialog.import.label", false), IPTCWindow.this.bundleHelper.getImageIconFromBundle("iptc.dialog.import.image")); 
	        putValue(SHORT_DESCRIPTION, IPTCWindow.this.bundleHelper.getStringFromBundle("iptc.dialog.import.label.tooltip"));
		}

		public void actionPerformed(ActionEvent e) {
			// The same bundle suffix is used by export, so exported files show up in this chooser.
			final String exportedQuicklistfileSuffix = bundleHelper.getStringFromBundle("iptc.dialog.exchange.fileend.label", false); 

			JFileChooser fc = new JFileChooser();
			fc.setFileFilter(new javax.swing.filechooser.FileFilter() {
				public boolean accept(File file) {
					// Directories are accepted so the user can browse into folders.
					return file.isDirectory() || file.getName().endsWith(exportedQuicklistfileSuffix);
				}
	
				@Override
				public String getDescription() {
					return bundleHelper.getStringFromBundle("iptc.dialog.exchange.filetype.label", false);
				}
			});
	
			int returnVal = fc.showOpenDialog(IPTCWindow.this);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				File file = fc.getSelectedFile();
				try {
					// The input stream is closed in the finally block even when copying or
					// importData throws.
					BufferedInputStream bin = new BufferedInputStream(new FileInputStream(file));

					try {
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						StreamCopier.copy(bin, bos);
						bos.flush();
						bos.close();
						quicklistManager.importData(bos.toByteArray());
					} finally {
						bin.close();
					}
				} catch (IOException ioe) {
					log.error(ioe.getMessage(), ioe);
					JOptionPane.showMessageDialog(null, bundleHelper.getStringFromBundle("iptc.dialog.import.error.label", false));
				} catch (CumulusException ce) {
					log.error(ce.getMessage(), ce);
					JOptionPane.showMessageDialog(null, bundleHelper.getStringFromBundle("iptc.dialog.import.error.label", false));
				}
			}
		}
	}

	/**
	 * Writes the QuickListManager's exported bytes to a file chosen with a save dialog.
	 */
	private class ExportQuicklistAction extends AbstractAction {
		public ExportQuicklistAction() {
			super(IPTCWindow.this.bundleHelper.getStringFromBundle("iptc.dialog.export.label", false), IPTCWindow.this.bundleHelper.getImageIconFromBundle("iptc.dialog.export.image")); 
	        putValue(SHORT_DESCRIPTION, IPTCWindow.this.bundleHelper.getStringFromBundle("iptc.dialog.export.label.tooltip"));
		}

		public void actionPerformed(@SuppressWarnings("unused") ActionEvent e) {
			final String exportedQuicklistfileSuffix = bundleHelper.getStringFromBundle("iptc.dialog.exchange.fileend.label", false); 

			JFileChooser fc = new JFileChooser();
			fc.setFileFilter(new javax.swing.filechooser.FileFilter() {
				public boolean accept(File file) {
					return file.isDirectory() || file.getName().endsWith(exportedQuicklistfileSuffix);
				}
	
				@Override
				public String getDescription() {
					return bundleHelper.getStringFromBundle("iptc.dialog.exchange.filetype.label", false);
				}
			});
	
			int returnVal = fc.showSaveDialog(IPTCWindow.this);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				File file = fc.getSelectedFile();
				// Appends the suffix when missing: a chosen name "tags" becomes "tags" plus the
				// suffix, while a name already ending in it is kept.
				if (!file.getName().endsWith(exportedQuicklistfileSuffix))
					file = new File(file.getAbsolutePath() + exportedQuicklistfileSuffix);

				try {
					// The stream is closed in the finally block even if exportData or the write
					// throws; an existing file of that name is overwritten.
					BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
                    try
                    {
                        bos.write(quicklistManager.exportData());
                        bos.flush();
                    } finally {
					    bos.close();
                    }
				} catch (IOException e1) {
					log.error(e1.getMessage(), e1);
					JOptionPane.showMessageDialog(null, bundleHelper.getStringFromBundle("iptc.dialog.export.error.label", false));
				}
			}
		}
	}

	/**
	 * Each navigation action follows the same steps: offer to save, move, then refresh the
	 * navigation buttons; an InvalidStateException from any step skips the rest and shows its
	 * message.
	 */
	private class PreviousRecordAction extends AbstractAction {
		public PreviousRecordAction() {
			super(IPTCWindow.this.bundleHelper.getStringFromBundle("iptc.dialog.prev.label", false), IPTCWindow.this.bundleHelper.getImageIconFromBundle("iptc.dialog.prev.image")); 
	        putValue(SHORT_DESCRIPTION, IPTCWindow.this.bundleHelper.getStringFromBundle("iptc.dialog.prev.label.tooltip"));
		}

		public void actionPerformed(@SuppressWarnings("unused") ActionEvent e) {
			try {
				checkForChangesToSave();
				dataManager.decrementCollectionPosition();
				checkNavigationButtons();
			} catch (InvalidStateException e1) {
				JOptionPane.showMessageDialog(IPTCWindow.this, e1.getMessage());
			}
		}
	}

	private class NextRecordAction extends AbstractAction {
		public NextRecordAction() {
			super(IPTCWindow.this.bundleHelper.getStringFromBundle("iptc.dialog.next.label", false), IPTCWindow.this.bundleHelper.getImageIconFromBundle("iptc.dialog.next.image")); 
	        putValue(SHORT_DESCRIPTION, IPTCWindow.this.bundleHelper.getStringFromBundle("iptc.dialog.next.label.tooltip"));
		}

		public void actionPerformed(@SuppressWarnings("unused") ActionEvent e) {
			try {
				checkForChangesToSave();
				dataManager.incrementCollectionPosition();
				checkNavigationButtons();
			} catch (InvalidStateException e1) {
				JOptionPane.showMessageDialog(IPTCWindow.this, e1.getMessage());
			}
		}
	}

	private class FirstRecordAction extends AbstractAction {
		public FirstRecordAction() {
			super(IPTCWindow.this.bundleHelper.getStringFromBundle("iptc.dialog.start.label", false), IPTCWindow.this.bundleHelper.getImageIconFromBundle("iptc.dialog.start.image")); 
	        putValue(SHORT_DESCRIPTION, IPTCWindow.this.bundleHelper.getStringFromBundle("iptc.dialog.start.label.tooltip"));
		}

		public void actionPerformed(@SuppressWarnings("unused") ActionEvent e) {
			try {
				checkForChangesToSave();
				dataManager.goToFirstCollectionPosition();
				checkNavigationButtons();
			} catch (InvalidStateException e1) {
				JOptionPane.showMessageDialog(IPTCWindow.this, e1.getMessage());
			}
		}
	}

	private class LastRecordAction extends AbstractAction {
		public LastRecordAction() {
			super(IPTCWindow.this.bundleHelper.getStringFromBundle("iptc.dialog.end.label", false), IPTCWindow.this.bundleHelper.getImageIconFromBundle("iptc.dialog.end.image")); 
	        putValue(SHORT_DESCRIPTION, IPTCWindow.this.bundleHelper.getStringFromBundle("iptc.dialog.end.label.tooltip"));
		}

		public void actionPerformed(@SuppressWarnings("unused") ActionEvent e) {
			try {
				checkForChangesToSave();
				dataManager.goToLastCollectionPosition();
				checkNavigationButtons();
			} catch (InvalidStateException e1) {
				JOptionPane.showMessageDialog(IPTCWindow.this, e1.getMessage());
			}
		}
	}

	/**
	 * Builds a fresh popup of metadata templates on every click and shows it under the template
	 * button.
	 */
	private class UseTemplateAction extends AbstractAction {

		private final JToolBar toolBar;

		private final Component[] comps;

		public UseTemplateAction(JToolBar toolBar, Component[] comps) {
			super(IPTCWindow.this.bundleHelper.getStringFromBundle("iptc.dialog.fill.label", false), IPTCWindow.this.bundleHelper.getImageIconFromBundle("iptc.dialog.fill.image")); 
	        putValue(SHORT_DESCRIPTION, IPTCWindow.this.bundleHelper.getStringFromBundle("iptc.dialog.fill.label.tooltip"));

	        this.toolBar = toolBar;
	        this.comps = comps;
		}

		public void actionPerformed(ActionEvent e) {
			// Counts menu entries; it controls both the separator and whether the popup is shown.
			int added = 0;
			
			final MetadataTemplateManager templateManager = new MetadataTemplateManager(dataManager.getCumulusSession());
	        int languageID = LanguageManager.getInstance().getCumulusLanguageID();
			// Templates are sorted by display name in the current Cumulus language; any two the
			// comparator ranks equal keep only the first added.
			SortedSet<MetadataTemplate> metadataTemplates = new TreeSet<MetadataTemplate>(new MetadataTemplateManager.MetadataTemplateDisplayNameComparator(languageID));
			metadataTemplates.addAll(templateManager.getTemplates(null));
			
			UserContext userContext = multiItemPane.getMultiItemCollection().getCumulusSession().getUserContext();
			
			final JPopupMenu jpml = new JPopupMenuLong();
			for (final MetadataTemplate metadataTemplate : metadataTemplates) {
				JMenuItem menuItem = new JMenuItem(metadataTemplate.getDisplayName(languageID, true));
				menuItem.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// The template is fetched again by ID at click time, and a null result
						// fills nothing.
						MetadataTemplate template = templateManager.getTemplate(metadataTemplate.getID());
						if (template != null)
							dataManager.fillWithTemplate(template);
					}
				});
				
				jpml.add(menuItem);
				added++;
			}
			// The entry that opens the template preferences appears only with either server
			// permission, with a separator only when templates are listed above it.
			if (userContext.hasServerPermission("$ManageUserMetadataTemplates") || 
				userContext.hasServerPermission("$ViewSharedMetadataTemplate"))
			{
				if (added > 0)
					jpml.addSeparator();

				JMenuItem menuItem = new JMenuItem(bundleHelper.getStringFromBundle("iptc.dialog.fill.customize.label"));
				menuItem.addActionListener(new ActionListener() {
					public void actionPerformed(@SuppressWarnings("unused") ActionEvent e) {
						// Builds a record pack with command 1 and a parameter list naming
						// METADATA_TEMPLATES, which is sent as a string to the preferences EJP.
						final int KEY_COMMAND = JPack.buildKey("Comd");
						final int KEY_PARAM   = JPack.buildKey("Parm");

						JPack message = JPack.newRecordPack();
						message.putInt(KEY_COMMAND, 1);
						
						JPack jumpTo = JPack.newListPack();
						jumpTo.putStringAt("METADATA_TEMPLATES");
						
						message.putInt(KEY_COMMAND, 1);
						message.putPackage(KEY_PARAM, jumpTo);

						try {
							// Any Throwable from the call is logged only, so the user sees no
							// error.
							EJPManager.getInstance().call("com.norridex.cumulus.c6.prefs.ui.PreferencesEJP", PackConverter.toPack(message).toString());
						} catch (Throwable t) {
							log.error(t.getMessage(), t);
						}
					}
				});
				
				jpml.add(menuItem);
				added++;
			}

			// With no entries nothing is shown; otherwise the popup opens just below the template
			// button, using that button's position within the toolbar.
			if (added > 0)
				jpml.show(toolBar, comps[0].getX(), comps[0].getY() + comps[0].getHeight());
		}
	}
}
