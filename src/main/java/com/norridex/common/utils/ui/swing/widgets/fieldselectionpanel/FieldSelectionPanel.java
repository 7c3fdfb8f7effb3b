/*
 * Panel showing a checkbox tree of the fields reachable from a collection, with one button that
 * flips the check state of the selected rows and one that manages named field lists. The tree's
 * RootNode holds all check state. Mouse clicks, the space key and the activate button change that
 * state, while the save, delete and load menu entries move it between the tree and lists kept by a
 * FieldListManager tied to the collection's session. Callers can also load or save a given
 * FieldList directly and read the current choice as a map from table name to chosen field
 * definitions.
 */
package com.norridex.common.utils.ui.swing.widgets.fieldselectionpanel;

import com.norridex.common.utils.generic.OSTools;
import com.norridex.common.utils.ui.swing.dialogs.listchooser.ListChooser;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.prefs.FieldList;
import com.norridex.cumulus.prefs.FieldListManager;
import com.norridex.cumulus.utils.Str;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeModel;

/**
 * A Panel which contains a JTree to select some fields
 */
public class FieldSelectionPanel extends JPanel
{
	private static final BundleHelper bundleHelper = BundleHelper.getInstance(FieldSelectionPanel.class.getClassLoader(), "javautils");
	/**
	 * Supplies the component that dialogs opened from the manage menu are parented to; it is asked
	 * again each time a dialog opens.
	 */
	private DialogContainerProvider dialogContainerProvider;
	private FieldListManager fieldListManager;
	private RootNode rootNode;
	private MultiItemCollection multiItemCollection;
	private JTree tree;

	public FieldSelectionPanel(DialogContainerProvider dialogContainerProvider, MultiItemCollection multiItemCollection)
	{
		this.dialogContainerProvider = dialogContainerProvider;
		this.multiItemCollection = multiItemCollection;
		// Field lists are read and persisted through the collection's session.
		this.fieldListManager = new FieldListManager(multiItemCollection.getCumulusSession());
		initComponents();
	}
	
