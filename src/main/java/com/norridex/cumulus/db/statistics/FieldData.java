/*
 * Keeps the per-field statistics request and result as options in a JPack record, read and written
 * through the option accessors inherited from RecordPackWrapper. Subclasses choose how min and max
 * are stored and report their FieldDataType. getPack writes that type's id into the pack, and
 * createFromPack reads it back to rebuild the matching subclass from a received pack. The round
 * trip works only if the pack was produced by getPack or carries the same FIELD_DATA_TYPE entry.
 */
package com.norridex.cumulus.db.statistics;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.LanguageManager;
import com.norridex.cumulus.utils.RecordPackWrapper;

import java.util.Locale;

/**
 * This class wraps a field-specific recordPack to
 * provide field-specific information for statistics information.
 *
 */
public abstract class FieldData extends RecordPackWrapper {

    /**
     * Maps each numeric id stored under FIELD_DATA_TYPE to a factory for the matching subclass.
     * The ids are written into packs, so renumbering a constant changes which subclass an existing
     * pack rebuilds into.
     */
    protected static enum FieldDataType {
        BOOLEAN(0) { @Override protected FieldData create(JPack pack) { return new BooleanFieldData(pack); } },
        DATA_SIZE(1) { @Override protected FieldData create(JPack pack) { return new DataSizeFieldData(pack); } },
        DATE(2) { @Override protected FieldData create(JPack pack) { return new DateFieldData(pack); } },
        DATE_ONLY(3) { @Override protected FieldData create(JPack pack) { return new DateOnlyFieldData(pack); } },
        DOUBLE(4) { @Override protected FieldData create(JPack pack) { return new DoubleFieldData(pack); } },
        FIELD_DEFINITION(5) { @Override protected FieldData create(JPack pack) { return new FieldDefinitionData(pack); } },
        INTEGER(6) { @Override protected FieldData create(JPack pack) { return new IntFieldData(pack); } },
        LABEL(7) { @Override protected FieldData create(JPack pack) { return new LabelFieldData(pack); } },
        LENGTH_IN_INCH(8) { @Override protected FieldData create(JPack pack) { return new LengthInInchFieldData(pack); } },
        LONG(9) { @Override protected FieldData create(JPack pack) { return new LongFieldData(pack); } },
        RATING(10) { @Override protected FieldData create(JPack pack) { return new RatingFieldData(pack); } },
        RESOLUTION(11) { @Override protected FieldData create(JPack pack) { return new ResolutionFieldData(pack); } },
        STRING_ENUM(12) { @Override protected FieldData create(JPack pack) { return new StringEnumFieldData(pack); } },
        STRING(13) { @Override protected FieldData create(JPack pack) { return new StringFieldData(pack); } },
        TIME_ONLY(14) { @Override protected FieldData create(JPack pack) { return new TimeOnlyFieldData(pack); } },
        CATEGORIES(15) { @Override protected FieldData create(JPack pack) { return new CategoriesFieldData(pack); } }
        ;

        private int id;

        protected abstract FieldData create(JPack pack);

        FieldDataType(int id) {
            this.id = id;
        }

        /**
         * Scans values() linearly for the first constant whose id equals type. For example, type 6
         * yields an IntFieldData built on pack. An id with no constant, such as 16, throws
         * EnumConstantNotPresentException instead of returning null.
         */
        public static FieldData create(int type, JPack pack) {
            for (FieldDataType fieldDataType : FieldDataType.values()) {
                if (fieldDataType.id == type) {
                    return fieldDataType.create(pack);
                }
            }
            throw new EnumConstantNotPresentException(FieldDataType.class, "Unknown id=" + type);
        }
    }

