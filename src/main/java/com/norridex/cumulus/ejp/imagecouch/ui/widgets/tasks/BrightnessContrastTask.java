/*
 * Builds a tool panel that adjusts the image on an ImageCouch canvas by brightness/contrast, gamma
 * or per-channel color factors, and renders the result either as a live preview or permanently.
 * getPanel captures the canvas and its source pixmap, builds one sub-panel per mode and shows only
 * the one picked in the combo box. The mode index 0, 1 or 2 is passed through UpdateView into
 * updatePreview. While live preview is on, value changes queue at most one UpdateView at a time on
 * the event thread, and it waits for slider drags to end before starting a background render. All
 * rendering goes through the synchronized updatePreview, so previews and the final apply never
 * overlap.
 */
package com.norridex.cumulus.ejp.imagecouch.ui.widgets.tasks;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.widgets.LabeledSlider;
import com.norridex.cumulus.ejp.imagecouch.ui.ImageCouch;
import com.norridex.cumulus.ejp.imagecouch.ui.widgets.ImagingPixmapCanvas;
import com.norridex.cumulus.utils.ImagingPixmap;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;

/**
 * Implements Task by supplying its controls through getPanel and resetting the canvas source
 * through unload.
 */
public class BrightnessContrastTask implements Task
{
	/**
	 * Every label and button text is looked up in the "imagecouch" bundle through this class's
	 * loader, and all instances share this helper.
	 */
	private static final BundleHelper bundleHelper = BundleHelper.getInstance(BrightnessContrastTask.class.getClassLoader(), "imagecouch");
	private ImageCouch imageCouch;
	private LabeledSlider[] colorSliders;
	private LabeledSlider brightnessSlider;
	private LabeledSlider contrastSlider;
	private JCheckBox preserveColorsBC;
	private LabeledSlider gammaSlider;
	private JCheckBox preserveColorsGamma;
	/**
	 * Source pixmap taken from the canvas in getPanel. Previews draw from it into the canvas
	 * display image, while apply changes it in place and hands it back to the canvas.
	 */
	private ImagingPixmap imagingPixmap;
	private ImagingPixmapCanvas imageCanvas;
	private JCheckBox livePreview;
	
	/**
	 * Pending UpdateView queued on the event thread, or null when none is waiting. Listeners queue
	 * a new one only when this is null, so a burst of value changes collapses into one render
	 * request.
	 */
	private UpdateView updateView = null;
	
	public JPanel getPanel(final ImageCouch imageCouch)
	{
		// Canvas and pixmap are captured once per getPanel call, so unload and every later render
		// work on the pixmap that was on the canvas when the panel was built.
		this.imageCouch = imageCouch;
		
		this.imageCanvas = imageCouch.getCanvasContainer().getImageCanvas();
		this.imagingPixmap = imageCanvas.getSourceImage();
		
		// create the main panel
		JPanel cropPanel = new JPanel(new GridBagLayout());
		
		// create the panels
		int row = 0;
		// Item order fixes the mode indices used throughout: 0 brightness/contrast, 1 gamma, 2
		// colors.
		final JComboBox modeChooser = new JComboBox(new Object[] { bundleHelper.getStringFromBundle("imagecouch.actions.brightness.mode.brightness"),
				bundleHelper.getStringFromBundle("imagecouch.actions.brightness.mode.gamma"),
				bundleHelper.getStringFromBundle("imagecouch.actions.brightness.mode.colors"),});
		// A combo box built with items already selects the first one, so clearing the selection
		// here makes the later setSelectedIndex(0) a real change. The listener then fires once and
		// hides the gamma and colors panels; without this, all three panels would start visible.
		modeChooser.setSelectedIndex(-1);
		cropPanel.add(modeChooser, new GridBagConstraints(0, row++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 0), 0, 0));

		final JPanel brightnessContrastPanel = createBrightnessContrastPanel();
		final JPanel gammaPanel = createGammaPanel();
		// The colors panel needs the pixmap because its slider count depends on the pixmap's color
		// space.
		final JPanel colorsPanel = createColorsPanel(imagingPixmap);
		
