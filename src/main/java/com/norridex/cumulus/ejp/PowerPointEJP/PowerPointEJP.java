/*
 * Answers text scripting commands made of a four-character command ID and an optional record
 * index, and returns plain strings that are empty when the command is unknown or fails. Each
 * command first gets the current selection through getSelectedRecords, which queues a localized
 * Swing dialog and returns null when nothing usable is selected. gAsF turns the chosen record's
 * asset into a local file path, dropping a slide part from the asset reference and reporting the
 * slide index separately. gAsI classifies the record by its asset reference parts and format name,
 * or reports pixel dimensions. listPPFormats is the only mutable state; it is built once per
 * instance, the first time gAsI needs a format-name check.
 */
package com.norridex.cumulus.ejp.PowerPointEJP;

import com.norridex.common.utils.generic.OSTools;
import com.norridex.common.utils.io.StreamCopier;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.cumulus.Asset;
import com.norridex.cumulus.AssetReference;
import com.norridex.cumulus.AssetReferencePart;
import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.Field;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.InputDataStream;
import com.norridex.cumulus.Record;
import com.norridex.cumulus.ejp.AbstractEJP;
import com.norridex.cumulus.modules.ModuleRegistry;
import com.norridex.cumulus.prefs.AssetFormatsList;
import com.norridex.cumulus.prefs.AssetHandlingSet;
import com.norridex.cumulus.prefs.AssetHandlingSetList;
import com.norridex.cumulus.prefs.FormatListModuleEntry;
import com.norridex.cumulus.prefs.ServerRoot;
import com.norridex.cumulus.ui.Application;
import com.norridex.cumulus.ui.RecordCollection;
import com.norridex.cumulus.utils.JPack;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * EJP PowerPointEJP.
 */
public class PowerPointEJP extends AbstractEJP {
    /**
     * Command IDs are compared case-insensitively with the first four characters of the scripting
     * message, so "GASF" selects the same command as "gAsF".
     */
    private static final String CMD_GET_ASSET_AS_FILE =     "gAsF";
    private static final String CMD_GET_ASSET_INFO =        "gAsI";
    private static final String CMD_COUNT_SELECTED_RECORDS = "ctSR";
    private static final String CMD_TEST =                  "test";

    /**
     * Class IDs of asset reference parts passed to getPart. In gAsI a GUID_POWER_POINT_ASSETSTORE
     * part sets the slide-document flag and a GUID_PP_SLIDE_ASSETSTORE part clears it again.
     */
    public static final String GUID_POWER_POINT_ASSETSTORE = "{E8439E35-9910-42bd-9A36-29167F3D3906}";
    public static final String GUID_PP_SLIDE_ASSETSTORE = "{7643DD0D-BE94-426e-B8F0-E2E2B4D074D4}"; 

    /**
     * JPack keys built from four-character tags. KEY_SLIDE_INDEX is read from the part data;
     * KEY_ASSET_REF_PART_CLASS_ID is read from each sub-package of the reference data to find the
     * entry to delete.
     */
    private static final int KEY_SLIDE_INDEX = JPack.buildKey("SlIX");
    public static final int KEY_ASSET_REF_PART_CLASS_ID = JPack.buildKey("ClID");

    /**
     * An OOXML page part counts as a slide only when its KEY_OOXML_FORMAT_ID value equals
     * FORMAT_INDEX_PPTX_SLIDE; any OOXML media part clears the flag.
     */
    public static final String GUID_OOXML_PAGE_ASSETSTORE = "{81DB1562-7ECB-4f94-B7EE-FA7F0643CAB1}";
    public static final String GUID_OOXML_MEDIA_ASSETSTORE = "{838F0BBC-9D76-4e89-ADC1-E9AC0B2913E0}";
    /* KEYs in the OOXML assetref package */
    private static final int KEY_OOXML_PAGE_ID = JPack.buildKey("OXPI");
    private static final int KEY_OOXML_FORMAT_ID = JPack.buildKey("OXFM");
    /* OOXML format values */
    private static final int FORMAT_INDEX_PPTX_SLIDE = 8;

