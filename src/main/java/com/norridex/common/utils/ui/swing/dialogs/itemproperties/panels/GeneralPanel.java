/*
 * Builds the General tab of an item properties dialog, where the user shares an item with others
 * and, in remote sessions, can restrict who sees the shared item to a list of users and roles. The
 * constructor captures the session, user context, descriptor and item, then lays out a sharing
 * checkbox and, for remote sessions only, a visibility panel holding a restrict checkbox above an
 * action table of user and role IDs. Item listeners tie the enabled state of the restriction
 * widgets to the two checkboxes. Changes to the restricted flag and to the ID list reach the item
 * as soon as the user makes them, while a change of sharing is applied only when processOk is
 * called.
 */
package com.norridex.common.utils.ui.swing.dialogs.itemproperties.panels;

import com.norridex.common.utils.ui.swing.dialogs.itemproperties.Environment;
import com.norridex.common.utils.ui.swing.dialogs.itemproperties.ItemDescriptor;
import com.norridex.common.utils.ui.swing.dialogs.itemproperties.ItemPropertiesDialog;
import com.norridex.common.utils.ui.swing.dialogs.listchooser.DataProvider;
import com.norridex.common.utils.ui.swing.dialogs.listchooser.ListChooser;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ExceptionHelper;
import com.norridex.common.utils.ui.swing.widgets.actiontable.ActionDescriptor;
import com.norridex.common.utils.ui.swing.widgets.actiontable.ActionTable;
import com.norridex.common.utils.ui.swing.widgets.actiontable.tablemodels.listofusersandroles.UserRolesListEntry;
import com.norridex.common.utils.ui.swing.widgets.actiontable.tablemodels.listofusersandroles.UserRolesTableModel;
import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.Server;
import com.norridex.cumulus.UserContext;
import com.norridex.cumulus.constants.Feature;
import com.norridex.cumulus.db.permissions.PermissionManager;
import com.norridex.cumulus.db.permissions.Role;
import com.norridex.cumulus.db.permissions.Roles;
import com.norridex.cumulus.db.permissions.User;
import com.norridex.cumulus.db.permissions.Users;
import com.norridex.cumulus.prefs.Item;
import com.norridex.cumulus.prefs.PreferencesImpl;
import com.norridex.cumulus.prefs.RestrictionsList;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;

public class GeneralPanel extends JPanel
{

	/**
	 * Shared by every instance; resolves all the label keys used below from the "javautils"
	 * bundle.
	 */
	private static final BundleHelper bundleHelper = BundleHelper.getInstance(GeneralPanel.class.getClassLoader(), "javautils");
	private JCheckBox sharedSetBox;
	private CumulusSession cumulusSession;
	private UserContext userContext;
	/**
	 * Set only for remote sessions and null otherwise; every use sits in code that
	 * createVisibilityPanel builds only for remote sessions, so the null is never reached.
	 */
	private PermissionManager permissionManager;
	private ItemPropertiesDialog itemPropertiesDialog;
	private Environment environment;
	private ItemDescriptor itemDescriptor;
	private Item item;
	/**
	 * Like restrictVisibilityBox and restrictionsList, created only by createVisibilityPanel, so
	 * all three stay null in a local session.
	 */
	private ActionTable<UserRolesListEntry> actionTable;
	private JCheckBox restrictVisibilityBox;
	private RestrictionsList restrictionsList;


	/**
	 * The fields must be set before initComponents runs, because building the components reads the
	 * session, item, descriptor and permission manager.
	 */
	public GeneralPanel(ItemPropertiesDialog itemPropertiesDialog, Environment environment, ItemDescriptor itemDescriptor)
	{
		super();
		this.cumulusSession = environment.getCumulusSession();
		this.userContext = cumulusSession.getUserContext();
		this.itemPropertiesDialog = itemPropertiesDialog;
		this.environment = environment;
		this.itemDescriptor = itemDescriptor;
		this.item = itemDescriptor.getItem();
		if(cumulusSession.isRemoteSession())
		{
			this.permissionManager = PermissionManager.getInstance(environment.getServer());
		}
		initComponents();
	}

