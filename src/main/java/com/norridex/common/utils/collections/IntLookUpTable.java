package com.norridex.common.utils.collections;

/**
 * Maps int keys to int values in power-of-two clusters picked by the key's low bits. Each cluster
 * array keeps its entry count at index 0 and its keys sorted ascending at 1..count.
 */
public class IntLookUpTable
{
	private int[][] lutKeys;
	private int[][] lutValues;

	private int CLUSTERMASK = 0x1;				// mask for cluster selection (power of 2 minus one !)

	private int notAvailableValue = -1;		// value presented for unmapped keys

	/**
	 * The cluster count is rounded down to a power of two, with at least 2. For example, 256 gives
	 * mask 255, 300 also gives 256 clusters, and 1 or less gives 2.
	 */
	public IntLookUpTable(int lutClusters)
	{
		// learn mask from lutClusters
		while (lutClusters > 2) {
			lutClusters >>= 1;
			CLUSTERMASK <<= 1;
			CLUSTERMASK++;
		}

		// A new cluster array has length 4, so it holds three entries. Lengths only double, so
		// they stay powers of two, which findIndex relies on.
		lutKeys = new int[CLUSTERMASK + 1][4];
		lutValues = new int[CLUSTERMASK + 1][4];

		// initialize cluster sizes (may be unneccessary)
		for (int i = 0; i < lutKeys.length; i++)
			lutKeys[i][0] = 0;		// in lutXX[i] the first entry hold the cluster's "size"
	}

	public IntLookUpTable()
	{
		this(0x100);	// use 256 clusters by default
	}

	/**
	 *   Adds the given key/value pair to the lookup table. <br>
	 *   If the index of key is not yet mapped to a value the key is added
	 *   to the lookup table. If it is already mapped, the value in the lookup table
	 *   is overwritten.
	 */
	public void put(int key, int value)
	{
		int[] keys, values;

		int cluster = key & CLUSTERMASK;

		// avoid changes due to parallel resizing operations
		synchronized(lutKeys) {
			keys = lutKeys[cluster];		// place reference to array in local var (For later locking etc. and faster access)
			values = lutValues[cluster];
		}

		synchronized(keys)
		{
			if (keys != lutKeys[cluster]) {		// cluster arrays were replaced by a resize while waiting
				put(key, value);
				return;
			}

			int i = findIndex(keys, key);

			// if key not yet set
			if (i == -1) {
				int size = keys[0];

				// The new entry's index must be below the length, so a length-4 array grows to 8
				// on its fourth key.
				boolean resize = ++size >= keys.length;			// must we have a bigger array ?
				// This count is written before the copy below, so index 0 carries the new count
				// into the grown array.
				keys[0] = size;

				int[] newKeys, newValues;

				if (resize) {																				// if true we have to create new arrays and copy in items
					newKeys = new int[keys.length << 1];					// double array size
					newValues = new int[values.length << 1];
				} else {
					newKeys = keys;																		// else insert in existing array
					newValues = values;
				}

				// insert entry from last to first until the right position is found
				for (i = size ; i > 1; i--) {
					int tmpKey = keys[i-1];

					// if this slot holds an entry larger than the one to insert
					// place this entry one slot to the right
					if (key <= tmpKey) {
						newKeys[i] = tmpKey;
						newValues[i] = values[i-1];

					// the first entry that is smaller than the new one is found
					} else {
						break;				// insert at current position
					}
				}
				newKeys[i] = key;
				newValues[i] = value;

				// copy all items before insertion point
				if (resize) {
					for (--i ; i >= 0; i--) {
						newKeys[i] = keys[i];
						newValues[i] = values[i];
					}
					// write back new arrays (and sync because of parallel read access (/get/))
					synchronized(lutKeys) {
						lutKeys[cluster] = newKeys;											// place new arrays in the lookup table
						lutValues[cluster] = newValues;
					}
				}

			// if key is already set
			} else {
				values[i] = value;
			}
		}
	}

	/**
	 *   Returns the value to which the specified key <b>key</b> is mapped,
	 *   or notAvailableValue if it does not exist.
	 */
	public int get(int key)
	{
		int[] keys, values;

		int cluster = key & CLUSTERMASK;		// equivalent to modulo operation using a power of 2

		synchronized(lutKeys) {
			keys = lutKeys[cluster];
			values = lutValues[cluster];
		}

		synchronized(keys)
		{
			int i = findIndex(keys, key);

			// A stored value equal to notAvailableValue (-1) cannot be told apart from a missing
			// key.
			if (i == -1)
				return notAvailableValue;			// key does not exist

			return values[i];
		}
	}

	// binary search over the sorted keys stored at positions 1..size
	private int findIndex(int[] array, int key)
	{
		int size = array[0];

		if (size == 0)
			return -1;

		int max = size;
		// Probing starts in the middle and halves the step, treating slots past the count as
		// larger than any key. With length 8 it probes 4, then 2 or 6, then an odd slot, then does
		// the final check.
		int i = array.length >> 1;
		int step = i >> 1;

		while (step != 0)
		{
			if (i > max || key < array[i])
				i -= step;
			else if (key == array[i])
				return i;
			else		// key > array[i]
				i += step;

			step >>= 1;
		}
		if (i > max || array[i] != key)
			return -1;		// key not found
		return i;
	}

	/**
	 *   Returns the number of keys in this lookup table.
	 */
	public int size()
	{
		int result = 0;
		for (int i = 0; i < lutKeys.length; i++)
			result += lutKeys[i][0];

		return result;
	}

	public static void main(String[] args)
	{
		IntLookUpTable t = new IntLookUpTable();

		// Keys 2, 258, 514 and 770 all fall in cluster 2, so the fourth key forces a resize. The
		// second put of 258 only overwrites, so size prints 5.
		t.put(42, 13);
		t.put(2, 1);
		t.put(770, 4);
		t.put(258, 2);
		t.put(514, 3);
		t.put(258, 5);

		System.out.println("size = "+t.size());
	}
}
