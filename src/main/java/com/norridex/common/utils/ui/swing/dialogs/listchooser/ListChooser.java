/*
 * Builds a chooser dialog around a JList backed by one DefaultListModel; every constructor funnels
 * into init, which stores the options, builds the components, fills the list and installs the
 * closing actions, in that order. Selection changes switch the OK button on and off, and OK, Enter
 * and a double click all go through dialogDone(CMD_OK), where processOk copies the selection into
 * coreSelections for getCoreSelections and getSelection to read after closing. With a
 * DataProvider, each edit in the find field restarts a 400 ms one-shot timer whose firing swaps
 * the list contents, and Enter runs the query at once.
 */
package com.norridex.common.utils.ui.swing.dialogs.listchooser;

import com.norridex.common.utils.ui.swing.dialogs.AbstractDialog;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Modal dialog to pick entries from a list. With a DataProvider a find field above the list
 * replaces the list by the provider's data for each valid query. A Callback adds a button of its
 * own; an AdditionalInformationProvider a text below the list. OK needs a selection; a double
 * click chooses the entry clicked.
 */
public class ListChooser<T> extends AbstractDialog
{
	private String borderLabel;
	private String okLabel;
	private String cancelLabel;
	private int listSelectionMode;
	private ListCellRenderer renderer;
	private Callback<T> callback;
	private DataProvider<T> dataProvider;
	private AdditionalInformationProvider additionalInformationProvider;

	/**
	 * Created with the object so it exists before initComponents builds the JList on it;
	 * setDataList changes the contents of this same model and never replaces it.
	 */
	private DefaultListModel listModel = new DefaultListModel();
	private JList list;
	private JButton okButton;
	/**
	 * Starts empty and is replaced only by a successful processOk, so it stays empty if OK never
	 * succeeded.
	 */
	private List<T> coreSelections = new ArrayList<T>();

	public ListChooser(Frame owner, String title, String borderLabel, String okLabel, String cancelLabel, List<T> data)
	{
		// 0 is ListSelectionModel.SINGLE_SELECTION, so these shorter constructors allow one entry
		// only.
		this(owner, title, borderLabel, okLabel, cancelLabel, data, 0);
	}

	public ListChooser(Frame owner, String title, String borderLabel, String okLabel, String cancelLabel, List<T> data, int listSelectionMode)
	{
		this(owner, title, borderLabel, okLabel, cancelLabel, data, listSelectionMode, null);
	}

	public ListChooser(Frame owner, String title, String borderLabel, String okLabel, String cancelLabel, List<T> data, int listSelectionMode, ListCellRenderer renderer)
	{
		this(owner, title, borderLabel, okLabel, cancelLabel, data, listSelectionMode, renderer, null);
	}

	public ListChooser(Frame owner, String title, String borderLabel, String okLabel, String cancelLabel, List<T> data, int listSelectionMode, ListCellRenderer renderer, Callback<T> callback)
	{
		this(owner, title, borderLabel, okLabel, cancelLabel, data, listSelectionMode, renderer, callback, null);
	}

	public ListChooser(Frame owner, String title, String borderLabel, String okLabel, String cancelLabel, List<T> data, int listSelectionMode, ListCellRenderer renderer, Callback<T> callback, DataProvider<T> dataProvider)
	{
		this(owner, title, borderLabel, okLabel, cancelLabel, data, listSelectionMode, renderer, callback, dataProvider, null);
	}

	public ListChooser(Frame owner, String title, String borderLabel, String okLabel, String cancelLabel, List<T> data, int listSelectionMode, ListCellRenderer renderer, Callback<T> callback, DataProvider<T> dataProvider, AdditionalInformationProvider additionalInformationProvider)
	{
		// The true makes the dialog modal.
		super(owner, true);
		init(title, borderLabel, okLabel, cancelLabel, data, listSelectionMode, renderer, callback, dataProvider, additionalInformationProvider);
	}

	public ListChooser(Dialog owner, String title, String borderLabel, String okLabel, String cancelLabel, List<T> data)
	{
		this(owner, title, borderLabel, okLabel, cancelLabel, data, 0);
	}

