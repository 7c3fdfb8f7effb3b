package com.norridex.cumulus.ui;

import com.norridex.cumulus.Categories;
import com.norridex.cumulus.Category;
import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.eventmanager.CategoryListenerWrapper;
import com.norridex.cumulus.eventmanager.Event;
import com.norridex.cumulus.eventmanager.EventManager;
import com.norridex.cumulus.eventmanager.Listener;
import com.norridex.cumulus.eventmanager.SelectionListenerWrapper;
import com.norridex.cumulus.ui.event.CategoryEvent;
import com.norridex.cumulus.ui.event.CategoryListener;
import com.norridex.cumulus.ui.event.SelectionEvent;
import com.norridex.cumulus.ui.event.SelectionListener;

import java.io.File;
import java.util.Iterator;
import java.util.List;

/**
 * A collection for categories.
 * <p>
 * <!-- Private NDoc documentation
 * Private constructor used by native code.
 * Bi-directional synchronization via
 * fields in objects' peer classes.
 * -->
 */
public class CategoryCollection
{

    /**
     * Each instance keeps its own listeners and queued events; nothing here is shared between
     * collections.
     */
    private EventManager m_eventManager = new EventManager();
    /**
     * Handle of the native peer, kept in step with the native side through this field; 0 means no
     * peer has been assigned yet.
     */
    private int m_native = 0;

    /**
     * Only native code creates instances, passing the peer handle it already holds.
     */
    private CategoryCollection(int peer)
    {
        m_native = peer;
    }

    protected void finalize()
    {
        // Releases the native peer first, then runs the superclass finalizer; any Throwable from
        // that is dropped so finalization ends quietly.
        finalizeNative();

        try {
            super.finalize();
        }
        catch (Throwable t)
        {
            // nothing to do by the rules
        }
    }

    private native void finalizeNative();

    /**
     * Checks equality to another CategoryCollection.
     * Returns true if the other object has the same class and
     * underlying native representation than this instance.
     */
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;

