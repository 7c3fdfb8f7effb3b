/*
 * Stores one named import configuration in a JPack record pack, reading and writing each setting
 * through the inherited getOption/setOption helpers under int keys built from four-character
 * codes. The mode, target table, delimiters, file path, encoding, header skipping and record
 * creation each map to a single key. The field, relation and category-relation lists are each
 * flattened into a list pack of record packs and rebuilt into objects on read. Enum settings are
 * stored as their numeric ids and resolved back with find. The shared flag lives only on the Java
 * object and is never written into the pack.
 */
package com.norridex.cumulus.ejp.importengine.datastore;

import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.RecordPackWrapper;

import java.util.ArrayList;
import java.util.List;

public class ImportSet extends RecordPackWrapper
{
	/**
	 * Each code names one slot in the pack, so changing a code means reads no longer find values
	 * saved under the old one.
	 */
	private static final int	KEY_NAME							= JPack.buildKey("SNam");
	private static final int	KEY_MODE							= JPack.buildKey("Mode");
	/**
	 * Only getTableName reads this key, as a fallback when no table name is stored; nothing in
	 * this class writes it.
	 */
	private static final int	KEY_MODE_LAYOUT_DEPRECATED		= JPack.buildKey("MLay");
	private static final int	KEY_MODE_TABLE_NAME				= JPack.buildKey("Tabl");
	
	
	private static final int	KEY_CAT_RELATION_LIST			= JPack.buildKey("CatR");
	private static final int	KEY_CAT_RELATION_PARENT			= JPack.buildKey("CatP");
	private static final int	KEY_CAT_RELATION_PARENT_ID		= JPack.buildKey("CPid");
	private static final int	KEY_CAT_RELATION_PATTERN		= JPack.buildKey("CPat");

	private static final int	KEY_RELATION_LIST						= JPack.buildKey("CLst");
	private static final int	KEY_RELATION_IMPORT_FIELD_PATTERN	= JPack.buildKey("Cimf");
	private static final int	KEY_RELATION_CUMULUS_FIELD_GUID		= JPack.buildKey("Cuid");
	private static final int	KEY_RELATION_STRING						= JPack.buildKey("Crel");
	private static final int	KEY_RELATION_CUMULUS_FIELD_NAME		= JPack.buildKey("Cnam");
	private static final int	KEY_RELATION_FILL_MODE					= JPack.buildKey("Cfil");

	private static final int	KEY_FIELD_LIST					= JPack.buildKey("FLst");
	private static final int	KEY_FIELD_GUID						= JPack.buildKey("Fuid");
	private static final int	KEY_FIELD_NAME						= JPack.buildKey("Fnam");

	private static final int	KEY_DELIMITER						= JPack.buildKey("Deli");
	private static final int	KEY_CATEGORY_DELIMITER			= JPack.buildKey("CDel");
	private static final int	KEY_IMPORT_FILE_PATH				= JPack.buildKey("Path");
	private static final int	KEY_IMPORT_FILE_ENCODING		= JPack.buildKey("CEnc");
	private static final int	KEY_SKIP_FIRST_LINE				= JPack.buildKey("Skip");
	private static final int	KEY_CREATE_RECORD_FOR_NO_EXISTING_RECORD				= JPack.buildKey("CrRe");
	
	/**
	 * The explicit ids, not ordinal(), are what gets stored, so reordering constants is harmless
	 * but changing an id breaks stored sets.
	 */
	public static enum Mode
	{
		CATEGORIES(0),
		INTO_FIELDS(1),
		STRING_ENUM_VALUES(2);
		
		int id;
		Mode(int id)
		{
			this.id = id;
		}
		/**
		 * Linear search over values(); an id with no constant, for example 3, throws
		 * EnumConstantNotPresentException instead of returning null, so a bad stored mode surfaces
		 * in getMode.
		 */
		public static Mode find(int id)
		{
			for (Mode mode: Mode.values())
				if (mode.id == id)
					return mode;
			throw new EnumConstantNotPresentException(Mode.class, "Unable to find value for id " + id);
		}
	}
	
	public static enum FillMode
	{
		INSERT_BEFORE(0),
		REPLACE(1),
		INSERT_AFTER(2);

		int id;

		FillMode(int id)
		{
			this.id = id;
		}

		public int getId()
		{
			return id;
		}

		public static FillMode find(int id)
		{
			for (FillMode fillmode: FillMode.values())
				if (fillmode.id == id)
					return fillmode;
			throw new EnumConstantNotPresentException(FillMode.class, "Unable to find value for id " + id);
		}
	}

	/**
	 * No pack key holds this flag, so it has to be supplied again whenever an ImportSet is rebuilt
	 * from a pack.
	 */
	private boolean	bShared	= false;

	public static final String	DELIMITER_DEFAULT	= ":";

