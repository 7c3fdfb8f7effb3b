package com.norridex.cumulus.modules.ejpregistries.serverconsole;

import com.norridex.common.utils.exceptions.InvalidParameterException;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

/**
 * A tree node whose user object is always a ServerConsoleNodeContent and whose parent and children
 * are always ServerConsoleIconNodes.
 */
public class ServerConsoleIconNode extends DefaultMutableTreeNode {

    /**
     * The title of this node.
     */
    protected String iconName;

    /**
     * The icon for this node.
     */
    protected Icon icon;

    public ServerConsoleIconNode() {
        // null binds to the ServerConsoleNodeContent constructor, because it is more specific than
        // the private Object one.
        this(null);
    }
    
    public ServerConsoleIconNode(ServerConsoleNodeContent userObject) {
        this(userObject, true, null);
    }
    
    public ServerConsoleIconNode(ServerConsoleNodeContent userObject, boolean allowsChildren, Icon icon) {
        super(userObject, allowsChildren);
        this.icon = icon;
    }

    /**
     * Private, so that nodes are only built with a ServerConsoleNodeContent.
     */
    private ServerConsoleIconNode(Object userObject) {
    }

    /**
     * Private, so that nodes are only built with a ServerConsoleNodeContent.
     */
    private ServerConsoleIconNode(Object userObject, boolean allowsChildren) {
    }

    /**
     * Sets the icon for this node.
     */
    public void setIcon(Icon icon) {
        this.icon = icon;
    }

    /**
     * Returns the icon for this node.
     */
    public Icon getIcon() {
        return icon;
    }

    /**
     * Returns the node content of this node.
     * @return Returns the node content of this node.
     */
    public ServerConsoleNodeContent getNodeContent() {
        // The cast cannot fail through the shown setters and public constructors, because they
        // only store ServerConsoleNodeContent.
        return getUserObject()!=null ? (ServerConsoleNodeContent)getUserObject() : null;
    }
    
    /**
     * Sets the node content of this node.
     * @param nodeContent
     */
    public void setNodeContent(ServerConsoleNodeContent nodeContent) {
        setUserObject(nodeContent);
    }
    
    /**
     * Sets the userObject for this node to <code>userObject</code>.
     * If the specified userObject is a String, then it is set as the name
     * of the current node content.  If the current node content is
     * <code>null</code>, then this call has no effect.
     * If the specified userObject is of type ServerConsoleNodeContent, then
     * this method behaves just like the super method.
     * Any other userObject is ignored.
     */
    public void setUserObject(Object userObject) {
        // In Swing, DefaultTreeModel.valueForPathChanged passes an edited label in as a String.
        // Here that String renames the content instead of replacing it.
        if (userObject instanceof String) {
            ServerConsoleNodeContent iNodeContent = (ServerConsoleNodeContent)getUserObject();
            if (iNodeContent != null) {
                iNodeContent.setName((String)userObject);
            }
        } else if (userObject instanceof ServerConsoleNodeContent) {
            super.setUserObject(userObject);
        }
    }
    
    /**
     * Inserts <code>newChild</code> at <code>childIndex</code>
     * in the receiver's list of children.
     * <p>
     * If <code>newChild</code> is of type ServerConsoleIconNode, then this method
     * has the same effect as the super method.
     *
     * @param newChild the MutableTreeNode to insert as a child of this node
     * @param childIndex an int giving the index in the receiver's list
     *		  of children at which to insert <code>newChild</code>
     * @exception	InvalidParameterException if <code>newChild</code>
     *		  is not of type ServerConsoleIconNode (also if it is null)
     *	
     * @see #add
     * @see #getAllowsChildren
     *
     * @modifies this, newChild
     */
    public void insert(MutableTreeNode newChild, int childIndex) {
        // null fails this check too and throws.
        if (newChild instanceof ServerConsoleIconNode) {
            super.insert(newChild, childIndex);
        } else {
            throw new InvalidParameterException("Parameter newChild must be of type ServerConsoleIconNode");
        }
    }
    
    /**
     * Sets the receiver's parent to <code>newParent</code>.
     *
     * @exception InvalidParameterException if newParent is not null and not of type ServerConsoleIconNode
     */
    public void setParent(MutableTreeNode newParent) {
        // super.insert calls setParent on the child, so this check also guards parents assigned
        // while nodes are inserted.
        if (newParent == null || newParent instanceof ServerConsoleIconNode) {
            super.setParent(newParent);
        } else {
            throw new InvalidParameterException("Parameter newParent must be of type ServerConsoleIconNode");
        }
    }
    
    /**
     * Adds <code>child</code> to the receiver's children and sets the node's
     * parent to the receiver.
     * <p>
     * If <code>newChild</code> is of type ServerConsoleIconNode, then this method
     * has the same effect as the super method.
     *
     * @exception InvalidParameterException if newChild is not of type ServerConsoleIconNode
     */
    public void add(MutableTreeNode newChild) {
        // This repeats the type check in insert, which super.add delegates to. It makes the
        // rejection explicit before any child index is computed.
        if (newChild instanceof ServerConsoleIconNode) {
            super.add(newChild);
        } else {
            throw new InvalidParameterException("Parameter newChild must be of type ServerConsoleIconNode");
        }
    }
}
