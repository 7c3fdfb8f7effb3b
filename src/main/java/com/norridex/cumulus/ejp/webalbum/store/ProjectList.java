package com.norridex.cumulus.ejp.webalbum.store;

import com.norridex.common.utils.log.Logging;
import com.norridex.cumulus.prefs.ListPackManager;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.Str;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Manager for a list of projects.
 * 
 */
public class ProjectList extends ListPackManager {

	@SuppressWarnings("unused")
	private static final Logger log = Logging
			.getLogger(ProjectList.class);

	/**
	 * Internal variable caching project names.
	 * 
	 */
	List namesCache = null;

	/**
	 * Constructor.
	 * 
	 * @param coreData
	 *            The list pack.
	 */
	public ProjectList(JPack coreData) {
		super(coreData, null);
		// The constructor fills namesCache, so add() and remove() can use it without a null check.
		// remove() relies on this and calls namesCache directly.
		getProjectNames(); // init namesCache
	}

	/**
	 * Return the list of project names.
	 * 
	 * @return The list of the project names.
	 */
	public List getProjectNames() {
		// The cache is built only once, in pack order. Duplicate names and empty names are kept as
		// they are. Later changes reach it only through add() and remove().
		if (namesCache == null) {
			namesCache = new ArrayList();
			int maxSize = coreData.countItems();
			for (int i = 0; i < maxSize; i++) {
				JPack core = null;
				try {
					core = coreData.getPackageAt(i);
				} catch (JPack.NoSuchElementException e) {
					log.error("shouldnt happen: " + e.getMessage(), e);
				}
				ProjectSettings projectSettings = new ProjectSettings(core);
				String foundName = projectSettings.getName();
				namesCache.add(foundName);
			}
		}
		return namesCache;
	}

	/**
	 * Return the <code>ProjectSettings</code> objects.
	 * 
	 * @return The <code>ProjectSettings</code> objects.
	 */
	public List getProjects() {
		List names = getProjectNames();
		List result = new ArrayList(names.size());
		Iterator iterator = names.iterator();
		while (iterator.hasNext()) {
			String name = (String) iterator.next();
			result.add(getProjectSettings(name));
		}
		return result;
	}

	/**
	 * Return the <code>ProjectSettings</code> object for a project named
	 * <code>name</code>.
	 * 
	 * @param name
	 *            The name of the project.
	 * 
	 * @return The <code>ProjectSettings</code> object for a project named
	 *         <code>name</code>.
	 */
	public ProjectSettings getProjectSettings(String name) {
		// On a miss, every entry not yet registered gets registered during the scan, so later
		// lookups are answered by getBaseManager. The name matches ignoring case, and an empty
		// name never matches.
		ProjectSettings recordField = (ProjectSettings) getBaseManager(name);
		if (recordField == null) {
			int maxSize = coreData.countItems();
			for (int i = 0; i < maxSize; i++) {
				JPack core = null;
				try {
					core = coreData.getPackageAt(i);
				} catch (JPack.NoSuchElementException e) {
					log.error("shouldnt happen: " + e.getMessage(), e);
				}
				ProjectSettings projectSettingsTmp = new ProjectSettings(core);
				String tempName = projectSettingsTmp.getName();
				if (!isRegistered(tempName)) {
					register(tempName, i, projectSettingsTmp);
					if (!Str.isEmpty(tempName) && tempName.equalsIgnoreCase(name)) {
						recordField = projectSettingsTmp;
					}
				}
			}
		}
		return recordField;
	}

	/**
	 * Append a new project.
	 * 
	 * @param projectSettings
	 *            The data of the new project to add.
	 */
	public void add(ProjectSettings projectSettings) {
		getProjectNames(); // init namesCache
		String name = projectSettings.getName();
		// List.contains uses equals, so this duplicate check is case-sensitive. An existing name
		// makes the call do nothing.
		if (!namesCache.contains(name)) {
			int pos = super.append(projectSettings.getPack());
			register(name, pos, projectSettings);
			namesCache.add(name);
		}
	}

	/**
	 * Remove a project.
	 * 
	 * @param projectSettings
	 *            The data of the project to remove.
	 */
	public void remove(ProjectSettings projectSettings) {
		String name = projectSettings.getName();
		super.remove(name);
		// List.remove(Object) drops only the first matching name.
		namesCache.remove(name);
	}
}
