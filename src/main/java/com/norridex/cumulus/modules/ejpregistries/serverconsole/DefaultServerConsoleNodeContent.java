package com.norridex.cumulus.modules.ejpregistries.serverconsole;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DragSourceDropEvent;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * The default implementation for the {@link ServerConsoleNodeContent} interface.
 * This implementation basically represents a generic content for the server console tree view.<br>
 * This generic content might be useful for grouping nodes.
 */
public class DefaultServerConsoleNodeContent implements ServerConsoleNodeContent {

    /** The name for this server console node content */
    protected String name = null;

    /**
     * Creates a new server console node content with the specified name.
     * @param name the name
     */
    public DefaultServerConsoleNodeContent(String name) {
        // The name is stored unchecked; a null name is kept and later returned by toString().
        this.name = name;
    }

    /**
     * Returns the name of this tree node.
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the name for this tree node.
     * @param name the name
     */
    public void setName(String name) {
        this.name = name;
    }

    // JPanel display methods
    /**
     * Whether this node can be represented by a JPanel, which this implementation does not support.
     * @return <code>false</code>
     */
    public boolean supportsJPanel() {
        return false;
    }

    /**
     * Returns the JPanel for this node.
     * As this implementation does not support to be represented by a JPanel this method returns <code>null</code>.
     * @return <code>null</code>
     */
    public JPanel getJPanel() {
        // Null matches supportsJPanel() returning false; callers should test that flag before
        // adding the panel.
        return null;
    }

    /**
     * Returns the panel title for the JPanel for this node.
     * @return <code>null</code>
     */
    public String getPanelTitle() {
        return null;
    }

    /**
     * Returns a descriptive text regarding the JPanel for this node.
     * @return <code>null</code>
     */
    public String getPanelDescription() {
        return null;
    }

    /**
     * Returns the panel icon for the JPanel for this node.
     * @return <code>null</code>
     */
    public Icon getPanelIcon() {
        return null;
    }

    // JPopupMenu display methods
    /**
     * Whether this node can be represented by a JPopupMenu, which this implementation does not support.
     * @return <code>false</code>
     */
    public boolean supportsJPopupMenu() {
        return false;
    }

    /**
     * Returns the JPopupMenu for this node.
     * As this default implementation does not support to be represented by a JPopupMenu this method returns <code>null</code>.
     * @return <code>null</code>
     */
    public JPopupMenu getJPopupMenu() {
        // Null matches supportsJPopupMenu() returning false.
        return null;
    }

    /**
     * Returns an array of actions to build a JPopupMenu from.
     * As this default implementation does not support to be represented by a JPopupMenu this method returns an empty array.
     * @return an empty array
     */
    public Action[] getActions() {
        // Returns an empty array, not null, so callers can loop over the actions without a null
        // check.
        return new Action[0];
    }

    // DND
    /**
     * Whether this node supports Drag&Drop operations.
     * @return <code>false</code>
     */
    public boolean supportsDragAndDrop() {
        return false;
    }

    /**
     * Returns the object to be represented for Drag&Drop operations.
     * As this content does not support Drag&Drop operations this implementation returns a <code>null</code> Object.
     * @return <code>null</code>
     */
    public Object getDnDObject() {
        // Null matches supportsDragAndDrop() returning false.
        return null;
    }

    /**
     * Returns the currently supported DataFlavors for Drag&Drop operations.
     * As this content does not support Drag&Drop operations this implementation returns a <code>null</code> DataFlavor array.
     * @return <code>null</code>
     */
    public DataFlavor[] getDnDFlavors() {
        // Unlike getActions(), this returns null rather than an empty array; callers should check
        // supportsDragAndDrop() before using the flavors.
        return null;
    }

    /**
     * Performs some post drop operations if this server console node content instance is the drag source.
     * @param dsde the drag source event
     */
    public void dragDropEnd(DragSourceDropEvent dsde) {
        // nothing to do by default
    }

    /**
     * Checks if this server console node supports a drop for the specified DataFlavors.
     * @param flavors the DataFlavor array
     * @param action the action to be performed
     * @return whether this server console node supports the drop for the specified DataFlavor array
     */
    public boolean supportsDnDropFor(DataFlavor[] flavors, int action) {
        // Refuses every drop whatever the flavors and action, so a subclass that accepts drops
        // must override this together with handleDrop().
        return false;
    }

    /**
     * Performs some post Drop operation if this server console node content instance is the drop target.
     * @param transferable the transferable
     */
    public void handleDrop(Transferable transferable) throws Exception {
        // nothing to do by default
    }

    // Misc
    /**
     * Returns a string representation of this node, which corresponds to the name.
     * @return the name
     */
    public String toString() {
        // Goes through getName() rather than the field, so a subclass overriding getName() also
        // changes this label; a null name yields null here.
        return getName();
    }

}
