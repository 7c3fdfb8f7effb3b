/*
 * Stand-in for the natives of MultiItemCollection in the client's runtime (see
 * standin.NativesAgent): a collection of the model's records, in order, over its catalogs.
 */
package com.norridex.cumulus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import com.norridex.cumulus.utils.JPack;

import standin.Handles;
import standin.Model;

/**
 * In this stub a collection is an ordered list of in-memory model records over its catalogs, each
 * identified by a (catalog ID, item ID) pair as ids() packs them; finds, sorting and field
 * statistics are computed in Java over those lists, and closing, finalizing and updating the
 * wanted fields do nothing.
 */
public class MultiItemCollectionNatives {
	public static MultiItemCollection wrap(Model.Collection c) {
		if (c.categories) {
			return Handles.wrap(MultiCategoryItemCollection.class, c, "Categories");
		}
		return Handles.wrap(MultiRecordItemCollection.class, c, "AssetRecords");
	}

	/** (catalog ID, item ID) pairs */
	public static int[] ids(List<Model.Record> records) {
		int[] ids = new int[records.size() * 2];
		for (int i = 0; i < records.size(); i++) {
			ids[2 * i] = records.get(i).catalog.id;
			ids[2 * i + 1] = records.get(i).id;
		}
		return ids;
	}

	static Model.Collection of(MultiItemCollection self) {
		return (Model.Collection) Handles.of(self);
	}

	public static CumulusSession getCumulusSession1(MultiItemCollection self) {
		return CumulusSessionNatives.session();
	}

	/** the host's catalogs are local, not on a server */
	public static Server getServer1(MultiItemCollection self) {
		return null;
	}

	public static void close1(MultiItemCollection self) {
	}

	public static MultiItemCollection clone1(MultiItemCollection self, boolean empty) {
		Model.Collection c = of(self), clone = new Model.Collection(c.catalogs.get(0), c.categories);
		clone.catalogs.clear();
		clone.catalogs.addAll(c.catalogs);
		clone.records.clear();
		if (!empty) {
			clone.records.addAll(c.records);
		}
		return wrap(clone);
	}

	public static int[] getCatalogIDs1(MultiItemCollection self) {
		List<Model.Catalog> catalogs = of(self).catalogs;
		int[] ids = new int[catalogs.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = catalogs.get(i).id;
		}
		return ids;
	}

	public static int[] getCatalogIDsInOrder1(MultiItemCollection self) {
		return getCatalogIDs1(self);
	}

	public static ItemCollection getItemCollection1(MultiItemCollection self, int catalogID) {
		Model.Catalog catalog = Model.catalog(catalogID);
		return of(self).categories ? ItemCollectionNatives.wrapCategories(catalog) : ItemCollectionNatives.wrap(catalog);
	}

	public static int getItemCount1(MultiItemCollection self) {
		return of(self).records.size();
	}

	public static int getItemTotalCount1(MultiItemCollection self) {
		int count = 0;
		for (Model.Catalog c : of(self).catalogs) {
			count += c.table(of(self).categories).size();
		}
		return count;
	}

	public static boolean hasItem1(MultiItemCollection self, int catalogID, int itemID) {
		return of(self).find(catalogID, itemID) != null;
	}

	public static int[] getItemIDs1(MultiItemCollection self, int start, int count) {
		List<Model.Record> records = of(self).records;
		return ids(records.subList(Math.min(start, records.size()), Math.min(start + count, records.size())));
	}

	public static int getItemPosition1(MultiItemCollection self, int catalogID, int itemID) {
		Model.Collection c = of(self);
		return c.records.indexOf(c.find(catalogID, itemID));
	}

	public static Item getItemByID1(MultiItemCollection self, int catalogID, int itemID) {
		Model.Catalog catalog = Model.catalog(catalogID);
		if (catalog == null) {
			return null;
		}
		return ItemNatives.wrap(of(self).categories ? catalog.findCategory(itemID) : catalog.find(itemID));
	}

	public static void moveItem1(MultiItemCollection self, int from, int to) {
		List<Model.Record> records = of(self).records;
		records.add(to, records.remove(from));
	}

	public static int addItem1(MultiItemCollection self, int catalogID, int itemID) {
		Model.Collection c = of(self);
		Model.Record r = c.find(catalogID, itemID);
		if (r == null) {
			Model.Catalog catalog = Model.catalog(catalogID);
			r = c.categories ? catalog.findCategory(itemID) : catalog.find(itemID);
			c.records.add(r);
		}
		return c.records.indexOf(r);
	}

	public static void addItems1(MultiItemCollection self, int[] ids) {
		for (int i = 0; i + 1 < ids.length; i += 2) {
			addItem1(self, ids[i], ids[i + 1]);
		}
	}

