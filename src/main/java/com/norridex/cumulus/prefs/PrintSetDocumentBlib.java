package com.norridex.cumulus.prefs;

import com.norridex.cumulus.utils.JPack;

import java.util.HashMap;
import java.util.Map;

import javax.swing.text.TabSet;
import javax.swing.text.TabStop;

/**
 * Single document item on a page.
 */
public class PrintSetDocumentBlib extends BaseManager {

	/**
	 * The KEY_* values index both registry and dataKeys, so each must equal its entry's position
	 * in registry; reordering registry without renumbering these reads and writes the wrong
	 * fields.
	 */
	protected static final int KEY					= 0;
	protected static final int KEY_FONT				= 1;
	protected static final int KEY_FONT_SIZE		= 2;
	protected static final int KEY_FONT_COLOR		= 3;
	protected static final int KEY_FONT_BOLD		= 4;
	protected static final int KEY_FONT_ITALIC      = 5;
	protected static final int KEY_FONT_UNDERLINE   = 6;
	protected static final int KEY_TEXT				= 7;
	protected static final int KEY_TABSET			= 8;
	protected static final int KEY_DS				= 9;
	protected static final int KEY_IMAGE_DATA		= 10;
	protected static final int KEY_IMAGE_ALIGNMENT	= 11;

	/**
	 * The key strings are turned into numeric keys by JPack.buildKey; changing one changes where
	 * the value is stored and loses access to data already saved under the old key.
	 */
	protected static final BaseManager.RegistryEntry[] registry = {
		new BaseManager.RegistryEntry("Key ", String.class, 
			"List Entry Key", false),
		new BaseManager.RegistryEntry("Font", String.class,
			"Font Name", false),
		new BaseManager.RegistryEntry("Size", int.class,
			"Font Size", false),
		new BaseManager.RegistryEntry("Colr", int.class,
			"Font Color", false),
		new BaseManager.RegistryEntry("Bold", int.class,
			"Bold Flag", false),
		new BaseManager.RegistryEntry("Itlc", int.class,
			"Italic Flag", false),
		new BaseManager.RegistryEntry("Undl", int.class,
			"Underline Flag", false),
		new BaseManager.RegistryEntry("Text", String.class,
			"Text Content", false),
		new BaseManager.RegistryEntry("Tabs", PrintSetTabSet.class, 
			"TabSet", true),
		new BaseManager.RegistryEntry("DocS", PrintSetDocumentStore.class,
			"Document Store", true),
		new BaseManager.RegistryEntry("Imge", byte[].class,
			"Image Data", false),
		new BaseManager.RegistryEntry("ImgA", int.class,
			"Image Alignment", false),
		};
		

	// an array of the dataKeys that will be used to extract the data
	// from the corePack
	protected static final int[] dataKeys = new int[registry.length];

	/**
	 * Only the entries flagged as child classes ("Tabs" and "DocS") are put here; getChildClass
	 * returns null for any other record key.
	 */
	protected static final Map<String, Class> pathEntryToClass = new HashMap<>();
		
	static {
		// Static initializers run in text order, so registry and dataKeys must be declared above
		// this block or it would read them before they are set.
		int dataSize = registry.length;
		for (int i=0; i<dataSize; i++) {
			dataKeys[i] = JPack.buildKey(registry[i].key);
			if (registry[i].childClass) {
				pathEntryToClass.put(registry[i].key, registry[i].clazz);
			}
		}
	}


    /**
	 * Constructor
	 *
     * @param coreData   The JPack with the actual data
     * @param saver       Saver for saving changes immediately
     * @param path        Path under which this object is registered
     * @param preferences The preferences at the root of the tree
     * @param changeManager the change manager
	 */
	PrintSetDocumentBlib(JPack coreData, Saver saver, String path, PreferencesImpl preferences,
                         BaseManager.ChangeManager changeManager) {
		super(coreData, saver, path, preferences, changeManager);
	}

	/***** API ******/
	
