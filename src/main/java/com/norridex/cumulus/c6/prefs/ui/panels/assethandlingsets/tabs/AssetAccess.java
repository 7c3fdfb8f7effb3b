/*
 * Builds the asset access tab for the asset handling set held by the DefaultView passed in. It
 * shows a metadata writing group and, unless the preferences are single-user, a versioning group.
 * Each control starts from the set's current values, and its listeners write every change straight
 * back into that same set, so this panel has no separate apply step. DefaultView drives enabling
 * and teardown through setChildsEnabled and destroy.
 */
package com.norridex.cumulus.c6.prefs.ui.panels.assethandlingsets.tabs;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.cumulus.Cumulus;
import com.norridex.cumulus.c6.prefs.ui.panels.assethandlingsets.DefaultView;
import com.norridex.cumulus.prefs.AssetHandlingSet;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

@SuppressWarnings("serial")
public class AssetAccess extends JPanel {
	private static final BundleHelper bundleHelper = BundleHelper.getInstance(AssetAccess.class.getClassLoader(), "preferences");

	/**
	 * Kept so getPreferences can be queried when deciding whether the versioning group is shown.
	 */
	private DefaultView defaultView;
	private AssetHandlingSet assetHandlingSet;

	public AssetAccess(DefaultView defaultView) {                
		this.defaultView = defaultView;
		assetHandlingSet = defaultView.getAssetHandlingSet();

		initComponents();
	}

	/**
	 * Delegates to ComponentHelper to apply one enabled state across this panel's component tree.
	 */
	public void setChildsEnabled(boolean value) {
		ComponentHelper.setEnabledRecursive(this, value);
	}

	private void initComponents() {
		setLayout(new BorderLayout());
		// Placing the content at NORTH keeps the groups at their preferred height at the top of
		// the tab instead of stretching them.
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		add(createCumulusApplicationDisplayPanel(), BorderLayout.NORTH);
	}

