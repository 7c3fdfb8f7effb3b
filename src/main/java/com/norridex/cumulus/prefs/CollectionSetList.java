package com.norridex.cumulus.prefs;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.MultiCatalogCollection;
import com.norridex.cumulus.MultiRecordItemCollection;
import com.norridex.cumulus.constants.CollectionType;
import com.norridex.cumulus.utils.InvalidParameterException;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.JPack.NoSuchElementException;
import com.norridex.cumulus.utils.Str;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.naming.InvalidNameException;

/**
 * The collection set list manager is responsible for the
 * collection sets subtree in the preferences core.
 *
 */
public class CollectionSetList extends ListPackManager implements ItemManager {

	// data

	protected static final RegistryEntry[] registry = {
		new RegistryEntry("List", CollectionSet.class, "Collection Set", true),
	};


	// instance methods

	protected CollectionSetList(JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager) {
		super(coreData, saver, path, preferences, changeManager);
	}

	/**
	 * Returns a list of the names of all collection sets.
	 * @return List of names
	 */
	public List<String> getCollectionSetNames() {
		List<String> result = new ArrayList<String>();
		// Names are returned in stored order. Unreadable entries are skipped, and an entry without
		// a name adds null.
		int maxSize = coreData.countItems();
		for (int i = 0; i < maxSize; i++) {
			try {
				result.add(CollectionSet.readName(coreData.getPackageAt(i)));
			} catch (NoSuchElementException nsee) {}
		}
		return result;
	}

	/**
	 * Creates a new collection set from the given multi catalog collection.
	 * 
	 * @param newName
	 *            collection name
	 * @param flags
	 *            collection type (use the flag constants defined in the collection set class)
	 * @param multiCatalog
	 *            catalog collection providing the records
	 * @return the newly created collection set
	 * @throws CumulusException
	 * @throws InvalidNameException
	 */
	public synchronized CollectionSet create(String newName, int flags, MultiCatalogCollection multiCatalog) throws CumulusException, InvalidNameException {
		// The flag value is mapped to a CollectionType before delegating.
		return create(newName, CollectionType.findType(flags), multiCatalog.getMultiRecordItemCollection());
	}

	/**
	 * Creates a new collection set from the given multi record item collection.
	 * 
	 * @param newName
	 *            collection name
	 * @param type
	 *            collection type
	 * @param source
	 *            multi record item collection providing the records of the new collection set
	 * @return the newly created collection set
	 * @throws CumulusException
	 * @throws InvalidNameException
	 */
	public synchronized CollectionSet create(String newName, CollectionType type, MultiRecordItemCollection source) throws CumulusException, InvalidNameException {
		// if requested type is an auto collection generate a GUID as collection name
		boolean autoCollection = type == CollectionType.AUTO_COLLECTION;

		// Auto collections get a generated name, so only they may pass an empty name. A missing
		// source always throws.
		if (source == null || (!autoCollection && Str.isEmpty(newName))) throw new NullPointerException("source or name is null");

		if (autoCollection) {
			// Any name passed for an auto collection is replaced by a fresh GUID string.
			newName = new GUID().toString();
		}

		// The second argument is true only when this list lives under a path starting with
		// "/SSET".
		JPack binary = source.save(newName, path.startsWith("/SSET"), type);
		CollectionSet cs = new CollectionSet(
			binary,
			saver, 
			buildPath(path , CollectionSet.getPKKeys(), CollectionSet.getPKValues(newName)),
			preferences, 
			changeManager
		);
		// The new set is appended at the end and registered with its position, so getCollectionSet
		// finds it without scanning.
		int pos = append(cs.getPack());
		register(newName, pos, cs);

		return cs;
	}

