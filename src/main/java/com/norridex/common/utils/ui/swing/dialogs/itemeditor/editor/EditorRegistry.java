/*
 * Maps a field's (type, value interpretation) pair to the EditorProvider that builds its
 * detail-view editor and its table renderer. A single registry is built eagerly when the class
 * loads. Its private constructor fills a HashMap whose long keys pack the two ints, and
 * getEditorProvider packs the caller's pair the same way and looks it up. String fields with
 * interpretation 0 go through a private proxy, which picks the categories editor or the plain
 * string editor per field once it sees the FieldDefinition.
 */
package com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor;

import com.norridex.common.utils.ui.swing.dialogs.itemeditor.ItemEditor;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.provider.AssetReferenceEditorProvider;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.provider.BooleanEditorProvider;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.provider.CategoriesEditorProvider;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.provider.DataSizeEditorProvider;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.provider.DateEditorProvider;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.provider.DateOnlyEditorProvider;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.provider.DoubleEditorProvider;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.provider.ImageEditorProvider;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.provider.IntegerEditorProvider;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.provider.LabelEditorProvider;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.provider.LengthInInchEditorProvider;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.provider.LongEditorProvider;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.provider.RatingEditorProvider;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.provider.ResolutionEditorProvider;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.provider.StringEditorProvider;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.provider.StringEnumEditorProvider;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.provider.TableEditorProvider;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.provider.TimeOnlyEditorProvider;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.provider.UserUIDEditorProvider;
import com.norridex.cumulus.Cumulus;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.prefs.RecordField;

import java.awt.Insets;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellRenderer;

public class EditorRegistry {
    /**
     * The instance is created on class load, so getInstance never returns null and needs no
     * locking. No method other than the constructor writes to the map.
     */
    private static EditorRegistry instance = new EditorRegistry();
    /**
     * Every lookup of a key gets the same provider instance, while editors are created per
     * createEditor call. Two keys hold separate DataSizeEditorProvider objects and two hold
     * separate StringEnumEditorProvider objects.
     */
    private Map<Long, EditorProvider> editorRegistry = new HashMap<>();

    private EditorRegistry() {
        // keys are (field type, value interpretation)
        editorRegistry.put(createKey(Cumulus.FieldTypeBinary, 1), new AssetReferenceEditorProvider());
        editorRegistry.put(createKey(Cumulus.FieldTypeBool, 0), new BooleanEditorProvider());
        editorRegistry.put(createKey(Cumulus.FieldTypeDate, 0), new DateEditorProvider());
        editorRegistry.put(createKey(Cumulus.FieldTypeDouble, 0), new DoubleEditorProvider());
        editorRegistry.put(createKey(Cumulus.FieldTypeDouble, 2), new ResolutionEditorProvider());
        editorRegistry.put(createKey(Cumulus.FieldTypeDouble, 3), new LengthInInchEditorProvider());

        // Enum interpretations 0 and 7 get the same kind of editor, while 8 and 9 get label and
        // rating editors. A repeated put with an equal key would replace the earlier provider.
        editorRegistry.put(createKey(Cumulus.FieldTypeEnum, 0), new StringEnumEditorProvider());
        editorRegistry.put(createKey(Cumulus.FieldTypeEnum, 7), new StringEnumEditorProvider());
        editorRegistry.put(createKey(Cumulus.FieldTypeEnum, 8), new LabelEditorProvider());
        editorRegistry.put(createKey(Cumulus.FieldTypeEnum, 9), new RatingEditorProvider());

        // Registration order does not matter, because lookup is an exact key match with no
        // fallback to interpretation 0. For example, an integer field with interpretation 7 gets
        // null.
        editorRegistry.put(createKey(Cumulus.FieldTypeInteger, 4), new DataSizeEditorProvider());
        editorRegistry.put(createKey(Cumulus.FieldTypeInteger, 5), new DateOnlyEditorProvider());
        editorRegistry.put(createKey(Cumulus.FieldTypeInteger, 6), new TimeOnlyEditorProvider());
        editorRegistry.put(createKey(Cumulus.FieldTypeInteger, 0), new IntegerEditorProvider());
        editorRegistry.put(createKey(Cumulus.FieldTypeLong, 0), new LongEditorProvider());
        editorRegistry.put(createKey(Cumulus.FieldTypeLong, 4), new DataSizeEditorProvider());

        editorRegistry.put(createKey(Cumulus.FieldTypePicture, 0), new ImageEditorProvider());

        // The proxy is registered instead of StringEditorProvider because the categories field
        // shares this type and interpretation but needs a different editor.
        editorRegistry.put(createKey(Cumulus.FieldTypeString, 0), new StringEditorProviderProxy());
        editorRegistry.put(createKey(Cumulus.FieldTypeString, 10), new UserUIDEditorProvider());

        // The raw type value 10 is used as is; with interpretation 0 it packs to 10 << 32 =
        // 42949672960.
        editorRegistry.put(createKey(10, 0), new TableEditorProvider());
    }