        // An exact class match rather than instanceof keeps equals symmetric when subclasses
        // exist; the native peers then decide, and the native hashCode must agree with isEqual.
        return ((obj != null) && (obj.getClass() == this.getClass()))
            ? this.isEqual((CategoryCollection) obj)
            : false;
    }

    /**
     * Checks if this instance is equal to another CategoryCollection.
     *
     * @param other the other CategoryCollection to compare against
     *
     * @return true if this instance is equal to the other CategoryCollection
     */
    private native boolean isEqual(CategoryCollection other);

    /**
     * Returns a hash code value for this CategoryCollection.
     *
     * @return a hash code value for this CategoryCollection.
     */
    public native int hashCode();

    /**
     * Returns the parent of this CategoryCollection.
     *
     * @return the parent of this CategoryCollection.
     */
    public native Object getParent();

    /**
     * Adds the category given by its category ID to the record
     * given by the record ID.
     *
     * @param recID the record ID into which the category is added
     * @param catID the category ID of the category to add
     */
    public native void addCategory(int recID, int catID);

    /**
     * Removes the category given by its category ID from the record
     * given by the record ID.
     *
     * @param recID the record ID from which the category is removed
     * @param catID the category ID of the category to remove
     */
    public native void removeCategory(int recID, int catID);

    /**
     * Gets the categories ID.
     *
     * @return the ID of the categories.
     */
    private native int getID();

    /**
     * Gets the context menu for this CategoryCollection.
     *
     * @return the context menu for this CategoryCollection.
     */
    public native Menu getContextMenu();

    /**
     * Gets the context menu for this CategoryCollection if
     * selected categories are available.
     *
     * @return the context menu for this CategoryCollection.
     */
    public native Menu getSelectionContextMenu();

    /**
     * Gets the catalog IDs of all catalogs that currently
     * are loaded.
     *
     * @return the catalog IDs of all loaded catalogs
     */
    public native int[] getCatalogIDs();

    /**
     * Gets the categories of the given catalog.
     *
     * @param catalogID the catalog ID of the catalog to return the
     *        categories for
     * @return the categories of the given catalog, or null if there
     *         is no catalog with the given catalog ID
     */
    public native Categories getCategoriesByCatalogID(int catalogID);

    /**
     * Returns number of selected categories
     *
     * @return the number of selected categories.
     */
    public native int countSelectedCategories();

    /**
     * Returns the selected category with given index.
     *
     * @return the <i>n</i>-th selected category.
     */
    public native Category getSelectedCategory(int index);

    /**
     * Adds a selection listener to this CategoryCollection.
     *
     * @param listener the selection listener to add.
     */
    public void addSelectionListener(SelectionListener listener)
    {
        // A null listener is ignored. The wrapper class is looked up once by name and cached in a
        // static field; two threads racing here only repeat the lookup and store the same Class.
        if (listener != null)
            m_eventManager.addListener(selectionListenerWrapperClass == null ? (selectionListenerWrapperClass = loadClass("com.norridex.cumulus.eventmanager.SelectionListenerWrapper")) : selectionListenerWrapperClass, new SelectionListenerWrapper(listener));
    }

    /**
     * Removes a selection listener from this CategoryCollection.
     *
     * @param listener the selection listener to remove.
     */
    public void removeSelectionListener(SelectionListener listener)
    {
        // Removal passes a newly built wrapper, so it can only match the stored one through the
        // wrapper's equals, never by identity.
        m_eventManager.removeListener(selectionListenerWrapperClass == null ? (selectionListenerWrapperClass = loadClass("com.norridex.cumulus.eventmanager.SelectionListenerWrapper")) : selectionListenerWrapperClass, new SelectionListenerWrapper(listener));
    }

    /**
     * Returns the selection listeners managing listeners attached to this CategoryCollection.
     *
     * @return an array of SelectionListeners.
     */
    public SelectionListener[] getSelectionListeners()
    {
        // Stored entries are wrappers; each is unwrapped back to the listener that was added,
        // keeping the stored order.
        List listeners = m_eventManager.getListeners(selectionListenerWrapperClass == null ? (selectionListenerWrapperClass = loadClass("com.norridex.cumulus.eventmanager.SelectionListenerWrapper")) : selectionListenerWrapperClass);
        SelectionListener[] result = new SelectionListener[listeners.size()];

        for (int i = 0; i < listeners.size(); i++)
            result[i] = (SelectionListener) (((Listener) listeners.get(i)).getListener());

        return result;
    }

    protected void fireSelectionChanged()
    {
        // The collection is both the event source and the object whose selection changed.
        SelectionEvent event = new SelectionEvent(this, this);

        // The event is queued through the event manager with code 0, not delivered to listeners
        // directly here.
        m_eventManager.addEvent(selectionListenerWrapperClass == null ? (selectionListenerWrapperClass = loadClass("com.norridex.cumulus.eventmanager.SelectionListenerWrapper")) : selectionListenerWrapperClass, new Event(event, SelectionListenerWrapper.kEventSelectionChanged));
    }

    /**
     * Adds a category listener to this CategoryCollection.
     *
     * @param listener the category listener to add.
     */
    public void addCategoryListener(CategoryListener listener)
    {
        if (listener != null)
            m_eventManager.addListener(categoryListenerWrapperClass == null ? (categoryListenerWrapperClass = loadClass("com.norridex.cumulus.eventmanager.CategoryListenerWrapper")) : categoryListenerWrapperClass, new CategoryListenerWrapper(listener));
    }

    /**
     * Removes a category listener from this CategoryCollection.
     *
     * @param listener the category listener to remove.
     */
    public void removeCategoryListener(CategoryListener listener)
    {
        m_eventManager.removeListener(categoryListenerWrapperClass == null ? (categoryListenerWrapperClass = loadClass("com.norridex.cumulus.eventmanager.CategoryListenerWrapper")) : categoryListenerWrapperClass, new CategoryListenerWrapper(listener));
    }

    /**
     * Returns the category listeners managing listeners attached to this CategoryCollection.
     *
     * @return returns an array of CategoryListeners.
     */
    public CategoryListener[] getCategoryListeners()
    {
        List listeners = m_eventManager.getListeners(categoryListenerWrapperClass == null ? (categoryListenerWrapperClass = loadClass("com.norridex.cumulus.eventmanager.CategoryListenerWrapper")) : categoryListenerWrapperClass);
        CategoryListener[] result = new CategoryListener[listeners.size()];

        for (int i = 0; i < listeners.size(); i++)
            result[i] = (CategoryListener) (((Listener) listeners.get(i)).getListener());

        return result;
    }

    protected void fireCategoryModified(int recID, int catID)
    {
        // CategoryEvent takes the category ID before the record ID, the reverse of this method's
        // parameter order.
        CategoryEvent event = new CategoryEvent(this, catID, recID);

        // Category event codes in this class are 0 added, 1 deleted, 2 modified; whatever reads
        // these events depends on that mapping.
        m_eventManager.addEvent(categoryListenerWrapperClass == null ? (categoryListenerWrapperClass = loadClass("com.norridex.cumulus.eventmanager.CategoryListenerWrapper")) : categoryListenerWrapperClass, new Event(event, CategoryListenerWrapper.kEventCategoryModified));
    }

    protected void fireCategoryDeleted(int recID, int catID)
    {
        CategoryEvent event = new CategoryEvent(this, catID, recID);

        m_eventManager.addEvent(categoryListenerWrapperClass == null ? (categoryListenerWrapperClass = loadClass("com.norridex.cumulus.eventmanager.CategoryListenerWrapper")) : categoryListenerWrapperClass, new Event(event, CategoryListenerWrapper.kEventCategoryDeleted));
    }

    protected void fireCategoryAdded(int recID, int catID)
    {
        CategoryEvent event = new CategoryEvent(this, catID, recID);

        m_eventManager.addEvent(categoryListenerWrapperClass == null ? (categoryListenerWrapperClass = loadClass("com.norridex.cumulus.eventmanager.CategoryListenerWrapper")) : categoryListenerWrapperClass, new Event(event, CategoryListenerWrapper.kEventCategoryAdded));
    }

    /**
     * Exports the categories to the given file.
     *
     * @param toFile the file where the categories are exported to.
     * @param utf8 if true the export is UTF8, ANSI otherwise.
     */
    public void exportCategories(File toFile, boolean utf8) throws CumulusException
    {
        // The native side takes a path string, so the file is passed as its absolute path.
        // selectionOnly is always false here, so every category is exported. A null file throws
        // NullPointerException before any native call.
        exportCategoriesToPath(toFile.getAbsolutePath(), utf8, false);
    }

    /**
     * Exports the categories to the given file name.
     *
     * @param toFile the file name where the categories are exported to.
     * @param utf8 if true the export is UTF8, ANSI otherwise.
     * @param selectionOnly if true exports only selected categories,
     *        otherwise all categories are exported.
     */
    private native void exportCategoriesToPath(String toFile, boolean utf8, boolean selectionOnly) throws CumulusException;

    /**
     * Imports categories into the given catalog id.
     *
     * @param catalogID the ID of the catalog where the categories
     *        will be import to.
     * @param fromFile the file from where the categories are imported.
     */
    public void importCategories(int catalogID, File fromFile) throws CumulusException
    {
        // Same path conversion as export; a null file throws NullPointerException before the
        // native import runs.
        importCategoriesFromPath(catalogID, fromFile.getAbsolutePath());
    }

    /**
     * Imports categories into the given catalog id.
     *
     * @param catalogID the ID of the catalog where the categories
     *        will be import to.
     * @param fromFile the name of the file from where the categories
     *        are imported.
     */
    private native void importCategoriesFromPath(int catalogID, String fromFile) throws CumulusException;


    /**
     * Expands all categories of this views categories.
     */
    public native void expandAll();

    /**
     * Collapses all categories of this views categories.
     */
    public native void collapseAll();

    /**
     * Expands a category specified by the catID.
     *
     * @param catID the category ID of the category to expand.
     */
    public native void expand(int catID);

    /**
     * Collapses a category specified by the catID.
     *
     * @param catID the category ID of the category to collapse.
     */
    public native void collapse(int catID);

    /**
     * Checks whether the category given by the category ID is expanded.
     *
     * @param catID the category ID of the category to check for.
     *
     * @return true, if the category is expanded otherwise false.
     */
    public native boolean isExpanded(int catID);

    /**
     * Checks whether the category given by the category ID is completly
     * collapsed.
     *
     * @param catID the category ID of the category for that the check
     *        is done.
     *
     * @return true, if the category is collapsed otherwise false.
     */
    public native boolean isCollapsed(int catID);

    /**
     * Selects a category.
     *
     * @param catID the category ID of the category to select.
     */
    public native void selectCategory(int catID);

    /**
     * Deselects a category.
     *
     * @param catID the category ID of the category to deselect.
     */
    public native void deselectCategory(int catID);

    /**
     * Deselects all selected categories.
     */
    public native void deselectAll();

    /**
     * Selects all categories.
     */
    public native void selectAll();

    /**
     * Checks whether the category given by the category ID is selected
     * or not.
     *
     * @param catID the category ID of the category to check for.
     *
     * @return true, if the category is selected, otherwise false.
     */
    public native boolean isCategorySelected(int catID);

    /**
     * Gets the index of the category determined by its catalogID and categoryID in the visible tree.
     *
     * @param catalogID the catalog ID of the category.
     * @param categoryID the category ID of the category.
     *
     * @return the visual index or -1 if category with the specified ID was not found
     */
    public native int getCategoryIndex(int catalogID, int categoryID);

    /**
     * Returns an iterator to the selected categories.
     *
     * @return an iterator to the selected categories.
     */
    public Iterator getSelectedCategoriesIterator()
    {
        return new Iterator()
        {
            // The selection count is read once, when the iterator is created, and later selection
            // changes do not alter it. With 3 selected, next() asks for indexes 0, 1 and 2.
            int count = countSelectedCategories();
            int i = 0;// index of the next selected category

            public void remove()
            {
                // The selection cannot be changed through this iterator.
                throw new UnsupportedOperationException();
            }

            public boolean hasNext()
            {
                return (i < count);
            }

            public Object next()
            {
                return CategoryCollection.this.getSelectedCategory(i++);
            }
        };
    }

    // name of the master category
    public native String getMasterCategoryName();

    /**
     * Returns the catalog id for the given categorie name and master category id.
     *
     * @param cat the categorie name
     * @param master the master category
     *
     * @return the catalog id or -1
     */
    public native int findCategories(String cat, int master) throws CumulusException;

    /**
     * Finds all categories.
     */
    public native void findAllCategories();

    // loads a class with the given name
    static Class loadClass(String clazz)
    {
        try
        {
            // Class.forName with one argument resolves through the class loader of this class.
            return Class.forName(clazz);
        }
        catch (ClassNotFoundException e)
        {
            // Rethrown as an Error so the listener and fire methods need no throws clause; only
            // the message is kept, not the cause.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Static caches shared by all instances, filled lazily by the listener and fire methods on
     * first use.
     */
    static Class selectionListenerWrapperClass;
    static Class categoryListenerWrapperClass;

}
