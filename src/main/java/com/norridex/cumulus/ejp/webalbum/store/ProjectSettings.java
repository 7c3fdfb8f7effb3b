package com.norridex.cumulus.ejp.webalbum.store;

import com.norridex.common.utils.log.Logging;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.prefs.BaseManager;
import com.norridex.cumulus.utils.JPack;

import java.io.File;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

import org.apache.log4j.Logger;

/**
 * Manager for the settings of a web album.
 * 
 */
public class ProjectSettings extends BaseManager {

	private static final Logger log = Logging
			.getLogger(ProjectSettings.class);

	/**
	 * Each value is stored and read back under these keys, so renaming a key string makes values
	 * already saved in a pack unreadable.
	 */
	private static final int KEY_PROJECT_NAME = JPack.buildKey("Name");
	private static final int KEY_PROJECT_TITLE = JPack.buildKey("PTit");
	private static final int KEY_MAKE_SLIDES = JPack.buildKey("MkSl");
	private static final int KEY_SLIDES_QUALITY = JPack.buildKey("QuaS");
	private static final int KEY_THUMBS_QUALITY = JPack.buildKey("QuaT");
	private static final int KEY_OUTPUT_FOLDER = JPack.buildKey("OutF");
	private static final int KEY_LINK_OPTIONS = JPack.buildKey("LnkO");
	private static final int KEY_SIZE_THUMBNAILS = JPack.buildKey("SzTh");
	private static final int KEY_SIZE_SLIDES = JPack.buildKey("SzSl");
	private static final int KEY_LAYOUT_ROWS = JPack.buildKey("PLRs");
	private static final int KEY_LAYOUT_COLS = JPack.buildKey("PLCl");
	private static final int KEY_IMAGE_ORDERING = JPack.buildKey("ImOr");
	private static final int KEY_IMAGE_ORDERING_REVERSED = JPack.buildKey("OrRv");
	private static final int KEY_FIELD_LIST = JPack.buildKey("FiLt");
	private static final int KEY_SKIN_NAME = JPack.buildKey("SkNa");
	private static final int KEY_SKIN_STYLE = JPack.buildKey("SkSt");
	private static final int KEY_USE_FTP = JPack.buildKey("UFTP");
	private static final int KEY_USE_FTP_PASSIVE_MODE = JPack.buildKey("FTPP");
	private static final int KEY_FTP_OVERWRITE = JPack.buildKey("FTPO");
	private static final int KEY_FTP_IS_TESTED = JPack.buildKey("FTiT");
	private static final int KEY_FTP_SERVER = JPack.buildKey("FTSv");
	private static final int KEY_FTP_PORT = JPack.buildKey("FTPo");
	private static final int KEY_FTP_USER = JPack.buildKey("FTUs");
	private static final int KEY_FTP_PASS = JPack.buildKey("FTPa");
	private static final int KEY_FTP_PATH = JPack.buildKey("FTPt");
	private static final int KEY_LOAD_SKIN_SETTINGS = JPack.buildKey("LdSS");

	/**
	 * getLinkMode defaults to 1, which is LINKMODE_TO_ORIGINALS_VIA_SCALED_IMAGES.
	 */
	public static final int LINKMODE_TO_ORIGINALS = 0;
	public static final int LINKMODE_TO_ORIGINALS_VIA_SCALED_IMAGES = 1;
	public static final int LINKMODE_TO_SCALED_IMAGES_ONLY = 2;

	/**
	 * transient keeps listeners out of any serialized form of these settings.
	 */
	protected transient EventListenerList listenerList = new EventListenerList();
	/**
	 * Created on the first notification that has a listener, then reused for every later one.
	 */
	private ChangeEvent changeEvent = null;

