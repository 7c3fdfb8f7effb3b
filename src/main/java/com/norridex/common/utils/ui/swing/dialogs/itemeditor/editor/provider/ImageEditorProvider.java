/*
 * Builds a display-only picture view for an Item field: a bordered JLabel whose icon is a square
 * thumbnail fetched as JPEG from the item's picture value. The thumbnail edge length comes from
 * the layout's image-size style, which getThumbnailSize maps to an integer option in the display
 * preferences pack. A fixed fallback is used when the pack or the option is missing. Saving does
 * nothing and no table renderer is offered, so this editor only displays. getEditorComponent must
 * run before updateEditorComponent, which sets the icon on the stored label.
 */
package com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.provider;

import com.norridex.common.utils.generic.CumulusUtils;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.ItemEditor;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.Editor;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.EditorProvider;
import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.prefs.Preferences;
import com.norridex.cumulus.prefs.RecordField;
import com.norridex.cumulus.utils.JPack;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.UIManager;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellRenderer;

/**
 * Provides a factory for creating picture {@link Editor} instances.
 */
public class ImageEditorProvider implements EditorProvider
{
	/**
	 * Keys of the three size options looked up in the display preferences pack; each pairs with
	 * the fallback of the same size below.
	 */
	private static final	Integer		KEY_THUMBNAIL_SIZE_SMALL = JPack.buildKey("THSS");
	private static final	Integer		KEY_THUMBNAIL_SIZE_MEDIUM = JPack.buildKey("THSM");
	private static final	Integer		KEY_THUMBNAIL_SIZE_LARGE = JPack.buildKey("THSL");

	/**
	 * Edge lengths in pixels, used when the pack lacks the matching option.
	 */
	private static final	Integer		FALLBACK_LARGE	= Integer.valueOf(256);
	private static final	Integer		FALLBACK_MEDIUM	= Integer.valueOf(128);
	private static final	Integer		FALLBACK_SMALL	= Integer.valueOf(64);

