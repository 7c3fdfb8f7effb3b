/*
 * Star rating slider that runs from zero to the star count and is painted by ImageSliderUI.
 */
package com.norridex.common.utils.ui.swing.widgets.rating;

import javax.swing.JSlider;

public class Rating extends JSlider {

	public Rating() {
		this(5,0);
	}
	public Rating(int stars, int value) {
		super(0,stars,value);
		setUI(new ImageSliderUI());
	}
}