	public static int removeItem1(MultiItemCollection self, int catalogID, int itemID) {
		Model.Collection c = of(self);
		int position = c.records.indexOf(c.find(catalogID, itemID));
		if (position >= 0) {
			c.records.remove(position);
		}
		return position;
	}

	public static void removeItems1(MultiItemCollection self, int[] ids) {
		for (int i = 0; i + 1 < ids.length; i += 2) {
			removeItem1(self, ids[i], ids[i + 1]);
		}
	}

	public static void findAll1(MultiItemCollection self) {
		Model.Collection c = of(self);
		c.records.clear();
		for (Model.Catalog catalog : c.catalogs) {
			c.records.addAll(catalog.table(c.categories));
		}
	}

	/**
	 * An empty query empties the collection (unless broadening); other queries are evaluated on each
	 * record (standin.QueryEvaluator): a new find takes the matching records of the catalogs, a
	 * narrowing one keeps the matching records of the collection, a broadening one adds them.
	 */
	public static void find1(MultiItemCollection self, String query, int flags, int combine, String locale) {
		Model.Collection c = of(self);
		if (query == null || query.length() == 0) {
			if (combine != Cumulus.FindExtend) {
				c.records.clear();
			}
			return;
		}
		List<Model.Record> candidates = new ArrayList<Model.Record>();
		if (combine == Cumulus.FindAgain) {
			candidates.addAll(c.records);
		} else {
			for (Model.Catalog catalog : c.catalogs) {
				candidates.addAll(catalog.table(c.categories));
			}
		}
		if (combine != Cumulus.FindExtend) {
			c.records.clear();
		}
		for (Model.Record r : candidates) {
			if (!c.records.contains(r) && standin.QueryEvaluator.matches(query, r)) {
				c.records.add(r);
			}
		}
	}

	public static void setSorting1(MultiItemCollection self, GUID field) {
		setMultiSorting1(self, new GUID[] {field}, new int[] {of(self).sortDirection});
	}

	public static void setMultiSorting1(MultiItemCollection self, final GUID[] fields, final int[] directions) {
		Model.Collection c = of(self);
		c.sortField = fields.length > 0 ? fields[0] : null;
		c.sortDirection = directions.length > 0 ? directions[0] : 0;
		c.sortFields = fields;
		c.sortDirections = directions;
		Collections.sort(c.records, new Comparator<Model.Record>() {
			@SuppressWarnings("unchecked")
			public int compare(Model.Record a, Model.Record b) {
				for (int i = 0; i < fields.length; i++) {
					Comparable va = (Comparable) a.fields.get(fields[i]), vb = (Comparable) b.fields.get(fields[i]);
					// A missing value sorts before any present one, so ascending order puts
					// records without the field first, and direction 1 reverses every result, that
					// one included; values null, 3, 1 ascending give null, 1, 3.
					int result = va == null ? (vb == null ? 0 : -1) : vb == null ? 1 : va.compareTo(vb);
					if (result != 0) {
						return directions[i] == 1 ? -result : result;
					}
				}
				return 0;
			}
		});
	}

	public static GUID[] getMultiSortFieldUIDs1(MultiItemCollection self) {
		return of(self).sortField != null ? of(self).sortFields : new GUID[0];
	}

	public static int[] getMultiSortDirections1(MultiItemCollection self) {
		return of(self).sortField != null ? of(self).sortDirections : new int[0];
	}

	public static GUID getSorting1(MultiItemCollection self) {
		return of(self).sortField;
	}

	public static int getSortDirection1(MultiItemCollection self) {
		return of(self).sortDirection;
	}

	public static void setSortDirection1(MultiItemCollection self, int direction) {
		Model.Collection c = of(self);
		c.sortDirection = direction;
		if (c.sortField != null) {
			setSorting1(self, c.sortField);
		}
	}

	public static void setFreesorted1(MultiItemCollection self) {
		of(self).sortField = null;
	}

	/**
	 * The wanted fields are ignored here: getItemFieldValues1 reads every value straight from the
	 * record's field map.
	 */
	public static void updateWantedFields1(MultiItemCollection self, GUID[] fields) {
	}

