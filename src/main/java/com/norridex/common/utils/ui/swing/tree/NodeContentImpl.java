package com.norridex.common.utils.ui.swing.tree;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DragSourceDropEvent;

import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * default implementation of INodeContent
 * just use it or extend it to implement other (better) features
 */
public class NodeContentImpl implements INodeContent {
    /**
     * May stay null; toString then returns null.
     */
    protected String name = null;
    protected IconNode iconNode;

    /**
     * All support queries return false and all getters return null, so the node has no panel,
     * menu, editing or drag and drop until a subclass adds them.
     */
    public NodeContentImpl(final String name) {
		super();
        this.name = name;
	}

    public String getName() {
		return name;
	}

    public void setName(String name) {
		this.name = name;
	}

    public JPanel getJPanel() {
		return null;
	}

    /** @return null */
	public JPopupMenu getJPopupMenu() {
		return null;
	}

    /** @return false */
    public boolean supportsJPopupMenu() {
        return false;
    }

    /** @return false */
	public boolean supportsJPanel() {
		return false;
	}

	/** @return false */
	public boolean supportsDragAndDrop() {
		return false;
	}

    /** @return null */
	public Object getDnDObject() {
		return null;
	}

    /** @return null */
	public DataFlavor[] getDnDFlavors() {
		return null;
	}

	public void dragDropEnd(DragSourceDropEvent event) {
	}

    /** @return false */
	public boolean supportsDnDropFor(DataFlavor[] currentDataFlavors, int dropAction) {
		return false;
	}
	
	/**
	 * Let node handle drop data
     */
	public void handleDrop(Transferable transferable) throws Exception {
	}

	/**
	 * Set by IconNode whenever this content becomes a node's user object.
	 */
	public void setIconNode(IconNode iconNode) {
		this.iconNode = iconNode;
	}
	
	/** @return false */
    public boolean isEditable() {
		return false;
	}

	/** @return false */
	public boolean handleEditResult() {
		return false;
	}

	/** @return the name */
	public String toString() {
		// The tree shows this as the node label.
		return getName();
	}
	
	/** @return null */
    public Action[] getActions() 
	{
		return null;
	}

	public Action[] getRemoveActions() 
	{
		return null;
	}
}