	/**
	 * Deletes the given collection set.
	 * @param collectionSetToDelete
	 * @throws CumulusException
	 */
	public void delete(CollectionSet collectionSetToDelete) throws CumulusException {
		// The named set is removed from the preferences first, then the entry is removed from this
		// list by name.
		preferences.deleteNamedSet(ServerSettings.dataKeys[10], collectionSetToDelete.getName());

		remove(collectionSetToDelete.getName());
	}

	/**
	 * Returns the collection set with the given name.
	 * @param name
	 * @return
	 */
	public CollectionSet getCollectionSet(String name) {
		// try to avoid going down the list...
		CollectionSet result = (CollectionSet)getBaseManager(name);
		// On a cache miss every unregistered entry is wrapped and registered, not just the match,
		// so later lookups hit the cache. Names match case-insensitively, and the first match
		// wins.
		if (result == null) {
			// invoking getCollectionSet automatically might have the collection set at hand. check it out
			int maxSize = coreData.countItems();
			for (int i = 0; i < maxSize; i++) {
				try {
					JPack core = coreData.getPackageAt(i);
					String foundName = CollectionSet.readName(core);
					// collection sets are registered by their name also=> check if we already have this one
					if (!isRegistered(foundName)) {
						CollectionSet collectionSetWithCurrentName = new CollectionSet(core, saver, buildPath(path, CollectionSet.getPKKeys(), CollectionSet.getPKValues(foundName)),
								preferences, changeManager);
						// registering the new collection in order to avoid to have two instances of the same collection set
						register(foundName, i, collectionSetWithCurrentName);
						// Empty stored names never match, even when the requested name is empty.
						if (result == null && !Str.isEmpty(foundName) && foundName.equalsIgnoreCase(name)) result = collectionSetWithCurrentName;
					}
				} catch (NoSuchElementException nsee) {
					// An entry whose package cannot be read is skipped.
					continue;
				}
			}
		}
		return result;
	}

	@Override
	public Item copy(String newID, Item src, boolean copyDisplayNames, boolean copyDescriptions) throws InvalidNameException, CumulusException {
		if (src instanceof MetadataTemplate) {
			MetadataTemplate metadataTemplate = (MetadataTemplate) src;
			return copy(newID, metadataTemplate, copyDisplayNames, copyDescriptions);
		}
		throw new InvalidParameterException("Given item is not of type MetadataTemplate");
	}

	@Override
	public void delete(Item item) throws CumulusException {
		if (item instanceof CollectionSet) {
			CollectionSet collectionSet = (CollectionSet) item;
			delete(collectionSet);
			return;
		}
		throw new InvalidParameterException("Given item is not of type CollectionSet");
	}

	@Override
	public Item getItem(String id) {
		// IDs are collection set names.
		return getCollectionSet(id);
	}

	@Override
	public void rename(String newID, Item item, boolean keepDisplayNames, boolean keepDescriptions) throws InvalidNameException, CumulusException {
		if (item instanceof MetadataTemplate) {
			MetadataTemplate metadataTemplate = (MetadataTemplate) item;
			rename(newID, metadataTemplate, keepDisplayNames, keepDescriptions);
			return;
		}
		throw new InvalidParameterException("Given item is not of type MetadataTemplate");
	}

	@Override
	public Collection<String> getItemIDs() {
		return getCollectionSetNames();
	}

	@Override
	public void setAsDefault(Item item) {
		if (item instanceof MetadataTemplate) {
			MetadataTemplate metadataTemplate = (MetadataTemplate) item;
			setAsDefault(metadataTemplate);
			return;
		}
		throw new InvalidParameterException("Given item is not of type MetadataTemplate");
	}

	@Override
	public String getPath() {
		return path;
	}

	@Override
	public int getItemType() {
		return ServerSettings.dataKeys[10];
	}

	protected static Class getChildClass(PathEntry pathEntry) {
		checkType(pathEntry);
		// Every child of this list is a CollectionSet, whatever the path entry names.
		return CollectionSet.class;
	}

	protected static boolean hasChildClasses() {
		return true;
	}

}
