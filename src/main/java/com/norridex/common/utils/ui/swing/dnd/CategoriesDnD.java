/*
 * Turns a component into a drop target whose only supported flavor is cumulusCategoriesFlavor, so
 * the handler's category flag is true on every drop.
 */
package com.norridex.common.utils.ui.swing.dnd;

import java.awt.Component;
import java.awt.HeadlessException;
import java.awt.datatransfer.DataFlavor;
import java.util.HashSet;

public class CategoriesDnD extends ItemsDnD {
    public CategoriesDnD(Component component, final ItemDropHandler dropHandler) throws HeadlessException {
        super(component, new HashSet<DataFlavor>() {{
            this.add(cumulusCategoriesFlavor);}}, dropHandler);
    }
}