	/** the values as RecordData reads them; no ids: every record of the collection */
	public static JPack getItemFieldValues1(MultiItemCollection self, int[] ids, GUID[] fields) {
		Model.Collection c = of(self);
		List<Model.Record> records = new ArrayList<Model.Record>();
		if (ids == null) {
			records.addAll(c.records);
		} else {
			for (int i = 0; i + 1 < ids.length; i += 2) {
				records.add(c.find(ids[i], ids[i + 1]));
			}
		}
		JPack list = JPack.newListPack();
		for (Model.Record r : records) {
			JPack record = JPack.newRecordPack(), values = JPack.newListPack();
			record.putInt(JPack.buildKey("CtID"), r.catalog.id);
			record.putInt(JPack.buildKey("RcID"), r.id);
			for (GUID field : fields) {
				Object value = r.fields.get(field);
				if (value != null) {
					JPack entry = JPack.newRecordPack();
					entry.putGUID(JPack.buildKey("FUID"), field);
					if (value instanceof Date) {
						entry.putLong(JPack.buildKey("Date"), ((Date) value).getTime());
					} else if (value instanceof Long) {
						entry.putLong(JPack.buildKey("Valu"), ((Long) value).longValue());
					} else if (value instanceof Integer) {
						entry.putInt(JPack.buildKey("Valu"), ((Integer) value).intValue());
					} else {
						entry.putString(JPack.buildKey("Valu"), value.toString());
					}
					values.putPackageAt(entry);
				}
			}
			record.putPackage(JPack.buildKey("Flds"), values);
			list.putPackageAt(record);
		}
		JPack result = JPack.newRecordPack();
		result.putPackage(JPack.buildKey("List"), list);
		return result;
	}

	/**
	 * The values a field holds, one range per distinct value with the number of items holding it,
	 * in value order: of the collection's items if the request says CurC, else of its catalogs'.
	 */
	public static JPack getItemFieldStatistics1(MultiItemCollection self, JPack request) {
		Model.Collection c = of(self);
		GUID field = request.getGUID(JPack.buildKey("GUID"));
		int type = request.getInt(JPack.buildKey("Type"));
		boolean current = request.hasItem(JPack.buildKey("CurC")) && request.getInt(JPack.buildKey("CurC")) > 0;
		int level = request.hasItem(JPack.buildKey("Levl")) ? request.getInt(JPack.buildKey("Levl")) : 0;
		List<Model.Record> records = new ArrayList<Model.Record>();
		if (current) {
			records.addAll(c.records);
		} else {
			for (Model.Catalog catalog : c.catalogs) {
				records.addAll(catalog.table(c.categories));
			}
		}
		java.util.TreeMap<Object, Integer> counts = new java.util.TreeMap<Object, Integer>();
		for (Model.Record r : records) {
			Object value = r.fields.get(field);
			if (value != null) {
				Integer count = counts.get(value);
				counts.put(value, Integer.valueOf(count != null ? count.intValue() + 1 : 1));
			}
		}
		JPack list = JPack.newListPack();
		for (java.util.Map.Entry<Object, Integer> entry : counts.entrySet()) {
			Object value = entry.getKey();
			JPack range = JPack.newRecordPack();
			range.putGUID(JPack.buildKey("GUID"), field);
			range.putInt(JPack.buildKey("Type"), type);
			range.putInt(JPack.buildKey("VInt"), request.hasItem(JPack.buildKey("VInt")) ? request.getInt(JPack.buildKey("VInt")) : 0);
			range.putInt(JPack.buildKey("Levl"), level + 1);
			range.putInt(JPack.buildKey("nItm"), entry.getValue().intValue());
			String display;
			if (value instanceof Date) {
				// Dates are reported in whole seconds, so two dates within the same second count
				// as separate ranges yet get equal minV and maxV.
				long seconds = ((Date) value).getTime() / 1000L;
				range.putLong(JPack.buildKey("minV"), seconds);
				range.putLong(JPack.buildKey("maxV"), seconds);
				display = java.text.DateFormat.getDateTimeInstance().format((Date) value);
			} else if (value instanceof Number && type != Cumulus.FieldTypeDouble) {
				range.putLong(JPack.buildKey("minV"), ((Number) value).longValue());
				range.putLong(JPack.buildKey("maxV"), ((Number) value).longValue());
				display = type == Cumulus.FieldTypeEnum ? com.norridex.cumulus.fieldvalue.StringEnumFieldValueNatives.name(c.catalogs.get(0), field, ((Number) value).intValue()) : value.toString();
			} else if (value instanceof Number) {
				range.putDouble(JPack.buildKey("minV"), ((Number) value).doubleValue());
				range.putDouble(JPack.buildKey("maxV"), ((Number) value).doubleValue());
				display = value.toString();
			} else {
				range.putString(JPack.buildKey("minV"), value.toString());
				range.putString(JPack.buildKey("maxV"), value.toString());
				display = value.toString();
			}
			range.putString(JPack.buildKey("dStr"), display);
			list.putPackageAt(range);
		}
		return list;
	}

	public static void finalizeNative1(MultiItemCollection self) {
	}

}
