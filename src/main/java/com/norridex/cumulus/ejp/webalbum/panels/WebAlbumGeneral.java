/*
 * The first page of the web-album wizard: it lets the user create, load, save, save under a new
 * name and delete named projects. Projects live in a project list inside the plugin's preferences,
 * which are written back through the EJP registry after each change. The constructor reads those
 * preferences, may reopen the last used project, builds the tabs and toolbar, and then snapshots
 * the project bytes. New, Load, cancel and store first call checkForSaveChanges, which flushes the
 * General and FTP tabs and compares the bytes against that snapshot. store hands the settings
 * store and the current project to later steps under "SETTINGS" and "PROJECT".
 */
package com.norridex.cumulus.ejp.webalbum.panels;

import com.norridex.common.utils.generic.OSTools;
import com.norridex.common.utils.ui.swing.dialogs.listchooser.ListChooser;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.wizards.WizardManager;
import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.ejp.webalbum.WebAlbumEJP;
import com.norridex.cumulus.ejp.webalbum.store.ProjectList;
import com.norridex.cumulus.ejp.webalbum.store.ProjectSettings;
import com.norridex.cumulus.ejp.webalbum.store.SettingsStore;
import com.norridex.cumulus.ejp.webalbum.store.WebAlbumSettings;
import com.norridex.cumulus.ejp.webalbum.tabs.FTP;
import com.norridex.cumulus.ejp.webalbum.tabs.Fields;
import com.norridex.cumulus.ejp.webalbum.tabs.General;
import com.norridex.cumulus.ejp.webalbum.utils.ui.dialogs.EnterNewValueDialog;
import com.norridex.cumulus.modules.ejpregistries.general.GeneralEJPRegistryImpl;
import com.norridex.cumulus.ui.MultiItemPane;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.Str;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

public class WebAlbumGeneral extends DefaultWizardPanel
{
	private static final BundleHelper bundleHelper = BundleHelper.getInstance(WebAlbumGeneral.class.getClassLoader());

	private SettingsStore settingsStore;
	/**
	 * Byte snapshot of the project pack as it was last loaded, created, saved or reset.
	 * checkForSaveChanges compares against it, so every path that replaces projectSettings takes a
	 * new snapshot afterwards.
	 */
	private byte[] projectSettingsLoaded;
	private ProjectSettings projectSettings;
	/**
	 * True while the current project has no entry in the project list. In that state Save goes
	 * through Save As, Delete does nothing and the last used name is not recorded.
	 */
	private boolean isNewProject = true;
	private General general;
	private WebAlbumEJP webAlbumEJP;
	private File webAlbumRootDirectory;
	private FTP ftp;
	private WizardManager wizardManager;
	private MultiItemPane multiItemPane;
	/**
	 * Holds the listeners that are told whenever projectSettings is replaced by another object.
	 */
	transient protected EventListenerList listenerList = new EventListenerList();
	/**
	 * Created on first fire and then reused for every notification.
	 */
	private ChangeEvent changeEvent = null;
	private DeleteProjectAction deleteProjectAction;
	private NewProjectAction newProjectAction;
	private LoadProjectAction loadProjectAction;
	private SaveProjectAction saveProjectAction;
	private SaveProjectAsAction saveProjectAsAction;
	private CumulusSession cumulusSession;

