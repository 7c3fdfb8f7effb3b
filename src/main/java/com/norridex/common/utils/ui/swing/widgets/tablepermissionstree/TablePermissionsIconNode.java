package com.norridex.common.utils.ui.swing.widgets.tablepermissionstree;

/**
 * The node of a table name in a permissions tree; its permissions are its children.
 */
public class TablePermissionsIconNode extends BasePermissionsIconNode {

}
