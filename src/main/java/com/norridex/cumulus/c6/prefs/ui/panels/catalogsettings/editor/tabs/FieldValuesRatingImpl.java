/*
 * Edits a rating catalog field's initial and fallback values with a star-rating widget.
 * createRating reads each enum entry's name in language 0 as a star count and maps star counts to
 * enum IDs. It sizes the widget to the highest count and preselects the stored entry. The stored
 * value is the enum ID as text, not the star count; a SaveRating callback writes it to the chosen
 * catalogField setter.
 */
package com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.editor.tabs;

import com.norridex.common.utils.ui.swing.widgets.rating.Rating;
import com.norridex.cumulus.c6.prefs.ui.panels.catalogsettings.editor.FieldEditorDialog;
import com.norridex.cumulus.prefs.CatalogField;
import com.norridex.cumulus.prefs.CatalogFieldEnumListValueContainer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class FieldValuesRatingImpl extends FieldValuesPlainImpl {
    public FieldValuesRatingImpl(FieldEditorDialog fieldEditorDialog) {
        super(fieldEditorDialog);
    }

    protected boolean hasInitialValue() {
        return true;
    }

    protected JComponent getFallbackValueComponent() {
        return createRating(catalogField.getFallbackValue(), new SaveRating() {
            public void save(String newRatingStars) {
                catalogField.setFallbackValue(newRatingStars);
            }
        });
    }

    protected JComponent getInitialValueComponent() {
        return createRating(catalogField.getInitialValue(), new SaveRating() {
            public void save(String newRatingStars) {
                catalogField.setInitialValue(newRatingStars);
            }
        });
    }

    private Rating createRating(String initialRatingStars, final SaveRating saveRating) {
        // This local field comes from the dialog and hides the inherited one within this method.
        final CatalogField catalogField = fieldEditorDialog.getCatalogField();
        final CatalogFieldEnumListValueContainer catalogFieldEnumListValueContainer =
                catalogField.getCatalogFieldEnumListValueContainer();
        final List<Integer> enumIDs = catalogFieldEnumListValueContainer.getEnumKeys();
        final Map<Integer, Integer> idForStar = new HashMap<Integer, Integer>();
        // The star count and the preselection both default to 0 when no enum name parses or
        // nothing matches.
        int ratingStars = 0, numStars = 0;
        for (Integer enumID : enumIDs) {
            try {
                // Enum names that are not integers are skipped and add no star. For example, with
                // IDs 10, 11 and 12 named "1", "2" and "3", numStars becomes 3.
                final Integer numberOfStars = Integer.valueOf(catalogFieldEnumListValueContainer.getEnumName(
                        enumID.intValue(), 0));
                // If two IDs have the same star count, the later one in key order wins the
                // mapping.
                idForStar.put(numberOfStars, enumID);
                numStars = Math.max(numStars, numberOfStars.intValue());
                // Matches on the enum ID, not the name. In the example above, a stored "11"
                // preselects 2 stars.
                if (enumID.toString().equals(initialRatingStars)) {
                    ratingStars = numberOfStars;
                }
            } catch (NumberFormatException ignored) {
            }
        }
        final Rating rating = new Rating(numStars, ratingStars);
        rating.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                // Translates the chosen star count back into an enum ID. In the example, 3 stars
                // saves "12". A count with no ID saves nothing, leaving the stored value
                // unchanged.
                final Integer resultingID = idForStar.get(rating.getValue());
                if (resultingID != null) {
                    saveRating.save(resultingID.toString());
                }
            }
        });
        return rating;
    }

    /**
     * Lets one builder write either the initial or the fallback value.
     */
    private static interface SaveRating {
        public void save(String newRatingStars);
    }
}
