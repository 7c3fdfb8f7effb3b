package com.norridex.cumulus.modules.ejpregistries.serverconsole;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DragSourceDropEvent;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * Interface for the content of a server console tree node.
 */
public interface ServerConsoleNodeContent {

    // Getter and Setter
    /**
     * Returns the name of this <code>ServerConsoleNodeContent</code>.
     * @return the name
     */
    public String getName();

    /**
     * Sets the name of this <code>ServerConsoleNodeContent</code>.
     * @param s the name
     */
    public void setName(String s);

    // JPanel display methods
    /**
     * Whether this node can be represented by a JPanel.
     * @return whether this node can be represented by a JPanel.
     */
    public boolean supportsJPanel();

    /**
     * Returns the JPanel for this node.
     * @return the JPanel for this node
     */
    public JPanel getJPanel();

    /**
     * Returns the panel title for the JPanel for this node.
     * @return the panel title for the JPanel for this node
     */
    public String getPanelTitle();

    /**
     * Returns a descriptive text regarding the JPanel for this node.
     * @return a descriptive text regarding the JPanel for this node
     */
    public String getPanelDescription();

    /**
     * Returns the panel icon for the JPanel for this node.
     * @return the panel icon for the JPanel for this node
     */
    public Icon getPanelIcon();

    // JPopupMenu display methods
    /**
     * Whether this node can be represented by a JPopupMenu.
     * @return whether this node can be represented by a JPopupMenu.
     */
    public boolean supportsJPopupMenu();

    /**
     * Returns the JPopupMenu for this node.
     * @return the JPopupMenu for this node
     */
    public JPopupMenu getJPopupMenu();

    /**
     * Returns an array of actions to build a JPopupMenu from.
     * @return an array of actions to build a JPopupMenu from
     */
    public Action[] getActions();

    // DnD specific methods
    /**
     * Whether this node supports Drag&Drop operations.
     * @return whether this node supports Drag&Drop operations
     */
    public boolean supportsDragAndDrop();

    /**
     * Returns the object to be represented for Drag&Drop operations.
     * @return the object to be represented for Drag&Drop operations
     */
    public Object getDnDObject();

    /**
     * Returns the currently supported DataFlavors for Drag&Drop operations.
     * @return the currently supported DataFlavors for Drag&Drop operations
     */
    public DataFlavor[] getDnDFlavors();

    /**
     * Performs some post drop operations if this server console node content instance is the drag source.
     * @param dsde the drag source event
     */
    public void dragDropEnd(DragSourceDropEvent dsde);

    /**
     * Checks if this server console node supports a drop for the specified DataFlavors.
     * @param flavors the DataFlavor array
     * @param action the action to be performed
     * @return whether this server console node supports the drop for the specified DataFlavor array
     */
    public boolean supportsDnDropFor(DataFlavor[] flavors, int action);

    /**
     * Performs some post Drop operation if this server console node content instance is the drop target.
     * @param transferable the transferable
     * @exception Exception in case of an error handling the drop
     */
    public void handleDrop(Transferable transferable) throws Exception;

    // Misc
    /**
     * Returns a string representation of this ServerConsoleNodeContent.
     * @return a string representation of this ServerConsoleNodeContent
     */
    public String toString();

}
