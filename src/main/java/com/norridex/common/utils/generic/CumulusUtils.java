package com.norridex.common.utils.generic;

import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.ItemIdentifier;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.prefs.Item;
import com.norridex.cumulus.ui.CategoriesPane;
import com.norridex.cumulus.ui.MultiItemPane;
import com.norridex.cumulus.utils.ItemListCellRenderer;
import com.norridex.cumulus.utils.Str;

import java.awt.event.ItemListener;
import java.text.Collator;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.JComboBox;

/** 'Global' Cumulus related utils. */
public final class CumulusUtils
{
	/** sizes for line art, non optimized;
		normal and high quality, for pixel sizes from 32 to 512 */
	static final int[] lineArtNormal 	= new int[] { 136, 152, 220, 764, 3992 };
	static final int[] lineArtHigh 		= new int[] { 216, 408, 868, 3252, 13916 };
	static final int[][] lineArtNonOpt 	= new int[][] { lineArtNormal, lineArtHigh };

	/** sizes for line art, optimized */
	static final int[] lineArtNormalOpt = new int[] { 136, 152, 220, 764, 3992 };
	static final int[] lineArtHighOpt 	= new int[] { 248, 392, 1032, 3252, 13916 };
	static final int[][] lineArtOpt 	= new int[][] { lineArtNormalOpt, lineArtHighOpt };

	/** benchmark for line art, optimized and non optimized */
	static final int[][][] lineArt 		= new int[][][] { lineArtNonOpt, lineArtOpt };



	/** sizes for grayscale, non optimized */
	static final int[] grayscaleNormal 	= new int[] { 588, 880, 1784, 4480, 12933 };
	static final int[] grayscaleHigh 	= new int[] { 708, 1256, 2960, 8240, 25240 };
	static final int[][] grayscaleNonOpt = new int[][] { grayscaleNormal, grayscaleHigh };

	/** sizes for grayscale, optimized */
	static final int[] grayscaleNormalOpt 	= new int[] { 632, 996, 2064, 5328, 15093 };
	static final int[] grayscaleHighOpt 	= new int[] { 780, 1444, 3484, 9808, 29245 };
	static final int[][] grayscaleOpt = new int[][] { grayscaleNormalOpt, grayscaleHighOpt };

	/** set of benchmark sizes for all non optimized and optimized grayscale settings */
	static final int[][][] grayscale 	= new int[][][] { grayscaleNonOpt, grayscaleOpt };



	/** sizes for color, non optimized */
	static final int[] colorNormal 	= new int[] { 908, 1236, 2248, 5284, 14827 };
	static final int[] colorHigh 	= new int[] { 1052, 1664, 3600, 9608, 28805 };
	static final int[][] colorNonOpt = new int[][] { colorNormal, colorHigh };

	/** sizes for color, optimized */
	static final int[] colorNormalOpt 	= new int[] { 956, 1360, 2576, 6216, 17264 };
	static final int[] colorHighOpt 	= new int[] { 1128, 1872, 4184, 11356, 33485 };
	static final int[][] colorOpt = new int[][] { colorNormalOpt, colorHighOpt };

	/** set of benchmark sizes for all non optimized and optimized color settings */
	static final int[][][] color 	= new int[][][] { colorNonOpt, colorOpt };



	/** set of benchmarks	*/
	static final int[][][][] sizeTable	= new int[][][][] { lineArt, grayscale, color };

	
	/**
	 * These are first-level indices into sizeTable, which is indexed
	 * [colorMode][optimize][highQuality][dimension]. Dimensions 0..4 stand for 32, 64, 128, 256
	 * and 512 pixels.
	 */
	public static final int COLOR_MODE_LINEART 	= 0;
	public static final int COLOR_MODE_GRAYSCALE	= 1;
	public static final int COLOR_MODE_COLOR 			= 2;

	/** method to calculate the size in bytes of the pictureData object. <br>
	 * <br>
	 *   	_highQuality_ chooses between the normal and the high quality benchmarks. <br>
	 *   	_optimized_ chooses between non optimized and optimized benchmarks.<br>
	 * <br>
	 *	Since the table has only values for the defined pixel box dimensions, values
	 * 	in between two benchmark values are linearly interpolated, values beyond them extrapolated. */