	protected void initComponents()
	{
		this.setLayout(new GridBagLayout());
		int row = 0;
		// Starts ticked when the descriptor already marks the item as shared.
		sharedSetBox = new JCheckBox(bundleHelper.getStringFromBundle("com.norridex.dialogs.itemproperties.tabs.general.sharewithothers.label"), itemDescriptor.isShared());
		// The box can be toggled only for a non-default item and only if the user holds all five
		// server permissions (managing user sets, and viewing, creating, modifying and deleting
		// shared sets); otherwise it just shows the current state.
		sharedSetBox.setEnabled(
				!item.isDefault() &&
				userContext.hasServerPermission(environment.getPermissionManageUserSets()) &&
				userContext.hasServerPermission(environment.getPermissionViewSharedSet()) &&
				userContext.hasServerPermission(environment.getPermissionCreateSharedSet()) &&
				userContext.hasServerPermission(environment.getPermissionModifySharedSet()) &&
				userContext.hasServerPermission(environment.getPermissionDeleteSharedSet()));
		this.add(sharedSetBox,
				new GridBagConstraints
				(
					0, row++, 1, 1,
					0.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.NONE,
					new Insets(0, 0, 0, 0), 0, 0
					));
		// Must run after sharedSetBox exists, because the visibility panel reads its state for its
		// initial enabled flags; a null result means a local session.
		JPanel visibilityPanel = createVisibilityPanel();
		if(visibilityPanel != null)
		{
			this.add(visibilityPanel,
					new GridBagConstraints
					(
						0, row++, 1, 1,
						1.0, 1.0,
						GridBagConstraints.WEST, GridBagConstraints.BOTH,
						new Insets(0, 20, 5, 5), 0, 0
						));
			// Keep the restriction widgets' enabled state in sync with the shared set checkbox:
			sharedSetBox.addItemListener(new ItemListener()
			{
				@Override
				public void itemStateChanged(ItemEvent e)
				{
					// Unticking sharing disables both the restrict checkbox and the table; ticking
					// it re-enables the checkbox, but the table comes back only if restriction is
					// also ticked.
					boolean sharedSetBoxSelected = sharedSetBox.isSelected();
					restrictVisibilityBox.setEnabled(sharedSetBoxSelected);
					actionTable.setEnabled(sharedSetBoxSelected && restrictVisibilityBox.isSelected());
				}
				
			});
		}
		else
		{
			// Just eat up the remaining space:
			this.add(Box.createGlue(),
					new GridBagConstraints
					(
						0, row++, 1, 1,
						1.0, 1.0,
						GridBagConstraints.WEST, GridBagConstraints.BOTH,
						new Insets(0, 0, 0, 0), 0, 0
						));
		}
		
		this.setBorder(
				BorderFactory.createCompoundBorder(
						BorderFactory.createEmptyBorder(5, 5, 5, 5),
						BorderFactory.createTitledBorder(
								bundleHelper.getStringFromBundle("com.norridex.dialogs.itemproperties.tabs.general.sharing.border.label"))));
	}