		cropPanel.add(brightnessContrastPanel, new GridBagConstraints(0, row++, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		cropPanel.add(gammaPanel, new GridBagConstraints(0, row++, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		cropPanel.add(colorsPanel, new GridBagConstraints(0, row++, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		
		modeChooser.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {

				// A switch also fires DESELECTED for the old item; acting only on SELECTED renders
				// once per switch.
				if (e.getStateChange() == ItemEvent.SELECTED) {
					final int index = modeChooser.getSelectedIndex();

					brightnessContrastPanel.setVisible(index == 0);
					gammaPanel.setVisible(index == 1);
					colorsPanel.setVisible(index == 2);

					// livePreview is still null during the setSelectedIndex(0) call below, because
					// the checkbox is built after it; the null check keeps that first event from
					// failing.
					if (livePreview != null && livePreview.isSelected()) {
						// The render runs on its own thread so the event thread stays free;
						// updatePreview posts its UI changes back with invokeLater.
						new Thread(new Runnable() {
							public void run() {
								updatePreview(index, true);
							}
						}).start();
					}
				}
			}
		});
		// Fires the listener above, which leaves only the brightness/contrast panel visible.
		modeChooser.setSelectedIndex(0);
		
		livePreview = new JCheckBox(bundleHelper.getStringFromBundle("imagecouch.actions.brightness.livepreview"));
		livePreview.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				// Turning preview on renders the current mode at once; turning it off calls unload
				// to give the canvas the pixmap captured in getPanel.
				if (livePreview.isSelected())
				{
					new Thread(new Runnable() {
						public void run() {
							updatePreview(modeChooser.getSelectedIndex(), true);
						}
					}).start();
				}
				else
				{
					unload(imageCouch);
				}
			}
		});
		cropPanel.add(livePreview, new GridBagConstraints(0, row++, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		
		// create the buttons
		JButton applyButton = new JButton(bundleHelper.getStringFromBundle("imagecouch.generic.apply"));
		applyButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Runs on the event thread and, since updatePreview is synchronized, waits for any
				// preview render in progress. Passing false changes imagingPixmap itself rather
				// than only the display image.
				updatePreview(modeChooser.getSelectedIndex(), false);
				imageCouch.setToolCompleted(ImageCouch.ImageState.CHANGED);
			}
		});
		JButton cancelButton = new JButton(bundleHelper.getStringFromBundle("imagecouch.generic.cancel"));
		cancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Cancel leaves imagingPixmap unchanged and reports DONT_KNOW rather than CHANGED.
				imageCouch.setToolCompleted(ImageCouch.ImageState.DONT_KNOW);
			}
		});
		
		JPanel buttons = ComponentHelper.createButtonGroup(new JButton[] { applyButton, cancelButton });
		cropPanel.add(buttons, new GridBagConstraints(0, row++, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));
		// Glue spanning two columns with horizontal fill takes up spare width below the buttons.
		cropPanel.add(Box.createHorizontalGlue(), new GridBagConstraints(0, row++, 2, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 0), 0, 0));
		
		return cropPanel;
	}
	
	/**
	 * Builds one slider per channel for the pixmap's color space and stores them in colorSliders,
	 * which updatePreview reads in the same order to build the factor array for adjustColors.
	 */
	private JPanel createColorsPanel(ImagingPixmap imagingPixmap)
	{
		JPanel bc = new JPanel(new GridBagLayout());
		
		int row = 0;
		
		// Maps slider positions 0..200 to displayed values -100..100 and back, so position 100
		// shows 0 and position 130 shows 30.0.
		LabeledSlider.ValueConvertor percentValueConvertor = new LabeledSlider.ValueConvertor() {
			public Object getDisplayValue(int sliderValue) {
				return new Double(sliderValue - 100);
			}
			
			public int getSliderValue(Object displayValue) {
				return ((Number)displayValue).intValue() + 100;
			}
		};
		
		ImagingPixmap.ColorSpace colorSpace = imagingPixmap.getColorSpace();
		
		// LINEART, GRAYSCALE and GRAYA get one slider, RGB, RGBA and Lab three, and CMYK four;
		// that count becomes the length of the factor array handed to adjustColors.
		switch (colorSpace)
		{
			case LINEART:
				colorSliders = new LabeledSlider[1];
				
				colorSliders[0] = new LabeledSlider(percentValueConvertor, bundleHelper.getStringFromBundle("imagecouch.actions.brightness.colors.colorspace.lineart.black"), 5, 0, 200, 100, true);
				bc.add(colorSliders[0], new GridBagConstraints(0, row++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
				
				break;

			case RGB:
			case RGBA:
				colorSliders = new LabeledSlider[3];
				
				colorSliders[0] = new LabeledSlider(percentValueConvertor, bundleHelper.getStringFromBundle("imagecouch.actions.brightness.colors.colorspace.rgb.r"), 5, 0, 200, 100, true);
				bc.add(colorSliders[0], new GridBagConstraints(0, row++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
				
				colorSliders[1] = new LabeledSlider(percentValueConvertor, bundleHelper.getStringFromBundle("imagecouch.actions.brightness.colors.colorspace.rgb.g"), 5, 0, 200, 100, true);
				bc.add(colorSliders[1], new GridBagConstraints(0, row++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
				
				colorSliders[2] = new LabeledSlider(percentValueConvertor, bundleHelper.getStringFromBundle("imagecouch.actions.brightness.colors.colorspace.rgb.b"), 5, 0, 200, 100, true);
				bc.add(colorSliders[2], new GridBagConstraints(0, row++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
				
				break;
			
			case Lab:
				colorSliders = new LabeledSlider[3];
				
				colorSliders[0] = new LabeledSlider(percentValueConvertor, bundleHelper.getStringFromBundle("imagecouch.actions.brightness.colors.colorspace.lab.lightness"), 5, 0, 200, 100, true);
				bc.add(colorSliders[0], new GridBagConstraints(0, row++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
				
				colorSliders[1] = new LabeledSlider(percentValueConvertor, bundleHelper.getStringFromBundle("imagecouch.actions.brightness.colors.colorspace.lab.a"), 5, 0, 200, 100, true);
				bc.add(colorSliders[1], new GridBagConstraints(0, row++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
				
				colorSliders[2] = new LabeledSlider(percentValueConvertor, bundleHelper.getStringFromBundle("imagecouch.actions.brightness.colors.colorspace.lab.b"), 5, 0, 200, 100, true);
				bc.add(colorSliders[2], new GridBagConstraints(0, row++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
				
				break;

			case GRAYSCALE:
			case GRAYA:
				colorSliders = new LabeledSlider[1];
				
				colorSliders[0] = new LabeledSlider(percentValueConvertor, bundleHelper.getStringFromBundle("imagecouch.actions.brightness.colors.colorspace.gray.gray"), 5, 0, 200, 100, true);
				bc.add(colorSliders[0], new GridBagConstraints(0, row++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
				
				break;
				
			case CMYK:
				colorSliders = new LabeledSlider[4];
				
				colorSliders[0] = new LabeledSlider(percentValueConvertor, bundleHelper.getStringFromBundle("imagecouch.actions.brightness.colors.colorspace.cmyk.c"), 5, 0, 200, 100, true);
				bc.add(colorSliders[0], new GridBagConstraints(0, row++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
				
				colorSliders[1] = new LabeledSlider(percentValueConvertor, bundleHelper.getStringFromBundle("imagecouch.actions.brightness.colors.colorspace.cmyk.m"), 5, 0, 200, 100, true);
				bc.add(colorSliders[1], new GridBagConstraints(0, row++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
				
				colorSliders[2] = new LabeledSlider(percentValueConvertor, bundleHelper.getStringFromBundle("imagecouch.actions.brightness.colors.colorspace.cmyk.y"), 5, 0, 200, 100, true);
				bc.add(colorSliders[2], new GridBagConstraints(0, row++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
				
				colorSliders[3] = new LabeledSlider(percentValueConvertor, bundleHelper.getStringFromBundle("imagecouch.actions.brightness.colors.colorspace.cmyk.k"), 5, 0, 200, 100, true);
				bc.add(colorSliders[3], new GridBagConstraints(0, row++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
				
				break;
		}
		
		// One listener serves all channel sliders and queues a mode 2 UpdateView that watches
		// every channel slider for an ongoing drag.
		PropertyChangeListener propertyChangeListener = new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				if (livePreview.isSelected()) {
					// While a request is pending, further changes are dropped here. The pending
					// request reads the slider values only when it renders, so it still picks up
					// the latest ones.
					if (updateView == null) {
						updateView = new UpdateView(2, colorSliders);
						SwingUtilities.invokeLater(updateView);
					} else {
						// dont do anything if we have to complete a
						// previous request
					}
				}
			}
		};
		
		for (int i = 0; i < colorSliders.length; i++) {
			LabeledSlider colorSlider = colorSliders[i];
			
			// Listens on the text field's "value" property, the same value updatePreview reads
			// when rendering.
			colorSlider.getTextField().addPropertyChangeListener("value", propertyChangeListener);
		}
		
		return bc;
	}

	
	/**
	 * Builds the brightness and contrast sliders and the preserve-colors checkbox; any change to
	 * them queues a mode 0 preview.
	 */
	private JPanel createBrightnessContrastPanel()
	{
		JPanel bc = new JPanel(new GridBagLayout());
		
		int row = 0;
		
		// Same -100..100 mapping as the color sliders; updatePreview divides the displayed value
		// by 100, so 50 becomes a factor of 0.5.
		LabeledSlider.ValueConvertor percentValueConvertor = new LabeledSlider.ValueConvertor() {
			public Object getDisplayValue(int sliderValue) {
				return new Double(sliderValue - 100);
			}
			
			public int getSliderValue(Object displayValue) {
				return ((Number)displayValue).intValue() + 100;
			}
		};
		
		brightnessSlider = new LabeledSlider(percentValueConvertor, bundleHelper.getStringFromBundle("imagecouch.actions.brightness.brightness.brightness"), 5, 0, 200, 100, true);
		bc.add(brightnessSlider, new GridBagConstraints(0, row++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		
		contrastSlider = new LabeledSlider(percentValueConvertor, bundleHelper.getStringFromBundle("imagecouch.actions.brightness.brightness.contrast"), 5, 0, 200, 100, true);
		bc.add(contrastSlider, new GridBagConstraints(0, row++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));

		preserveColorsBC = new JCheckBox(bundleHelper.getStringFromBundle("imagecouch.actions.brightness.brightness.preservecolors"));
		bc.add(preserveColorsBC, new GridBagConstraints(0, row++, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		
		PropertyChangeListener propertyChangeListener = new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				if (livePreview.isSelected()) {
					if (updateView == null) {
						updateView = new UpdateView(0, brightnessSlider, contrastSlider);
						SwingUtilities.invokeLater(updateView);
					} else {
						// dont do anything if we have to complete a
						// previous request
					}
				}
			}
		};
		
		brightnessSlider.getTextField().addPropertyChangeListener("value", propertyChangeListener);
		contrastSlider.getTextField().addPropertyChangeListener("value", propertyChangeListener);
		// The checkbox is not a slider, so the queued UpdateView still checks only the two sliders
		// for a drag in progress.
		preserveColorsBC.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (livePreview.isSelected()) {
					if (updateView == null) {
						updateView = new UpdateView(0, brightnessSlider, contrastSlider);
						SwingUtilities.invokeLater(updateView);
					} else {
						// dont do anything if we have to complete a
						// previous request
					}
				}
			}
		});
		
		return bc;
	}
	
	/**
	 * Builds the gamma slider and its preserve-colors checkbox; any change to them queues a mode 1
	 * preview.
	 */
	private JPanel createGammaPanel()
	{
		JPanel bc = new JPanel(new GridBagLayout());
		
		int row = 0;
		
		// Positions 0..500 are shown divided by 100, i.e. 0.0 to 5.0, with position 100 showing
		// 1.0. The reverse cast truncates, so 1.257 maps back to position 125.
		gammaSlider = new LabeledSlider(new LabeledSlider.ValueConvertor() {
			public Object getDisplayValue(int sliderValue) {
				return new Double((double)sliderValue / 100.0);
			}
			public int getSliderValue(Object displayValue) {
				return (int)((Double)displayValue * 100.0);
			}
		}, bundleHelper.getStringFromBundle("imagecouch.actions.brightness.gamma.gamma"), 5, 0, 500, 100, true);
		bc.add(gammaSlider, new GridBagConstraints(0, row++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));

		preserveColorsGamma = new JCheckBox(bundleHelper.getStringFromBundle("imagecouch.actions.brightness.gamma.preservecolors"));
		bc.add(preserveColorsGamma, new GridBagConstraints(0, row++, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		
		PropertyChangeListener propertyChangeListener = new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				if (livePreview.isSelected()) {
					if (updateView == null) {
						updateView = new UpdateView(1, gammaSlider);
						SwingUtilities.invokeLater(updateView);
					} else {
						// dont do anything if we have to complete a
						// previous request
					}
				}
			}
		};
		
		gammaSlider.getTextField().addPropertyChangeListener("value", propertyChangeListener);
		// As with brightness, the checkbox only triggers a render and is not checked for a drag.
		preserveColorsGamma.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (livePreview.isSelected()) {
					if (updateView == null) {
						updateView = new UpdateView(1, gammaSlider);
						SwingUtilities.invokeLater(updateView);
					} else {
						// dont do anything if we have to complete a
						// previous request
					}
				}
			}
		});
		
		return bc;
	}
	
	/**
	 * Hands the canvas the pixmap captured in getPanel as its source again; also called when live
	 * preview is switched off.
	 */
	public void unload(final ImageCouch imageCouch)
	{
		imageCanvas.setSrcImage(imagingPixmap);
	}
	
	/**
	 * Synchronized so renders from several background threads and the apply call run one at a
	 * time. With preview true the result goes into the canvas display image and imagingPixmap is
	 * untouched; with false imagingPixmap is changed and then handed back to the canvas. A mode
	 * outside 0..2 renders nothing but still resets the label and repaints.
	 */
	private synchronized void updatePreview(final int mode, boolean preview)
	{
		// The checkbox label change is queued on the event thread because this method usually runs
		// on a background thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				livePreview.setText(bundleHelper.getStringFromBundle("imagecouch.actions.brightness.livepreview.rendering"));
			}
		});

		switch (mode)
		{
			case 0:
			{
				// Displayed value over 100, e.g. 50 gives 0.5, -100 gives -1.0 and the middle
				// position 0.0.
				double brightness = ((Number)brightnessSlider.getTextField().getValue()).doubleValue() / 100.0;
				double contrast = ((Number)contrastSlider.getTextField().getValue()).doubleValue() / 100.0;
				boolean preserveColors = preserveColorsBC.isSelected();
				
				if (preview) {
					imagingPixmap.adjustBrightnessContrast(brightness, contrast, preserveColors, imageCanvas.getDisplayImage());
				} else {
					imagingPixmap.adjustBrightnessContrast(brightness, contrast, preserveColors);
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							imageCanvas.setSrcImage(imagingPixmap);
					}
					});
				}
				
				break;
			}
			case 1:
			{
				// Gamma is used as displayed, without dividing, so the middle position gives 1.0.
				double gamma = ((Number)gammaSlider.getTextField().getValue()).doubleValue();
				boolean preserveColors = preserveColorsGamma.isSelected();

				if (preview) {
					imagingPixmap.adjustGamma(gamma, preserveColors, imageCanvas.getDisplayImage());
				} else {
					imagingPixmap.adjustGamma(gamma, preserveColors);
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							imageCanvas.setSrcImage(imagingPixmap);
					}
					});
				}

				break;
			}
			case 2:
			{
				// One factor per channel slider in panel order; an RGB image with R showing 20 and
				// G and B at 0 gives {0.2, 0.0, 0.0}.
				double[] colors = new double[colorSliders.length];
				
				for (int i = 0; i < colorSliders.length; i++) {
					colors[i] = ((Number)colorSliders[i].getTextField().getValue()).doubleValue() / 100.0;
				}
				
				if (preview) {
					imagingPixmap.adjustColors(colors, imageCanvas.getDisplayImage());
				} else {
					imagingPixmap.adjustColors(colors);
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							imageCanvas.setSrcImage(imagingPixmap);
					}
					});
				}

				break;
			}
		}
		
		// Queued after the apply path's setSrcImage, so the label reset and repaint run once the
		// canvas holds the updated pixmap.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				livePreview.setText(bundleHelper.getStringFromBundle("imagecouch.actions.brightness.livepreview"));
			}
		});

		SwingUtilities.invokeLater(new Runnable() { public void run() { imageCanvas.repaint(); }});
	}
	
	/**
	 * Deferred render request for one mode; it watches the given sliders and starts a render only
	 * once none of them is being dragged.
	 */
	private class UpdateView implements Runnable {
		private int mode;
		private LabeledSlider[] sliders;

		private UpdateView(int mode, LabeledSlider... sliders) {
			this.mode = mode;
			this.sliders = sliders;
		}

		public void run() {
			boolean adjustingSlider = false;
			// The loop stops at the first slider that reports an ongoing drag.
			for (int i = 0; i < sliders.length && !adjustingSlider; i++) {
				JSlider slider = sliders[i].getSlider();
				if (slider.getValueIsAdjusting()) {
					adjustingSlider = true;
				}
			}

			if (!adjustingSlider) {
				// updateView is cleared on the event thread before rendering starts, so a value
				// change during a render queues one more render, which waits for this one.
				updateView = null;
				new Thread(new Runnable() {
					public void run() {
						updatePreview(mode, true);
					}
				}).start();
			} else {
				// While a drag is in progress, waits 100 ms on a separate thread and requeues this
				// same request, so updateView stays set and new value changes keep being dropped
				// until the drag ends.
				new Thread(new Runnable() {
					public void run() {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
						}
						SwingUtilities.invokeLater(UpdateView.this);
					}
				}).start();
			}
		}
	}
}
