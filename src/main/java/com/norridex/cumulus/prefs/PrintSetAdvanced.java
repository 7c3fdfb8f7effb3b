/*
 * Exposes the layout, thumbnail, field, header/footer and PDF options of one print template as
 * typed getters and setters over a single pack. Each option is stored under a four-character tag
 * that JPack.buildKey turns into an int key. Each getter passes a fallback value to getOption, and
 * each setter writes through setOption; both methods come from BaseManager. The PDF permissions
 * share one int of bit flags, updated by read-modify-write through setBitInValue. The record field
 * list and the structured header and footer documents are wrapped lazily and cached in the
 * inherited registry, while the static class map names the child class for the field-list tag.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.constants.URLMode;
import com.norridex.cumulus.utils.JPack;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

/**
* The PrintSet advanced folder entry contains the settings for the different print templates
* defined in the print settings.
*/
public class PrintSetAdvanced extends BaseManager
{
    /**
     * Values for the field alignment option; 0 is also the fallback that getFieldAlignment passes.
     */
    public static final int FIELDS_RIGHT_OF_THUMBNAIL = 0;
    public static final int FIELDS_BELOW_THUMBNAIL = 1;

    /**
     * Bit flags combined in the PDF security int. The printing mask has two bits set, and one of
     * them equals the degraded-printing flag, so those two options are not independent (see
     * pdfAllowPrinting).
     */
    public static final int PDF_SECURITY_ALLOW_PRINTING = 0x000804;
    public static final int PDF_SECURITY_ALLOW_DEGRADED_PRINTING = 0x00004;
    public static final int PDF_SECURITY_ALLOW_DOCUMENT_CHANGES = 0x00008;
    public static final int PDF_SECURITY_ALLOW_CONTENT_COPYING_AND_EXTRACTION_ALSO_FOR_SCREENREADERS = 0x00010;
    public static final int PDF_SECURITY_ALLOW_MODIFY_ANNOTATIONS = 0x00020;
    public static final int PDF_SECURITY_ALLOW_FILLIN = 0x00100;
    public static final int PDF_SECURITY_ALLOW_SCREENREADERS = 0x00200;
    public static final int PDF_SECURITY_ALLOW_DOCUMENT_ASSEMBLY = 0x00400;

    /**
     * Color.white.getRGB() is opaque white in packed ARGB form, used as the fallback for the
     * thumbnail and field background colors.
     */
    private static final int BGCOLOR_FALLBACK_VALUE = Color.white.getRGB();

    private static final int KEY_PAGE_BACKGROUND_COLOR = JPack.buildKey("BgCl");

    private static final int KEY_GRID_ROWS = JPack.buildKey("Rows");
    private static final int KEY_GRID_COLUMNS = JPack.buildKey("Cols");
    private static final int KEY_GRID_OUTER_MARGINS_TOP = JPack.buildKey("OMTp");
    private static final int KEY_GRID_OUTER_MARGINS_LEFT = JPack.buildKey("OMLf");
    private static final int KEY_GRID_OUTER_MARGINS_BOTTOM = JPack.buildKey("OMBt");
    private static final int KEY_GRID_OUTER_MARGINS_RIGHT = JPack.buildKey("OMRt");
    private static final int KEY_GRID_INNER_MARGINS_HORIZONTAL = JPack.buildKey("IMHz");
    private static final int KEY_GRID_INNER_MARGINS_VERTICAL = JPack.buildKey("IMvt");
    private static final int KEY_GRID_DRAW_RECORD_FRAME = JPack.buildKey("RcFr");
    private static final int KEY_THUMBNAILS_ALIGNMENT = JPack.buildKey("ThAl");
    private static final int KEY_THUMBNAILS_BACKGROUND = JPack.buildKey("ThBC");
    private static final int KEY_THUMBNAILS_RESOLUTION = JPack.buildKey("ThRs");
    private static final int KEY_THUMBNAILS_MARGIN_TO_FIELDS = JPack.buildKey("ThMr");
    private static final int KEY_THUMBNAILS_MARGIN_TO_FRAME = JPack.buildKey("ThMF");
    private static final int KEY_THUMBNAILS_DRAW_FRAME = JPack.buildKey("ThFr");
    private static final int KEY_HEADER = JPack.buildKey("Head");
    private static final int KEY_FOOTER = JPack.buildKey("Foot");
    private static final int KEY_PDF_ALLOW_PDF = JPack.buildKey("PDFe");
    private static final int KEY_PDF_ALLOW_WPP = JPack.buildKey("PWPP");
    private static final int KEY_PDF_WPP_BASE_URL = JPack.buildKey("WPPB");
    private static final int KEY_PDF_WPP_ALLOW_GUEST = JPack.buildKey("WPPG");
    private static final int KEY_PDF_ENABLE_PDF_SECURITY = JPack.buildKey("PDFS");
    private static final int KEY_PDF_SECURITY = JPack.buildKey("PDFs");
    private static final int KEY_PDF_OWNER_PASSWORD = JPack.buildKey("POwn");
    private static final int KEY_PDF_OPEN_DOCUMENT_PASSWORD = JPack.buildKey("POpn");