	/**
	 * Set the key
     *
	 * @param key	the key
	 */
	    void setKey(String key) {
		setOption(dataKeys[KEY], key);
	}

	/**
	 * Return the text
     *
	 * @return	the text
	 */
	public String getText() {
		return getOption(dataKeys[KEY_TEXT], (String) null);
	}

	/**
	 * Set the text
     *
	 * @param text	the text
	 */
	public void setText(String text) {
		setOption(dataKeys[KEY_TEXT], text);
	}

	/**
	 * Get the Font name
     *
	 * @return	the font
	 */
	public String getFont() {
		return getOption(dataKeys[KEY_FONT], (String) null);
	}

	/**
	 * Set the Font name
     *
	 * @param font	the font
	 */
	public void setFont(String font) {
		setOption(dataKeys[KEY_FONT], font);
	}

	/**
	 * Get the Font size
     *
	 * @return	the font size
	 */
	public int getFontSize() {
		return getOption(dataKeys[KEY_FONT_SIZE], 12);
	}

	/**
	 * Set the Font size
     *
	 * @param size	the font size
	 */
	public void setFontSize(int size) {
		setOption(dataKeys[KEY_FONT_SIZE], size);
	}

	/**
	 * Get the Font color
     *
	 * @return the color
	 */
	public int getFontColor() {
		return getOption(dataKeys[KEY_FONT_COLOR], 0xFF000000);
	}

	/**
	 * Set the Font color
     *
	 * @param color	the color
	 */
	public void setFontColor(int color) {
		setOption(dataKeys[KEY_FONT_COLOR], color);
	}

	/**
	 * Get the bold font flag
     *
	 * @return	isBold
	 */
	public boolean getBold() {
		return getOption(dataKeys[KEY_FONT_BOLD], false);
	}

	/**
	 * Set the bold font flag
     *
	 * @param value	isBold
	 */
	public void setBold(boolean value) {
		setOption(dataKeys[KEY_FONT_BOLD], value);
	}

	/**
	 * Get the italic font flag
     *
	 * @return	isItalic
	 */
	public boolean getItalic() {
		return getOption(dataKeys[KEY_FONT_ITALIC], false);
	}

	/**
	 * Set the italic font flag
     *
	 * @param value	isItalic
	 */
	public void setItalic(boolean value) {
		setOption(dataKeys[KEY_FONT_ITALIC], value);
	}

	/**
	 * Get the underline font flag
     *
	 * @return	isUnderline
	 */
	public boolean getUnderline() {
		return getOption(dataKeys[KEY_FONT_UNDERLINE], false);
	}

	/**
	 * Set the underline font flag
     *
	 * @param value	isUnderline
     */
    public void setUnderline(boolean value) {
		setOption(dataKeys[KEY_FONT_UNDERLINE], value);
	}

    /**
     * Set image data.
     * @param coreData image data
     */
    public void setImageData(byte[] coreData) {
        setOption(dataKeys[KEY_IMAGE_DATA], coreData);
    }

    /**
     * Get image data.
     * @return image data
     */
    public byte[] getImageData() {
        return getOption(dataKeys[KEY_IMAGE_DATA], (byte[]) null);
    }

    /**
     * Set the image alignment
     * @param alignment alignment flag
     */
    public void setImageAlignment(int alignment) {
        setOption(dataKeys[KEY_IMAGE_ALIGNMENT], alignment);
    }

    /**
     * Get the image alignment
     * @return alignment flag
     */
    public int getImageAlignment() {
        return getOption(dataKeys[KEY_IMAGE_ALIGNMENT], 50);
    }

