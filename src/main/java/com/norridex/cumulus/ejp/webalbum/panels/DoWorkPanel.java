/*
 * Runs the asset copy as the last wizard step and reports on it. initData starts a worker that
 * builds a CopyAssets from the SETTINGS and PROJECT entries of the wizard data and sizes the
 * progress bar. It then starts a half-second Swing timer that moves the copier's messages into the
 * list and its count into the bar, runs the copy and waits until it is done. The working flag ties
 * the buttons to that state: while it is true only cancel is allowed, and once it is cleared only
 * Next, labelled close, which disposes the dialog. Back is never allowed.
 */
package com.norridex.cumulus.ejp.webalbum.panels;

import com.norridex.common.utils.concurrency.SwingWorker;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.wizards.WizardManager;
import com.norridex.cumulus.ejp.webalbum.WebAlbumApplication;
import com.norridex.cumulus.ejp.webalbum.store.ProjectSettings;
import com.norridex.cumulus.ejp.webalbum.store.SettingsStore;
import com.norridex.cumulus.ejp.webalbum.worker.CopyAssets;
import com.norridex.cumulus.ui.MultiItemPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.Timer;
import javax.swing.UIManager;

/**
 * Wizard panel that runs the asset copy and shows its messages and progress.
 */
public class DoWorkPanel extends DefaultWizardPanel
{
	/**
	 * Monitor the initData worker waits on; stopTimer notifies it when the timer sees the copy
	 * done, and each wait also times out after a second, so a missed notify only delays the check.
	 */
	private final Object waiter = new Object();
	private JList list;
	private WizardManager wizardManager;
	/**
	 * Starts true so the buttons are in their running state from the start; it is set to false
	 * only in the finished methods of the two workers.
	 */
	private boolean working = true;
    private MultiItemPane multiItemPane;
	private MyListModel dataModel;
	private JProgressBar progressBar;
	/**
	 * Set by the cancel action's worker and read after the copy ends to add the canceled message.
	 */
	private boolean cancel = false;
	private Timer timer;
	/**
	 * Volatile because it is written on the initData worker's thread and read from the timer, the
	 * cancel worker and finished; it stays null until that worker has built it.
	 */
	private volatile CopyAssets copyAssets;

	public DoWorkPanel(WizardManager wizardManager, MultiItemPane multiItemPane)
	{
        this.multiItemPane = multiItemPane;
        this.wizardManager = wizardManager;
		initComponents();
	}

	public void initComponents()
	{
		this.setLayout(new BorderLayout());
		JPanel content = new JPanel(new GridBagLayout());
		dataModel = new MyListModel();
		// The list starts with the please-wait line, and copier messages appear below it.
		dataModel.add(bundleHelper.getStringFromBundle("pleasewait.label"));
		list = new JList(dataModel);
		list.setCellRenderer(new ListCellRenderer());
		// Disabled, so the list only shows messages and takes no selection from the user.
		list.setEnabled(false);

		content.add(new JScrollPane(list), new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(10, 10, 0, 10), 0, 0));