	/**
	 * Constructor.
	 * 
	 * @param coreData
	 *            The web album settings pack.
	 */
	public ProjectSettings(JPack coreData) {
		// Field initializers run after super() returns, so listenerList already exists when
		// setFTPisTested fires below. At that point it has no listeners, so nobody is notified
		// during construction.
		super(coreData, null);

		// create default values explicitely
		setFTPisTested(isFTPTested());
		setFTPPass(getFTPPass());
		setFTPPath(getFTPPath());
		setFTPPort(getFTPPort());
		setFTPServer(getFTPServer());
		setFTPUSer(getFTPUSer());
		setLayoutCols(getLayoutCols());
		setLayoutRows(getLayoutRows());
		setLinkMode(getLinkMode());
		setMakeSlides(makeSlides());
		setName(getName());
		setOutputFile(getOutputFile());
		setOverwriteExisitngFiles(overwriteExistingFiles());
		setSkinName(getSkinName());
		setSkinStyle(getSkinStyle());
		setSlidesQuality(getSlidesQuality());
		setSlidesSize(getSlidesSize());
		setSortingField(getSortingField());
		setSortingReversed(isSortingReversed());
		setThumbnailQuality(getThumbnailQuality());
		setThumbnailSize(getThumbnailSize());
		setTitle(getTitle());
		setUseFTP(useFTP());
		setUseFTPPassiveMode(useFTPPassiveMode());
		// Called only for its side effect: it creates and registers the field-list manager.
		getRecordFieldList();
	}

	/**
	 * Make Normal sized Slide JPG or show browser icon
	 * 
	 * @return true - Write Normal size JPG's False - Show Original Icon
	 */
	public boolean makeSlides() {
		return getOption(KEY_MAKE_SLIDES, true);
	}

	/**
	 * Set if slides should be generated (or just browser symbol/icon)
	 * 
	 * @param value
	 *            Create or not.
	 */
	public void setMakeSlides(boolean value) {
		setOption(KEY_MAKE_SLIDES, value);
	}

	/**
	 * Return the output folder's path - i.e., the path where the files should
	 * be generated.
	 * 
	 * @return output folder's path
	 */
	public String getOutputFile() {
		// The default is the process working directory at the time of the call. The constructor
		// writes it into the pack, which fixes it from the first construction on.
		return getOption(KEY_OUTPUT_FOLDER, new File("").getAbsolutePath());
	}

	/**
	 * Sets the ouput folder path.
	 * 
	 * @param file
	 *            The path to set.
	 */
	public void setOutputFile(String file) {
		setOption(KEY_OUTPUT_FOLDER, file);
	}

	/**
	 * Return the slides size as a String formatted as
	 * <code>width</code>x<code>height</code> (e.g., <code>640x480</code>).
	 * 
	 * @return The slides size
	 */
	public String getSlidesSize() {
		// The format is width x height, for example 400x400.
		return getOption(KEY_SIZE_SLIDES, "400x400");
	}

	/**
	 * Return the name of the project. The name is <em>not</em> the title of the
	 * displayed project.
	 * 
	 * @return The name of the project.
	 */
	public String getName() {
		// An empty name never matches in ProjectList.getProjectSettings.
		return getOption(KEY_PROJECT_NAME, "");
	}

	/**
	 * Sets the slides size as a String formatted as
	 * <code>width</code>x<code>height</code> (e.g., <code>640x480</code>).
	 * 
	 * @param size
	 *            The new slides size
	 */
	public void setSlidesSize(String size) {
		setOption(KEY_SIZE_SLIDES, size);
	}

	/**
	 * Return the thumbnail size as a String formatted as
	 * <code>width</code>x<code>height</code> (e.g., <code>128x128</code>).
	 * 
	 * @return The thumbnail size.
	 */
	public String getThumbnailSize() {
		return getOption(KEY_SIZE_THUMBNAILS, "64x64");
	}

	/**
	 * Sets the thumbnail size as a String formatted as <code>width</code>x<code>height</code>
	 * (e.g., <code>64x64</code>).
	 * 
	 * @param size
	 *            The new thumnbail size.
	 */
	public void setThumbnailSize(String size) {
		setOption(KEY_SIZE_THUMBNAILS, size);
	}

	/**
	 * Return the mode of link using for images linking to original files.
	 * 
	 * @return The mode of link using for images linking to original files.
	 * 
	 * @see #LINKMODE_TO_ORIGINALS
	 * @see #LINKMODE_TO_ORIGINALS_VIA_SCALED_IMAGES
	 * @see #LINKMODE_TO_SCALED_IMAGES_ONLY
	 */
	public int getLinkMode() {
		return getOption(KEY_LINK_OPTIONS, 1);
	}

