/*
 * Adapts a CatalogField to NameProvider by forwarding names, descriptions and the push, pop and
 * forget calls to the field. It reports support for both descriptions and a no-language entry, and
 * NameEditor uses getCatalogField for the multi-language follow-up.
 */
package com.norridex.cumulus.c6.prefs.ui.utils.ui.dialogs.nameeditor;

import com.norridex.cumulus.prefs.CatalogField;

public class NameProviderCatalogFieldImpl implements NameProvider {
    CatalogField catalogField;

    public NameProviderCatalogFieldImpl(final CatalogField catalogField) {
        this.catalogField = catalogField;
    }

    public CatalogField getCatalogField() {
        return catalogField;
    }

    public String getName(final int cumulusLanguageID) {
        return catalogField.getName(cumulusLanguageID);
    }

    /**
     * Writes are skipped when the field reports its name is not editable, the same flag isEditable
     * returns.
     */
    public void setName(final int cumulusLanguageID, final String name) {
        if (catalogField.getFieldNameIsEditable()) {
            catalogField.setName(cumulusLanguageID, name);
        }
    }

    @Override
    public boolean supportsDescription() {
        return true;
    }

    public String getDescription(final int cumulusLanguageID) {
        return catalogField.getDescription(cumulusLanguageID);
    }

    public void setDescription(final int cumulusLanguageID, final String description) {
        catalogField.setDescription(cumulusLanguageID, description);
    }

    public boolean isEditable() {
        return catalogField.getFieldNameIsEditable();
    }

    public void pushPack() {
        catalogField.pushPack();
    }

    public void popPack() {
        catalogField.popPack();
    }

    public void forgetPush() {
        catalogField.forgetPush();
    }

    /**
     * Always true here, so the dialog's no-language row appears whenever the configuration flag
     * allows it.
     */
    @Override
    public boolean supportNoLanguage() {
        return true;
    }
}
