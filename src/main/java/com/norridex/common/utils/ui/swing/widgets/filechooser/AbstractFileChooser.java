package com.norridex.common.utils.ui.swing.widgets.filechooser;

import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.cumulus.utils.Str;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Collection;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractListModel;
import javax.swing.Action;
import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Base class for File and Folder selctors. This is a combo box with an
 * associated call to the JFileChooser.
 *
 */
public abstract class AbstractFileChooser extends JPanel
{
	/**
	 * The combo box we use to display the path of the file.
	 */

	protected JComboBox displayBox;

	/**
	 * The button which opens the JFileChooser dialog.
	 */

	protected JButton selector;

	/**
	 * The parent component.
	 */
	protected Component parent;

	/**
	 * The change event.
	 */
	protected transient ChangeEvent changeEvent;

	/**
	 * The selected File.
	 */
	protected String file = null;
	
	/**
	 * The value shown by the path, for choosers made with a value object.
	 */
	protected Object value = null;

	/**
	 * Whether the chooser was made with a value object; getValue then returns it.
	 */
	private boolean hasValueObject = false;

	/**
	 * The combo box model.
	 */
	private MyComboBoxModel myComboBoxModel;
	
	/**
	 * The preferences key.
	 */
	private String prefsKey;
	
	/**
	 * The preferences key for last selected file.
	 */
	private String prefsKeyLRU;
	
	//--------------------------------------------------------------------------

	/**
	 * Primary Constructor.
	 *
	 * @param parent component used for dialog display
	 * @param file the file name. Could be path or URL.
	 * @param prefsKey the prefs key used to remember a JFileChooser path
	 */
	public AbstractFileChooser(final Component parent, String file, String prefsKey) {
		this.parent = parent;
		this.file = file;

		// Must run before loadHistory, which fills the model created here. Subclass fields are not
		// yet assigned at this point.
		initComponents();
		
		if (!Str.isEmpty(prefsKey)) {
			// keep only the last 80 characters of the keys
			int max = 80;
			// Preferences keys may be at most 80 characters, so only the tail is kept. For a
			// 100-character key, characters 20 to 99 remain.
			this.prefsKey = prefsKey.substring(Math.max(0, prefsKey.length() - max));
			final String prefsKeyLRU = this.prefsKey + "lru";
			// Trimmed again because "lru" adds 3 characters. With an 80-character prefsKey, the
			// LRU key drops its first 3 characters.
			this.prefsKeyLRU = prefsKeyLRU.substring(Math.max(0, prefsKeyLRU.length() - max));
			loadHistory();
		}
	}

	/**
	 * Constructor for a chooser of a value object (e.g. a File) shown as text, without history.
	 *
	 * @param columns the number of characters the box is wide
	 */
	public AbstractFileChooser(final Component parent, Object value, String text, int columns) {
		this(parent, text, null);
		this.value = value;
		this.hasValueObject = true;
		StringBuilder prototype = new StringBuilder();
		for (int i = 0; i < columns; i++) {
			prototype.append('x');
		}
		displayBox.setPrototypeDisplayValue(prototype.toString());
	}

	//--------------------------------------------------------------------------

