/*
 * Exports the items selected in a multi-item pane as a static HTML web album: each item's
 * thumbnail, optional scaled slide and optional original go below an output folder, then index and
 * slide pages are generated from the skin's templates and optionally uploaded by FTP. The
 * constructor takes a snapshot of settings and field definitions and computes a step count. go()
 * then runs ActualTask on a daemon worker, while the UI polls getCurrent, isDone, getMessages,
 * getThumbnail and getRecordName, and stop() sets the cancel flag. ActualTask fills and sorts
 * workingList, then drives Parser, which finds tags through Elements and AttributeTokenizer and
 * runs scripts with BeanShell.
 */
package com.norridex.cumulus.ejp.webalbum.worker;

import bsh.EvalError;
import bsh.Interpreter;

import com.norridex.common.utils.caching.MemorySensitiveCache;
import com.norridex.common.utils.concurrency.SwingWorker;
import com.norridex.common.utils.io.FileCopier;
import com.norridex.common.utils.io.FileUtils;
import com.norridex.common.utils.io.ftp.FtpBean;
import com.norridex.common.utils.io.ftp.FtpException;
import com.norridex.common.utils.log.Logging;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.wizards.WizardDialog;
import com.norridex.cumulus.Asset;
import com.norridex.cumulus.Cumulus;
import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.ItemCollection;
import com.norridex.cumulus.Layout;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.Pixmap;
import com.norridex.cumulus.RecordItem;
import com.norridex.cumulus.constants.AssetUsage;
import com.norridex.cumulus.ejp.webalbum.store.ProjectSettings;
import com.norridex.cumulus.ejp.webalbum.store.RecordField;
import com.norridex.cumulus.ejp.webalbum.store.RecordFieldList;
import com.norridex.cumulus.ejp.webalbum.store.SettingsStore;
import com.norridex.cumulus.fieldvalue.CategoriesFieldValue;
import com.norridex.cumulus.fieldvalue.StringEnumFieldValue;
import com.norridex.cumulus.ui.MultiItemPane;
import com.norridex.cumulus.utils.Str;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.ref.SoftReference;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.NoSuchElementException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class CopyAssets
{
	private static final Logger log = Logging.getLogger(CopyAssets.class);

	/**
	 * Sentinel stored in WorkingEntry caches and returned by getValue to mean "no value", so a
	 * field known to be empty is not looked up again and can be told apart from a cache miss,
	 * which reads as null.
	 */
	private static Object NOTHING = new Object();
	/**
	 * Shared formatter with the default pattern and locale; getDateValue uses it to turn date
	 * field values into cached strings.
	 */
	private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat();

	/**
	 * Record field identifiers read by the WorkingEntry getters for the photo details that
	 * buildSingleFileMap puts into the page variables.
	 */
	private final static GUID GUID_REC_ORIGINAL_DATE = new GUID(
		"{e174b821-623c-476b-a2bc-173725585e0a}");
	private final static GUID GUID_REC_FLASH_MODE = new GUID("{c8be2dca-f341-11d3-901c-0080ad80c556}");
	private final static GUID GUID_REC_FOCAL_LENGTH = new GUID("{af4b2e56-5f6a-11d2-8f20-0000c0e166dc}");
	private final static GUID GUID_REC_EXPOSURE_TIME = new GUID("{b78bb348-3cd2-464f-a420-49bfd694fffa}");
	private final static GUID GUID_REC_APERTURE = new GUID("{c8be2dc5-f341-11d3-901c-0080ad80c556}");
	private final static GUID GUID_REC_METERING_MODE = new GUID(
		"{c8be2dd0-f341-11d3-901c-0080ad80c556}");
	private final static GUID GUID_REC_CAMERA_MAKER = new GUID("{af4b2e4d-5f6a-11d2-8f20-0000c0e166dc}");
	private final static GUID GUID_REC_CAMERA_MODEL = new GUID("{af4b2e4e-5f6a-11d2-8f20-0000c0e166dc}");
	private final static GUID GUID_REC_SUBJECT_DISTANCE = new GUID(
		"{af4b2e55-5f6a-11d2-8f20-0000c0e166dc}");

	/**
	 * Modes for buildSingleFileMap: thumbnail mode fills variables for one cell of an index page,
	 * slide mode for a page written into the slides folder.
	 */
	private final static int SINGLE_FILE_MODE_THUMBNAIL = 0;
	private final static int SINGLE_FILE_MODE_SLIDE = 1;

	/** Current number. */
	private volatile int current = 0;

	/** the length of the work to do. */
	private int lengthOfTask;
	/** Are we done? */
	private volatile boolean done = false;
	/** Flag indicating cancel. */
	private volatile boolean canceled = false;
	/**
	 * Set by any failed phase; every later phase of ActualTask checks it and is skipped, and the
	 * per-item loop stops at its next test.
	 */
	private boolean errorOccured = false;
	/** Collected messages. */
	private final List<String> messages = new ArrayList<String>();
	/**
	 * Name and thumbnail bytes of the item most recently started, exposed through getRecordName
	 * and getThumbnail; the thumbnail is null when the item has none.
	 */
	private String recordName;
	private byte[] thumbnail;
	private MultiItemPane multiItemPane;
	/**
	 * Catalog ID to field ID to field definition, filled once in the constructor from each catalog
	 * layout; WorkingEntry.getValue uses it to pick the typed getter for a field.
	 */
	private Map<Integer, Map<GUID, FieldDefinition>> fielddefCache = new HashMap<Integer, Map<GUID, FieldDefinition>>(
		1);
	private static BundleHelper bundleHelper = BundleHelper.getInstance(CopyAssets.class.getClassLoader());
	/**
	 * Entries for items processed without error, in processing order until ActualTask sorts them
	 * before page generation.
	 */
	private List<WorkingEntry> workingList;
	/**
	 * Localised error lines for items that failed; they are reported together at the end of the
	 * run.
	 */
	private List<String> errorAssetsList;
	private WizardDialog wizardDialog;
	private SettingsStore settingsStore;
	private ProjectSettings projectSettings;
	/**
	 * Number of index pages and the grid shape; all four are set in the constructor and read by
	 * makeIndexPages.
	 */
	private int totalIndexes;
	private int rows;
	private int cols;
	private int imagesPerIndex;
	/**
	 * Position in workingList of the entry being rendered, or -1 when none; field tags in Parser
	 * read it when the parser was not built for a single entry.
	 */
	private int currentImagePointer = -1;
	private boolean makeSlides;
	private int thumbnailQuality;
	private int slidesQuality;
	private MultiItemCollection multiItemCollection;

	/**
	 * Constructs the worker.
	 */
	public CopyAssets(WizardDialog wizardDialog, final SettingsStore settingsStore,
		ProjectSettings projectSettings)
	{
		this.wizardDialog = wizardDialog;
		this.settingsStore = settingsStore;
		this.projectSettings = projectSettings;
		multiItemPane = this.settingsStore.getMultiItemPane();
		multiItemCollection = multiItemPane.getMultiItemCollection();

		// Builds fielddefCache for every catalog in the selection before any work starts, so
		// WorkingEntry lookups need no layout calls later.
		List<Integer> catalogIDs = multiItemCollection.getCatalogIDs();
		for (Integer catalogID : catalogIDs)
		{
			Layout layout = multiItemCollection.getItemCollection(catalogID).getLayout();
			Set<GUID> guids = layout.getFieldUIDs();
			Map<GUID, FieldDefinition> singleCatalogCache = new HashMap<GUID, FieldDefinition>();
			for (GUID guid : guids)
			{
				singleCatalogCache.put(guid, layout.getFieldDefinition(guid));
			}
			fielddefCache.put(catalogID, singleCatalogCache);
		}

		makeSlides = projectSettings.makeSlides();
		thumbnailQuality = projectSettings.getThumbnailQuality();
		slidesQuality = projectSettings.getSlidesQuality();
		rows = projectSettings.getLayoutRows();
		cols = projectSettings.getLayoutCols();
		// With rows of zero or less one page takes up to 999 images, otherwise rows times cols.
		// Example: 25 selected items with 3 rows and 4 columns give 12 per page and ceil(25 / 12)
		// = 3 index pages.
		imagesPerIndex = 999;
		if (rows > 0)
		{
			imagesPerIndex = rows * cols;
		}
		totalIndexes = (int) Math.ceil((double) multiItemPane.getSelectedItemCount() / imagesPerIndex);

		final int thumbnailCount = multiItemPane.getSelectedItemCount();
		final int linkMode = projectSettings.getLinkMode();
		// Slide pages are counted when slides are made or when links go to originals through
		// scaled images; originals are counted in both modes that link to originals.
		final int slideImagesCount = ((makeSlides || (linkMode == ProjectSettings.LINKMODE_TO_ORIGINALS_VIA_SCALED_IMAGES)) ? multiItemPane
			.getSelectedItemCount()
			: 0);
		final int originalFilesCount = ((linkMode == ProjectSettings.LINKMODE_TO_ORIGINALS_VIA_SCALED_IMAGES) || (linkMode == ProjectSettings.LINKMODE_TO_ORIGINALS)) ? multiItemPane
			.getSelectedItemCount()
			: 0;
		// Counts every file below the skin's res folder, which ActualTask later copies to the
		// output.
		final int resourceFiles = countFiles(new File(settingsStore.getSkinFolder(), "res"));

		// when as well the ftp upload is enabled, count all files twice
		// since they will be written to FTP

		lengthOfTask = thumbnailCount;
		// The step count adds thumbnails, scaled images, slide pages, originals, index pages and
		// resource files. Example: 10 items linked to originals via scaled images, 12 per page and
		// 5 resource files give 10+10+10+10+1+5 = 46 steps, or 92 with FTP.
		lengthOfTask += ((linkMode == ProjectSettings.LINKMODE_TO_ORIGINALS_VIA_SCALED_IMAGES) || (linkMode == ProjectSettings.LINKMODE_TO_SCALED_IMAGES_ONLY)) ? thumbnailCount : 0; // resize to slides size
		lengthOfTask += slideImagesCount; // slide pages
		lengthOfTask += originalFilesCount;
		lengthOfTask += totalIndexes; // index.html, index-1.html...
		lengthOfTask += resourceFiles;

		if (projectSettings.useFTP())
		{
			lengthOfTask += lengthOfTask;
		}

		bundleHelper = BundleHelper.getInstance(getClass().getClassLoader());
	}

	/**
	 * Counts files recursively below dir; null counts as 0, and a path that is not a directory
	 * counts as 1 whether or not it exists.
	 */
	private int countFiles(File dir)
	{
		int result = 0;
		if (dir != null)
		{
			if (dir.isDirectory())
			{
				File[] files = dir.listFiles();
				// listFiles returns null on an I/O error, which then adds nothing.
				if (files != null)
				{
					for (File file : files)
					{
						if (file.isFile())
						{
							result++;
						}
						else if (file.isDirectory())
						{
							result += countFiles(file);
						}
					}
				}
			}
			else
			{
				result++;
			}
		}
		return result;
	}

	public void go()
	{
		// The whole export runs inside ActualTask's constructor, called from the worker's
		// construct callback after the progress flags are reset. The daemon flag keeps the thread
		// from holding the JVM open. ActualTask calls SwingUtilities.invokeAndWait, so it must not
		// run on the event dispatch thread.
		SwingWorker worker = new SwingWorker()
		{
			public Object construct()
			{
				current = 0;
				done = false;
				canceled = false;
				return new ActualTask();
			}
		};
		worker.setDaemon(true);
		worker.start();
	}

	/**
	 * Gets the length of the task.
	 * 
	 * @return the length
	 */
	public int getLengthOfTask()
	{
		return lengthOfTask;
	}

	/**
	 * Gets the current progress of the task, between 0 and
	 * <code>lengthOfTask</code>.
	 * 
	 * @return number of performed steps (from 0 to <code>lengthOfTask</code>)
	 */
	public int getCurrent()
	{
		return current;
	}

	/**
	 * Only sets the flag; the step in progress finishes, and the loops and phases that test
	 * canceled stop at their next check.
	 */
	public void stop()
	{
		canceled = true;
	}

	/**
	 * Finds out if we are done or not.
	 * 
	 * @return true if we are done
	 */
	public boolean isDone()
	{
		return done;
	}

	/**
	 * Returns all collected messages, and clears the message list.
	 * 
	 * @return a list of messages, do not modify this list!
	 */
	public List<String> getMessages()
	{
		// The empty list returned when nothing is queued is immutable; a non-empty result is a
		// fresh copy taken under the lock, so messages added meanwhile wait for the next call.
		List<String> result = Collections.emptyList();
		synchronized (messages)
		{
			if (!messages.isEmpty())
			{
				result = new ArrayList<String>(messages.size());
				result.addAll(messages);
				messages.clear();
			}
		}
		return result;
	}

	/**
	 * Called from the worker thread while the UI thread drains the list in getMessages, so both
	 * lock the same list.
	 */
	private void appendMessage(String msg)
	{
		synchronized (messages)
		{
			messages.add(msg);
		}
	}

	public byte[] getThumbnail()
	{
		return thumbnail;
	}

	public String getRecordName()
	{
		return recordName;
	}

	/** Actual work. */
	class ActualTask
	{
		/**
		 * Runs the export of the selected assets.
		 */
		ActualTask()
		{
			// Looks up the sorting field's definition by its string form; a null definition makes
			// the comparator treat two items that both have a value as equal.
			GUID sortingField = projectSettings.getSortingField();

			FieldDefinition fieldDefinition = settingsStore.getGuid2FieldDefinition().get(
				sortingField.toString());

			Comparator<WorkingEntry> comparator = new WorkingEntryComparator(sortingField, fieldDefinition, projectSettings
				.isSortingReversed());

			workingList = new ArrayList<WorkingEntry>();
			errorAssetsList = new ArrayList<String>();

			final int linkMode = projectSettings.getLinkMode();
			// Originals are copied in both modes that link to originals; scaled slide images are
			// converted in the two modes that show scaled images.
			final boolean copyOriginal = (linkMode == ProjectSettings.LINKMODE_TO_ORIGINALS)
				|| (linkMode == ProjectSettings.LINKMODE_TO_ORIGINALS_VIA_SCALED_IMAGES);
			final boolean createSlides = (linkMode == ProjectSettings.LINKMODE_TO_ORIGINALS_VIA_SCALED_IMAGES)
				|| (linkMode == ProjectSettings.LINKMODE_TO_SCALED_IMAGES_ONLY);

			String slideSize;

			slideSize = projectSettings.getSlidesSize();
			// Sizes are "WIDTHxHEIGHT" strings, so "800x600" splits into "800" and "600". A value
			// without 'x' makes indexOf return -1 and substring throw.
			String slideX = slideSize.substring(0, slideSize.indexOf('x'));
			String slideY = slideSize.substring(slideSize.indexOf('x') + 1);

			String thumbSize;

			thumbSize = projectSettings.getThumbnailSize();
			String thumbX = thumbSize.substring(0, thumbSize.indexOf('x'));
			String thumbY = thumbSize.substring(thumbSize.indexOf('x') + 1);

			appendMessage(bundleHelper.getStringFromBundle("dowork.prepareoutputfolders"));
			final File outputRootFolder = settingsStore.getOutputFolder();

			// A missing output folder cancels the run before anything is written.
			if (!outputRootFolder.isDirectory())
			{
				appendMessage(bundleHelper.getStringFromBundle("dowork.nooutputdirectory.canceling"));
				canceled = true;
			}
			else
			{
				final File[] outputFiles = outputRootFolder.listFiles();
				if (outputFiles.length > 0)
				{
					// The confirm dialog runs on the event dispatch thread through invokeAndWait,
					// which blocks the worker until the user answers. Yes clears the four
					// subfolders and the index pages, No or closing the dialog keeps existing
					// files, and Cancel cancels the run.
					final Runnable runnable = new Runnable()
					{
						@Override
						public void run()
						{
							int choice = JOptionPane.showConfirmDialog(wizardDialog, bundleHelper
								.getStringFromBundle("dowork.clearoutputdir"));
							if (choice == JOptionPane.YES_OPTION)
							{
								appendMessage(bundleHelper.getStringFromBundle("dowork.clearingoutputdir"));

								FileUtils.clearDirectory(new File(outputRootFolder, "origs"));
								FileUtils.clearDirectory(new File(outputRootFolder, "slides"));
								FileUtils.clearDirectory(new File(outputRootFolder, "thumbs"));
								FileUtils.clearDirectory(new File(outputRootFolder, "res"));

								// remove the existing index files
								File[] files = outputRootFolder.listFiles(new FilenameFilter()
								{

									@Override
									public boolean accept(File dir, String name)
									{
										// Matches index.html and numbered pages such as
										// index-2.html, the names getIndexFilename produces.
										return name.startsWith("index") && name.endsWith(".html");
									}
								});
								for (File file : files)
								{
									file.delete();
								}
							}
							else if (choice == JOptionPane.CANCEL_OPTION)
							{
								canceled = true;
							}
						}
					};
					try
					{
						// Any failure while waiting for the dialog marks the run as failed, so no
						// output folders are created.
						SwingUtilities.invokeAndWait(runnable);
					}
					catch (InterruptedException e)
					{
						appendMessage(bundleHelper.getStringFromBundle("message.work.error", false, new Object[]
						{ e.getMessage() }));
						log.error(e.getMessage(), e);
						errorOccured = true;
					}
					catch (Throwable e)
					{
						appendMessage(bundleHelper.getStringFromBundle("message.work.error", false, new Object[]
						{ e.getMessage() }));
						log.error(e.getMessage(), e);
						errorOccured = true;
					}
				}
			}

			File originalAssetsFolder = null;
			File slidesFolder = null;
			File thumbsFolder = null;

			// makes sure that we do not mess with our assets when we got an error
			if (!canceled && !errorOccured)
			{
				// Output subfolders are created only while the run is still live; otherwise they
				// stay null, which the item loop never sees because it does not run then.
				originalAssetsFolder = new File(outputRootFolder, "origs");
				originalAssetsFolder.mkdirs();

				slidesFolder = new File(outputRootFolder, "slides");
				slidesFolder.mkdirs();

				thumbsFolder = new File(outputRootFolder, "thumbs");
				thumbsFolder.mkdirs();
			}

			if (!done & !canceled & !errorOccured)
			{
				appendMessage(bundleHelper.getStringFromBundle("dowork.processingassets"));
			}
			// counter.
			int count;

			int recordsInCollection = multiItemPane.getSelectedItemCount();
			// Processes items in selection order. checkForDone after each item sets done once the
			// step counter reaches lengthOfTask, which ends this loop and skips every later phase
			// guarded by !done.
			for (count = 0; count < recordsInCollection && !done && !canceled && !errorOccured; count++)
			{
				copyOriginalAndCreateSlideAndThumbnails(count, originalAssetsFolder, slidesFolder,
					thumbsFolder, copyOriginal, createSlides, slideX, slideY, thumbX, thumbY);
				checkForDone();
			}

			// lets create them now
			Map<String, Object> globalVars = new HashMap<String, Object>();
			File resSkinDir = null;
			File outputResDir = null;

			if (!canceled && !done && !errorOccured)
			{
				// Sorting happens once, after all items are processed, so page order follows the
				// sorting field rather than the selection; failed items are not in the list.
				Collections.sort(workingList, comparator);
				globalVars.put("generator", bundleHelper.getStringFromBundle("dowork.key.generator"));
				globalVars.put("title", projectSettings.getTitle());
				globalVars.put("textEncoding", "UTF-8");

				resSkinDir = new File(settingsStore.getSkinFolder(), "res");
				outputResDir = new File(outputRootFolder, "res");
				outputResDir.mkdirs();
				// copy all files to res
				if (resSkinDir.exists() && resSkinDir.isDirectory())
				{
					try
					{
						appendMessage(bundleHelper.getStringFromBundle("dowork.copyingresources"));
						// Copies the skin's res folder into the output res folder, which index
						// pages reach as "res" and slide pages as "../res".
						FileCopier.copyDirectory(resSkinDir, outputResDir, true, true);
					}
					catch (IOException e)
					{
						errorOccured = true;
						appendMessage(bundleHelper.getStringFromBundle("message.work.error", false, new Object[]
						{ e.getMessage() }));
						log.error(e.getMessage(), e);
					}
				}
			}

			if (!canceled && !done && !errorOccured)
			{
				// try to copy the css file - the location is predefined (which is a bit odd for a resource)
				String skinStyle = projectSettings.getSkinStyle();
				// The stylesheet is read from styles/<name>.css in the skin folder and lands in
				// the output res folder, where the stylePath variable set in makeIndexPages
				// points.
				if (!Str.isEmpty(skinStyle))
				{
					File skinStyleFile = new File(settingsStore.getSkinFolder(), "styles/" + skinStyle + ".css");
					File resSkinStyleFile = new File(outputResDir, skinStyle + ".css");
					if ((skinStyleFile != null) && skinStyleFile.exists() && skinStyleFile.isFile())
					{
						try
						{
							appendMessage(bundleHelper.getStringFromBundle("dowork.copyingstylesheet"));
							FileCopier.copyFile(skinStyleFile, resSkinStyleFile);
						}
						catch (IOException e)
						{
							errorOccured = true;
							appendMessage(bundleHelper.getStringFromBundle("message.work.error", false, new Object[]
							{ e.getMessage() }));
							log.error(e.getMessage(), e);
						}
					}
				}
			}

			if (!canceled && !done && !errorOccured)
			{
				try
				{
					// Pages are built only from workingList, so its sorted order decides index
					// positions and previous and next slide links.
					makeIndexPages(workingList, settingsStore.getSkinFolder(), settingsStore.getOutputFolder(),
						globalVars);
				}
				catch (IOException e)
				{
					log.error(e.getMessage(), e);
					appendMessage(bundleHelper.getStringFromBundle("message.work.error", false, new Object[]
					{ e.getMessage() }));
					errorOccured = true;
				}
				catch (ElementException e)
				{
					log.error(e.getMessage(), e);
					appendMessage(bundleHelper.getStringFromBundle("message.work.error", false, new Object[]
					{ e.getMessage() }));
					errorOccured = true;
				}
			}

			if (!canceled && !done && !errorOccured && projectSettings.useFTP())
			{

				// The upload uses the configured port, passive mode and credentials, changes into
				// the configured remote path, then uploads the four output folders and the index
				// pages at that root. Any exception ends the upload and is reported, and close
				// runs in every case.
				FtpBean ftpBean = new FtpBean();
				try
				{
					try
					{
						// setFtpEncoding is looked up by reflection so the code also runs against
						// an FtpBean that lacks the method; then only a warning is logged.
						Class<?> ftpClazz = ftpBean.getClass();

						Method setEncodingMethod = ftpClazz.getMethod("setFtpEncoding", String.class);
						setEncodingMethod.invoke(ftpBean, "UTF-8");
					}
					catch (Throwable e)
					{
						// when we had an error - the current canto utils does not have this method!
						log.warn("old canto utils. setFTPEncoding not found!");
					}

					ftpBean.setPassiveModeTransfer(projectSettings.useFTPPassiveMode());
					ftpBean.setPort(projectSettings.getFTPPort());
					ftpBean.ftpConnect(projectSettings.getFTPServer(), projectSettings.getFTPUSer(), projectSettings
						.getFTPPass());
					ftpBean.setDirectory(projectSettings.getFTPPath());
					settingsStore.getOutputFolder();

					uploadDirectory(new File(outputRootFolder, "origs"), ftpBean);
					uploadDirectory(new File(outputRootFolder, "slides"), ftpBean);
					uploadDirectory(new File(outputRootFolder, "thumbs"), ftpBean);
					uploadDirectory(new File(outputRootFolder, "res"), ftpBean);
					// upload the index files
					File[] files = outputRootFolder.listFiles(new FilenameFilter()
					{

						@Override
						public boolean accept(File dir, String name)
						{
							return name.startsWith("index") && name.endsWith(".html");
						}
					});
					for (File file : files)
					{
						uploadFile(file, ftpBean);
					}
				}
				catch (Exception e)
				{
					appendMessage(bundleHelper.getStringFromBundle("message.work.ftperror", false, new Object[]
					{ e.getMessage() }));
					log.error("Aborting FTP Upload due to: " + e.getMessage(), e);
					errorOccured = true;
				}
				finally
				{
					try
					{
						ftpBean.close();
					}
					catch (IOException e)
					{
						log.debug("FTP close failed: " + e.getMessage(), e);
					}
				}
			}

			// Item errors are listed only when the run finished without cancel or a phase failure.
			if (!canceled && !errorOccured && !errorAssetsList.isEmpty())
			{
				appendMessage(bundleHelper.getStringFromBundle("message.error.assets"));
				Iterator iterator = errorAssetsList.iterator();
				while (iterator.hasNext())
				{
					String errorAsset = (String) iterator.next();
					appendMessage(errorAsset);
				}
			}

			// we are done.
			done = true;
			// Progress is moved to the end whatever happened, so a polling UI always sees isDone
			// true and a full bar when the task returns.
			current = lengthOfTask;
		}

		/**
		 * Mirrors a local folder on the server. When makeDirectory throws, for example because the
		 * folder exists, the fallback just changes into it, and an error there propagates. Each
		 * entry adds one step, subfolders recurse, and toParentDirectory returns to the starting
		 * folder so the next sibling lands beside this one.
		 */
		private void uploadDirectory(File outputRoot, FtpBean ftpBean) throws IOException, FtpException
		{
			boolean successfulSwitched = false;
			try
			{
				ftpBean.makeDirectory(outputRoot.getName());
				ftpBean.setDirectory(outputRoot.getName());
				successfulSwitched = true;
			}
			catch (Exception e)
			{
				ftpBean.setDirectory(outputRoot.getName());
				successfulSwitched = true;
			}
			File[] files = outputRoot.listFiles();
			for (int i = 0; i < files.length && !canceled; i++)
			{
				current++;
				File file = files[i];
				if (file.isFile())
				{
					uploadFile(file, ftpBean);
				}
				else
				{
					if (file.isDirectory())
					{
						uploadDirectory(file, ftpBean);
					}
				}
			}
			ftpBean.toParentDirectory();
		}

		/**
		 * After a failed upload with overwriting enabled, the remote file is deleted and sent
		 * again, and errors from that retry propagate; with overwriting disabled the failure is
		 * dropped and the caller moves on.
		 */
		private void uploadFile(File file, FtpBean ftpBean) throws IOException, FtpException
		{
			appendMessage(bundleHelper.getStringFromBundle("dowork.ftp.uploading", false, new Object[]
			{ file.getAbsolutePath() }));
			try
			{
				ftpBean.putBinaryFile(file.getAbsolutePath(), file.getName());
			}
			catch (Exception e)
			{
				if (projectSettings.overwriteExistingFiles())
				{
					ftpBean.fileDelete(file.getName());
					appendMessage(bundleHelper.getStringFromBundle("dowork.ftp.uploading.overwriting", false,
						new Object[]
						{ file.getAbsolutePath() }));
					ftpBean.putBinaryFile(file.getAbsolutePath(), file.getName());
				}
			}
		}

		/**
		 * Writes every index page and, when slides are made or links go to originals via scaled
		 * images, one slide page per image. globalVars is shared and changed per page:
		 * nextIndexPage exists only when a later page does, previousIndexPage only after the first
		 * page, and resPath, stylePath and indexPage switch to slide values during the slide loop.
		 */
		private void makeIndexPages(List workingList, File skinSrc, File outputDir,
			Map<String, Object> globalVars) throws IOException, ElementException
		{
			final int linkMode = projectSettings.getLinkMode();
			// totalIndexes is published only when there is more than one page, so a template can
			// test for it with a wa:if exists attribute.
			if (totalIndexes > 1)
			{
				globalVars.put("totalIndexes", String.valueOf(totalIndexes));
			}

			try
			{
				// An optional texts bundle in the skin folder is loaded through a class loader
				// rooted there; each key k becomes the variable "text.k". A missing bundle just
				// leaves these variables out.
				ResourceBundle resourceBundle = ResourceBundle.getBundle("texts", Locale.getDefault(),
					new URLClassLoader(new URL[]
					{ skinSrc.toURL() }));
				Enumeration keys = resourceBundle.getKeys();
				while (keys.hasMoreElements())
				{
					String key = (String) keys.nextElement();
					String textKey = "text." + key;
					globalVars.put(textKey, resourceBundle.getString(key));
				}
			}
			catch (MissingResourceException e)
			{
				// ignore this - we simply will not have any text for translation
			}
			catch (MalformedURLException e)
			{
				// ignore this
			}

			String thumbSize;

			thumbSize = projectSettings.getThumbnailSize();
			String thumbWidth = thumbSize.substring(0, thumbSize.indexOf('x'));
			String thumbHeight = thumbSize.substring(thumbSize.indexOf('x') + 1);

			globalVars.put("maxThumbWidth", Integer.valueOf(thumbWidth));
			globalVars.put("maxThumbHeight", Integer.valueOf(thumbHeight));
			globalVars.put("totalImages", workingList.size());
			globalVars.put("imagesPerIndex", imagesPerIndex);
			globalVars.put("rows", rows);
			globalVars.put("cols", cols);

			// Both templates are read once and reused for every page.
			String indexFileAsString = readFileIntoString(new File(skinSrc, "index.htt"));
			String slideFileAsString = readFileIntoString(new File(skinSrc, "slide.htt"));
			File indexFile;
			String result;

			for (int idxPage = 0; idxPage < totalIndexes && !canceled && !errorOccured; idxPage++)
			{
				current++;

				globalVars.put("resPath", "res");
				globalVars.put("stylePath", "res/" + projectSettings.getSkinStyle() + ".css");

				String indexFilename = getIndexFilename(idxPage);
				appendMessage(bundleHelper.getStringFromBundle("dowork.creatingindexfile", false, new Object[]
				{ indexFilename }));

				if (idxPage + 1 < totalIndexes)
				{
					globalVars.put("nextIndexPage", getIndexFilename(idxPage + 1));
				}
				else
				{
					globalVars.remove("nextIndexPage");
				}
				globalVars.put("indexNum", idxPage + 1);

				// Example with 25 entries and 12 per page: page index 2 starts at entry 24 and
				// shows min(12, 25 - 24) = 1 image.
				int imagePointer = idxPage * imagesPerIndex;
				int indexImageCount = Math.min(imagesPerIndex, ((workingList.size() - idxPage
					* imagesPerIndex)));

				globalVars.put("indexImageCount", indexImageCount);

				// Page-level "$name" keys are substituted into the template text first, then the
				// result is parsed with the same variables bound for scripts.
				result = makeIndexPage(Str.replaceAll(indexFileAsString, prefixKeys(globalVars, true)),
					workingList, idxPage, globalVars);
				indexFile = new File(outputDir, indexFilename);
				writeStringToFile(indexFile, result);

				if (makeSlides || (linkMode == ProjectSettings.LINKMODE_TO_ORIGINALS_VIA_SCALED_IMAGES))
				{
					globalVars.put("indexPage", indexFile.getName());
					globalVars.put("resPath", "../res");
					globalVars.put("stylePath", "../res/" + projectSettings.getSkinStyle() + ".css");
					// Slides are written for this page's entries only; currentImagePointer follows
					// the entry so field tags inside the slide template find it.
					for (int imageIndex = imagePointer; ((imageIndex < workingList.size()) && (imageIndex < (imagePointer + imagesPerIndex)) && !canceled); imageIndex++)
					{
						current++;
						currentImagePointer = imageIndex;
						WorkingEntry entry = (WorkingEntry) workingList.get(imageIndex);
						Map<String, Object> singleFileVars = buildSingleFileMap(settingsStore, entry,
							workingList, imageIndex, globalVars, SINGLE_FILE_MODE_SLIDE);

						appendMessage(bundleHelper.getStringFromBundle("dowork.creatingslidefile", false,
							new Object[]
							{ entry.getSlideFileName(true) }));
						result = makeSlidePage(Str.replaceAll(slideFileAsString, prefixKeys(singleFileVars,
							true)), entry, singleFileVars);

						indexFile = new File(outputDir, "slides/" + entry.getSlideFileName(false));
						writeStringToFile(indexFile, result);
					}
					currentImagePointer = -1;
					globalVars.remove("indexPage");
				}

				// Set after the page is written so the next page sees it; the first page has no
				// previousIndexPage.
				globalVars.put("previousIndexPage", indexFilename);

				checkForDone();
			}
		}

		/**
		 * Writes the text as UTF-8; closing the writer flushes it, and the finally block closes
		 * the stream also when writing throws.
		 */
		private void writeStringToFile(File indexFile, String result) throws IOException
		{
			FileOutputStream fileStream = new FileOutputStream(indexFile);
			try
			{
				Writer fileWriter = new OutputStreamWriter(fileStream, "UTF-8");
				fileWriter.write(result);
				fileWriter.close();
			}
			finally
			{
				fileStream.close();
			}
		}

		private String makeSlidePage(String slideTemplate, WorkingEntry entry, Map<String, Object> globalVars)
			throws ElementException
		{
			Parser parser = new Parser(settingsStore, entry);
			return parser.parse(slideTemplate, globalVars);
		}

		/**
		 * Allocates a buffer of the file's length, fills it with a single read call and decodes it
		 * with Str.decode.
		 */
		private String readFileIntoString(File file) throws IOException
		{
			byte[] buf = new byte[(int) file.length()];
			FileInputStream input = new FileInputStream(file);
			input.read(buf);
			input.close();
			return Str.decode(buf);
		}

		/**
		 * Page 0 is index.html and page n is index-n.html, so 2 gives index-2.html.
		 */
		private String getIndexFilename(int idx)
		{
			if (idx == 0)
			{
				return "index.html";
			}
			else
			{
				return "index-" + idx + ".html";
			}
		}

		private String makeIndexPage(String indexFileAsString, List workingList, int idxPage,
			Map<String, Object> globalVars) throws ElementException
		{
			final Parser parser = new Parser(settingsStore, workingList, idxPage);
			return parser.parse(indexFileAsString, globalVars);
		}

		/**
		 * Clamps progress: once current reaches lengthOfTask, done is set and current is held at
		 * lengthOfTask.
		 */
		private void checkForDone()
		{
			if (current >= lengthOfTask)
			{
				done = true;
				current = lengthOfTask;
			}
		}

		/**
		 * Handles selection position i: copies the original when asked, converts a scaled slide
		 * when asked and always a thumbnail, then adds a WorkingEntry and logs the web album
		 * usage. Each produced file adds one progress step. Any throwable is caught: a copied
		 * original is deleted, and the item is reported and left out of workingList.
		 */
		private void copyOriginalAndCreateSlideAndThumbnails(int i, File originalAssetsFolder,
			File slidesFolder, File thumbsFolder, boolean copyOriginal, boolean createSlides,
			String slideSizeX, String slideSizeY, String thumbSizeX, String thumbSizeY)
		{
			Item item = multiItemCollection.getItemByID(multiItemPane.getSelection(i, 1).get(0));

			recordName = item.toString();

			thumbnail = item.hasValue(GUID.UID_REC_THUMBNAIL) ? item.getBinaryValue(GUID.UID_REC_THUMBNAIL)
				: null;

			appendMessage(bundleHelper.getStringFromBundle("dowork.processing", false, new Object[]
			{ recordName }));
			String oldfilename = null;
			File copiedOriginal = null;
			try
			{
				// The original name is read before any copy, so an item without a usable asset
				// reference fails before writing anything.
				oldfilename = item.getAssetReferenceValue(GUID.UID_REC_ASSET_REFERENCE).getAsset(true).getOriginalName();
				if (copyOriginal)
				{
					current++;
					appendMessage(bundleHelper.getStringFromBundle("dowork.copyingoriginal"));

					copiedOriginal = item.copyAsset(new Asset(multiItemCollection.getCumulusSession(),
						originalAssetsFolder)).get(0).getAsFile();
				}

				int rotation = item.hasValue(GUID.UID_REC_THUMBNAIL_ROTATION) ? item
					.getIntValue(GUID.UID_REC_THUMBNAIL_ROTATION)
					: 0;
				// Rotation counts quarter turns; the remainder keeps 0 to 3 for non-negative
				// values, so 5 becomes 1 and produces RotD=90.
				rotation %= 4;
				boolean swap = (rotation == 1) || (rotation == 3);
				// Only this call's copies of the size strings are swapped, so the next item starts
				// from the configured sizes again. Example: an 800x600 slide size with rotation 1
				// converts with MaxWidth=600 MaxHeight=800.
				if (swap)
				{
					// rotated by 90 or 270 degrees, so swap width and height
					String tmp = slideSizeX;
					slideSizeX = slideSizeY;
					slideSizeY = tmp;
					tmp = thumbSizeX;
					thumbSizeX = thumbSizeY;
					thumbSizeY = tmp;
				}

				// Converter parameters form a space-separated list; quality 80 and 800x600 give
				// "Format=JPEG Colorspace=RGB StoreIPTC=0 StoreXMP=0 JPEGQuality=80 MaxWidth=800
				// MaxHeight=600".
				String sConvertParamSlide = "Format=JPEG Colorspace=RGB StoreIPTC=0 StoreXMP=0"
					+ " JPEGQuality=" + slidesQuality + " MaxWidth=" + slideSizeX + " MaxHeight="
					+ slideSizeY;
				String sConvertParamThumbs = "Format=JPEG Colorspace=RGB StoreIPTC=0 StoreXMP=0"
					+ " JPEGQuality=" + thumbnailQuality + " MaxWidth=" + thumbSizeX + " MaxHeight="
					+ thumbSizeY;
				if (rotation != 0)
				{
					sConvertParamSlide += " RotD=" + (90 * rotation);
					sConvertParamThumbs += " RotD=" + (90 * rotation);
				}
				Asset resultSlide = null;
				Asset dirAsset = null;
				Asset resultThumb = null;

				if (createSlides)
				{
					current++;
					dirAsset = new Asset(multiItemCollection.getCumulusSession(), slidesFolder);
					appendMessage(bundleHelper.getStringFromBundle("dowork.creatingscaled"));
					resultSlide = item.convertAsset(dirAsset, GUID.UID_AS_PIXEL_CONVERTER,
						sConvertParamSlide);
				}

				current++;
				dirAsset = new Asset(multiItemCollection.getCumulusSession(), thumbsFolder);
				appendMessage(bundleHelper.getStringFromBundle("dowork.creatingthumb"));
				resultThumb = item.convertAsset(dirAsset, GUID.UID_AS_PIXEL_CONVERTER,
					sConvertParamThumbs);

				// Descriptors exist only for files produced here: the original wraps the copied
				// file, and the slide stays null when none was converted.
				WorkingEntry workingEntry = new WorkingEntry(item, item.getItemCollection(),
					(copiedOriginal != null) ? new SingleImageDescriptor(new Asset(multiItemCollection
						.getCumulusSession(), copiedOriginal)) : null,
					(resultSlide != null) ? new SingleImageDescriptor(resultSlide) : null,
					new SingleImageDescriptor(resultThumb));

				workingList.add(workingEntry);

				item.logUsage(AssetUsage.CREATE_WEB_ALBUM, null);
			}
			catch (Throwable e)
			{
				// The item's display string replaces the original name in the error text, since
				// the name may not have been read.
				oldfilename = item.toString();
				if ((copiedOriginal != null) && copiedOriginal.exists())
				{
					try
					{
						copiedOriginal.delete();
					}
					catch (Exception ex)
					{
						// ignore - try to delete the original does not work!
					}
				}
				String errorMsg = bundleHelper.getStringFromBundle("copyassets.error", false, new Object[]
				{ oldfilename, e.getLocalizedMessage() });
				appendMessage(errorMsg);
				errorAssetsList.add(errorMsg);
				log.error("Error: " + oldfilename + ": " + e.getMessage(), e);
			}
		}

	}

	/**
	 * Holds one exported item and its output images for page generation. The item is held softly
	 * and refetched by ID once collected; field values are read lazily and cached as display
	 * strings, with NOTHING marking empty fields.
	 */
	public class WorkingEntry
	{
		private Map dataCache = new MemorySensitiveCache();
		private SoftReference<Item> softReferenceItem = null;
		private int itemID;
		private ItemCollection itemCollection;
		private CopyAssets.SingleImageDescriptor originalFile;
		private CopyAssets.SingleImageDescriptor slideFile;
		private CopyAssets.SingleImageDescriptor thumbnailFile;

		public WorkingEntry(Item item, ItemCollection itemCollection,
			CopyAssets.SingleImageDescriptor originalFile, CopyAssets.SingleImageDescriptor slideFile,
			CopyAssets.SingleImageDescriptor thumbnailFile)
		{
			itemID = item.getID();
			softReferenceItem = new SoftReference<Item>(item);
			this.itemCollection = itemCollection;
			this.originalFile = originalFile;
			this.slideFile = slideFile;
			this.thumbnailFile = thumbnailFile;
		}

		/**
		 * On a cache miss stores the raw value from getValue and calls itself to read it back; the
		 * stored value must be a String or NOTHING for the cast, so this suits text fields.
		 */
		private String getStringValue(GUID guid)
		{
			Object cached = dataCache.get(guid);
			if (cached != null)
			{
				if (cached != NOTHING)
				{
					return (String) cached;
				}
				return "";
			}
			else
			{
				dataCache.put(guid, getValue(guid));
				return getStringValue(guid);
			}
		}

		/**
		 * Same pattern as getStringValue, but a date value is formatted with simpleDateFormat
		 * before caching, so templates receive text.
		 */
		private String getDateValue(GUID guid)
		{
			Object cached = dataCache.get(guid);
			if (cached != null)
			{
				if (cached != NOTHING)
				{
					return (String) cached;
				}
				return "";
			}
			else
			{
				Object value = getValue(guid);
				if (value != NOTHING)
				{
					dataCache.put(guid, simpleDateFormat.format((Date) value));
				}
				else
				{
					dataCache.put(guid, value);
				}
				return getDateValue(guid);
			}
		}

		/**
		 * Caches toString() of any non-empty value, so numeric fields come out as plain digits; an
		 * Integer 2048 becomes "2048".
		 */
		private String getPlainValue(GUID guid)
		{
			Object cached = dataCache.get(guid);
			if (cached != null)
			{
				if (cached != NOTHING)
				{
					return (String) cached;
				}
				return "";
			}
			else
			{
				Object value = getValue(guid);
				if (value != NOTHING)
				{
					dataCache.put(guid, value.toString());
				}
				else
				{
					dataCache.put(guid, value);
				}
				return getPlainValue(guid);
			}
		}

		/**
		 * Picks the typed getter from this catalog's field definition. Fields missing from the
		 * layout, fields without a value, unhandled types and any exception all give NOTHING. The
		 * categories field is read as its display string, and only for record items.
		 */
		private Object getValue(GUID guid)
		{
			try
			{
				FieldDefinition fieldDefinition = fielddefCache
					.get(itemCollection.getCatalog().getID()).get(guid);
				if (fieldDefinition != null)
				{
					final Item item = getItem();
					if (item.hasValue(guid))
					{
						// field types: 0 text, 1 boolean, 2 integer, 3 double, 4 date, 7 string enum, 9 long
						switch (fieldDefinition.getFieldType())
						{
							case Cumulus.FieldTypeBool:
								return item.getBooleanValue(guid);
							case Cumulus.FieldTypeDouble:
								return item.getDoubleValue(guid);
							case Cumulus.FieldTypeInteger:
								return item.getIntValue(guid);
							case Cumulus.FieldTypeLong:
								return item.getLongValue(guid);
							case Cumulus.FieldTypeDate:
								return item.getDateValue(guid);
							case Cumulus.FieldTypeString:
								if (guid.equals(GUID.UID_REC_CATEGORIES))
								{
									if (item instanceof RecordItem)
									{
										RecordItem recordItem = (RecordItem) item;
										CategoriesFieldValue categoriesValue = recordItem.getCategoriesValue();
										return categoriesValue.hasValue() ? categoriesValue.getDisplayString()
											: NOTHING;
									}
								}
								else
								{
									return item.getStringValue(guid);
								}
								// Categories on an item that is not a record item reach this break
								// and end as NOTHING.
								break;
							case Cumulus.FieldTypeEnum:
								StringEnumFieldValue stringEnumValue = item.getStringEnumValue(guid);
								return stringEnumValue.hasValue() ? stringEnumValue.getDisplayString() : NOTHING;
						}
					}
				}
			}
			catch (Exception e)
			{
				log.error(e.getMessage(), e);
			}
			return NOTHING;
		}

		/**
		 * Calls getValue directly, so the cache is neither read nor filled.
		 */
		public boolean hasValue(GUID guid)
		{
			return getValue(guid) != NOTHING;
		}

		/**
		 * Falls back from the record name to the asset name when the first is empty or NOTHING.
		 */
		public String getName()
		{
			String result = getStringValue(GUID.UID_REC_RECORD_NAME);
			if (Str.isEmpty(result))
			{
				result = getStringValue(GUID.UID_REC_ASSET_NAME);
			}
			return result;
		}

		public CopyAssets.SingleImageDescriptor getOriginalFile()
		{
			return originalFile;
		}

		public CopyAssets.SingleImageDescriptor getSlideFile()
		{
			return slideFile;
		}

		public CopyAssets.SingleImageDescriptor getThumbnailFile()
		{
			return thumbnailFile;
		}

		/**
		 * The slide page name is the image file name plus ".html", so "beach.jpg" gives
		 * "beach.jpg.html"; the slide image wins over the original, and with neither the result is
		 * empty. With encoded set, angle brackets are escaped for use in markup.
		 */
		public String getSlideFileName(boolean encoded)
		{
			if ((slideFile != null) && (slideFile.getImageFile() != null))
			{
				String fileRef = slideFile.getImageFile().getName() + ".html";
				return encoded ? encode(fileRef) : fileRef;
			}
			else if ((originalFile != null) && (originalFile.getImageFile() != null))
			{
				String fileRef = originalFile.getImageFile().getName() + ".html";
				return encoded ? encode(fileRef) : fileRef;
			}
			return "";
		}

		/**
		 * Needs an original descriptor, which exists only when originals were copied;
		 * getPathForSlideImage likewise needs a slide descriptor.
		 */
		public String getPathForImage()
		{
			File imageFile = getOriginalFile().getImageFile();
			return "origs/" + encode(((imageFile != null) ? imageFile.getName() : ""));
		}

		public String getPathForThumbImage()
		{
			File imageFile = getThumbnailFile().getImageFile();
			return "thumbs/" + encode(((imageFile != null) ? imageFile.getName() : ""));
		}

		public String getPathForSlideImage()
		{
			File imageFile = getSlideFile().getImageFile();
			return "slides/" + encode(((imageFile != null) ? imageFile.getName() : ""));
		}

		/**
		 * Returns the softly held item, or refetches it by ID and holds the new one softly; the
		 * result is null when the refetch throws.
		 */
		public Item getItem()
		{
			Item item = softReferenceItem.get();
			if (item == null)
			{
				try
				{
					item = itemCollection.getItemByID(itemID);
					softReferenceItem = new SoftReference<Item>(item);
				}
				catch (Exception e)
				{
					// ignore
				}
			}
			return item;
		}

		private String encode(String s)
		{
			return escapeMarkup(s);
		}

		public String getComment()
		{
			return getStringValue(GUID.UID_REC_NOTES);
		}

		/**
		 * Prefers the asset name over the record name, the reverse of getName.
		 */
		public String getFilename()
		{
			String assetName = getStringValue(GUID.UID_REC_ASSET_NAME);
			if (Str.isEmpty(assetName))
			{
				assetName = getStringValue(GUID.UID_REC_RECORD_NAME);
			}
			return assetName;
		}

		public String getOriginalDate()
		{
			return getDateValue(CopyAssets.GUID_REC_ORIGINAL_DATE);
		}

		public String getFileDate()
		{
			// add file date (the date the real file in the folder is created)
			return getDateValue(GUID.UID_REC_ASSET_CREATION_DATE);
		}

		public String getAssetSize()
		{
			return getPlainValue(GUID.UID_REC_ASSET_DATA_SIZE);
		}

		public String getFileFormat()
		{
			return getStringValue(GUID.UID_REC_FORMAT);
		}

		/**
		 * Multiplies the size field by the resolution field and truncates, so 4.0 and 300.0 give
		 * "1200"; a missing field counts as 0, and only an exception gives an empty string.
		 */
		private String getPixelSize(GUID sizeField, GUID resolutionField)
		{
			try
			{
				final Item item = getItem();
				final double size = item.hasValue(sizeField) ? item.getDoubleValue(sizeField) : 0;
				final double resolution = item.hasValue(resolutionField) ? item.getDoubleValue(resolutionField)
					: 0;

				return String.valueOf((long) (size * resolution));
			}
			catch (Exception e)
			{
				return "";
			}
		}

		/**
		 * Caches the computed text under the width field's own key, storing NOTHING for an empty
		 * result so it is not computed again; getOriginalHeight works the same way.
		 */
		public String getOriginalWidth()
		{
			Object cached = dataCache.get(GUID.UID_REC_WIDTH);
			if (cached != null)
			{
				if (cached != NOTHING)
				{
					return (String) cached;
				}
				return "";
			}
			else
			{
				String result = getPixelSize(GUID.UID_REC_WIDTH, GUID.UID_REC_HORIZONTAL_RESOLUTION);
				dataCache.put(GUID.UID_REC_WIDTH, Str.isEmpty(result) ? NOTHING : result);
				return getOriginalWidth();
			}
		}

		public String getOriginalHeight()
		{
			Object cached = dataCache.get(GUID.UID_REC_HEIGHT);
			if (cached != null)
			{
				if (cached != NOTHING)
				{
					return (String) cached;
				}
				return "";
			}
			else
			{
				String result = getPixelSize(GUID.UID_REC_HEIGHT, GUID.UID_REC_VERTICAL_RESOLUTION);
				dataCache.put(GUID.UID_REC_HEIGHT, Str.isEmpty(result) ? NOTHING : result);
				return getOriginalHeight();
			}
		}

		public String getFlashMode()
		{
			return getStringValue(CopyAssets.GUID_REC_FLASH_MODE);
		}

		public String getFocalLength()
		{
			return getPlainValue(CopyAssets.GUID_REC_FOCAL_LENGTH);
		}

		public String getExposureTime()
		{
			return getStringValue(CopyAssets.GUID_REC_EXPOSURE_TIME);
		}

		public String getAperture()
		{
			return getStringValue(CopyAssets.GUID_REC_APERTURE);
		}

		public String getMeteringMode()
		{
			return getStringValue(CopyAssets.GUID_REC_METERING_MODE);
		}

		public String getCameraMaker()
		{
			return getStringValue(CopyAssets.GUID_REC_CAMERA_MAKER);
		}

		public String getCameraModel()
		{
			return getStringValue(CopyAssets.GUID_REC_CAMERA_MODEL);
		}

		public String getSubjectDistance()
		{
			return getPlainValue(CopyAssets.GUID_REC_SUBJECT_DISTANCE);
		}
	}

	/**
	 * Wraps one output image file with its pixel size read from the JPEG header.
	 */
	public class SingleImageDescriptor
	{
		File imageFile;
		int width = -1;
		int height = -1;

		public SingleImageDescriptor(Asset imageAsset)
		{
			imageFile = imageAsset.getAsFile();
			// width and height stay -1 when the JPEG info cannot be read
			try
			{
				Pixmap.JPEGInfo jpegInfo = Pixmap.readJPEGInfoFromAsset(imageAsset);
				this.width = jpegInfo.getWidth();
				this.height = jpegInfo.getHeight();
			}
			catch (CumulusException e)
			{
			}
		}

		public File getImageFile()
		{
			return imageFile;
		}

		public int getWidth()
		{
			return width;
		}

		public int getHeight()
		{
			return height;
		}
	}

	/**
	 * Renders a template. parseElements finds the next known tag or scriptlet, appends the text
	 * before it and passes the element to a handler, and each handler renders the rest by calling
	 * parseElements on the text after its element. The first constructor renders an index page and
	 * tracks imagePointer per row; the second renders one entry's slide page. Handlers share
	 * imagePointer, fieldList, fieldListPointer and the interpreter.
	 */
	private class Parser
	{
		/**
		 * Names are matched as prefixes of the text right after '<'; "%" stands for scriptlets.
		 */
		private final String[] names =
		{ "%", "wa:ignore", "wa:if", "wa:eval", "wa:include", "wa:rowiterator", "wa:coliterator",
			"wa:fieldIterator", "wa:fieldName", "wa:fieldValue", "wa:fieldHasValue" };
		private SettingsStore settingsStore;
		private WorkingEntry workingEntry;
		private List workingList;
		private int idxPage;
		private int imagePointer = 0;
		private int fieldListPointer = -1;
		private int imagesPerIndex;
		private int cols;
		private int rows;
		/**
		 * One interpreter per parser, so variables set by an earlier scriptlet stay visible to
		 * later ones on the same page.
		 */
		Interpreter interpreter = new Interpreter();
		private List fieldList = Collections.EMPTY_LIST;

		public Parser(SettingsStore settingsStore, List workingList, int idxPage)
		{
			this.settingsStore = settingsStore;
			this.workingList = workingList;
			this.idxPage = idxPage;
			this.cols = projectSettings.getLayoutCols();
			this.rows = projectSettings.getLayoutRows();
			// Matches the outer imagesPerIndex whenever rows is positive.
			this.imagesPerIndex = cols * rows;
			this.imagePointer = idxPage * imagesPerIndex;
		}

		public Parser(SettingsStore settingsStore, WorkingEntry workingEntry)
		{
			this.settingsStore = settingsStore;
			this.workingEntry = workingEntry;
		}

		/**
		 * A wa:if passes by exists (that key is in globalVars) or test (the attribute, after its
		 * scriptlet runs, reads "true"). A wa:else must be the next wa: element, with only
		 * whitespace before it. On pass the if body and the text after wa:else are rendered,
		 * otherwise the else body and that text. Example: test="<%= imageNum > 1 %>" passes from
		 * the second image.
		 */
		private void handleIfElse(Element ifElem, StringBuffer buf, Map<String, Object> globalVars)
			throws ElementException
		{
			String existTest = (String) ifElem.getAttributes().get("exists");
			String testExpression = (String) ifElem.getAttributes().get("test");

			if ((existTest == null) && (testExpression == null))
			{
				throw new ElementException(bundleHelper.getStringFromBundle("dowork.parser.missingAttributesForWaIf"));
			}

			Element elseElem = null;
			// Any tag whose name starts with "wa:" is found here, so another wa: element in
			// between means there is no else.
			final Element nextElem = Elements.getElementByName("wa:", ifElem.getPostElement());
			if ((nextElem != null) && nextElem.getName().equals("wa:else"))
			{
				elseElem = nextElem;
				String whiteCheck = elseElem.getPreElement();
				StringTokenizer testTokenizer = new StringTokenizer(whiteCheck);
				if (testTokenizer.hasMoreTokens())
				{
					throw new ElementException(bundleHelper
						.getStringFromBundle("dowork.parser.elseWithoutIf"));
				}
			}
			try
			{
				// When both attributes are given, either passing is enough.
				if (((existTest != null) && globalVars.containsKey(existTest))
					|| ((testExpression != null) && parseAttributeValue(testExpression, globalVars)
						.equals("true")))
				{
					parseElements(ifElem.getContent(), buf, globalVars);
					if (elseElem == null)
					{
						parseElements(ifElem.getPostElement(), buf, globalVars);
					}
					else
					{
						parseElements(elseElem.getPostElement(), buf, globalVars);
					}
				}
				else if (elseElem == null)
				{
					parseElements(ifElem.getPostElement(), buf, globalVars);
				}
				else
				{
					parseElements(elseElem.getContent(), buf, globalVars);
					parseElements(elseElem.getPostElement(), buf, globalVars);
				}
			}
			catch (ElementException e)
			{
				// be transparent
				throw e;
			}
			catch (Exception e)
			{
				// Any other failure is reported as an expression that did not give a boolean.
				e.printStackTrace(System.out);
				throw new ElementException(bundleHelper.getStringFromBundle(
					"dowork.parser.expressionsMustResultIntoBooleanValue", false, new Object[]
					{ testExpression }));
			}
		}

		/**
		 * Copies the body verbatim, so tags and scriptlets inside it are not processed.
		 */
		private void handleIgnore(Element elem, StringBuffer buf, Map<String, Object> globalVars)
			throws ElementException
		{
			buf.append(elem.getContent());
			parseElements(elem.getPostElement(), buf, globalVars);
		}

		/**
		 * Binds out to the writer and every global variable, unboxing numbers and booleans to
		 * primitives, then evaluates the code and returns its value as text, or "" for null.
		 * Printed output is collected separately by the caller. Script errors are logged, reported
		 * and rethrown as ElementException.
		 */
		private String eval(String expr, Writer writer, Map globalVars) throws ElementException
		{
			PrintWriter out = new PrintWriter(writer);

			Object ret = null;
			try
			{
				interpreter.set("out", out);
				for (Object o : globalVars.entrySet())
				{
					Map.Entry entry = (Map.Entry) o;
					final String name = (String) entry.getKey();
					Object val = entry.getValue();
					if (val instanceof Integer)
					{
						interpreter.set(name, ((Integer) val).intValue());
					}
					else if (val instanceof Long)
					{
						interpreter.set(name, ((Long) val).longValue());
					}
					else if (val instanceof Float)
					{
						interpreter.set(name, ((Float) val).floatValue());
					}
					else if (val instanceof Double)
					{
						interpreter.set(name, ((Double) val).doubleValue());
					}
					else if (val instanceof Boolean)
					{
						interpreter.set(name, ((Boolean) val).booleanValue());
					}
					else
					{
						interpreter.set(name, val);
					}

				}
				ret = interpreter.eval(expr);
				out.flush();
			}
			catch (EvalError evalError)
			{
				log.error(evalError.getMessage(), evalError);
				appendMessage(bundleHelper.getStringFromBundle("message.work.error", false, new Object[]
				{ evalError.getMessage() }));
				throw new ElementException(evalError.getMessage());
			}
			return ((ret == null) ? "" : ret.toString());
		}

		/**
		 * Evaluates only the first scriptlet in an attribute and keeps the text around it; with
		 * none the value is returned unchanged. Example: "img<%= imageNum %>.html" with imageNum 3
		 * becomes "img3.html".
		 */
		private String parseAttributeValue(String s, Map globalVars) throws ElementException
		{
			StringWriter sw = new StringWriter();
			StringBuffer buf = new StringBuffer();
			Element scriptlet = Elements.getScriptlet(s);
			if (scriptlet == null)
			{
				return s;
			}
			buf.append(scriptlet.getPreElement());
			String result = eval(scriptlet.getContent(), sw, globalVars);
			buf.append(sw.toString());
			if (scriptlet.isEvalScriptlet())
			{
				buf.append(result);
			}
			buf.append(scriptlet.getPostElement());
			return buf.toString();
		}

		/**
		 * The page attribute is required and may contain a scriptlet; the element body is rendered
		 * as a fallback only when the named file does not exist.
		 */
		private void handleInclude(Element elem, StringBuffer buf, Map<String, Object> globalVars)
			throws ElementException
		{
			String page = (String) elem.getAttributes().get("page");
			if (page == null)
			{
				throw new ElementException(bundleHelper
					.getStringFromBundle("dowork.parser.missingPageAttributeForInclude"));
			}

			page = parseAttributeValue(page, globalVars);

			File file = new File(page);
			if (!file.isAbsolute())
			{
				// TODO: not supported at the moment
			}
			if (!file.exists())
			{
				parseElements(elem.getContent(), buf, globalVars);
			}
			parseElements(elem.getPostElement(), buf, globalVars);
		}

		/**
		 * Appends whatever the code printed to out, then its result.
		 */
		private void handleEval(Element evalElem, StringBuffer buf, Map<String, Object> globalVars)
			throws ElementException
		{
			StringWriter sw = new StringWriter();
			String result = eval(evalElem.getContent(), sw, globalVars);
			buf.append(sw.toString());
			buf.append(result);
			parseElements(evalElem.getPostElement(), buf, globalVars);
		}

		/**
		 * A plain scriptlet appends only printed output; the "=" form also appends the result.
		 */
		private void handleScriptlet(Element scriptlet, StringBuffer buf, Map<String, Object> globalVars)
			throws ElementException
		{
			StringWriter sw = new StringWriter();
			String result = eval(scriptlet.getContent(), sw, globalVars);
			buf.append(sw.toString());
			if (scriptlet.isEvalScriptlet())
			{
				buf.append(result);
			}
			parseElements(scriptlet.getPostElement(), buf, globalVars);
		}

		/**
		 * Renders the body once per configured row, moving imagePointer on by cols each time so a
		 * nested wa:coliterator starts at that row's first entry. Example: page 1 of a 3x4 grid
		 * starts rows at 12, 16 and 20.
		 */
		private void handleRowIterator(Element rowIterator, StringBuffer buf, Map<String, Object> globalVars)
			throws ElementException
		{
			imagePointer = idxPage * imagesPerIndex;
			for (int row = 0; row < rows; row++)
			{
				// add the colums
				// we simply need to parse the content for the rows
				parseElements(rowIterator.getContent(), buf, globalVars);
				imagePointer += cols;
			}
			// some fun here, now we parse the post elements
			parseElements(rowIterator.getPostElement(), buf, globalVars);
		}

		/**
		 * Renders the body once per record field from the settings, setting fieldListPointer for
		 * nested wa:fieldName, wa:fieldValue and wa:fieldHasValue; afterwards the list is emptied
		 * so those tags find no field outside an iterator.
		 */
		private void handleFieldIterator(Element rowIterator, StringBuffer buf,
			Map<String, Object> globalVars) throws ElementException
		{
			RecordFieldList recordFieldList = projectSettings.getRecordFieldList();
			fieldList = recordFieldList.getRecordFields();
			fieldListPointer = 0;
			for (; fieldListPointer < fieldList.size(); fieldListPointer++)
			{
				// parse the content once for every record field
				parseElements(rowIterator.getContent(), buf, globalVars);
			}
			fieldList = Collections.EMPTY_LIST;
			// some fun here, now we parse the post elements
			parseElements(rowIterator.getPostElement(), buf, globalVars);
		}

		/**
		 * Uses the parser's own entry for slide pages, otherwise the entry at currentImagePointer;
		 * out-of-range positions are turned into an ElementException.
		 */
		private void handleFieldHasValue(Element rowIterator, StringBuffer buf,
			Map<String, Object> globalVars) throws ElementException
		{
			try
			{
				WorkingEntry entry = (workingEntry != null) ? workingEntry
					: (WorkingEntry) (workingList.get(currentImagePointer));

				RecordField field = (RecordField) fieldList.get(fieldListPointer);
				if (entry.hasValue(new GUID(field.getUID())))
				{
					// add the record fields - if we have values
					parseElements(rowIterator.getContent(), buf, globalVars);
				}
				parseElements(rowIterator.getPostElement(), buf, globalVars);
			}
			catch (IndexOutOfBoundsException e)
			{
				throw new ElementException(e.getMessage());
			}
		}

		private void handleFieldName(Element rowIterator, StringBuffer buf, Map<String, Object> globalVars)
			throws ElementException
		{
			RecordField field = (RecordField) fieldList.get(fieldListPointer);
			buf.append(field.getFieldName());
			parseElements(rowIterator.getPostElement(), buf, globalVars);
		}

		/**
		 * Formats a byte count in B, kB, MB or GB, switching unit above 9999 of the current one
		 * and using fewer fraction digits as the number grows. Example: 15000 is above 9999 and at
		 * most 102389.76, so it prints 15000 / 1024 with 2 digits, "14.65 kB" in an English
		 * locale.
		 */
		protected void printDataSizeValue(Integer value, StringBuffer buf)
		{
			double KILO_BYTE = 1024;
			double MEGA_BYTE = KILO_BYTE * KILO_BYTE;
			double GIGA_BYTE = MEGA_BYTE * KILO_BYTE;

			String dataSizeUnits;

			dataSizeUnits = "B,kB,MB,GB";
			StringBuffer stringBuffer = new StringBuffer();
			int unitIndex = 0;
			int maxFracDigits = 0;

			// convert to double, (4e9 > Integer.MAX_VALUE of 2e9 can be a problem!)
			double fNumber;
			// negative values are sizes above 2 GB that wrapped around
			if (value.intValue() < 0)
			{
				// Adds 2^32 to read the int as unsigned, so sizes up to 4 GB print as positive
				// numbers.
				fNumber = 4294967296L + value.intValue();
			}
			else
			{
				fNumber = value.intValue();
			}
			if (fNumber <= 9999.0)
			{
				unitIndex = 0;
			}
			else if (fNumber <= 10238976.0)
			{
				unitIndex = 1;
				if (fNumber <= 10238.976)
				{
					maxFracDigits = 3;
				}
				else if (fNumber <= 102389.76)
				{
					maxFracDigits = 2;
				}
				else if (fNumber <= 1023897.6)
				{
					maxFracDigits = 1;
				}
				else
				{
					maxFracDigits = 0;
				}
				fNumber /= KILO_BYTE;
			}
			else if (fNumber <= 10484711424.0)
			{
				unitIndex = 2;
				if (fNumber <= 10484711.424)
				{
					maxFracDigits = 3;
				}
				else if (fNumber <= 104847114.24)
				{
					maxFracDigits = 2;
				}
				else if (fNumber <= 1048471142.4)
				{
					maxFracDigits = 1;
				}
				else
				{
					maxFracDigits = 0;
				}
				fNumber /= MEGA_BYTE;
			}
			else
			{
				unitIndex = 3;
				if (fNumber <= 10736344498.176)
				{
					maxFracDigits = 3;
				}
				else if (fNumber <= 107363444981.76)
				{
					maxFracDigits = 2;
				}
				else if (fNumber <= 1073634449817.6)
				{
					maxFracDigits = 1;
				}
				else
				{
					maxFracDigits = 0;
				}
				fNumber /= GIGA_BYTE;
			}

			int startIndex = 0;
			for (; unitIndex > 0; unitIndex--)
			{
				// Moves past one comma per unit step; for unitIndex 2 the start goes to 2 then 5
				// and the end is the comma at 7, giving "MB". The last unit has no trailing comma,
				// so its end falls back to the string length.
				startIndex = (dataSizeUnits.indexOf(',', Math.max(0, startIndex))) + 1;
			}
			int endIndex = dataSizeUnits.indexOf(',', Math.max(0, startIndex));
			if (endIndex == -1)
			{
				endIndex = dataSizeUnits.length();
			}
			NumberFormat nf = NumberFormat.getInstance();
			nf.setMaximumFractionDigits(maxFracDigits);
			stringBuffer.append(nf.format(fNumber));
			stringBuffer.append(' ');
			stringBuffer.append(dataSizeUnits.substring(startIndex, endIndex));
			buf.append(stringBuffer);
		}

		/**
		 * Multiplies the size by the matching horizontal or vertical resolution and prints the
		 * truncated product; any failure, such as a missing resolution, prints "-".
		 */
		protected void printMeasurementValue(Double value, Item item, GUID fieldUID, StringBuffer buf)
		{

			double d = value.doubleValue();
			NumberFormat nf = NumberFormat.getInstance();
			nf.setMaximumFractionDigits(2);
			StringBuffer stringBuffer = new StringBuffer();

			try
			{
				GUID resolutionFieldUID;
				if (fieldUID.equals(GUID.UID_REC_WIDTH))
				{
					resolutionFieldUID = GUID.UID_REC_HORIZONTAL_RESOLUTION;
				}
				else
				{
					resolutionFieldUID = GUID.UID_REC_VERTICAL_RESOLUTION;
				}
				Double res = item.getDoubleValue(resolutionFieldUID);
				stringBuffer.append((long) (d * res.doubleValue()));

			}
			catch (Exception e)
			{
				stringBuffer.append('-');
			}
			buf.append(stringBuffer);

		}

		protected void printIntegerValue(Integer value, StringBuffer buf)
		{
			buf.append(String.valueOf(value));
		}

		/**
		 * Short-style date and medium-style time in the default locale, separated by a space.
		 */
		protected void printDateValue(Date value, StringBuffer buf)
		{
			DateFormat dateFormatter;
			dateFormatter = DateFormat.getDateInstance(DateFormat.SHORT);
			StringBuffer stringBuffer = new StringBuffer(dateFormatter.format(value));

			DateFormat timeFormatter;
			timeFormatter = DateFormat.getTimeInstance(DateFormat.MEDIUM);
			stringBuffer.append(' ').append(timeFormatter.format(value));
			buf.append(stringBuffer);
		}

		protected void printDoubleValue(Double value, StringBuffer buf)
		{
			NumberFormat numberFormatter;
			numberFormatter = NumberFormat.getNumberInstance();
			// change # digits to 2
			numberFormatter.setMaximumFractionDigits(2);
			buf.append(numberFormatter.format(value));
		}

		protected void printBooleanValue(Boolean value, StringBuffer buf)
		{
			// values are simple in English
			buf.append(String.valueOf(value));
		}

		/**
		 * Walks from the end so a replacement never shifts characters still to be checked; only
		 * angle brackets are replaced.
		 */
		private void escapeHTML(StringBuffer sb)
		{
			for (int i = sb.length() - 1; i >= 0; i--)
			{
				if (sb.charAt(i) == '<')
				{
					sb.replace(i, i + 1, "&lt;");
				}
				else if (sb.charAt(i) == '>')
				{
					sb.replace(i, i + 1, "&gt;");
				}
			}
		}

		protected void printStringValue(String value, StringBuffer buf)
		{
			StringBuffer sb = new StringBuffer(value);
			escapeHTML(sb);
			String s = sb.toString();
			buf.append(s);
		}

		/**
		 * Prints the current record field of the current entry by type: data size, width and
		 * height get special formatting, strings are escaped, and doubles, dates, booleans and
		 * integers use their print methods; any other type, such as a long, and empty fields print
		 * nothing.
		 */
		private void handleFieldValue(Element rowIterator, StringBuffer buf, Map<String, Object> globalVars)
			throws ElementException
		{
			try
			{
				WorkingEntry entry = (workingEntry != null) ? workingEntry
					: (WorkingEntry) (workingList.get(currentImagePointer));

				RecordField field = (RecordField) fieldList.get(fieldListPointer);
				GUID fieldUID = new GUID(field.getUID());

				Item item = entry.getItem();
				// get object value of field to print
				Object value = entry.getValue(fieldUID);
				if (value != NOTHING)
				{
					if (fieldUID.equals(GUID.UID_REC_ASSET_DATA_SIZE))
					{
						// cumulus integer has an issue when dealing with negative numbers -(2*2^31)...-1
						// e.g., 3977338934 --> -317628362
						printDataSizeValue((Integer) value, buf);
					}
					else if (fieldUID.equals(GUID.UID_REC_WIDTH))
					{
						printMeasurementValue((Double) value, item, fieldUID, buf);
					}
					else if (fieldUID.equals(GUID.UID_REC_HEIGHT))
					{
						printMeasurementValue((Double) value, item, fieldUID, buf);
					}
					else if (value instanceof String)
					{
						printStringValue((String) value, buf);
					}
					else if (value instanceof Double)
					{
						printDoubleValue((Double) value, buf);
					}
					else if (value instanceof Date)
					{
						printDateValue((Date) value, buf);
					}
					else if (value instanceof Boolean)
					{
						printBooleanValue((Boolean) value, buf);
					}
					else if (value instanceof Integer)
					{
						printIntegerValue((Integer) value, buf);
					}
				}
				parseElements(rowIterator.getPostElement(), buf, globalVars);
			}
			catch (IndexOutOfBoundsException e)
			{
				throw new ElementException(e.getMessage());
			}
		}

		private void handleColIterator(Element colsElement, StringBuffer buf, Map<String, Object> globalVars)
			throws ElementException
		{
			// Saves currentImagePointer and restores it afterwards, so a column loop leaves the
			// caller's position intact.
			int temp = currentImagePointer;
			// Renders up to cols entries from imagePointer, fewer on a short last row; each cell
			// gets its own variable map, first substituted as "$name" text and then bound for
			// scripts.
			for (int i = imagePointer; ((i < workingList.size()) && (i < (imagePointer + cols))); i++)
			{
				currentImagePointer = i;
				WorkingEntry entry = (WorkingEntry) workingList.get(i);
				Map<String, Object> singleFileVars = buildSingleFileMap(settingsStore, entry, workingList, i,
					globalVars, SINGLE_FILE_MODE_THUMBNAIL);
				parseElements(Str.replaceAll(colsElement.getContent(), prefixKeys(singleFileVars, true)),
					buf, singleFileVars);
			}
			currentImagePointer = temp;
			parseElements(colsElement.getPostElement(), buf, globalVars);
		}

		/**
		 * Each handler parses the text after its element, so the calls nest once per element found
		 * rather than looping.
		 */
		public void parseElements(String doc, StringBuffer buf, Map<String, Object> globalVars)
			throws ElementException
		{
			Element elem = Elements.getNextElement(names, doc);
			if (elem == null)
			{
				buf.append(doc);
			}
			else
			{
				buf.append(elem.getPreElement());
				if (elem.getName().equals("wa:if"))
				{
					handleIfElse(elem, buf, globalVars);
				}
				else if (elem.getName().equals("wa:ignore"))
				{
					handleIgnore(elem, buf, globalVars);
				}
				else if (elem.getName().equals("wa:include"))
				{
					handleInclude(elem, buf, globalVars);
				}
				else if (elem.getName().equals("wa:eval"))
				{
					handleEval(elem, buf, globalVars);
				}
				else if (elem.getName().equals("%"))
				{
					handleScriptlet(elem, buf, globalVars);
				}
				else if (elem.getName().equals("wa:rowiterator"))
				{
					handleRowIterator(elem, buf, globalVars);
				}
				else if (elem.getName().equals("wa:coliterator"))
				{
					handleColIterator(elem, buf, globalVars);
				}
				else if (elem.getName().equals("wa:fieldIterator"))
				{
					handleFieldIterator(elem, buf, globalVars);
				}
				else if (elem.getName().equals("wa:fieldName"))
				{
					handleFieldName(elem, buf, globalVars);
				}
				else if (elem.getName().equals("wa:fieldValue"))
				{
					handleFieldValue(elem, buf, globalVars);
				}
				else if (elem.getName().equals("wa:fieldHasValue"))
				{
					handleFieldHasValue(elem, buf, globalVars);
				}
				else
				{
					throw new ElementException(bundleHelper.getStringFromBundle("dowork.parser.unknownElement",
						false, new Object[]
						{ elem.getName() }));
				}
			}
		}

		public String parse(String doc, Map<String, Object> globalVars) throws ElementException
		{
			StringBuffer buf = new StringBuffer();
			parseElements(doc, buf, globalVars);
			return buf.toString();
		}

	}

	/**
	 * Returns a new map whose keys carry a "$" prefix; with forceStringValues each value is
	 * replaced by its toString(), so no value may be null. Example: title mapped to "Trip" becomes
	 * "$title" mapped to "Trip".
	 */
	private static Map prefixKeys(Map toPrefix, boolean forceStringValues)
	{
		Map result = new HashMap(toPrefix.size());
		for (Object o : toPrefix.entrySet())
		{
			Map.Entry entry = (Map.Entry) o;
			if (forceStringValues)
			{
				result.put("$" + entry.getKey(), entry.getValue().toString());
			}
			else
			{
				result.put("$" + entry.getKey(), entry.getValue());
			}
		}
		return result;
	}

	/**
	 * One parsed tag: preElement is all text before it, content the text between its start and end
	 * tags ("" when self-closing), postElement all text after it, and postIndex where postElement
	 * begins in the scanned document.
	 */
	public static class Element
	{
		private String content;
		private String name;
		private String postElement;
		private String preElement;
		private Map attributes;
		private boolean evalScriptlet = false;
		private int postIndex;

		public Element()
		{
			attributes = new HashMap();
		}

		public Map getAttributes()
		{
			return attributes;
		}

		public String getContent()
		{
			return content;
		}

		public String getName()
		{
			return name;
		}

		public String getPostElement()
		{
			return postElement;
		}

		public int getPostIndex()
		{
			return postIndex;
		}

		public String getPreElement()
		{
			return preElement;
		}

		public boolean isEvalScriptlet()
		{
			return evalScriptlet;
		}

	}

	static class Elements
	{
		public static Element getElementByName(String name, String doc) throws ElementException
		{
			return getNextElement(new String[]
			{ name }, doc);
		}

		/**
		 * Finds the first '<' at or after start followed by one of the names and parses that
		 * element, reading attributes with AttributeTokenizer. A '/' after them means a
		 * self-closing tag; otherwise the matching "</name" is searched, and a nested start tag
		 * with the same name is skipped whole by a recursive call so its end tag is not taken for
		 * this one. Returns null when nothing matches.
		 */
		public static Element getNextElement(String[] names, String doc, int start)
			throws ElementException
		{
			int offset = start;
			while ((offset = doc.indexOf('<', offset)) != -1)
			{
				int i;
				for (i = 0; (i < names.length) && !doc.startsWith(names[i], offset + 1); i++)
				{ // search for a matching name
				}
				if (i == names.length)
				{
					offset++;
					continue;
				}
				if (names[i].equals("%"))
				{
					// Scriptlets are parsed by getScriptlet, which searches from the start of doc.
					return getScriptlet(doc);
				}
				Element e = new Element();

				e.preElement = doc.substring(0, offset);

				AttributeTokenizer at = new AttributeTokenizer(doc, offset + 1);
				String name = e.name = at.nextName();

				while (at.hasMoreTokens())
				{
					e.attributes.put(at.nextName(), at.nextValue());
				}

				offset = at.getPosition();

				char c = doc.charAt(offset);
				if (c == '/')
				{
					// <xxx ... />

					e.content = "";
					e.postElement = doc.substring(offset + 2);
					e.postIndex = offset + 2;
					return e;
				}
				else if (c != '>')
				{
					throw new ElementException(bundleHelper
						.getStringFromBundle("dowork.parser.beginTagNotClosed"));
				}

				int contentStart = offset + 1;

				while ((offset = doc.indexOf('<', offset)) != -1)
				{
					// now we have a nesting issue, we need to find out
					// did we found
					// - another element with the same name like the container
					// , than we will find the real next element (which we
					// will ignore)
					// - or did we find the matching closing tag "</" + name
					if (doc.startsWith(name, offset + 1))
					{
						// nested element but must be ignored - search for the
						// next one
						// we can utilize the offset for searching the next
						// element, we can also reuse the name - as long the
						// nested elements has the same as this since we will
						// find it in any case due to nesting
						Element subElem = getNextElement(new String[]
						{ name }, doc, offset);
						// The nested element's postIndex minus one, plus the increment at the end
						// of the loop, resumes the search right after the nested element.
						offset = subElem.getPostIndex() - 1;
						// keep in mind that we do not need to calc the level -
						// since we only check for the closing tag
					}
					else if (doc.startsWith('/' + name, offset + 1))
					{
						// then we found the end, collect the data and return
						e.content = doc.substring(contentStart, offset);
						offset = doc.indexOf('>', offset);
						if (offset == -1)
						{
							throw new ElementException(bundleHelper.getStringFromBundle(
								"dowork.parser.malformedEndTag", false, new Object[]
								{ e.getName() }));
						}
						e.postElement = doc.substring(offset + 1);
						e.postIndex = offset + 1;
						return e;

					}
					offset++;
				}
				throw new ElementException(bundleHelper.getStringFromBundle("dowork.parser.missingEndTag", false,
					new Object[]
					{ e.getName() }));
			}

			return null;
		}

		public static Element getNextElement(String[] names, String doc) throws ElementException
		{
			return getNextElement(names, doc, 0);
		}

		/**
		 * Finds the first "<%" and the first "%>" after it; "<%=" marks a scriptlet whose result
		 * is printed. Example: "a<%= x %>b" gives pre "a", content " x " and post "b".
		 */
		public static Element getScriptlet(String doc) throws ElementException
		{
			int offset = 0;
			while ((offset = doc.indexOf('<', offset)) != -1)
			{
				if (doc.charAt(offset + 1) != '%')
				{
					offset++;
					continue;
				}

				Element e = new Element();
				e.name = "%";
				e.preElement = doc.substring(0, offset);
				int contentStart = offset + 2;

				if (doc.charAt(contentStart) == '=')
				{
					e.evalScriptlet = true;
					contentStart++;
				}

				offset = contentStart;
				while ((offset = doc.indexOf('%', offset)) != -1)
				{
					if (doc.charAt(offset + 1) == '>')
					{
						e.content = doc.substring(contentStart, offset);
						e.postElement = doc.substring(offset + 2);
						return e;
					}
					offset++;
				}
				throw new ElementException(bundleHelper.getStringFromBundle("dowork.parser.scriptletWithoutEnd"));
			}
			return null;
		}
	}

	static class ElementException extends Exception
	{
		public ElementException(String msg)
		{
			super(msg);
		}
	}

	/**
	 * Reads a tag name and name/value pairs from a character array starting at an offset, leaving
	 * getPosition at the '/' or '>' that ends the start tag.
	 */
	static class AttributeTokenizer
	{
		private char[] buf;
		int offset = 0;

		public AttributeTokenizer(String s)
		{
			buf = s.toCharArray();
		}

		public AttributeTokenizer(String s, int fromIndex)
		{
			buf = s.toCharArray();
			offset = fromIndex;
		}

		public int getPosition()
		{
			return offset;
		}

		/**
		 * Drops each backslash and keeps the character after it, so a\"b becomes a"b.
		 */
		private String getUnescapedString(char[] s, int from, int count)
		{
			StringBuffer sb = new StringBuffer();
			for (int i = from; i < from + count; i++)
			{
				if (s[i] == '\\')
				{
					i++;
				}
				sb.append(s[i]);
			}
			return sb.toString();
		}

		/**
		 * False at the end of the text or at '/' or '>', which end the attribute list.
		 */
		public boolean hasMoreTokens()
		{
			offset = skipWhiteSpace();
			return !((offset == -1) || (buf[offset] == '/') || (buf[offset] == '>'));
		}

		private boolean isWhiteSpace(char c)
		{
			return (c == ' ' || c == '\r' || c == '\n' || c == '\t' || c == '\f');
		}

		public String nextName() throws NoSuchElementException
		{
			offset = skipWhiteSpace();
			if (offset == -1)
			{
				throw new NoSuchElementException();
			}
			int endOffset = skipPastName();
			String s = new String(buf, offset, endOffset - offset);
			offset = endOffset;
			return s;
		}

		/**
		 * Returns null for an attribute with no '='. Quoted values end at the first quote not
		 * preceded by a backslash and exclude the quotes; unquoted values end at whitespace or
		 * '>'. Both jump over <% %> blocks, so a quote, space or '>' inside a scriptlet does not
		 * end the value.
		 */
		public String nextValue() throws NoSuchElementException, ElementException
		{
			int nextOffset = skipWhiteSpace();
			if (nextOffset == -1)
			{
				return null;
			}
			offset = nextOffset;

			if ((buf[offset] == '/') || (buf[offset] == '>'))
			{
				return null;
			}
			if (offset != buf.length && buf[offset] == '=')
			{
				offset++;
			}
			else
			{
				// this is an attribute without value
				return null;
			}
			offset = skipWhiteSpace();
			if (buf[offset] == '"')
			{
				offset++;
				int endOffset = skipPastQuotation();
				if (endOffset == -1)
				{
					throw new ElementException(bundleHelper
						.getStringFromBundle("dowork.parser.attributeValueMissesMatchingClosingQuote"));
				}
				// endOffset is one past the closing quote, so one is subtracted to leave the quote
				// out.
				String value = new String(buf, offset, endOffset - offset - 1);
				offset = endOffset;
				return value;
			}
			else
			{
				int endOffset = skipPastValue();
				String value = new String(buf, offset, endOffset - offset);
				offset = endOffset;
				return value;
			}
		}

		public int skipPastName()
		{
			int i;
			for (i = offset; i < buf.length; i++)
			{
				if (isWhiteSpace(buf[i]) || (buf[i] == '=') || (buf[i] == '/') || (buf[i] == '>'))
				{
					return i;
				}
			}
			return i;
		}

		public int skipPastQuotation()
		{
			for (int i = offset; i < buf.length; i++)
			{
				if ((buf[i] == '"') && (buf[i - 1] != '\\'))
				{
					return i + 1;
				}
				if ((buf[i] == '<') && ((i < (buf.length - 1)) && (buf[i + 1] == '%')))
				{
					i = skipPastScriptlet(i + 2) - 1;
				}
			}
			return -1;
		}

		/**
		 * Returns the index just after the next "%>", or -1 when there is none.
		 */
		public int skipPastScriptlet(int i)
		{
			for (; i < (buf.length - 1); i++)
			{
				if ((buf[i] == '%') && (buf[i + 1] == '>'))
				{
					return i + 2;
				}
			}
			return -1;
		}

		public int skipPastValue()
		{
			int i;
			for (i = offset; i < buf.length; i++)
			{
				if (isWhiteSpace(buf[i]) || (buf[i] == '>'))
				{
					return i;
				}
				if ((buf[i] == '<') && ((i < (buf.length - 1)) && (buf[i + 1] == '%')))
				{
					i = skipPastScriptlet(i + 2) - 1;
				}
			}
			return i;
		}

		public int skipWhiteSpace()
		{
			for (int i = offset; i < buf.length; i++)
			{
				if (!isWhiteSpace(buf[i]))
				{
					return i;
				}
			}
			return -1;
		}
	}

	/**
	 * Orders entries by the sorting field: items whose layout lacks the field come first, then
	 * items with a value in field order, then items whose layout has the field but no value. A
	 * reversed setting flips every result.
	 */
	private static class WorkingEntryComparator implements Comparator<WorkingEntry>
	{

		GUID sortingField;
		FieldDefinition fieldDefinition;
		int invertSearch = 1;

		public WorkingEntryComparator(GUID sortingField, FieldDefinition fieldDefinition, boolean invertSearch)
		{
			this.sortingField = sortingField;
			this.fieldDefinition = fieldDefinition;
			// Stored as a factor: -1 reverses each comparison, 1 keeps it.
			this.invertSearch = invertSearch ? -1 : 1;
		}

		@Override
		public int compare(WorkingEntry w1, WorkingEntry w2)
		{
			Item item1 = w1.getItem();
			Item item2 = w2.getItem();
			Layout layout1 = item1.getItemCollection().getLayout();
			Layout layout2 = item2.getItemCollection().getLayout();
			final boolean hasSortingField1 = layout1.hasFieldDefinition(sortingField);
			final boolean hasSortingField2 = layout2.hasFieldDefinition(sortingField);

			if (hasSortingField1 && hasSortingField2)
			{
				final boolean hasValue1 = item1.hasValue(sortingField);
				final boolean hasValue2 = item2.hasValue(sortingField);

				if (hasValue1 && hasValue2)
				{
					if (fieldDefinition != null)
					{
						// field types: 0 text, 1 boolean, 2 integer, 3 double, 4 date, 9 long
						switch (fieldDefinition.getFieldType())
						{
							case Cumulus.FieldTypeString:
								return invertSearch
									* item1.getStringValue(sortingField).compareToIgnoreCase(
										item2.getStringValue(sortingField));

							case Cumulus.FieldTypeBool:
								boolean b1 = item1.getBooleanValue(sortingField);
								boolean b2 = item2.getBooleanValue(sortingField);
								// True sorts before false in normal order.
								return invertSearch * ((b1 != b2) ? (b1 ? -1 : +1) : 0);

							case Cumulus.FieldTypeDouble:
								return invertSearch
									* Double.valueOf(item1.getDoubleValue(sortingField)).compareTo(
										Double.valueOf(item2.getDoubleValue(sortingField)));

							case Cumulus.FieldTypeInteger:
								return invertSearch
									* (item1.getIntValue(sortingField) - item2.getIntValue(sortingField));

							case Cumulus.FieldTypeLong:
								return invertSearch
									* Long.valueOf(item1.getLongValue(sortingField)).compareTo(
										Long.valueOf(item2.getLongValue(sortingField)));

							case Cumulus.FieldTypeDate:
								return invertSearch
									* item1.getDateValue(sortingField)
										.compareTo(item2.getDateValue(sortingField));
						}
					}
					// Enum and other unhandled types compare as equal, and Collections.sort is
					// stable, so such entries keep their processing order.
					return 0;
				}
				else
				{
					if (hasValue1)
					{
						return invertSearch * -1;
					}
					else if (hasValue2)
					{
						return invertSearch;
					}
					else
					{
						return 0;
					}
				}
			}
			else if (!hasSortingField1)
			{
				return hasSortingField2 ? invertSearch * -1 : 0;
			}
			else
			{
				return invertSearch;
			}
		}
	}

	/**
	 * Copies globalVars and adds one entry's variables. Thumbnail mode sets closeupPath, the link
	 * from an index cell: the slide page when slides exist, else the original or the scaled image.
	 * Slide mode prefixes paths with "../" because slide pages sit in slides/, links neighbouring
	 * slides and sets imagePath with its size from the slide or the original. Field values are
	 * added only when non-empty.
	 */
	private Map<String, Object> buildSingleFileMap(SettingsStore settingsStore, WorkingEntry entry,
		List workingList, int idx, Map<String, Object> globalVars, int mode)
	{
		final int linkMode = projectSettings.getLinkMode();

		String prefix = "";

		Map<String, Object> singleFileVars = new HashMap<String, Object>(globalVars);
		if (mode == SINGLE_FILE_MODE_THUMBNAIL)
		{
			if (linkMode == ProjectSettings.LINKMODE_TO_ORIGINALS_VIA_SCALED_IMAGES)
			{
				singleFileVars.put("closeupPath", "slides/" + entry.getSlideFileName(true));
			}
			else if (projectSettings.getLinkMode() == ProjectSettings.LINKMODE_TO_ORIGINALS)
			{
				if (makeSlides)
				{
					singleFileVars.put("closeupPath", "slides/" + entry.getSlideFileName(true));
				}
				else
				{
					singleFileVars.put("closeupPath", entry.getPathForImage());
				}
			}
			else
			{
				if (makeSlides)
				{
					singleFileVars.put("closeupPath", "slides/" + entry.getSlideFileName(true));
				}
				else
				{
					singleFileVars.put("closeupPath", entry.getPathForSlideImage());
				}
			}
		}
		else
		{
			prefix = "../";
			// Neighbours come from the whole sorted list, so the last slide of one index page
			// links to the first slide of the next.
			if (idx + 1 < workingList.size())
			{
				WorkingEntry nextEntry = (WorkingEntry) workingList.get(idx + 1);
				singleFileVars.put("nextPage", nextEntry.getSlideFileName(true));
			}
			if (idx > 0)
			{
				WorkingEntry prvEntry = (WorkingEntry) workingList.get(idx - 1);
				singleFileVars.put("previousPage", prvEntry.getSlideFileName(true));
			}

			if ((linkMode == ProjectSettings.LINKMODE_TO_ORIGINALS_VIA_SCALED_IMAGES) || (linkMode == ProjectSettings.LINKMODE_TO_SCALED_IMAGES_ONLY))
			{

				if (linkMode == ProjectSettings.LINKMODE_TO_ORIGINALS_VIA_SCALED_IMAGES)
				{
					singleFileVars.put("originalPath", "../" + entry.getPathForImage());
				}
				else
				{
					singleFileVars.remove("originalPath");
				}

				singleFileVars.put("imagePath", "../" + entry.getPathForSlideImage());

				// Width and height are -1 when the JPEG header could not be read.
				singleFileVars.put("imageWidth", String.valueOf(entry.getSlideFile().getWidth()));
				singleFileVars.put("imageHeight", String.valueOf(entry.getSlideFile().getHeight()));
			}
			else if (linkMode == ProjectSettings.LINKMODE_TO_ORIGINALS)
			{
				singleFileVars.remove("originalPath");
				singleFileVars.put("imagePath", "../" + entry.getPathForImage());
				singleFileVars.put("imageWidth", String.valueOf(entry.getOriginalFile().getWidth()));
				singleFileVars.put("imageHeight", String.valueOf(entry.getOriginalFile().getHeight()));
			}
		}

		// always put the thumb!
		singleFileVars.put("thumbPath", prefix + entry.getPathForThumbImage());
		singleFileVars.put("thumbWidth", entry.getThumbnailFile().getWidth());
		singleFileVars.put("thumbHeight", entry.getThumbnailFile().getHeight());

		singleFileVars.put("imageNum", idx + 1);
		singleFileVars.put("label", escapeMarkup(entry.getName()));

		putIfNotEmpty(singleFileVars, "originalDate", entry.getOriginalDate());
		putIfNotEmpty(singleFileVars, "fileDate", entry.getFileDate());
		putIfNotEmpty(singleFileVars, "fileSize", entry.getAssetSize());
		putIfNotEmpty(singleFileVars, "comment", entry.getComment());
		putIfNotEmpty(singleFileVars, "fileName", entry.getFilename());
		putIfNotEmpty(singleFileVars, "formatName", entry.getFileFormat());
		putIfNotEmpty(singleFileVars, "originalWidth", entry.getOriginalWidth());
		putIfNotEmpty(singleFileVars, "originalHeight", entry.getOriginalHeight());
		putIfNotEmpty(singleFileVars, "flash", entry.getFlashMode());
		putIfNotEmpty(singleFileVars, "focalLength", entry.getFocalLength());
		putIfNotEmpty(singleFileVars, "exposureTime", entry.getExposureTime());
		putIfNotEmpty(singleFileVars, "focusDistance", entry.getSubjectDistance());
		putIfNotEmpty(singleFileVars, "meteringMode", entry.getMeteringMode());
		putIfNotEmpty(singleFileVars, "cameraMake", entry.getCameraMaker());
		putIfNotEmpty(singleFileVars, "cameraModel", entry.getCameraModel());
		putIfNotEmpty(singleFileVars, "aperture", entry.getAperture());

		return singleFileVars;
	}

	/**
	 * Replaces only angle brackets, so "a<b>" gives "a&lt;b&gt;"; ampersands and quotes stay, and
	 * null stays null.
	 */
	private static String escapeMarkup(String s)
	{
		if (s == null)
		{
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (c == '<')
			{
				sb.append("&lt;");
			}
			else if (c == '>')
			{
				sb.append("&gt;");
			}
			else
			{
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Leaves the key unset rather than empty, so templates can test it with a wa:if exists
	 * attribute; strings are escaped, and other non-null values are stored as they are.
	 */
	private void putIfNotEmpty(Map<String, Object> map, String key, Object value)
	{
		if (value instanceof String)
		{
			if (!Str.isEmpty((String) value))
			{
				map.put(key, escapeMarkup((String) value));
			}
		}
		else if (value != null)
		{
			map.put(key, value);
		}
	}

	public boolean isCanceled()
	{
		return canceled;
	}

}
