/*
 * Turns a component into a drop target accepting only cumulusRecordsFlavor, so the handler always
 * receives false as its category flag.
 */
package com.norridex.common.utils.ui.swing.dnd;

import java.awt.Component;
import java.awt.HeadlessException;
import java.awt.datatransfer.DataFlavor;
import java.util.HashSet;

public class RecordsDnD extends ItemsDnD {
    public RecordsDnD(Component component, final ItemDropHandler dropHandler) throws HeadlessException {
        super(component, new HashSet<DataFlavor>() {{this.add(cumulusRecordsFlavor);}}, dropHandler);
    }
}
