package com.norridex.cumulus.common.printprocessor;

import com.norridex.cumulus.Cumulus;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Item;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * The text a print set shows for one field value of an item: numbers and dates in the format
 * locale, enum values in the display language, other values as the item's string value.
 */
class FieldValueHelper {

   private Item item;
   private GUID guid;
   private Locale formatLocale;
   private Locale displayLocale;

   FieldValueHelper(Item item, GUID guid, Locale formatLocale, Locale displayLocale) {
      this.item = item;
      this.guid = guid;
      this.formatLocale = formatLocale;
      this.displayLocale = displayLocale;
   }

   /**
    * The empty string when the item holds no value for the field.
    */
   public String getValue() {
      if (!item.hasValue(guid)) {
         return "";
      }
      FieldDefinition fieldDefinition = item.getItemCollection().getLayout().getFieldDefinition(guid);
      switch (fieldDefinition.getFieldType()) {
         case Cumulus.FieldTypeInteger:
            return NumberFormat.getIntegerInstance(formatLocale).format(item.getIntValue(guid));
         case Cumulus.FieldTypeDouble:
            return NumberFormat.getInstance(formatLocale).format(item.getDoubleValue(guid));
         case Cumulus.FieldTypeDate:
            return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, formatLocale).format(item.getDateValue(guid));
         case Cumulus.FieldTypeEnum:
            return item.getStringEnumValue(guid).getDisplayString(displayLocale);
         case Cumulus.FieldTypeLong:
            return NumberFormat.getIntegerInstance(formatLocale).format(item.getLongValue(guid));
         default:
            return item.getStringValue(guid);
      }
   }
}