	public WebAlbumGeneral(final WebAlbumEJP webAlbumEJP, final WizardManager wizardManager, final MultiItemPane multiItemPane)
	{
		this.webAlbumEJP = webAlbumEJP;
		webAlbumRootDirectory = webAlbumEJP.getSkinRootDirectory();
		this.wizardManager = wizardManager; 
		this.multiItemPane = multiItemPane;
		cumulusSession = multiItemPane.getMultiItemCollection().getCumulusSession();

		// The preferences come back as a JPack keyed by this plugin's ID and are wrapped so the
		// project list and last used name can be read from them.
		WebAlbumSettings webAlbumSettings = new WebAlbumSettings(GeneralEJPRegistryImpl.getInstance().getPreferencesAsJPack(cumulusSession, webAlbumEJP.getID()));
		settingsStore = new SettingsStore(multiItemPane, webAlbumSettings);

		if(webAlbumSettings.loadLastUsedProject())
		{
			String lastUsed = webAlbumSettings.getLastUsedProject();
			ProjectList projectList = webAlbumSettings.getProjectList();
			// The name may no longer be in the list. A null result leaves the field unset, and the
			// fallback below supplies an empty project.
			ProjectSettings projectSettings = projectList.getProjectSettings(lastUsed);
			if(projectSettings != null)
			{
				// A separate ProjectSettings is built from the stored bytes, so the working object
				// is not the one held in the list until a save puts it there.
				this.projectSettings = new ProjectSettings(new JPack(projectSettings.getPack().getData()));
				isNewProject = false;
			}
		}
		// The local variable above shadowed the field only inside the block, so this test checks
		// the field.
		if(projectSettings == null)
			projectSettings = new ProjectSettings(JPack.newRecordPack());

		initComponents();
		// The snapshot is taken after the tabs are built, so anything they write into the pack
		// while being built belongs to the baseline and is not reported as an unsaved change.
		projectSettingsLoaded = copy(projectSettings.getPack().getData());
	}

	/**
	 * Returns an independent array, so later changes to the source bytes cannot alter the baseline
	 * used for change detection.
	 */
	private byte[] copy(byte[] toCopy)
	{
		byte[] res = new byte[toCopy.length];
		System.arraycopy(toCopy, 0, res, 0, toCopy.length);
		return res;
	}

	public ProjectSettings getProjectSettings()
	{
		return projectSettings;
	}

	public File getWebAlbumRootDirectory()
	{
		return webAlbumRootDirectory;
	}

	private void initComponents()
	{
		setLayout(new BorderLayout());

		// Only the General and FTP tabs are kept in fields, because the save paths must call their
		// save() to move edits into the project pack. Fields stays local.
		general = new General(wizardManager, this);
		Fields fields = new Fields(wizardManager, this);
		ftp = new FTP(wizardManager, this);

		JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.add(bundleHelper.getStringFromBundle("general.tabs.general"), general);
		tabbedPane.add(bundleHelper.getStringFromBundle("general.tabs.fields"), fields);
		tabbedPane.add(bundleHelper.getStringFromBundle("general.tabs.ftp"), ftp);

		JToolBar toolBar = new JToolBar();
		// Rollover button borders are switched on only on Windows.
		if(OSTools.isWin()) toolBar.setRollover(true);
		newProjectAction = new NewProjectAction();
		loadProjectAction = new LoadProjectAction();
		saveProjectAsAction = new SaveProjectAsAction();
		saveProjectAction = new SaveProjectAction();
		deleteProjectAction = new DeleteProjectAction();
		
		toolBar.add(newProjectAction);
		toolBar.add(Box.createHorizontalStrut(4));
		toolBar.add(loadProjectAction);
		toolBar.add(Box.createHorizontalStrut(4));
		toolBar.add(saveProjectAction);
		toolBar.add(Box.createHorizontalStrut(4));
		toolBar.add(saveProjectAsAction);
		toolBar.add(Box.createHorizontalStrut(4));
		toolBar.add(deleteProjectAction);

		add(tabbedPane, BorderLayout.CENTER);
		add(toolBar, BorderLayout.NORTH);
	}

	private void setTitle(final String projectName)
	{
		// A null or empty name gives the plain dialog title. Any other name is filled into the
		// titled-with-project text.
		if(!Str.isEmpty(projectName))
			wizardManager.getWizardDialog().setTitle(bundleHelper.getStringFromBundle("dialog.titlewithproject.label", false, new Object[]{projectName}));
		else
			wizardManager.getWizardDialog().setTitle(bundleHelper.getStringFromBundle("dialog.title.label"));
	}

	public String getTitleHeader()
	{
		return bundleHelper.getStringFromBundle("general.title.header.label");
	}

	public String getTitleDescription()
	{
		return bundleHelper.getStringFromBundle("general.title.description.label");
	}
	
	@Override
	public String getNextButtonLabel()
	{
		return  bundleHelper.getStringFromBundle("defaults.start");
	}

