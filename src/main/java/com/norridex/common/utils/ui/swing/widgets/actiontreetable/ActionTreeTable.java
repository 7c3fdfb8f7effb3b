/*
 * Panel that puts a tree table in a scroll pane, with a row of buttons below it, one per
 * ActionDescriptor. Each button's enabled state is recomputed from descriptor.isActive on every
 * selection change and in setEnabled, so actions follow the selected rows. Column widths are
 * optimized when the panel is attached and whenever the viewport resizes, until the user drags a
 * column border. An optional double-click action fires on any double click over a row. Resource
 * lookups try the given bundle first and then a shared fallback bundle.
 */
package com.norridex.common.utils.ui.swing.widgets.actiontreetable;

import com.norridex.common.utils.generic.OSTools;
import com.norridex.common.utils.log.Logging;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.treetable.DefaultTreeTableModel;
import com.norridex.common.utils.ui.swing.treetable.TreeTable;
import com.norridex.common.utils.ui.swing.treetable.TreeTableModelAdapter;
import com.norridex.common.utils.ui.swing.widgets.actiontable.ActionDescriptor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;

public class ActionTreeTable extends JPanel
{
	private final static Logger log = Logging.getLogger(ActionTreeTable.class);

	private Action dblClickAction;
	private int selectionMode;
	private BundleHelper bundleHelper;
	/**
	 * Shared by all instances, and used only when the instance bundle has no string or icon for a
	 * key.
	 */
	static BundleHelper bundleHelperFallback = BundleHelper.getInstance(ActionTreeTable.class
		.getClassLoader(), "javautils");

	private DefaultTreeTableModel coreTableModel;
	private List actions;
	private TreeTable table;
	private TreeTableModelAdapter tableModelAdapter;
	/**
	 * Remembered so that setKeyListener can detach the previous listener before adding a new one.
	 */
	private KeyListener tableKeyListener = null;
	/**
	 * Set to true when a header column is dragged, and never reset here, so automatic sizing stops
	 * for good. Calling optimizeTableSize directly still works.
	 */
	private boolean userResized = false;
	private JScrollPane scrollPane;

	public ActionTreeTable(DefaultTreeTableModel tableModel, List actions, int selectionMode,
		BundleHelper bundleHelper)
	{
		this(tableModel, actions, null, selectionMode, bundleHelper);
	}

	/**
	 * The fields must be assigned before initComponents, because it reads selectionMode and
	 * dblClickAction from the fields.
	 */
	public ActionTreeTable(DefaultTreeTableModel tableModel, List actions, Action dblClickAction,
		int selectionMode, BundleHelper bundleHelper)
	{
		this.dblClickAction = dblClickAction;
		this.selectionMode = selectionMode;
		this.bundleHelper = bundleHelper;
		coreTableModel = tableModel;
		this.actions = actions;

		initComponents(tableModel, actions);
	}

	protected void initComponents(DefaultTreeTableModel tableModel, final List actions)
	{
		setLayout( new BorderLayout());

		table = new TreeTable(tableModel);
		table.setSelectionMode(selectionMode);
		// Makes the table end any open cell edit when it loses focus.
		table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);

		table.doLayout();
		// Assumes TreeTable wraps its model in a TreeTableModelAdapter. The adapter maps view rows
		// to elements for the getters below.
		tableModelAdapter = (TreeTableModelAdapter) table.getModel();

		ComponentHelper.evenlySpaceColumns(table);

		this.scrollPane = new JScrollPane(table, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
			ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);

		// Sizes the columns once the panel joins a visible hierarchy, where real widths are first
		// known.
		addAncestorListener(new AncestorListener()
		{
			public void ancestorAdded(AncestorEvent event)
			{
				if (!userResized) optimizeTableSize();
			}

			public void ancestorRemoved(AncestorEvent event)
			{
			}

			public void ancestorMoved(AncestorEvent event)
			{
			}
		});

		scrollPane.getViewport().addComponentListener(new ComponentAdapter()
		{
			public void componentResized(ComponentEvent e)
			{
				if (!userResized) optimizeTableSize();
			}
		});

		table.getTableHeader().addMouseMotionListener(new MouseMotionAdapter()
		{
			public void mouseDragged(MouseEvent e)
			{
				if (table.getTableHeader().getResizingColumn() != null) userResized = true;
			}
		});