	public ListChooser(Dialog owner, String title, String borderLabel, String okLabel, String cancelLabel, List<T> data, int listSelectionMode)
	{
		this(owner, title, borderLabel, okLabel, cancelLabel, data, listSelectionMode, null);
	}

	public ListChooser(Dialog owner, String title, String borderLabel, String okLabel, String cancelLabel, List<T> data, int listSelectionMode, ListCellRenderer renderer)
	{
		this(owner, title, borderLabel, okLabel, cancelLabel, data, listSelectionMode, renderer, null);
	}

	public ListChooser(Dialog owner, String title, String borderLabel, String okLabel, String cancelLabel, List<T> data, int listSelectionMode, ListCellRenderer renderer, Callback<T> callback)
	{
		this(owner, title, borderLabel, okLabel, cancelLabel, data, listSelectionMode, renderer, callback, null);
	}

	public ListChooser(Dialog owner, String title, String borderLabel, String okLabel, String cancelLabel, List<T> data, int listSelectionMode, ListCellRenderer renderer, Callback<T> callback, DataProvider<T> dataProvider)
	{
		this(owner, title, borderLabel, okLabel, cancelLabel, data, listSelectionMode, renderer, callback, dataProvider, null);
	}

	public ListChooser(Dialog owner, String title, String borderLabel, String okLabel, String cancelLabel, List<T> data, int listSelectionMode, ListCellRenderer renderer, Callback<T> callback, DataProvider<T> dataProvider, AdditionalInformationProvider additionalInformationProvider)
	{
		super(owner, true);
		init(title, borderLabel, okLabel, cancelLabel, data, listSelectionMode, renderer, callback, dataProvider, additionalInformationProvider);
	}

	private void init(String title, String borderLabel, String okLabel, String cancelLabel, List<T> data, int listSelectionMode, ListCellRenderer renderer, Callback<T> callback, DataProvider<T> dataProvider, AdditionalInformationProvider additionalInformationProvider)
	{
		setTitle(title);
		this.borderLabel = borderLabel;
		this.okLabel = okLabel;
		this.cancelLabel = cancelLabel;
		this.listSelectionMode = listSelectionMode;
		this.renderer = renderer;
		this.callback = callback;
		this.dataProvider = dataProvider;
		this.additionalInformationProvider = additionalInformationProvider;
		// initComponents must run first, because it creates the JList and okButton that the
		// selection listener touches when setDataList changes the model.
		initComponents();
		setDataList(data);
		installDefaultClosingActions();
	}