	public static int calculatePictureDataSize(int pixels, int colorMode, boolean highQuality, boolean optimize)
	{
		// find base pixel to consider (32 to 512, each step doubled in size)
		int pixHigher = 0x20;		// first table entry: 32x32
		// After both loops, pixLower is the largest benchmark not above pixels, capped at 256, and
		// pixHigher is the one after it. Since 512 is never a lower bound, larger sizes
		// extrapolate along the 256 to 512 segment.
		int dimIH = 0;
		int dimIL = 0;
		int pixLower = pixHigher;

		// from low (IL = pixLower) to high (IL = pixHigher)
		while ( ((pixHigher << 1) <= pixels) && (pixHigher < 0x100)) { pixHigher <<= 1; dimIL++; dimIH++; pixLower = pixHigher; }
		while ( ((pixHigher <= pixels) || (pixHigher == pixLower)) && (pixHigher < 0x200)) { pixHigher <<= 1; dimIH++; }
		
		// colorMode must be one of the COLOR_MODE constants. Example for color, normal, non
		// optimized, 100 pixels: the bracket is 64..128 with sizes 1236 and 2248, giving 1236 +
		// 1012*36/64 = 1805. For line art, normal, 1024 pixels: 764 + 3228*768/256 = 10448.
		int sizeIH = sizeTable[colorMode][optimize ? 1 : 0][highQuality ? 1 : 0][dimIH]; 
		int sizeIL = sizeTable[colorMode][optimize ? 1 : 0][highQuality ? 1 : 0][dimIL]; 
		
		// interplate and return
		return sizeIL + (((sizeIH - sizeIL) * (pixels - pixLower)) / (pixHigher - pixLower)); 
	}



	/**
	 * These characters form path syntax, so escapePreferencesPathItem puts a backslash before each
	 * of them.
	 */
	private static final char[] replaceMapForPathEntry = new char[] { '\\', '/', ':', '[', ']' };
	private static final String PATH_USERSETTINGS_PREFIX = "/USRS/[UUID]:[";		
	private static final String PATH_SERVERSETTINGS_PREFIX = "/SSET";
	
	
	/** Returns the escaped variant of the specified value. */
	public static String escapePreferencesPathItem(String value)
	{
		int terminalSymbolsLength = replaceMapForPathEntry.length;
		StringBuilder stringBuffer = new StringBuilder(value.length() + 20);
		char[] chars = value.toCharArray();
		// Example: "a]b:c" becomes "a\]b\:c", so a value cannot close its bracketed path item
		// early.
		for (char aChar : chars) {
			for (int j = 0; j < terminalSymbolsLength; j++) {
				if (aChar == replaceMapForPathEntry[j]) {
					stringBuffer.append('\\');
					break;
				}
			}
			stringBuffer.append(aChar);
		}
		return stringBuffer.toString();
	}

	/**
	 *  Returns a preferences path for a specific add-on module.
	 *  If jumpToGeneralSubPack == true, SOpG (Settings of the General Sub Pack) is appended at the end.
	 */
	public static String createPreferencesPathForModule(boolean userSettings, CumulusSession session, String ejpID, boolean jumpToGeneralSubPack)
	{
		// Example: for the server with jumpToGeneralSubPack set, the result is "/SSET/MoPr/[UID
		// ]:[" + escaped ID + "]/SOpG".
		StringBuffer path = createPreferencesPathUpToModulePreferencesList(userSettings, session);
		path.append("/[UID ]:[");
		path.append(escapePreferencesPathItem(ejpID));
		path.append(']');
		if (jumpToGeneralSubPack)
			path.append("/SOpG");
		return path.toString();
	}

	/**
	 *  Returns a preferences path which already includes the "preferences of modules" package.
	 *  It's usual to integrate "/SOpG" later on.*/
	public static StringBuffer createPreferencesPathUpToModulePreferencesList(boolean userSettings, CumulusSession session)
	{
		StringBuffer path = userSettings ? createPreferencesPathForUser(session) : createPathForServer();
		path.append("/MoPr");
		return path;
	}

	/** Returns the preferences path for the currently logged in user. */
	public static StringBuffer createPreferencesPathForUser(CumulusSession session)
	{
		// This gives "/USRS/[UUID]:[" + escaped user ID + "]".
		StringBuffer path = new StringBuffer(PATH_USERSETTINGS_PREFIX);
		path.append(escapePreferencesPathItem(session.getUserContext().getUniqueUserID()));
		path.append(']');
		return path;
	}