	private JPanel createCumulusApplicationDisplayPanel() {
		JPanel content = new JPanel(new GridBagLayout());
		JPanel panelLeft= new JPanel();
		panelLeft.setLayout(new BoxLayout(panelLeft, BoxLayout.Y_AXIS));
		JPanel panelRight= new JPanel();
		panelRight.setLayout(new BoxLayout(panelRight, BoxLayout.Y_AXIS));
		JPanel writingMetaData = new JPanel(new GridBagLayout());
		int writingRow = 0;
		// The three radio buttons encode two set values. Never is selected when WriteMDToAssets
		// equals WriteMetadataNever. Otherwise, destination 0 selects asset and metadata, and
		// destination 1 selects metadata only. Any other destination leaves no radio button
		// selected.
		final JRadioButton neverWriteMetadata = new JRadioButton(
				bundleHelper.getStringFromBundle("prefs.dialog.assethandlingsets.defaultview.cataloging.writemetadata.never.label"), assetHandlingSet.getWriteMDToAssets() == Cumulus.WriteMetadataNever);

		final JRadioButton writeToAssetAndMetadata = new JRadioButton(bundleHelper
				.getStringFromBundle("prefs.dialog.assethandlingsets.defaultview.cataloging.writemetadata.assetandmetadata.label"), assetHandlingSet.getWriteMDToAssets() != Cumulus.WriteMetadataNever && assetHandlingSet.getWriteMetadataDestination() == 0);
		// This option only applies when writing to the asset itself, so the checkbox starts
		// enabled only if that radio button is selected.
		final JCheckBox updateAssetModificationDateOnWrite = new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.assethandlingsets.defaultview.cataloging.writemetadata.updateassetmodificationdate.label"), assetHandlingSet.getUpdateAssetModificationDateWhenWritingMetadata());
		updateAssetModificationDateOnWrite.setEnabled(writeToAssetAndMetadata.isSelected());
		
		final JRadioButton writeToMetadataOnly = new JRadioButton(
				bundleHelper.getStringFromBundle("prefs.dialog.assethandlingsets.defaultview.cataloging.writemetadata.metadataonly.label"),  assetHandlingSet.getWriteMDToAssets() != Cumulus.WriteMetadataNever && assetHandlingSet.getWriteMetadataDestination() == 1);

		// Not part of the button group. It is checked only when the stored mode is
		// WriteMetadataSilent, and its state is later combined with whichever radio button is
		// chosen.
		final JCheckBox silently = new JCheckBox(
				bundleHelper.getStringFromBundle("prefs.dialog.assethandlingsets.defaultview.cataloging.writemetadata.silently.label"), assetHandlingSet.getWriteMDToAssets() == Cumulus.WriteMetadataSilent);

		final ButtonGroup buttonGroupWriteMetadata = new ButtonGroup();
		buttonGroupWriteMetadata.add(neverWriteMetadata);
		buttonGroupWriteMetadata.add(writeToAssetAndMetadata);
		buttonGroupWriteMetadata.add(writeToMetadataOnly);

		// Each row uses writingRow++, so the rows stack from 0 to 4. The left inset of 20 indents
		// the modification date checkbox under its radio button.
		writingMetaData.add(neverWriteMetadata, 		new GridBagConstraints(0, writingRow++, 1, 1, 1.0, 0.0,
			GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		writingMetaData.add(writeToAssetAndMetadata, 	new GridBagConstraints(0, writingRow++, 1, 1, 0.0, 0.0,
			GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		writingMetaData.add(updateAssetModificationDateOnWrite, new GridBagConstraints(0, writingRow++, 1, 1, 0.0, 0.0,
			GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 20, 0, 0), 0, 0));
		writingMetaData.add(writeToMetadataOnly, 	new GridBagConstraints(0, writingRow++, 1, 1, 0.0, 0.0,
			GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		writingMetaData.add(silently, 		new GridBagConstraints(0, writingRow++, 1, 1, 0.0, 0.0,
			GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

		writingMetaData.setBorder(BorderFactory
				.createTitledBorder(bundleHelper.getStringFromBundle("prefs.dialog.assethandlingsets.defaultview.cataloging.writemetadata.border.label", false)));

		panelLeft.add(writingMetaData);

		// Rebuilds both set values from the current control states rather than from the event, so
		// the paired DESELECTED and SELECTED events of a radio switch end in the same result.
		// Example: metadata only plus silently gives WriteMetadataSilent with destination 1, while
		// never resets the destination to 0 and ignores silently. With no radio button selected,
		// the else branch applies and stores destination 1.
		ItemListener metadataItemListener = new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				boolean isSilently = silently.isSelected();
				if (neverWriteMetadata.isSelected()) {
					assetHandlingSet.setWriteMDToAssets(Cumulus.WriteMetadataNever);
					assetHandlingSet.setWriteMetadataDestination(0);
				} else if (writeToAssetAndMetadata.isSelected()) {
					assetHandlingSet.setWriteMDToAssets(isSilently ? Cumulus.WriteMetadataSilent : Cumulus.WriteMetadataWithUI);
					assetHandlingSet.setWriteMetadataDestination(0);
				} else {
					assetHandlingSet.setWriteMDToAssets(isSilently ? Cumulus.WriteMetadataSilent : Cumulus.WriteMetadataWithUI);
					assetHandlingSet.setWriteMetadataDestination(1);
				}
				updateAssetModificationDateOnWrite.setEnabled(writeToAssetAndMetadata.isSelected());
			}
		};
		neverWriteMetadata.addItemListener(metadataItemListener);
		// The silently checkbox shares this listener because toggling it changes the mode of the
		// selected writing option.
		silently.addItemListener(metadataItemListener);
		writeToAssetAndMetadata.addItemListener(metadataItemListener);
		writeToMetadataOnly.addItemListener(metadataItemListener);

		// Stores the checkbox state directly; the value is kept even while the checkbox is
		// disabled.
		updateAssetModificationDateOnWrite.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				assetHandlingSet.setUpdateAssetModificationDateWhenWritingMetadata(updateAssetModificationDateOnWrite.isSelected());
			}
		});

		// The versioning group is built only for non-single-user preferences; otherwise panelRight
		// stays empty and is not added.
		if (!defaultView.getPreferences().isSingleUser()) {
			JPanel versioning = new JPanel(new GridBagLayout());

			int versioningRow = 0;
			JLabel labelGLV = new JLabel(
				bundleHelper.getStringFromBundle("prefs.dialog.assethandlingsets.defaultview.cataloging.versioning.glv.label"));
			versioning.add(labelGLV,		new GridBagConstraints(0, versioningRow++, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 5, 5, 0), 0, 0));
			// GLV behaviour 0 preselects always get latest and 1 preselects ask; any other stored
			// value selects neither button.
			final JRadioButton alwaysGetLatest = new JRadioButton(
				bundleHelper.getStringFromBundle("prefs.dialog.assethandlingsets.defaultview.cataloging.versioning.glv.always.label"),
				assetHandlingSet.getVersioningGLVBehaviour() == 0);
			final JRadioButton alwaysAskBeforeGLV = new JRadioButton(
				bundleHelper.getStringFromBundle("prefs.dialog.assethandlingsets.defaultview.cataloging.versioning.glv.ask.label"),
				assetHandlingSet.getVersioningGLVBehaviour() == 1);
			final ButtonGroup buttonGroupGetVersioning = new ButtonGroup();
			buttonGroupGetVersioning.add(alwaysGetLatest);
			buttonGroupGetVersioning.add(alwaysAskBeforeGLV);
			versioning.add(alwaysGetLatest, new GridBagConstraints(0, versioningRow++, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
			versioning.add(alwaysAskBeforeGLV, new GridBagConstraints(0, versioningRow++, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));

			versioning.setBorder(BorderFactory
					.createTitledBorder(bundleHelper.getStringFromBundle("prefs.dialog.assethandlingsets.defaultview.cataloging.versioning.border.label")));
			panelRight.add(versioning);
			
			// Maps the group back to 0 or 1. Since there are only two buttons, anything other than
			// always get latest is stored as 1.
			ItemListener versioningItemListener = new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					assetHandlingSet.setVersioningGLVBehaviour(alwaysGetLatest.isSelected() ? 0 : 1);
				}
			};
			alwaysGetLatest.addItemListener(versioningItemListener);
			alwaysAskBeforeGLV.addItemListener(versioningItemListener);
		}

		// Each column is added only if it holds a group. The left column takes weight 0.2 and the
		// right 1.0, so most extra width goes to the versioning side, which is offset by a 5 pixel
		// gap.
		if (panelLeft.getComponentCount() > 0) {
			content.add(panelLeft, new GridBagConstraints(0, 0, 1, 1, 0.2, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		}

		if (panelRight.getComponentCount() > 0) {
			content.add(panelRight, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));
		}

		return content;
	}

	/**
	 * Only removes the child components; the listeners registered on those controls stay attached
	 * to them.
	 */
	public void destroy() {
		removeAll();
	}

}
