/*
 * Orders field descriptors by their default field name with a Collator for the default locale, so
 * names sort by language rules rather than by raw character codes.
 */
package com.norridex.cumulus.c6.prefs.ui.utils;

import java.text.Collator;
import java.util.Comparator;

public class FieldDescriptorComparator implements Comparator<FieldDescriptor>
{
    Collator coll = Collator.getInstance();

    public int compare(FieldDescriptor o1, FieldDescriptor o2)
    {
        return coll.compare(o1.getFieldName(), o2.getFieldName());
    }
}