	/**
	 * Sets the mode of link using for images linking to original files.
	 * 
	 * @param mode The mode of link using for images linking to original files.
	 * 
	 * @see #LINKMODE_TO_ORIGINALS
	 * @see #LINKMODE_TO_ORIGINALS_VIA_SCALED_IMAGES
	 * @see #LINKMODE_TO_SCALED_IMAGES_ONLY
	 */
	public void setLinkMode(int mode) {
		setOption(KEY_LINK_OPTIONS, mode);
	}

	/**
	 * Return the number of rows for thumbnail images displayed in each page of
	 * the generated web site
	 * @return The number of rows for thumbnail images displayed in each page of
	 * 		the generated web site
	 */
	public int getLayoutRows() {
		// Together with the default of 6 columns, a page holds 4 * 6 = 24 thumbnails by default.
		return getOption(KEY_LAYOUT_ROWS, 4);
	}

	/**
	 * Sets the number of rows for thumbnail images displayed in each page of
	 * the generated web site
	 * @param value The number of rows for thumbnail images displayed in each page of
	 * 		the generated web site
	 */
	public void setLayoutRows(int value) {
		setOption(KEY_LAYOUT_ROWS, value);
	}

	/**
	 * Return the number of columns for thumbnail images displayed in each page
	 * of the generated web site.
	 * @return The number of columns for thumbnail images displayed in each page
	 * 		of the generated web site.
	 */
	public int getLayoutCols() {
		return getOption(KEY_LAYOUT_COLS, 6);
	}

	/**
	 * Sets the number of columns for thumbnail images displayed in each page
	 * of the generated web site.
	 * @param value The number of columns for thumbnail images displayed in each page
	 * 		of the generated web site.
	 */
	public void setLayoutCols(int value) {
		setOption(KEY_LAYOUT_COLS, value);
	}

	/**
	 * Return the field for sorting pictures in the site
	 * @return The field for sorting pictures in the site
	 */
	public GUID getSortingField() {
		return getOption(KEY_IMAGE_ORDERING, GUID.UID_REC_RECORD_NAME);
	}

	/**
	 * Sets the field for sorting pictures in the site
	 * @param field The field for sorting pictures in the site
	 */
	public void setSortingField(GUID field) {
		setOption(KEY_IMAGE_ORDERING, field);
	}

	/**
	 * Return whether the sorting of the pictures is reversed or not.
	 * @return Whether the sorting of the pictures is reversed or not.
	 */
	public boolean isSortingReversed() {
		return getOption(KEY_IMAGE_ORDERING_REVERSED, false);
	}

	/**
	 * Sets whether the sorting of the pictures is reversed or not.
	 * @param value Whether the sorting of the pictures is reversed or not.
	 */
	public void setSortingReversed(boolean value) {
		setOption(KEY_IMAGE_ORDERING_REVERSED, value);
	}

	/**
	 * Return the list of the record fields to display in the web album.
	 * @return The list of the record fields to display in the web album.
	 */
	public RecordFieldList getRecordFieldList() {
		// The manager is created at most once. Later calls return the registered instance.
		RecordFieldList recordFieldList = (RecordFieldList) getBaseManager(KEY_FIELD_LIST);
		if (recordFieldList == null) {
			JPack core = null;
			try {
				core = coreData.getPackage(KEY_FIELD_LIST);
			} catch (JPack.NoSuchElementException e) {
				// A pack without a field list gets a new empty list instead of failing.
				core = JPack.newListPack();
			}
			recordFieldList = new RecordFieldList(core);
			register(KEY_FIELD_LIST, recordFieldList);
		}
		return recordFieldList;
	}

	/**
	 * Return the name of the skin for the project.
	 * @return The name of the skin for the project.
	 */
	public String getSkinName() {
		return getOption(KEY_SKIN_NAME, "");
	}

	/**
	 * Return the style of the skin for the project.
	 * @return The style of the skin for the project.
	 */
	public String getSkinStyle() {
		return getOption(KEY_SKIN_STYLE, "");
	}

