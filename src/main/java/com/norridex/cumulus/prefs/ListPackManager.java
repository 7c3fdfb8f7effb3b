/*
 * Keeps a list-shaped JPack and its registered children in step: each child is registered under
 * the hashCode of a string key, and two maps translate between list positions and those ids. Move,
 * insert, append and remove edit coreData first, then rebuild or patch both maps inside
 * firePreChange/firePostChange and mark the path dirty. savePack writes each registered object
 * back at its mapped position, and copies of both maps travel with pushed and popped stack states.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.utils.InvalidParameterException;
import com.norridex.cumulus.utils.JPack;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public abstract class ListPackManager
	extends BaseManager
{

	/*
	 * =================
	 * PRIVATE CONSTANTS
	 * =================
	 */
	private static final GUID STACK_KEY_POS2ID = new GUID("{dd25bff1-1249-44d5-8fb1-a62b73334f51}");
	/**
	 * GUIDs that tag the two map snapshots stored in a StackWrapper, so poppedPack can find what
	 * pushedPack saved.
	 */
	private static final GUID STACK_KEY_ID2POS = new GUID("{5f21f8ef-01ed-456e-a01f-e562d085a0ef}");

	/*
	 * =================
	 * INTERNAL VARIABLES
	 * =================
	 */
	private Map<Integer, Integer> pos2id = new HashMap<Integer, Integer>();
	/**
	 * pos2id and id2pos are inverse maps between list position and key hash; every edit below
	 * updates both, or lookups by position and by key would disagree.
	 */
	private Map<Integer, Integer> id2pos = new HashMap<Integer, Integer>();

	protected ListPackManager(JPack coreData, Saver saver)
	{
		this(coreData, saver, null, null, null);
	}

	protected ListPackManager(JPack coreData, Saver saver, String path,
		PreferencesImpl preferences, ChangeManager changeManager)
	{
		super(coreData, saver, path, preferences, changeManager);
	}

	@SuppressWarnings("rawtypes")
	protected void pushedPack(StackWrapper stackWrapper)
	{
		super.pushedPack(stackWrapper);
		// The maps are copied, so later edits to the live maps leave the pushed snapshot
		// unchanged; poppedPack then adopts the snapshot objects themselves.
		stackWrapper.addCustomChanges(STACK_KEY_POS2ID, new HashMap<Integer, Integer>(pos2id));
		stackWrapper.addCustomChanges(STACK_KEY_ID2POS, new HashMap<Integer, Integer>(id2pos));
	}

	@SuppressWarnings("unchecked")
	protected void poppedPack(StackWrapper stackWrapper)
	{
		super.poppedPack(stackWrapper);
		pos2id = (Map<Integer, Integer>)stackWrapper.getCustomChanges(STACK_KEY_POS2ID);
		id2pos = (Map<Integer, Integer>)stackWrapper.getCustomChanges(STACK_KEY_ID2POS);
	}

	protected void clear()
	{
		super.clear();
		pos2id.clear();
		id2pos.clear();
	}

	/**
	 * The id is key.hashCode(), so two keys with the same hash code share one id and the later
	 * registration replaces the earlier mapping.
	 */
	protected final void register(String key, int pos, JPack pack)
	{
		int hashCode = key.hashCode();
		super.register(hashCode, pack);
		Integer i = hashCode;
		Integer pos_obj = Integer.valueOf(pos);
		pos2id.put(pos_obj, i);
		id2pos.put(i, pos_obj);
	}

	protected final void register(String key, int pos, BaseManager baseMgr)
	{
		int hashCode = key.hashCode();
		super.register(hashCode, baseMgr);
		Integer i = hashCode;
		Integer pos_obj = Integer.valueOf(pos);
		pos2id.put(pos_obj, i);
		id2pos.put(i, pos_obj);
	}

	protected final boolean isRegistered(String key)
	{
		return super.get(key.hashCode()) != null;
	}

	protected final void deregister(String key)
	{
		super.deregister(key.hashCode());
		// id2pos.remove returns the old position or null, and removing a null key from a HashMap
		// does nothing, so an unknown key leaves pos2id untouched; positions of other items are
		// not shifted here.
		pos2id.remove(id2pos.remove(key.hashCode()));
	}

	protected final void deregister(int pos)
	{
		// getKey returns null for a position with no registered id, and then nothing is removed.
		Integer i = getKey(pos);
		if (i != null)
		{
			super.deregister(i);
			Integer pos_obj = Integer.valueOf(pos);
			id2pos.remove(pos2id.remove(pos_obj));
		}
	}

	protected synchronized Object get(int pos)
	{
		Integer i = getKey(pos);
		// i is an Integer, so this call binds to the private get(Integer) overload, which returns
		// null for an unmapped position instead of unboxing null.
		return this.get(i);
	}

	private synchronized Object get(Integer pos)
	{
		if (pos != null)
			return super.get(pos.intValue());

		return null;
	}

	protected synchronized Object get(String key)
	{
		if (key != null)
			return super.get(key.hashCode());

		return null;
	}

	protected synchronized JPack getPack(int pos)
	{
		Integer i = getKey(pos);
		return this.getPack(i);
	}

	protected synchronized JPack getPack(String key)
	{
		if (key != null)
			return super.getPack(key.hashCode());

		return null;
	}

	private synchronized JPack getPack(Integer key)
	{
		if (key != null)
			return super.getPack(key.intValue());

		return null;
	}

	protected synchronized BaseManager getBaseManager(int pos)
	{
		Integer i = getKey(pos);
		return this.getBaseManager(i);
	}

	private synchronized BaseManager getBaseManager(Integer key)
	{
		if (key != null)
			return super.getBaseManager(key.intValue());

		return null;
	}

	protected synchronized BaseManager getBaseManager(String key)
	{
		if (key != null)
			return super.getBaseManager(key.hashCode());

		return null;
	}

	/* moves the given item up 1 */
	protected void moveUp(int pos) throws JPack.NoSuchElementException
	{
		// Position 0 cannot move up; returning here fires no change events.
		if (pos <= 0)
			return;

		firePreChange(-1);
		// Swap by delete and reinsert: for [A, B, C] and pos 2, deleting index 1 gives [A, C], and
		// putting B at 2 gives [A, C, B].
		JPack toMove = coreData.getPackageAt(pos - 1);
		coreData.deleteItemAt(pos - 1);
		coreData.putPackageAt(toMove, pos);

		// Update the hashmap
		Integer keyToMove = getKey(pos);
		Integer keyToReplace = getKey(pos - 1);
		Integer pos_sub_1 = Integer.valueOf(pos - 1);
		Integer pos_obj = Integer.valueOf(pos);

		// The two map slots swap; when one side had no id, its target position's pos2id entry is
		// removed so no stale id stays there.
		if (keyToMove != null)
		{
			pos2id.put(pos_sub_1, keyToMove);
			id2pos.put(keyToMove, pos_sub_1);
		}
		else
		{
			pos2id.remove(pos_sub_1);
		}
		if (keyToReplace != null)
		{
			pos2id.put(pos_obj, keyToReplace);
			id2pos.put(keyToReplace, pos_obj);
		}
		else
		{
			pos2id.remove(pos_obj);
		}

		changeManager.addChange(path, this); // Mark it as dirty
		firePostChange(-1);
	}

	/* moves the given item to the top */
	protected void moveUpToTop(int row) throws JPack.NoSuchElementException
	{
		if (row <= 0)
			return;

		firePreChange(-1);
		JPack toMove = coreData.getPackageAt(row);
		coreData.deleteItemAt(row);
		coreData.putPackageAt(toMove, 0);

		// Update the hashmap
		Integer idToMove = getKey(row);
		pos2id.remove(Integer.valueOf(row));

		Map<Integer, Integer> tempId2Pos = new HashMap<Integer, Integer>(id2pos.size());
		Map<Integer, Integer> tempPos2Id = new HashMap<Integer, Integer>(id2pos.size());

		for (Entry<Integer, Integer> entry : pos2id.entrySet())
		{
			Integer pos = entry.getKey();
			Integer id = entry.getValue();
			// Entries above the old row move down one place to free position 0: for [A, B, C] and
			// row 2, A goes 0→1 and B goes 1→2, then C is put at 0, giving [C, A, B].
			if (pos >= 0 && pos < row)
			{
				pos++;
			}
			tempPos2Id.put(pos, id);
			tempId2Pos.put(id, pos);
		}

		if (idToMove != null)
		{
			Integer pos = 0;
			tempId2Pos.put(idToMove, pos);
			tempPos2Id.put(pos, idToMove);
		}

		id2pos = tempId2Pos;
		pos2id = tempPos2Id;

		changeManager.addChange(path, this); // Mark it as dirty
		firePostChange(-1);
	}

	/* moves the given item down 1 */
	protected void moveDown(int pos) throws JPack.NoSuchElementException
	{
		// Valid positions are 0 through countItems() - 2, since the last item cannot move down.
		if (pos <= -1 || pos >= coreData.countItems() - 1)
			return;
		
		firePreChange(-1);
		JPack toMove = coreData.getPackageAt(pos);
		coreData.deleteItemAt(pos);
		coreData.putPackageAt(toMove, pos + 1);

		// Update the hashmap
		Integer keyToMove = getKey(pos);
		Integer keyToReplace = getKey(pos + 1);
		Integer pos_add_1 = pos + 1;
		Integer pos_obj = pos;

		if (keyToMove != null)
		{
			pos2id.put(pos_add_1, keyToMove);
			id2pos.put(keyToMove, pos_add_1);
		}
		else
		{
			pos2id.remove(pos_add_1);
		}
		if (keyToReplace != null)
		{
			pos2id.put(pos_obj, keyToReplace);
			id2pos.put(keyToReplace, pos_obj);
		}
		else
		{
			pos2id.remove(pos_obj);
		}

		changeManager.addChange(path, this); // Mark it as dirty
		firePostChange(-1);
	}

	/* moves the given item down to the end */
	protected void moveDownToEnd(int row) throws JPack.NoSuchElementException
	{
		if (row <= -1 || row >= coreData.countItems() - 1)
			return;
		
		firePreChange(-1);
		JPack toMove = coreData.getPackageAt(row);
		coreData.deleteItemAt(row);
		// The moved pack is put back with no index, and the map below records it at countItems() -
		// 1, the last position.
		coreData.putPackageAt(toMove);

		// Update the hashmap
		Integer idToMove = getKey(row);
		pos2id.remove(Integer.valueOf(row));
		
		Map<Integer, Integer> tempId2Pos = new HashMap<Integer, Integer>(id2pos.size());
		Map<Integer, Integer> tempPos2Id = new HashMap<Integer, Integer>(id2pos.size());

		for (Entry<Integer, Integer> entry : pos2id.entrySet())
		{
			Integer pos = entry.getKey();
			Integer id = entry.getValue();
			// Items after the moved row close the gap: for [A, B, C] and row 0, B goes 1→0, C goes
			// 2→1, and A is then recorded at 2.
			if (pos > row)
			{
				pos--;
			}
			tempPos2Id.put(pos, id);
			tempId2Pos.put(id, pos);
		}

		if (idToMove != null)
		{
			Integer pos = coreData.countItems() - 1;
			tempId2Pos.put(idToMove, pos);
			tempPos2Id.put(pos, idToMove);
		}

		id2pos = tempId2Pos;
		pos2id = tempPos2Id;

		changeManager.addChange(path, this); // Mark it as dirty
		firePostChange(-1);
	}

	protected JPack savePack()
	{
		Iterator<Entry<Integer, ObjContainer>> iterator = objRegister.entrySet().iterator();
		while (iterator.hasNext())
		{
			Entry<Integer, ObjContainer> entry = iterator.next();
			// Each registered object is written back by deleting whatever sits at its mapped
			// position and putting its current pack there; a failed delete is ignored so the put
			// still happens.
			int hashKey = entry.getKey().intValue();
			ObjContainer objContainer = entry.getValue();

			// getPos unboxes the id2pos value, so a registered id without a position throws
			// NullPointerException here.
			int pos = getPos(hashKey);
			try
			{
				coreData.deleteItemAt(pos);
			}
			catch (JPack.NoSuchElementException e)
			{
			}

			if (objContainer.isPack())
			{
				coreData.putPackageAt(objContainer.getPack(), pos);
				// Only a changed plain pack marks this manager dirty; a child BaseManager's pack
				// is written back without adding a change here.
				if (objContainer.hasChanged())
				{
					changeManager.addChange(path, this);
				}
			}
			else
			{
				BaseManager baseManager = objContainer.getBaseManager();
				JPack core = baseManager.getPack();
				coreData.putPackageAt(core, pos);
			}
		}

		return coreData;
	}

	protected int append(JPack pack)
	{
		firePreChange(-1);
		// The new pack goes at the end and its index is returned; insert fires its own change
		// events nested inside the ones fired here.
		int newPos = coreData.countItems();
		this.insert(pack, newPos);

		changeManager.addChange(path, this);
		firePostChange(-1);

		return newPos;
	}

	protected void insert(JPack pack, int newPos)
	{
		// newPos may equal countItems(), which appends; anything outside 0..countItems() is
		// ignored with no events.
		if (newPos <= -1 || newPos > coreData.countItems())
			return;

		firePreChange(-1);
		coreData.putPackageAt(pack, newPos);

		// Create new maps and update all pos/ids
		Map<Integer, Integer> tempId2Pos = new HashMap<Integer, Integer>(id2pos.size());
		Map<Integer, Integer> tempPos2Id = new HashMap<Integer, Integer>(id2pos.size());
		for (Entry<Integer, Integer> entry : pos2id.entrySet())
		{
			Integer pos = entry.getKey();
			Integer id = entry.getValue();
			// Every entry at or after newPos moves up one: inserting at 1 into [A, B] moves B's
			// entry from 1 to 2. The new pack gets no id here and is reachable by key only after
			// register is called for it.
			if (pos >= newPos)
			{
				pos = pos + 1;
			}
			tempPos2Id.put(pos, id);
			tempId2Pos.put(id, pos);
		}
		id2pos = tempId2Pos;
		pos2id = tempPos2Id;

		changeManager.addChange(path, this);
		firePostChange(-1);
	}

	protected Integer getKey(int pos)
	{
		return pos2id.get(pos);
	}

	protected int getPos(String key)
	{
		return this.getPos(key.hashCode());
	}

	protected int getPos(int key)
	{
		// Unboxing the map result throws NullPointerException when the key has no position.
		return id2pos.get(key);
	}

	protected void remove(String key)
	{
		Integer keyHash = key.hashCode();
		Integer pos = id2pos.get(keyHash);
		if (pos == null)
		{
			return;
		}
		else
		{
			firePreChange(-1);
			int posInt = pos.intValue();
			// Deregister first, while pos2id still holds the old positions, so getKey(posInt)
			// finds the removed item's id.
			this.deregister(posInt);
			try
			{
				coreData.deleteItemAt(posInt);

			}
			catch (JPack.NoSuchElementException ignored)
			{
			}
			
			/* Rebuild the pos2id/id2pos maps, shifting every item after the
			 * removed one down by one position
			 */
			Map<Integer, Integer> newPos2Id = new HashMap<Integer, Integer>(pos2id.size());
			Map<Integer, Integer> newId2Pos = new HashMap<Integer, Integer>(pos2id.size());
			for (Entry<Integer, Integer> entry : pos2id.entrySet())
			{
				Integer posI = entry.getKey();
				Integer idI = entry.getValue();
				// Entries after the removed one shift down: removing B from [A, B, C] moves C's
				// entry from 2 to 1.
				if (posI > posInt)
				{
					posI--;
				}
				newPos2Id.put(posI, idI);
				newId2Pos.put(idI, posI);
			}

			pos2id = newPos2Id;
			id2pos = newId2Pos;

			changeManager.addChange(path, this);
			firePostChange(-1);
		}
	}

	protected static void checkType(PathEntry pathEntry)
	{
		// Only list path entries are accepted; a record entry raises InvalidParameterException.
		if (pathEntry.isRecord())
			throw new InvalidParameterException(
				"Given path entry is not the expected type list");
	}
}
