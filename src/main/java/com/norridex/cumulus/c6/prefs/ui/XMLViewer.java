/*
 * Builds a modal-style dialog that shows the XMP export of the current collection window's
 * selected records in a read-only text area. The text is produced once, in the constructor, so
 * later selection changes do not reach an open dialog.
 */
package com.norridex.cumulus.c6.prefs.ui;

import com.norridex.common.utils.log.Logging;
import com.norridex.common.utils.ui.swing.dialogs.AbstractDialog;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.cumulus.ItemIdentifier;
import com.norridex.cumulus.ui.Application;
import com.norridex.cumulus.ui.CollectionWindow;
import com.norridex.cumulus.ui.MultiItemPane;
import com.norridex.cumulus.utils.MetadataExchange;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.apache.log4j.Logger;

/**
 * Shows the XMP metadata of the first selected record of the current collection window, read
 * only.
 */
public class XMLViewer extends AbstractDialog
{
	private static final Logger log = Logging.getLogger(XMLViewer.class);

	public XMLViewer()
	{
		super((Frame) null, true);
		setTitle("XMP Metadata");
		JTextArea textArea = new JTextArea(getXMP());
		textArea.setEditable(false);
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(new JScrollPane(textArea), BorderLayout.CENTER);
		contentPane.add(ComponentHelper.createButtonGroup(new JButton[] { new JButton(EXECUTE_ENTER_ACTION) }), BorderLayout.SOUTH);
		installDefaultClosingActions();
	}

	private static String getXMP()
	{
		try
		{
			CollectionWindow collectionWindow = Application.getInstance().getCurrentCollectionWindow();
			// With no collection window open, the dialog shows an empty text area.
			if (collectionWindow == null)
				return "";
			MultiItemPane pane = collectionWindow.getMainRecordPane();
			// Takes the selection from index 0 through the selected count, so every selected item
			// goes into the export.
			List<ItemIdentifier> selection = pane.getSelection(0, pane.getSelectedItemCount());
			ByteArrayOutputStream xmp = new ByteArrayOutputStream();
			MetadataExchange.exportItems(pane.getMultiItemCollection(), selection, xmp, MetadataExchange.Format.XMP, null, null);
			// The collected export bytes are decoded as UTF-8.
			return new String(xmp.toByteArray(), "UTF-8");
		}
		catch (Exception e)
		{
			// Any failure is logged and leaves an empty text area, with no error message shown.
			log.error(e.getMessage(), e);
			return "";
		}
	}
}
