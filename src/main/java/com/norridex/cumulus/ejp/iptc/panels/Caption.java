/*
 * Builds the Caption tab of the IPTC window: a thumbnail panel plus object name, headline, byline,
 * caption and special-instructions fields. Each control is registered with the parent's
 * DataManager under a field id, together with its label, and the text controls also get a
 * quick-list mouse adapter keyed by a QuickListManager constant. ImagePanel is the thumbnail's
 * GenericComponent. DataManager feeds it stored bytes through one of its updateContent overloads,
 * which turn them into a BufferedImage by way of a JPEG conversion. paintComponent then rescales
 * that image to the panel's current size and centers it. The parent must already provide its
 * DataManager and QuickListManager when the constructor runs.
 */
package com.norridex.cumulus.ejp.iptc.panels;

import com.norridex.common.utils.log.Logging;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.widgets.backgroundlabel.JTextAreaExtended;
import com.norridex.common.utils.ui.swing.widgets.backgroundlabel.JTextFieldExtended;
import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.Pixmap;
import com.norridex.cumulus.ejp.iptc.IPTCWindow;
import com.norridex.cumulus.ejp.iptc.quicklists.QuickListManager;
import com.norridex.cumulus.ui.MultiItemPane;
import com.norridex.cumulus.utils.InvalidStateException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

import org.apache.log4j.Logger;

/**
 * 'Caption' tab of IPTCWindow
 */
public class Caption extends JPanel {

	private static final Logger log = Logging.getLogger(Caption.class);
	private static final int IMAGE_MAX_SIZE = 200;

	private BundleHelper bundleHelper;
	private IPTCWindow parent;
	private DataManager dataManager;

	public Caption(IPTCWindow parent) {
		this.parent = parent;
		// dataManager must be set before initComponents, because every control is registered with
		// it there.
		this.dataManager = parent.getDataManager();
		// initResources must come before initComponents, because each label text is read through
		// bundleHelper.
		initResources();
		initComponents();
	}

