package com.norridex.common.utils.ui.swing.renderers;

import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.widgets.EnhancedLabel;
import com.norridex.cumulus.prefs.RecordField;

import java.awt.Color;
import java.awt.Component;
import java.text.NumberFormat;

import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Number renderer for display in JList or JTable
 *
 */
public class NumberRenderer extends EnhancedLabel implements ListCellRenderer, TableCellRenderer {
	
	/**
	 * Defines the number type used inside the renderer.
	 */
	public enum Mode {
		/**
		 * The mode alone picks the conversion applied to any Number, whatever its actual type.
		 */
		INTEGER, LONG, DOUBLE, FLOAT
	};
	
	/**
	 * DOUBLE format (warning, has thousand separator).
	 */
	private static NumberFormat DOUBLE_FORMAT = NumberFormat.getNumberInstance();

	/**
	 * Mode used by this number renderer.
	 */
	private Mode mode;
	/**
	 * Color used when number is selected in the widget using this renderer.
	 */
	private Color selectedColor = null;


	/**
	 * Constructor that builds the renderer with given mode.
	 *
	 * @param mode, the numerical mode to use inside the renderer.
	 */
	public NumberRenderer(Mode mode) {
		super();
		// mode must not be null. A switch on a null enum throws NullPointerException as soon as a
		// Number is rendered.
		this.mode = mode;
		setOpaque(true);
	}

	/**
	 * Constructor that builds the renderer with given mode and fieldLayout.
	 * 
	 * @param fieldLayout, the field layout defining the foreback color, font family and font size for the renderer.
	 * @param mode, the numerical mode to use inside the renderer.
	 */
	public NumberRenderer(Mode mode, RecordField fieldLayout) {
		super();
		this.mode = mode;
		ComponentHelper.applyFontOptions(fieldLayout, this);
		setOpaque(true);
		selectedColor = new Color(fieldLayout.getFont().getColor());
		setText("DummyStringForCorrectHeightSizing");
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		// A non-Number value, including null, renders as blank text.
		if (value instanceof Number) {
			switch (this.mode) {
				case DOUBLE:
					// The list uses the default-locale format with grouping and at most three
					// fraction digits, e.g. 1234.5678 shows as "1,234.568" in an English locale.
					setText(DOUBLE_FORMAT.format(((Number) value).doubleValue()));
					break;
				case FLOAT:
					setText(Float.toString(((Number) value).floatValue()));
					break;
				case INTEGER:
					// intValue truncates and wraps, e.g. 3.9 shows as "3" and 5000000000L shows as
					// "705032704".
					setText(Integer.toString(((Number) value).intValue()));
					break;
				case LONG:
					setText(Long.toString(((Number) value).longValue()));
					break;
			}
		} else {
			setText("");
		}
		setForeground(isSelected ? list.getSelectionForeground() : selectedColor != null ? selectedColor : list.getForeground());
		setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());

		return this;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		if (value instanceof Number) {
			switch (this.mode) {
				case DOUBLE:
					// The table uses Double.toString, without grouping or rounding, e.g. 1234.5678
					// shows as "1234.5678".
					setText(Double.toString(((Number) value).doubleValue()));
					break;
				case FLOAT:
					setText(Float.toString(((Number) value).floatValue()));
					break;
				case INTEGER:
					setText(Integer.toString(((Number) value).intValue()));
					break;
				case LONG:
					setText(Long.toString(((Number) value).longValue()));
					break;
			}
		} else {
			setText("");
		}
		setForeground(isSelected ? table.getSelectionForeground() : selectedColor != null ? selectedColor : table.getForeground());
		setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		// Need to adjust row height to make sure we are showing the full string, not cropped.
		int heightWanted = (int) getPreferredSize().getHeight();
		// Rows only grow to fit. A shorter preferred height never lowers a row.
		if (heightWanted > table.getRowHeight(row)) {
			table.setRowHeight(row, heightWanted);
		}
		ComponentHelper.setTableRendererBorder(this, isSelected, hasFocus);
		return this;
	}	
}
