package com.norridex.cumulus.prefs;

import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.Str;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The simple list of all record fields.
 *
 */
public class RecordFieldList extends ListPackManager
{
  /** Stack wrapper key for namesCache. */
  private static final GUID STACK_KEY_CACHE = new GUID("{11dda2ac-a788-4fa0-bca4-de86bf768098}");

  /** The registry of children found in this list. */
  protected static final RegistryEntry[] registry = new RegistryEntry[] {
    new RegistryEntry("List", RecordField.class, "Record Field", true) };

  /**
   * Cache of names, built lazily by getRecordFieldNames().
   */
  protected List<String> namesCache = null;
  
  /**
   * Constructs a new record field list to work on the passed-in data.
   * @param coreData the master prefs data blob
   * @param saver the mechanism which will save it out
   * @param parentPath the path of the Preference or Group to which these
   *  user prefs belong
   * @param primary used for accessing fields
   * @param changeManager the change manager
   */
  protected RecordFieldList(final JPack coreData, final Saver saver,
      final String parentPath, final PreferencesImpl primary,
      final ChangeManager changeManager)
  {
    super(coreData, saver, parentPath, primary, changeManager);
  }


  /**
   * {@inheritDoc}
   * @see ListPackManager#pushedPack(BaseManager.StackWrapper)
   */
  @Override
  protected void pushedPack(StackWrapper stackWrapper)
  {
    super.pushedPack(stackWrapper);
    // ensure the namesCache is built
    getRecordFieldNames();
    // The cache is built first so it is non-null here. A copy is pushed so later edits to
    // namesCache do not change the saved snapshot.
    stackWrapper.addCustomChanges(STACK_KEY_CACHE, new ArrayList<String>(namesCache));
  }

  /**
   * {@inheritDoc}
   * @see BaseManager#poppedPack(BaseManager.StackWrapper)
   */
  @Override
  protected void poppedPack(StackWrapper data)
  {
    // The names snapshot taken in pushedPack is restored so the cache matches the restored pack
    // contents.
    super.poppedPack(data);
    // restore namesCache
    namesCache = (List<String>)data.getCustomChanges(STACK_KEY_CACHE);
  }

  /**
   * Returns a list of the record field names from the list.
   * The names are returned as lower-case strings.
   * @return an immutable list of the names
   */
  public List<String> getRecordFieldNames()
  {
    // The cache is built once in pack order. Later inserts add to it at their position, removes
    // drop from it, and moves reset it to null so it is rebuilt.
    if(namesCache == null)
    {
      namesCache = new ArrayList<String>();
      int maxSize = coreData.countItems();
      JPack core;
      for(int i=0; i<maxSize; i++)
      {
        core = null;
        try
        {
          core = coreData.getPackageAt(i);
        } 
        catch(JPack.NoSuchElementException x)
        {
          // cannot be, do nothing
        }
        // Uids are stored lower-cased. An entry without a GUID adds null, keeping indexes aligned
        // with the pack positions.
        namesCache.add(RecordField.readUID(core));
      }
    }
    
    // This is a read-only view over the live cache, not a copy, so later inserts show through
    // until the cache is reset.
    return Collections.unmodifiableList(namesCache);
  }
  
  /**
   * Returns the unique ids of all the fields in the list.
   * Names which cannot be parsed as a GUID are skipped.
   * @return a list of the unique ids
   */
  public List<GUID> getRecordFieldUIDs()
  {
    final List<String> names = getRecordFieldNames();
    final List<GUID> result = new ArrayList<GUID>(names.size());
    for(String name : names)
    {
      try
      {
        // Names that do not parse, including null ones, are dropped, so the result can be shorter
        // than the names list.
        result.add(new GUID(name));
      }
      catch(Exception x)
      {
        // ignore, this should never happen
      }
    }
    return result;
  }
  