    /**
     * The field-list tag is also kept as a string because the static class map and buildPath take
     * the string form, while option access uses the int key.
     */
    private static final String KEY_FIELD_LIST_STRING = "Fiel";
    private static final int KEY_FIELD_LIST = JPack.buildKey(KEY_FIELD_LIST_STRING);
    private static final int KEY_FIELD_TO_THUMBNAIL_ALIGNMENT = JPack.buildKey("FiTA");
    private static final int KEY_FIELD_ALIGNMENT = JPack.buildKey("FiAl");
    private static final int KEY_FIELD_BACKGROUND = JPack.buildKey("FiBC");
    private static final int KEY_FIELD_SPACING = JPack.buildKey("FiSp");
    private static final int KEY_FIELD_DRAW_FIELD_NAMES = JPack.buildKey("FiDN");
    private static final int KEY_FIELDS_MARGIN_TO_FRAME = JPack.buildKey("FiMF");
    private static final int KEY_IMAGE_SOURCE = JPack.buildKey("ImSr");
    private static final int KEY_JPEG_QUALITY = JPack.buildKey("JPGQ");
    private static final int KEY_APPLY_ASSET_ACTION = JPack.buildKey("ApAA");
    private static final int KEY_APPLIED_ASSET_ACTION = JPack.buildKey("AAct");
    private static final int KEY_PDF_URL_MODE = JPack.buildKey("PURM");
    private static final int KEY_PDF_EDIT_WHEN_PRINTING = JPack.buildKey("PEdP");
    /**
     * Like the field-list tag, these string forms feed buildPath for the document stores, while
     * the int forms are the option keys.
     */
    private static final String KEY_HEADER_72_STRING = "Hd72";
    private static final String KEY_FOOTER_72_STRING = "Ft72";
    private static final int KEY_HEADER_72 = JPack.buildKey(KEY_HEADER_72_STRING);
    private static final int KEY_FOOTER_72 = JPack.buildKey(KEY_FOOTER_72_STRING);

    /**
     * Maps a path entry's record key string to the child class that handles it. Only the
     * field-list tag is entered, so any other key yields null from getChildClass.
     */
    protected static Map pathEntryToClass;
    static Class recordFieldListClass;
        static
        {
            pathEntryToClass = new HashMap();
            // recordFieldListClass is still null when this block runs, so the class is always
            // loaded here, and a missing class fails class initialisation with
            // NoClassDefFoundError.
            pathEntryToClass.put(KEY_FIELD_LIST_STRING, recordFieldListClass == null ? (recordFieldListClass = classForName("com.norridex.cumulus.prefs.RecordFieldList")) : recordFieldListClass);
        }

    protected PrintSetAdvanced(JPack coreData, Saver saver, String path, PreferencesImpl preferences, ChangeManager changeManager)
    {
        super(coreData, saver, path, preferences, changeManager);
    }

