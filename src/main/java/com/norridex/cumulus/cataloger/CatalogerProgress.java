/*
 * Drives one modal progress dialog per cataloging process, keyed by a numeric process ID and kept
 * in a shared map. The dialog class is reached entirely by reflection, so this code compiles
 * without it. catalogingStarted must come first, because it alone passes the session and asset
 * handling set name needed to build the dialog. The count, cancel, item and finish calls look the
 * dialog up by ID, and if none exists their attempt to create one fails on the null session. They
 * then fall back to defaults: saving the item, not canceled, and no count update.
 */
package com.norridex.cumulus.cataloger;

import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.prefs.AssetHandlingSet;

import java.awt.Frame;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

public class CatalogerProgress {

	/**
	 * Make sure that the Cumulus Cataloger uses the client Look-And-Feel
	 * (from the com.norridex.common.utils.ui.swing.theme package), if available.
	 * 
	 * To do this, we try to invoke installUISpecials method once when CatalogerProgress is loaded.
	 */
	static {
		// Invoked once at class load; any failure, such as the theme class being absent, is
		// swallowed and leaves the current look-and-feel in place.
		try {
			Class theClass = Class.forName("com.norridex.common.utils.ui.swing.theme.CantoTheme");
			Method installUISpecialsMethod = theClass.getMethod("installUISpecials");
			installUISpecialsMethod.invoke(null);			
		} catch (Exception e) {
			// Nothing can be done here.
		}

	}   
	
	/**
	 * Different actions that can be applied to a record during cataloging process
	 */
	public static enum  ProcessingResult {
		/**
		 * These ids are what processItem returns to its caller: 0 to save the record, 1 to skip
		 * it.
		 */
		SAVE_ITEM (0),
		SKIP_ITEM (1);
		
		private int id;
		
		ProcessingResult(int id) {
			this.id = id;
		}
		
		public int getID() {
			return id;
		}
	}
	
	enum CatalogingPurpose {
		CATALOG	(0),
		UPDATE 	(1),
		CHECKIN	(2),
		ROLLBACK(3);
		
		private int id;
		CatalogingPurpose(int id) {
			this.id = id;
		}
		
		/**
		 * Linear search over the constants; an unknown id such as 7 throws
		 * EnumConstantNotPresentException instead of returning null.
		 */
		public static CatalogingPurpose find(int id) {
			for(CatalogingPurpose e : values()) {
				if(e.id == id)
					return e;
			}
			throw new EnumConstantNotPresentException(CatalogingPurpose.class, "Invalid id = "+id);
		}
	}
	
	/*
	 * Our catalogerProgressDialog wrapper map.
	 * key = process ID
	 * value = ProgressDialogWrapper
	 */
	private static final Map<Long, ProgressDialogWrapper> progressWindows;
	static {
		progressWindows = new HashMap<Long, ProgressDialogWrapper>();
	}
	
	/**
	 * Must be the first call for a process ID, since it is the only one that passes a session and
	 * asset handling set name to the factory.
	 */
	private static void catalogingStarted(long processID, final CumulusSession cumulusSession, String assetHandlingSetName) {		
		
		ProgressDialogWrapper dialog = createAndGetProgressDialogWrapper(processID, cumulusSession, assetHandlingSetName);
		if (dialog != null) {
			dialog.showDialog();
		}
	}
	
	private static ProgressDialogWrapper createAndGetProgressDialogWrapper(long processID, final CumulusSession cumulusSession, final String assetHandlingSetName) {
		
		final Long processKey = processID;
		// A one-element array lets the anonymous Runnable assign the created dialog back to this
		// method.
		final ProgressDialogWrapper[] dialog = new ProgressDialogWrapper[1];
		
		// The map lock stays held while waiting for creation on the event thread, so a second
		// caller with the same ID finds the stored dialog rather than building another.
		synchronized(progressWindows) {

			dialog[0] = progressWindows.get(processKey);

			if (dialog[0] == null) {
				
				// Our progress dialog has to be created on Swing event dispatch thread 
				Runnable runnable = new Runnable() {
					public void run() {			
						try {
							dialog[0] = ProgressDialogWrapper.createInstance(cumulusSession, assetHandlingSetName);
							progressWindows.put(processKey, dialog[0]);							
						} catch (Exception e) {
							e.printStackTrace();
						}

					}				
				};
				
				// Check if we are already on Swing dispatch thread
				if (SwingUtilities.isEventDispatchThread()) {
					
					// Already on the event dispatch thread: run inline, because queuing the task
					// and then waiting for it here would never complete.
					runnable.run();
					
				} else {
					
					// invokeLater plus get() blocks this thread until the dialog has been created
					// and stored on the event thread.
					FutureTask<?> futureTask = new FutureTask<Object>(runnable, null);
					SwingUtilities.invokeLater(futureTask);
					
					try {					
						futureTask.get();
					} catch (InterruptedException e) {
						e.printStackTrace();
					} catch (ExecutionException e) {
						e.printStackTrace();
					}
				}
			}
		}			
		
		return dialog[0];
	}
	
