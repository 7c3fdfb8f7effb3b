/*
 * Wraps one native catalog record, held through the handle in m_native, and exposes its field
 * values, asset operations, check-in/check-out, versioning and validation. Most public methods are
 * thin pass-throughs to a private or package native method with the same name plus a trailing 1.
 * The date-only, time-only, resolution and picture accessors are built in Java on top of the int,
 * double and binary accessors. They use hasValue to map an absent field to an empty wrapper, and
 * an empty wrapper to clearValue. The owning collection, session and item ID are looked up
 * natively on first use and cached with double-checked locking. update, validate and the
 * display-string methods add Java-side coordination, rule checking and fallback naming around
 * those native calls.
 */
package com.norridex.cumulus;

import com.norridex.cumulus.constants.AssetUsage;
import com.norridex.cumulus.db.validator.ValidatorManager;
import com.norridex.cumulus.events.CatalogingListener;
import com.norridex.cumulus.exceptions.FieldNotFoundException;
import com.norridex.cumulus.exceptions.InvalidArgumentException;
import com.norridex.cumulus.exceptions.PermissionDeniedException;
import com.norridex.cumulus.exceptions.UnresolvableAssetReferenceException;
import com.norridex.cumulus.fieldvalue.AssetXRefFieldValue;
import com.norridex.cumulus.fieldvalue.DataSizeFieldValue;
import com.norridex.cumulus.fieldvalue.DateOnlyFieldValue;
import com.norridex.cumulus.fieldvalue.LabelFieldValue;
import com.norridex.cumulus.fieldvalue.LengthInInchFieldValue;
import com.norridex.cumulus.fieldvalue.RatingFieldValue;
import com.norridex.cumulus.fieldvalue.ResolutionFieldValue;
import com.norridex.cumulus.fieldvalue.StringEnumFieldValue;
import com.norridex.cumulus.fieldvalue.TimeOnlyFieldValue;
import com.norridex.cumulus.fieldvalue.UserUIDFieldValue;
import com.norridex.cumulus.server.esp.modules.validator.ValidatorESP;
import com.norridex.cumulus.utils.BundleCache;
import com.norridex.cumulus.utils.CollectionUtilities;
import com.norridex.cumulus.utils.InvalidStateException;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.LanguageManager;
import com.norridex.cumulus.utils.Str;
import com.norridex.cumulus.utils.TableDescriptor;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class Item {
    /**
     * -1 means the ID is not yet known and must be fetched by getID; volatile so the unlocked
     * first check in getID sees a value written under the lock by another thread.
     */
    private volatile int itemID;
    /**
     * Set only by the constructor and returned unchanged by getCatalogID; it is never refreshed
     * from the native side.
     */
    protected int catalogID;

    // lazily resolved via native calls and cached
    private volatile ItemCollection itemCollection = null;
    /**
     * Stays null until getCumulusSession first runs; volatile for the same double-checked read as
     * itemCollection.
     */
    private volatile CumulusSession cumulusSession = null;

    /**
     * Package-private, so instances are created only from inside this package. Passing -1 as
     * itemID defers the ID lookup to the first getID call.
     */
    Item(long m_native, int catalogID, int itemID) {
        this.m_native = m_native;
        this.catalogID = catalogID;
        this.itemID = itemID;
    }

    public ItemCollection getItemCollection() {
        // The outer null check keeps the common path lock-free, and the inner check stops two
        // racing threads from both calling the native getter. If getItemCollection1 returns null,
        // the lookup is simply repeated on the next call.
        if (itemCollection == null) synchronized (this) {
            if (itemCollection == null) itemCollection = this.getItemCollection1();
        }
        return itemCollection;
    }

    private native ItemCollection getItemCollection1();

    public CumulusSession getCumulusSession() {
        if (cumulusSession == null) synchronized (this) {
            if (cumulusSession == null) cumulusSession = this.getCumulusSession1();
        }
        return cumulusSession;
    }

    private native CumulusSession getCumulusSession1();

    public int getID() {
        // Same double-checked pattern, with -1 as the "unknown" marker; if getID1 itself returns
        // -1, every later call goes native again.
        if (itemID == -1) synchronized (this) {
            if (itemID == -1) itemID = this.getID1();
        }
        return itemID;
    }

    private native int getID1();

    public int getCatalogID() {
        return catalogID;
    }

    public void save()
            throws PermissionDeniedException, CumulusException {
        save1();
    }

    native void save1();

    public void deleteItem()
            throws PermissionDeniedException, CumulusException {
        // Both flags false: the asset and any contained items are left in place and only the
        // record is removed.
        deleteItem1(false, false);
    }

    public void deleteItem(boolean deleteAsset)
            throws PermissionDeniedException,
                   CumulusException,
                   UnresolvableAssetReferenceException {
        // Contained items are never deleted through this overload, whatever deleteAsset is.
        this.deleteItem(deleteAsset, false);
    }

    public void deleteItem(boolean deleteAsset, boolean deleteContainedItems)
            throws PermissionDeniedException,
                   CumulusException,
                   UnresolvableAssetReferenceException {
        deleteItem1(deleteAsset, deleteContainedItems);
    }

    native void deleteItem1(boolean deleteAsset, boolean deleteContainedItems);

    public boolean hasValue(GUID fieldUID) {
        return hasValue1(fieldUID);
    }

    private native boolean hasValue1(GUID fieldUID);

    public void clearValue(GUID fieldUID)
            throws FieldNotFoundException, CumulusException {
        clearValue1(fieldUID);
    }

    private native void clearValue1(GUID fieldUID);

    public boolean getBooleanValue(GUID fieldUID)
            throws FieldNotFoundException, CumulusException {
        return getBooleanValue1(fieldUID);
    }

    private native boolean getBooleanValue1(GUID fieldUID);

    public Date getDateValue(GUID fieldUID)
            throws FieldNotFoundException, CumulusException {
        return getDateValue1(fieldUID);
    }

    private native Date getDateValue1(GUID fieldUID);

    public int getIntValue(GUID fieldUID)
            throws FieldNotFoundException, CumulusException {
        return getIntValue1(fieldUID);
    }

    private native int getIntValue1(GUID fieldUID);

    public long getLongValue(GUID fieldUID)
            throws FieldNotFoundException, CumulusException {
        return getLongValue1(fieldUID);
    }

    private native long getLongValue1(GUID fieldUID);

    public double getDoubleValue(GUID fieldUID)
            throws FieldNotFoundException, CumulusException {
        return getDoubleValue1(fieldUID);
    }

    private native double getDoubleValue1(GUID fieldUID);

    public String getStringValue(GUID fieldUID)
            throws FieldNotFoundException, CumulusException {
        return getStringValue1(fieldUID);
    }

    private native String getStringValue1(GUID fieldUID);

    public byte[] getBinaryValue(GUID fieldUID)
            throws FieldNotFoundException, CumulusException {
        return getBinaryValue1(fieldUID);
    }

    private native byte[] getBinaryValue1(GUID fieldUID);

    public StringEnumFieldValue getStringEnumValue(GUID fieldUID)
            throws FieldNotFoundException, CumulusException {
        return this.getStringEnumValue1(fieldUID);
    }

    private native StringEnumFieldValue getStringEnumValue1(GUID fieldUID);

    public LabelFieldValue getLabelValue(GUID fieldUID)
            throws FieldNotFoundException, CumulusException {
        return getLabelValue1(fieldUID);
    }

    private native LabelFieldValue getLabelValue1(GUID fieldUID);

    public RatingFieldValue getRatingValue(GUID fieldUID)
            throws FieldNotFoundException, CumulusException {
        return getRatingValue1(fieldUID);
    }

    private native RatingFieldValue getRatingValue1(GUID fieldUID);

    public DataSizeFieldValue getDataSizeValue(GUID fieldUID)
            throws FieldNotFoundException, CumulusException {
        return getDataSizeValue1(fieldUID);
    }

    private native DataSizeFieldValue getDataSizeValue1(GUID fieldUID);

    public DateOnlyFieldValue getDateOnlyValue(GUID fieldUID)
            throws FieldNotFoundException, CumulusException {
        // hasValue is checked first so an empty field yields an empty DateOnlyFieldValue instead
        // of a stored 0; the 0 placeholder is never passed on. Example: for an unset field,
        // hasValue is false, getIntValue is skipped and new DateOnlyFieldValue() is returned.
        boolean hasValue = this.hasValue(fieldUID);
        int coreValue = hasValue ? this.getIntValue(fieldUID) : 0;

        return hasValue ? new DateOnlyFieldValue(coreValue) : new DateOnlyFieldValue();
    }

    public TimeOnlyFieldValue getTimeOnlyValue(GUID fieldUID)
            throws FieldNotFoundException, CumulusException {
        // Same empty-field mapping as getDateOnlyValue, on the int accessor.
        boolean hasValue = this.hasValue(fieldUID);
        int coreValue = hasValue ? this.getIntValue(fieldUID) : 0;

        return hasValue ? new TimeOnlyFieldValue(coreValue) : new TimeOnlyFieldValue();
    }

    public ResolutionFieldValue getResolutionValue(GUID fieldUID)
            throws FieldNotFoundException, CumulusException {
        boolean hasValue = this.hasValue(fieldUID);
        // Same mapping, but the core value is a double read through getDoubleValue.
        double coreValue = hasValue ? this.getDoubleValue(fieldUID) : 0.0;
        return hasValue ? new ResolutionFieldValue(coreValue) : new ResolutionFieldValue();
    }

    public LengthInInchFieldValue getLengthInInchValue(GUID fieldUID)
            throws FieldNotFoundException, CumulusException {
        return this.getLengthInInchValue1(fieldUID);
    }

    private native LengthInInchFieldValue getLengthInInchValue1(GUID fieldUID);

    public com.norridex.cumulus.fieldvalue.AssetReference getAssetReferenceValue(GUID fieldUID)
            throws FieldNotFoundException, CumulusException {
        return this.getAssetReferenceValue1(fieldUID);
    }

    private native com.norridex.cumulus.fieldvalue.AssetReference getAssetReferenceValue1(GUID fieldUID);

    public ItemCollection getTableValue(GUID fieldUID)
            throws InvalidArgumentException, FieldNotFoundException, CumulusException {
        return getTableValue1(fieldUID);
    }

    private native ItemCollection getTableValue1(GUID fieldUID);

    public AssetXRefFieldValue getAssetXRefValue(GUID fieldUID)
            throws FieldNotFoundException, CumulusException {
        return getAssetXRefValue1(fieldUID);
    }

    private native AssetXRefFieldValue getAssetXRefValue1(GUID fieldUID);

    public UserUIDFieldValue getUserUIDValue(GUID fieldUID)
            throws FieldNotFoundException, CumulusException {
        return getUserUIDValue1(fieldUID);
    }

    private native UserUIDFieldValue getUserUIDValue1(GUID fieldUID);

    public void setBooleanValue(GUID fieldUID, boolean value)
            throws FieldNotFoundException, CumulusException {
        setBooleanValue1(fieldUID, value);
    }

    private native void setBooleanValue1(GUID fieldUID, boolean value);

    public void setDateValue(GUID fieldUID, Date date)
            throws FieldNotFoundException, CumulusException {
        setDateValue1(fieldUID, date);
    }

    private native void setDateValue1(GUID fieldUID, Date date);

    public void setIntValue(GUID fieldUID, int value)
            throws FieldNotFoundException, CumulusException {
        setIntValue1(fieldUID, value);
    }

    private native void setIntValue1(GUID fieldUID, int value);

    public void setLongValue(GUID fieldUID, long value)
            throws FieldNotFoundException, CumulusException {
        setLongValue1(fieldUID, value);
    }

    private native void setLongValue1(GUID fieldUID, long value);

    public void setDoubleValue(GUID fieldUID, double value)
            throws FieldNotFoundException, CumulusException {
        setDoubleValue1(fieldUID, value);
    }

    private native void setDoubleValue1(GUID fieldUID, double value);

    public void setStringValue(GUID fieldUID, String value)
            throws FieldNotFoundException, CumulusException {
        setStringValue1(fieldUID, value);
    }

    private native void setStringValue1(GUID fieldUID, String value);

    public void setBinaryValue(GUID fieldUID, byte[] value)
            throws FieldNotFoundException, CumulusException {
        setBinaryValue1(fieldUID, value);
    }

    private native void setBinaryValue1(GUID fieldUID, byte[] value);

    public void setStringEnumValue(GUID fieldUID, StringEnumFieldValue stringEnumFieldValue)
            throws FieldNotFoundException, CumulusException {
        setStringEnumValue1(fieldUID, stringEnumFieldValue);
    }

    private native void setStringEnumValue1(GUID fieldUID, StringEnumFieldValue stringEnumFieldValue);

    public void setLabelValue(GUID fieldUID, LabelFieldValue labelFieldValue)
            throws FieldNotFoundException, CumulusException {
        setLabelValue1(fieldUID, labelFieldValue);
    }

    private native void setLabelValue1(GUID fieldUID, LabelFieldValue labelFieldValue);

    public void setRatingValue(GUID fieldUID, RatingFieldValue ratingFieldValue)
            throws FieldNotFoundException, CumulusException {
        setRatingValue1(fieldUID, ratingFieldValue);
    }

    private native void setRatingValue1(GUID fieldUID, RatingFieldValue ratingFieldValue);

    public void setDataSizeValue(GUID fieldUID, DataSizeFieldValue dataSizeFieldValue)
            throws FieldNotFoundException, CumulusException {
        setDataSizeValue1(fieldUID, dataSizeFieldValue);
    }

    private native void setDataSizeValue1(GUID fieldUID, DataSizeFieldValue dataSizeFieldValue);

    public void setDateOnlyValue(GUID fieldUID, DateOnlyFieldValue dateOnlyFieldValue)
            throws FieldNotFoundException, CumulusException {
        // An empty wrapper clears the field rather than writing its core value. This way, a field
        // read as empty by getDateOnlyValue and written back stays empty.
        if (dateOnlyFieldValue.hasValue()) {
            this.setIntValue(fieldUID, dateOnlyFieldValue.getCoreValue());
        } else {
            this.clearValue(fieldUID);
        }

    }

    public void setTimeOnlyValue(GUID fieldUID, TimeOnlyFieldValue timeOnlyFieldValue)
            throws FieldNotFoundException, CumulusException {
        // Mirrors setDateOnlyValue: an int is stored when present, otherwise the field is cleared.
        if (timeOnlyFieldValue.hasValue()) {
            this.setIntValue(fieldUID, timeOnlyFieldValue.getCoreValue());
        } else {
            this.clearValue(fieldUID);
        }

    }

    public void setResolutionValue(GUID fieldUID, ResolutionFieldValue resolutionFieldValue)
            throws FieldNotFoundException, CumulusException {
        // Mirrors setDateOnlyValue, but through setDoubleValue.
        if (resolutionFieldValue.hasValue()) {
            this.setDoubleValue(fieldUID, resolutionFieldValue.getCoreValue());
        } else {
            this.clearValue(fieldUID);
        }

    }

    public void setLengthInInchValue(GUID fieldUID, LengthInInchFieldValue lengthInInchFieldValue)
            throws FieldNotFoundException, CumulusException {
        this.setLengthInInchValue1(fieldUID, lengthInInchFieldValue);
    }

    private native void setLengthInInchValue1(GUID fieldUID, LengthInInchFieldValue lengthInInchFieldValue);

    public Pixmap getPictureValue(GUID fieldUID)
            throws FieldNotFoundException, CumulusException {
        // Reads the raw bytes straight through the native binary getter; an absent field gives an
        // empty Pixmap and no native read.
        if (hasValue(fieldUID)) {
            return new Pixmap(getBinaryValue1(fieldUID));
        } else {
            return new Pixmap();
        }
    }

    public void setPictureValue(GUID fieldUID, Pixmap pixmap)
            throws FieldNotFoundException, CumulusException {
        // Stores the pixmap's packed bytes; an empty pixmap clears the field instead of storing an
        // empty array.
        if (pixmap.hasValue()) {
            setBinaryValue1(fieldUID, pixmap.getPack().getData());
        } else {
            this.clearValue(fieldUID);
        }
    }

    public void setAssetXRefValue(GUID fieldUID, AssetXRefFieldValue assetXRefValue)
            throws FieldNotFoundException, CumulusException {
        setAssetXRefValue1(fieldUID, assetXRefValue);
    }

    private native void setAssetXRefValue1(GUID fieldUID, AssetXRefFieldValue assetXRefValue);

    public void setAssetReferenceValue(GUID fieldUID, com.norridex.cumulus.fieldvalue.AssetReference assetReference)
            throws FieldNotFoundException, CumulusException {
        setAssetReferenceValue1(fieldUID, assetReference);
    }

    private native void setAssetReferenceValue1(GUID fieldUID, com.norridex.cumulus.fieldvalue.AssetReference assetReference);

    public Asset convertAsset(Asset destinationContainer, GUID converterModuleUID, String converterParams)
            throws CumulusException {
        return this.convertAsset1(destinationContainer, converterModuleUID, converterParams);
    }

    private native Asset convertAsset1(Asset destinationContainer, GUID converterModuleUID, String converterParams);

    public AssetCollection doAssetAction(Asset destinationAssetContainer, String assetAction)
            throws CumulusException {
        // This overload always asks for the created assets to be returned.
        return doAssetAction1(destinationAssetContainer, assetAction, true);
    }

    public AssetCollection doAssetAction(Asset destinationAssetContainer, String assetAction, boolean returnCreatedAssets)
            throws CumulusException {
        return doAssetAction1(destinationAssetContainer, assetAction, returnCreatedAssets);
    }

    private native AssetCollection doAssetAction1(Asset destinationAssetContainer, String assetAction, boolean returnCreatedAssets);

    public void logUsage(AssetUsage usage, String additionalInformation) {
        // Only the numeric usage ID crosses to the native side; the AssetUsage object itself is
        // not passed.
        this.logUsage1(usage.getUsageID(), additionalInformation);
    }

    private native void logUsage1(int usageID, String additionalInformation);

    public Set<Integer> update(String assetHandlingSet, String permissionTemplate, boolean always,
                               boolean includingSubAssets, boolean removeDeletedSubAssetItems,
                               CatalogingListener<ItemCollection> catalogingListener)
            throws InvalidArgumentException, CumulusException {
        // Delegates with a null field set, which reaches update1 as a null array.
        return this.update(assetHandlingSet, permissionTemplate, always,
                includingSubAssets, removeDeletedSubAssetItems, null, catalogingListener);
    }

    public Set<Integer> update(String assetHandlingSet,
                               String permissionTemplate,
                               boolean always,
                               boolean includingSubAssets,
                               boolean removeDeletedSubAssetItems,
                               Set<GUID> fieldsToUpdate,
                               CatalogingListener<ItemCollection> catalogingListener)
            throws InvalidArgumentException, CumulusException {
        // Replaced by the native result when update1 returns; if update1 or the wait throws, the
        // exception propagates and this empty set is never returned.
        Set<Integer> result = Collections.emptySet();

        // A fresh process ID for each call lets the per-process listener pick out this run's
        // events from others on the same collection.
        GUID processID = new GUID();
        ItemCollection itemCollection = this.getItemCollection();
        ItemCollection.CatalogingListenerForSingleCatalogingProcess processListener =
                new ItemCollection.CatalogingListenerForSingleCatalogingProcess(processID, catalogingListener);

        // The listener is registered before the native call starts, so no event from this run can
        // arrive before anyone is listening.
        itemCollection.addCatalogingListener(processListener);

        try {
            // The native int array is turned into a set, so repeated IDs collapse to one entry. A
            // null fieldsToUpdate is passed as null; otherwise the set is copied into an array
            // sized to it.
            result = CollectionUtilities.toSet(this.update1(processID,
                                                            assetHandlingSet,
                                                            permissionTemplate,
                                                            always,
                                                            includingSubAssets,
                                                            removeDeletedSubAssetItems,
                                                            (fieldsToUpdate != null) ? fieldsToUpdate.toArray(new GUID[fieldsToUpdate.size()]) : null));
            // Blocks until the listener reports the process finished, so the caller gets the
            // result only once cataloging for this run is done.
            processListener.waitForFinished();
        }
        finally {
            // Runs even when update1 or the wait throws, so listeners do not pile up on the shared
            // item collection.
            itemCollection.removeCatalogingListener(processListener);
        }

        return result;
    }

    private native int[] update1(GUID processID,
                                 String assetHandlingSet,
                                 String permissionTemplate,
                                 boolean always,
                                 boolean includingSubAssets,
                                 boolean removeDeletedSubAssetItems,
                                 GUID[] fieldsToUpdate);

    public void updateAssetReference()
            throws CumulusException {
        this.updateAssetReference("");
    }

    public void updateAssetReference(String assetHandlingSet)
            throws CumulusException {
        updateAssetReference1(assetHandlingSet);
    }

    private native void updateAssetReference1(String assetHandlingSet);

    public void updateAsset(String assetHandlingSet, Set<GUID> fieldsToUpdate)
            throws InvalidArgumentException, CumulusException {
        // A null field set becomes a null array; any other set is copied into an array of its
        // size.
        updateAsset1(assetHandlingSet, (fieldsToUpdate != null) ? fieldsToUpdate.toArray(new GUID[fieldsToUpdate.size()]) : null);
    }

    private native void updateAsset1(String assetHandlingSet, GUID[] fieldsToUpdate)
            throws InvalidArgumentException, CumulusException;

    public String renameAsset(String newName, boolean addNumberIfFileExists)
            throws InvalidArgumentException, CumulusException {
        return this.renameAsset1(newName, addNumberIfFileExists);
    }

    private native String renameAsset1(String newName, boolean addNumberIfFileExists);

    public List<Asset> copyAsset(Asset destinationContainer)
            throws CumulusException {
        // Arrays.asList gives a fixed-size list backed by the returned array, so add or remove on
        // it throws UnsupportedOperationException.
        return Arrays.asList(this.copyAsset1(destinationContainer));
    }

    private native Asset[] copyAsset1(Asset destinationContainer);

    public List<Asset> moveAsset(Asset destinationContainer)
            throws CumulusException {
        // Same fixed-size list as copyAsset.
        return Arrays.asList(this.moveAsset1(destinationContainer));
    }

    private native Asset[] moveAsset1(Asset destinationContainer);

    public Asset checkout(Asset checkoutLocation)
            throws CumulusException {
        return checkout1(checkoutLocation);
    }

    private native Asset checkout1(Asset checkoutLocation);

    public void undoCheckout(boolean keepLocalAsset)
            throws CumulusException {
        undoCheckout1(keepLocalAsset);
    }

    native void undoCheckout1(boolean keepLocalAsset);

    public Set<Integer> checkin(String assetHandlingSet, String comment,
                                boolean keepCheckedOut, boolean keepLocalAsset,
                                boolean removeDeletedSubAssetItems)
            throws InvalidArgumentException, CumulusException {
        // This overload passes null as the local asset to checkin1; the returned int array becomes
        // a set.
        return CollectionUtilities.toSet(this.checkin1(assetHandlingSet,
                                                       null,
                                                       comment,
                                                       keepCheckedOut,
                                                       keepLocalAsset,
                                                       removeDeletedSubAssetItems));
    }

    public Set<Integer> checkin(String assetHandlingSet, Asset assetLocal,
                                String comment,
                                boolean keepCheckedOut, boolean keepLocalAsset,
                                boolean removeDeletedSubAssetItems)
            throws InvalidArgumentException, CumulusException {
        return CollectionUtilities.toSet(this.checkin1(assetHandlingSet,
                                                       assetLocal,
                                                       comment,
                                                       keepCheckedOut,
                                                       keepLocalAsset,
                                                       removeDeletedSubAssetItems));
    }

    private native int[] checkin1(String assetHandlingSet, Asset assetLocal,
                                  String comment,
                                  boolean keepCheckedOut, boolean keepLocalAsset,
                                  boolean removeDeletedSubAssetItems);

    public boolean isCheckedOut() {
        return isCheckedOut1();
    }

    private native boolean isCheckedOut1();

    public void rollback(int toVersion)
            throws CumulusException {
        rollback1(toVersion);
    }

    private native void rollback1(int toVersion);

    /**
     * Returns field UID to message for each field that fails, and an empty map when all pass. It
     * throws CumulusException without declaring it, so that type must be unchecked. Only the last
     * message found per field is kept.
     */
    public Map<GUID, String> validate(Set<GUID> fieldsToCheck, Locale locale) {
        Map<GUID, String> validateResult = new HashMap<>();
        try {
            Layout layout = this.getItemCollection().getLayout();
            Set<FieldDefinition> fieldsToValidate = new HashSet<>();
            // Starts from the layout's fields that have validators. When fieldsToCheck is
            // non-null, the set is narrowed to the fields present in both; null means no
            // narrowing.
            Set<GUID> fieldsOfLayout = layout.getFieldUIDsWithValidators();
            if (fieldsToCheck != null) {
                fieldsOfLayout.retainAll(fieldsToCheck);
            }
            for (GUID guid : fieldsOfLayout) {
                FieldDefinition fieldDefinition = layout.getFieldDefinition(guid);
                // Keeps a field only if it has validators or is mandatory.
                if (fieldDefinition.hasValidators() || fieldDefinition.isMandatory()) {
                    fieldsToValidate.add(fieldDefinition);
                }
            }
            if (!fieldsToValidate.isEmpty()) {
                // Validators are run only for remote sessions. A local session leaves
                // validatorManager null, so only the mandatory checks below take effect.
                ValidatorManager validatorManager = layout.getCumulusSession().isRemoteSession() ? ValidatorManager.getInstance(this.getItemCollection().getCatalog().getServer()) : null;
                // A null locale falls back to the JVM default. That locale chooses both the
                // message language and the language ID used for field names.
                Locale localeForInput = locale != null ? locale : Locale.getDefault();
                int languageID = LanguageManager.getCumulusLanguageId(localeForInput);
                for (FieldDefinition fieldDefinition : fieldsToValidate) {
                    Map<GUID, JPack> validatorConfigurations = fieldDefinition.getValidatorConfigurations();
                    GUID fieldUID = fieldDefinition.getFieldUID();
                    if (fieldDefinition.isMandatory()) {
                        // A mandatory field fails when it has no value. A string-typed field also
                        // fails when its value is empty. Other types need only hasValue to pass.
                        if (!this.hasValue(fieldUID)) {
                            validateResult.put(fieldUID, bundleHelper.getStringFromBundle(
                                    localeForInput,
                                    "validation.error.mandatoryfield.without.value", false, new Object[]{fieldDefinition.getName(languageID)}));
                        } else if (fieldDefinition.getFieldType() == Cumulus.FieldTypeString && Str.isEmpty(
                                this.getStringValue(fieldUID))) {
                            validateResult.put(fieldUID, bundleHelper.getStringFromBundle(
                                    localeForInput,
                                    "validation.error.mandatoryfield.without.value", false, new Object[]{fieldDefinition.getName(languageID)}));
                        }
                    }
                    if (validatorManager != null) {
                        // Each configured validator runs in map order. A non-empty result
                        // overwrites any earlier message for the same field, including the
                        // mandatory-field message.
                        for (Map.Entry<GUID, JPack> validatorEntry : validatorConfigurations.entrySet()) {
                            try {
                                ValidatorESP validatorESP = validatorManager.getValidator(validatorEntry.getKey());
                                String result = validatorESP.validate(localeForInput, this, fieldDefinition, validatorEntry.getValue());
                                if (!Str.isEmpty(result)) {
                                    validateResult.put(fieldUID, result);
                                }
                            } catch (ClassNotFoundException e) {
                                // Only the message of a ClassNotFoundException raised while
                                // validating is kept in the CumulusException; the cause is not
                                // attached.
                                throw new CumulusException(e.getMessage());
                            }
                        }
                    }
                }

            }
        } catch (InvalidArgumentException e) {
            // Layout and field-definition failures are likewise reduced to a CumulusException
            // carrying just the message.
            throw new CumulusException(e.getMessage());
        } catch (InvalidStateException e) {
            throw new CumulusException(e.getMessage());
        }

        return validateResult;
    }

    private String[] validate(GUID[] fieldsToCheck) {
        // Always validates in the JVM default locale, with null field UIDs meaning no narrowing.
        Map<GUID, String> map = this.validate(fieldsToCheck != null ? CollectionUtilities.toSet(fieldsToCheck) : null, Locale.getDefault());
        String[] result = new String[map.size()];
        int i = 0;
        for (Map.Entry<GUID, String> guidStringEntry : map.entrySet()) {
            // Each entry is the GUID's string directly followed by the message, with no separator.
            // Example: a GUID printing as "A1" with message "Required" gives "A1Required". Entry
            // order follows HashMap iteration.
            result[i] = guidStringEntry.getKey().toString() + guidStringEntry.getValue();
            ++i;
        }
        return result;
    }

    public void updateFormulaFields(Set<GUID> fieldsToUpdate, boolean updateRecordModificationDate) {
        // A null set is passed on as a null array rather than an empty one.
        updateFormulaFields1((fieldsToUpdate == null) ? null : fieldsToUpdate.toArray(new GUID[fieldsToUpdate.size()]),
                             updateRecordModificationDate);
    }

    private native void updateFormulaFields1(GUID[] fieldsToUpdate, boolean updateRecordModificationDate);

    @Override
    public String toString() {
        // Tries the record name first, then the asset name, and otherwise builds a label from the
        // ID. Example: ID 42 with neither name set gives "Item (42)". The ID fallback may trigger
        // the native ID lookup.
        return hasValue(GUID.UID_REC_RECORD_NAME) ? getStringValue(GUID.UID_REC_RECORD_NAME) :
               hasValue(GUID.UID_REC_ASSET_NAME) ? getStringValue(GUID.UID_REC_ASSET_NAME) :
               "Item (" + getID() + ')';
    }

	public String getDisplayString()
	{
		// Passing null makes the overload use the JVM default locale.
		return this.getDisplayString(null);
	}

	public String getDisplayString(Locale locale)
	{
		String  result = null;
		int     cumulusLanguageId = LanguageManager.getCumulusLanguageId((locale != null) ? locale : Locale.getDefault());
		// Derives language-specific variants of the record-name and asset-name fields from the
		// base field GUIDs.
		GUID    mappedUIDRecordName = GUID.UID_REC_RECORD_NAME.createLanguageFieldGUID(cumulusLanguageId);
		GUID    mappedUIDAssetName  = GUID.UID_REC_ASSET_NAME.createLanguageFieldGUID(cumulusLanguageId);

		// The lookup order is: language record name, base record name, language asset name, base
		// asset name. Each later step runs only while the result is still empty, so an empty
		// language value falls through to the base field.
		if (this.hasValue(mappedUIDRecordName))
		{
			result = this.getStringValue(mappedUIDRecordName);
		}

		if (Str.isEmpty(result) && this.hasValue(GUID.UID_REC_RECORD_NAME))
		{
			result = this.getStringValue(GUID.UID_REC_RECORD_NAME);
		}

		if (Str.isEmpty(result) && this.hasValue(mappedUIDAssetName))
		{
			result = this.getStringValue(mappedUIDAssetName);
		}

		if (Str.isEmpty(result) && this.hasValue(GUID.UID_REC_ASSET_NAME))
		{
			result = this.getStringValue(GUID.UID_REC_ASSET_NAME);
		}

		// When no name is found, the label is built from the sub-table display name and the ID.
		// Example: table name "Notes" and ID 7 give "Notes - Item 7". An empty table name with ID
		// 7 gives "Item (7)".
		if (Str.isEmpty(result))
		{
			ItemCollection  itemCollection = this.getItemCollection();
			String          subTableName = TableDescriptor.getSubTableDisplayName(itemCollection.getCatalog(),
					itemCollection.getTableName(),
					false,
					false);
			StringBuilder   stringBuilder = new StringBuilder(subTableName);
			int             itemID = this.getID();

			if (stringBuilder.length() > 0)
			{
				stringBuilder.append(" - Item");

				// An ID of -1 is left out, so "Notes" with an unknown ID gives "Notes - Item".
				if (itemID > -1)
				{
					stringBuilder.append(' ');
					stringBuilder.append(itemID);
				}
			}
			else
			{
				if (itemID > -1)
				{
					stringBuilder.append("Item (");
					stringBuilder.append(itemID);
					stringBuilder.append(')');
				}
				else
				{
					// Neither a table name nor a known ID gives plain "Item".
					stringBuilder.append("Item");
				}
			}

			result = stringBuilder.toString();
		}

		return result;
	}

    /**
     * Uses the same four-step name chain, but the language ID is passed in directly. The last
     * fallback is always "Item (n)", ignoring the table name. An unknown ID prints as "Item (-1)".
     */
    public String getDisplayString(int languageID) {
        String result = null;
        GUID mappedUIDRecordName = GUID.UID_REC_RECORD_NAME.createLanguageFieldGUID(languageID);
        GUID mappedUIDAssetName = GUID.UID_REC_ASSET_NAME.createLanguageFieldGUID(languageID);
        if (hasValue(mappedUIDRecordName)) {
            result = getStringValue(mappedUIDRecordName);
        }
        if (Str.isEmpty(result) && hasValue(GUID.UID_REC_RECORD_NAME)) {
            result = getStringValue(GUID.UID_REC_RECORD_NAME);
        }
        if (Str.isEmpty(result) && hasValue(mappedUIDAssetName)) {
            result = getStringValue(mappedUIDAssetName);
        }
        if (Str.isEmpty(result) && hasValue(GUID.UID_REC_ASSET_NAME)) {
            result = getStringValue(GUID.UID_REC_ASSET_NAME);
        }
        if (Str.isEmpty(result)) {
            result = "Item (" + getID() + ')';
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Item item = (Item) o;

        // Equality depends only on the native handle, not on itemID or catalogID. Two Item objects
        // for the same handle are therefore equal.
        return m_native == item.m_native;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit handle into 32 bits by XORing its low and high halves, consistent with
        // equals. Example: handle 0x100000002 gives 2 ^ 1 = 3.
        return (int) m_native ^ (int) (m_native >> 32);
    }

    @Override
    protected void finalize() {
        // Releases the native side first, then runs the superclass finalizer. Any Throwable it
        // raises is swallowed so finalization continues.
        finalizeNative1();
        try {
            super.finalize();
        } catch (Throwable ignored) {
        }
    }

    private native void finalizeNative1();

    /**
     * Static message-bundle cache loaded through this class's loader. validate uses it to build
     * the localized mandatory-field message.
     */
    private static final BundleCache bundleHelper = BundleCache.getCacheInstance(Item.class.getClassLoader(), "cjc");
    /**
     * Native handle set by the constructor and used by equals and hashCode. It is protected, so
     * subclasses and classes in this package can read or change it.
     */
    protected long m_native;
}