	protected void initComponents()
	{
		list = new JList(listModel);
		list.setSelectionMode(listSelectionMode);
		if (renderer != null)
			list.setCellRenderer(renderer);
		list.addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				// Keeps OK enabled exactly while something is selected, which also covers
				// selections cleared by setDataList.
				okButton.setEnabled(!list.isSelectionEmpty());
			}
		});
		list.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				// locationToIndex gives the nearest cell, or -1 only when the list is empty; the
				// first click of the pair has already selected the entry, so processOk finds a
				// selection.
				if (e.getClickCount() == 2 && list.locationToIndex(e.getPoint()) != -1)
					submitOkButton();
			}
		});

		JPanel listPanel = new JPanel(new BorderLayout(5, 5));
		listPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(borderLabel), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
		// Only built with a DataProvider, since createFindPanel calls it for its label and
		// queries.
		if (dataProvider != null)
			listPanel.add(createFindPanel(), BorderLayout.NORTH);
		listPanel.add(new JScrollPane(list), BorderLayout.CENTER);
		if (additionalInformationProvider != null)
			listPanel.add(new JLabel(additionalInformationProvider.getAdditionalInformation()), BorderLayout.SOUTH);

		okButton = new JButton(EXECUTE_ENTER_ACTION);
		okButton.setText(okLabel);
		// Starts disabled because a freshly filled list has no selection.
		okButton.setEnabled(false);
		getRootPane().setDefaultButton(okButton);
		JButton cancelButton = new JButton(EXECUTE_ESCAPE_ACTION);
		cancelButton.setText(cancelLabel);
		JButton[] buttons = new JButton[] {okButton, cancelButton};
		if (callback != null)
		{
			// The callback's name becomes the button text, and the button is placed before OK and
			// Cancel.
			JButton callbackButton = new JButton(callback.getName());
			callbackButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Passes the chooser itself, so the callback can read getSelection (the live
					// list selection while shown), call setDataList or close through
					// submitOkButton.
					callback.actionPerformed(e, ListChooser.this);
				}
			});
			buttons = new JButton[] {callbackButton, okButton, cancelButton};
		}

		JPanel root = new JPanel(new BorderLayout(5, 5));
		root.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		root.add(listPanel, BorderLayout.CENTER);
		root.add(ComponentHelper.createButtonGroup(buttons), BorderLayout.SOUTH);
		getContentPane().add(root);
	}

	private JPanel createFindPanel()
	{
		final JTextField findField = new JTextField(15);
		// One-shot debounce: typing "abc" quickly restarts the timer three times and runs one
		// query 400 ms after the last key.
		final Timer findTimer = new Timer(400, new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				String query = findField.getText();
				// Invalid queries leave the current list and selection untouched.
				if (dataProvider.isValidQuery(query))
					setDataList(dataProvider.getData(query));
			}
		});
		findTimer.setRepeats(false);
		findField.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				findTimer.stop();
				// Stops the pending timer first so the same query does not run again 400 ms later,
				// then runs the timer's only listener, the one given to its constructor, right
				// away.
				findTimer.getActionListeners()[0].actionPerformed(e);
			}
		});
		findField.getDocument().addDocumentListener(new DocumentListener()
		{
			public void insertUpdate(DocumentEvent e)
			{
				findTimer.restart();
			}

			public void removeUpdate(DocumentEvent e)
			{
				findTimer.restart();
			}

			public void changedUpdate(DocumentEvent e)
			{
				findTimer.restart();
			}
		});
		JPanel findPanel = new JPanel(new BorderLayout(5, 0));
		findPanel.add(new JLabel(dataProvider.getFindLabel()), BorderLayout.WEST);
		findPanel.add(findField, BorderLayout.CENTER);
		return findPanel;
	}

	/**
	 * Replaces the entries of the list; the selection is cleared.
	 */
	public void setDataList(List<T> data)
	{
		// Clearing drops any selection, so the listener disables OK until the user picks again.
		listModel.clear();
		// Null is accepted and leaves the list empty.
		if (data != null)
		{
			for (T entry : data)
				listModel.addElement(entry);
		}
	}

	public void setSelectedIndex(int index)
	{
		list.setSelectedIndex(index);
	}

	/**
	 * Closes the dialog as if OK had been pressed.
	 */
	public void submitOkButton()
	{
		// Closing runs through AbstractDialog with CMD_OK, which is where processOk can refuse an
		// empty selection.
		dialogDone(CMD_OK);
	}

	/**
	 * OK is refused while nothing is selected; otherwise the selected entries are kept.
	 */
	@SuppressWarnings("unchecked")
	protected boolean processOk()
	{
		if (list.isSelectionEmpty())
			return false;
		// Copies the selected values in increasing index order, so later changes to the list do
		// not alter the result.
		coreSelections = new ArrayList<T>(list.getSelectedValuesList());
		return true;
	}

	/**
	 * The entries chosen with OK, in list order; empty if the dialog was cancelled.
	 */
	public List<T> getCoreSelections()
	{
		return coreSelections;
	}

	/**
	 * While the chooser shows (e.g. for a Callback), the entry selected in the list; afterwards
	 * the first entry chosen with OK. Null if none.
	 */
	@SuppressWarnings("unchecked")
	public T getSelection()
	{
		// While shown, the live selection is read directly because coreSelections is filled only
		// on OK.
		if (isVisible())
			return (T) list.getSelectedValue();
		return coreSelections.isEmpty() ? null : coreSelections.get(0);
	}

	/**
	 * An extra button of the chooser.
	 */
	public interface Callback<T>
	{
		/**
		 * Text of the extra button.
		 */
		String getName();

		/**
		 * Called on each press of the extra button with the click event and this chooser.
		 */
		void actionPerformed(ActionEvent event, ListChooser<T> listChooser);
	}
}
