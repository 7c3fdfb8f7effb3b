/*
 * Stand-in for the natives of Item in the client's runtime (see standin.NativesAgent): the
 * field values of a record of the model.
 */
package com.norridex.cumulus;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.Properties;

import com.norridex.cumulus.exceptions.FieldNotFoundException;
import com.norridex.cumulus.fieldvalue.StringEnumFieldValue;
import com.norridex.cumulus.fieldvalue.StringEnumFieldValueNatives;
import com.norridex.cumulus.prefs.AssetHandlingSet;

import standin.Handles;
import standin.Model;

public class ItemNatives {
	public static Item wrap(Model.Record r) {
		if (r != null && r.category) {
			return Handles.wrap(CategoryItem.class, r, Integer.valueOf(r.catalog.id), Integer.valueOf(r.id));
		}
		return r != null ? Handles.wrap(RecordItem.class, r, Integer.valueOf(r.catalog.id), Integer.valueOf(r.id)) : null;
	}

	static Model.Record of(Item self) {
		return (Model.Record) Handles.of(self);
	}

	private static Object value(Item self, GUID field) {
		Object value = of(self).fields.get(field);
		if (value == null) {
			throw new FieldNotFoundException("no value in field " + field);
		}
		return value;
	}

	public static ItemCollection getItemCollection1(Item self) {
		Model.Record r = of(self);
		return r.category ? ItemCollectionNatives.wrapCategories(r.catalog) : ItemCollectionNatives.wrap(r.catalog);
	}

	public static CumulusSession getCumulusSession1(Item self) {
		return CumulusSessionNatives.session();
	}

	public static int getID1(Item self) {
		return of(self).id;
	}

	/** the model's catalogs have no usage history field, so there is nothing to log into */
	public static void logUsage1(Item self, int usage, String additionalInformation) {
	}

	/** the model keeps every change at once; a new record joins its catalog, and the window it was made from shows it */
	public static void save1(Item self) {
		Model.Record r = of(self);
		synchronized (ItemCollectionNatives.class) {
			if (!r.category && !r.catalog.records.contains(r)) {
				r.catalog.records.add(r);
				Model.Window w = ItemCollectionNatives.g_unsaved.remove(r);
				if (w != null && Model.windows.contains(w) && w.collection.catalogs.contains(r.catalog)) {
					w.records.add(r);
				}
			}
		}
	}

	public static void deleteItem1(Item self, boolean deleteAsset, boolean deleteContainedItems) {
		Model.Record r = of(self);
		r.catalog.records.remove(r);
		for (Model.Window w : Model.windows) {
			w.records.remove(r);
			w.selection.remove(r);
		}
	}

	public static boolean hasValue1(Item self, GUID field) {
		return of(self).fields.get(field) != null;
	}

	public static void clearValue1(Item self, GUID field) {
		of(self).fields.remove(field);
	}

	public static boolean getBooleanValue1(Item self, GUID field) {
		return ((Boolean) value(self, field)).booleanValue();
	}

	public static Date getDateValue1(Item self, GUID field) {
		return (Date) value(self, field);
	}

	public static int getIntValue1(Item self, GUID field) {
		return ((Number) value(self, field)).intValue();
	}

	public static long getLongValue1(Item self, GUID field) {
		return ((Number) value(self, field)).longValue();
	}

	public static double getDoubleValue1(Item self, GUID field) {
		return ((Number) value(self, field)).doubleValue();
	}

	public static String getStringValue1(Item self, GUID field) {
		return value(self, field).toString();
	}

	/** a string enum field keeps the ID of its value */
	public static StringEnumFieldValue getStringEnumValue1(Item self, GUID field) {
		StringEnumFieldValueNatives.Value value = new StringEnumFieldValueNatives.Value(of(self).catalog, field);
		if (of(self).fields.get(field) != null) {
			value.ids.add((Integer) of(self).fields.get(field));
		}
		return StringEnumFieldValueNatives.wrap(value);
	}

	public static void setStringEnumValue1(Item self, GUID field, StringEnumFieldValue value) {
		int id = value.getID();
		if (id < 0) {
			of(self).fields.remove(field);
		} else {
			of(self).fields.put(field, Integer.valueOf(id));
		}
	}

	public static void setBooleanValue1(Item self, GUID field, boolean value) {
		of(self).fields.put(field, Boolean.valueOf(value));
	}

	public static void setDateValue1(Item self, GUID field, Date value) {
		of(self).fields.put(field, value);
	}

	public static void setIntValue1(Item self, GUID field, int value) {
		of(self).fields.put(field, Integer.valueOf(value));
	}

	public static void setLongValue1(Item self, GUID field, long value) {
		of(self).fields.put(field, Long.valueOf(value));
	}

	public static void setDoubleValue1(Item self, GUID field, double value) {
		of(self).fields.put(field, Double.valueOf(value));
	}

	public static void setStringValue1(Item self, GUID field, String value) {
		of(self).fields.put(field, value);
	}

	public static com.norridex.cumulus.fieldvalue.AssetReference getAssetReferenceValue1(Item self, GUID field) {
		value(self, field);
		return com.norridex.cumulus.fieldvalue.AssetReferenceNatives.wrap(of(self));
	}

