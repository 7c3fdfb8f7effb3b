/*
 * Manages the ordered list of category fields in a preferences pack, keyed by each field's UID
 * string. Field wrappers are built lazily: getCategoryField registers every not-yet-registered
 * pack it scans and returns the one whose UID matches. The list and insert methods rely on that
 * lookup. Inserts place a new record pack at a given index, and the move methods find a field's
 * index from its UID's hash code and hand the move to ListPackManager.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.Str;

import java.util.ArrayList;
import java.util.List;

public class CategoryFieldList extends ListPackManager {

    /**
     * Contains all Subcontrollers with their PathCode strings this instance can instantiate.
     */
    protected final static RegistryEntry[] registry = new RegistryEntry[] {
            new RegistryEntry("List", CategoryField.class, "Category Field", true)
    };

    protected CategoryFieldList(JPack coreData,
                             Saver saver,
                             String path,
                             PreferencesImpl preferences,
                             BaseManager.ChangeManager changeManager) {
        super(coreData, saver, path, preferences, changeManager);
    }

    /**
     * UIDs are read in image order, one entry per index of coreData.
     */
    public List<String> getCategoryFieldNames() {
        List<String> names = new ArrayList<String>();
        int maxSize = this.coreData.countItems();
        for (int i = 0; i < maxSize; i++) {
            JPack core = null;
            try {
                core = this.coreData.getPackageAt(i);
            }
            catch (JPack.NoSuchElementException ignored) {
            }

            names.add(CategoryField.readGUID(core));
        }

        return names;
    }

    /**
     * Strings that fail to parse as a GUID are left out, so the result can be shorter than the
     * name list.
     */
    public List<GUID> getCategoryFieldUIDs() {
        List<String> names = getCategoryFieldNames();
        List<GUID> result = new ArrayList<GUID>(names.size());
        for (String name : names) {
            try {
                result.add(new GUID(name));
            }
            catch (Exception ignored) {
            }
        }

        return result;
    }

    /**
     * Each lookup may build and register wrappers for fields not yet registered.
     */
    public List<CategoryField> getCategoryFields() {
        List<String> names = getCategoryFieldNames();
        List<CategoryField> result = new ArrayList<CategoryField>(names.size());
        for (String name : names) {
            result.add(getCategoryField(name));
        }
        return result;
    }

    public CategoryField getCategoryField(String guid) {
        CategoryField categoryField = (CategoryField) getBaseManager(guid);
        // On a cache miss, each pack is scanned and each unregistered UID is built and registered
        // with its index. The first UID equal to the request ignoring case is returned, an empty
        // UID never matches, and null comes back when none does.
        if (null == categoryField) {
            // not yet built
            int maxSize = this.coreData.countItems();
            for (int i = 0; i < maxSize; i++) {
                JPack core = null;
                try {
                    core = this.coreData.getPackageAt(i);
                }
                catch (JPack.NoSuchElementException ignored) {
                }
                String foundUID = CategoryField.readGUID(core);

                if (!isRegistered(foundUID)) {
                    CategoryField categoryFieldTemp = new CategoryField(core, this.saver,
                            buildPath(this.path, CategoryField.getPKKeys(),
                                    CategoryField.getPKValues(foundUID)),
                            this.preferences, this.changeManager);
                    register(foundUID, i, categoryFieldTemp);

                    if ((null == categoryField)
                            && !Str.isEmpty(foundUID)
                            && foundUID.equalsIgnoreCase(guid)) {

                        categoryField = categoryFieldTemp;
                    }
                }
            }
        }

        return categoryField;
    }

    /**
     * A separator gets a newly created GUID as its UID and is inserted and registered at pos
     * directly.
     */
    public CategoryField insertSeparator(String name, int pos) {
        String uid = new GUID().toString();
        JPack newPack = JPack.newRecordPack();
        CategoryField rf = new CategoryField(newPack, this.saver,
                buildPath(this.path, CategoryField.getPKKeys(),
                        CategoryField.getPKValues(uid)),
                this.preferences, this.changeManager);
        rf.setUID(uid);
        // separator field type
        rf.setType(5);
        rf.setIsSeparator(true);
        rf.setFieldName(name);

        super.insert(rf.getPack(), pos);

        register(uid, pos, rf);

        return rf;
    }

    public CategoryField insert(FieldDefinition fieldDefinition, int pos) {
        // If a field with this canonical UID is already in the list, the existing wrapper is
        // returned and pos is ignored; pos is used only for new fields.
        String uid = fieldDefinition.getCanonicalFieldUID().toString();
        CategoryField rf = getCategoryField(uid);

        if (null == rf) {
            JPack newPack = JPack.newRecordPack();
            rf = new CategoryField(newPack, this.saver,
                    buildPath(this.path, CategoryField.getPKKeys(),
                            CategoryField.getPKValues(uid)),
                    this.preferences, this.changeManager);
            rf.setUID(uid);
            rf.setType(fieldDefinition.getFieldType());
            rf.setValueInterpretation(fieldDefinition.getValueInterpretation());
            rf.setFieldName(fieldDefinition.getName());

            // The new pack is inserted without being registered. The second getCategoryField call
            // then scans the image, registers the new entry with its real index, and returns that
            // registered wrapper.
            super.insert(rf.getPack(), pos);

            rf = getCategoryField(uid);
        }

        return rf;
    }

    /**
     * The field is removed from the image by its UID.
     */
    public void remove(CategoryField categoryField) {
        super.remove(categoryField.getUID());
    }

    /**
     * Each move method finds the field's index with getPos on the hash code of its UID, then lets
     * ListPackManager move the pack.
     */
    public void moveUp(CategoryField entry) throws JPack.NoSuchElementException {
        super.moveUp(getPos(entry.getUID().hashCode()));
    }

    public void moveUpToTop(CategoryField entry) throws JPack.NoSuchElementException {
        super.moveUpToTop(getPos(entry.getUID().hashCode()));
    }

    public void moveDown(CategoryField entry) throws JPack.NoSuchElementException {
        super.moveDown(getPos(entry.getUID().hashCode()));
    }

    public void moveDownToEnd(CategoryField entry) throws JPack.NoSuchElementException {
        super.moveDownToEnd(getPos(entry.getUID().hashCode()));
    }

    /**
     * Provides the Class of the Controllers at the end of the given path.
     */
    protected static Class getChildClass(PathEntry pathEntry) {
        // The path entry is checked first; the child class is CategoryField for every entry that
        // passes.
        checkType(pathEntry);
        return CategoryField.class;
    }

    /**
     * Indicates whether this list can have registered ChildClasses
     */
    protected static boolean hasChildClasses() {
        return true;
    }
}
