/*
 * Shows a dialog where the user picks a date from a month grid, starting from a given date or,
 * when none is given, the current one. One Calendar, cal, holds the chosen date; the arrow labels,
 * the mouse wheel and the day buttons all change it, and every change ends by calling
 * drawMonthYearHeader and drawDays to refresh the month title and the grid from cal. The grid is a
 * fixed array of 49 buttons: the first row holds weekday names and the other six rows hold day
 * slots, hidden where the month has no day. getSelectedDate reads the result straight from cal.
 */
package com.norridex.common.utils.ui.swing.widgets.datechooser;

import com.norridex.common.utils.obj.Str;
import com.norridex.common.utils.ui.swing.dialogs.AbstractDialog;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.helper.LayoutHelper;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class DateChooser extends AbstractDialog implements ActionListener, MouseListener {

	/**
	 * Copies of cal's fields, refreshed after each change; drawDays compares dayofyear and year
	 * against each drawn day to find the one to highlight.
	 */
	private int year,month,day;
	private Calendar cal;
	private JLabel labelLeft;
	private JLabel labelLeftYear;
	private JLabel labelRight;
	private JLabel labelRightYear;
	private JLabel labelMonth;
	private JButton[] days = null;
	private int dayofyear;
	/**
	 * Default label colours, used to reset each day button that is not the selected one, since a
	 * button keeps the selection colour after the selection moves.
	 */
	private Color backgroundColor;
	private Color foregroundColor;
	private static final Color selectionBackgroundColor = Color.lightGray;
	private SimpleDateFormat monthYearFormatter=new SimpleDateFormat("MMMM yyyy");
	
	private JButton okButton;
	private JButton cancelButton;
	private String okLabel;
	private String cancelLabel;
	
	public DateChooser(JFrame parent, String title, String okLabel, String cancelLabel, Date d) {
		super(parent, true);
		initComponents(okLabel, cancelLabel, title, d);
		installDefaultClosingActions();
	}

	public DateChooser(JDialog parent, String title, String okLabel, String cancelLabel, Date d) {
		super(parent, true);
		initComponents(okLabel, cancelLabel, title, d);
		installDefaultClosingActions();
	}

	/**
	 * The labels are stored before initComponents() runs because createOkButton and
	 * createCancelButton read them. cal keeps the time of day of d, or of now, so getSelectedDate
	 * returns that time on the chosen day.
	 */
	private void initComponents(String okLabel, String cancelLabel, String title, Date d) {
		this.okLabel = okLabel;
		this.cancelLabel = cancelLabel;
		setTitle(title);
		Date now = new Date();
		cal = Calendar.getInstance();
		cal.setTime(now);
		if (d == null) {
			year = cal.get(Calendar.YEAR);
			month = cal.get(Calendar.MONTH);
			day = cal.get(Calendar.DAY_OF_MONTH);
			dayofyear = cal.get(Calendar.DAY_OF_YEAR);
		} else {
			cal.setTime(d);
			year = cal.get(Calendar.YEAR);
			month = cal.get(Calendar.MONTH);
			day = cal.get(Calendar.DAY_OF_MONTH);
			dayofyear = cal.get(Calendar.DAY_OF_YEAR);
		}
		initResources();
		// Builds the 49 buttons. It must come before drawMonthYearHeader and drawDays, which write
		// into labelMonth and the days array.
		initComponents();

		drawMonthYearHeader();
		drawDays();
	}

	protected void initResources() {
		JLabel test = new JLabel();
		backgroundColor = test.getBackground();
		foregroundColor = test.getForeground();
	}
		
	protected void initComponents() {
		
		JPanel monthYearChooser = createMonthYearChooser();
		JPanel days = createDayPanel();
		// Must run after createDayPanel, because it writes the weekday names into the first seven
		// buttons of the days array that call creates.
		createDayNamesPanel();

		Container contentPane = getContentPane();
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		contentPane.setLayout(gbl);

		int y = 0;
		LayoutHelper.setGridBagConstraintsAndAdd(contentPane, monthYearChooser, gbl, gbc, new Insets(5, 5, 5, 5), 0, y++, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 1, 0);
		LayoutHelper.setGridBagConstraintsAndAdd(contentPane, days, gbl, gbc, new Insets(0, 5, 0, 5), 0, y++, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.CENTER, 1, 1);

		createOkButton();
		createCancelButton();
		JPanel buttons = ComponentHelper.createButtonGroup(new JButton[] {okButton, cancelButton});
		ComponentHelper.setMinimumCommonButtonWidth(buttons);
		LayoutHelper.setGridBagConstraintsAndAdd(contentPane, buttons, gbl, gbc, new Insets(5, 5, 5, 5), 0, y++, 1, 1, GridBagConstraints.NONE, GridBagConstraints.EAST, 1, 0);
	}

	private void createDayNamesPanel() {
		// Header order starts at the locale's first weekday. getShortWeekdays is indexed by the
		// Calendar constants, 1 for Sunday to 7 for Saturday, so day walks that range and wraps
		// from 7 back to 1. For example, starting at 2 (Monday) gives 2,3,4,5,6,7,1, and Sunday,
		// which is 1, is shown in bold.
		int firstDayOfWeek = cal.getFirstDayOfWeek();
		DateFormatSymbols dateFormatSymbols = new DateFormatSymbols();
		String[] dayNames = dateFormatSymbols.getShortWeekdays();

		int day = firstDayOfWeek;
		for (int i = 0; i < 7; i++) {
			if (day == 1) {
				days[i].setText("<html><b>" + dayNames[day] + "</b></html>");
			} else {
				days[i].setText(dayNames[day]);
			}
			if (day < 7) {
				day++;
			} else {
				day -= 6;
			}
		}

	}

	private void drawDays() {
		
		// Works on a clone so that moving to the first of the month and stepping through its days
		// leaves cal, the selected date, untouched.
		Calendar tmpCalendar = (Calendar) cal.clone();
		
		int firstDayOfWeek = tmpCalendar.getFirstDayOfWeek();
		tmpCalendar.set(Calendar.DAY_OF_MONTH, 1);
		
		// firstDay is the number of blank slots before day 1. For example, if the week starts
		// Monday (2) and the 1st is a Wednesday (4), it is 2, so slots 7 and 8 are hidden and day
		// 1 goes to index 9. If the week starts Monday and the 1st is a Sunday (1), -1 becomes 6.
		int firstDay = tmpCalendar.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek;
		if (firstDay < 0) {
			firstDay += 7;
		}

		// The first day of the next month is the bound for the loop below. The clone is then moved
		// back, so it again points to the 1st of the current month.
		tmpCalendar.add(Calendar.MONTH, 1);
		Date firstDayInNextMonth = tmpCalendar.getTime();
		tmpCalendar.add(Calendar.MONTH, -1);

		int i;

		for (i = 7; i < firstDay + 7; i++) {
			days[i].setVisible(false);
			days[i].setText("");
			days[i].setActionCommand("");
		}

		Date day = tmpCalendar.getTime();
		int n = 0;

		// Each button's action command is its day number, which actionPerformed reads back. With
		// at most 6 leading blanks plus 31 days, the highest index used is 43, which is within the
		// 49 buttons.
		while (day.before(firstDayInNextMonth)) {
			days[i + n].setActionCommand(String.valueOf(n + 1));
			days[i + n].setVisible(true);
			if (tmpCalendar.get(Calendar.DAY_OF_YEAR) == this.dayofyear && tmpCalendar.get(Calendar.YEAR) == this.year) {
				days[i + n].setText("<html><b>" + Integer.toString(n + 1) + "</b></html>");
				days[i + n].setBackground(selectionBackgroundColor);
			} else {
				days[i + n].setText(Integer.toString(n + 1));
				days[i + n].setForeground(this.foregroundColor);
				days[i + n].setBackground(this.backgroundColor);
			}
			if ((n + 1) == this.day) {
			}
			n++;

			tmpCalendar.add(Calendar.DAY_OF_MONTH, 1);
			day = tmpCalendar.getTime();
		}

		// Hides the slots after the last day, so that no slot left over from a longer month stays
		// visible.
		for (int k = n + i; k < 49; k++) {
			days[k].setVisible(false);
			days[k].setActionCommand("");
			days[k].setText("");
		}

	}

	private JPanel createDayPanel() {
		int index, x, y;

		// Zero rows with seven columns lets GridLayout fill in rows of seven as the 49 buttons are
		// added.
		JPanel dayPanel = new JPanel(new GridLayout(0, 7));
		days = new JButton[49];

		for (y = 0; y < 7; y++) {
			for (x = 0; x < 7; x++) {
				index = x + 7 * y;
				// Row 0 buttons are weekday headers. They get no ActionListener and refuse focus
				// traversal, so keyboard focus moves only among the day buttons.
				if (y == 0) {
					// day name header
					days[index] = new JButton() {
						public boolean isFocusTraversable() {
							return false;
						}
					};
				} else {
					// day buttons
					days[index] = new JButton("");
					days[index].addActionListener(this);
				}
				days[index].setHorizontalAlignment(SwingConstants.RIGHT);
				days[index].setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 3));
				days[index].setFocusPainted(false);
				days[index].setBorderPainted(false);
				dayPanel.add(days[index]);
			}
		}
		return dayPanel;
	}

	private JPanel createMonthYearChooser() {
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints(); 
		JPanel wahl = new JPanel(gbl);

		labelLeft = new JLabel("<");
		labelLeft.addMouseListener(this);
		LayoutHelper.setGridBagConstraintsAndAdd(wahl, labelLeft, gbl, gbc, new Insets(3, 8, 3, 2), 0, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.CENTER, 0, 0);
		
		labelLeftYear = new JLabel("<<");
		labelLeftYear.addMouseListener(this);
		LayoutHelper.setGridBagConstraintsAndAdd(wahl, labelLeftYear, gbl, gbc, new Insets(3, 2, 3, 5), 1, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.CENTER, 0, 0);
		
		labelMonth = new JLabel();
		labelMonth.setHorizontalAlignment(SwingConstants.CENTER);
		labelMonth.addMouseListener(this);
		// the mouse wheel over the month label changes the month
		labelMonth.addMouseWheelListener(new MouseWheelListener() {
			public void mouseWheelMoved(MouseWheelEvent e) {
				// A positive rotation moves to the next month; any other rotation, including zero,
				// moves to the previous month.
				if (e.getWheelRotation() > 0) {
					moveMonth(1);
				} else {
					moveMonth(-1);
				}
			}
		});
		LayoutHelper.setGridBagConstraintsAndAdd(wahl, labelMonth, gbl, gbc, new Insets(3, 5, 3, 5), 2, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 1, 0);

		labelRightYear = new JLabel(">>");
		labelRightYear.addMouseListener(this);
		LayoutHelper.setGridBagConstraintsAndAdd(wahl, labelRightYear, gbl, gbc, new Insets(3, 5, 3, 2), 3, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.CENTER, 0, 0);
		
		labelRight = new JLabel(">");
		labelRight.addMouseListener(this);
		LayoutHelper.setGridBagConstraintsAndAdd(wahl, labelRight, gbl, gbc, new Insets(3, 2, 3, 8), 4, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.CENTER, 0, 0);
		
		wahl.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.black));
		return wahl;
	}

	private void drawMonthYearHeader() {
		this.labelMonth.setText("<html><b>" + monthYearFormatter.format(cal.getTime()) + "</b></html>");
		// The dialog is packed only when its current width is below its preferred width. It
		// therefore grows for a longer month name but never shrinks.
		Dimension is = this.getSize();
		Dimension would = this.getPreferredSize();
		if (is.getWidth() < would.getWidth())
			pack();
	}
	protected void createOkButton() {
		okButton = new JButton(EXECUTE_ENTER_ACTION);
		okButton.setText(okLabel);
		// Being the root pane's default button lets Enter press OK from anywhere in the dialog.
		getRootPane().setDefaultButton(okButton);
	}
	protected void createCancelButton() {
		cancelButton = new JButton(EXECUTE_ESCAPE_ACTION);
		cancelButton.setText(cancelLabel);
	}

	
	public void setDay(int d) {
		// d is clamped to the range 1 to the month's length. The length is found by going to the
		// 1st, adding a month and stepping back a day. For example, in April d=31 goes to May 1,
		// then April 30, so d becomes 30.
		if (d<1)
			d = 1;
		
		Calendar tmpCalendar = (Calendar) cal.clone();
		tmpCalendar.set(Calendar.DAY_OF_MONTH, 1);
		tmpCalendar.add(Calendar.MONTH, 1);
		tmpCalendar.add(Calendar.DAY_OF_MONTH, -1);
		int maxDaysInMonth = tmpCalendar.get(Calendar.DAY_OF_MONTH);
		if (d>maxDaysInMonth)
			d=maxDaysInMonth;
		
		cal.set(Calendar.DAY_OF_MONTH, d);
		this.dayofyear = cal.get(Calendar.DAY_OF_YEAR);
		this.day = cal.get(Calendar.DAY_OF_MONTH);
		this.drawDays();
	}
	
	public void moveMonth(int move) {
		// Calendar.add keeps the day of month in range for the new month. For example, January 31
		// plus one month gives the last day of February, so day and dayofyear are read back from
		// cal rather than kept.
		cal.add(Calendar.MONTH, move);
		
		this.year = cal.get(Calendar.YEAR);
		this.month = cal.get(Calendar.MONTH);
		this.dayofyear = cal.get(Calendar.DAY_OF_YEAR);
		this.day = cal.get(Calendar.DAY_OF_MONTH);
		
		drawMonthYearHeader();
		drawDays();
	}
	
	public void moveYear(int move) {
		cal.add(Calendar.YEAR, move);
		
		this.year = cal.get(Calendar.YEAR);
		this.month = cal.get(Calendar.MONTH);
		this.dayofyear = cal.get(Calendar.DAY_OF_YEAR);
		this.day = cal.get(Calendar.DAY_OF_MONTH);
		
		drawMonthYearHeader();
		drawDays();
	}
	
	
	/**
	 * Only day buttons call this; their action command holds the day number set by drawDays. Slots
	 * with no day carry an empty command, which is skipped before parsing.
	 */
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		if (!Str.isEmpty(cmd)) {
			try {
				int day = Integer.parseInt(cmd);
				setDay(day);
			} catch (NumberFormatException e1) {
			}
		}
	}

	public void mouseClicked(MouseEvent e) {
		// A right button click, as reported by ComponentHelper.isRightMouseButton, takes a larger
		// step. On < and > it moves a year instead of a month, and on << and >> it moves ten years
		// instead of one.
		if (e.getSource() == labelRight) {
			if (ComponentHelper.isRightMouseButton(e)) {
				moveYear(1);
			} else {
				moveMonth(1);
			}
		} else if (e.getSource() == labelLeft ) {
			if (ComponentHelper.isRightMouseButton(e)) {
				moveYear(-1);
			} else {
				moveMonth(-1);
			}
		} else if (e.getSource() == labelRightYear ) {
			if (ComponentHelper.isRightMouseButton(e)) {
				moveYear(10);
			} else {
				moveYear(1);
			}
		} else if (e.getSource() == labelLeftYear ) {
			if (ComponentHelper.isRightMouseButton(e)) {
				moveYear(-10);
			} else {
				moveYear(-1);
			}
		}
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	/**
	 * @see java.awt.event.MouseListener#mouseEntered(MouseEvent)
	 */
	public void mouseEntered(MouseEvent e) {
	}

	/**
	 * @see java.awt.event.MouseListener#mouseExited(MouseEvent)
	 */
	public void mouseExited(MouseEvent e) {
	}

	/**
	 * Returns cal as it is at the time of the call, whichever button later closes the dialog.
	 */
	public Date getSelectedDate() {
		return cal.getTime();
	}
}