	/**
	 * Writes the record's values of the fields (all its fields when none are given) into the
	 * metadata file beside its asset (the asset's path + ".xml"), as an asset handling set that
	 * writes metadata to assets asks; a set that never writes leaves the asset alone. The
	 * stand-in has no format modules, so nothing is embedded into the asset itself: the file
	 * holds the values by field name as a properties list (XML).
	 */
	public static void updateAsset1(Item self, String assetHandlingSet, GUID[] fieldsToUpdate) {
		Model.Record r = of(self);
		AssetHandlingSet set = CumulusSessionNatives.session().getPreferences().getAssetHandlingSet(assetHandlingSet);
		if (set == null || set.getWriteMDToAssets() == 0 || r.fields.get(Model.ASSET) == null) {
			return;
		}
		Properties values = new Properties();
		for (GUID field : fieldsToUpdate != null ? Arrays.asList(fieldsToUpdate) : r.fields.keySet()) {
			Map<Integer, String> names = r.catalog.fieldNames.get(field);
			if (names != null && r.fields.get(field) != null) {
				values.setProperty(names.get(Integer.valueOf(0)), String.valueOf(r.fields.get(field)));
			}
		}
		try {
			OutputStream out = new FileOutputStream(r.fields.get(Model.ASSET) + ".xml");
			try {
				values.storeToXML(out, null, "UTF-8");
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void setAssetReferenceValue1(Item self, GUID field, com.norridex.cumulus.fieldvalue.AssetReference value) {
		of(self).fields.put(field, ((Model.Record) Handles.of(value)).fields.get(Model.ASSET));
	}

	/** the record's asset fields read anew from the file its reference names */
	public static void updateAssetReference1(Item self, String assetHandlingSet) {
		Model.Record r = of(self);
		java.io.File f = new java.io.File((String) r.fields.get(Model.ASSET));
		if (f.isFile()) {
			r.fields.put(Model.ASSET_NAME, f.getName());
			r.fields.put(Model.FOLDER, f.getParentFile().getName());
			r.fields.put(Model.SIZE, Long.valueOf(f.length()));
			r.fields.put(Model.MODIFIED, new Date(f.lastModified()));
		}
	}

	/** the record's file copied into the folder */
	public static Asset[] copyAsset1(Item self, Asset destinationContainer) throws java.io.IOException {
		java.io.File source = new java.io.File((String) of(self).fields.get(Model.ASSET)), copy = new java.io.File(AssetNatives.of(destinationContainer), source.getName());
		java.nio.file.Files.copy(source.toPath(), copy.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		return new Asset[] {AssetNatives.wrap(copy)};
	}

	/** The record's image converted into the folder: the pixel converter's JPEG, scaled to fit and rotated as the parameters say. */
	public static Asset convertAsset1(Item self, Asset destinationContainer, GUID converter, String parameters) throws java.io.IOException {
		java.io.File source = new java.io.File((String) of(self).fields.get(Model.ASSET));
		java.awt.image.BufferedImage image = GUID.UID_AS_PIXEL_CONVERTER.equals(converter) ? javax.imageio.ImageIO.read(source) : null;
		if (image == null) {
			throw new CumulusException("cannot convert " + source);
		}
		java.util.Map<String, String> p = new java.util.HashMap<String, String>();
		for (String parameter : parameters.split(" ")) {
			p.put(parameter.substring(0, parameter.indexOf('=')), parameter.substring(parameter.indexOf('=') + 1));
		}
		int turns = p.containsKey("RotD") ? Integer.parseInt(p.get("RotD")) / 90 % 4 : 0;
		int w = turns % 2 == 0 ? image.getWidth() : image.getHeight(), h = turns % 2 == 0 ? image.getHeight() : image.getWidth();
		double scale = Math.min(1, Math.min(Double.parseDouble(p.get("MaxWidth")) / w, Double.parseDouble(p.get("MaxHeight")) / h));
		int width = Math.max(1, (int) Math.round(w * scale)), height = Math.max(1, (int) Math.round(h * scale));
		java.awt.image.BufferedImage result = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = result.createGraphics();
		g.setRenderingHint(java.awt.RenderingHints.KEY_INTERPOLATION, java.awt.RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.translate(width / 2.0, height / 2.0);
		g.rotate(turns * Math.PI / 2);
		g.scale(scale, scale);
		g.drawImage(image, -image.getWidth() / 2, -image.getHeight() / 2, null);
		g.dispose();
		String name = source.getName().replaceAll("\\.[^.]*$", "") + ".jpg";
		java.io.File target = new java.io.File(AssetNatives.of(destinationContainer), name);
		javax.imageio.ImageWriter writer = javax.imageio.ImageIO.getImageWritersByFormatName("jpeg").next();
		javax.imageio.ImageWriteParam param = writer.getDefaultWriteParam();
		param.setCompressionMode(javax.imageio.ImageWriteParam.MODE_EXPLICIT);
		param.setCompressionQuality(p.containsKey("JPEGQuality") ? Integer.parseInt(p.get("JPEGQuality")) / 10f : 0.75f);
		javax.imageio.stream.ImageOutputStream out = javax.imageio.ImageIO.createImageOutputStream(target);
		writer.setOutput(out);
		writer.write(null, new javax.imageio.IIOImage(result, null, null), param);
		out.close();
		writer.dispose();
		return AssetNatives.wrap(target);
	}

	public static void finalizeNative1(Item self) {
	}
}