	/**
	 * Load the internal history lists
	 */
	private void loadHistory() {
		// The node follows the runtime class's package, so subclasses in different packages keep
		// separate histories.
		final Preferences preferences = Preferences.userNodeForPackage(getClass());
		final String paths = preferences.get(prefsKey, "");
		if (!Str.isEmpty(paths)) {
			// History is stored as one newline-joined string, one path per line.
			final String[] strings = paths.split("\n");
			myComboBoxModel.addAll(Arrays.asList(strings));
			// The last used path is restored only when no file was passed in.
			if (Str.isEmpty(file)) {
				final String lruValue = preferences.get(prefsKeyLRU, null);
				if (lruValue != null) {
					// Deferred so that setValue, with its change event and history save, runs
					// after construction. Listeners added right after the constructor therefore
					// receive it.
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							setValue(lruValue);
						}
					});
				}
			}
		}
	}

	//--------------------------------------------------------------------------
	
	/**
	 * Save the internal history lists
	 */
	private void saveHistory() {
		// Empty entries are skipped. If nothing remains, nothing is written, so stored entries and
		// the LRU value stay as they were.
		final StringBuffer stringBuffer = new StringBuffer();
		for (final String setName: myComboBoxModel.getElements()) {
			if (!Str.isEmpty(setName)) {
				if (stringBuffer.length() > 0) {
					stringBuffer.append('\n');
				}
				stringBuffer.append(setName);
			}
		}
		final String joined = stringBuffer.toString();
		if (!Str.isEmpty(joined)) {
			final Preferences preferences = Preferences.userNodeForPackage(getClass());
			preferences.put(prefsKey, joined);
			if (!Str.isEmpty(file)) {
				preferences.put(prefsKeyLRU, file);
			} else {
				preferences.remove(prefsKeyLRU);
			}
			try {
				preferences.flush();
			} catch (final BackingStoreException e) {
				// A failed flush is only printed. The put calls above have already updated the
				// node.
				e.printStackTrace();
			}
		}
	}

	//--------------------------------------------------------------------------

	/**
	 * Initialize all components.
	 */
	protected void initComponents()
	{
		setLayout(new BorderLayout());

		selector = new JButton("...");

		// The TreeSet keeps entries unique and sorted by plain string order, not by recency of
		// use.
		myComboBoxModel = new MyComboBoxModel(new TreeSet<String>());
		displayBox = new JComboBox(myComboBoxModel);

		// Add the current file name
		if (!Str.isEmpty(file)) {
			// Added before the item listener is attached, so construction fires no change event
			// and saves no history.
			myComboBoxModel.add(file);
			displayBox.setSelectedItem(file);
		}

		displayBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e)
			{
				// The deselection of the previous item is ignored. Only the newly selected path is
				// taken.
				if (e.getStateChange() == ItemEvent.SELECTED) {
					setValue((String) e.getItem());
				}
			}
		});

		// A right double click clears the history
		displayBox.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(final MouseEvent e) {
				if (ComponentHelper.isRightMouseButton(e)) {
					if (e.getClickCount() == 2) {
						// Clears the model and the current value and notifies listeners. The
						// stored preferences are rewritten only by the next setValue.
						file = null;
						myComboBoxModel.clear();
						fireStateChanged();
					}
				}
			}
		});

		// Make sure the panel is not smaller than the button.
		Dimension size = new Dimension(20, 20);

		// Fixed at 20x20 so the button keeps a size in the BorderLayout east slot.
		selector.setMinimumSize(size);
		selector.setPreferredSize(size);

		// Prevent display of button from being truncated.
		selector.setMaximumSize(size);

		// Add an action on the button to handle the JFileDialog

		selector.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event)
			{
				getBrowseAction().actionPerformed(event);
			}
		});

		// Add the components and set layout

		add(displayBox, BorderLayout.CENTER);
		add(selector, BorderLayout.EAST);
	}

	//-------------------------------------------------------------------------

	@Override
	public void updateUI()
	{
		// JPanel's constructor calls updateUI before the fields exist, hence the null check on
		// displayBox.
		super.updateUI();

		if (displayBox != null) {
			// Now the combo box has been created, we can tweak the size of the
			// sellector button, which depends on font size.

			int height = displayBox.getHeight();

			selector.setSize(height, height);
		}
	}

	//-------------------------------------------------------------------------

	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);

		// Forward the enabled state to all sub-components
		displayBox.setEnabled(enabled);
		selector.setEnabled(enabled);
	}

	//-------------------------------------------------------------------------
	// Event Handling
	//-------------------------------------------------------------------------
	
	/**
	 * Set the new file. This method may trigger events.
	 *
	 * @param newFile the new file
	 */
	protected void setValue(final String newFile) {
		// Events and the history save happen only when the string actually changes.
		if (file == null || !file.equals(newFile)) {
			file = newFile;
			// The value must be added before it is selected, because setSelectedItem only selects
			// entries already in the set.
			myComboBoxModel.add(file);
			myComboBoxModel.setSelectedItem(file);
			// Cleanup runs after the add, so the new path can make an older shorter entry
			// disappear. Adding "/x/a.bak" removes "/x/a".
			myComboBoxModel.cleanup();
			fireStateChanged();
			
			// Saved after listeners are notified, so the stored history includes the new path.
			saveHistory();
		}
	}

	/**
	 * Sets the value object and the text showing it. This method may trigger events.
	 */
	protected void setValue(final Object value, final String text) {
		this.value = value;
		setValue(text);
	}

	//--------------------------------------------------------------------------

	/**
	 * @return a Swing Action that browses for a file.
	 */

	abstract protected Action getBrowseAction();

	//--------------------------------------------------------------------------

	/**
	 * @return the value object for a chooser made with one, else the value in the text box as a
	 *         path string.
	 */
	protected Object getValue() {
		return hasValueObject ? value : file;
	}
	
	//--------------------------------------------------------------------------

	/**
	 * @return the parent component spcefied at the constructor.
	 */
	protected Component getParentComponent() {
		return parent;
	}
	
	//-------------------------------------------------------------------------
	// Event Management
	//-------------------------------------------------------------------------

	/**
	 * Register an interest in our events.
	 *
	 * @param listener the listener
	 */

	public void addChangeListener(ChangeListener listener)
	{
		listenerList.add(ChangeListener.class, listener);
	}

	//-------------------------------------------------------------------------

	/**
	 * Unregister - we don't want to play with this no more.
	 *
	 * @param listener the listener
	 */

	public void removeChangeListener(ChangeListener listener)
	{
		listenerList.remove(ChangeListener.class, listener);
	}

	//-------------------------------------------------------------------------

	/**
	 * Get all listeners.
	 *
	 * @return array of registered {@link ChangeListener} instances.
	 */

	public ChangeListener[] getChangeListeners()
	{
		return listenerList.getListeners(ChangeListener.class);
	}

	//-------------------------------------------------------------------------
	// Internal Event Handling
	//-------------------------------------------------------------------------

	/**
	 * Notify all listeners that have registered interest for
	 * notification on this event type.
	 */
	protected void fireStateChanged()
	{
		// Guaranteed to return a non-null array
		Object[] listeners = listenerList.getListenerList();

		// Process the listeners last to first, notifying those
		// that are interested in this event
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == ChangeListener.class) {
				if (changeEvent == null) {
					changeEvent = new ChangeEvent(this);
				}
				((ChangeListener) listeners[i + 1]).stateChanged(changeEvent);
			}
		}
	}

	//--------------------------------------------------------------------------
	// Internal Classes
	//--------------------------------------------------------------------------

	/**
	 * This class models the entries in a combo box.
	 */
	class MyComboBoxModel extends AbstractListModel implements ComboBoxModel
	{
		SortedSet<String> setNames;

		String selectedObj = null;

		public MyComboBoxModel(final SortedSet<String> initial) {
			this.setNames = initial;
		}

		public void setSelectedItem(Object anItem)
		{
			// Null clears the selection.
			if (anItem == null) {
				selectedObj = null;
				fireContentsChanged(this, -1, -1);
			}
			// A value not in the set leaves the selection unchanged.
			for (final String val: setNames) {
				if (val != null && val.equals(anItem)) {
					selectedObj = val;
					fireContentsChanged(this, -1, -1);
				}
			}
		}

		public Object getSelectedItem()
		{
			return selectedObj;
		}

		public int getSize()
		{
			return setNames.size();
		}

		/**
		 * Walks the sorted set on each call. An index outside 0..size-1 returns null.
		 */
		public Object getElementAt(int index)
		{
			int i = 0;
			for (final String setName: setNames) {
				if (i == index) {
					return setName;
				}
				++i;
			}
			return null;
		}

		public void clear() {
			setNames.clear();
			selectedObj = null;
			fireContentsChanged(this, -1, -1);
		}

		public void addAll(final Collection<String> names) {
			setNames.addAll(names);
			fireContentsChanged(this, -1, -1);
		}

		public void add(final String name) {
			setNames.add(name);
			fireContentsChanged(this, -1, -1);
		}

		/**
		 * Returns the model's own set, not a copy. cleanup later replaces it with a new set.
		 */
		public SortedSet<String> getElements() {
			return setNames;
		}

		/**
		 * Cleanup the model by removing every entry that is directly
		 * followed (in sort order) by an entry extending it with a
		 * '.'-separated suffix.
		 */
		public void cleanup() {
			// Only each entry's immediate sort predecessor is checked. {"a", "a.b", "b"} becomes
			// {"a.b", "b"}. In {"a", "a-x", "a.b"}, "a-x" sorts between them because '-' comes
			// before '.', so "a" is kept.
			final SortedSet<String> cleanValues = new TreeSet<String>();
			String previous = null;
			for (final String cleanValue: setNames) {
				if (previous != null) {
					if (cleanValue.startsWith(previous) &&
						cleanValue.charAt(previous.length()) == '.') {
						cleanValues.remove(previous);
					}
				}
				previous = cleanValue;
				cleanValues.add(cleanValue);
			}
			// Cleanup only removes entries, so a size difference means something changed.
			boolean hasChanged = setNames.size() != cleanValues.size();
			setNames = cleanValues;
			if (hasChanged) {
				fireContentsChanged(this, -1, -1);
			}
		}
	} // class MyComboBoxModel
}
