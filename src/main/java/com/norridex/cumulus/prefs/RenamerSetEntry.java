/*
 * Models one line of a renamer set as a display text, an integer type code, an optional Value
 * holding that line's settings, and a flag recording whether a value was supplied. The nested
 * Value subclasses each carry the settings for one kind of line (date, field, counter, file name,
 * extension, static text). FieldValue writes itself as four UTF strings and, when read back, finds
 * its field definition through a per-thread provider or, failing that, through the catalogs of the
 * application's current collection window.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.Catalog;
import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Layout;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.ui.Application;
import com.norridex.cumulus.ui.CollectionWindow;
import com.norridex.cumulus.utils.Str;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * This hierarchy represents one line in a renamer set.
 */
public class RenamerSetEntry
{
	private int type;
	private String displayText;
	private Value value = null;
	/**
	 * Becomes true when setValue gets a non-null value; setValue(null) and the three-argument
	 * constructor leave it as it is, so only setSet can clear it.
	 */
	private boolean set = false;

	/**
	 * Base of all entry values; its constants number the kinds of line from 0 to 6, and the
	 * subclasses add the settings for each kind.
	 */
	public static class Value
	{
		/** a static text */
		public static final int TYPE_TEXT = 0;
		/** a date value */
		public static final int TYPE_DATE = 1;
		/** a counter */
		public static final int TYPE_COUNTER = 2;
		/** existing file name */
		public static final int TYPE_FILENAME = 3;
		/** a seperator */
		public static final int TYPE_SEPERATOR = 4;
		/** an extension */
		public static final int TYPE_EXTENSION = 5;
		/** a field */
		public static final int TYPE_FIELD_VALUE = 6;

	}

	public RenamerSetEntry(String displayText, int type)
	{
		this.type = type;
		this.displayText = displayText;
	}
	
	/**
	 * Stores the value directly and, unlike setValue, leaves the set flag false.
	 */
	public RenamerSetEntry(String displayText, int type, RenamerSetEntry.Value value)
	{
		this.type = type;
		this.displayText = displayText;		
		this.value = value;
	}

	public boolean isSet()
	{
		return set;
	}

	public void setSet(boolean set)
	{
		this.set = set;
	}

	public int getType()
	{
		return type;
	}

	public String getDisplayText()
	{
		return displayText;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		return displayText;
	}
	
	public Value getValue()
	{
		return value;
	}
	
	public void setValue(Value value)
	{
		this.value = value;
		if (value != null)
		{
			set = true;
		}
	}

	/**
	 * Which date to use is held as one of the RADIO_ constants; customDate is stored separately
	 * and this class never ties it to radioDate.
	 */
	public static class DateValue extends Value implements Serializable
	{
		public static final int RADIO_TODAY = 0;
		public static final int RADIO_RECMODIFICATIONDATE = 1;
		public static final int RADIO_RECCREATIONDATE = 2;
		public static final int RADIO_CUSTOMDATE = 3;

		private String format;
		private int radioDate;
		private Date customDate;

		public String getFormat()
		{
			return format;
		}

		public void setFormat(String format)
		{
			this.format = format;
		}

		public int getRadioDate()
		{
			return radioDate;
		}

		public void setRadioDate(int radioDate)
		{
			this.radioDate = radioDate;
		}

		public Date getCustomDate()
		{
			return customDate;
		}

		public void setCustomDate(Date customDate)
		{
			this.customDate = customDate;
		}
	}

	/**
	 * Written and read by hand through writeExternal and readExternal, so the stream holds only
	 * the date format, the field's UID text and the two replacement strings, not the
	 * FieldDefinition object itself.
	 */
	public static class FieldValue extends Value implements Externalizable
	{
		public static interface FieldDefinitionProvider
		{
			public FieldDefinition getFieldDefinition(GUID uid);
		}