    /**
	 * Get the list of tab stops
     * 
	 * @return	the tabset
	 */
	public PrintSetTabSet getPrintSetTabSet() {
		// Lazily wraps the stored tab list and registers the wrapper, so later calls return the
		// same instance instead of building a second one over the same data.
		PrintSetTabSet tabSets = (PrintSetTabSet) getBaseManager(dataKeys[KEY_TABSET]);
		if (tabSets == null) {
            tabSets = new PrintSetTabSet(getOption(dataKeys[KEY_TABSET], FallbackProvider.getListPackFallback()),
                                         saver, buildPath(registry[KEY_TABSET].key), preferences, changeManager);
			register(dataKeys[KEY_TABSET], tabSets);
		}
		return tabSets;
	}

	/**
	 * Set the list of tab stops
     *
	 * @param tabSet Tabset
	 */
	public void setTabSet(TabSet tabSet) {
		// Deregistering first is required: otherwise getPrintSetTabSet below would return the old
		// cached wrapper instead of a new one over the fallback list. A null tabSet just clears
		// the tabs.
		deregister(dataKeys[KEY_TABSET]);
		deleteOption(dataKeys[KEY_TABSET]);
		if (tabSet != null) {
			PrintSetTabSet printSetTabSet = getPrintSetTabSet();
			int i = tabSet.getTabCount();
            for (int j = 0; j < i; j++) {
				TabStop stop = tabSet.getTab(j);
				printSetTabSet.addTabStop(stop);
			}
		}
	}

	/**
	 * Return whether the item has a Document Store
     *
	 * @return	true if reading from store
	 */
	public boolean isStore() {
		// Also checks the registered wrapper, so a store obtained through getDocumentStore counts
		// as present even when coreData has no "DocS" item yet.
		return coreData.hasItem(dataKeys[KEY_DS]) || isRegistered(dataKeys[KEY_DS]);
	}

	/**
	 * Get the document store
     * 
	 * @return	the store
	 */
	public PrintSetDocumentStore getDocumentStore() {
		// Same lazy create-and-register pattern as getPrintSetTabSet; the registered instance is
		// reused on later calls.
		PrintSetDocumentStore documentStore = (PrintSetDocumentStore) getBaseManager(dataKeys[KEY_DS]);
		if (documentStore == null) {
            JPack core = getOption(dataKeys[KEY_DS], FallbackProvider.getListPackFallback());
            documentStore = new PrintSetDocumentStore(core, saver, buildPath(registry[KEY_DS].key), preferences,
                                                      changeManager);
            register(dataKeys[KEY_DS], documentStore);
		}
		return documentStore;
	}

	// ////////////////////////////////////////////////////////////
	// package protected helpers
	// ////////////////////////////////////////////////////////////
	
	/**
	 * Read the document key value
     * 
	 * @param core	the package
	 * @return	the key as string
	 */
	    static String readKey(JPack core) {
        // Returns null when the key is absent or the lookup fails; never lets
        // NoSuchElementException escape.
        try {
            if (!core.hasItem(dataKeys[KEY])) {
                return null;
            }
            return core.getString(dataKeys[KEY]);
        } catch (JPack.NoSuchElementException e) {
            return null;
        }
    }
	
	// ////////////////////////////////////////////////////////////
	// override Base Manager Methods
	// ////////////////////////////////////////////////////////////

    private static String[] keys = new String[1];

    static {
        // The trailing space in "Key " is part of the stored key; dropping it would change
        // dataKeys[KEY] and the primary-key name.
        keys[0] = registry[KEY].key;
    }

    protected static String[] getPKKeys() {
        return keys;
    }

    protected static String[] getPKValues(String name) {
        return new String[]{name};
    }

    /**
     * Yields {null} when the pack has no key item, since readKey returns null then.
     */
    protected static String[] getPKValues(JPack core) {
        return new String[]{readKey(core)};
    }
	
	/**
	 * @return	true, if object has non-scalar child nodes
	 */
	protected static boolean hasChildClasses() {
		// True because the tab set and document store entries are child managers, not scalars.
		return true;
	}
	
	protected static Class getChildClass(PathEntry pathEntry) {
		checkType(pathEntry);
		return pathEntryToClass.get(pathEntry.getRecordKey());
	}

}
