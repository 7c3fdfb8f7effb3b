/*
 * Builds the advanced PDF options panel for a print set and writes every user change straight into
 * the print set's PrintSetAdvanced object through listeners, with no separate save step. The panel
 * has three stacked sections inside one titled border: an optional allow-PDF block, an optional
 * web-link block with a base URL and URL-type choice, and a security block with permissions and,
 * in printing mode, passwords. Which blocks appear depends on doActualPrinting and on whether the
 * running application is a client variant. Each section's enabled state is derived from the
 * checkboxes above it, first by listeners and then by a final pass at the end of initComponents
 * that sets the starting state.
 */
package com.norridex.cumulus.c6.prefs.ui.panels.printsets.tabs.advanced;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.cumulus.Server;
import com.norridex.cumulus.constants.URLMode;
import com.norridex.cumulus.prefs.PrintSet;
import com.norridex.cumulus.prefs.PrintSetAdvanced;
import com.norridex.cumulus.ui.Application;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * Swing panel whose controls are built once in the constructor; the model object is read for
 * initial values and then mutated by listeners for as long as the panel lives.
 */
public class PDFOptions extends JPanel {
	/**
	 * Shared resource-bundle lookup for all labels, resolved from the "preferences" bundle through
	 * this class's loader.
	 */
	private static final BundleHelper bundleHelper = BundleHelper.getInstance(PDFOptions.class.getClassLoader(), "preferences");

	/**
	 * Kept only so the constructor can fetch its PrintSetAdvanced; the controls never read it
	 * again.
	 */
	private PrintSet printSet;
	/**
	 * Applied only to the outer PDF block when it is added to this panel, so the caller controls
	 * the margin around the whole section.
	 */
	private Insets outerInsets;
	/**
	 * True hides the allow-PDF and edit-when-printing checkboxes and adds the owner and
	 * open-document password rows; false does the reverse.
	 */
	private boolean doActualPrinting;
	/**
	 * Model that every listener writes into; changes take effect on it immediately as the user
	 * clicks or types.
	 */
	private PrintSetAdvanced printSetAdvanced;

	/**
	 * Stays null when doActualPrinting is true, and many later checks use this null to tell the
	 * two modes apart.
	 */
	private JCheckBox allowPDFPrinting = null;

	// application types 2 and 5 are the client variants
	boolean isClientApp = Application.getInstance().getApplicationType() == 2 || Application.getInstance().getApplicationType() == 5;

	/**
	 * Holds the base URL, URL-type and guest-login rows so they can be enabled or disabled as a
	 * group; only created for client applications.
	 */
	private JPanel wppPanel = null;
	private JCheckBox allowWPPPURLLink;
	/**
	 * May be null, in which case the base URL list holds only the value stored in the print set.
	 */
	private Server server;
	/**
	 * Created only when doActualPrinting is false; its only enabling code is the allow-PDF
	 * listener, which exists in that same mode.
	 */
	private JCheckBox allowPDFEditingWhenPrinting;

	/**
	 * Builds the whole UI immediately, so printSet must be non-null and already carry its
	 * PrintSetAdvanced.
	 */
	public PDFOptions(Server server, PrintSet printSet, Insets outerInsets, boolean doActualPrinting) {
		this.server = server;
		this.printSet = printSet;
		this.outerInsets = outerInsets;
		this.doActualPrinting = doActualPrinting;
		this.printSetAdvanced = printSet.getPrintSetAdvanced();

		initComponents();
	}