		private static final long serialVersionUID = -3450909068630736082L;
		/**
		 * Being per thread, a provider set before deserializing affects only reads on that thread;
		 * clearFieldDefinitionProvider removes it so later reads on the same thread fall back to
		 * the application lookup.
		 */
		private static ThreadLocal<FieldDefinitionProvider> fieldDefinitionProviderThreadLocal = new ThreadLocal<FieldDefinitionProvider>();

		public static void setFieldDefinitionProvider(
				FieldDefinitionProvider fieldDefinitionProvider)
		{
			fieldDefinitionProviderThreadLocal.set(fieldDefinitionProvider);
		}

		public static void clearFieldDefinitionProvider()
		{
			fieldDefinitionProviderThreadLocal.remove();
		}

		FieldDefinition fieldDefinition = null;
		private String dateFormat;
		private String replacementSource;
		private String replacementTarget;

		public FieldDefinition getFieldDefinition()
		{
			return fieldDefinition;
		}

		public void setFieldDefinition(FieldDefinition fieldDefinition)
		{
			this.fieldDefinition = fieldDefinition;
		}

		public void setDateFormat(String dateFormat)
		{
			this.dateFormat = dateFormat;
		}

		public String getFormat()
		{
			return dateFormat;
		}

		/**
		 * Returns "" in place of null, while getReplacementTarget returns the stored value, null
		 * included.
		 */
		public String getReplacementSource()
		{
			return replacementSource == null ? "" : replacementSource;
		}

		public void setReplacementSource(String replacementSource)
		{
			this.replacementSource = replacementSource;
		}

		public String getReplacementTarget()
		{
			return replacementTarget;
		}

		public void setReplacementTarget(String replacementTarget)
		{
			this.replacementTarget = replacementTarget;
		}

		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException
		{
			// Fields must be read in the order writeExternal writes them; an empty date format is
			// turned back into null, so a null format survives a write and read.
			dateFormat = in.readUTF();
			if (dateFormat.length() == 0)
			{
				dateFormat = null;
			}
			String fieldDefinitionUTF = in.readUTF();
			// With an empty UID nothing is looked up, so fieldDefinition keeps its value, null on
			// a freshly built object.
			if (!Str.isEmpty(fieldDefinitionUTF))
			{
				GUID guid = new GUID(fieldDefinitionUTF);

				FieldDefinitionProvider fieldDefinitionProvider = fieldDefinitionProviderThreadLocal
						.get();

				// A provider set on this thread wins; the application's current collection window
				// is used only when none is set.
				if (fieldDefinitionProvider != null)
				{
					fieldDefinition = fieldDefinitionProvider
							.getFieldDefinition(guid);
				}
				else
				{
					Application application = Application.getInstance();

					if (application != null)
					{
						CollectionWindow currentCollectionWindow = application
								.getCurrentCollectionWindow();

						if (currentCollectionWindow != null)
						{
							MultiItemCollection multiItemCollection = currentCollectionWindow
									.getMainRecordPane()
									.getMultiItemCollection();

							List<Integer> catalogIDs = multiItemCollection
									.getCatalogIDs();

							// Stops at the first catalog whose "AssetRecords" layout has the GUID;
							// if no catalog has it, fieldDefinition stays null.
							for (int i = 0; i < catalogIDs.size()
									&& fieldDefinition == null; i++)
							{
								Integer catalogID = catalogIDs.get(i);
								Catalog catalog = multiItemCollection
										.getItemCollection(catalogID).getCatalog();

								try
								{
									Layout layout = catalog
											.getLayout("AssetRecords");

									if (layout.hasFieldDefinition(guid))
									{
										fieldDefinition = layout
												.getFieldDefinition(guid);
									}
								}
								catch (CumulusException e)
								{
									// A failing catalog is printed and skipped, and the search
									// goes on with the next catalog ID.
									e.printStackTrace();
								}
							}
						}
					}
				}
			}
			// Null replacement strings were written as "", so they come back as "" rather than
			// null.
			replacementSource = in.readUTF();
			replacementTarget = in.readUTF();
		}