	public Editor createEditor ()
	{
		return new BaseEditor()
		{
			private JLabel label;
			
			@Override
			public JComponent getEditorComponent (FieldDefinition fieldDefinition, String viewSet, RecordField fieldLayout, ItemEditor itemEditor, ChangeListener changeListener)
			{
				label  = new JLabel();
				label.setBorder (BorderFactory.createLineBorder (UIManager.getColor ("controlShadow"), 1));
				return label;
			}

			@Override
			public int getEditorFillMode()
			{
				// We do not need to fill any space for a picture.
				return 0;
			}

			@Override
			public void updateEditorComponent (FieldDefinition fieldDefinition, RecordField fieldLayout, Item item, boolean readOnly)
			{
				CumulusSession		session			=	item.getCumulusSession();
				JPack				pack			=	getDisplayPreferencesPack (session);
				// Computed before the try, so the thumbnail, the empty-field placeholder and the
				// error placeholder all report the same square size.
				int					thumbnailSize	=	getThumbnailSize (pack, fieldLayout.getImageSize());

				try
				{
					GUID	guid =	fieldDefinition.getFieldUID();
					label.setIcon (item.hasValue (guid) ?

						//We have a value in the field, lets use it to get a thumbnail.
						new ImageIcon(item.getPictureValue (guid).getAsJPEG (session, thumbnailSize, 0, 10))
						{
							@Override
							public synchronized void paintIcon (Component c, Graphics g, int x, int y)
							{
								//calculate offset to paint the image at the center of the playground
								x += (int)((thumbnailSize - super.getIconWidth()) / 2.0d);
								// Centers the image in the square: with thumbnailSize 128 and a
								// 100 x 64 image, x moves by 14 and y by 32.
								// super.getIconWidth/Height are used because the overrides below
								// always return thumbnailSize, which would give an offset of zero.
								y += (int)((thumbnailSize - super.getIconHeight()) / 2.0d);
								super.paintIcon (c, g, x, y);
							}
							
							// Reporting thumbnailSize for both dimensions keeps the label's
							// preferred size fixed, whatever the shape of the actual image.
							@Override
							public int getIconHeight()
							{
								return thumbnailSize;
							}
							
							@Override
							public int getIconWidth()
							{
								return thumbnailSize;
							}
							
						} :

						//We have no value in the field to get a thumbnail. Lets show our placeholder.
						new ImageIcon()
						{
							// Carries no image; it reserves a thumbnailSize square so that an
							// empty field takes the same space in the layout as a filled one.
							@Override
							public synchronized void paintIcon (Component c, Graphics g, int x, int y)
							{
								super.paintIcon(c, g, x, y);
							}
							
							@Override
							public int getIconHeight()
							{
								return thumbnailSize;
							}
							
							@Override
							public int getIconWidth()
							{
								return thumbnailSize;
							}

						}
					);
				}
				catch (CumulusException e)
				{
					// If fetching the thumbnail throws CumulusException, an image-less icon of the
					// same size is shown instead, so the exception does not leave this method and
					// the layout stays fixed.
					label.setIcon (
						new ImageIcon()
						{
							@Override
							public synchronized void paintIcon (Component c, Graphics g, int x, int y)
							{
								//calculate offset to paint the image at the center of the playground
								x += (int)((thumbnailSize - super.getIconWidth()) / 2.0d);
								y += (int)((thumbnailSize - super.getIconHeight()) / 2.0d);

								super.paintIcon(c, g, x, y);
							}
							
							@Override
							public int getIconHeight()
							{
								return thumbnailSize;
							}
							
							@Override
							public int getIconWidth()
							{
								return thumbnailSize;
							}
							
						}
					);
				}
			}
			
			@Override
			public TableCellRenderer getTableCellRenderer (FieldDefinition fieldDefinition, String viewSet, RecordField fieldLayout)
			{
				//Pictures have no table cell renderer.
				return null;
			}
			
			@Override
			public void saveEditorComponent (FieldDefinition fieldDefinition, Item item)
			{
			}

			@Override
			public void requestFocusInWindow()
			{
			}
			
		};
	}
	
	/**
	 * Maps render style 0, 1 or 2 to the small, medium or large option; any other style returns
	 * the medium fallback of 128 without looking at the pack.
	 */
	protected int getThumbnailSize (JPack pack, int renderStyle)
	{
		switch (renderStyle)
		{
			case 0: return getOption (pack, KEY_THUMBNAIL_SIZE_SMALL, FALLBACK_SMALL);
			case 1: return getOption (pack, KEY_THUMBNAIL_SIZE_MEDIUM, FALLBACK_MEDIUM);
			case 2: return getOption (pack, KEY_THUMBNAIL_SIZE_LARGE, FALLBACK_LARGE);
		}
		return FALLBACK_MEDIUM;
	}
	
	/**
	 * Returns the fallback when the pack is null, when it lacks the key, or when getInt throws
	 * NoSuchElementException; for example, a null pack with fallback 64 gives 64.
	 */
	protected static int getOption (JPack pack, int key, int fallBack)
	{
		int result = fallBack;
		if ((pack != null) && pack.hasItem (key))
		{
			try
			{
				result = pack.getInt (key);
			}
			catch (JPack.NoSuchElementException ignored)
			{
				/*intentionally left blank*/
			}
		}
		
		return result;
	}
	
	/**
	 * Reads the preferences stored under the module's preferences path plus a fixed suffix and
	 * casts the result to JPack; getOption accepts a null pack and then uses the fallbacks.
	 */
	protected static JPack getDisplayPreferencesPack (CumulusSession session)
	{
		Preferences		prefs = session.getPreferences();
		String			rootPath = CumulusUtils.createPreferencesPathForModule (true, session, "com.norridex.application.cumulus" , false);
		StringBuilder	path = new StringBuilder(rootPath);
		
		path.append ("/SDis");
		
		return (JPack)prefs.getPreferences (path.toString());
	}
	
}