    public static EditorRegistry getInstance() {
        return instance;
    }

    /**
     * Returns the provider for exactly this pair, or null when none is registered, so callers must
     * handle unsupported fields themselves.
     */
    public EditorProvider getEditorProvider(int type, int valueInterpretation) {
        return editorRegistry.get(createKey(type, valueInterpretation));
    }

    /**
     * Puts the type in the high 32 bits and the interpretation in the low 32 bits. For example,
     * type 3 with interpretation 4 gives (3 << 32) | 4 = 12884901892.
     */
    private long createKey(int type, int valueInterpretation) {
        long key = (long) type;
        key = key << 32;
        key |= (long) valueInterpretation;
        return key;
    }

    // Proxy editor provider: categories editor for the categories field, string editor for any other string field
    private static class StringEditorProviderProxy implements EditorProvider {
        @Override
        public Editor createEditor() {
            return new Editor() {
                // Chosen lazily because the FieldDefinition only arrives with a method call. Every
                // method except getEditorComponent and getTableCellRenderer dereferences it
                // directly, so one of those two must run first.
                Editor editorImpl;

                @Override
                public JComponent getEditorComponent(FieldDefinition fieldDefinition, String viewSet, RecordField fieldLayout, ItemEditor itemEditor, ChangeListener updateEnabledListener) {
                    // Replaces any earlier editorImpl, so after a second call, updates and saves
                    // go to the newest component rather than one returned before.
                    createEditorImpl(fieldDefinition);
                    return editorImpl.getEditorComponent(fieldDefinition, viewSet, fieldLayout, itemEditor, updateEnabledListener);
                }

                private void createEditorImpl(FieldDefinition fieldDefinition) {
                    // Only the categories field UID selects the categories editor; every other
                    // string field with interpretation 0 gets the plain string editor.
                    if (GUID.UID_REC_CATEGORIES.equals(fieldDefinition.getFieldUID())) {
                        editorImpl = new CategoriesEditorProvider().createEditor();
                    } else {
                        editorImpl = new StringEditorProvider().createEditor();
                    }
                }

                @Override
                public int getFieldNameTopOffset() {
                    return editorImpl.getFieldNameTopOffset();
                }

                @Override
                public Insets getAdditionalEditorInsets() {
                    return editorImpl.getAdditionalEditorInsets();
                }

                @Override
                public void updateEditorComponent(FieldDefinition fieldDefinition, RecordField fieldLayout, Item item, boolean readOnly) {
                    editorImpl.updateEditorComponent(fieldDefinition, fieldLayout, item, readOnly);
                }

                @Override
                public int getEditorFillMode() {
                    return editorImpl.getEditorFillMode();
                }

                @Override
                public TableCellRenderer getTableCellRenderer(FieldDefinition fieldDefinition, String viewSet, RecordField fieldLayout) {
                    // Created only when missing, so a table can ask for a renderer before any
                    // editor component exists. A later getEditorComponent call still replaces it.
                    if (editorImpl == null) {
                        createEditorImpl(fieldDefinition);
                    }
                    return editorImpl.getTableCellRenderer(fieldDefinition, viewSet, fieldLayout);
                }

                @Override
                public void saveEditorComponent(FieldDefinition fieldDefinition, Item item) {
                    editorImpl.saveEditorComponent(fieldDefinition, item);
                }

                @Override
                public void requestFocusInWindow() {
                    editorImpl.requestFocusInWindow();
                }
            };
        }
    }
}
