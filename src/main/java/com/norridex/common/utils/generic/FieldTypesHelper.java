package com.norridex.common.utils.generic;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.cumulus.Cumulus;
import com.norridex.cumulus.FieldTypes;
import com.norridex.cumulus.GUID;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FieldTypesHelper implements FieldTypes {

	private static Map instances = new HashMap();

	private ArrayList /* FieldtypeWrapper items */       typesDescriptorList;
	private ArrayList /* FieldtypeWrapper items */       valueInterpretationDescriptorList;

	BundleHelper bundleHelper;

	/**
	 * Loaded from this class's own loader. It is consulted only when a key is missing from the
	 * caller's bundle.
	 */
	static BundleHelper bundleHelperFallback = BundleHelper.getInstance(FieldTypesHelper.class.getClassLoader(), "javautils");


    /**
     * @param   classLoaderWithBundle   classloader instance that is used to find bundle.
     * @param   bundleName              the name of the bundle from which labels are taken
     */
    private FieldTypesHelper(ClassLoader classLoaderWithBundle, String bundleName) {
        bundleHelper = BundleHelper.getInstance(classLoaderWithBundle, bundleName);
    }


    /**
     * Returns the instance for the given class loader, using the bundle name "config".
     *
     * @return FieldTypesHelper instance for the given class loader
     */
	public static synchronized FieldTypesHelper getInstance(ClassLoader classLoaderWithBundle) {
	    return getInstance(classLoaderWithBundle, "config");
	}


    /**
     * Instances are cached per class loader; the bundle name is only used when the instance is created.
     *
     * @param   classLoaderWithBundle   classloader instance that is used to find bundle.
     * @param   bundleName              the (non-java package style) name of the bundle 
     *                                  from which labels are taken
     *
     * @return FieldTypesHelper instance for the given class loader
     */
	public static synchronized FieldTypesHelper getInstance(ClassLoader classLoaderWithBundle, String bundleName) {

        // Keyed by class loader only. The bundle name of the first call wins, and later calls with
        // another bundle name get that same instance.
        FieldTypesHelper fieldTypesHelper = (FieldTypesHelper) instances.get(classLoaderWithBundle);
		if (fieldTypesHelper == null) {
			fieldTypesHelper = new FieldTypesHelper(classLoaderWithBundle, bundleName);
			instances.put(classLoaderWithBundle, fieldTypesHelper);
		}
		return fieldTypesHelper;
	}

    /**
     * @return collection of {@link FieldtypeWrapper }
     */
	public Collection getFieldTypes() {
		initTypesLists();
		return Collections.unmodifiableCollection(typesDescriptorList);
	}

    /**
     * @return collection of {@link FieldtypeWrapper }
     */
	public Collection getValueInterpretations() {
		initTypesLists();
		return Collections.unmodifiableCollection(valueInterpretationDescriptorList);
	}

	private synchronized void initTypesLists() {
		// Built lazily on first access; both lists are created together, so checking one suffices.
		if (typesDescriptorList == null) {
			typesDescriptorList = new ArrayList();
			valueInterpretationDescriptorList = new ArrayList();

			// core type / value interpretation combinations
			typesDescriptorList.add(createTypeWrapper(Cumulus.FieldTypeBinary, 1));
			typesDescriptorList.add(createTypeWrapper(Cumulus.FieldTypeBinary, 10));

			typesDescriptorList.add(createTypeWrapper(Cumulus.FieldTypeDouble, 2));
			typesDescriptorList.add(createTypeWrapper(Cumulus.FieldTypeDouble, 3));

			typesDescriptorList.add(createTypeWrapper(Cumulus.FieldTypeInteger, 4));
			typesDescriptorList.add(createTypeWrapper(Cumulus.FieldTypeInteger, 5));
			typesDescriptorList.add(createTypeWrapper(Cumulus.FieldTypeInteger, 6));

			typesDescriptorList.add(createTypeWrapper(Cumulus.FieldTypeEnum, 8));
			typesDescriptorList.add(createTypeWrapper(Cumulus.FieldTypeEnum, 9));
			// Copied before the plain types are added, so value interpretations hold only the nine
			// type/interpretation pairs. getFieldTypes holds those pairs followed by the plain
			// types, each with interpretation 0.
			valueInterpretationDescriptorList.addAll(typesDescriptorList);

			// plain core types
			typesDescriptorList.add(createTypeWrapper(Cumulus.FieldTypeAudio));
			typesDescriptorList.add(createTypeWrapper(Cumulus.FieldTypeBinary));
			typesDescriptorList.add(createTypeWrapper(Cumulus.FieldTypeBool));
			typesDescriptorList.add(createTypeWrapper(Cumulus.FieldTypeDate));
			typesDescriptorList.add(createTypeWrapper(Cumulus.FieldTypeDouble));
			typesDescriptorList.add(createTypeWrapper(Cumulus.FieldTypeEnum));
			typesDescriptorList.add(createTypeWrapper(Cumulus.FieldTypeInteger));
			typesDescriptorList.add(createTypeWrapper(Cumulus.FieldTypePicture));
			typesDescriptorList.add(createTypeWrapper(Cumulus.FieldTypeString));
			typesDescriptorList.add(createTypeWrapper(Cumulus.FieldTypeLong));
		}
	}

	private FieldtypeWrapper createTypeWrapper(int fieldtype) {
		return createTypeWrapper(fieldtype, 0);
	}

	private FieldtypeWrapper createTypeWrapper(int fieldtype, int valueInterpretation) {
		return new FieldtypeWrapper(fieldtype, valueInterpretation, getDisplayFieldType(fieldtype, valueInterpretation));
	}

    /**
     * @param  type   {@link FieldTypes } constant value
     * @return description of the core type, for use as default display string
     */
	public String getCoreFieldType(int type) {
		switch (type) {
			case Cumulus.FieldTypeString :
				return loadFromBundle("com.norridex.helper.fieldtypes.string.label");
			case Cumulus.FieldTypeBool :
				return loadFromBundle("com.norridex.helper.fieldtypes.bool.label");
			case Cumulus.FieldTypeInteger :
				return loadFromBundle("com.norridex.helper.fieldtypes.integer.label");
			case Cumulus.FieldTypeDouble :
				return loadFromBundle("com.norridex.helper.fieldtypes.double.label");
			case Cumulus.FieldTypeDate :
				return loadFromBundle("com.norridex.helper.fieldtypes.date.label");
			case Cumulus.FieldTypeBinary :
				return loadFromBundle("com.norridex.helper.fieldtypes.binary.label");
			case Cumulus.FieldTypePicture :
				return loadFromBundle("com.norridex.helper.fieldtypes.picture.label");
			case Cumulus.FieldTypeEnum :
				return loadFromBundle("com.norridex.helper.fieldtypes.enum.label");
			case Cumulus.FieldTypeAudio :
				return loadFromBundle("com.norridex.helper.fieldtypes.audio.label");
			case Cumulus.FieldTypeLong :
				return loadFromBundle("com.norridex.helper.fieldtypes.long.label");
		}
		// Unknown types yield their number as text rather than null.
		return String.valueOf(type);
	}

	private String loadFromBundle(String key) {
		// May still return null if neither bundle has the key.
		String label = bundleHelper.getStringFromBundle(key, true);
		if (label == null) {
			// if the string could not be found in this bundle, try the fallback bundle
			label = bundleHelperFallback.getStringFromBundle(key);
		}

		return label;
	}

    /**
     * @param       type                    the field type
     * @param       valueInterpretation     indicates how the data are interpreted
     *
     * @return      display description for the field type / interpretation
     *
     * @see     FieldTypes
     */
	public String getDisplayFieldType(int type, int valueInterpretation) {
		// Types 0, 1, 4, 6, 8 and 9 ignore the interpretation. An unmatched interpretation falls
		// back to the core label, and an unknown type yields its number as text.
		switch (type) {
			case Cumulus.FieldTypeString :
			case Cumulus.FieldTypeBool :
			case Cumulus.FieldTypeDate :
			case Cumulus.FieldTypePicture :
			case Cumulus.FieldTypeAudio :
			case Cumulus.FieldTypeLong :
				return getCoreFieldType(type);
			case Cumulus.FieldTypeInteger :
				switch (valueInterpretation) {
					case 4 :
						return loadFromBundle("com.norridex.helper.fieldtypes.binary.valueinterpretation.datasize.label");
					case 5 :
						return loadFromBundle("com.norridex.helper.fieldtypes.binary.valueinterpretation.dateonly.label");
					case 6 :
						return loadFromBundle("com.norridex.helper.fieldtypes.binary.valueinterpretation.timeonly.label");
				}
				return getCoreFieldType(type);
			case Cumulus.FieldTypeDouble :
				switch (valueInterpretation) {
					case 2 :
						return loadFromBundle("com.norridex.helper.fieldtypes.binary.valueinterpretation.resolution.label");
					case 3 :
						return loadFromBundle("com.norridex.helper.fieldtypes.binary.valueinterpretation.lengthininch.label");
				}
				return getCoreFieldType(type);
			case Cumulus.FieldTypeBinary :
				switch (valueInterpretation) {
					case 1 :
						return loadFromBundle("com.norridex.helper.fieldtypes.binary.valueinterpretation.assetreference.label");
					case 10 :
						return loadFromBundle("com.norridex.helper.fieldtypes.binary.valueinterpretation.previewannotation.label");
				}
				return getCoreFieldType(type);
			case Cumulus.FieldTypeEnum :
				switch (valueInterpretation) {
					case 7 :
						return loadFromBundle("com.norridex.helper.fieldtypes.enum.valueinterpretation.multiplevalues.label");
					case 8 :
						return loadFromBundle("com.norridex.helper.fieldtypes.enum.valueinterpretation.label.label");
					case 9 :
						return loadFromBundle("com.norridex.helper.fieldtypes.enum.valueinterpretation.rating.label");	
				}
				return getCoreFieldType(type);
		}

		return String.valueOf(type);
	}

    /**
     * @param   fieldtype   {@link FieldTypes } type constant value
     * @return  true if a sort index is available for the given field type.
     */
	public boolean hasSortIndex(int fieldtype) {
		// Types 5, 6 and 8, and unknown values, have no sort index.
		switch (fieldtype) {
			case Cumulus.FieldTypeString :
			case Cumulus.FieldTypeBool :
			case Cumulus.FieldTypeInteger :
			case Cumulus.FieldTypeDouble :
			case Cumulus.FieldTypeDate :
			case Cumulus.FieldTypeEnum :
			case Cumulus.FieldTypeLong :
				return true;
		}

		return false;
	}

	/**
     * @param   fieldtype             {@link FieldTypes } type constant value
     * @param   valueInterpretation   value interpretation of the field
     * @return  true if a sort index is available for the given field type.
     */
	public boolean hasSortIndex(int fieldtype, int valueInterpretation) {
		return hasSortIndex(fieldtype);
	}

	/**
     * @param   fieldtypeTarget     {@link FieldTypes } type constant value of target field
     * @param   fieldtypeSource     {@link FieldTypes } type constant value of source field
     * 
     * @return true if values of source field can be assigned to the target field,
     * in the sense of representation conversion
     */
	public boolean isAssignable(int fieldtypeTarget, int fieldtypeSource) {
		// Equal types are always assignable, even for 6, 8 or unknown values. Otherwise the
		// relation is one-way: a string target accepts enum (7), but an enum target does not
		// accept string.
		if(fieldtypeTarget == fieldtypeSource) return true;
		switch (fieldtypeTarget) {
			case Cumulus.FieldTypeString:
				return fieldtypeSource == Cumulus.FieldTypeBool 
					|| fieldtypeSource == Cumulus.FieldTypeInteger
					|| fieldtypeSource == Cumulus.FieldTypeLong
					|| fieldtypeSource == Cumulus.FieldTypeDouble 
					|| fieldtypeSource == Cumulus.FieldTypeDate 
					|| fieldtypeSource == Cumulus.FieldTypeEnum;
			case Cumulus.FieldTypeBool:
				return fieldtypeSource == Cumulus.FieldTypeString 
					|| fieldtypeSource == Cumulus.FieldTypeInteger
					|| fieldtypeSource == Cumulus.FieldTypeLong
					|| fieldtypeSource == Cumulus.FieldTypeDouble;
			case Cumulus.FieldTypeInteger:
				return fieldtypeSource == Cumulus.FieldTypeString 
					|| fieldtypeSource == Cumulus.FieldTypeLong
					|| fieldtypeSource == Cumulus.FieldTypeBool
					|| fieldtypeSource == Cumulus.FieldTypeDouble;
			case Cumulus.FieldTypeDouble:
				return fieldtypeSource == Cumulus.FieldTypeString 
					|| fieldtypeSource == Cumulus.FieldTypeBool 
					|| fieldtypeSource == Cumulus.FieldTypeInteger
					|| fieldtypeSource == Cumulus.FieldTypeLong;
			case Cumulus.FieldTypeDate:
				// A date target accepts only strings.
				return fieldtypeSource == Cumulus.FieldTypeString;
			case Cumulus.FieldTypeBinary:
				return fieldtypeSource == Cumulus.FieldTypeAudio 
					|| fieldtypeSource == Cumulus.FieldTypePicture;
			case Cumulus.FieldTypePicture:
			case Cumulus.FieldTypeAudio:
				return false;
			case Cumulus.FieldTypeEnum:
				return fieldtypeSource == Cumulus.FieldTypeBool 
					|| fieldtypeSource == Cumulus.FieldTypeInteger
					|| fieldtypeSource == Cumulus.FieldTypeDouble 
					|| fieldtypeSource == Cumulus.FieldTypeDate;
			case Cumulus.FieldTypeLong:
				return fieldtypeSource == Cumulus.FieldTypeString 
					|| fieldtypeSource == Cumulus.FieldTypeInteger
					|| fieldtypeSource == Cumulus.FieldTypeBool
					|| fieldtypeSource == Cumulus.FieldTypeDouble;
		}
		return false;
	}

    /**
     * @param   indexGuid            GUID of the field
     * @param   fieldType            {@link FieldTypes } type constant value
     * @param   valueInterpretation  value interpretation of the field
     * @return  true if index is available for contains operation
     */
	public boolean hasContainsIndex(GUID indexGuid, int fieldType, int valueInterpretation) {
	    // String fields always have a contains index. Enum fields have one only with
	    // interpretation 7, and binary fields (5) only for the container/contained asset GUIDs or
	    // interpretation 10.
	    return ((fieldType == Cumulus.FieldTypeString) 
	            || (fieldType == Cumulus.FieldTypeEnum && valueInterpretation == 7)
		        || (fieldType == Cumulus.FieldTypeBinary 
		                && (
		                        GUID.UID_REC_CONTAINER_ASSET.equals(indexGuid) ||
		                        GUID.UID_REC_CONTAINED_ASSET.equals(indexGuid) ||
								valueInterpretation == 10
		                ))
		);
	}


    /**
     * @param   fieldtype   {@link FieldTypes } type constant value
     * @return  true if index is available for word operation (only String of all field types) 
     */
	public boolean hasWordIndex(int fieldtype) {
	    return (fieldtype == Cumulus.FieldTypeString);
	}

    public boolean isUserEditable(GUID indexGuid, int valueInterpretation) {
    	// indexGuid must not be null. Interpretation 1 is the one labelled as asset reference for
    	// binary fields.
    	return  !indexGuid.equals(GUID.UID_REC_CONTAINER_ASSET) &&
                !indexGuid.equals(GUID.UID_REC_CONTAINED_ASSET) &&
                !indexGuid.equals(GUID.UID_REC_ASSET_REFERENCE) &&
                valueInterpretation != 1;
    }


    public boolean hasWordIndex(GUID indexGuid, int fieldtype) {
        return hasWordIndex(fieldtype);
    }

    public boolean isAssignable(int fieldtypeTarget, int valueInterpretationTarget, int fieldtypeSource, int valueInterpretationSource) {
        return isAssignable(fieldtypeTarget, fieldtypeSource);
    }

    /**
     * False where the contains index is part of the field itself (the container and contained
     * asset references), so its state cannot be switched independently.
     */
    public boolean getContainsIndexStateDependencies(GUID indexGuid, int fieldType, int valueInterpretation) {
        return !(fieldType == Cumulus.FieldTypeBinary && (GUID.UID_REC_CONTAINER_ASSET.equals(indexGuid) || GUID.UID_REC_CONTAINED_ASSET.equals(indexGuid)));
    }

    /**
     * Only string fields have a contains index that ignores word breaks.
     */
    public boolean hasContainsIndexWithoutWordBreak(GUID indexGuid, int fieldType, int valueInterpretation) {
        return fieldType == Cumulus.FieldTypeString && hasContainsIndex(indexGuid, fieldType, valueInterpretation);
    }

    public boolean supportsChangingSortIndexing(GUID indexGuid, int fieldType, int valueInterpretation) {
        return hasSortIndex(fieldType);
    }

    public boolean supportsChangingContainsIndexing(GUID indexGuid, int fieldType, int valueInterpretation) {
        return hasContainsIndex(indexGuid, fieldType, valueInterpretation) && getContainsIndexStateDependencies(indexGuid, fieldType, valueInterpretation);
    }

    /**
     * Only plain string fields can hold one value per content language.
     */
    public boolean isSupportingMultipleLanguages(GUID indexGuid, int fieldType, int valueInterpretation) {
        return fieldType == Cumulus.FieldTypeString && valueInterpretation == 0;
    }

    /**
     * The wrapper of getFieldTypes for the pair, or null when the pair is not listed.
     */
    public FieldtypeWrapper getFieldtypeWrapper(int fieldType, int valueInterpretation) {
        initTypesLists();
        for (Object o : typesDescriptorList) {
            FieldtypeWrapper wrapper = (FieldtypeWrapper) o;
            if (wrapper.getCoreType() == fieldType && wrapper.getValueInterpretation() == valueInterpretation)
                return wrapper;
        }
        return null;
    }

    /////////////////
    //
    // FieldTypeProcessor

    /**
     * Interface to support differentiated processing of the field types,
     * see {@link FieldTypesHelper#process(int, FieldTypeProcessor) }.
     */
    public interface FieldTypeProcessor {
        /**
         * Process string fields
         */
        void processFieldTypeString();

        /**
         * Process enum fields
         */
        void processFieldTypeEnum();

        /**
         * Process bool fields
         */
        void processFieldTypeBool();

        /**
         * Process integer fields
         */
        void processFieldTypeInteger();

        /**
         * Process double fields
         */
        void processFieldTypeDouble();

        /**
         * Process date fields
         */
        void processFieldTypeDate();

        /**
         * Process audio fields
         */
        void processFieldTypeAudio();

        /**
         * Process binary fields
         */
        void processFieldTypeBinary();

        /**
         * Process long fields
         */
        void processFieldTypeLong();

        /**
         * Process picture fields
         */
        void processFieldTypePicture();
    }

    /**
     * @param   fieldtype   {@link FieldTypes } type constant value
     * @param   processor   object that receives calls, one of its methods will be called 
     * corr to fieldtype but no method gets called if fieldtype could not be resolved.
     */
    public void process(int fieldtype, FieldTypeProcessor processor) {
        // An unknown fieldtype calls no method at all, so processors must not count on exactly one
        // call.
        switch (fieldtype) {
        	case Cumulus.FieldTypeString:
        	    processor.processFieldTypeString();
        	    break;
        	case Cumulus.FieldTypeBool:
        	    processor.processFieldTypeBool();
        	    break;
        	case Cumulus.FieldTypeInteger:
        	    processor.processFieldTypeInteger();
        	    break;
        	case Cumulus.FieldTypeDouble:
        	    processor.processFieldTypeDouble();
        	    break;
        	case Cumulus.FieldTypeDate:
        	    processor.processFieldTypeDate();
        	    break;
        	case Cumulus.FieldTypeEnum:
            	processor.processFieldTypeEnum();
        	    break;
        	case Cumulus.FieldTypeAudio:
        	    processor.processFieldTypeAudio();
        	    break;
        	case Cumulus.FieldTypeLong:
        	    processor.processFieldTypeLong();
        	    break;
        	case Cumulus.FieldTypeBinary:
        	    processor.processFieldTypeBinary();
        	    break;
        	case Cumulus.FieldTypePicture:
        	    processor.processFieldTypePicture();
        	    break;
        	default:
        	    // do nothing if the value is unknown
        	}
    }

	/**
	 * Helper class for use in {@link FieldTypesHelper }
	 */
	public static class FieldtypeWrapper {
		int coreType;
		int valueInterpretation;
		String label;

		/**
		 * The label is fixed when the wrapper is built and does not follow later bundle changes.
		 */
		public FieldtypeWrapper(int coreType, int valueInterpretation, String label) {
			this.coreType = coreType;
			this.valueInterpretation = valueInterpretation;
			this.label = label;
		}

		public int getCoreType() {
			return coreType;
		}

		public int getValueInterpretation() {
			return valueInterpretation;
		}

		/**
		 * @return display string, may contain interpretation info on the attribute type
		 */
		public String getLabel() {
			return label;
		}

		/**
		 * @return same as getLabel
		 */
		public String toString() {
			return label;
		}
	}


}