	public ImportSet(String name, boolean bShared)
	{
		super(JPack.newRecordPack());
		setName(name);
		this.bShared = bShared;
	}

	/**
	 * Wraps an existing pack; the given name is then written through setName, replacing any name
	 * already stored in it.
	 */
	public ImportSet(JPack pack, String name, boolean bShared)
	{
		super(pack);
		this.bShared = bShared;
		setName(name);
	}

	public boolean isShared()
	{
		return bShared;
	}

	public JPack getPack()
	{
		return super.getPack();
	}

	/**
	 * STRING_ENUM_VALUES's id is the fallback passed to getOption, and the stored int is resolved
	 * through Mode.find.
	 */
	public Mode getMode()
	{
		return Mode.find(getOption(KEY_MODE, Mode.STRING_ENUM_VALUES.id));
	}

	public void setMode(Mode mode)
	{
		setOption(KEY_MODE, mode.id);
	}

	/**
	 * A stored table name wins. Otherwise the legacy layout int chooses: 0 gives "AssetRecords"
	 * and any other value, such as 1, gives "Categories". setTableName writes only the newer key,
	 * after which the legacy value is ignored.
	 */
	public String getTableName()
	{
		if(hasOption(KEY_MODE_TABLE_NAME))
			return getOption(KEY_MODE_TABLE_NAME, "AssetRecords");
		else
			return getOption(KEY_MODE_LAYOUT_DEPRECATED, 0)==0 ? "AssetRecords" : "Categories";
	}

	public void setTableName(String table)
	{
		setOption(KEY_MODE_TABLE_NAME, table);
	}

	/**
	 * The default is the "[Tab]" placeholder, which ImportFileReader maps to a real tab;
	 * DELIMITER_DEFAULT is not consulted here.
	 */
	public String getDelimiter()
	{
		return getOption(KEY_DELIMITER, "[Tab]");
	}

	public void setDelimiter(String value)
	{
		setOption(KEY_DELIMITER, value);
	}

	public String getCategoryDelimiter()
	{
		return getOption(KEY_CATEGORY_DELIMITER, ":");
	}

	public void setCategoryDelimiter(String value)
	{
		setOption(KEY_CATEGORY_DELIMITER, value);
	}
	
	public String getImportFilePath()
	{
		return getOption(KEY_IMPORT_FILE_PATH, "");
	}
	
	public void setImportFilePath(String value)
	{
		setOption(KEY_IMPORT_FILE_PATH, value);
	}
	
	/**
	 * With no stored value this follows the JVM's file.encoding property, so the result can differ
	 * between machines.
	 */
	public String getCharacterEncoding()
	{
		return getOption(KEY_IMPORT_FILE_ENCODING, System.getProperty("file.encoding"));
	}
	
	public void setCharacterEncoding(String value)
	{
		setOption(KEY_IMPORT_FILE_ENCODING, value);
	}
	
	public boolean getSkipFirstLine()
	{
		return getOption(KEY_SKIP_FIRST_LINE, false);
	}
	
	public boolean getCreateRecordForNoExistingRecord()
	{
		return getOption(KEY_CREATE_RECORD_FOR_NO_EXISTING_RECORD, false);
	}
	
	public void setCreateRecordForNoExistingRecord(boolean value)
	{
		setOption(KEY_CREATE_RECORD_FOR_NO_EXISTING_RECORD, value);
	}
	
	public void setSkipFirstLine(boolean value)
	{
		setOption(KEY_SKIP_FIRST_LINE, value);
	}
	
	/**
	 * Replaces the whole list: the old entry is deleted, and a fresh list pack is stored under the
	 * same key with one record pack (GUID plus name) per field, in list order.
	 */
	public void setFieldList(List<ImportField> value)
	{
		deleteOption(KEY_FIELD_LIST);
		JPack listPack = JPack.newListPack();
		for (ImportField importField: value)
		{
			JPack fieldPack = JPack.newRecordPack();
			fieldPack.putGUID(KEY_FIELD_GUID, importField.getGuid());
			fieldPack.putString(KEY_FIELD_NAME, importField.getName());
			listPack.putPackageAt(fieldPack);
		}
		coreData.putPackage(KEY_FIELD_LIST, listPack);
	}
	
	/**
	 * Returns an empty list when nothing is stored. If an entry lacks its GUID or name, the
	 * NoSuchElementException ends the loop and only the entries before it are returned.
	 */
	public List<ImportField> getFieldList()
	{
		List<ImportField> ret = new ArrayList<ImportField>();
		try
		{
			JPack listPack = coreData.getPackage(KEY_FIELD_LIST);
			int itemCount = listPack.countItems();
			for (int i = 0; i < itemCount; i++)
			{
				JPack fieldPack = listPack.getPackageAt(i);
				ret.add(new ImportField(fieldPack.getGUID(KEY_FIELD_GUID), fieldPack.getString(KEY_FIELD_NAME)));
			}
		} 
		catch (JPack.NoSuchElementException e) {}
		return ret;
	}
	
