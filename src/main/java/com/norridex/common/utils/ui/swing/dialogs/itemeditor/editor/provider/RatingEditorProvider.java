/*
 * Shows a star rating widget and stores the chosen star count on an item. The editing widget is
 * built with a fixed number of stars. The table renderer instead takes its star count from the
 * field definition's numeric enum names. Change events from the widget set a flag that
 * saveEditorComponent checks, and updateEditorComponent resets it after loading the item's rating.
 */
package com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.provider;

import com.norridex.common.utils.ui.swing.dialogs.itemeditor.ItemEditor;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.Editor;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.EditorProvider;
import com.norridex.common.utils.ui.swing.widgets.rating.Rating;
import com.norridex.common.utils.ui.swing.widgets.rating.RatingCellRenderer;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.fieldvalue.RatingFieldValue;
import com.norridex.cumulus.prefs.RecordField;

import java.awt.Insets;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellRenderer;

public class RatingEditorProvider implements EditorProvider {

	@Override
	public Editor createEditor() {
		return new BaseEditor() {

			private Rating rating;
			private boolean changedValue;

			@Override
			public JComponent getEditorComponent(FieldDefinition fieldDefinition, String fieldSize, RecordField recordField, ItemEditor itemEditor, final ChangeListener changeListener) {
				int desiredStarCount = 5;
				int minimumStarCount = 0;
				// Five stars are offered and zero is the lowest allowed value, which the save step
				// treats as no rating.
				rating = new Rating(desiredStarCount, minimumStarCount);
				rating.addChangeListener(new ChangeListener() {
					private ChangeEvent changeEvent = null;
					@Override
					public void stateChanged(ChangeEvent e) {
						changedValue = true;
						if (changeListener != null) {
							ChangeEvent evt;
							if (changeEvent == null)
								evt = changeEvent = new ChangeEvent(RatingEditorProvider.this);
							else
								evt = changeEvent;
							changeListener.stateChanged(evt);
						}
					}
				});
				return rating;
			}

			@Override
			public Insets getAdditionalEditorInsets() {
				// Adds 2 pixels above and below the widget, none at the sides.
				return new Insets(2, 0, 2, 0);
			}

			@Override
			public void updateEditorComponent(FieldDefinition fieldDefinition, RecordField recordField, Item item, boolean readOnly) {
				RatingFieldValue ratingFieldValue = item.getRatingValue(fieldDefinition.getFieldUID());
				rating.setValue(ratingFieldValue.getRating());
				rating.setEnabled(!readOnly && fieldDefinition.isEditable());
				// Reset after setValue so loading a rating is not taken as a user change.
				changedValue = false;
			}

			@Override
			public TableCellRenderer getTableCellRenderer(FieldDefinition fieldDefinition, String fieldSize, RecordField recordField) {
				// Each enum name that parses as an integer is a candidate star count and the
				// largest wins; for example names "1", "3" and "x" give 3, and with no numeric
				// names the renderer gets 0.
				int maxStars = 0;
				List<Integer> enumIDs = fieldDefinition.getStringEnumIDs();
				for (Integer enumID : enumIDs) {
					try {
						String stringEnumName = fieldDefinition.getStringEnumName(enumID);
						maxStars = Math.max(maxStars, Integer.parseInt(stringEnumName));
					} catch (NumberFormatException e) {
						// Ignore invalid entries
					}
				}
				return new RatingCellRenderer(maxStars);
			}

			@Override
			public void saveEditorComponent(FieldDefinition fieldDefinition, Item item) {
				if (changedValue && fieldDefinition.isEditable()) {
					GUID fieldUID = fieldDefinition.getFieldUID();
					int value = rating.getValue();
					// Any value above zero is written into the item's existing rating value; zero
					// or less clears the field.
					if (value > 0) {
						RatingFieldValue ratingValue = item.getRatingValue(fieldUID);
						ratingValue.setRating(value);
						item.setRatingValue(fieldUID, ratingValue);
					} else {
						item.clearValue(fieldUID);
					}
				}
			}

			@Override
			public void requestFocusInWindow() {
				rating.requestFocusInWindow();
			}
			
		};
	}
	
}
