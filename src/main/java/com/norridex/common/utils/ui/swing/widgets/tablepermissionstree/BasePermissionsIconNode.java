/*
 * Empty subclass of IconNode that the permission tree node classes extend.
 */
package com.norridex.common.utils.ui.swing.widgets.tablepermissionstree;

import com.norridex.common.utils.ui.swing.tree.IconNode;

public class BasePermissionsIconNode  extends IconNode{

}
