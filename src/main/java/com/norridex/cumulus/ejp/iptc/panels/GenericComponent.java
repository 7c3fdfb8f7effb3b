package com.norridex.cumulus.ejp.iptc.panels;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.ui.MultiItemPane;
import com.norridex.cumulus.utils.InvalidStateException;

/**
 * A field editor shown in a panel. It can be filled from an item through the multi item pane, from
 * a DataManager.FieldValueCache, or directly from an int field id and value. saveContent writes
 * the edited value back under a GUID field id, combined with existing metadata according to
 * replaceMode. The ignoreEmpty flag is passed to both GUID-based update methods.
 */
public interface GenericComponent
{
    /**
     * Updates the component with the data from the item.
     * @param multiItemCollection
     *          the multi item collection which contains the current item
     * @param pane
     *          the multi item panel
     * @param item
     *          the item whose values shall be displayed
     * @param fieldId
     *          the field id on which we are work on
     * @param ignoreEmpty
     *          true if all values shall be ignored why have empty ones
     */
    void updateContent(MultiItemCollection multiItemCollection, MultiItemPane pane, Item item, GUID fieldId, boolean ignoreEmpty);

    /**
     * Saves the content of a component to the item.
     * @param item
     *          the item to write
     * @param fieldId
     *          the field id to save
     * @param replaceMode
     *          how to combine with existing metadata
     * @throws com.norridex.cumulus.utils.InvalidStateException
     *          the operation failed for any reason
     */
    void saveContent(Item item, GUID fieldId, DataManager.ReplaceMode replaceMode) throws InvalidStateException, CumulusException;

    /**
     * Updates the component with the data from the item.
     * @param multiItemCollection
     *          the multi item collection which contains the current item
     * @param cache
     *          the {@link com.norridex.cumulus.ejp.iptc.panels.DataManager.FieldValueCache}
     * @param fieldId
     *          the field id on which we are work on
     * @param ignoreEmpty
     *          true if all values shall be ignored why have empty ones
     */
    void updateContent(MultiItemCollection multiItemCollection, DataManager.FieldValueCache cache, GUID fieldId, boolean ignoreEmpty);

    /**
     * Sets the component to an error state.
     */
    void setError();

    /**
     * Updates the component with the given value.
     * @param fieldId
     *          the field id on which we are work on
     * @param value
     *          The original value
     */
    public void updateContent(int fieldId, Object value);
}