	/**
	 * Create Components.
	 */
	private void initComponents()
	{
		this.setLayout(new GridBagLayout());
		int row = 0;
		
		this.rootNode = new RootNode(multiItemCollection);
		this.tree = new JTree(new DefaultTreeModel(rootNode));
		tree.setCellRenderer(new FieldTreeCellRenderer());
		tree.addMouseListener(new FieldMouseListener());
		tree.addKeyListener(new SpaceToggleKeyAdapter(tree));
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		JScrollPane treeScrollPane;
		// With no fields to show, a centered help label on the tree background color takes the
		// place of the tree, and the action buttons are disabled further down.
		if(rootNode.getChildCount() > 0)
		{
			treeScrollPane = new JScrollPane(tree,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			treeScrollPane.setMinimumSize(new Dimension(20, 20));
			treeScrollPane.setPreferredSize(new Dimension(20, 20));
		}
		else
		{
			JPanel placeholderPanel = new JPanel(new BorderLayout());
			placeholderPanel.setOpaque(true);
			placeholderPanel.setBackground(UIManager.getColor("Tree.background"));
			JLabel label = new JLabel(bundleHelper.getStringFromBundle("fieldselectionpanel.tree.helpmessage"));
			label.setHorizontalAlignment(JLabel.CENTER);
			placeholderPanel.add(label, BorderLayout.CENTER);

			treeScrollPane = new JScrollPane(placeholderPanel,
									 JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		}
		
		// A tiny preferred size stops the scroll pane from requesting the full size of the tree;
		// the GridBag weights below let it grow to fill the panel.
		treeScrollPane.setMinimumSize(new Dimension(20, 20));
		treeScrollPane.setPreferredSize(new Dimension(20, 20));


		JPanel fieldListActionPanel = new JPanel(new GridBagLayout());
		int col = 0;
		// col++ places each button in the next grid column of the action row.
		fieldListActionPanel.add(new JButton(new ActivateDeactivateAction(tree)),
								 new GridBagConstraints(col++, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
		
		fieldListActionPanel.add(new JButton(new AbstractAction(bundleHelper.getStringFromBundle("fieldselectionpanel.actions.manage"))
		{
			public void actionPerformed(ActionEvent e)
			{
				// The popup is rebuilt on every click, so its entries reflect the field lists
				// stored at that moment.
				JComponent source = (JComponent)e.getSource();
				JPopupMenu popupMenu = new JPopupMenu();
				// This snapshot of names feeds both the delete chooser and the load entries below.
				Set<String> fieldListNames = fieldListManager.getFieldLists().getFieldListNames(false);
				popupMenu.add(new JMenuItem(new AbstractAction(bundleHelper.getStringFromBundle("fieldselectionpanel.actions.manage.actions.save"))
				{
					public void actionPerformed(ActionEvent e)
					{
						String newName = JOptionPane.showInputDialog(
							dialogContainerProvider.getParentComponent(),
							bundleHelper.getStringFromBundle("fieldselectionpanel.actions.manage.actions.save.message"));
						// A name that passes the Str.isEmpty check is saved as a non-LRU list
						// taken from the current tree state.
						if (!Str.isEmpty(newName))
							saveFieldList(newName, rootNode, false);
					}
				}));
				
				popupMenu.add(new JMenuItem(new AbstractAction(bundleHelper.getStringFromBundle("fieldselectionpanel.actions.manage.actions.delete"))
				{
					public void actionPerformed(ActionEvent e)
					{
						Component parentComponent = dialogContainerProvider.getParentComponent();
						ListChooser<String> listChooser;
						// The chooser is owned by the enclosing frame when there is one and by the
						// enclosing dialog otherwise; the two branches differ only in that owner.
						if(ComponentHelper.isFrameContained(parentComponent))
						{
							listChooser = new ListChooser<String>(ComponentHelper.getFrameForComponent(parentComponent),
							                                      bundleHelper.getStringFromBundle("fieldselectionpanel.actions.manage.actions.delete.dialog.title"),
							                                      bundleHelper.getStringFromBundle("fieldselectionpanel.actions.manage.actions.delete.dialog.border"),
							                                      bundleHelper.getStringFromBundle("general.ok"),
							                                      bundleHelper.getStringFromBundle("general.cancel"),
							                                      new ArrayList<String>(fieldListNames), ListSelectionModel.SINGLE_SELECTION);
						}
						else
						{
							listChooser = new ListChooser<String>(ComponentHelper.getDialogForComponent(parentComponent),
												   bundleHelper.getStringFromBundle("fieldselectionpanel.actions.manage.actions.delete.dialog.title"),
												   bundleHelper.getStringFromBundle("fieldselectionpanel.actions.manage.actions.delete.dialog.border"),
												   bundleHelper.getStringFromBundle("general.ok"),
												   bundleHelper.getStringFromBundle("general.cancel"),
												   new ArrayList<String>(fieldListNames), ListSelectionModel.SINGLE_SELECTION);
						}
						listChooser.showDialogAndKeepMinimumSize(new Dimension(300, 200));
						// The chosen name is looked up and removed, and the manager then saves,
						// just as saveFieldList does after writing.
						if (listChooser.isDoneWithOk())
						{
							fieldListManager.getFieldLists().deleteFieldList(fieldListManager.getFieldLists().getFieldList(listChooser.getSelection()));
							fieldListManager.save();
						}
					}
				}));

				// More than ten lists go behind a single load entry placed first in the menu,
				// which opens a chooser; ten or fewer appear as direct menu items after a
				// separator. For example, 11 names give one load item, while 3 names give three
				// items.
				if (fieldListNames.size() > 10)
				{
					popupMenu.insert(new JMenuItem(new AbstractAction(bundleHelper.getStringFromBundle("fieldselectionpanel.actions.manage.actions.load"))
					{
						public void actionPerformed(ActionEvent e)
						{
							Component parentComponent = dialogContainerProvider.getParentComponent();
							ListChooser<String> listChooser;
							if(ComponentHelper.isFrameContained(parentComponent))
							{
								listChooser = new ListChooser<String>(ComponentHelper.getFrameForComponent(parentComponent),
								                                      bundleHelper.getStringFromBundle("fieldselectionpanel.actions.manage.actions.load.dialog.title"),
								                                      bundleHelper.getStringFromBundle("fieldselectionpanel.actions.manage.actions.load.dialog.border"),
								                                      bundleHelper.getStringFromBundle("general.ok"),
								                                      bundleHelper.getStringFromBundle("general.cancel"),
								                                      new ArrayList<String>(fieldListNames), ListSelectionModel.SINGLE_SELECTION);
							}
							else
							{
								listChooser = new ListChooser<String>(ComponentHelper.getDialogForComponent(parentComponent),
									bundleHelper.getStringFromBundle("fieldselectionpanel.actions.manage.actions.load.dialog.title"),
									bundleHelper.getStringFromBundle("fieldselectionpanel.actions.manage.actions.load.dialog.border"),
									bundleHelper.getStringFromBundle("general.ok"),
									bundleHelper.getStringFromBundle("general.cancel"),
								    new ArrayList<String>(fieldListNames), ListSelectionModel.SINGLE_SELECTION);
							}

							listChooser.showDialogAndKeepMinimumSize(new Dimension(300, 200));
							if (listChooser.isDoneWithOk())
							{
								String selection = listChooser.getSelection();
								loadFieldList(selection, tree, rootNode, false);
							}
						}
					}), 0);
				}
				else if (!fieldListNames.isEmpty())
				{
					popupMenu.addSeparator();
					// final lets each anonymous action capture its own list name.
					for (final String fieldListName : fieldListNames)
						popupMenu.add(new JMenuItem(new AbstractAction(fieldListName)
						{
							public void actionPerformed(ActionEvent e)
							{
								loadFieldList(fieldListName, tree, rootNode, false);
							}
						}));
				}
				// The menu opens directly below the manage button.
				popupMenu.show(source, 0, source.getHeight());
			}
		}),                      new GridBagConstraints(col++, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
		ComponentHelper.setButtonMargin(fieldListActionPanel, new Insets(1, 5, 1, 5));
		if (!OSTools.isMac())
			ComponentHelper.setMinimumCommonButtonSizes(fieldListActionPanel);
		fieldListActionPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 0));

		
		// Add components
		add(treeScrollPane,
			new GridBagConstraints(0, row++, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		// With no fields, there is nothing to activate, save or load, so the whole button row is
		// disabled.
		if(rootNode.getChildCount() == 0)
		{
			ComponentHelper.setEnabledRecursive(fieldListActionPanel, false);
		}
		add(fieldListActionPanel,
			new GridBagConstraints(0, row++, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
	
		// Set border for whole panel
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

	}

	private void loadFieldList(String selection, JTree tree, RootNode rootNode, boolean isLRU)
	{
		// The list is obtained through create with the name and LRU flag; loading copies its
		// per-table GUID sets into the check states, and updateComponentTreeUI redraws every row.
		FieldList fieldList = fieldListManager.getFieldLists().create(selection, isLRU);
		rootNode.loadFromList(fieldList);
		SwingUtilities.updateComponentTreeUI(tree);
	}

	private void saveFieldList(String newName, RootNode rootNode, boolean isLRUList)
	{
		// The LRU flag is passed to create and also set on the list before the tree writes its
		// fields; the manager then persists all lists.
		FieldList fieldList = fieldListManager.getFieldLists().create(newName, isLRUList);
		fieldList.setLRUList(isLRUList);
		rootNode.saveToList(fieldList);
		fieldListManager.save();
	}

	public boolean hasSelection()
	{
		// True when RootNode reports a non-empty map of chosen fields.
		return rootNode != null && !rootNode.getSelectedChildren().isEmpty();
	}

	public void load(FieldList fieldList)
	{
		// Unlike loadFieldList, this does not redraw the tree itself.
		rootNode.loadFromList(fieldList);
	}

	public void save(FieldList fieldList)
	{
		// Clearing first leaves the list holding only the tables this tree writes; unlike
		// saveFieldList, nothing is persisted here.
		fieldList.clearFields();
		rootNode.saveToList(fieldList);
	}

	public Map<String, Set<FieldDefinition>> getSelectedChildren()
	{
		if (rootNode != null)
			return rootNode.getSelectedChildren();
		return Collections.emptyMap();
	}

	public JTree getTree()
	{
		return tree;
	}

	/**
	 * Implemented by the host to supply the owner component for the input and chooser dialogs.
	 */
	public interface DialogContainerProvider
	{
		Component getParentComponent();
	}
}