    /**
     * Separates the slide index from the path in gAsF results and the width from the height in
     * gAsI results.
     */
    public static final String VALUE_SEPARATOR = "#";

    /**
     * Static, so every instance shares one bundle helper for dialog text.
     */
    private static BundleHelper bundleHelper = BundleHelper.getInstance(PowerPointEJP.class.getClassLoader());
    /**
     * Format names that count as slide documents. It stays null until initPowerPointFormatList
     * runs with a non-null session, and is then reused for the life of the instance.
     */
    private List listPPFormats = null;

    public String getName() {
        return "PowerPoint Helper EJP";
    }

    /**
     * The ID is the fully qualified class name written out as a literal.
     */
    public String getID() {
        return "com.norridex.cumulus.ejp.PowerPointEJP.PowerPointEJP";
    }

    /**
     * Returns the selected records or null. Null comes back when there is no current collection,
     * no selection object, zero selected records, or any exception. In every null case a message
     * is queued on the Swing event thread with invokeLater, and the method returns without waiting
     * for the dialog.
     */
    private RecordCollection getSelectedRecords() {
        Application app = Application.getInstance();
        RecordCollection result = null;
        
        try {
            RecordCollection recColl = app.getCurrentRecordCollection();
            if (recColl != null) {
                result = recColl.getSelectedRecords();
                if (result != null) {
                    // An empty selection is turned into null, so callers need only a null check.
                    // For that reason ctSR returns an empty string rather than "0".
                    if (result.countRecords() <= 0) {
                        final Runnable runnable = new Runnable() 
                        {
                            public void run() 
                            {
                                String msg = bundleHelper.getStringFromBundle("powerpointejp.errors.selectrecord.label");
                                javax.swing.JOptionPane.showMessageDialog(null, msg);
                            }
                        };
                        result = null;
                        SwingUtilities.invokeLater(runnable); //Show msg async
                    }
                } else {
                    final Runnable runnable = new Runnable() 
                    {
                        public void run() 
                        {
                            String msg = bundleHelper.getStringFromBundle("powerpointejp.errors.selectrecord.label");
                            javax.swing.JOptionPane.showMessageDialog(null, msg);
                        }
                    };
                    SwingUtilities.invokeLater(runnable); //Show msg async
                }
            } 
            else {
                // With no current collection, and also after any exception, the "open catalog"
                // message is shown instead of the "select record" one.
                final Runnable runnable = new Runnable() 
                {
                    public void run() 
                    {
                        String msg = bundleHelper.getStringFromBundle("powerpointejp.errors.opencatalog.label");
                        javax.swing.JOptionPane.showMessageDialog(null, msg);
                    }
                };
                SwingUtilities.invokeLater(runnable); //Show msg async
            }
        } catch (Exception e) {// Guard against exceptions...
            final Runnable runnable = new Runnable() 
            {
                public void run() 
                {
                    String msg = bundleHelper.getStringFromBundle("powerpointejp.errors.opencatalog.label");
                    javax.swing.JOptionPane.showMessageDialog(null, msg);
                }
            };
            SwingUtilities.invokeLater(runnable); //Show msg async
        }
        return result;
    }

    /**
     * Returns null when the record is null or the field has no value. Any exception, including a
     * failed lookup or a null field, is swallowed and also gives null.
     */
    private Object getFieldValue(Record record, GUID fieldID) 
    {
        Object res = null;
        if (record != null) {
            try 
            {
                Field field = record.getFields().getFieldByID(fieldID);
                if (field.getHasValue()) {
                    res = field.getValue();
                }
            } catch (Exception e2) {
                //Nothing to do here...
            }
        }
        return res;
        
    }

    /**
     * The default is used only when getFieldValue returns null; a present value is unboxed from
     * Double.
     */
    private double getDoubleFieldValue(Record record, GUID fieldID, double defaultValue) 
    {
        double result =  defaultValue;
        Object o = getFieldValue(record, fieldID);
        if (o != null) {
            result = (Double) o;
        }
        return result;
    }