	/**
	 * Sets the name of the skin for the project.
	 * @param value The name of the skin for the project.
	 */
	public void setSkinName(String value) {
		setOption(KEY_SKIN_NAME, value);
	}

	/**
	 * Sets the style of the skin for the project.
	 * @param value The style of the skin for the project.
	 */
	public void setSkinStyle(String value) {
		setOption(KEY_SKIN_STYLE, value);
	}

	/**
	 * Return whether to ftp the generated files.
	 * @return Whether to ftp the generated files.
	 */
	public boolean useFTP() {
		return getOption(KEY_USE_FTP, false);
	}

	/**
	 * Sets whether to ftp the generated files.
	 * @param value Whether to ftp the generated files.
	 */
	public void setUseFTP(boolean value) {
		setOption(KEY_USE_FTP, value);
	}

	/**
	 * Return whether the <code>PASV</code> command should be used
	 * during the uploads.
	 * @return The use of the <code>PASV</code> command.
	 */
	public boolean useFTPPassiveMode() {
		return (getOption(KEY_USE_FTP_PASSIVE_MODE, true));
	}

	/**
	 * Sets whether the <code>PASV</code> command should be used
	 * during the uploads.
	 * @param value Whether the <code>PASV</code> command should be used
	 * during the uploads.
	 */
	public void setUseFTPPassiveMode(boolean value) {
		setOption(KEY_USE_FTP_PASSIVE_MODE, value);
	}

	/**
	 * Returns whether the FTP connection has been tested.
	 * @return <code>true</code> if the FTP connection has
	 * been tested.
	 */
	public boolean isFTPTested() {
		return getOption(KEY_FTP_IS_TESTED, false);
	}

	/**
	 * Sets whether the FTP connection has been tested.
	 * @param value <code>true</code> if the FTP connection has
	 * been tested.
	 */
	public void setFTPisTested(boolean value) {
		setOption(KEY_FTP_IS_TESTED, value);
		// This is the only setter that notifies ChangeListeners. All other setters change the pack
		// silently.
		fireStateChanged();
	}

	/**
	 * Set the FTP server of the project.
	 * @param value The FTP server of the project.
	 */
	public void setFTPServer(String value) {
		setOption(KEY_FTP_SERVER, value);
	}

	/**
	 * Sets the FTP server port number of the project.
	 * @param value The FTP server port number.
	 */
	public void setFTPPort(int value) {
		setOption(KEY_FTP_PORT, value);
	}

	/**
	 * Sets the FTP login to use for uploading files.
	 * @param value The FTP login to use for uploading files.
	 */
	public void setFTPUSer(String value) {
		setOption(KEY_FTP_USER, value);
	}

	/**
	 * Sets the FTP password to use for uploading files.
	 * @param value The FTP password to use for uploading files.
	 */
	public void setFTPPass(String value) {
		setOption(KEY_FTP_PASS, value);
	}

	/**
	 * Sets the target folder&apos;s path on the server for uploading files.
	 * @param value The target folder&apos;s path on the server for uploading
	 * files.
	 */
	public void setFTPPath(String value) {
		setOption(KEY_FTP_PATH, value);
	}

	/**
	 * Return the FTP server of the project.
	 * @return The FTP server of the project.
	 */
	public String getFTPServer() {
		return getOption(KEY_FTP_SERVER, "");
	}

	/**
	 * Return the FTP server port number of the project.
	 * @return The FTP server port number.
	 */
	public int getFTPPort() {
		// 21 is the standard FTP control port.
		return getOption(KEY_FTP_PORT, 21);
	}

	/**
	 * Return the FTP login to use for uploading files.
	 * @return The FTP login to use for uploading files.
	 */
	public String getFTPUSer() {
		return getOption(KEY_FTP_USER, "");
	}

	/**
	 * Return the FTP password to use for uploading files.
	 * @return The FTP password to use for uploading files.
	 */
	public String getFTPPass() {
		return getOption(KEY_FTP_PASS, "");
	}

	/**
	 * Return the target folder&apos;s path on the server for uploading files.
	 * @return The target folder&apos;s path on the server for uploading
	 * files.
	 */
	public String getFTPPath() {
		return getOption(KEY_FTP_PATH, "");
	}