		if (dblClickAction != null)
		{
			table.addMouseListener(new MouseAdapter()
			{
				public void mouseClicked(MouseEvent e)
				{
					if (e.getClickCount() == 2)
					{
						int row = table.rowAtPoint(e.getPoint());
						// A double click below the last row gives -1 and is ignored. The event
						// does not carry the row, so the action must read the selection itself.
						// Its source is the anonymous mouse listener, not this panel.
						if (row > -1)
						{
							dblClickAction.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
								(String) dblClickAction.getValue(Action.ACTION_COMMAND_KEY)));
						}
					}
				}
			});
		}

		JPanel fieldListActionPanel = new JPanel();

		fieldListActionPanel.setLayout( new BoxLayout(fieldListActionPanel, BoxLayout.X_AXIS));
		fieldListActionPanel.add( Box.createHorizontalGlue());

		Iterator iterator = actions.iterator();
		while (iterator.hasNext())
		{
			ActionDescriptor actionDescriptor = (ActionDescriptor) iterator.next();

			fieldListActionPanel.add( Box.createHorizontalStrut(5));

			Action action = actionDescriptor.getAction();

			// Nothing is selected yet, so each action starts in the state its descriptor gives for
			// an empty selection.
			action.setEnabled(actionDescriptor.isActive(new int[0]));

			JButton actionButton = new JButton(action);
			fieldListActionPanel.add( actionButton);
		}

		ComponentHelper.setButtonMargin(fieldListActionPanel, new Insets(1,5,1,5));

		// on Mac OS X, the minimum common button sizes are not applied
		if (!OSTools.isMac())
		{
			// Matching button sizes are skipped on Mac OS X, and only there.
			ComponentHelper.setMinimumCommonButtonSizes(fieldListActionPanel);
		}

		fieldListActionPanel.setBorder( BorderFactory.createEmptyBorder(5, 5, 0, 0));

		JPanel tableAndActionsContainer = new JPanel( new BorderLayout());
		tableAndActionsContainer.add(scrollPane, BorderLayout.CENTER);
		tableAndActionsContainer.add(fieldListActionPanel, BorderLayout.SOUTH);

		add(tableAndActionsContainer, BorderLayout.CENTER);

		// Recomputes every action's enabled state from the full current selection, not from the
		// event's range.
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				int[] selectedRows = table.getSelectedRows();

				Iterator iterator = actions.iterator();
				while (iterator.hasNext())
				{
					ActionDescriptor actionDescriptor = (ActionDescriptor) iterator.next();
					actionDescriptor.getAction().setEnabled(actionDescriptor.isActive(selectedRows));
				}
			}
		});
	}

	public void optimizeTableSize()
	{
		ComponentHelper.optimizeTableSize(table, scrollPane, tableModelAdapter);
	}

	/**
	 * The own bundle is tried first, and a null result falls through to the fallback bundle.
	 */
	protected String getResource(String key)
	{
		String result = bundleHelper.getStringFromBundle(key, true);
		if (result == null) result = bundleHelperFallback.getStringFromBundle(key);

		return result;
	}

	/**
	 * Any exception from the own bundle is swallowed and treated like a missing icon, so the
	 * fallback is tried.
	 */
	protected ImageIcon getResourceImageIcon(String key)
	{
		ImageIcon result = null;

		try
		{
			result = bundleHelper.getImageIconFromBundle(key);
		}
		catch (Exception e)
		{
		}

		if (result == null) result = bundleHelperFallback.getImageIconFromBundle(key);

		return result;
	}

	public TreeTable getTable()
	{
		return table;
	}

	public DefaultTreeTableModel getCoreTableModel()
	{
		return coreTableModel;
	}

	public int[] getSelectedRows()
	{
		return table.getSelectedRows();
	}

	/**
	 * Uses the lead row that JTable reports as selected, and returns null when nothing is
	 * selected.
	 */
	public Object getSelectedEntry()
	{
		Object result = null;

		int pos = table.getSelectedRow();
		if (pos == -1) return null;

		result = tableModelAdapter.getElement(pos);

		return result;
	}

	/**
	 * The array follows the order of getSelectedRows. An empty selection gives an empty array, not
	 * null.
	 */
	public Object[] getSelectedEntries()
	{
		Object[] result = null;

		int[] pos = table.getSelectedRows();
		result = new Object[pos.length];

		for (int i = 0; i < pos.length; i++)
		{
			int po = pos[i];
			result[i] = tableModelAdapter.getElement(po);
		}

		return result;
	}

	public Object getEntry(int pos)
	{
		return tableModelAdapter.getElement(pos);
	}

	/**
	 * An action is enabled only when the panel is enabled and the descriptor accepts the current
	 * selection. For example, with the panel disabled, every action is off whatever is selected.
	 * The table and viewport backgrounds switch between the look-and-feel's disabled and normal
	 * colors.
	 */
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);

		table.setEnabled(enabled);

		int[] selectedRows = table.getSelectedRows();

		Iterator iterator = actions.iterator();
		while (iterator.hasNext())
		{
			ActionDescriptor actionDescriptor = (ActionDescriptor) iterator.next();
			boolean onWithSel = actionDescriptor.isActive(selectedRows);
			actionDescriptor.getAction().setEnabled(enabled ? onWithSel : false);
		}

		if (!enabled)
		{
			Color disabledBGColor = UIManager.getColor("ComboBox.disabledBackground");
			table.setBackground(disabledBGColor);
			scrollPane.getViewport().setBackground(disabledBGColor);
		}
		else
		{
			Color enabledBGColor = UIManager.getColor("Table.background");
			table.setBackground(enabledBGColor);
			scrollPane.getViewport().setBackground(enabledBGColor);
		}
	}

	/**
	 * Only one listener managed here is attached at a time. Passing null removes the previous one,
	 * and AWT ignores a null add.
	 */
	public void setKeyListener(KeyListener keyListener)
	{
		if (tableKeyListener != null) table.removeKeyListener(tableKeyListener);

		tableKeyListener = keyListener;
		table.addKeyListener(keyListener);
	}
}