    /**
     * Gives an empty string rather than null for a missing value, so callers can test length()
     * directly.
     */
    private String getStringFieldValue(Record record, GUID fieldID) 
    {
        String result =  "";
        Object o = getFieldValue(record, fieldID);
        if (o != null) {
            result = (String) o;
        }
        return result;
    }

    /**
     * Reads the first asset handling set of the root server preferences and refreshes its formats
     * list through ModuleRegistry before scanning it. Once the list is non-null it is never
     * rebuilt. With a null session the list stays null, so a later call tries again.
     */
    private void initPowerPointFormatList(CumulusSession session) 
    {
        /* This method collects the names of formats which belong to 
           other asset stores but which should be handled as
           PowerPoint documents. 
        */
        if (this.listPPFormats == null) {
            if (session != null) {
                this.listPPFormats = new ArrayList(6);
                ServerRoot serverRoot = (ServerRoot) session.getPreferences().getPreferences("/");
                AssetHandlingSetList ahsl = serverRoot.getServerSettings().getAssetHandlingSetList();
                List aHSNList = ahsl.getAssetHandlingSetNames();
                // Only the first asset handling set name is consulted; the other sets play no
                // part.
                String aHSName = (String) aHSNList.get(0);
                AssetHandlingSet ahs = ahsl.getAssetHandlingSet(aHSName);
                AssetFormatsList afl = ahs.getAssetFormatsList();
                
                // check if the list is outdated; update if necessary
                ModuleRegistry.getInstance().updateAssetFormatsList(session, afl, true, ahs.getModulePreferencesList());
                
                Collection listEntries = (Collection)afl.getEntries();
                Iterator iterList = listEntries.iterator();
                while (iterList.hasNext()) 
                {
                    FormatListModuleEntry fmle = (FormatListModuleEntry) iterList.next();
                    String uid = fmle.getUID();
                    // Entries are matched by module UID, ignoring case. For the first UID every
                    // format name is taken. For the second UID only names whose extension starts
                    // with "p" or whose Mac file type starts with "SLD" are taken. For the third
                    // UID only extensions starting with "pp" count.
                    if (uid.compareToIgnoreCase("{ACEB752B-9A19-457f-879B-47237A1CC076}") == 0) {
                        this.listPPFormats.add(fmle.getFileFormatName());
                    }
                    else if (uid.compareToIgnoreCase("{5017440A-7D9A-44bd-AE0C-93CC9DD28529}") == 0) {
                        /* Check if the file extension corresponds to a PowerPoint file */
                        if (fmle.getFileFormatExtension().startsWith("p") 
                            || fmle.getFileFormatMacFiletype().startsWith("SLD")) {
                            this.listPPFormats.add(fmle.getFileFormatName());
                        }
                    }
                    else if (uid.compareToIgnoreCase("{BED93ED4-5039-40ba-B05B-8FD433519724}") == 0) {
                        if (fmle.getFileFormatExtension().startsWith("pp")) {
                            this.listPPFormats.add(fmle.getFileFormatName());
                        }
                    }
                }
                // These two names are added unconditionally, so a built list always holds at least
                // two entries.
                this.listPPFormats.add("Microsoft PowerPoint Document");
                this.listPPFormats.add("Microsoft PowerPoint Slide");

            }
        }
    }


