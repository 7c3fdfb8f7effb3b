/*
 * Applies a metadata template to one record. For every entry marked to fill, it finds the record's
 * field by the entry's GUID and then replaces, extends or clears the field's value. The record is
 * saved once at the end. Field permissions and types come from the catalog's record layout when
 * that can be read, and otherwise from the entry itself. An entry that throws CumulusException is
 * skipped, and the remaining entries are still applied.
 */
package com.norridex.cumulus.common.metadatatemplates;

import com.norridex.common.utils.log.Logging;
import com.norridex.common.utils.obj.Str;
import com.norridex.cumulus.Cumulus;
import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.Field;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.FieldDefinitions;
import com.norridex.cumulus.Fields;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Layout;
import com.norridex.cumulus.Record;
import com.norridex.cumulus.prefs.MetadataTemplate;
import com.norridex.cumulus.prefs.MetadataTemplateEntry;
import com.norridex.cumulus.prefs.MetadataTemplateEntryList;

import java.util.Iterator;

import org.apache.log4j.Logger;

public class MetadataTemplateEngine {

    private final static Logger log = Logging.getLogger(MetadataTemplateEngine.class);
    
    protected MetadataTemplate template;
 

    public MetadataTemplateEngine(MetadataTemplate theTemplate) { 
        template = theTemplate;
    }


    public void processRecord(Record r) throws CumulusException { 
        // Stays null when any step of the catalog lookup throws. The loop then takes the type
        // stored in each template entry and treats every field as editable.
        FieldDefinitions fieldDefinitions = null;
        try { 
            Layout recordLayout = r.getCatalogCollection().getCatalog().getRecordLayout();
            fieldDefinitions = recordLayout.getFieldDefinitions();
        } catch (Exception e) {
            // fieldDefinitions will be null, no biggie
        }

        Fields fields = r.getFields();
        MetadataTemplateEntryList entryList = template.getMetadataTemplateEntryList();
        Iterator iterator = entryList.getEntries().iterator();
        while (iterator.hasNext()) { 
            MetadataTemplateEntry te = (MetadataTemplateEntry) iterator.next();
            boolean fillField = te.fillField();
            if ( !fillField )
                continue;
            String fieldUIDStr = te.getFieldUID();
            try { 
                GUID fieldUID = new GUID(fieldUIDStr);
                Field field  = fields.getFieldByID(fieldUID);
                // These defaults hold when no definition lookup succeeds. The field is written and
                // handled as a non-string, so it is overwritten or cleared rather than merged.
                boolean canWrite = true, isString = false;
                try { 
                    if (fieldDefinitions != null) { 
                        FieldDefinition fieldDefinition = fieldDefinitions.getFieldDefinitionByID(fieldUID);                    
                        canWrite = fieldDefinition.getAllowUserToEdit();
                        isString = fieldDefinition.getFieldType() == Cumulus.FieldTypeString;
                    } else { 
                        isString = te.getFieldType() == Cumulus.FieldTypeString;
                    }
                } catch (CumulusException e) { 
                    // keep the defaults and continue
                }
                if (canWrite) {                  
                    Object newValue = te.getValue();
                    // Only string fields support the merge modes. Old and new values that are not
                    // strings become null before they are joined.
                    if (isString) {
                        String oldStrValue = null;
                        if (field.hasValue()) { 
                            Object oldValue = field.getValue();
                            if (oldValue instanceof String) { 
                                oldStrValue = (String) oldValue;
                            }
                        }
                        String newStrValue = null;
                        if (newValue instanceof String) { 
                            newStrValue = (String) newValue;
                        }
                            
                        // 0: replace, 1: append after, 2: append before
                        switch(te.getFillMode()) { 
                            case 0 :
                                field.setValue(newValue);
                                break;
                            case 1 :
                                field.setValue(buildString(oldStrValue,newStrValue));
                                break;
                            case 2 :
                                field.setValue(buildString(newStrValue,oldStrValue));
                                break;
                            default : 
                                break;
                        }                          
                    } else { 
                        // A null template value clears a non-string field instead of storing null.
                        if (newValue != null) { 
                            field.setValue(newValue);
                        } else { 
                            field.clearValue();
                        }
                    }
                }
            } catch (CumulusException e) { 
                // skip this entry and continue with the next one
            }
        }
        // Saved once after the loop, so the changes from all applied entries are written in a
        // single save.
        r.save();
    }


    /**
     * Joins two parts with one space, so ("A", "B") gives "A B". When either part is empty by
     * Str.isEmpty, the other part is returned as it is.
     */
    private String buildString(String partOne, String partTwo) { 
        if (Str.isEmpty(partOne)) return partTwo;
        if (Str.isEmpty(partTwo)) return partOne;

        return new StringBuffer(partOne).append(" ").append(partTwo).toString();
    }

}
