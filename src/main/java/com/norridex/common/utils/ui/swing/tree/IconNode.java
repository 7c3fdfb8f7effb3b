package com.norridex.common.utils.ui.swing.tree;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

/**
 * Simple default-mutable-tree-node implementation offering also icon support for due node.
 */
public class IconNode extends DefaultMutableTreeNode {
    protected Icon icon;
    protected String iconName;

	/**
	 * A null argument resolves to the INodeContent constructor, the most specific overload.
	 */
	public IconNode() { this(null); }

	public IconNode(INodeContent userObject) {
		this(userObject, true, null);
		if(userObject != null) {
            userObject.setIconNode(this);
        }
	}
	private IconNode(Object userObject) { }

	private IconNode(Object userObject, boolean allowsChildren) { }

	/**
	 * New IconNode<br>
	 * The userObject gets this node set as its IconNode.
	 * @param userObject
	 * @param allowsChildren
	 * @param icon
	 */
	public IconNode(INodeContent userObject, boolean allowsChildren, Icon icon) {
		// Only INodeContent values reach the user object, through these constructors and
		// setUserObject, so getNodeContent can cast.
		super(userObject, allowsChildren);
	    this.icon = icon;
		if(userObject != null) {
			userObject.setIconNode(this);
		}
	}

	public void setIcon(Icon icon) { this.icon = icon; }
	public Icon getIcon() { return this.icon; }

	public INodeContent getNodeContent() { return ((this.getUserObject() != null) ? (INodeContent) this.getUserObject() : null); }
	public void setNodeContent(INodeContent nodeContent) { this.setUserObject(nodeContent); }

	/**
	 * A String renames the current node content, an INodeContent becomes the new user object.
	 * @param userObject Sets the user object for this node to userObject.
	 */
	@Override
	public void setUserObject(Object userObject) {
		// A String renames the existing content, so an edited label keeps the content object. Null
		// and other types are ignored.
		if ((userObject != null) && (userObject instanceof String)) {
			INodeContent iNodeContent = (INodeContent) this.getUserObject();
			if (iNodeContent != null) {
				iNodeContent.setName((String)userObject);
			}
		} else if ((userObject != null) && (userObject instanceof INodeContent)) {
			// Replacing the content also links the new content back to this node.
			super.setUserObject(userObject);
			((INodeContent)userObject).setIconNode(this);
		}
	}
	
	@Override
	public void insert(MutableTreeNode newChild, int childIndex) {
		// Children that are not IconNodes are dropped without notice, so the tree holds only
		// IconNodes.
		if (newChild instanceof IconNode) {
			super.insert(newChild, childIndex);
		}
	}
	
	@Override
	public void setParent(MutableTreeNode newParent) {
		// Null is allowed so that a node can be detached.
		if ((newParent == null) ||(newParent instanceof IconNode)) {
			super.setParent(newParent);
		}
	}
	
	@Override
	public void add(MutableTreeNode newChild) {
		if (newChild instanceof IconNode) {
			super.add(newChild);
		}
	}
}