	@SuppressWarnings("unchecked")
	private void initComponents() {
		// Each section below is its own GridBagLayout panel, and rows are counted with
		// post-increment so every add takes the next free row.
		setLayout(new GridBagLayout());

		int row = 0;

		JPanel pdfOptions = new JPanel(new GridBagLayout());

		int optionsRow = 0;
		// Outside printing mode the user first decides whether PDF output is allowed at all; the
		// dependent checkbox is indented by 20 pixels beneath it.
		if (!doActualPrinting) {
			// Use advanced option
			allowPDFPrinting = new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.printsets.layout.useadvanced.pdf.allowpdfprinting.label"), printSetAdvanced.isPDFEnabled());
			pdfOptions.add(allowPDFPrinting, new GridBagConstraints(0, optionsRow++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

			// Allow editing the PDF settings when printing
			allowPDFEditingWhenPrinting = new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.printsets.layout.useadvanced.pdf.allowpdfeditingwhenprinting.label"), printSetAdvanced.isEditPDFSettingsWhenPrintingEnabled());
			// Starts disabled when PDF is not allowed; the allow-PDF listener keeps it in step
			// afterwards.
			allowPDFEditingWhenPrinting.setEnabled(allowPDFPrinting.isSelected());
			allowPDFEditingWhenPrinting.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent event) {
					printSetAdvanced.setEditPDFSettingsWhenPrintingEnabled(allowPDFEditingWhenPrinting.isSelected());
				}
			});
			pdfOptions.add(allowPDFEditingWhenPrinting, new GridBagConstraints(0, optionsRow++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 20, 0, 0), 0, 0));
		}

		// Initialised only inside the client branch, but the later code reads only the holder
		// variables below, which stay null otherwise.
		int wppRowCore;
		int wppRow;
		JCheckBox wppGuestLogin = null;
		JRadioButton showRecordURLButton = null;

		if (isClientApp) {
			JPanel wppPanelCore = new JPanel(new GridBagLayout());
			wppRowCore = 0;

			// WPP/ICP Use advanced option
			allowWPPPURLLink = new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.printsets.layout.useadvanced.pdf.allowwppicp.label"), printSetAdvanced.isPDFWPPICPEnabled());
			// Provisional state; the final pass near the end of this method sets it again from
			// doActualPrinting or the allow-PDF checkbox.
			allowWPPPURLLink.setEnabled(allowPDFPrinting != null && allowPDFPrinting.isSelected());
			wppPanelCore.add(allowWPPPURLLink, new GridBagConstraints(0, wppRowCore++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

			wppPanel = new JPanel(new GridBagLayout());
			wppRow = 0;

			wppPanel.add(new JLabel(bundleHelper.getStringFromBundle("prefs.dialog.printsets.layout.useadvanced.pdf.wppicp.baseurl.label")), new GridBagConstraints(0, wppRow, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));

			// Use advanced WPP/ICP option
			Set<String> baseURLs = new TreeSet<>();
			// A TreeSet sorts the choices and drops duplicates, so a stored URL that the server
			// also reports is listed once; for example a stored URL plus two server URLs, one
			// equal to it, gives two entries.
			String setWPPValue = printSetAdvanced.getPDFWPPICPBaseURL();
			baseURLs.add(setWPPValue);
			if (server != null) {
				baseURLs.addAll(server.getBaseWebURLs().values());
			}
			// The combo box is editable, so the user may also type a URL that is not in the list.
			JComboBox baseURLChooser = new JComboBox(baseURLs.toArray());
			baseURLChooser.setEnabled(allowPDFPrinting != null && allowPDFPrinting.isSelected());
			baseURLChooser.setEditable(true);
			// Selected before the document listener is attached, so filling in the initial value
			// does not write back to the model.
			baseURLChooser.setSelectedItem(setWPPValue);
			((JComponent) baseURLChooser.getEditor().getEditorComponent()).setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 2));
			((JTextComponent) baseURLChooser.getEditor().getEditorComponent()).getDocument().addDocumentListener(new DocumentListener() {
				@Override
				public void insertUpdate(DocumentEvent e) {
					printSetAdvanced.setPDFWPPICPBaseURL(((JTextComponent) baseURLChooser.getEditor().getEditorComponent()).getText());
				}

				@Override
				public void removeUpdate(DocumentEvent e) {
					printSetAdvanced.setPDFWPPICPBaseURL(((JTextComponent) baseURLChooser.getEditor().getEditorComponent()).getText());
				}

				// Plain text documents report only attribute changes here, which do not alter the
				// URL text, so nothing is written.
				@Override
				public void changedUpdate(DocumentEvent e) {
				}
			});
			wppPanel.add(baseURLChooser, new GridBagConstraints(1, wppRow++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 15, 0, 0), 0, 0));

			// The two radio buttons are seeded from the stored mode; any mode other than
			// SHOW_RECORD shows as direct asset.
			showRecordURLButton = new JRadioButton(bundleHelper.getStringFromBundle("prefs.dialog.printsets.layout.useadvanced.pdf.wppicp.urltype.showrecord.label"), printSetAdvanced.getPDFURLMode() == URLMode.SHOW_RECORD);
			showRecordURLButton.setEnabled(allowPDFPrinting != null && allowPDFPrinting.isSelected());
			JRadioButton directAssetURLButton = new JRadioButton(bundleHelper.getStringFromBundle("prefs.dialog.printsets.layout.useadvanced.pdf.wppicp.urltype.directasset.label"), printSetAdvanced.getPDFURLMode() != URLMode.SHOW_RECORD);
			directAssetURLButton.setEnabled(allowPDFPrinting != null && allowPDFPrinting.isSelected());
			// The group keeps exactly one of the two buttons selected once the user clicks either.
			ButtonGroup buttonGroup = new ButtonGroup();
			buttonGroup.add(showRecordURLButton);
			buttonGroup.add(directAssetURLButton);

			wppPanel.add(showRecordURLButton, new GridBagConstraints(0, wppRow++, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			wppGuestLogin = new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.printsets.layout.useadvanced.pdf.wppicp.useguestlogin.label"), printSetAdvanced.allowPDFWPPICPGuestLogin());
			// Guest login only applies to show-record links, so it starts disabled for the
			// direct-asset choice.
			wppGuestLogin.setEnabled(showRecordURLButton.isSelected());
			// Anonymous classes need an effectively final variable, and wppGuestLogin is assigned
			// twice, hence this copy.
			JCheckBox finalWppGuestLogin = wppGuestLogin;
			wppGuestLogin.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent event) {
					printSetAdvanced.setPDFWPPICPGuestLogin(finalWppGuestLogin.isSelected());
				}
			});

			JRadioButton finalShowRecordURLButton = showRecordURLButton;
			// One listener serves both buttons; a switch fires it for the deselected and selected
			// button, but both calls read showRecordURLButton, so the result is the same either
			// way.
			ItemListener urlTypeListener = new ItemListener() {
				public void itemStateChanged(ItemEvent event) {
					finalWppGuestLogin.setEnabled(finalShowRecordURLButton.isSelected());
					// Only two modes are ever written from here: SHOW_RECORD when its button is
					// on, otherwise ASSET_URL.
					printSetAdvanced.setPDFURLMode(finalShowRecordURLButton.isSelected() ? URLMode.SHOW_RECORD : URLMode.ASSET_URL);
				}
			};
			showRecordURLButton.addItemListener(urlTypeListener);
			directAssetURLButton.addItemListener(urlTypeListener);

			wppPanel.add(wppGuestLogin, new GridBagConstraints(0, wppRow++, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 20, 0, 0), 0, 0));
			wppPanel.add(directAssetURLButton, new GridBagConstraints(0, wppRow++, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

			wppPanelCore.add(wppPanel, new GridBagConstraints(0, wppRowCore++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 20, 0, 0), 0, 0));

			// Indented by 20 pixels only when the allow-PDF checkbox is present, so the block sits
			// beneath it; in printing mode it aligns to the left edge.
			pdfOptions.add(wppPanelCore, new GridBagConstraints(0, optionsRow++, 1, 1, 1.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, (allowPDFPrinting != null) ? new Insets(0, 20, 0, 5) : new Insets(0, 0, 0, 5), 0, 0));

		}

		int secrowCore;
		int secrow;

		// securityCore holds the enable checkbox, and security holds every permission control it
		// gates.
		JPanel securityCore = new JPanel(new GridBagLayout());
		secrowCore = 0;

		JCheckBox enablePDFSecurity = new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.printsets.layout.useadvanced.pdf.security.enable.label"), printSetAdvanced.isPDFSecurityEnabled());
		securityCore.add(enablePDFSecurity, new GridBagConstraints(0, secrowCore++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));

		JPanel security = new JPanel(new GridBagLayout());
		secrow = 0;
		JCheckBox openDocCBHolder = null;
		JPasswordField openDocPWFieldHolder = null;

		// Password rows exist only in printing mode; the Holder variables stay null otherwise and
		// later code checks for that.
		if (doActualPrinting) {
			security.add(new JLabel(bundleHelper.getStringFromBundle("prefs.dialog.printsets.layout.useadvanced.pdf.security.docowner.label")), new GridBagConstraints(0, secrow, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
			// Seeds from the stored owner password; each edit stores the whole field text as a new
			// String.
			JPasswordField docOwnerPWField = new JPasswordField(printSetAdvanced.getPDFDocumentOwnerPassword());
			docOwnerPWField.getDocument().addDocumentListener(new DocumentListener() {
				@Override
				public void insertUpdate(DocumentEvent e) {
					printSetAdvanced.setPDFDocumentOwnerPassword(new String(docOwnerPWField.getPassword()));
				}

				@Override
				public void removeUpdate(DocumentEvent e) {
					printSetAdvanced.setPDFDocumentOwnerPassword(new String(docOwnerPWField.getPassword()));
				}

				@Override
				public void changedUpdate(DocumentEvent e) {
				}
			});
			security.add(docOwnerPWField, new GridBagConstraints(1, secrow++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 15, 0, 5), 0, 0));

			// Starts checked only when a non-null, non-empty open password is stored; for example
			// an empty string leaves it unchecked and the field disabled.
			JCheckBox openDocCB = new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.printsets.layout.useadvanced.pdf.security.opendoc.label"), printSetAdvanced.getPDFOpenDocumentPassword() != null && !printSetAdvanced.getPDFOpenDocumentPassword().isEmpty());
			security.add(openDocCB, new GridBagConstraints(0, secrow, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
			JPasswordField openDocPWField = new JPasswordField(printSetAdvanced.getPDFOpenDocumentPassword());
			openDocPWField.getDocument().addDocumentListener(new DocumentListener() {
				@Override
				public void insertUpdate(DocumentEvent e) {
					printSetAdvanced.setPDFOpenDocumentPassword(new String(openDocPWField.getPassword()));
				}

				@Override
				public void removeUpdate(DocumentEvent e) {
					printSetAdvanced.setPDFOpenDocumentPassword(new String(openDocPWField.getPassword()));
				}

				@Override
				public void changedUpdate(DocumentEvent e) {
				}
			});
			openDocCB.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent event) {
					openDocPWField.setEnabled(openDocCB.isSelected());
					// Unchecking stores an empty password but leaves the text in the field, so
					// checking again restores the typed value into the model.
					printSetAdvanced.setPDFOpenDocumentPassword(openDocCB.isSelected() ? new String(openDocPWField.getPassword()) : "");
				}
			});
			// Matches the field to the checkbox before the recursive enabling below, which sets it
			// again.
			openDocPWField.setEnabled(openDocCB.isSelected());
			security.add(openDocPWField, new GridBagConstraints(1, secrow++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 15, 0, 5), 0, 0));
			openDocCBHolder = openDocCB;
			openDocPWFieldHolder = openDocPWField;
	}
		// Effectively final copies for the security listener, which runs in both modes and so must
		// handle the null case.
		JCheckBox finalOpenDocCB = openDocCBHolder;
		JPasswordField finalOpenDocPWField = openDocPWFieldHolder;

		// Each permission checkbox below is seeded from its model flag and writes that one flag
		// back on every toggle; none affects another control.
		JCheckBox pdfAllowPrinting = new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.printsets.layout.useadvanced.pdf.security.allowprinting.label"), printSetAdvanced.pdfAllowPrinting());
		pdfAllowPrinting.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent event) {
				printSetAdvanced.setPDFAllowPrinting(pdfAllowPrinting.isSelected());
			}
		});
		security.add(pdfAllowPrinting, new GridBagConstraints(0, secrow++, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
		JCheckBox pdfAllowDegradedPrinting = new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.printsets.layout.useadvanced.pdf.security.allowdegradedprinting.label"), printSetAdvanced.pdfAllowDegradedPrinting());
		pdfAllowDegradedPrinting.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent event) {
				printSetAdvanced.setPDFAllowDegradedPrinting(pdfAllowDegradedPrinting.isSelected());
			}
		});
		security.add(pdfAllowDegradedPrinting, new GridBagConstraints(0, secrow++, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
		JCheckBox pdfAllowDocumentChanges = new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.printsets.layout.useadvanced.pdf.security.allowdocumentchanges.label"), printSetAdvanced.pdfAllowDocumentChanges());
		pdfAllowDocumentChanges.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent event) {
				printSetAdvanced.setPDFAllowDocumentChanges(pdfAllowDocumentChanges.isSelected());
			}
		});
		security.add(pdfAllowDocumentChanges, new GridBagConstraints(0, secrow++, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
		JCheckBox pdfAllowAssembly = new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.printsets.layout.useadvanced.pdf.security.allowdocumentassembly.label"), printSetAdvanced.pdfAllowDocumentAssembly());
		pdfAllowAssembly.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent event) {
				printSetAdvanced.setPDFAllowDocumentAssembly(pdfAllowAssembly.isSelected());
			}
		});
		security.add(pdfAllowAssembly, new GridBagConstraints(0, secrow++, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
		// This checkbox and the next one use different model getters, so they are stored as
		// separate flags.
		JCheckBox pdfCopy = new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.printsets.layout.useadvanced.pdf.security.allowcontentcopyingorextraction.label"), printSetAdvanced.pdfAllowContentCopyingAndExtractionAlsoForScreenReaders());
		pdfCopy.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent event) {
				printSetAdvanced.setPDFAllowContentCopyingAndExtractionAlsoForScreenReaders(pdfCopy.isSelected());
			}
		});
		security.add(pdfCopy, new GridBagConstraints(0, secrow++, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
		JCheckBox pdfCopyForScreenreaders = new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.printsets.layout.useadvanced.pdf.security.allowcontentcopyingorextractionforscreenreaders.label"), printSetAdvanced.pdfAllowScreenReaders());
		pdfCopyForScreenreaders.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent event) {
				printSetAdvanced.setPDFAllowScreenReaders(pdfCopyForScreenreaders.isSelected());
			}
		});
		security.add(pdfCopyForScreenreaders, new GridBagConstraints(0, secrow++, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
		JCheckBox pdfAnnotations = new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.printsets.layout.useadvanced.pdf.security.allowtomodifyannotations.label"), printSetAdvanced.pdfAllowModifyAnnotations());
		pdfAnnotations.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent event) {
				printSetAdvanced.setPDFAllowModifyAnnotations(pdfAnnotations.isSelected());
			}
		});
		security.add(pdfAnnotations, new GridBagConstraints(0, secrow++, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
		JCheckBox pdfFormsFillInAndSigning = new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.printsets.layout.useadvanced.pdf.security.allowtofillinformsandsigning.label"), printSetAdvanced.pdfAllowFillIn());
		pdfFormsFillInAndSigning.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent event) {
				printSetAdvanced.setPDFAllowFillIn(pdfFormsFillInAndSigning.isSelected());
			}
		});
		security.add(pdfFormsFillInAndSigning, new GridBagConstraints(0, secrow++, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));

		// Indented by 20 pixels under the enable-security checkbox.
		securityCore.add(security, new GridBagConstraints(0, secrowCore++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 20, 0, 5), 0, 0));

		pdfOptions.add(securityCore, new GridBagConstraints(0, optionsRow++, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, (allowPDFPrinting != null) ? new Insets(0, 20, 0, 5): new Insets(0, 0, 0, 5), 0, 0));

		// Attached after all security controls exist, because it enables or disables the whole
		// security panel recursively.
		enablePDFSecurity.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent event) {
				boolean selected = enablePDFSecurity.isSelected();
				com.norridex.common.utils.ui.swing.helper.ComponentHelper.setEnabledRecursive(security, selected);
				// Applied after the recursive call so the open-password field stays disabled while
				// its checkbox is unchecked, even when security is on; null means printing mode,
				// where no password rows exist.
				if (finalOpenDocCB != null) {
					finalOpenDocPWField.setEnabled(selected && finalOpenDocCB.isSelected());
				}
				printSetAdvanced.setPDFSecurityEnabled(selected);
			}
		});

		pdfOptions.setBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("prefs.dialog.printsets.layout.useadvanced.pdf.border.label")));

		// Second effectively final copies, this time for the allow-PDF and web-link listeners.
		JCheckBox finalWppGuestLogin1 = wppGuestLogin;
		JRadioButton finalShowRecordURLButton1 = showRecordURLButton;
		if (allowPDFPrinting != null) {
			// Turning PDF off cascades to every dependent control; turning it on re-enables each
			// one only if its own gate is also on, for example security only when enable-security
			// is checked.
			allowPDFPrinting.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent event) {
					boolean selected = allowPDFPrinting.isSelected();
					boolean selected2 = enablePDFSecurity.isSelected();
					com.norridex.common.utils.ui.swing.helper.ComponentHelper.setEnabledRecursive(security, selected && selected2);
					if (isClientApp) {
						// The web-link panel needs both PDF allowed and its own checkbox checked.
						com.norridex.common.utils.ui.swing.helper.ComponentHelper.setEnabledRecursive(wppPanel, selected && allowWPPPURLLink.isSelected());
						if (finalWppGuestLogin1 != null) {
							finalWppGuestLogin1.setEnabled(selected && allowWPPPURLLink.isSelected() && finalShowRecordURLButton1.isSelected());
						}
						allowWPPPURLLink.setEnabled(selected);
					}
					enablePDFSecurity.setEnabled(selected);
					printSetAdvanced.setPDFEnabled(selected);
					allowPDFEditingWhenPrinting.setEnabled(selected);
				}
			});
		}
		if (isClientApp) {
			// Only client applications have this checkbox, so the listener is attached under the
			// same condition as its creation.
			allowWPPPURLLink.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent event) {
					boolean selected = allowWPPPURLLink.isSelected();
					com.norridex.common.utils.ui.swing.helper.ComponentHelper.setEnabledRecursive(wppPanel, selected);
					if (finalWppGuestLogin1 != null) {
						// Guest login needs the link checkbox and the show-record choice; it does
						// not recheck allow-PDF, relying on the link checkbox being disabled while
						// PDF is off.
						finalWppGuestLogin1.setEnabled(selected && allowWPPPURLLink.isSelected() && finalShowRecordURLButton1.isSelected());
					}
					printSetAdvanced.setPDFWPPICPEnabled(selected);
				}
			});
		}
		// Sets the starting state: in printing mode allowPDFPrinting is null, so only the
		// enable-security checkbox decides; otherwise both must be checked.
		com.norridex.common.utils.ui.swing.helper.ComponentHelper.setEnabledRecursive(security, (allowPDFPrinting == null || allowPDFPrinting.isSelected()) && enablePDFSecurity.isSelected());
		if (finalOpenDocCB != null) {
			// Reads isEnabled of the checkbox just set by the recursive call, so the field is on
			// only when security is active and an open password is wanted.
			finalOpenDocPWField.setEnabled(finalOpenDocCB.isEnabled() && finalOpenDocCB.isSelected());
		}

		// Printing mode always counts as PDF allowed; otherwise the allow-PDF checkbox decides, so
		// an unchecked box disables security and web-link controls from the start.
		boolean selected = doActualPrinting || (allowPDFPrinting != null && allowPDFPrinting.isSelected());
		if (isClientApp) {
			// Repeats the listener's rules once so the controls match the stored values before any
			// user action.
			com.norridex.common.utils.ui.swing.helper.ComponentHelper.setEnabledRecursive(wppPanel, selected && allowWPPPURLLink.isSelected());
			if (finalWppGuestLogin1 != null) {
				finalWppGuestLogin1.setEnabled(selected && allowWPPPURLLink.isSelected() && finalShowRecordURLButton1.isSelected());
			}
			allowWPPPURLLink.setEnabled(selected);
		}
		enablePDFSecurity.setEnabled(selected);

		add(pdfOptions, new GridBagConstraints(0, row++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, outerInsets, 0, 0));
		// The glue takes all spare vertical space (weighty 1.0), keeping the PDF block at the top
		// when the panel is taller than it needs.
		add(Box.createVerticalGlue(), new GridBagConstraints(0, row++, 1, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
	}
}