		public void writeExternal(ObjectOutput out) throws IOException
		{
			// Every null is written as "", because writeUTF needs a string; the UID comes from the
			// field definition's getFieldUID.
			out.writeUTF(dateFormat == null ? "" : dateFormat);
			out.writeUTF(fieldDefinition == null ? "" : fieldDefinition
					.getFieldUID().toString());
			out.writeUTF(replacementSource == null ? "" : replacementSource);
			out.writeUTF(replacementTarget == null ? "" : replacementTarget);
		}
	}

	public static class CounterValue extends Value implements Serializable
	{
		/**
		 * A new counter starts at 1 and steps by 1 until changed.
		 */
		private int start = 1;
		private int interval = 1;
		private boolean useLeadingZeros;
		private int numberZeros;

		public int getStart()
		{
			return start;
		}

		public void setStart(int start)
		{
			this.start = start;
		}

		public boolean isUseLeadingZeros()
		{
			return useLeadingZeros;
		}

		public void setUseLeadingZeros(boolean useLeadingZeros)
		{
			this.useLeadingZeros = useLeadingZeros;
		}

		public int getNumberZeros()
		{
			return numberZeros;
		}

		public void setNumberZeros(int numberZeros)
		{
			this.numberZeros = numberZeros;
		}

		public int getInterval()
		{
			return interval;
		}

		public void setInterval(int interval)
		{
			this.interval = interval;
		}
	}

	public static class FileNameValue extends Value implements Serializable
	{
		private int start = 1;
		/**
		 * A new file-name part starts at 1 with a length of 256.
		 */
		private int length = 256;
		private String replacementSource;
		private String replacementTarget;

		public int getStart()
		{
			return start;
		}

		public void setStart(int start)
		{
			this.start = start;
		}

		public int getLength()
		{
			return length;
		}

		public void setLength(int length)
		{
			this.length = length;
		}

		public String getReplacementSource()
		{
			return replacementSource;
		}

		public void setReplacementSource(String replacementSource)
		{
			this.replacementSource = replacementSource;
		}

		/**
		 * Returns "" in place of null, the reverse of FieldValue, where the source rather than the
		 * target gets this treatment.
		 */
		public String getReplacementTarget()
		{
			return replacementTarget == null ? "" : replacementTarget;
		}

		public void setReplacementTarget(String replacementTarget)
		{
			this.replacementTarget = replacementTarget;
		}
	}

	public static class ExtensionValue extends Value implements Serializable
	{
		private boolean useExistingExtension;
		private String extension;

		public boolean isUseExistingExtension()
		{
			return useExistingExtension;
		}

		public void setUseExistingExtension(boolean useExistingExtension)
		{
			this.useExistingExtension = useExistingExtension;
		}

		public String getExtension()
		{
			return extension;
		}

		public void setExtension(String extension)
		{
			this.extension = extension;
		}

		/**
		 * Takes the text after the last dot: "photo.jpg" gives "jpg", "archive.tar.gz" gives "gz",
		 * "readme" with no dot gives "", and "file." gives "" since substring starts at its
		 * length; a null name throws NullPointerException.
		 */
		public static String getExtension(String name)
		{
			String result = "";
			if (name.lastIndexOf('.') > -1
					&& name.lastIndexOf('.') != name.length() + 1)
			{
				result = name.substring(name.lastIndexOf('.') + 1);
			}
			return result;
		}
	}

	public static class StaticTextValue extends Value implements Serializable
	{
		/**
		 * The "" default holds only until the constructor runs, which always replaces it with the
		 * argument, null included.
		 */
		private String staticText = "";

		public StaticTextValue(String staticText)
		{
			this.staticText = staticText;
		}

		public String getStaticText()
		{
			return staticText;
		}

		public void setStaticText(String staticText)
		{
			this.staticText = staticText;
		}

	}
}