    public int getGridRows()
    {
        // Passes a 2 by 2 grid as the fallback when no value is stored.
        return getOption(KEY_GRID_ROWS, 2);
    }

    /**
     * The count is stored as given, with no check against zero or negative values here.
     */
    public void setGridRows(int rows)
    {
        setOption(KEY_GRID_ROWS, rows);
    }

    public int getGridColumns()
    {
        return getOption(KEY_GRID_COLUMNS, 2);
    }

    public void setGridColumns(int cols)
    {
        setOption(KEY_GRID_COLUMNS, cols);
    }

    /**
     * The double literal selects the double-typed getOption; all four outer margins pass 10.0 as
     * fallback and both inner margins pass 5.0.
     */
    public double getOuterMarginsTop()
    {
        return getOption(KEY_GRID_OUTER_MARGINS_TOP, 10.0);
    }

    public void setOuterMarginsTop(double margin)
    {
        setOption(KEY_GRID_OUTER_MARGINS_TOP, margin);
    }

    public double getOuterMarginsLeft()
    {
        return getOption(KEY_GRID_OUTER_MARGINS_LEFT, 10.0);
    }

    public void setOuterMarginsLeft(double margin)
    {
        setOption(KEY_GRID_OUTER_MARGINS_LEFT, margin);
    }

    public double getOuterMarginsBottom()
    {
        return getOption(KEY_GRID_OUTER_MARGINS_BOTTOM, 10.0);
    }

    public void setOuterMarginsBottom(double margin)
    {
        setOption(KEY_GRID_OUTER_MARGINS_BOTTOM, margin);
    }

    public double getOuterMarginsRight()
    {
        return getOption(KEY_GRID_OUTER_MARGINS_RIGHT, 10.0);
    }

    public void setOuterMarginsRight(double margin)
    {
        setOption(KEY_GRID_OUTER_MARGINS_RIGHT, margin);
    }

    public double getInnerMarginsHorizontal()
    {
        return getOption(KEY_GRID_INNER_MARGINS_HORIZONTAL, 5.0);
    }

    public void setInnerMarginsHorizontal(double margin)
    {
        setOption(KEY_GRID_INNER_MARGINS_HORIZONTAL, margin);
    }

    public double getInnerMarginsVertical()
    {
        return getOption(KEY_GRID_INNER_MARGINS_VERTICAL, 5.0);
    }

    public void setInnerMarginsVertical(double margin)
    {
        setOption(KEY_GRID_INNER_MARGINS_VERTICAL, margin);
    }

    public int getThumbnailAlignment()
    {
        // Passes 4 as the fallback alignment code.
        return getOption(KEY_THUMBNAILS_ALIGNMENT, 4);
    }

    public void setThumbnailAlignment(int alignment)
    {
        setOption(KEY_THUMBNAILS_ALIGNMENT, alignment);
    }

    /**
     * Both background colors share the white fallback constant.
     */
    public int getThumbnailBackgroundColor()
    {
        return getOption(KEY_THUMBNAILS_BACKGROUND, BGCOLOR_FALLBACK_VALUE);
    }

    public void setThumbnailBackgroundColor(int color)
    {
        setOption(KEY_THUMBNAILS_BACKGROUND, color);
    }

    /**
     * Passes 72 as the fallback resolution.
     */
    public int getThumbnailResolution()
    {
        return getOption(KEY_THUMBNAILS_RESOLUTION, 72);
    }

    public void setThumbnailResolution(int value)
    {
        setOption(KEY_THUMBNAILS_RESOLUTION, value);
    }

    public double getThumbnailMarginToFields()
    {
        return getOption(KEY_THUMBNAILS_MARGIN_TO_FIELDS, 10.0);
    }

    public void setThumbnailMarginToFields(double value)
    {
        setOption(KEY_THUMBNAILS_MARGIN_TO_FIELDS, value);
    }

    public double getThumbnailMarginToFrame()
    {
        return getOption(KEY_THUMBNAILS_MARGIN_TO_FRAME, 5.0);
    }