	/**
	 * Returns null for a local session; for a remote one it fills the table from the item's
	 * restrictions list and wires the restrict listener, so the table rows and the list's UIDs are
	 * edited side by side.
	 */
	private JPanel createVisibilityPanel()
	{
		JPanel panel = null;
		if(cumulusSession.isRemoteSession()) // Only offered for remote sessions
		{
			Server server = environment.getServer();
			panel = new JPanel(new GridBagLayout());
			int row = 0;
			restrictVisibilityBox = new JCheckBox(
					bundleHelper.getStringFromBundle("com.norridex.dialogs.itemproperties.tabs.general.restrict.border.label"),
					item.isSharingRestricted());
			// Restriction can be edited only while sharing is ticked.
			restrictVisibilityBox.setEnabled(sharedSetBox.isSelected());
			panel.add(restrictVisibilityBox,
					new GridBagConstraints
					(
						0, row++, 1, 1,
						0.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(0, 0, 0, 0), 0, 0
						));
			// The table gets up to three actions in this order: add user, add role (only with the
			// roles feature and advanced permission mode), and remove.
			List<ActionDescriptor> actions = new ArrayList<ActionDescriptor>();
			actions.add(new ActionDescriptor(new AddUserAction(), false)
			{
				// Evaluated once when the descriptor is built, so the permission is not rechecked
				// while the panel is open; adding users needs both it and whatever the base class
				// requires of the selection.
				boolean hasStaticBrowseUsersPermission = userContext.hasServerPermission("$BrowseUsers");
				@Override
				public boolean isActive(int[] selectedRows)
				{
					return hasStaticBrowseUsersPermission && super.isActive(selectedRows);
				}
			});
			if(cumulusSession.getHasFeature(Feature.ROLES) && permissionManager.isAdvancedMode())
			{
				actions.add(new ActionDescriptor(new AddRoleAction(), false));
			}
			actions.add(new ActionDescriptor(new RemoveUserOrRoleAction(), true));
			this.restrictionsList = item.getRestrictionsList();
			Collection<String> uiDs = restrictionsList.getUIDs();
			final UserRolesTableModel tableModel = new UserRolesTableModel(server);
			// Each stored ID becomes a row with only its UID set; no display name is given here,
			// unlike rows added later through addUser or the role action.
			for(String uid : uiDs)
			{
				UserRolesListEntry userRolesListEntry = new UserRolesListEntry(uid);
				tableModel.addUserRolesListEntry(userRolesListEntry);
			}
			actionTable = new ActionTable<UserRolesListEntry>(tableModel, ActionTable.MODE_SORTABLE, actions,  ListSelectionModel.SINGLE_SELECTION, bundleHelper);
			// The initial state follows the same rule as the sharing listener: enabled only when
			// both sharing and restriction are ticked.
			actionTable.setEnabled(sharedSetBox.isSelected() && restrictVisibilityBox.isSelected());
			// For example, a minimum height of 120 pixels gives a preferred height of 155, while
			// the width stays at the minimum width.
			Dimension minimumSize = actionTable.getMinimumSize(); // Only the height matters here; add some room on top of the minimum
			minimumSize.height += 35; 
			actionTable.setPreferredSize(minimumSize);
			panel.add(actionTable,
					new GridBagConstraints
					(
						0, row++, 1, 1,
						1.0, 1.0,
						GridBagConstraints.WEST, GridBagConstraints.BOTH,
						new Insets(0, 15, 0, 0), 0, 0
						));
			// Now add the item listener to the checkbox..
			restrictVisibilityBox.addItemListener(new ItemListener()
			{
				@Override
				public void itemStateChanged(ItemEvent e)
				{
					if(restrictVisibilityBox.isSelected())
					{
						// Add the current user if table is empty:
						if(tableModel.getRowCount() == 0)
						{
							// Ticking restriction on an empty table puts the editing user in the
							// list first, through addUser, so that UID is also written to the
							// restrictions list.
							UserContext userContext = cumulusSession.getUserContext();
							addUser(userContext.getUniqueUserID(), userContext.getDisplayName(), tableModel);
						}
					}
					// According to the state of the checkbox...
					item.setSharingRestricted(restrictVisibilityBox.isSelected());
					// The item's restricted flag has already been updated on the line above,
					// straight away rather than in processOk.
					actionTable.setEnabled(restrictVisibilityBox.isSelected());
				}
			});
		}
		// Null for a local session, which initComponents replaces with glue.
		return panel;
	}

	/**
	 * Saves any change made to the shared set checkbox to the preferences.
	 * @return always true.
	 */
	public boolean processOk()
	{
		if(sharedSetBox != null)
		{
			boolean willBeShared = sharedSetBox.isSelected();
			// Only a real change touches the preferences; ticking and then unticking back to the
			// original state writes nothing.
			if(willBeShared != itemDescriptor.isShared())
			{
				// Becoming shared moves the item from the user item manager to the server one, and
				// unsharing moves it back; for example, an unshared item with the box ticked calls
				// setItemSharing(item, user manager, server manager).
				PreferencesImpl preferencesImpl = (PreferencesImpl) userContext.getCumulusSession().getPreferences();
				preferencesImpl.setItemSharing(item,
						willBeShared ? environment.getItemManagerUser() : environment.getItemManagerServer(),
								willBeShared ? environment.getItemManagerServer() : environment.getItemManagerUser());
				// Updating the descriptor means a second processOk call sees no change and does
				// not move the item again.
				itemDescriptor.setShared(willBeShared);
			}
		}
		return true;
	}

