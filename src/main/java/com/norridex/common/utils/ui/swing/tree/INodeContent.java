package com.norridex.common.utils.ui.swing.tree;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DragSourceDropEvent;

import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * Content of an IconNode in a tree
 */
public interface INodeContent {
	/**
	 * Used as the node label through toString in the default tree renderer.
	 */
	public String getName();
	/**
	 * Called by IconNode when a String is set as the user object, for example the value from a
	 * finished tree edit.
	 */
	public void setName(final String newName);
	
	/** panel to use for that node */
	public JPanel getJPanel();
		
	/** menu for tree that is associated with that node */
	public JPopupMenu getJPopupMenu();
	
	/** Is getJPopup set? */
	public boolean supportsJPopupMenu();

	/** Is JPanel set? */
	public boolean supportsJPanel();

	/**
	 * @return true if element supports drag & drop
	 * false if no
	 */
	public boolean supportsDragAndDrop();

	/**
	 * @return true if element supports editing
	 * false if no
	 */
	public boolean isEditable();

	/**
	 * Should be called, that class is able to take data from editing
	 * and store at right place
	 * @return true if all was ok
	 */
	public boolean handleEditResult();
	
	/**
	 * @return Action[] use in Popup of Node
	 */
	public Action[] getActions();

	/**
	 * @return Action[] use in Popup of Node
	 */
	public Action[] getRemoveActions();
	
	/**
	 * @return Object Content of that Node
	 */
	public Object getDnDObject();

	/**
	 * @return DataFlavor Flavours to use that Node in DnD-operations
	 */
	public DataFlavor[] getDnDFlavors();

	public void dragDropEnd(DragSourceDropEvent event);
	
	/**
	 * DnDropTargetListener is called -> can object handle drop?
	 * @param currentDataFlavors
	 * @param dropAction
	 */
	public boolean  supportsDnDropFor(DataFlavor[] currentDataFlavors, int dropAction);
	
	/**
	 * Let node handle drop data
	 * @param transferable
	 */
	public void handleDrop(Transferable transferable) throws Exception;
	
    /**
     * Relate this content to the IconNode holding it
     * @param iconNode
     */
    public void setIconNode(IconNode iconNode);
    
	/**
	 * A JTree shows this text for the node unless a custom renderer is used.
	 */
	public String toString();
}
