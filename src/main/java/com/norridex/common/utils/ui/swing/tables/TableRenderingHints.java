package com.norridex.common.utils.ui.swing.tables;

/**
 * Supplies column resize weights and the renderers and editors of named columns. DefaultTableModel
 * provides none by default.
 */
public interface TableRenderingHints {

    public double[] getColumnsResizeWeight();

    public TableRendererEditor[] getTableRendererEditors();

}
