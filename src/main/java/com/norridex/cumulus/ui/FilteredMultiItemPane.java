/*
 * A multi-item pane whose shown items are narrowed by a raw query string; getFilter, setFilter and
 * getParentPaneID each pass straight through to native code.
 */
package com.norridex.cumulus.ui;

import com.norridex.cumulus.GUID;

public class FilteredMultiItemPane extends MultiItemPane {

    /**
     * Package-private constructor
     * 
     * @param iThis
     * @param id
     */
    FilteredMultiItemPane(int iThis, GUID id) {
        super(iThis, id);
    }

    public GUID getParentPaneID() {
        return getParentPaneID1();
    }
    private native GUID getParentPaneID1();

    public String getFilter() {
        return getFilter1();
    }
    private native String getFilter1();

    public void setFilter(String rawQuery) {
        setFilter1(rawQuery);
    }
    private native void setFilter1(String rawQuery);
}