	private static void removeProgressDialogWrapper(long processID) {
		
		synchronized(progressWindows) {
			progressWindows.remove(processID);
		}		
	}
	
	private static void countingAssets(long processID, int maximumCount, int added, int updated, int ignored, int failed) {
		
		// With a null session the factory throws inside the Runnable, the exception is printed and
		// the dialog stays null, so counts for an unstarted process are dropped.
		ProgressDialogWrapper dialog = createAndGetProgressDialogWrapper(processID, null, null);
		if (dialog != null) {
			dialog.setCount(maximumCount, added, updated, ignored, failed);
		}		
	}
	
	private static void catalogingFinished(long processID) {

		ProgressDialogWrapper dialog = createAndGetProgressDialogWrapper(processID, null, null);
		if (dialog != null) {
			// The dialog is hidden before its map entry is removed; any later call with this ID
			// finds no entry and falls back to defaults.
			dialog.hideDialog();
			removeProgressDialogWrapper(processID);		
		}		
	}
	
	private static boolean isCanceled (long processID) {
		
		ProgressDialogWrapper dialog = createAndGetProgressDialogWrapper(processID, null, null);
		// No dialog, or a failed reflective call, reports not canceled.
		return dialog != null && dialog.isCanceled();
	}
	
	private static int processItem(long processID, Item item) {
		
		// An absent dialog leaves the default SAVE_ITEM, so items still get saved when no dialog
		// exists.
		ProgressDialogWrapper dialog = createAndGetProgressDialogWrapper(processID, null, null);
		
		// Default action
		ProcessingResult result = ProcessingResult.SAVE_ITEM; 
		
		if (dialog != null) {
			result = dialog.processItem(item) ? ProcessingResult.SAVE_ITEM : ProcessingResult.SKIP_ITEM;
		}
		return result.id;		
	}
	
	/*
	 * Class which reflectively invokes methods on CatalogingProgressPrefillerDialog class.
	 * This class initializes the reflective access to CatalogingProgressPrefillerDialog.
	 */
	private static class ProgressDialogWrapper {
		
		private static Constructor constructor = null;
		private static Method showDialogOnEventThreadMethod = null;
		private static Method hideDialogMethod = null;
		private static Method setCountMethod = null;
		private static Method isCanceledMethod = null;
		private static Method processItemMethod = null;
		
		static {
			
			// If the class or a method is missing, only these two exceptions are caught and the
			// remaining handles stay null; later calls then fail with exceptions that the callers
			// catch and print.
			try {
				Class theClass = Class.forName("com.norridex.common.utils.ui.swing.dialogs.itemeditor.CatalogingProgressPrefillerDialog");
				
				constructor = theClass.getConstructor(Frame.class, boolean.class, CumulusSession.class, String.class, boolean.class, boolean.class);
				showDialogOnEventThreadMethod = theClass.getMethod("showDialogOnEventThread");
				hideDialogMethod = theClass.getMethod("hideDialog");
				setCountMethod = theClass.getMethod("setCount", int.class, int.class, int.class, int.class, int.class);
				isCanceledMethod = theClass.getMethod("isCanceled");
				processItemMethod = theClass.getMethod("processItem", Item.class);

			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}
		
		private static ProgressDialogWrapper createInstance(CumulusSession cumulusSession, String assetHandlingSetName) throws Exception {

			AssetHandlingSet assetHandlingSet = cumulusSession.getPreferences().getAssetHandlingSet(assetHandlingSetName);
			// The arguments follow the looked-up constructor signature: no owner frame, true, the
			// session, the set's pre-filler view set, and its two metadata-editor flags for new
			// and updated records.
			return new ProgressDialogWrapper((JDialog) constructor.newInstance(null, true, cumulusSession, 
					assetHandlingSet.getPreFillerRecordViewSet(), 
					assetHandlingSet.useMetadataEditorForNewRecords(), 
					assetHandlingSet.useMetadataEditorForUpdatedRecords()));
		}
		
		private JDialog progressDialog;
		
		private ProgressDialogWrapper(JDialog progressDialog) {
			
			this.progressDialog = progressDialog;
		}
		
		public void showDialog() {
			
			try {
				showDialogOnEventThreadMethod.invoke(progressDialog);	
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}
		
		public void setCount(int maximumCount, int added, int updated, int ignored, int failed) {
			
			try {
				setCountMethod.invoke(progressDialog, maximumCount, added, updated, ignored, failed);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		public void hideDialog() {
			
			try {
				hideDialogMethod.invoke(progressDialog);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public boolean isCanceled() {
			
			try {
				// A reflective failure is printed and treated as not canceled.
				return (Boolean) isCanceledMethod.invoke(progressDialog);
			} catch (Exception e) {
				
				e.printStackTrace();
				return false;
			}		
		}
		
		public boolean processItem(Item item) {
			
			try {
				// Any returned value whose text is not exactly "SAVE" means skip, while an
				// exception defaults to save.
				return processItemMethod.invoke(progressDialog, item).toString().equals("SAVE");
			} catch (Exception e) {
				e.printStackTrace();
				return true;
			}
		}
	}
	
}