    public void setThumbnailMarginToFrame(double value)
    {
        setOption(KEY_THUMBNAILS_MARGIN_TO_FRAME, value);
    }

    /**
     * The thumbnail frame and the record frame both pass false as fallback.
     */
    public boolean drawThumbnailFrame()
    {
        return getOption(KEY_THUMBNAILS_DRAW_FRAME, false);
    }

    public void setDrawThumbnailFrame(boolean value)
    {
        setOption(KEY_THUMBNAILS_DRAW_FRAME, value);
    }

    public boolean drawRecordFrame()
    {
        return getOption(KEY_GRID_DRAW_RECORD_FRAME, false);
    }

    public void setDrawRecordFrame(boolean value)
    {
        setOption(KEY_GRID_DRAW_RECORD_FRAME, value);
    }

    /**
     * Passes FIELDS_RIGHT_OF_THUMBNAIL as the fallback.
     */
    public int getFieldAlignment()
    {
        return getOption(KEY_FIELD_ALIGNMENT, FIELDS_RIGHT_OF_THUMBNAIL);
    }

    public void setFieldAlignment(int alignment)
    {
        setOption(KEY_FIELD_ALIGNMENT, alignment);
    }

    public int getFieldBackgroundColor()
    {
        return getOption(KEY_FIELD_BACKGROUND, BGCOLOR_FALLBACK_VALUE);
    }

    public void setFieldBackgroundColor(int color)
    {
        setOption(KEY_FIELD_BACKGROUND, color);
    }

    public double getFieldSpacing()
    {
        return getOption(KEY_FIELD_SPACING, 10.0);
    }

    public void setFieldSpacing(double spacing)
    {
        setOption(KEY_FIELD_SPACING, spacing);
    }

    public boolean drawFieldNames()
    {
        return getOption(KEY_FIELD_DRAW_FIELD_NAMES, false);
    }

    public void setDrawFieldNames(boolean draw)
    {
        setOption(KEY_FIELD_DRAW_FIELD_NAMES, draw);
    }

    public int getFieldToThumbnailAlignment()
    {
        return getOption(KEY_FIELD_TO_THUMBNAIL_ALIGNMENT, 0);
    }

    public void setFieldToThumbnailAlignment(int align)
    {
        setOption(KEY_FIELD_TO_THUMBNAIL_ALIGNMENT, align);
    }

    /**
     * The fallback is an empty array, allocated anew on each call; the footer getter does the
     * same.
     */
    public byte[] getHeader()
    {
        return getOption(KEY_HEADER, new byte[0]);
    }

    public void setHeader(byte[] header)
    {
        setOption(KEY_HEADER, header);
    }

    public byte[] getFooter()
    {
        return getOption(KEY_FOOTER, new byte[0]);
    }

    public void setFooter(byte[] Footer)
    {
        setOption(KEY_FOOTER, Footer);
    }

    /**
     * Same white as BGCOLOR_FALLBACK_VALUE, computed inline instead of through the constant.
     */
    public int getPageBackgroundColor()
    {
        return getOption(KEY_PAGE_BACKGROUND_COLOR, Color.white.getRGB());
    }

    public void setPageBackgroundColor(int color)
    {
        setOption(KEY_PAGE_BACKGROUND_COLOR, color);
    }

    public boolean isPDFEnabled()
    {
        return getOption(KEY_PDF_ALLOW_PDF, false);
    }

    public void setPDFEnabled(boolean value)
    {
        setOption(KEY_PDF_ALLOW_PDF, value);
    }

    public boolean isPDFSecurityEnabled()
    {
        return getOption(KEY_PDF_ENABLE_PDF_SECURITY, false);
    }

    public void setPDFSecurityEnabled(boolean value)
    {
        setOption(KEY_PDF_ENABLE_PDF_SECURITY, value);
    }

    public boolean isPDFWPPICPEnabled()
    {
        return getOption(KEY_PDF_ALLOW_WPP, false);
    }

    public void setPDFWPPICPEnabled(boolean value)
    {
        setOption(KEY_PDF_ALLOW_WPP, value);
    }