	/**
	 * Each relation is flattened: its cumulus field is split into separate GUID and name items and
	 * its fill mode becomes the numeric id, which getRelationList reassembles.
	 */
	public void setRelationList(List<ImportRelation> value)
	{
		deleteOption(KEY_RELATION_LIST);
		JPack listPack = JPack.newListPack();
		for (ImportRelation importRelation: value)
		{
			JPack fieldPack = JPack.newRecordPack();
			fieldPack.putString(KEY_RELATION_IMPORT_FIELD_PATTERN, importRelation.getImportFieldPattern());
			fieldPack.putString(KEY_RELATION_STRING, importRelation.getRelationString());
			fieldPack.putGUID(KEY_RELATION_CUMULUS_FIELD_GUID, importRelation.getCumulusField().getGuid());
			fieldPack.putString(KEY_RELATION_CUMULUS_FIELD_NAME, importRelation.getCumulusField().getName());
			fieldPack.putInt(KEY_RELATION_FILL_MODE, importRelation.getFillMode().id);
			listPack.putPackageAt(fieldPack);
		}
		coreData.putPackage(KEY_RELATION_LIST, listPack);
	}
	
	/**
	 * A missing item truncates the list as in getFieldList, but an unknown fill-mode id throws
	 * EnumConstantNotPresentException out of this method.
	 */
	public List<ImportRelation> getRelationList()
	{
		List<ImportRelation> ret = new ArrayList<ImportRelation>();
		try
		{
			JPack listPack = coreData.getPackage(KEY_RELATION_LIST);
			int itemCount = listPack.countItems();
			for (int i = 0; i < itemCount; i++)
			{
				JPack fieldPack = listPack.getPackageAt(i);
				ret.add(new ImportRelation(
							 fieldPack.getString(KEY_RELATION_IMPORT_FIELD_PATTERN),
							fieldPack.getString(KEY_RELATION_STRING),
							new ImportField(fieldPack.getGUID(KEY_RELATION_CUMULUS_FIELD_GUID),
									fieldPack.getString(KEY_RELATION_CUMULUS_FIELD_NAME)),
									FillMode.find(fieldPack.getInt(KEY_RELATION_FILL_MODE)))
						);
			}
		} 
		catch (JPack.NoSuchElementException e) {}
		return ret;
	}

	/**
	 * Stores each relation's parent category name, parent id and pattern, replacing any earlier
	 * list.
	 */
	public void setCategoryRelationList(List<ImportCategoryRelation> value)
	{
		deleteOption(KEY_CAT_RELATION_LIST);
		JPack listPack = JPack.newListPack();
		for (ImportCategoryRelation relation: value)
		{
			JPack fieldPack = JPack.newRecordPack();
			fieldPack.putString(KEY_CAT_RELATION_PARENT, relation.getParentCategory());
			fieldPack.putInt(KEY_CAT_RELATION_PARENT_ID, relation.getParentCategoryId());
			fieldPack.putString(KEY_CAT_RELATION_PATTERN, relation.getPattern());
			listPack.putPackageAt(fieldPack);
		}
		coreData.putPackage(KEY_CAT_RELATION_LIST, listPack);
	}

	/**
	 * Same truncate-on-missing-item behaviour as getFieldList; an empty list means nothing is
	 * stored.
	 */
	public List<ImportCategoryRelation> getCategoryRelationList()
	{
		List<ImportCategoryRelation> ret = new ArrayList<ImportCategoryRelation>();
		try
		{
			JPack listPack = coreData.getPackage(KEY_CAT_RELATION_LIST);
			int itemCount = listPack.countItems();
			for (int i = 0; i < itemCount; i++)
			{
				JPack fieldPack = listPack.getPackageAt(i);
				ret.add(new ImportCategoryRelation(
							fieldPack.getString(KEY_CAT_RELATION_PARENT),
								fieldPack.getInt(KEY_CAT_RELATION_PARENT_ID),
								fieldPack.getString(KEY_CAT_RELATION_PATTERN)));
			}
		} 
		catch (JPack.NoSuchElementException e) {}
		return ret;
	}

	/**
	 * Reads the name straight from a raw pack without wrapping it. It returns null for a null
	 * pack, a pack without the key or a failed read, whereas the instance getName falls back to
	 * "".
	 */
	public static String getName(JPack pack)
	{
		if (pack != null && pack.hasItem(KEY_NAME))
		{
			try
			{
				return pack.getString(KEY_NAME);
			} 
			catch (JPack.NoSuchElementException e)
			{
				return null;
			}
		} else
		{
			return null;
		}
	}

	public String toString()
	{
		return getName();
	}

	public String getName()
	{
		return getOption(KEY_NAME, "");
	}

	public void setName(String name)
	{
		setOption(KEY_NAME, name);
	}
}