  /**
   * Returns a list of record fields, using the record field names 
   * to access the fields. The list also contains separators as record 
   * fields.
   * @return a list of record fields
   */
  public List<RecordField> getRecordFields() 
  {
    final List<String> names = getRecordFieldNames();
    final List<RecordField> result = new ArrayList<RecordField>(names.size());
    for(String name : names)
    {
      // The result keeps cache order. Separators are included because they are ordinary entries in
      // the pack.
      result.add(getRecordField(name));
    }
    return result;
  }

  /**
   * Returns the RecordField instance whose unique id is the same as the passed in
   * value.
   * @param guid the GUID name of the item to retrieve
   * @return the item, or null if no such item could be found
   */
  public RecordField getRecordField(final String guid)
  {
    // On a registry miss, every unregistered entry is wrapped and registered in one pass, so later
    // lookups are served from the registry.
    RecordField recordField = (RecordField)getBaseManager(guid);
    JPack core;
    if(recordField == null)
    {
      int maxSize = coreData.countItems();
      for(int i=0; i<maxSize; i++)
      {
        core = null;
        try
        {
          core = coreData.getPackageAt(i);
        } 
        catch(JPack.NoSuchElementException x)
        {
          // cannot be, do nothing
        }
        String tempUID = RecordField.readUID(core);
  
        // registry already has this instance, skip
        if(isRegistered(tempUID))
        {
          continue;
        }
        
        RecordField tempRecordField = new RecordField(core, saver, 
            buildPath(path, RecordField.getPKKeys(), 
                RecordField.getPKValues(tempUID)), 
            preferences, changeManager);
        
        // register the record field and save the one that matches to
        // return it at the end
        register(tempUID, i, tempRecordField);
        // Stored uids are lower-cased, so matching ignores case. The first match wins, and an
        // empty uid never matches.
        if(recordField == null && !Str.isEmpty(tempUID) 
            && tempUID.equalsIgnoreCase(guid))
        {
          recordField = tempRecordField;
        }
      }
    }
    
    return recordField;
  }
  
  /**
   * Inserts a record field separator before (at) the given position. The
   * separator gets a newly created GUID as its unique id.
   * @param name the name of the field
   * @param pos the position to insert at
   * @return the created record field
   */
  public RecordField insertSeparator(String name, final int pos)
  {
    // A separator always gets a fresh GUID, so it cannot collide with an existing field.
    final String uid = new GUID().toString();
    final JPack newPack = JPack.newRecordPack();
    final RecordField rf = new RecordField(newPack, saver, 
        buildPath(path, RecordField.getPKKeys(), RecordField.getPKValues(uid)), 
        preferences, changeManager);

    rf.setUID(uid);
    rf.setType(5);
    rf.setIsSeparator(true);
    rf.setFieldName(name);
    final FontDetail fontMac = rf.getFontMac();
    fontMac.setColor(-1);
    // Bit 1 is OR-ed in so any style bits already set are kept.
    fontMac.setStyle(fontMac.getStyle() | 1);
    final FontDetail fontWin = rf.getFontWin();
    fontWin.setColor(-2302756);

    // The pack is placed in the list first, and then the wrapper is registered at the same
    // position.
    super.insert(rf.getPack(), pos);
    register(uid, pos, rf);
    // Without a cache there is nothing to update, because the next getRecordFieldNames builds it
    // from the pack.
    if(namesCache != null)
    {
      namesCache.add(pos >= 0 && pos < namesCache.size() ? pos : namesCache.size(), uid);
    }
    return rf;
  }
  