    /**
     * Executes a scripting command.
     *
     * @param msg 4-character command ID, optionally followed by the index of the selected record.
     *      
     * @return the result message; an empty string if an unknown command was specified or the command failed.
     */
    public String executeScriptingCommand(String msg) {
        // msg needs at least four characters. The rest is trimmed and parsed as the record index.
        // For example, "gAsF3" gives command "gAsF" and record 3, "ctSR" gives record 0, and
        // "gAsFx" fails to parse and falls back to 0.
        String result = "";        
        String commandID = msg.substring(0, 4);
        String value = msg.substring(4);
        int recordNumber = 0;
        String command;

        /* Check parameters */
        command = value.trim();
        if (command.length() > 0) {
            try {
                recordNumber = Integer.parseInt(command);
            } catch (NumberFormatException e) 
            {
                recordNumber = 0;
            }
        }
        
        if (commandID.equalsIgnoreCase(CMD_GET_ASSET_AS_FILE)) 
        {
            // The record index is applied to the selected records, not to the whole collection.
            RecordCollection recColl = getSelectedRecords();
            Record record;
            if (recColl != null) {
                try {
                    record = recColl.getRecord(recordNumber);
                    AssetReference assetref = record.getAssetReference();
                    GUID ppGUID = new GUID(GUID_POWER_POINT_ASSETSTORE);
                    // A value of -1 means the record is not a slide. It stays -1 when there is no
                    // document part or the part has no KEY_SLIDE_INDEX.
                    int slideIndex = -1;

                    /* Check if it is a PowerPoint file or a PowerPoint slide/page
                       #getPart is either return null or it throws a Cumulus exception
                       if the part is not available
                     */
                    try 
                    {
                        // Any exception in this block is swallowed, so the asset reference is used
                        // in whatever state it had reached when the exception occurred.
                        AssetReferencePart part = assetref.getPart(ppGUID);
                        if (part != null) 
                        {
                            CumulusSession session = assetref.getCumulusSession();

                            /* Check if it is a power point slide/page	*/
                            JPack jRefPack =  new JPack(assetref.getData());
                            JPack jPartPack = new JPack(part.getBinaryData());
                            int articleCount = jRefPack.countItems();
                            // The presence of a slide index is what separates a single slide from
                            // the whole document part.
                            if (jPartPack.hasItem(KEY_SLIDE_INDEX)) {
                                slideIndex = jPartPack.getInt(KEY_SLIDE_INDEX);
                                /* It is a PowerPoint slide/page so remove
                                   the PowerPoint part from the asset reference
                                */
                                for (int i = 0; i < articleCount; i++) {
                                    JPack jPack = jRefPack.getPackageAt(i);
                                    if (jPack.hasItem(KEY_ASSET_REF_PART_CLASS_ID)) {
                                        GUID classID = jPack.getGUID(KEY_ASSET_REF_PART_CLASS_ID);
                                        if (classID != null) {
                                            if (classID.equals(ppGUID)) 
                                            {
                                                jRefPack.deleteItemAt(i);
                                                break;
                                            }
                                        }
                                    }
                                }
                                // Reset assetref with the modified package
                                assetref = new AssetReference(session, jRefPack.getData());
                            }
                        }
                    } catch (Exception e) 
                    {
                        // nothing to do here
                    }

                    Asset asset  = assetref.getAsset(true, record.getCatalogCollection().getCatalog());
                    
                    // With no asset, a dialog is queued and the result stays empty.
                    if (asset == null) {
                        final Runnable runnable = new Runnable() 
                        {
                            public void run() 
                            {
                                String msg = bundleHelper.getStringFromBundle("powerpointejp.errors.assetnotfound.label");
                                javax.swing.JOptionPane.showMessageDialog(null, msg);
                            }
                        };
                        SwingUtilities.invokeLater(runnable); //Show msg async
                    } 
                    else {
                        File tmpFile = null;
                        boolean deleteFile = false;

                        try {
                            // getAsFile is tried first; an exception is treated the same as a null
                            // return.
                            tmpFile = asset.getAsFile();
                        } 
                        catch (Exception e) {
                            tmpFile = null;
                        }
                        // Fallback: the asset's input stream is copied into a new temporary file.
                        if (tmpFile == null) 
                        {
                            /* No file was returned so create a temporary file */
                            InputDataStream ids = asset.openInputDataStream();
                            try {
                            String filenameExt = asset.getFileNameExtension();
                            // The extension is given a leading dot, so "ppt" becomes ".ppt". An
                            // empty extension is passed as an empty suffix, so the temporary name
                            // has no extension.
                            if (filenameExt.length() > 0) {
                                if (filenameExt.charAt(0) != '.') {
                                    filenameExt = "." + filenameExt;
                                }
                            }
                            try 
                            {
                                tmpFile = File.createTempFile("CumPPEjp", filenameExt);
                            } catch (IOException ioe) 
                            {
                                tmpFile = null;
                            }
                            if (tmpFile != null) 
                            {
                                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(tmpFile));
                                // The output stream is closed even if the copy fails; the
                                // exception then goes to the outer catch and a dialog is shown.
                                try {
                                    StreamCopier.copy(ids, bos);
                                } finally {
                                    bos.close();
                                }
                                // Only a temporary copy sets the flag, which tells the caller it
                                // may delete the file afterwards.
                                deleteFile = true; // because it is a temporary file
                            } else {
                                SwingUtilities.invokeLater(new Runnable() 
                                {
                                    public void run() 
                                    {
                                        String msg = bundleHelper.getStringFromBundle("powerpointejp.error.cannotcreatetempfile.label");
                                        javax.swing.JOptionPane.showMessageDialog(null, msg);
                                    }
                                }
                                );
                                
                            }
                            } finally {
                                // The input stream is closed whether or not a temporary file could
                                // be created.
                                ids.close();
                            }
                        }
                        if (tmpFile != null) 
                        {
                            // The result is the delete flag digit, then the slide index and "#"
                            // when there is a slide, then the absolute path. For example, slide 2
                            // copied to /tmp/CumPPEjp5.ppt gives "12#/tmp/CumPPEjp5.ppt", which
                            // becomes "12#:tmp:CumPPEjp5.ppt" when OSTools.isMac() is true.
                            result = String.valueOf(deleteFile? 1 : 0);
                            if (slideIndex >= 0) {
                                result += Integer.toString(slideIndex);
                                result += VALUE_SEPARATOR;
                            }
                            result += tmpFile.getAbsolutePath();

                            //Workaround for filename problems in Mac OS X (file path contain '/' instead of ':')
                            if (OSTools.isMac()) {
                                 result = result.replace('/', ':');
                            } 
                        }
                    }
                } catch (Exception e) {
                    // Any failure while looking up or copying the asset queues a dialog and leaves
                    // the result empty.
                    SwingUtilities.invokeLater(new Runnable() 
                    {
                        public void run() 
                        {
                            String msg = bundleHelper.getStringFromBundle("powerpointejp.error.assetnotfound.label");
                            javax.swing.JOptionPane.showMessageDialog(null, msg);
                        }
                    });
                }
            }
        } 
        else if (commandID.equalsIgnoreCase(CMD_GET_ASSET_INFO)) 
        {
            RecordCollection recColl = getSelectedRecords();
            if (recColl != null) {
                Record record = recColl.getRecord(recordNumber);
                // The part checks run in a fixed order, and each later check overrides the earlier
                // ones. For example, a record holding both a GUID_POWER_POINT_ASSETSTORE part and
                // a GUID_PP_SLIDE_ASSETSTORE part ends with isPP false.
                boolean isPP = false;
                int w = 0;
                int h = 0;
                
                /* Check if it is a power point document */
                try 
                {
                    GUID ppGUID = new GUID(GUID_POWER_POINT_ASSETSTORE);
                    AssetReferencePart part =  record.getAssetReference().getPart(ppGUID);
                    if (part != null) {
                        isPP = true;
                    }
                } catch (CumulusException e) 
                {
                    // part not available
                }
                /* Check if it is a PP slide */
                try 
                {
                    GUID ppGUID = new GUID(GUID_PP_SLIDE_ASSETSTORE);
                    AssetReferencePart part =  record.getAssetReference().getPart(ppGUID);
                    if (part != null) {
                        isPP = false;
                    }
                } catch (CumulusException e) 
                {
                    // part not available
                }
                /* Check if it is a PPTX slide */
                try 
                {
                    GUID pageGUID = new GUID(GUID_OOXML_PAGE_ASSETSTORE);
                    AssetReferencePart part =  record.getAssetReference().getPart(pageGUID);
                    if (part != null) {
                        // Reading the format value can throw JPack.NoSuchElementException, which
                        // is caught below and leaves isPP unchanged.
                        JPack jPartPack =  new JPack(part.getData());
                        if (jPartPack != null) 
                        {
                            if (jPartPack.hasItem(KEY_OOXML_FORMAT_ID)) 
                            {
                                int pptxFormatID = jPartPack.getInt(KEY_OOXML_FORMAT_ID);
                                if (pptxFormatID == FORMAT_INDEX_PPTX_SLIDE) {
                                    isPP = true;
                                }
                            }
                        }
                    }
                } catch (CumulusException e) 
                {
                    // part not available
                } 
                catch (JPack.NoSuchElementException e2) 
                {
                }
                /* Check if it is a PPTX/OOXML doc */
                try 
                {
                    GUID ooxmlDocGUID = new GUID(GUID_OOXML_MEDIA_ASSETSTORE);
                    AssetReferencePart part =  record.getAssetReference().getPart(ooxmlDocGUID);
                    if (part != null) {
                        isPP = false;
                    }
                } catch (CumulusException e) 
                {
                    // part not available
                }
                // If the parts did not mark the record, its format name is checked against
                // listPPFormats, which is built on first need from the record's session.
                if (!isPP) 
                {
                    String format = getStringFieldValue(record, GUID.UID_REC_FORMAT);
                    if (format.length() > 0) 
                    {
                        if (listPPFormats == null) {
                            initPowerPointFormatList(record.getCumulusSession());
                        }
                        if (listPPFormats != null) {
                            int countPPFormats = listPPFormats.size();                            
                            // The loop stops at the first case-insensitive match.
                            for (int i = 0; (!isPP && (i < countPPFormats)); i++)
                            {
                                if (format.compareToIgnoreCase((String) listPPFormats.get(i)) == 0) {
                                    isPP = true;
                                }
                            }
                        }
                    }
                }
                // Pixel size is inches times resolution, with a default of 72 dpi and half-up
                // rounding. For example, 2.003 in at 300 dpi gives 600.9 + 0.5, which truncates to
                // 601. A missing width or height stays 0.
                if (!isPP)
                {
                    double wInch = getDoubleFieldValue(record, GUID.UID_REC_WIDTH, 0);
                    double hInch = getDoubleFieldValue(record, GUID.UID_REC_HEIGHT, 0);
                    double hResolution = getDoubleFieldValue(record, GUID.UID_REC_HORIZONTAL_RESOLUTION, 72.0);
                    double vResolution = getDoubleFieldValue(record, GUID.UID_REC_VERTICAL_RESOLUTION, 72.0);
                    w = (int) ((wInch * hResolution) + 0.5);
                    h = (int) ((hInch * vResolution) + 0.5);
                }

                // Returns "PPPA" for slide documents and "IMAG<w>#<h>" for images, such as
                // "IMAG601#450". If either dimension is not positive, the result stays empty.
                if (isPP) 
                {
                    result = "PPPA";
                } 
                else if ((w > 0) && (h > 0)) 
                {
                    result = "IMAG" + String.valueOf(w) + VALUE_SEPARATOR + String.valueOf(h);
                }
            }
        } 
        else if (commandID.equalsIgnoreCase(CMD_COUNT_SELECTED_RECORDS)) 
        {
            RecordCollection recColl = getSelectedRecords();            
            if (recColl != null) 
            {
                // Counts only the selected records. Zero never reaches here, because
                // getSelectedRecords turns an empty selection into null.
                int count = recColl.countRecords();
                result = String.valueOf(count);
            }
        } 
        else if (commandID.equalsIgnoreCase(CMD_TEST)) 
        {
            // Show a simple message dialog.
            SwingUtilities.invokeLater(new Runnable() 
            {
                public void run() 
                {
                    javax.swing.JOptionPane.showMessageDialog(null, getName() + ": Test Command");
                }
            });
            
            // The result is returned at once, without waiting for the queued dialog to be shown or
            // closed.
            result = "Test OK.";
        }
        return result;
    }
}
