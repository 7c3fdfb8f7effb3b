/*
 * Specialises ItemEditor without adding any state of its own. Both constructors pass all six
 * arguments unchanged to the superclass, and the three overridden hooks each return true, which
 * switches on skipping, bulk editing and a true initial save-button state.
 */
package com.norridex.common.utils.ui.swing.dialogs.itemeditor;

import com.norridex.cumulus.CumulusSession;

import java.awt.Dialog;
import java.awt.Frame;

public class CatalogingProgressPrefillerDialog extends ItemEditor {

    public CatalogingProgressPrefillerDialog(Frame parent, boolean modal, CumulusSession cumulusSession, String viewSet,
                                             boolean editorForNewRecords, boolean editorForUpdatedRecords) {
        super(parent, modal, cumulusSession, viewSet, editorForNewRecords, editorForUpdatedRecords);
    }

    /**
     * This overload is the same as the Frame one, but for callers whose owner window is itself a
     * Dialog.
     */
    public CatalogingProgressPrefillerDialog(Dialog parent, boolean modal, CumulusSession cumulusSession, String viewSet,
                                             boolean editorForNewRecords, boolean editorForUpdatedRecords) {
        super(parent, modal, cumulusSession, viewSet, editorForNewRecords, editorForUpdatedRecords);
    }

    @Override
    protected boolean supportsSkipping() {
        return true;
    }

    @Override
    protected boolean supportsBulkEditing() {
        return true;
    }

    @Override
    protected boolean getInitialSaveButtonState() {
        return true;
    }
}
