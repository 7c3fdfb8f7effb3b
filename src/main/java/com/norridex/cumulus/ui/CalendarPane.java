package com.norridex.cumulus.ui;

import com.norridex.cumulus.GUID;

/**
 * Calendar showing either a month or a year at a time
 *
 */
public class CalendarPane extends Pane {

	/**
	 * Mode toggles whether month or year view is used
	 */
	public enum Mode {
		/** month view */
		MONTH,
		/** year view */
		YEAR,
	}

	CalendarPane(int iThis, GUID iid) {
		super(iThis, iid);
	}

	/**
	 * 
	 * @return Whether month or year view is used
	 */
	public Mode getMode() {
		// The native flag is true for year view.
		return getMode1() ? Mode.YEAR : Mode.MONTH;
	}
	private native boolean getMode1();
	
	public void setMode(Mode mode) {
		// Any value other than YEAR, including null, selects month view.
		setMode1(mode == Mode.YEAR);
	}
	private native void setMode1(boolean isYearView);
	
	/**
	 * 
	 * @return The currently displayed month as an integer in the range [0, 11] 
	 * where January is 0.
	 */
	public int getMonth() {
		// The native month is 1-based. For example, native 1 (January) becomes 0.
		return getMonth1() - 1;
	}
	private native int getMonth1();

	/**
	 * 
	 * @return The currently displayed year
	 */
	public int getYear() {
		return getYear1();
	}
	private native int getYear1();

}