    /**
     * Passes the fixed URL literal below as the fallback string.
     */
    public String getPDFWPPICPBaseURL()
    {
        return getOption(KEY_PDF_WPP_BASE_URL, "http://your.wpp.server/Cumulus");
    }

    public void setPDFWPPICPBaseURL(String url)
    {
        setOption(KEY_PDF_WPP_BASE_URL, url);
    }

    public boolean allowPDFWPPICPGuestLogin()
    {
        return getOption(KEY_PDF_WPP_ALLOW_GUEST, false);
    }

    public void setPDFWPPICPGuestLogin(boolean value)
    {
        setOption(KEY_PDF_WPP_ALLOW_GUEST, value);
    }

    /**
     * All permission flags live in this one int; with the fallback 0, every permission getter
     * reads false.
     */
    public int getPDFSecurity()
    {
        return getOption(KEY_PDF_SECURITY, 0);
    }

    public void setPDFSecurity(int value)
    {
        setOption(KEY_PDF_SECURITY, value);
    }

    /**
     * Uses an equality test because the mask has two bits and both must be set. Example: a stored
     * 0x4 gives 0x4 & 0x804 = 0x4, which is not 0x804, so this returns false while
     * pdfAllowDegradedPrinting returns true.
     */
    public boolean pdfAllowPrinting()
    {
        int pdfSecurity = getPDFSecurity();
        return (pdfSecurity & PDF_SECURITY_ALLOW_PRINTING) == PDF_SECURITY_ALLOW_PRINTING;
    }

    public void setPDFAllowPrinting(boolean value)
    {
        // Setting true ORs in both mask bits, so it also turns degraded printing on; setting false
        // clears both bits, so degraded printing goes off too. Example: 0x814 with false becomes
        // 0x10.
        setOption(KEY_PDF_SECURITY, setBitInValue(getPDFSecurity(), PDF_SECURITY_ALLOW_PRINTING, value));
    }

    public boolean pdfAllowDegradedPrinting()
    {
        int pdfSecurity = getPDFSecurity();
        // The mask is a single bit, so this equality test gives the same answer as the > 0 tests
        // used below.
        return (pdfSecurity & PDF_SECURITY_ALLOW_DEGRADED_PRINTING) == PDF_SECURITY_ALLOW_DEGRADED_PRINTING;
    }

    public void setPDFAllowDegradedPrinting(boolean value)
    {
        setOption(KEY_PDF_SECURITY, setBitInValue(getPDFSecurity(), PDF_SECURITY_ALLOW_DEGRADED_PRINTING, value));
    }

    public boolean pdfAllowDocumentChanges()
    {
        int pdfSecurity = getPDFSecurity();
        // Each of these masks is one bit below the sign bit, so the AND is either 0 or the
        // positive mask and the > 0 test is exact.
        return (pdfSecurity & PDF_SECURITY_ALLOW_DOCUMENT_CHANGES) > 0;
    }

    public void setPDFAllowDocumentChanges(boolean value)
    {
        setOption(KEY_PDF_SECURITY, setBitInValue(getPDFSecurity(), PDF_SECURITY_ALLOW_DOCUMENT_CHANGES, value));
    }

    public boolean pdfAllowModifyAnnotations()
    {
        int pdfSecurity = getPDFSecurity();
        return (pdfSecurity & PDF_SECURITY_ALLOW_MODIFY_ANNOTATIONS) > 0;
    }

    public void setPDFAllowModifyAnnotations(boolean value)
    {
        setOption(KEY_PDF_SECURITY, setBitInValue(getPDFSecurity(), PDF_SECURITY_ALLOW_MODIFY_ANNOTATIONS, value));
    }

    public boolean pdfAllowContentCopyingAndExtractionAlsoForScreenReaders()
    {
        int pdfSecurity = getPDFSecurity();
        return (pdfSecurity & PDF_SECURITY_ALLOW_CONTENT_COPYING_AND_EXTRACTION_ALSO_FOR_SCREENREADERS) > 0;
    }