	/**
	 * Adds one row with a display name, records its UID in the item's restrictions list, and
	 * selects and scrolls to the new row; used for the current user and for each user picked in
	 * the add user dialog.
	 */
	private void addUser(String userUID, String userDisplayName, UserRolesTableModel model)
	{
		UserRolesListEntry userRolesListEntry = new UserRolesListEntry(userUID);
		userRolesListEntry.setDisplayName(userDisplayName);
		model.addUserRolesListEntry(userRolesListEntry);
		restrictionsList.addUID(userUID);
		actionTable.setSelectedEntryAndMakeVisible(userRolesListEntry);
	}

	/**
	 * Opens a search dialog over the server's users and adds each chosen user through addUser.
	 */
	private class AddUserAction extends AbstractAction
	{
		public AddUserAction()
		{
			super(bundleHelper.getStringFromBundle("com.norridex.dialogs.itemproperties.tabs.general.restrict.table.actions.adduser.type.label"));
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			// Final so the anonymous data provider below can check which UIDs the table already
			// holds.
			final UserRolesTableModel model = (UserRolesTableModel) actionTable.getCoreTableModel();
			ListChooser<User> listChooser = new ListChooser<User>(
					itemPropertiesDialog,
					bundleHelper.getStringFromBundle("com.norridex.dialogs.itemproperties.tabs.general.restrict.table.actions.adduser.dialog.title.label"),
					bundleHelper.getStringFromBundle("com.norridex.dialogs.itemproperties.tabs.general.restrict.table.actions.adduser.dialog.border.label"),
					bundleHelper.getStringFromBundle("general.ok"),
					bundleHelper.getStringFromBundle("general.cancel"),
					/* No Initial entries: */ new ArrayList<User>(),
					0,
					/* No buttons: */ null,
					/* No forced header: */ null,
					new DataProvider<User>()
					{
						@Override
						public List<User> getData(String query)
						{
							// Sorted by display name with the locale's collator; users whose names
							// compare equal are ordered by their unique ID.
							Set<User> usersToAdd = new TreeSet<User>(new Comparator<User>()
							{
								Collator coll = Collator.getInstance();
								@Override
								public int compare(User r1, User r2)
								{
									int result = coll.compare(r1.getDisplayName(), r2.getDisplayName());
									// For example, two users both shown as "Alex" fall back to
									// comparing their UIDs as strings; a user is dropped as a
									// duplicate only if it matches an entry in both name and UID.
									return result != 0 ? result : r1.getUniqueID().compareTo(r2.getUniqueID());
								}
							});
							try
							{
								// Each search asks the server for the users matching the query
								// text, and the result list is rebuilt from scratch for every
								// query.
								Users users = permissionManager.getUsers(query);
								int usersCount = users.countUsers();
								for(int i = 0; i < usersCount; i++)
								{
									User user = users.getUser(i);
									String uid = user.getUniqueID();
									// Skip this fixed UID and users already in the table
									if(!"U:{a6d9de9d-afbb-4790-bce6-fb31517dff94}:{e0e895ce-bde7-4ce2-9fd3-1ad349358623}".equals(uid))
									{
										// A non-null entry means this UID is already listed, so
										// the user is not offered again.
										if(model.getUserRolesListEntry(uid) == null)
										{
											usersToAdd.add(user);
										}
									}
								}
							}
							catch (CumulusException e)
							{
								// On a server error the message is shown with no parent window,
								// and the method still returns the users collected before the
								// failure, possibly none.
								ExceptionHelper.showCumulusExceptionFromBundle(null, bundleHelper, "general.error.genericErrorCommunicatingWithServer.message.label",
										"general.error.genericErrorCommunicatingWithServer.title.label", e);
							}
							return new ArrayList<User>(usersToAdd);
						}

						@Override
						public String getFindLabel()
						{
							return bundleHelper.getStringFromBundle("com.norridex.dialogs.itemproperties.tabs.general.restrict.table.actions.adduser.dialog.find.label");
						}

						@Override
						public boolean isValidQuery(String text)
						{
							// An empty search text is reported invalid; any other text, even
							// whitespace, is valid.
							return text.length() > 0;
						}
					});
			listChooser.showDialogAndKeepMinimumSize(new Dimension(300,  200));
			// Cancelling leaves both the table and the restrictions list unchanged.
			if(listChooser.isDoneWithOk())
			{
				List<User> userList = listChooser.getCoreSelections();
				for(User userSelected : userList)
				{
					// Each addUser call selects its own row, so after several picks the last user
					// added is the one left selected.
					addUser(userSelected.getUniqueID(), userSelected.getDisplayName(), model);
				}
			}
		}
	}