	public boolean allowPrevious()
	{
		return false;
	}

	public void initData(final WizardManager wizardManager, final Map data)
	{
	}

	public void store(final Map dataMap)
	{
		// Flushes the tabs and may show the save prompt before the data is handed on.
		checkForSaveChanges();

		// Only a project that exists in the list is remembered as last used, so the constructor
		// can find it again next time.
		if(!isNewProject)
		{
			settingsStore.getWebAlbumSettings().setLastUsedProject(projectSettings.getName());
			GeneralEJPRegistryImpl.getInstance().setPreferences(cumulusSession, webAlbumEJP.getID(), settingsStore.getWebAlbumSettings().getPack());
		}
		dataMap.put("SETTINGS", settingsStore);
		dataMap.put("PROJECT", projectSettings);
	}

	public Action getCancelAction()
	{
		// A new action object is built on each call. It saves the last used name and closes the
		// dialog only when checkForSaveChanges returns true, so choosing Cancel in the prompt
		// keeps the wizard open.
		return new AbstractAction()
		{
			public void actionPerformed(ActionEvent e)
			{
				if(checkForSaveChanges())
				{
					if(!isNewProject)
					{
						settingsStore.getWebAlbumSettings().setLastUsedProject(projectSettings.getName());
						GeneralEJPRegistryImpl.getInstance().setPreferences(cumulusSession, webAlbumEJP.getID(), settingsStore.getWebAlbumSettings().getPack());
					}
					wizardManager.getWizardDialog().setVisible(false);
					wizardManager.getWizardDialog().dispose();
				}
			}
		};
	}

	public void addChangeListener(final ChangeListener listener)
	{
		listenerList.add(ChangeListener.class, listener);
	}

	public void removeChangeListener(final ChangeListener listener)
	{
		listenerList.remove(ChangeListener.class, listener);
	}

	protected void fireStateChanged()
	{
		// Guaranteed to return a non-null array
		Object[] listeners = listenerList.getListenerList();
		
		// Process the listeners last to first, notifying
		// those that are interested in this event
		for(int i = listeners.length - 2; i >= 0; i -= 2)
		{
			if(listeners[i] == ChangeListener.class)
			{
				// Lazily create the event:
				if (changeEvent == null)
				changeEvent = new ChangeEvent(this);
				((ChangeListener)listeners[i+1]).stateChanged(changeEvent);
			}               
		}
	}
	
	public Map getGuid2FieldDefinition()
	{
		return settingsStore.getGuid2FieldDefinition();
	}

	public MultiItemPane getMultiItemPane()
	{
		return settingsStore.getMultiItemPane();
	}

	public void setSkinFolder(final File file)
	{
		settingsStore.setSkinFolder(file);
	}

	public void setOutputFolder(final File file)
	{
		settingsStore.setOutputFolder(file);
	}

	public Set getSortedListOfSortableFields()
	{
		return settingsStore.getSortedListOfSortableFields();
	}

	/**
	 * Flushes both tabs, then compares the pack bytes with the snapshot; equal bytes return true
	 * without asking. Yes runs SaveProjectAction, which for an unsaved project opens the Save As
	 * dialog. No returns true and leaves the edits unsaved. Cancel returns false. Closing the
	 * prompt gives CLOSED_OPTION, which matches neither test and so behaves like No.
	 */
	private boolean checkForSaveChanges()
	{
		boolean result = true;
		general.save();
		ftp.save();
		byte[] data = projectSettings.getPack().getData();
		if(!Arrays.equals(data, projectSettingsLoaded))
		{
			int i = JOptionPane.showConfirmDialog(wizardManager.getWizardDialog(), bundleHelper.getStringFromBundle("dialog.savechanges"));
			if(i == JOptionPane.YES_OPTION)
			{
				saveProjectAction.actionPerformed(null);
			}
			else if(i == JOptionPane.CANCEL_OPTION)
			{
				result = false;
			}
		}
		return result;
	}

	public void handleWindowClosing()
	{
		// Closing the window goes through the same save prompt and close logic as the cancel
		// button.
		getCancelAction().actionPerformed(null);
	}