    public void setPDFAllowContentCopyingAndExtractionAlsoForScreenReaders(boolean value)
    {
        setOption(KEY_PDF_SECURITY, setBitInValue(getPDFSecurity(), PDF_SECURITY_ALLOW_CONTENT_COPYING_AND_EXTRACTION_ALSO_FOR_SCREENREADERS, value));
    }

    public boolean pdfAllowFillIn()
    {
        int pdfSecurity = getPDFSecurity();
        return (pdfSecurity & PDF_SECURITY_ALLOW_FILLIN) > 0;
    }

    public void setPDFAllowFillIn(boolean value)
    {
        setOption(KEY_PDF_SECURITY, setBitInValue(getPDFSecurity(), PDF_SECURITY_ALLOW_FILLIN, value));
    }

    public boolean pdfAllowScreenReaders()
    {
        int pdfSecurity = getPDFSecurity();
        return (pdfSecurity & PDF_SECURITY_ALLOW_SCREENREADERS) > 0;
    }

    public void setPDFAllowScreenReaders(boolean value)
    {
        setOption(KEY_PDF_SECURITY, setBitInValue(getPDFSecurity(), PDF_SECURITY_ALLOW_SCREENREADERS, value));
    }

    public boolean pdfAllowDocumentAssembly()
    {
        int pdfSecurity = getPDFSecurity();
        return (pdfSecurity & PDF_SECURITY_ALLOW_DOCUMENT_ASSEMBLY) > 0;
    }

    public void setPDFAllowDocumentAssembly(boolean value)
    {
        setOption(KEY_PDF_SECURITY, setBitInValue(getPDFSecurity(), PDF_SECURITY_ALLOW_DOCUMENT_ASSEMBLY, value));
    }

    /**
     * Both password getters pass an empty string as fallback, and their setters store the value as
     * given.
     */
    public String getPDFDocumentOwnerPassword()
    {
        return getOption(KEY_PDF_OWNER_PASSWORD, "");
    }

    public String getPDFOpenDocumentPassword()
    {
        return getOption(KEY_PDF_OPEN_DOCUMENT_PASSWORD, "");
    }

    public void setPDFDocumentOwnerPassword(String value)
    {
        setOption(KEY_PDF_OWNER_PASSWORD, value);
    }

    public void setPDFOpenDocumentPassword(String value)
    {
        setOption(KEY_PDF_OPEN_DOCUMENT_PASSWORD, value);
    }

    /**
     * Returns value with the fieldToSet bits ORed in when valueToSet is true, or masked out
     * otherwise, leaving other bits untouched. Example: (0x10, 0x08, true) gives 0x18, and (0x18,
     * 0x10, false) gives 0x08. Callers store the result themselves.
     */
    private int setBitInValue(int value, int fieldToSet, boolean valueToSet)
    {
        if (valueToSet)
            value |= fieldToSet;
        else
            value &= ~fieldToSet;
        return value;
    }

    public double getFieldsMarginToFrame()
    {
        // Passes 0.0, no margin, as the fallback.
        return getOption(KEY_FIELDS_MARGIN_TO_FRAME, 0.0);
    }

    public void setFieldsMarginToFrame(double value)
    {
        setOption(KEY_FIELDS_MARGIN_TO_FRAME, value);
    }

    /**
     * 0 prints the thumbnail, 1 the asset itself.
     */
    public int getImageSource()
    {
        return getOption(KEY_IMAGE_SOURCE, 0);
    }

    public void setImageSource(int value)
    {
        setOption(KEY_IMAGE_SOURCE, value);
    }

    /**
     * 1 to 10.
     */
    public int getJPEGQuality()
    {
        // Passes 8 as the fallback; the setter below stores any int without checking the 1 to 10
        // range.
        return getOption(KEY_JPEG_QUALITY, 8);
    }

    public void setJPEGQuality(int value)
    {
        setOption(KEY_JPEG_QUALITY, value);
    }

    public boolean isApplyAssetActionOnThumbnailEnabled()
    {
        return getOption(KEY_APPLY_ASSET_ACTION, false);
    }

