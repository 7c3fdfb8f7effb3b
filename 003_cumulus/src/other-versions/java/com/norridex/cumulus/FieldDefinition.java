package com.norridex.cumulus;

/**
 * Wraps a native field definition. Type, GUID and short ID are fixed at construction and kept in
 * Java, while every other property goes through native calls.
 */
public class FieldDefinition implements FieldTypes

{
    private FieldDefinition(int ptr, int type, GUID guid, int shortID) {
        m_native = ptr;
        this.type = type;
        this.guid = guid;
        this.shortID = shortID;
    }

    /**
     * Releases the native side. It has to run before CumulusStop shuts the runtime down, which is
     * why CumulusStop forces finalization first.
     */
    protected void finalize() {
        finalizeNative();
        try
        {
            super.finalize();
        } catch (Throwable t) {

        }

    }

    private native void finalizeNative();

    private int m_native = 0;

    /**
     * Requires the exact same class, so a subclass instance is never equal. The comparison itself
     * is done in native code.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if ((obj == null) || (obj.getClass() != this.getClass())) {
            return false;
        } else {
            FieldDefinition k = (FieldDefinition) obj;
            return isEqual(k);
        }
    }

    // This does the actual comparison.
    private native boolean isEqual(FieldDefinition k);

    // This must return the same number for the same object,
    // but Java doesn't care that it's unique for unequal objects.
    public native int hashCode();

    public native Object getParent();

    public native CumulusSession getCumulusSession();

    public native boolean getAllowUserToEdit();

    public native void setAllowUserToEdit(boolean arg);

    private int type;

    private GUID guid;

    public int getFieldType() {
        return type;
    }

    public GUID getFieldUID() {
        return guid;
    }

    public native int getIndexKind();

    public boolean getIsSortIndexed() {
        // Bit 0 marks sort indexing and bit 1 content indexing. Kind 3 sets both, so both getters
        // return true.
        return (getIndexKind() & 1) == 1;
    }

    public boolean getIsContentIndexed() {
        return (getIndexKind() & 2) == 2;
    }

    public native void setIndexKind(int kind);

    public native String getInitialValue();

    public native void setInitialValue(String arg);

    /**
     * Retrieves the flag indicating whether the enum choice field should be
     * linked to all fields with the same name. This flag is <font
     * face="serif"><em>true</em></font> when you want to make the enum choice
     * field depend on all like named fields; it is <font face="serif"><em>false</em></font>
     * when you want to make the enum choice field depend on the specific field
     * for which you are defining the enum choice field.
     *
     * @return the flag that states whether the enum choice field is dependent
     *         on all like named fields.
     */
    public native boolean getLinkToAllMatchingFields();

    /**
     * Singular-name alias that simply delegates. setLinkToAllMatchingField does the same for the
     * setter.
     */
    public boolean getLinkToAllMatchingField() {
    	return getLinkToAllMatchingFields();
    }


    /**
     * Sets the flag that indicates whether the enum choice field should be
     * linked to all fields with the same name.
     *
     * @param arg
     *            <font face="serif"><em>true</em></font> if the enum choice
     *            field should be linked to all fields with the same name. <font
     *            face="serif"><em>false</em></font> if the enum choice field
     *            should be linked only to the specific field for which you are
     *            defining the enum choice field.
     */
    public native void setLinkToAllMatchingFields(boolean arg);

   public void setLinkToAllMatchingField(boolean value) {
    	setLinkToAllMatchingFields(value);
    }

   public native FieldList getLinkedFieldList();

   public native boolean getLinkWhenAdding();

   public native void setLinkWhenAdding(boolean value);

   public native boolean getLinkWhenSavingToAsset();

   public native void setLinkWhenSavingToAsset(boolean value);

   public native boolean getLinkWhenUpdating();

   public native void setLinkWhenUpdating(boolean value);

   public native String getName(int languageID);

   public String getName() {
   	// Uses the session's language at call time, so the result follows later setLanguageID calls.
   	// Each call makes two extra native calls.
   	return getName(this.getCumulusSession().getLanguageID());
   }

   public String toString() {
   	// Goes through native code and the current session language, so the text can change between
   	// calls.
   	return getName();
   }

   public native void setName(int languageID, String value);

   public void setName( String sName ) { setName( this.getCumulusSession().getLanguageID(), sName );  }

   public native boolean getReadAllWhenAdding();

   public native void setReadAllWhenAdding(boolean readAll);

   private int      shortID;

   public int getShortID() {
   	return shortID;
   }

   public native boolean getUseInitialValue();

   public native void setUseInitialValue(boolean use);

   public native StringEnumList getStringEnumList()
   	throws CumulusException;

   public native int getValueInterpretation();

   public native void setValueInterpretation(int arg);

   public boolean getHideFieldInSortPopup() {
	   	return getHideFieldInSortPopup1();
   }

   private native boolean getHideFieldInSortPopup1();

    /**
     * Retrieves the state of a Field Definition's <em>mandatory field</em>
     * flag.
     * This flag is <font face="serif"><em>true</em></font>
     * if the field must be filled before accepting a new record.
     *
     * @return the field's mandatory field flag status.
     */
    public boolean isMandatoryField() {
    	return isMandatoryField1();
    }

    private native boolean isMandatoryField1();
}