	private class NewProjectAction
	extends AbstractAction
	{
		public NewProjectAction()
		{
			super("New Project", bundleHelper.getImageIconFromBundle("general.newproject.image"));
			putValue(Action.SHORT_DESCRIPTION, bundleHelper.getStringFromBundle("general.newproject.tooltip"));
		}

		public void actionPerformed(final ActionEvent e)
		{
			// Runs only if the user did not cancel the save prompt. It then replaces the project
			// with an empty record pack, clears the title, notifies listeners and takes a new
			// baseline.
			if(checkForSaveChanges())
			{
				projectSettings = new ProjectSettings(JPack.newRecordPack());
				setTitle(null);
				fireStateChanged();
				isNewProject = true;
				projectSettingsLoaded = copy(projectSettings.getPack().getData());
			}
		}
	}

	private class LoadProjectAction
	extends AbstractAction
	{
		public LoadProjectAction()
		{
			super("Load Project...", bundleHelper.getImageIconFromBundle("general.loadproject.image"));
			putValue(Action.SHORT_DESCRIPTION, bundleHelper.getStringFromBundle("general.loadproject.tooltip"));
		}

		public void actionPerformed(final ActionEvent e)
		{
			if(checkForSaveChanges())
			{
				ProjectList projectList = settingsStore.getWebAlbumSettings().getProjectList();
				List names = projectList.getProjectNames();
				// A null or empty name list shows a message instead of the chooser.
				if(names != null && !names.isEmpty())
				{
					ListChooser listChooser = new ListChooser(	wizardManager.getWizardDialog(),
																bundleHelper.getStringFromBundle("general.loadproject.selectdialog.title.label"),
																bundleHelper.getStringFromBundle("general.loadproject.selectdialog.border.label"),
																bundleHelper.getStringFromBundle("general.loadproject.selectdialog.ok.label"),
																bundleHelper.getStringFromBundle("general.loadproject.selectdialog.cancel.label"),
																names);
					listChooser.showDialog();
					if(listChooser.isDoneWithOk())
					{
						String name = (String) listChooser.getSelection();
						ProjectSettings projectSettings = projectList.getProjectSettings(name);
	
						// The working copy is detached from the list entry, so edits reach the
						// stored project only through a save.
						WebAlbumGeneral.this.projectSettings = new ProjectSettings(new JPack(projectSettings.getPack().getData()));
						isNewProject = false;
						setTitle(WebAlbumGeneral.this.projectSettings.getName());
						fireStateChanged();
						// The baseline is taken from the list entry's bytes, so the freshly loaded
						// project counts as unchanged.
						projectSettingsLoaded = copy(projectSettings.getPack().getData());
					}
					// Brings the wizard back in front after the chooser or message dialog closes.
					wizardManager.getWizardDialog().toFront();
				}
				else
				{
					JOptionPane.showMessageDialog(	wizardManager.getWizardDialog(),
													bundleHelper.getStringFromBundle("general.error.noprojecttoloadfound.label"));
					wizardManager.getWizardDialog().toFront();
				}
			}
		}
	}

	private class SaveProjectAction
	extends AbstractAction
	{
		public SaveProjectAction()
		{
			super("Save Project", bundleHelper.getImageIconFromBundle("general.saveproject.image"));
			putValue(Action.SHORT_DESCRIPTION, bundleHelper.getStringFromBundle("general.saveproject.tooltip"));
		}

		public void actionPerformed(final ActionEvent e)
		{
			// A project without a list entry has no name to save under, so it is routed to Save
			// As.
			if(!isNewProject)
			{
				general.save();
				ftp.save();

				ProjectList projectList = settingsStore.getWebAlbumSettings().getProjectList();
				// The stored entry is looked up by the current name, removed and replaced by the
				// edited object.
				ProjectSettings oldSettings = projectList.getProjectSettings(projectSettings.getName());
				projectList.remove(oldSettings);
				projectList.add(projectSettings);
				
				// The object now in the list is swapped out for a fresh copy, so further tab edits
				// do not change the saved entry until the next save.
				projectSettings = new ProjectSettings(new JPack(projectSettings.getPack().getData()));
				// The whole preferences pack, including the updated project list, is written back
				// to the registry.
				GeneralEJPRegistryImpl.getInstance().setPreferences(cumulusSession, webAlbumEJP.getID(), settingsStore.getWebAlbumSettings().getPack());
				projectSettingsLoaded = copy(projectSettings.getPack().getData());
			}
			else
				saveProjectAsAction.actionPerformed(null);
		}
	}

