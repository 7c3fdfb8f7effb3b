/*
 * Builds the list of catalogs the user can prepare and publishes the chosen ones under
 * "ID_CATALOGS". The first initData starts a SwingWorker that keeps only the catalogs for which
 * the session's user context has the "$ModifyCatalogSettings" permission. When the worker
 * finishes, a multi-selection JList with every row preselected replaces the waiting label. Next is
 * only allowed after that.
 */
package com.norridex.cumulus.ejp.preparecatalog.exifpanels;

import com.norridex.common.utils.concurrency.SwingWorker;
import com.norridex.common.utils.ui.swing.wizards.WizardManager;
import com.norridex.cumulus.Catalog;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.UserContext;
import com.norridex.cumulus.ejp.preparecatalog.panels.DefaultWizardPanel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Collects the catalogs the user wants to prepare.
 */
public class CatalogSelector extends DefaultWizardPanel
{
	private WizardManager wizardManager;
	private JList list;
	/**
	 * Stays true until the worker's finished callback has built the list, which blocks Next.
	 */
	private boolean scanning = true;
	private JPanel content;
	/**
	 * Stays null until the first load completes. initData uses it as the guard that prevents
	 * reloading, so revisiting keeps the existing list and the user's selection.
	 */
	private List<Catalog> catalogListComplete = null;
	private MultiItemCollection multiItemCollection;

	/**
	 * @param wizardManager      the wizardmanager
	 * @param multiItemCollection the multiitemcollection
	 */
	public CatalogSelector(WizardManager wizardManager, MultiItemCollection multiItemCollection)
	{
		this.multiItemCollection = multiItemCollection;
		this.wizardManager = wizardManager;
		initComponents();
	}

	/**
	 * Initializes this component
	 */
	public void initComponents()
	{
		setLayout(new BorderLayout());

		content = new JPanel(new GridBagLayout());
		content.add(new JLabel(bundleHelper.getStringFromBundle("prepareexif.selectcatalog.pleasewait.label")), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 0), 0, 0));

		add(content, BorderLayout.CENTER);
	}

	@Override
	public boolean allowNext()
	{
		return !scanning;
	}

	@Override
	public boolean allowPrevious()
	{
		// Going back is never offered from this panel.
		return false;
	}

	@Override
	public String getTitleDescription()
	{
		return bundleHelper.getStringFromBundle("prepareexif.selectcatalog.title.description.label");
	}

	@Override
	public String getTitleHeader()
	{
		return bundleHelper.getStringFromBundle("prepareexif.selectcatalog.title.header.label");
	}

	@Override
	@SuppressWarnings("unchecked")
	public void initData(final WizardManager wizardManager, Map data)
	{
		// The catalog list is fetched only once. While the first worker is still running this
		// stays null, so another initData call in that window would start a second worker.
		if (catalogListComplete == null)
		{
			SwingWorker swingWorker = new SwingWorker()
			{
				// Filled by construct and read by finished, so the result passes between the two
				// callbacks through this field.
				List<Catalog> catalogList = null;

				@Override
				public Object construct()
				{
					List<Integer> catalogIDs = multiItemCollection.getCatalogIDs();
					int catCounter = catalogIDs.size();
					catalogList = new ArrayList<>(catCounter);
					UserContext userContext = multiItemCollection.getCumulusSession().getUserContext();
					//only return the catalogs for which the user has the "$ModifyCatalogSettings" permission
					for (Integer catalogID : catalogIDs)
					{
						Catalog catalog = multiItemCollection.getItemCollection(catalogID).getCatalog();
						// Catalogs without the permission are silently dropped. If none qualify,
						// the list shows no rows.
						if (userContext.hasPermission("$ModifyCatalogSettings", catalog))
						{
							catalogList.add(catalog);
						}//endif
					}//endloop
					return null;
				}//endmethod

				@Override
				public void finished()
				{
					// Setting this marks the load as done for later initData calls.
					catalogListComplete = catalogList;
					list = new JList(catalogList.toArray());
					list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

					//all items are selected by default
					list.setSelectionInterval(0, catalogList.size() - 1);

					// Removes the waiting label before adding the scrollable list in the same grid
					// cell, then revalidates so the new layout appears.
					content.removeAll();
					content.add(new JScrollPane(list), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
					content.revalidate();

					scanning = false;
					wizardManager.revalidate();
				}
			};
			swingWorker.start();
		}
	}

	/**
	 * Stores the data given by the user in this wizardpanel
	 *
	 * @param data the context
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void store(Map data)
	{
		// Publishes the selected catalogs as an Object array, in list order, for the scanner
		// panel.
		data.put("ID_CATALOGS", list.getSelectedValues());
	}
}