	/**
	 * Initialize UI components
	 */
	private void initComponents() {

		setLayout(new BorderLayout());

		JPanel objectDetails = new JPanel(new GridBagLayout());
		int row = 0;
		// Starts with no image; the thumbnail only appears once DataManager calls one of the
		// updateContent overloads. It is registered without a label.
		ImagePanel imagePanel = new ImagePanel(null);
		dataManager.register(imagePanel, null, GUID.UID_REC_THUMBNAIL);
		imagePanel.setBorder(BorderFactory.createLineBorder(UIManager.getColor("Control.borderColor"), 1));
		// Weight 1.0 on both axes lets the thumbnail row take all the spare height, while the
		// label and field rows keep their preferred height.
		objectDetails.add(
			imagePanel,
			new GridBagConstraints(0, row++, 1, 1, 1.0, 1.0,
			                    GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			                    new Insets(10, 10, 10, 10),
			                    0, 0));


		// Text controls are registered with the general field ids from 'DataManager',
		// not with an IPTC field directly.

		JLabel objectNameLabel = new JLabel(
			bundleHelper.getStringFromBundle("iptc.dialog.caption.objectname.label", false));
		objectDetails.add(
			objectNameLabel,
			new GridBagConstraints(0, row++, 1, 1, 0.0, 0.0,
			                    GridBagConstraints.WEST, GridBagConstraints.NONE,
			                    new Insets(5, 5, 0, 0),
			                    0, 0));

		JTextFieldExtended objectNameField = new JTextFieldExtended();
		objectNameField.addMouseListener(new MouseAdapterForKeyChoosePicks(parent.getQuicklistManager(), objectNameField, QuickListManager.CAPTION_OBJECT_NAME));
		dataManager.register(objectNameField, objectNameLabel, DataManager.FID_OBJECT_NAME);
		objectDetails.add(
			objectNameField,
			new GridBagConstraints(0, row++, 1, 1, 1.0, 0.0,
			                    GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
			                    new Insets(3, 5, 0, 5),
			                    0, 0));

		JLabel headlineLabel = new JLabel(
			bundleHelper.getStringFromBundle("iptc.dialog.caption.headline.label", false));
		objectDetails.add(
			headlineLabel,
			new GridBagConstraints(0, row++, 1, 1, 0.0, 0.0,
			                    GridBagConstraints.WEST, GridBagConstraints.NONE,
			                    new Insets(5, 5, 0, 0),
			                    0, 0));

		JTextFieldExtended headlineField = new JTextFieldExtended();
		headlineField.addMouseListener(new MouseAdapterForKeyChoosePicks(parent.getQuicklistManager(), headlineField, QuickListManager.CAPTION_HEADLINE));
		dataManager.register(headlineField, headlineLabel, DataManager.FID_HEADLINE);
		objectDetails.add(
			headlineField,
			new GridBagConstraints(0, row++, 1, 1, 1.0, 0.0,
			                    GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
			                    new Insets(3, 5, 0, 5),
			                    0, 0));

		JLabel bylineLabel = new JLabel(
			bundleHelper.getStringFromBundle("iptc.dialog.caption.byline.label", false));
		objectDetails.add(
			bylineLabel,
			new GridBagConstraints(0, row++, 1, 1, 0.0, 0.0,
			                    GridBagConstraints.WEST, GridBagConstraints.NONE,
			                    new Insets(5, 5, 0, 0),
			                    0, 0));

		JTextFieldExtended bylineField = new JTextFieldExtended();
		bylineField.addMouseListener(new MouseAdapterForKeyChoosePicks(parent.getQuicklistManager(), bylineField, QuickListManager.CAPTION_BYLINE));
		dataManager.register(bylineField, bylineLabel, DataManager.FID_BYLINE);
		objectDetails.add(
			bylineField,
			new GridBagConstraints(0, row++, 1, 1, 1.0, 0.0,
			                    GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
			                    new Insets(3, 5, 5, 5),
			                    0, 0));

		// The second column is a separate GridBagLayout panel, so its row counter starts again at
		// zero.
		row = 0;
		JPanel objectDetails2 = new JPanel(new GridBagLayout());

		JLabel captionLabel = new JLabel(
				bundleHelper.getStringFromBundle("iptc.dialog.caption.caption.label", false));
			objectDetails2.add(
				captionLabel,
				new GridBagConstraints(0, row++, 1, 1, 0.0, 0.0,
					 GridBagConstraints.WEST, GridBagConstraints.NONE,
					 new Insets(5, 5, 0, 0),
					 0, 0));

		// Preferred size is 5 rows by 20 columns, with word wrapping so long captions break at
		// word boundaries.
		JTextAreaExtended textareaCaption = new JTextAreaExtended(5, 20);
		textareaCaption.setLineWrap(true);
		textareaCaption.setWrapStyleWord(true);
		textareaCaption.addMouseListener(new MouseAdapterForKeyChoosePicks(parent.getQuicklistManager(), textareaCaption, QuickListManager.CAPTION_CAPTION));
		dataManager.register(textareaCaption, captionLabel, DataManager.FID_CAPTION);
		// The scroll pane goes into the layout, but the text area itself is what DataManager
		// registered, so values flow through the inner component.
		JScrollPane scrollPaneCaption = new JScrollPane(textareaCaption,
			JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
			JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		objectDetails2.add(
			scrollPaneCaption,
			new GridBagConstraints(0, row++, 1, 1, 1.0, 1.0,
								GridBagConstraints.WEST, GridBagConstraints.BOTH,
								new Insets(3, 5, 5, 5),
								0, 0));

		JLabel specialInstructionsLabel = new JLabel(
			bundleHelper.getStringFromBundle("iptc.dialog.caption.specialinstructions.label", false));
		objectDetails2.add(
			specialInstructionsLabel,
			new GridBagConstraints(0, row++, 1, 1, 0.0, 0.0,
							    GridBagConstraints.WEST, GridBagConstraints.NONE,
			                    new Insets(5, 5, 0, 0),
			                    0, 0));

		JTextAreaExtended textareaInstructions = new JTextAreaExtended(5, 20);
		textareaInstructions.setLineWrap(true);
		textareaInstructions.setWrapStyleWord(true);
		textareaInstructions.addMouseListener(new MouseAdapterForKeyChoosePicks(parent.getQuicklistManager(), textareaInstructions, QuickListManager.CAPTION_TEXTAREA_INSTRUCTIONS));
		dataManager.register(textareaInstructions, specialInstructionsLabel, DataManager.FID_SPECIAL_INSTRUCTIONS);
		JScrollPane scrollPaneInstructions = new JScrollPane(textareaInstructions,
			JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
			JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		objectDetails2.add(
			scrollPaneInstructions,
			new GridBagConstraints(0, row++, 1, 1, 1.0, 1.0,
			                    GridBagConstraints.WEST, GridBagConstraints.BOTH,
			                    new Insets(3, 5, 5, 5),
			                    0, 0));

		// Both column panels get weight 1.0, so extra width is split evenly between the thumbnail
		// column and the caption column.
		JPanel details = new JPanel(new GridBagLayout());
		details.add(
			objectDetails,
			new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
			                    GridBagConstraints.WEST, GridBagConstraints.BOTH,
			                    new Insets(0, 0, 0, 0),
			                    0, 0));
		details.add(
			objectDetails2,
			new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0,
			                    GridBagConstraints.WEST, GridBagConstraints.BOTH,
			                    new Insets(0, 0, 0, 0),
			                    0, 0));

		add(details, BorderLayout.CENTER);
		JLabel noteLabel = new JLabel(bundleHelper.getStringFromBundle("iptc.dialog.note.userightclickforquicklists"));
		noteLabel.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 0));
		add(noteLabel, BorderLayout.SOUTH);
	}

	/**
	 * Initialize resources (strings) used by this class
	 */
	private void initResources() {
		// bundle used by this class
		bundleHelper = BundleHelper.getInstance(getClass().getClassLoader());
	}

	@SuppressWarnings("serial")
	class ImagePanel extends JPanel implements GenericComponent {
		/**
		 * image holds the decoded source and paintImage the scaled copy that is drawn; both are
		 * flushed when replaced.
		 */
		BufferedImage image;
		BufferedImage paintImage = null;

		/**
		 * The initial 64x64 is only a placeholder, because the first paint replaces it with the
		 * panel's actual size.
		 */
		private Dimension maxImgSize = new Dimension(64, 64);

		public ImagePanel(BufferedImage bufferedImage) {
			image = bufferedImage;
			paintImage = bufferedImage;
		}

		public void setImage(BufferedImage bufferedImage) {
			// The old images are flushed to release their resources before the references are
			// dropped; paintImage is only flushed here when a source image existed.
			if (image != null) {
				if (paintImage != null) {
					paintImage.flush();
				}
				image.flush();
			}

			image = bufferedImage;
			if (image != null) {
				scale();
			} else {
				paintImage = null;
			}
			// Repainting lets paintComponent rescale the new image to the current panel size.
			this.revalidate();
			this.repaint();
		}


		/**
		 * Replaces paintImage with a copy of image fitted into the maxImgSize bounding box,
		 * flushing the previous copy; when there is no image it does nothing.
		 */
		private void scale() {
			if (image != null) {
				boolean widthLarger = false;
				int longSizeMax = 0;
				if (maxImgSize.width > maxImgSize.height) {
					longSizeMax = maxImgSize.width;
					widthLarger = true;
				} else {
					longSizeMax = maxImgSize.height;
				}
				int temp = -1;
				int w = image.getWidth(null);
				int h = image.getHeight(null);

				if (h > w) {
					temp = h;
					h = w;
					w = temp;
				}
				float ratio = (float) w / h;
				int nw = (w > maxImgSize.width) ? (maxImgSize.width) : w;
				int nh = (int) (nw / ratio);
				if (paintImage != null) {
					paintImage.flush();
				}
				paintImage = ComponentHelper.getScaledImageForBoundingBox(image, maxImgSize.width, maxImgSize.height, true);
			}
		}

		@Override
		public void paintComponent(Graphics g){
			super.paintComponent(g);
			Dimension dimension = getSize();
			// Rescales when the panel size changed or no scaled copy exists. For example, a resize
			// from 64x64 to 300x200 makes 300x200 the new bounding box. When there is no image,
			// scale returns at once on every paint.
			if ((!dimension.equals(maxImgSize)) || (paintImage == null)) {
				maxImgSize = dimension;
				scale();
			}
			if (paintImage != null) {
				int imageWidth = paintImage.getWidth(null);
				int imageHeight = paintImage.getHeight(null);
				// Centers the scaled copy: in a 300x200 panel, a 200x150 image is drawn at (50,
				// 25).
				g.drawImage(paintImage, (dimension.width - imageWidth) / 2, (dimension.height - imageHeight) / 2, this);
			}
		}

		@Override
		public void updateContent(MultiItemCollection multiItemCollection, MultiItemPane multiItemPane, Item item, GUID fid, boolean immediate) {
			// Single-item path: if the field has a value its bytes are decoded. A CumulusException
			// is logged at debug level and falls through to clearing the panel, as does a missing
			// value.
			if (item.hasValue(fid)) {
				try {
					byte[] data = item.getBinaryValue(fid);
					setImageData(data);
					return;
				} catch (CumulusException ex) {
					log.debug(ex.getMessage(), ex);
				}
			}
			setImage(null);
		}

		/**
		 * Wraps the bytes in a Pixmap, asks the session for a JPEG rendering and decodes it with
		 * ImageIO. An IOException clears the image, and ImageIO.read yields null when no reader
		 * fits, which also clears it. A CumulusException propagates before the image field
		 * changes, so the panel keeps its previous image.
		 */
		private void setImageData(byte[] data) throws CumulusException {
			Pixmap myPixmap = new Pixmap(data);
			try {
				image = ImageIO.read(new ByteArrayInputStream(myPixmap.getAsJPEG(Caption.this.parent.getDataManager().getCumulusSession(),
				                                                                 0, 0, 10)));
			} catch (IOException ex) {
				log.error(ex.getMessage(), ex);
				image = null;
			}
			setImage(image);
		}

		/**
		 * The thumbnail is display-only; nothing is written back to the item.
		 */
		@Override
		public void saveContent(Item item, GUID fid, DataManager.ReplaceMode replaceMode)
			throws InvalidStateException, CumulusException {
		}

		/**
		 * Multi-record path: a thumbnail is shown only when every record holds identical bytes.
		 * The first record's bytes are the reference. For example, three equal records fall out of
		 * the loop and are decoded, while a differing second record clears the panel at i=1. If
		 * the first record has no value, any later record that has one also clears the panel,
		 * because data is still null.
		 */
		@Override
		public void updateContent(MultiItemCollection multiItemCollection, DataManager.FieldValueCache fieldValueCache, GUID fid, boolean immediate) {
			byte[] data = null;
			int counter = fieldValueCache.countRecords();
			// The outer catch handles CumulusExceptions from getField or hasValue; failures from
			// getBinaryValue are caught by the inner catch.
			try { for (int i = 0; i < counter; ++i) {
				Item item = fieldValueCache.getField(i);
				if (!item.hasValue(fid)) {
					if (data == null) {
						continue;
					} else {
						setImage(null);
						return;
					}
				}

				try {
					byte[] dataTmp = item.getBinaryValue(fid);
					if (i == 0) {
						data = dataTmp;
					}
					if ((data != null) && (Arrays.equals(data, dataTmp))) {
						continue;
					} else {
						setImage(null);
					}
				} catch (Exception ex) {
					log.debug(ex.getMessage(), ex);
					setImage(null);
				}
				// Reached only after a mismatch or a read failure has cleared the panel, and it
				// ends the scan early.
				return;
			} } catch (CumulusException ex) {
				log.error(ex.getMessage(), ex);
				setImage(null);
				return;
			}

			try {
				// If decoding the common bytes throws, the error is only logged and the panel
				// keeps whatever image it showed before.
				setImageData(data);
			} catch (CumulusException ex) {
				log.error(ex.getMessage(), ex);
			}
		}

		@Override
		public void setError() {
			setImage(null);
		}

		@Override
		public void updateContent(int contentHint, Object content) {
			if (content != null) {
				try {
					setImageData((byte[])content);
					return;
				} catch (CumulusException ex) {
					log.debug(ex.getMessage(), ex);
				}
			}
			setImage(null);
		}

	}
}