  /**
   * Inserts the given field definition into the list at the given position.
   * If a field with the same uid already exists, that field is returned.
   * @param fieldDefinition the member field to insert
   * @param pos the position to insert at
   * @return the created record field
   */
  public RecordField insert(final FieldDefinition fieldDefinition, final int pos)
  {
    final String uid = fieldDefinition.getCanonicalFieldUID().toString();
    final List list = getRecordFieldNames();
    // A uid already in the list is not inserted twice. The existing field is returned instead.
    if(list.contains(uid))
    {
      return getRecordField(uid);
    }
    final JPack newPack = JPack.newRecordPack();
    final RecordField rf = new RecordField(newPack, saver, 
        buildPath(path, RecordField.getPKKeys(), RecordField.getPKValues(uid)), 
        preferences, changeManager);

    rf.setUID(uid);
    rf.setType(fieldDefinition.getFieldType());
    rf.setValueInterpretation(fieldDefinition.getValueInterpretation());
    rf.setFieldName(fieldDefinition.getName());

    super.insert(rf.getPack(), pos);
    register(uid, pos, rf);
    if(namesCache != null)
    {
      namesCache.add(pos >= 0 && pos < namesCache.size() ? pos : namesCache.size(), uid);
    }

    return rf;
  }
  
  
  /**
   * Inserts a copy of the given record field into the list at the given position.
   * The copy keeps the uid of the given field; if a field with that uid already
   * exists, that field is returned.
   * @param field Field, whose field will be added to the list.
   * @param pos the position to insert at
   * @return the created record field
   */
  public RecordField insert(final RecordField field, final int pos)
  {
    final String uid = field.getUID();
    final List list = getRecordFieldNames();
    if(list.contains(uid))
    {
      return getRecordField(uid);
    }
    final JPack newPack = JPack.newRecordPack();
    // The source data is copied into a new pack so the new entry does not share storage with the
    // given field.
    newPack.initializeFromData(field.getPack().getData());
    final RecordField rf = new RecordField(newPack, saver, 
        buildPath(path, RecordField.getPKKeys(), RecordField.getPKValues(uid)), 
        preferences, changeManager);
    super.insert(rf.getPack(), pos);
    register(uid, pos, rf);
    if(namesCache != null)
    {
      namesCache.add(pos >= 0 && pos < namesCache.size() ? pos : namesCache.size(), uid);
    }

    return rf;
  }
  
  
  /**
   * Removes the passed-in record field from the list and the registry.
   * @param recordField the record field to remove
   */
  public void remove(final RecordField recordField)
  {
    final String uid = recordField.getUID();
    // Removal goes by uid. The cache entry is then removed by value, not by position.
    super.remove(uid);
    if(namesCache != null)
    {
      namesCache.remove(uid);
    }
  }
  
  /**
   * Moves the entry up and additionally unsets the namesCache, because
   * otherwise the order in the cache is kept, which is
   * now wrong.
   */
  public void moveUp(final RecordField entry) throws JPack.NoSuchElementException
  {
    // The position is found through the hash code of the uid. The cache is cleared afterwards so
    // its order is rebuilt from the moved pack.
    super.moveUp(getPos(entry.getUID().hashCode()));
    namesCache = null;
  }
  
  /**
   * Moves the entry to the top and additionally unsets the namesCache, because
   * otherwise the order in the cache is kept, which is
   * now wrong.
   */
  public void moveUpToTop(final RecordField entry) throws JPack.NoSuchElementException
  {
    super.moveUpToTop(getPos(entry.getUID().hashCode()));
    namesCache = null;
  }

  /**
   * Moves the entry down and additionally unsets the namesCache, because
   * otherwise the order in the cache is kept, which is
   * now wrong.
   */
  public void moveDown(final RecordField entry) throws JPack.NoSuchElementException
  {
    super.moveDown(getPos(entry.getUID().hashCode()));
    namesCache = null;
  }
  
  /**
   * Moves the entry to the end and additionally unsets the namesCache, because
   * otherwise the order in the cache is kept, which is
   * now wrong.
   */
  public void moveDownToEnd(final RecordField entry) throws JPack.NoSuchElementException
  {
    super.moveDownToEnd(getPos(entry.getUID().hashCode()));
    namesCache = null;
  }
  
  /** Provides the concrete class which knows how to handle children. */
  protected static Class getChildClass(final PathEntry pathEntry)
  {
    checkType(pathEntry);
    // Every child of this list is handled as a RecordField, whatever its path entry.
    return RecordField.class;
  }

  /** Returns true since there are child classes. */
  protected static boolean hasChildClasses()
  {
    return true;
  }
}
