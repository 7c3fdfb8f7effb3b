/*
 * A JList whose rows are CheckableItem entries from a CheckableModel, drawn as check boxes in
 * multiple-value mode or radio buttons in single-value mode. Each item's active flag is separate
 * from the list's row selection. Mouse clicks and the space key change the active flags, then
 * notify ChangeListeners and repaint. In single-value mode, activating an item deactivates every
 * other one. The nested renderers read isMultipleValues from the owning list at paint time, so a
 * mode switch changes the drawn widget without replacing the renderer.
 */
package com.norridex.common.utils.ui.swing.widgets.checkablelist;

import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.widgets.rating.Rating;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class CheckableList extends JList
{
	
	/** Only one <code>ChangeEvent</code> is needed per model instance since the
	 * event's only (read-only) state is the source property.  The source
	 * of events generated here is always "this".
	 */
	protected transient ChangeEvent changeEvent = null;
	
	/**
	 * True selects check boxes and multi-interval row selection, false selects radio buttons and
	 * single row selection; the constructor and setMultipleValues keep both in step.
	 */
	private boolean multipleValues;
	
	public CheckableList(CheckableModel model, boolean isMultipleValues)
	{
		super(model);

		// Opaque so the list paints its own background, including the colour setEnabled chooses.
		setOpaque(true);

		multipleValues = isMultipleValues;
		setSelectionMode(isMultipleValues ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);

		// Default renderer; setCellRenderer can swap in RatingRenderer or ColorIndexableRenderer,
		// which also take this list to read its mode.
		setCellRenderer(new DefaultIndexableLanguageRenderer(this));

		addMouseListener(new MouseAdapter() {
			
			public void mouseClicked(MouseEvent e)
			{
				if (isEnabled())
				{
					// locationToIndex returns -1 only for an empty list. A click below the last
					// row maps to the nearest row, so it toggles that row.
					int index = locationToIndex(e.getPoint());
					if (index < 0)
					{
						return;
					}
					CheckableModel checkableModel = (CheckableModel)getModel();
					CheckableItem item = (CheckableItem) checkableModel.getElementAt(index);
					// In multiple mode a click toggles the item. In single mode it only activates
					// an inactive item and leaves an active one on, so clicking cannot reach zero
					// active items.
					if (multipleValues)
					{
						item.setActive(!item.isActive());
					}
					else
					{
						if (!item.isActive())
						{
							handleSingleSelectionChange(checkableModel, item);
						}
					}
					// Listeners are notified even when a single-mode click on an already active
					// item changed nothing.
					fireStateChanged();
					repaint();
				}
			}
		});

		addKeyListener(new KeyAdapter() {
			
			public void keyPressed(KeyEvent e)
			{
				if (isEnabled() && e.getKeyCode() == KeyEvent.VK_SPACE)
				{
					// Space acts on the list's selected rows, not on the mouse position.
					int[] selectedIndices = CheckableList.this.getSelectedIndices();
					if (selectedIndices != null && selectedIndices.length > 0)
					{
						CheckableModel checkableModel = (CheckableModel)CheckableList.this.getModel();
						CheckableItem baseItem = (CheckableItem) checkableModel.getElementAt(selectedIndices[0]);
						if (multipleValues)
						{
							// The new state comes from the first selected row and is copied to
							// every selected row, so a mixed selection becomes uniform. For
							// example, rows 2 and 5 selected, with 2 active and 5 inactive, leaves
							// both inactive.
							boolean status = !baseItem.isActive();
							baseItem.setActive(status);
							
							if (selectedIndices.length > 1)
							{
								for (int selectedIndix : selectedIndices)
								{
									CheckableItem item = (CheckableItem) checkableModel.getElementAt(selectedIndix);
									item.setActive(status);
								}
							}
						}
						else
						{
							// In single mode only the first selected row is activated, which
							// matches the single row selection mode set for it.
							if (!baseItem.isActive())
							{
								handleSingleSelectionChange(checkableModel, baseItem);
							}
						}
						fireStateChanged();
						repaint();
					}
				}
			}
			
		});

	}
	
	/**
	 * Also swaps the background between look-and-feel colours so the list appears greyed out while
	 * disabled.
	 */
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		
		Color bgColor;
		if (!enabled)
		{
			bgColor = UIManager.getColor("ComboBox.disabledBackground");
		}
		else
		{
			bgColor =  UIManager.getColor("Table.background");
		}
		setBackground(bgColor);
		
	}

	/**
	 * <p>
	 * Sets the selection of the elements in the <code>CheckableModel</code>.
	 * If an element of the model is contained in <code>idSelected</code>,
	 * its select state will be activated, otherwise deactivated.
	 * </p>
	 * 
	 * @param idSelected
	 *            the set of items for which to activate the select state
	 */
	public void setSelectedItems(Set<CheckableItem> idSelected)
	{
		// Membership is decided by Set.contains, so the items' equals and hashCode matter, and a
		// null set throws a NullPointerException.
		CheckableModel scope = (CheckableModel) this.getModel();
		int size = scope.getSize();
		for (int i = 0; i < size; i++)
		{
			CheckableItem item = (CheckableItem) scope.getElementAt(i);
			item.setActive(idSelected.contains(item));
		}

		fireStateChanged();
		repaint();
	}
	
	/**
	 * Method used for single selection. When changing the information from
	 * the user, make sure, that all items but the selected one are deselected.
	 * 
	 * @param checkableModel the model belonging to the JList
	 * @param itemSelected the item needs to be selected
	 */
	private void handleSingleSelectionChange(CheckableModel checkableModel, CheckableItem itemSelected)
	{
		// Compares by identity, so only that exact instance stays active even if another item
		// equals it.
		int size = checkableModel.getSize();
		for (int i = 0; i < size; i++)
		{
			CheckableItem item = (CheckableItem) checkableModel.getElementAt(i);
			item.setActive(item == itemSelected);
		}
	}
	
	public boolean isMultipleValues()
	{
		return multipleValues;
	}
	
	public void setMultipleValues(boolean isMultipleValues)
	{
		// Nothing happens, not even a notification, when the requested mode is already set.
		if (multipleValues != isMultipleValues)
		{
			multipleValues = isMultipleValues;
			setSelectionMode(isMultipleValues ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);
			// Switching to single mode keeps the first active item in model order and deactivates
			// later ones. For example, active items at 1, 3 and 4 leave only 1 active, and zero
			// active items stay zero.
			if (!isMultipleValues)
			{
				CheckableModel checkableModel = (CheckableModel)getModel();
				CheckableItem selected = null;
				int size = checkableModel.getSize();
				for (int i = 0; i < size; i++)
				{
					CheckableItem item = (CheckableItem) checkableModel.getElementAt(i);
					if (item.isActive())
					{
						if (selected == null)
						{
							selected = item;
						}
						else
						{
							item.setActive(false);
						}
					}
				}
			}
			// Row selection is cleared in both directions before listeners hear of the mode
			// change.
			clearSelection();
			fireStateChanged();
		}
	}
	
	public void addChangeListener(ChangeListener l)
	{
		// ChangeListeners share JComponent's listenerList with other listener types and are keyed
		// by ChangeListener.class.
		listenerList.add(ChangeListener.class, l);
	}

	public void removeChangeListener(ChangeListener l)
	{
		listenerList.remove(ChangeListener.class, l);
	}

	@Override
	public void setModel(ListModel model)
	{
		super.setModel(model);
		// The mouse and key handlers and setSelectedItems cast the model to CheckableModel, so any
		// model set here must be one.
		fireStateChanged();
	}

	public ChangeListener[] getChangeListeners()
	{
		return listenerList.getListeners(ChangeListener.class);
	}

	protected void fireStateChanged()
	{
		// Guaranteed to return a non-null array
		Object[] listeners = listenerList.getListenerList();
		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length-2; i>=0; i-=2)
		{
			if (listeners[i]==ChangeListener.class)
			{
				// Lazily create the event:
				if (changeEvent == null)
					changeEvent = new ChangeEvent(this);
				((ChangeListener)listeners[i+1]).stateChanged(changeEvent);
			}
		}
	}
	
	/**
	 * Returns the hovered item's own tooltip, or null when the list is empty.
	 */
	public String getToolTipText(MouseEvent e)
	{
		String tooltipText = null;
		
		int index = locationToIndex(e.getPoint());
		if (index > -1)
		{
			CheckableItem item = (CheckableItem) getModel().getElementAt(index);
			tooltipText = item.getToolTipText();
		}
		
		return tooltipText;
	}
	
	/**
	 * Reuses one check box and one radio button for every row, so each call must reset every
	 * property the painted row depends on.
	 */
	public static class DefaultIndexableLanguageRenderer implements ListCellRenderer
	{
		
		JCheckBox checkBox = new JCheckBox();
		JRadioButton radioButton = new JRadioButton();

		private CheckableList checkableList;

		public DefaultIndexableLanguageRenderer(CheckableList checkableList)
		{
			this.checkableList = checkableList;
			
			checkBox.setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 2));
			checkBox.setOpaque(true);
			radioButton.setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 2));
			radioButton.setOpaque(true);
		}
		
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
		{
			CheckableItem indexableLanguage = (CheckableItem) value;
			AbstractButton button = checkableList.isMultipleValues() ? checkBox : radioButton;
			
			button.setSelected(indexableLanguage.isActive());
			
			button.setText(indexableLanguage.getLabel());
			button.setFont(list.getFont());
			button.setEnabled(list.isEnabled());
			// While the owning list is disabled, the disabled combo box colour is used whatever
			// the row selection.
			Color bgColor = checkableList.isEnabled() ? (isSelected ? list.getSelectionBackground() : list.getBackground()) : UIManager.getColor("ComboBox.disabledBackground");
			button.setBackground(bgColor);
			button.setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());

			return button;
		}
		
		/**
		 * Not part of ListCellRenderer; reports the insets of whichever button the current mode
		 * uses.
		 */
		public Insets getInsets()
		{
			return checkableList.isMultipleValues() ? checkBox.getInsets() : radioButton.getInsets();
		}
		
	}
	
	/**
	 * Draws a check box or radio button followed by a Rating widget whose value is parsed from the
	 * item's label.
	 */
	public static class RatingRenderer implements ListCellRenderer
	{
		private CheckableList checkableList;
		
		private JCheckBox checkBox = new JCheckBox();
		private JRadioButton radioButton = new JRadioButton();

		private Rating rating = new Rating();
		
		private JPanel contentPanel;
		private JPanel checkboxOrRadiobuttonPanel;
		
		public RatingRenderer(CheckableList checkableList)
		{
			this.checkableList = checkableList;
			contentPanel = new JPanel(new GridBagLayout());
			contentPanel.setOpaque(true);
			checkboxOrRadiobuttonPanel = new JPanel(new BorderLayout());
			checkboxOrRadiobuttonPanel.setOpaque(true);
			// Column 0 holds the button, column 1 the rating and column 2 glue with all the extra
			// weight, so both widgets stay left-aligned.
			contentPanel.add(checkboxOrRadiobuttonPanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			contentPanel.add(rating, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			contentPanel.add(Box.createHorizontalGlue(), new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		}
		
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
		{
			CheckableItem indexableLanguage = (CheckableItem) value;
			AbstractButton button = checkableList.isMultipleValues() ? checkBox : radioButton;
			// The button slot is refilled on every call because the mode may have changed since
			// the last paint.
			checkboxOrRadiobuttonPanel.removeAll();
			checkboxOrRadiobuttonPanel.add(button);
			checkboxOrRadiobuttonPanel.revalidate();
			checkboxOrRadiobuttonPanel.repaint();
			
			button.setSelected(indexableLanguage.isActive());
			button.setEnabled(list.isEnabled());
			rating.setEnabled(list.isEnabled());
			
			int value_ = 0;
			try
			{
				// A label that is not an integer gives a rating of 0.
				value_ = Integer.parseInt(indexableLanguage.getLabel());
			}
			catch (NumberFormatException nfe)
			{
			}
			rating.setValue(value_);
			// Replaces the list-based enabled state set just above, so the rating's enabled look
			// follows the item alone.
			rating.setEnabled(indexableLanguage.isEnabled());
			Color selectionBgColor = list.getSelectionBackground();
			Color normalBgColor = list.getBackground();
			Color normalFgColor = list.getForeground();
			Color selectionFgColor = list.getSelectionForeground();
			button.setBackground(isSelected ? selectionBgColor : normalBgColor);
			button.setForeground(isSelected ? selectionFgColor : normalFgColor);
			rating.setBackground(isSelected ? selectionBgColor : normalBgColor);
			rating.setForeground(isSelected ? selectionFgColor : normalFgColor);
			contentPanel.setBackground(isSelected ? selectionBgColor : normalBgColor);
			contentPanel.setForeground(isSelected ? selectionFgColor : normalFgColor);
			checkboxOrRadiobuttonPanel.setBackground(isSelected ? selectionBgColor : normalBgColor);
			checkboxOrRadiobuttonPanel.setForeground(isSelected ? selectionFgColor : normalFgColor);

			return contentPanel;
		}
		
		public Insets getInsets()
		{
			return checkableList.isMultipleValues() ? checkBox.getInsets() : radioButton.getInsets();
		}

	}
	
	/**
	 * Colour swatch renderer: each row's background colour is read from the item's label through
	 * ComponentHelper.readColor. An optional matte border in the list's selection or normal
	 * background shows which rows are selected.
	 */
	public static class ColorIndexableRenderer implements ListCellRenderer
	{

		protected Border unselectedBorder = null;
		protected Border selectedBorder = null;
		protected boolean useBorder = true;
		/**
		 * Matte border thickness in pixels per side: top 2, left 3, bottom 2, right 3.
		 */
		protected Insets border = new Insets(2, 3, 2, 3);
		protected JCheckBox checkBox = new JCheckBox();
		protected JRadioButton radioButton = new JRadioButton();

		protected CheckableList checkableList;

		public ColorIndexableRenderer(CheckableList checkableList)
		{
			this.checkableList = checkableList;

			checkBox.setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 2));
			checkBox.setOpaque(true);
			checkBox.setBorderPainted(true);

			radioButton.setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 2));
			radioButton.setOpaque(true);
			radioButton.setBorderPainted(true);
		}

		public boolean isUseBorder()
		{
			return useBorder;
		}

		public void setUseBorder(boolean useBorder)
		{
			this.useBorder = useBorder;
		}

		public void setBorderSize(Insets border)
		{
			this.border = border;
		}

		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
		{
			CheckableItem indexableLanguage = (CheckableItem) value;
			AbstractButton button = checkableList.isMultipleValues() ? checkBox : radioButton;
			
			button.setSelected(indexableLanguage.isActive());
			button.setFont(list.getFont());
			button.setEnabled(list.isEnabled());
			
			if (useBorder)
			{
				if (isSelected)
				{
					// Each border is built on first use from the current border insets and list
					// colours, then reused for every later row.
					if (selectedBorder == null)
					{
						selectedBorder = BorderFactory.createMatteBorder(border.top, border.left, border.bottom, border.right, list
								.getSelectionBackground());
					}
					button.setBorder(selectedBorder);
				}
				else
				{
					if (unselectedBorder == null)
					{
						unselectedBorder = BorderFactory.createMatteBorder(border.top, border.left, border.bottom, border.right, list.getBackground());
					}
					button.setBorder(unselectedBorder);
				}
			}

			// The item label is read as a colour, with the list background and the owning list's
			// enabled state passed along to readColor.
			button.setBackground(ComponentHelper.readColor(indexableLanguage.getLabel(), list.getBackground(), checkableList.isEnabled()));
			button.setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());

			return button;
		}
		
		public Insets getInsets()
		{
			return checkableList.isMultipleValues() ? checkBox.getInsets() : radioButton.getInsets();
		}
		
	}

}