    public void setApplyAssetActionOnThumbnail(boolean value)
    {
        setOption(KEY_APPLY_ASSET_ACTION, value);
    }

    public String getAppliedAssetAction()
    {
        // The cast to String selects the String overload of getOption, since a bare null would be
        // ambiguous between the reference-typed overloads; null is the fallback.
        return getOption(KEY_APPLIED_ASSET_ACTION, (String) null);
    }

    public void setAppliedAssetAction(String value)
    {
        setOption(KEY_APPLIED_ASSET_ACTION, value);
    }

    public URLMode getPDFURLMode()
    {
        // Only the int ID is stored, and URLMode.find maps it back to a mode, with SHOW_RECORD's
        // ID as the fallback.
        return URLMode.find(getOption(KEY_PDF_URL_MODE, URLMode.SHOW_RECORD.getID()));
    }

    public void setPDFURLMode(URLMode mode)
    {
        // Stores mode.getID(), so a null mode throws NullPointerException.
        setOption(KEY_PDF_URL_MODE, mode.getID());
    }

    public boolean isEditPDFSettingsWhenPrintingEnabled()
    {
        return getOption(KEY_PDF_EDIT_WHEN_PRINTING, false);
    }

    public void setEditPDFSettingsWhenPrintingEnabled(boolean value)
    {
        setOption(KEY_PDF_EDIT_WHEN_PRINTING, value);
    }

    /**
     * True when the header is stored as a structured document rather than as editor bytes.
     */
    public boolean supportsHeaderFooter72()
    {
        // Only the header tag is checked; the presence of the footer tag is not consulted.
        return hasOption(KEY_HEADER_72);
    }

    public PrintSetDocumentStore getHeader72()
    {
        // Both structured documents go through getDocumentStore, each keyed by its own tag.
        return getDocumentStore(KEY_HEADER_72, KEY_HEADER_72_STRING);
    }

    public PrintSetDocumentStore getFooter72()
    {
        return getDocumentStore(KEY_FOOTER_72, KEY_FOOTER_72_STRING);
    }

    /**
     * Returns the cached store for key if one is registered. Otherwise it wraps the stored pack,
     * or a new empty list pack as fallback, with a path built from keyString and registers it, so
     * later calls return the same instance.
     */
    private PrintSetDocumentStore getDocumentStore(int key, String keyString)
    {
        PrintSetDocumentStore store = (PrintSetDocumentStore)getBaseManager(key);
        if (store == null)
        {
            store = new PrintSetDocumentStore(getOption(key, JPack.newListPack()), saver, buildPath(keyString), preferences, changeManager);
            register(key, store);
        }
        return store;
    }

    /**
     * Uses the same lazy cache as getDocumentStore, but reads the pack straight from coreData and
     * replaces a missing entry with a new empty list pack.
     */
    public RecordFieldList getRecordFieldList()
    {
        RecordFieldList recordFieldList = (RecordFieldList)getBaseManager(KEY_FIELD_LIST);
        if (recordFieldList == null)
        {
            JPack recordFieldListCore = null;
            try
            {
                recordFieldListCore = coreData.getPackage(KEY_FIELD_LIST);
            }
            catch (JPack.NoSuchElementException ex)
            {
                recordFieldListCore = JPack.newListPack();
            }
            recordFieldList = new RecordFieldList(recordFieldListCore, saver, buildPath(KEY_FIELD_LIST_STRING), preferences, changeManager);
            register(KEY_FIELD_LIST, recordFieldList);
        }
        return recordFieldList;
    }

    // Static constants and methods

    protected static Class getChildClass(PathEntry pathEntry)
    {
        // checkType runs before the lookup; the record key string is then matched against
        // pathEntryToClass.
        checkType(pathEntry);
        return (Class)pathEntryToClass.get(pathEntry.getRecordKey());
    }

    protected static boolean hasChildClasses()
    {
        return true;
    }

    /**
     * Wraps ClassNotFoundException as NoClassDefFoundError so it can be raised from the static
     * initialiser, which cannot throw checked exceptions.
     */
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
