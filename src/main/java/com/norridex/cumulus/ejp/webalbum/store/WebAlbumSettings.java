package com.norridex.cumulus.ejp.webalbum.store;

import com.norridex.cumulus.ejp.webalbum.WebAlbumEJP;
import com.norridex.cumulus.prefs.BaseManager;
import com.norridex.cumulus.utils.JPack;

/**
 * Manager for the web album's module preferences: the saved projects, the project used last and
 * whether it is loaded when the wizard opens.
 * 
 */
public class WebAlbumSettings extends BaseManager {

	private static final int KEY_LAST_USED_PROJECT = JPack.buildKey("LuPN");
	private static final int KEY_PROJECT_LIST = JPack.buildKey("PrLt");

	/**
	 * Constructor.
	 * 
	 * @param coreData
	 *            The module preferences pack.
	 */
	public WebAlbumSettings(JPack coreData) {
		super(coreData, null);
	}

	/**
	 * The preference panel's "load last used project" option.
	 */
	public boolean loadLastUsedProject() {
		return getOption(WebAlbumEJP.KEY_LOAD_LAST_USED_PROJECT, false);
	}

	public String getLastUsedProject() {
		return getOption(KEY_LAST_USED_PROJECT, "");
	}

	public void setLastUsedProject(String name) {
		setOption(KEY_LAST_USED_PROJECT, name);
	}

	public ProjectList getProjectList() {
		ProjectList projectList = (ProjectList) getBaseManager(KEY_PROJECT_LIST);
		if (projectList == null) {
			JPack core = null;
			try {
				core = coreData.getPackage(KEY_PROJECT_LIST);
			} catch (JPack.NoSuchElementException e) {
				core = JPack.newListPack();
			}
			projectList = new ProjectList(core);
			register(KEY_PROJECT_LIST, projectList);
		}
		return projectList;
	}
}