	/**
	 * Unlike the user action, this fetches all roles at once and offers every role not yet in the
	 * table, with no search step.
	 */
	private class AddRoleAction extends AbstractAction
	{
		public AddRoleAction()
		{
			super(bundleHelper.getStringFromBundle("com.norridex.dialogs.itemproperties.tabs.general.restrict.table.actions.addrole.type.label"));
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			try
			{
				UserRolesTableModel model = (UserRolesTableModel) actionTable.getCoreTableModel();
				Roles roles = permissionManager.getRoles();
				int roleCount = roles.countRoles();
				// Same collator ordering as for users; roles whose display names compare equal
				// are ordered by their unique ID.
				Set<Role> rolesToAdd = new TreeSet<Role>(new Comparator<Role>()
				{
					Collator coll = Collator.getInstance();
					@Override
					public int compare(Role r1, Role r2)
					{
						int result = coll.compare(r1.getDisplayName(), r2.getDisplayName());
						return result != 0 ? result : r1.getUniqueID().compareTo(r2.getUniqueID());
					}
				});
				for(int i = 0; i < roleCount; i++)
				{
					Role role = roles.getRole(i);
					// Roles already listed in the table are left out of the choices, matched by
					// UID.
					if(model.getUserRolesListEntry(role.getUniqueID()) == null)
					{
						rolesToAdd.add(role);
					}
				}

				ListChooser<Role> listChooser = new ListChooser<Role>(
						itemPropertiesDialog,
						bundleHelper.getStringFromBundle("com.norridex.dialogs.itemproperties.tabs.general.restrict.table.actions.addrole.type.label.dialog.title.label"),
						bundleHelper.getStringFromBundle("com.norridex.dialogs.itemproperties.tabs.general.restrict.table.actions.addrole.dialog.border.label"),
						bundleHelper.getStringFromBundle("general.ok"),
						bundleHelper.getStringFromBundle("general.cancel"),
						// All roles not yet in the table are offered at once:
						new ArrayList<Role>(rolesToAdd),
						2);
				listChooser.showDialogAndKeepMinimumSize(new Dimension(300,  200));
				if(listChooser.isDoneWithOk())
				{
					List<Role> roleList = listChooser.getCoreSelections();
					for(Role roleSelected : roleList)
					{
						// Mirrors addUser for roles: each chosen role is listed with its display
						// name, recorded in the restrictions list and selected in turn, so the
						// last one added stays selected.
						UserRolesListEntry userRolesListEntry = new UserRolesListEntry(roleSelected.getUniqueID());
						userRolesListEntry.setDisplayName(roleSelected.getDisplayName());
						model.addUserRolesListEntry(userRolesListEntry);
						restrictionsList.addUID(roleSelected.getUniqueID());
						actionTable.setSelectedEntryAndMakeVisible(userRolesListEntry);
					}
				}
			}
			catch (CumulusException e1)
			{
				// A server error anywhere in the try block ends the action; the trace is printed
				// and an error message is shown with no parent window.
				e1.printStackTrace();
				ExceptionHelper.showCumulusExceptionFromBundle(null, bundleHelper, "general.error.genericErrorCommunicatingWithServer.message.label",
						"general.error.genericErrorCommunicatingWithServer.title.label", e1);
			}
		}
	}
	
	/**
	 * Removes each selected row from the table and its UID from the item's restrictions list; the
	 * table uses single selection, so each call removes at most one entry.
	 */
	private class RemoveUserOrRoleAction extends AbstractAction
	{
		public RemoveUserOrRoleAction()
		{
			super(bundleHelper.getStringFromBundle("com.norridex.dialogs.itemproperties.tabs.general.restrict.table.actions.remove.type.label"));
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			List<UserRolesListEntry> selectedEntries = actionTable.getSelectedEntries();
			UserRolesTableModel model = (UserRolesTableModel) actionTable.getCoreTableModel();
			for(UserRolesListEntry selectedEntry : selectedEntries)
			{
				model.removeUserRolesListEntry(selectedEntry);
				restrictionsList.removeUID(selectedEntry.getUniqueID());
			}
		}
	}

}