	/** Returns the preferences path for the server. */
	public static StringBuffer createPathForServer()
	{
		return new StringBuffer(PATH_SERVERSETTINGS_PREFIX);
	}

	
	/** Creates a JComboBox. <br>
	 *   - The items are sorted by their display name in the given language ID. <br>
	 *   - The box is selected to the item with <i>selectedItemId</i>. If it's empty or not found, the first item is selected. */
	public static <T extends Item> JComboBox prepareItemsForComboBox(Collection<T> items, int languageID, String selectedItemId, ItemListener itemListener)
	{
		SortedSet<T> sortedForUsersSet = getItemsForComboBox(items, languageID);

		JComboBox itemComboBox = new JComboBox(sortedForUsersSet.toArray());
		itemComboBox.setRenderer(new ItemListCellRenderer());
		// The constructor preselects the first entry. Clearing it before the listener is added
		// lets the final setSelectedIndex reach the listener as a change, even for index 0.
		itemComboBox.setSelectedItem(null);

		if (itemListener != null)
			itemComboBox.addItemListener(itemListener);

		int selectedIndex = -1;
		if (!Str.isEmpty(selectedItemId)) {
			// try to get the index for the currently selected item id
			int i = 0;
			// The set is walked in the same order as toArray above, so the counter matches the
			// combo box index.
			Iterator<T> iterator = sortedForUsersSet.iterator();
			while (iterator.hasNext()) {
				T item = iterator.next();
				if (item.getID().equals(selectedItemId)) {
					selectedIndex = i;
					break;
				}
				i++;
			}
		}

		// An empty set gets -1, which selects nothing.
		itemComboBox.setSelectedIndex((selectedIndex != -1) ? selectedIndex : (sortedForUsersSet.isEmpty() ? -1 : 0));

		return itemComboBox;
	}

	/** Returns the sorted set with items, sorted by their display name in the given language ID,
	 *   then by their ID. */
	public static <T extends Item> SortedSet<T> getItemsForComboBox(Collection<T> items, final int languageID)
	{
		final Collator collator = Collator.getInstance();
		collator.setStrength(Collator.SECONDARY);	// ignore case differences, respect accents
		// Items matching in both display name and ID at this strength compare equal, and the
		// TreeSet keeps only the first of them. IDs differing only in case count as equal.
		SortedSet<T> sortedForUsersSet = new TreeSet<T>(new Comparator<T>() {	// note: effective within locale!
			@Override
			public int compare(T o1, T o2)
			{
				// get the name for the given language ID
				int compare = collator.compare(o1.getDisplayName(languageID, true), o2.getDisplayName(languageID, true));
				if (compare == 0) { // if identical then compare ids just for ensuring unique enough
					compare = collator.compare(o1.getID(), o2.getID());
				}
				
				return compare;
			}
		});
		sortedForUsersSet.addAll(items); // will be sorted by comparator then	

		return sortedForUsersSet;
	}
	
	/** Creates a free sorted work copy of the MultiItemPane's collection and adds the pane's selected items to it. */
	public static MultiItemCollection createWorkMultiItemCollection(MultiItemPane multiItemPane)
	{
		MultiItemCollection multiItemCollectionWork = multiItemPane.getMultiItemCollection().clone(true);
		multiItemCollectionWork.setFreesorted();

		int selectedItemCount = multiItemPane.getSelectedItemCount();

		List<ItemIdentifier> loopSelection;
		// The selection is fetched in chunks of up to 4096 identifiers, and the offset advances by
		// the count actually returned.
		for (int i = 0; i < selectedItemCount; i += loopSelection.size()) {
			loopSelection = multiItemPane.getSelection(i, 4096);
			multiItemCollectionWork.addItems(loopSelection);
		}

		return multiItemCollectionWork;
	}