	/**
	 * Adds a listener to the list that's notified each time a change to the
	 * model occurs.
	 * 
	 * @param l
	 *            The ChangeListener to add.
	 */
	public void addChangeListener(ChangeListener l) {
		listenerList.add(ChangeListener.class, l);
	}

	/**
	 * Removes a ChangeListener from the model's list of change listeners.
	 * 
	 * @param l
	 *            The ChangeListener to remove.
	 */
	public void removeChangeListener(ChangeListener l) {
		listenerList.remove(ChangeListener.class, l);
	}

	/**
	 * Returns an array of all the listeners of the ChangeEvent type which were
	 * added to this model.
	 * @return An array of all the listeners of the ChangeEvent type which was
	 * added to this model.
	 */
	public ChangeListener[] getChangeListeners() {
		return listenerList
				.getListeners(ChangeListener.class);
	}

	/**
	 * Runs each ChangeListener's stateChanged method.
	 * 
	 * @see javax.swing.event.ChangeEvent
	 */
	protected void fireStateChanged() {
		// Guaranteed to return a non-null array
		Object listeners[] = listenerList.getListenerList();
		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			// The array holds pairs of (listener class, listener). i points at the class and i + 1
			// at the listener.
			if (listeners[i] == ChangeListener.class) {
				if (changeEvent == null) {
					changeEvent = new ChangeEvent(this);
				}
				((ChangeListener) listeners[i + 1]).stateChanged(changeEvent);
			}
		}
	}

	/**
	 * Return whether to overwrite the existing files during upload.
	 * @return Whether to overwrite the existing files during upload.
	 */
	public boolean overwriteExistingFiles() {
		return getOption(KEY_FTP_OVERWRITE, false);
	}

	/**
	 * Sets whether to overwrite the existing files during upload.
	 * @param value Whether to overwrite the existing files during upload.
	 */
	public void setOverwriteExisitngFiles(boolean value) {
		setOption(KEY_FTP_OVERWRITE, value);
	}

	/**
	 * Return the quality of the generated slides.
	 * @return The quality of the generated slides.
	 */
	public int getSlidesQuality() {
		return getOption(KEY_SLIDES_QUALITY, 7);
	}

	/**
	 * Return the quality of the generated thumbnails.
	 * @return The quality of the generated thumbnails.
	 */
	public int getThumbnailQuality() {
		return getOption(KEY_THUMBS_QUALITY, 7);
	}

	/**
	 * Sets the quality of the generated slides.
	 * @param value The quality of the generated slides.
	 */
	public void setSlidesQuality(int value) {
		setOption(KEY_SLIDES_QUALITY, value);
	}

	/**
	 * Sets the quality of the generated thumbnails.
	 * @param value The quality of the generated thumbnails.
	 */
	public void setThumbnailQuality(int value) {
		setOption(KEY_THUMBS_QUALITY, value);
	}

	/**
	 * Sets the name of the project. The name is <em>not</em> the displayed
	 * title.
	 * 
	 * @param name The project&apos;s name.
	 */
	public void setName(String name) {
		// ProjectList caches names when it is built and in add() and remove(). Renaming a project
		// here does not update that cache.
		setOption(KEY_PROJECT_NAME, name);
	}

	/**
	 * Returns the title of the displayed project.
	 * 
	 * @return The title of the displayed project.
	 */
	public String getTitle() {
		return getOption(KEY_PROJECT_TITLE, "");
	}

	/**
	 * Sets the title of the displayed project.
	 * 
	 * @param title The new title of the displayed project.
	 */
	public void setTitle(String title) {
		setOption(KEY_PROJECT_TITLE, title);
	}

	/**
	 * Set whether to load the skin settings.
	 * 
	 * @param selected The new value of the flag.
	 */
	public void setLoadSkinSettings(boolean selected) {
		setOption(KEY_LOAD_SKIN_SETTINGS, selected);
	}

	/**
	 * Return whether to load the skin settings.
	 * 
	 * @return Whether to load the skin settings.
	 */
	public boolean getLoadSkinSettings() {
		// The default is true. The constructor does not write it, so it comes from this default
		// until it is set.
		return getOption(KEY_LOAD_SKIN_SETTINGS, true);
	}

}
