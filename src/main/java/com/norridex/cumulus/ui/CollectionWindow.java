/*
 * Wraps a native collection-window handle and exposes its panes and focus information through
 * native calls. Panes from getPane and createFilteredMultiItemPane are linked back to this window
 * before they are returned. The main record pane is fetched once and cached. Equality and hashing
 * use only the id, and finalize releases the native side.
 */
package com.norridex.cumulus.ui;

import com.norridex.cumulus.GUID;

import java.util.Arrays;
import java.util.List;

public class CollectionWindow {

    public static final GUID PANE_ID_CALENDAR = new GUID("{92570cc9-5e8c-4705-bd68-8838a3f3b90d}");
    public static final GUID PANE_ID_THUMBNAIL = new GUID("{17bd44f0-6d23-4667-8a95-f0838373e21a}");
    public static final GUID PANE_ID_PREVIEW = new GUID("{4ee98a0d-705b-45fb-af2c-a309697ddfbf}");
    public static final GUID PANE_ID_MAIN_RECORD_VIEW = new GUID("{e65e2bb7-5447-4e38-9ab1-6b81d10ceaf1}");
    public static final GUID PANE_ID_COLLECTION_BASKET = new GUID("{afe82cc2-bb07-4da7-a9f0-995bd567bbcc}");
    public static final GUID PANE_ID_CATEGORIES = new GUID("{125dee30-3245-4b6d-acb6-0864337b0023}");
    public static final GUID PANE_ID_RECORD_ITEM_INFO = new GUID("{2fbba4f5-7d08-45b6-b693-5417f5b8f54a}");
    public static final GUID PANE_ID_CATEGORY_ITEM_INFO = new GUID("{ed6e7ac0-340a-4065-9185-adacf53ba87f}");

    private CollectionWindow(int iThis, int id) {
        m_native = iThis;
        this.id = id;
    }

    private int m_native = 0;
    private int id;

    public Pane getPane(GUID paneID) {
        Pane pane = getPane1(paneID);
        // Links the pane back to this window before the caller sees it.
        pane.setCollectionWindow(this);
        return pane;
    }
    private native Pane getPane1(GUID paneID);

    public FilteredMultiItemPane createFilteredMultiItemPane() {
        FilteredMultiItemPane pane = createFilteredMultiItemPane1();
        pane.setCollectionWindow(this);
        return pane;
    }

    private native FilteredMultiItemPane createFilteredMultiItemPane1();

    private MultiItemPane mainRecordPane = null;

    /**
     * Synchronized, so concurrent first calls cache a single pane; the cast fails with
     * ClassCastException if native returns another pane type.
     */
    public synchronized MultiItemPane getMainRecordPane() {
        if (mainRecordPane == null) {
            mainRecordPane = (MultiItemPane)getPane(PANE_ID_MAIN_RECORD_VIEW);
        }
        return mainRecordPane;
    }

    public List<GUID> getVisiblePaneIDs() {
        // Arrays.asList gives a fixed-size list backed by the array, so add and remove throw
        // UnsupportedOperationException.
        return Arrays.asList(getVisiblePaneIDs1());
    }
    private native GUID[] getVisiblePaneIDs1();

    public List<GUID> getMainRecordPaneHierarchy() {
        return Arrays.asList(getMainRecordPaneHierarchy1());
    }
    private native GUID[] getMainRecordPaneHierarchy1();

    public int getID() {
        return id;
    }

    public GUID getFocusedPaneID() {
        return getFocusedPaneID1();
    }
    private native GUID getFocusedPaneID1();

    public GUID getLastFocusedRecordItemPaneID() {
        return getLastFocusedRecordItemPaneID1();
    }
    private native GUID getLastFocusedRecordItemPaneID1();

    public void close() {
        close1();
    }
    private native void close1();

    /**
     * Returns a copy made by native code; super.clone is not used.
     */
    public CollectionWindow clone() {
    	return clone1();
    }
    private native CollectionWindow clone1();
    
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Comparing getClass excludes subclasses, which keeps equals symmetric.
        if (obj == null || !obj.getClass().equals(getClass())) {
            return false;
        }
        else {
            CollectionWindow other = (CollectionWindow)obj;
            // Only id is compared; m_native is ignored, so wrappers with different handles but the
            // same id are equal.
            return id == other.id;
        }
    }

    /**
     * Derived from id alone, which keeps it consistent with equals.
     */
    public int hashCode() {
        return id;
    }

	/**
	 * Native resources are released first; any Throwable from super.finalize is swallowed.
	 */
	protected void finalize() {
		finalizeNative1();
		try {
			super.finalize();
		}
		catch(Throwable t) {
            //ignore
		}
	}
    private native void finalizeNative1();
}