	/** Creates a free sorted work copy of the CategoriesPane's collection of the selected master category tab
	 *   and adds the pane's selected categories to it. */
	public static MultiItemCollection createWorkMultiItemCollection(CategoriesPane categoriesPane)
	{
		String selectedMasterCategoryTab = categoriesPane.getSelectedMasterCategoryTab();
		MultiItemCollection multiItemCollectionWork = categoriesPane.getMultiCategoryItemCollection(selectedMasterCategoryTab).clone(true);
		multiItemCollectionWork.setFreesorted();

		int selectedItemCount = categoriesPane.getSelectedCategoryCount(selectedMasterCategoryTab);

		List<ItemIdentifier> loopSelection;
		// Same chunking as above: up to 4096 per call, advancing by the count returned.
		for (int i = 0; i < selectedItemCount; i += loopSelection.size()) {
			loopSelection = categoriesPane.getSelection(selectedMasterCategoryTab, i, 4096);
			multiItemCollectionWork.addItems(loopSelection);
		}

		return multiItemCollectionWork;
	}
	
	
	/**
	 * Reduces a table path to an optional leading AssetRecords or Categories followed by its
	 * braced UUIDs joined by '/'. Every ':' name is dropped. Parsing stops at the first position
	 * that does not start a '{' block.
	 */
	public static String getNormalizedTableName(String complexTableName)
	{
		// parsing approach is based on an assumption -- all table names are of following structure:
		// ('Categories' | 'AssetRecords')? ('/'? '{…-UUID-…}:' NAME)* or '{…-UUID-…}:RelationType/{…-UUID-…}:User Comment/{…-UUID-…}:Comments'

		// prepare
		int index = 0;
		int length = complexTableName.length();
		StringBuilder result = new StringBuilder();

		// keep a leading 'AssetRecords' or 'Categories' and skip it together with its separator
		if (complexTableName.startsWith("AssetRecords")) {
			result.append("AssetRecords");
			// "AssetRecords" is 12 characters, so 13 also skips the separator after it without
			// checking it.
			index += 13;
		} else if (complexTableName.startsWith("Categories")) {
			result.append("Categories");
			// "Categories" is 10 characters, so 11 also skips the unchecked separator.
			index += 11;
		}

		// index all uuids, per path separators
		while (index < length && complexTableName.charAt(index) == '{') {
			// normalize
			if (result.length() > 0)
				result.append('/');

			// append uuid (that's what is interesting)
			result.append(complexTableName.substring(index, index + 38));	// uuid including curly brackets
			// 36 UUID characters plus both braces make 38. Each '{' must start a full 38-character
			// block, or substring throws.
			index += 38;
			if (index < length) {
				// skip possible table name component 
				if (complexTableName.charAt(index) == ':') {
					// A name after ':' runs to the next '/', or to the end of the string if there
					// is none.
					index = complexTableName.indexOf('/', index);
					if (index > -1) { // or stop if none found
						index ++;
					} else {
						index = length;
					}
				} else {
					// Any other character, normally '/', is skipped as a separator.
					index ++;
				}
			}
		}

		return result.toString();
	}
	
	
	public static void main(String[] args)
	{
		// The first call prints its three UUIDs joined by '/' with no names. The next two also
		// keep their AssetRecords or Categories prefix.
		String n = getNormalizedTableName("{04a4080f-fec0-4e01-822f-b9125c0b5ac9}:User Comment Thread/{03504c8d-c809-461c-a62e-55a4bd6c1adf}:User Comment/{af4b2e46-5f6a-11d2-8f20-0000c0e166dc}:Comments");
		System.out.println(n);

		n = getNormalizedTableName("AssetRecords/{04a4080f-fec0-4e01-822f-b9125c0b5ac9}/{03504c8d-c809-461c-a62e-55a4bd6c1adf}:User Comment/{af4b2e46-5f6a-11d2-8f20-0000c0e166dc}:Comments");
		System.out.println(n);

		n = getNormalizedTableName("Categories/{04a4080f-fec0-4e01-822f-b9125c0b5ac9}/{03504c8d-c809-461c-a62e-55a4bd6c1adf}:User Comment/{af4b2e46-5f6a-11d2-8f20-0000c0e166dc}:Comments");
		System.out.println(n);

		n = getNormalizedTableName("{04a4080f-fec0-4e01-822f-b9125c0b5ac9}/{03504c8d-c809-461c-a62e-55a4bd6c1adf}:User Comment/{af4b2e46-5f6a-11d2-8f20-0000c0e166dc}:Comments");
		System.out.println(n);

		n = getNormalizedTableName("{04a4080f-fec0-4e01-822f-b9125c0b5ac9}/{03504c8d-c809-461c-a62e-55a4bd6c1adf}/{af4b2e46-5f6a-11d2-8f20-0000c0e166dc}:Comments");
		System.out.println(n);

		n = getNormalizedTableName("{04a4080f-fec0-4e01-822f-b9125c0b5ac9}/{03504c8d-c809-461c-a62e-55a4bd6c1adf}/{af4b2e46-5f6a-11d2-8f20-0000c0e166dc}");
		System.out.println(n);
	}
}