    /**
     * Pack keys shared by every subclass; each is built from a four-character tag, and all must
     * stay distinct so options do not overwrite one another.
     */
    static final int FIELD_DATA_TYPE = JPack.buildKey("FDTp");
    static final int DISPLAY_STRING = JPack.buildKey("dStr");
    static final int FLAGS = JPack.buildKey("Flag");
    static final int ITEM_COUNT = JPack.buildKey("nItm");
    static final int MIN_VALUE = JPack.buildKey("minV");
    static final int MAX_VALUE = JPack.buildKey("maxV");
    static final int FIELD_UID = JPack.buildKey("GUID");
    static final int FIELD_TYPE = JPack.buildKey("Type");
    static final int FIELD_VALUE_INTERPRETATION = JPack.buildKey("VInt");
    static final int FIELD_LOCALE = JPack.buildKey("Locl");
    static final int FIELD_TIMEZONE_OFFSET = JPack.buildKey("TzOf");
    static final int FIELD_LEVEL = JPack.buildKey("Levl");
    static final int TOP_ITEMS = JPack.buildKey("TopI");
    static final int CURRENT_COLLECTION = JPack.buildKey("CurC");

    private static final int FLAGS_EXPANDABLE = 0x0001; // if set data is expandable

    protected FieldData(JPack coreData) {
        super(coreData);
    }

    /**
     * Starts from a fresh record pack. A null locale leaves FIELD_LOCALE unset, so getLocale later
     * hands an empty string to LanguageManager.createLocale.
     */
    FieldData(GUID fieldUID, Locale locale, int fieldType, int valueInterpretation) {
        super(JPack.newRecordPack());
        setOption(FIELD_UID, fieldUID);
        if (locale != null) {
            setOption(FIELD_LOCALE, locale.toString());
        }
        setOption(FIELD_TYPE, fieldType);
        setOption(FIELD_VALUE_INTERPRETATION, valueInterpretation);
    }


    public GUID getFieldUID() {
        // Returns null when the pack has no field UID.
        return getOption(FIELD_UID, (GUID) null);
    }

    public int getFieldType() {
        return getOption(FIELD_TYPE, 0);
    }

    public int getFieldValueInterpretation() {
        return getOption(FIELD_VALUE_INTERPRETATION, 0);
    }

    public String getDisplayString() {
        return getOption(DISPLAY_STRING, "");
    }

    public int getItemCount() {
        return getOption(ITEM_COUNT, 0);
    }

    /**
     * Tests only bit 0x0001 of FLAGS; for example, flags 0x0003 gives true and 0x0002 gives false.
     * A missing FLAGS option reads as 0, giving false.
     */
    public boolean getIsExpandable() {
        return (getOption(FLAGS, 0) & FLAGS_EXPANDABLE) != 0;
    }

    public int getLevel() {
        return getOption(FIELD_LEVEL, 0);
    }

    public Locale getLocale() {
        return LanguageManager.createLocale(getOption(FIELD_LOCALE, ""));
    }

    /**
     * Each subclass renders its stored bounds as text here, using its own defaults when a bound is
     * absent.
     */
    public abstract String getRawMinValue();
    public abstract String getRawMaxValue();

    /**
     * Statistics of the current collection only (true) or of the whole catalogs (false).
     */
    public void setCurrentCollection(boolean currentCollection) {
        setOption(CURRENT_COLLECTION, currentCollection);
    }

    public void setTimeZoneOffset(int timeZoneOffset) {
        setOption(FIELD_TIMEZONE_OFFSET, timeZoneOffset);
    }

    protected abstract FieldDataType getFieldDataType();

    /**
     * Stamps the subclass's type id into the pack on every call, so createFromPack can pick the
     * right subclass when the pack is read back.
     */
    public JPack getPack() {
        JPack pack = super.getPack();
        pack.putInt(FIELD_DATA_TYPE, getFieldDataType().id);
        return pack;
    }

    /**
     * Reverses getPack: the stored type id selects the subclass, and the same pack becomes its
     * backing data.
     */
    public static FieldData createFromPack(JPack pack) {
        int type = pack.getInt(FIELD_DATA_TYPE);
        return FieldDataType.create(type, pack);
    }

    public String getFullDisplayString() {
        return getDisplayString();
    }

}