		progressBar = new JProgressBar();
		progressBar.setStringPainted(true);
		content.add(progressBar, new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));

		add(content, BorderLayout.CENTER);
	}

	public boolean allowNext()
	{
		return !working;
	}

	public boolean allowPrevious()
	{
		return false;
	}

	public boolean allowCancel()
	{
		return working;
	}

	public Action getCancelAction()
	{
		return new AbstractAction()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The canceling line is queued at once, and the stop itself runs on a worker
				// thread so that a slow stop does not hold up the event thread.
				appendMessage(bundleHelper.getStringFromBundle("dowork.canceling.label"));
				SwingWorker swingWorker = new SwingWorker()
				{
					public Object construct()
					{
						cancel = true;
						// copyAssets is null if cancel comes before the initData worker has built
						// it; in that case only the flag is set.
						if (copyAssets != null && !copyAssets.isDone())
							copyAssets.stop();
						return null;
					}

					public void finished()
					{
						// From here allowNext returns true and allowCancel returns false.
						working = false;
					}
				};
				swingWorker.start();
			}
		};
	}



	public String getNextButtonLabel()
	{
		return bundleHelper.getStringFromBundle("defaults.close");
	}

	public Action getNextAction()
	{
		return new AbstractAction()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Hides and then disposes the dialog, which closes the wizard from this last
				// panel.
				wizardManager.getWizardDialog().setVisible(false);
				wizardManager.getWizardDialog().dispose();
			}
		};
	}

	public String getTitleDescription()
	{
		return bundleHelper.getStringFromBundle("dowork.title.description.label");
	}

	public String getTitleHeader()
	{
		return bundleHelper.getStringFromBundle("dowork.title.header.label");
	}

	public void initData(final WizardManager wizardManager, final Map data)
	{
		working = true;
		SwingWorker swingWorker = new SwingWorker()
		{
			public Object construct()
			{
				// Both map entries are cast without checks, so the wizard data must hold a
				// SettingsStore under SETTINGS and a ProjectSettings under PROJECT.
				copyAssets = new CopyAssets(wizardManager.getWizardDialog(), (SettingsStore) data.get(WebAlbumApplication.SETTINGS), (ProjectSettings) data.get(WebAlbumApplication.PROJECT));
				final int lengthOfTask = copyAssets.getLengthOfTask();
				// The bar changes are queued to the event thread because construct runs on the
				// worker's thread; for a task length of 40 the bar runs from 0 to 40, and
				// getCurrent values are shown against that range.
				ComponentHelper.invokeLaterOnEventDispatchThread(new Runnable()
				{
					public void run()
					{
						progressBar.setMinimum(0);
						progressBar.setMaximum(lengthOfTask);
						progressBar.setValue(0);
					}
				});
				// A Swing timer fires on the event thread every 500 ms, so it can update the list
				// and bar directly; it stops itself and wakes the waiting worker once the copy
				// reports done.
				timer = new Timer(500, new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						List<String> messages = copyAssets.getMessages();
						appendMessages(messages);
						int val = copyAssets.getCurrent();
						progressBar.setValue(val);
						if (copyAssets.isDone())
						{
							stopTimer();
						}
					}
				});
				timer.start();

				copyAssets.go();

				// If go returns before the copy has finished, this loop holds the worker,
				// rechecking isDone on each notify or after at most one second, so finished runs
				// only once the copy is done.
				while (copyAssets != null && !copyAssets.isDone())
					synchronized (waiter)
					{
						try
						{
							waiter.wait(1000);
						}
						catch (InterruptedException e)
						{
						}
					}
				// Added only when the cancel action ran; finished still adds the done message
				// after it.
				if (cancel)
					appendMessage(bundleHelper.getStringFromBundle("dowork.canceled.label"));
				return null;
			}

			public void finished()
			{
				// Reached on both normal completion and cancel; the messages the timer has not
				// copied yet come first, so the done message always appears last.
				appendMessages(copyAssets.getMessages());
				appendMessage(bundleHelper.getStringFromBundle("dowork.work.done"));
				working = false;
				wizardManager.revalidate();
			}
		};
		swingWorker.start();
	}

	/**
	 * Called from the timer's action on the event thread; notifyAll needs the waiter's lock, hence
	 * the synchronized block.
	 */
	private void stopTimer()
	{
		if (timer != null)
			timer.stop();
		if (waiter != null)
			synchronized (waiter)
			{
				waiter.notifyAll();
			}
	}

	/**
	 * A null list adds nothing; each message is queued separately, in list order, so the messages
	 * keep their order.
	 */
	private void appendMessages(List<String> messages)
	{
		if (messages != null)
			for (String msg : messages)
				appendMessage(msg);
	}

	private void appendMessage(final String message)
	{
		// runs on the event dispatch thread
		ComponentHelper.invokeLaterOnEventDispatchThread(new Runnable()
		{
			public void run()
			{
				dataModel.add(message);
				// After the add the model has at least one entry, so index size minus one is the
				// new last row, and the list scrolls to it.
				list.scrollRectToVisible(list.getCellBounds(dataModel.size() - 1, dataModel.size() - 1));
			}
		});
	}

	/**
	 * Nothing is written back to the wizard data from this panel.
	 */
	public void store(Map data)
	{
	}

	/**
	 * add only forwards to addElement, so each entry goes on the end of the model.
	 */
	private static class MyListModel extends DefaultListModel
	{
		public MyListModel()
		{
		}

		public void add(String message)
		{
			super.addElement(message);
		}
	}

	private class ListCellRenderer extends DefaultListCellRenderer
	{
		public ListCellRenderer()
		{
		}

		/**
		 * Mirrors the default renderer. An Icon value is shown as an icon with empty text, null as
		 * empty text, and anything else by its toString; colours come from the list and the focus
		 * border from UIManager.
		 */
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
		{
			setComponentOrientation(list.getComponentOrientation());

			if (isSelected)
			{
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			}
			else
			{
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}

			if (value instanceof Icon)
			{
				setIcon((Icon) value);
				setText("");
			}
			else
			{
				setIcon(null);
				setText((value == null) ? "" : value.toString());
			}

			setFont(list.getFont());

			setBorder((cellHasFocus) ? UIManager.getBorder("List.focusCellHighlightBorder") : noFocusBorder);

			return this;
		}
	}
}