	private class SaveProjectAsAction
	extends AbstractAction
	{
		public SaveProjectAsAction()
		{
			super("Save Project As...", bundleHelper.getImageIconFromBundle("general.saveprojectas.image"));
			putValue(Action.SHORT_DESCRIPTION, bundleHelper.getStringFromBundle("general.saveprojectas.tooltip"));
		}

		public void actionPerformed(final ActionEvent e)
		{
			ProjectList projectList = settingsStore.getWebAlbumSettings().getProjectList();
			List names = projectList.getProjectNames();
			// The dialog starts with an empty value and receives the existing project names.
			EnterNewValueDialog newValueDialog = new EnterNewValueDialog(	wizardManager.getWizardDialog(),
																			bundleHelper.getStringFromBundle("general.saveproject.askfornamedialog.title.label"),
																			bundleHelper.getStringFromBundle("general.saveproject.askfornamedialog.border.label"),
																			bundleHelper.getStringFromBundle("general.saveproject.askfornamedialog.label.label"),
																			"",
																			names);
			newValueDialog.showDialogAndKeepMinimumSize();

			if(newValueDialog.isDoneWithOk())
			{
				String name = newValueDialog.getName();
				// The name is set before the tabs are flushed, so the entry added to the list
				// carries the new name.
				projectSettings.setName(name);
				general.save();
				ftp.save();
				settingsStore.getWebAlbumSettings().getProjectList().add(projectSettings);
				// The added object stays in the list, and editing continues on a detached copy, as
				// in SaveProjectAction.
				projectSettings = new ProjectSettings(new JPack(projectSettings.getPack().getData()));
				// From here on the project has a list entry, so Save updates it in place and
				// Delete can remove it.
				isNewProject = false;
				setTitle(name);
				GeneralEJPRegistryImpl.getInstance().setPreferences(cumulusSession, webAlbumEJP.getID(), settingsStore.getWebAlbumSettings().getPack());

				projectSettingsLoaded = copy(projectSettings.getPack().getData());
			}
			wizardManager.getWizardDialog().toFront();
		}
	}

	private class DeleteProjectAction
	extends AbstractAction
	{
		public DeleteProjectAction()
		{
			super("Delete Project...", bundleHelper.getImageIconFromBundle("general.deleteproject.image"));
			putValue(Action.SHORT_DESCRIPTION, bundleHelper.getStringFromBundle("general.deleteproject.tooltip"));
		}

		public void actionPerformed(final ActionEvent e)
		{
			// Only a project with a list entry can be deleted; for an unsaved project this just
			// brings the dialog to the front.
			if(!isNewProject)
			{
				if(JOptionPane.showConfirmDialog(	wizardManager.getWizardDialog(),
													bundleHelper.getStringFromBundle("general.deleteproject.question.label", false, new Object[]{projectSettings.getName()})) == JOptionPane.YES_OPTION)
				{
					ProjectList projectList = settingsStore.getWebAlbumSettings().getProjectList();
					ProjectSettings oldSettings = projectList.getProjectSettings(projectSettings.getName());
					// The entry found under the current name is removed, the preferences are
					// persisted, and the panel returns to a new, empty project with a fresh
					// baseline.
					projectList.remove(oldSettings);
					projectSettings = new ProjectSettings(JPack.newRecordPack());
					isNewProject = true;
					setTitle(null);
					GeneralEJPRegistryImpl.getInstance().setPreferences(cumulusSession, webAlbumEJP.getID(), settingsStore.getWebAlbumSettings().getPack());
					fireStateChanged();
					projectSettingsLoaded = copy(projectSettings.getPack().getData());
				}
			}
			wizardManager.getWizardDialog().toFront();
		}
	}
}
