/*
 * Default node content for the server console tree that holds only a mutable name. Every other
 * capability is reported as absent: titles, icons, panels, menus and drag flavors are null, the
 * action list is empty, each supports flag is false, and drop handlers do nothing. Subclasses
 * override just the capabilities they provide.
 */
package com.norridex.cumulus.modules.ejpregistries.serverconsole;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DragSourceDropEvent;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public class DefaultServerConsoleNodeContent implements
        ServerConsoleNodeContent {

    protected String name = null;
    
    public DefaultServerConsoleNodeContent(String name) {
        this.name = name;
    }
    
    public String getName() {
        return this.name;
    }

    
    public void setName(String name) {
        this.name = name;
    }
    
    public String getPanelTitle() {
        return null;
    }

    public String getPanelDescription() {
        return null;
    }

    public Icon getPanelIcon() {
        return null;
    }

    /**
     * A new empty array rather than null, so callers can loop over actions without a null check.
     */
    public Action[] getActions() {
        return new Action[0];
    }

    public JPanel getJPanel() {
        return null;
    }

    public JPopupMenu getJPopupMenu() {
        return null;
    }

    public boolean supportsJPopupMenu() {
        return false;
    }

    public boolean supportsJPanel() {
        return false;
    }

    public boolean supportsDragAndDrop() {
        return false;
    }

    public Object getDnDObject() {
        return null;
    }

    /**
     * Returns null rather than an empty array, unlike getActions.
     */
    public DataFlavor[] getDnDFlavors() {
        return null;
    }

    public void dragDropEnd(DragSourceDropEvent dsde) {
    }

    public boolean supportsDnDropFor(DataFlavor[] flavors, int appReturnCode) {
        return false;
    }

    public void handleDrop(Transferable transferable) throws Exception {
    }

    /**
     * The node's display text is the name, which may be null when it was built or set with null.
     */
    public String toString() {
        return getName();
    }

}
