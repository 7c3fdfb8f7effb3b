package com.norridex.common.utils.ui.swing.tables;

/**
 * Supplies column resize weights. DefaultTableModel provides none by default.
 */
public interface TableRenderingHints {

    public double[] getColumnsResizeWeight();

}
