package com.norridex.cumulus.common.printprocessor;

import com.norridex.common.utils.generic.OSTools;
import com.norridex.common.utils.io.StreamCopier;
import com.norridex.common.utils.log.Logging;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.cumulus.Asset;
import com.norridex.cumulus.Catalog;
import com.norridex.cumulus.Cumulus;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.ItemIdentifier;
import com.norridex.cumulus.Layout;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.Pixmap;
import com.norridex.cumulus.Server;
import com.norridex.cumulus.UserContext;
import com.norridex.cumulus.UserContextPredefinedFields;
import com.norridex.cumulus.constants.AssetUsage;
import com.norridex.cumulus.exceptions.InvalidArgumentException;
import com.norridex.cumulus.prefs.FontDetail;
import com.norridex.cumulus.prefs.PrintSet;
import com.norridex.cumulus.prefs.PrintSetAdvanced;
import com.norridex.cumulus.prefs.PrintSetDocumentBlib;
import com.norridex.cumulus.prefs.PrintSetDocumentStore;
import com.norridex.cumulus.prefs.PrintSetTabSet;
import com.norridex.cumulus.prefs.PrintSetTabStop;
import com.norridex.cumulus.prefs.RecordField;
import com.norridex.cumulus.prefs.RecordFieldList;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.LanguageManager;
import com.norridex.cumulus.utils.Str;
import com.lowagie.text.Document;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.DefaultFontMapper;
import com.lowagie.text.pdf.PdfAction;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.Transparency;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterAbortException;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.AttributedString;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTextPane;
import javax.swing.JWindow;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.BoxView;
import javax.swing.text.ComponentView;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.EditorKit;
import javax.swing.text.Element;
import javax.swing.text.IconView;
import javax.swing.text.LabelView;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.ParagraphView;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.TabSet;
import javax.swing.text.TabStop;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.NodeList;

/**
 * All printing of Cumulus records is done using this class.
 *
 * <p>PrintProcessor implements both the {@link Printable} interface for printing to a printer
 * or for drawing previews on a {@link java.awt.Component}, as well as
 * a public method to print to a PDF file.
 */
public class PrintProcessor extends Component implements Printable {
  // statics
  private static final Logger log = Logging.getLogger(PrintProcessor.class);

  /**
   * Resource bundle named "printprocessor", loaded with this class's loader; it supplies the PDF
   * creator, subject and title labels and the two rating star icons drawn by drawRecord.
   */
  private static final BundleHelper bundleHelper = BundleHelper.getInstance(
          PrintProcessor.class.getClassLoader(), "printprocessor");


  // ActionManager
  private static final int KEY_ACTION_MANAGER_ASSET_REFERENCE = JPack.buildKey("Path");
  /**
   * Together with the key above, this names the entries of the JPack record that drawRecord passes
   * to the action manager converter: the asset reference of the file to process and the name of
   * the asset action to apply.
   */
  private static final int KEY_ACTION_MANAGER_ASSET_ACTION_NAME = JPack.buildKey("ANam");


  private static final boolean ENABLE_DEBUG_LOGGING = false;

  private static final boolean ENABLE_DEBUG_DRAWING = false;

  private int debugDrawingCounter = 0;

  // members
  private MultiItemCollection collection = null;
  /**
   * A null selection means the whole collection is printed and items are fetched by their position
   * in it; otherwise the position within this list picks the ItemIdentifier, and its size sets the
   * record count.
   */
  private List<ItemIdentifier> selection;
  /**
   * Set by printToPrinter and printToPDF. print() polls it for cancellation before each page and
   * each record, and reports 1-based page progress to it.
   */
  private PrintProgress printProgress = null;
  /**
   * Maps catalog ID to field UID to field definition, filled once in the constructor from each
   * catalog's "AssetRecords" layout; drawRecord looks up field names here by the item's catalog
   * ID.
   */
  private Map<Integer, Map<GUID, FieldDefinition>> fieldDefinitions = new HashMap<Integer, Map<GUID, FieldDefinition>>();
  private PrintSet printSet;
  /**
   * When true, the page count drops to one page of empty placeholder cells unless
   * usePreviewThumbnails is set. Asset conversion, thumbnail rotation, PDF link rectangles and
   * usage logging are also skipped. printPreview sets it, and both print-to methods clear it.
   */
  private boolean isPreview = false;
  /**
   * Definition of the thumbnail rotation field from the first catalog that provides one; it stays
   * null if none does, and then no image is rotated.
   */
  private FieldDefinition thumbRotationField = null;
  /**
   * Only printToPrinter assigns it, so it is null during PDF output; that is why every cancel call
   * in print() checks it first.
   */
  private PrinterJob printJob = null;
  private PrintSetAdvanced printSetAdvanced;
  /**
   * Per-page list of image rectangles with catalog name and record ID. printToPDF clears it before
   * each page, drawRecord appends one entry per drawn image outside preview, and printToPDF reads
   * the list afterwards to place links.
   */
  private List<PageImageLocator> pageImageLocators = new ArrayList<PageImageLocator>();
  /**
   * Lets the preview fetch and draw real items and count pages from the real record count, instead
   * of showing a single page of placeholders.
   */
  private boolean usePreviewThumbnails = false;
  /**
   * Captured once when each output starts, so that %date and %time show the same moment on every
   * page of one print or PDF.
   */
  private Date printDate = null;
  private UserContext userContext = null;
  /**
   * Stays empty unless the collection has a server; it feeds the %server placeholder and the
   * ShowRecord link query.
   */
  private String serverAddress = "";
  /**
   * Uses the default locale and style until setFormatLocale replaces both formats with MEDIUM
   * style in the format locale.
   */
  private DateFormat dateFormat = DateFormat.getDateInstance();
  private DateFormat timeFormat = DateFormat.getTimeInstance();
  /**
   * True when the collection reports a server. It enables first and last name lookup for the user
   * name, the %server placeholder, and PDF link creation.
   */
  private boolean isClientApp = false;
  /**
   * Optional source of application-defined placeholders; set by each print-to method and consulted
   * by replacePlaceHolder after the built-in ones.
   */
  private PlaceHolderProvider placeHolderProvider;
  /**
   * Cache for the reflective field that switches JPEG conversion on the PDF graphics. It is filled
   * by the first successful lookup and reused afterwards; while no lookup succeeds it stays null
   * and each call tries again.
   */
  private Field jpegConversionConfigurationField = null;

  /**
   * Locale used for the names of fields and catalogs; formatLocale is used for dates, times and
   * field value formatting.
   */
  private Locale displayLocale = Locale.getDefault();
  private Locale formatLocale = Locale.getDefault();

  /**
   * Cumulus language ID derived from displayLocale; setFormatLocale recomputes it so names keep
   * matching the display locale.
   */
  private int displayLanguageID = LanguageManager.getCumulusLanguageId(displayLocale);

  // when set, texts are drawn via TextLayout instead of drawString
  private boolean drawTextAsImage = false;

  /**
   * Creates a new <strong>PrintProcessor</strong> with the given
   * {@link PrintSet}, {@link MultiItemCollection} and a selection of
   * {@link ItemIdentifier}.
   * Pass a <b>null</b> as <b>selection</b> to print the whole collection
   * or a list with the number of records you want to print.
   *
   * @param prefs            The printset to be used
   * @param multiItemCollection The items for printing
   * @param selection        The selection to be printed, can be <b>null</b>
   */
  public PrintProcessor(PrintSet prefs, MultiItemCollection multiItemCollection, List<ItemIdentifier> selection) {
    // The print set, collection and selection are kept by reference and read on every page, so
    // changes made to them after construction show up in later output.
    printSet = prefs;
    collection = multiItemCollection;
    this.selection = selection;
    // Advanced settings hold the grid, margins, fonts, frames, header and footer, and PDF options
    // that every later step reads.
    printSetAdvanced = prefs.getPrintSetAdvanced();
    // The user context supplies the PDF author and the %user placeholder through
    // getPrintingUserName.
    userContext = collection.getCumulusSession().getUserContext();
    Server server = collection.getServer();
    // A collection without a server counts as non-client use, and serverAddress then stays empty.
    isClientApp = server != null;
    if (isClientApp) {
      this.serverAddress = server.getServerAddress();
    }

    // Every catalog in the collection must provide an "AssetRecords" layout here; unlike the
    // rotation lookup below, this loop does not catch failures.
    List<Integer> catalogIDs = collection.getCatalogIDs();

    for (int catalogID : catalogIDs) {
      // The field definitions are captured once at construction; layout changes made later are not
      // seen by this processor.
      final Layout recordLayout = collection.getItemCollection(catalogID)
              .getCatalog().getLayout("AssetRecords");

      Map<GUID, FieldDefinition> fieldsOfCatalog = new HashMap<GUID, FieldDefinition>();
      // Collect the field definitions
      Set<GUID> guids = recordLayout.getFieldUIDs();
      // Each field UID of the layout is stored with its definition, so drawRecord can resolve any
      // configured record field to a localized name.
      for (GUID guid : guids) {
        fieldsOfCatalog.put(guid, recordLayout.getFieldDefinition(guid));
      }
      // Keyed by catalog ID because one collection can span several catalogs, each with its own
      // field definitions.
      fieldDefinitions.put(catalogID, fieldsOfCatalog);
    }

    // Look up the thumbnail rotation field in the first catalog that has one
    for (int i = 0; i < catalogIDs.size() && thumbRotationField == null; i++) {
      // The loop stops at the first catalog that returns a non-null definition. Catalogs that
      // throw are skipped, because the exception is ignored.
      int catalogID = catalogIDs.get(i);
      try {
        thumbRotationField = collection.getItemCollection(catalogID)
                .getCatalog().getLayout("AssetRecords")
                .getFieldDefinition(GUID.UID_REC_THUMBNAIL_ROTATION);
      } catch (Exception ignored) {
      }
    }
  }

  /**
   * Set the locale that will be used for replacing placeholders and field formatting
   *
   * @param formatLocale  a {@link Locale} object represent some specific geographical,
   *                      political, or cultural region.
   * @param displayLocale a {@link Locale} object represent some specific geographical,
   *                      political, or cultural region as set in the Cumulus preferences.
   */
  public void setFormatLocale(Locale formatLocale, Locale displayLocale) {
    // Date and time formats are rebuilt from formatLocale, while field and catalog names follow
    // displayLocale through displayLanguageID.
    this.formatLocale = formatLocale;
    this.displayLocale = displayLocale;
    this.displayLanguageID = LanguageManager.getCumulusLanguageId(displayLocale);
    // MEDIUM style is used for both %date and %time; the defaults set at field declaration are
    // replaced for good.
    this.dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, this.formatLocale);
    this.timeFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM, this.formatLocale);
  }

  /**
   * Creates a {@link java.awt.print.PrinterJob} and prints the collection
   * passed in the constructor directly to the printer.
   * The given {@link PrintProgress} is supposed to show the current printing
   * status, it can be <b>null</b>.
   * A {@link PlaceHolderProvider} can also be passed, the place holders it
   * returns can be used in the application header and footer.
   *
   * @param printProgress        The PrintProgress showing the status
   * @param placeHolderProvider The PlaceHolderProvider for the headers and footers
   * @throws Exception If something goes wrong
   */
  public void printToPrinter(PrintProgress printProgress, PlaceHolderProvider placeHolderProvider) throws Exception {
    // State for one print run; replacePlaceHolder reads it on every page.
    this.placeHolderProvider = placeHolderProvider;
    // Clears any preview flag left by an earlier printPreview, so the full record count is printed
    // and assets may be converted.
    this.isPreview = false;
    this.printDate = new Date();

    // If the user cancels the print dialog, nothing is printed and the progress callbacks are not
    // invoked at all.
    this.printJob = PrinterJob.getPrinterJob();
    if (this.printJob.printDialog()) {
      try {
        // With orientation value 1, createPaper swaps width and height so the paper is described
        // in portrait terms; the LANDSCAPE orientation set below then turns it on the printer.
        Paper paper = createPaper(true);
        PageFormat pageFormat = new PageFormat();
        pageFormat.setPaper(paper);
        pageFormat.setOrientation(printSet.getPageOrientation() == 0 ? PageFormat.PORTRAIT : PageFormat.LANDSCAPE);
        // The job calls print(Graphics, PageFormat, int) for each page index until that method
        // returns NO_SUCH_PAGE.
        this.printJob.setPrintable(this, pageFormat);

        this.printJob.setJobName("Cumulus");

        // printProgress is assigned only after the dialog is confirmed and just before printing
        // starts, so print() can poll it for cancellation.
        this.printProgress = printProgress;
        if (this.printProgress != null) {
          this.printProgress.printStarted();
        }
        // Blocks until the job has requested all pages.
        this.printJob.print();
      } catch (PrinterAbortException e) {
        // An aborted job is only logged and not rethrown, so the caller sees a normal return.
        log.error(e.getMessage(), e);
      } catch (Exception printException) {
        // Any other failure is rethrown unless the job was cancelled, in which case the exception
        // is swallowed.
        if (!printJob.isCancelled()) {
          throw printException;
        }
      } finally {
        // Runs after success and after failure alike, so a progress display receives printFinished
        // once printing was attempted.
        if (this.printProgress != null) {
          this.printProgress.printFinished();
        }
      }
    }
  }

  /**
   * Draws a preview of the collection onto the passed graphics object.
   *
   * @param graphics The graphics to draw upon
   */
  public void printPreview(Graphics graphics) {
    // Draws the first page only; the other overload selects a page.
    printPreview(graphics, 0);
  }

  /**
   * Draws a preview of a certain page onto the passed graphics object.
   *
   * @param graphics The graphics to draw upon
   * @param page     The zero based index of the page to draw
   */
  public void printPreview(Graphics graphics, int page) {
    // The preview flag stays set on this instance until printToPrinter or printToPDF clears it, so
    // getPageCount gives preview counts in the meantime.
    this.isPreview = true;
    this.printDate = new Date();

    try {
      // No orientation swap and no orientation setting here, so the preview always uses the print
      // set width and height as portrait.
      Paper paper = createPaper(false);
      PageFormat pageFormat = new PageFormat();
      pageFormat.setPaper(paper);
      // print() is called directly without a PrinterJob; its PrinterException is only logged.
      print(graphics, pageFormat, page);
    } catch (PrinterException e) {
      log.error(e.getMessage(), e);
    }
  }

  /**
   * Builds an AWT Paper in points from the print set's millimeter values. For example, a width of
   * 210 mm becomes 595.28 pt, and with 10 mm left and right margins the imageable width is 190 mm,
   * or 538.58 pt.
   */
  private Paper createPaper(boolean isPrintingToPrinter) {
    Paper paper = new Paper();
    double pageWidth = printSet.getPageWidth();
    double pageHeight = printSet.getPageHeight();
    // Only printer output swaps the dimensions; preview and PDF keep the print set's width and
    // height as given.
    if (isPrintingToPrinter && printSet.getPageOrientation() == 1) {
      double temp = pageHeight;
      pageHeight = pageWidth;
      pageWidth = temp;
    }
    paper.setSize(convertToPoint(pageWidth), convertToPoint(pageHeight));
    // The imageable area is the page minus the four print set margins; print() later translates to
    // its origin and lays out everything inside it.
    paper.setImageableArea(convertToPoint(printSet.getPageMarginLeft()),
                           convertToPoint(printSet.getPageMarginTop()),
                           convertToPoint(pageWidth - printSet.getPageMarginLeft() - printSet.getPageMarginRight()),
                           convertToPoint(pageHeight - printSet.getPageMarginTop() - printSet.getPageMarginBottom()));
    return paper;
  }

  /**
   * Creates a PDF file at the specified location with the collection
   * passed in the constructor.
   * The given {@link PrintProgress} is supposed to show the current printing
   * status, it can be <b>null</b>.
   * A {@link PlaceHolderProvider} can also be passed, the place holders it
   * returns can be used in the application header and footer.
   *
   * @param pdfFile              The file to store the PDF in
   * @param printProgress        The PrintProgress showing the status
   * @param placeHolderProvider The PlaceHolderProvider for the headers and footers
   * @throws Exception If something goes wrong
   */
  public void printToPDF(File pdfFile, PrintProgress printProgress, PlaceHolderProvider placeHolderProvider) throws Exception {
    // Sets the same per-run state as printToPrinter; a PDF is never a preview.
    this.placeHolderProvider = placeHolderProvider;
    this.isPreview = false;
    this.printDate = new Date();

    // Paper without orientation swap, so the PDF page uses the print set width and height as
    // given.
    Paper paper = createPaper(false);
    PageFormat pageFormat = new PageFormat();
    pageFormat.setPaper(paper);

    // The PDF page size comes straight from the print set, converted from millimeters to points.
    float pageWidthFloat = (float) convertToPoint(printSet.getPageWidth());
    float pageHeightFloat = (float) convertToPoint(printSet.getPageHeight());

    com.lowagie.text.Rectangle pageSize = new com.lowagie.text.Rectangle(pageWidthFloat, pageHeightFloat);
    float marginLeft = (float) convertToPoint(printSet.getPageMarginLeft());
    float marginRight = (float) convertToPoint(printSet.getPageMarginRight());
    float marginTop = (float) convertToPoint(printSet.getPageMarginTop());
    float marginBottom = (float) convertToPoint(printSet.getPageMarginBottom());

    // These document margins do not position the drawing: print() applies the margins itself by
    // translating to the PageFormat's imageable origin on the direct content.
    Document document = new Document(pageSize, marginLeft, marginRight, marginTop, marginBottom);

    FileOutputStream pdfOutputStream = null;
    try {
      // The stream is closed in the finally block below, whether or not the document was closed.
      pdfOutputStream = new FileOutputStream(pdfFile);
      PdfWriter writer = PdfWriter.getInstance(document, pdfOutputStream);

      // Register the system font directories with the font mapper
      DefaultFontMapper fm = new DefaultFontMapper();
      // Registers system font directories so the PDF graphics can map AWT fonts to font files; a
      // failure here is only logged and output continues with whatever fonts are mapped.
      try {
        // On Windows the font directory path comes from a reflective call to an internal JRE font
        // class; any Throwable is caught, so if the class or method is missing the next attempt
        // runs.
        if (OSTools.isWin()) {
          try {
            Class clazz = Class.forName("sun.font.FontManager");
            Method method = clazz.getMethod("getFontPath", Boolean.TYPE);
            Object result = method.invoke(null, Boolean.TRUE);
            fm.insertDirectory((String) result);
          } catch (Throwable ignore) {
            // fall back to the older font manager class
            try {
              // Second attempt with an older internal class; if it also fails, no Windows font
              // directory is registered.
              Class clazz = Class.forName("sun.awt.font.NativeFontWrapper");
              Method method = clazz.getMethod("getFontPath", Boolean.TYPE);
              Object result = method.invoke(null, Boolean.TRUE);
              fm.insertDirectory((String) result);
            } catch (Throwable ex) {
              // Ignored
            }
          }
        } else if (OSTools.isMac()) {
          // On macOS two fixed directories are registered; on other systems no directory is added.
          fm.insertDirectory("/Library/Fonts"); // Fonts available to all users
          fm.insertDirectory("/System/Library/Fonts"); // Default fonts
        }
      } catch (Exception ex) {
        log.error(ex.getMessage(), ex);
      }

      // Every mapped font file with a TrueType, OpenType or collection extension is switched to
      // the Identity-H encoding, so its glyphs are not limited to a single-byte encoding in the
      // PDF.
      for (Object object : fm.getMapper().values()) {
        DefaultFontMapper.BaseFontParameters baseFontParameters = (DefaultFontMapper.BaseFontParameters) object;
        String fontPath = baseFontParameters.fontName;
        fontPath = fontPath.toLowerCase(); // Ignore file extension case
        if (fontPath.endsWith(".ttf") || fontPath.endsWith(".otf") || fontPath.endsWith(".ttc")) {
          baseFontParameters.encoding = "Identity-H";
        }
      }

      // Metadata and encryption are set before document.open(), because the PDF library takes the
      // document info and security settings when the document is opened.
      addMetadataToPDF(document);

      if (printSetAdvanced.isPDFSecurityEnabled()) {
        // Sets the open password, the owner password and the permission flags taken from the print
        // set.
        writer.setEncryption(true, printSetAdvanced.getPDFOpenDocumentPassword(),
                printSetAdvanced.getPDFDocumentOwnerPassword(), printSetAdvanced.getPDFSecurity());
      }

      document.open();

      PdfContentByte cb = writer.getDirectContent();

      // Pages are the item count divided by the grid size, rounded up; columns and rows must both
      // be positive because the count is divided by their product. Example: a 3 by 4 grid holds 12
      // records, so 25 records give 2 full pages plus 1 record, which makes 3 pages.
      int itemsPerPage = printSetAdvanced.getGridColumns() * printSetAdvanced.getGridRows();
      int itemCount = (selection != null ? selection.size() : collection.getItemCount());
      int iMaxPages = itemCount / itemsPerPage;

      if (itemCount % itemsPerPage != 0) {
        iMaxPages++;
      }

      // The link base stays null, and no links are created, unless the feature is enabled and a
      // non-empty base URL is configured.
      String pdfwppicpBaseURL = null;
      String useGuestLogin = "";
      if (printSetAdvanced.isPDFWPPICPEnabled()) {
        pdfwppicpBaseURL = printSetAdvanced.getPDFWPPICPBaseURL();
        if (!Str.isEmpty(pdfwppicpBaseURL)) {
          // A trailing slash is ensured so the relative paths appended later ("ShowRecord.jsp" or
          // "A/") join the base correctly.
          if (!pdfwppicpBaseURL.endsWith("/")) {
            pdfwppicpBaseURL = pdfwppicpBaseURL + "/";
          }
          // The guest login parameter applies only to the three modes that build a ShowRecord
          // query; the asset URL form never gets it.
          switch (printSetAdvanced.getPDFURLMode()) {
            case SHOW_RECORD:
            case THUMBNAIL_URL:
            case PREVIEW_URL:
              if (printSetAdvanced.allowPDFWPPICPGuestLogin()) {
                useGuestLogin = "&useGuestLogin=true";
              }
              break;
            default:
              break;
          }
        } else {
          pdfwppicpBaseURL = null;
        }
      }

      // Progress is attached only after the document has been opened, so printStarted is not
      // called if the setup above fails.
      this.printProgress = printProgress;
      if (this.printProgress != null) {
        this.printProgress.printStarted();
      }

      // Convert the print set JPEG quality to the [0..1] range used by the PDF graphics
      double pdfJpegQuality = 0.8;
      // With image source setting 1, the print set's JPEG quality is divided by 10 to give the
      // graphics quality; for example 7 becomes 0.7. Otherwise 0.8 is used.
      if (printSetAdvanced.getImageSource() == 1) {
        pdfJpegQuality = printSetAdvanced.getJPEGQuality() / 10.0;
      }

      // Each page gets a fresh page-sized PDF graphics with JPEG image conversion turned on.
      // saveState and restoreState around it keep graphics state from one page separate from the
      // next.
      for (int currentPage = 0; currentPage < iMaxPages; currentPage++) {
        // Cleared first so the links placed after this page come only from the images drawn on it.
        pageImageLocators.clear();
        cb.saveState();
        Graphics2D g = cb.createGraphics(pageSize.getWidth(), pageSize.getHeight(), fm, true, (float) pdfJpegQuality);
        print(g, pageFormat, currentPage);
        // Disposing the graphics completes the page's drawing on the content byte before the links
        // are placed.
        g.dispose();
        cb.restoreState();

        // Links are added only for client use, because the URLs need the server address, catalog
        // name and record ID.
        if (pdfwppicpBaseURL != null && isClientApp) {
          for (PageImageLocator imageLocator : pageImageLocators) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(pdfwppicpBaseURL);
            switch (printSetAdvanced.getPDFURLMode()) {
              case SHOW_RECORD:
              case THUMBNAIL_URL:
              case PREVIEW_URL:
                // ShowRecord query form: server, catalog name and record ID as query parameters,
                // plus the encoding and the optional guest login flag.
                stringBuilder.append("ShowRecord.jsp?server=");
                stringBuilder.append(serverAddress);
                stringBuilder.append("&catalogName=");
                stringBuilder.append(imageLocator.getCatalogName());
                stringBuilder.append("&recordID=");
                stringBuilder.append(imageLocator.getRecordID());
                stringBuilder.append("&encoding=UTF-8");
                stringBuilder.append(useGuestLogin);
                break;
              case ASSET_URL:
                // Asset URL form: the URL-encoded catalog name and the record ID as path segments,
                // followed by an encoding parameter.
                stringBuilder.append("A/");
                stringBuilder.append(Str.encode(imageLocator.getCatalogName()));
                stringBuilder.append('/');
                stringBuilder.append(imageLocator.getRecordID());
                stringBuilder.append("?encoding=UTF-8");
                break;
              // For any other mode, the link target is the bare base URL.
              default:
                break;
            }
            // Locators are in imageable-area coordinates with y growing downward, while PDF space
            // grows upward from the bottom-left corner, so x is shifted by the left margin and y
            // is mirrored. Example: page height 842, top margin 28.35, image at y 100 with height
            // 200 gives a top edge of 713.65 and a bottom edge of 513.65.
            cb.setAction(
                    new PdfAction(stringBuilder.toString()),
                    marginLeft + (float) imageLocator.getX(),
                    (float) (pageSize.getHeight() - imageLocator.getY() - marginTop),
                    (float) (imageLocator.getX() + imageLocator.getWidth() + marginLeft),
                    pageSize.getHeight() - marginTop - (float) (imageLocator.getY() + imageLocator.getHeight()));
          }
        }

        // Ensures we don't print another empty page
        if (currentPage + 1 < iMaxPages) {
          // A new page is started only between pages, so no blank page follows the last one.
          document.newPage();
        }
      }

      // Closing the document writes the PDF. printFinished is reached only on success, because it
      // is not in the finally block.
      document.close();
      if (this.printProgress != null) {
        this.printProgress.printFinished();
      }
    } finally {
      // Clears the locators and closes the file stream on every exit path, including failures
      // before document.close().
      pageImageLocators.clear();
      if (pdfOutputStream != null) {
        try {
          pdfOutputStream.close();
        } catch (IOException e) {
          log.error(e.getMessage(), e);
        }
      }
    }
  }

  /**
   * Author is the printing user's name; subject and title share one bundle text filled with the
   * comma-separated catalog names; the producer is left to the PDF library.
   */
  private void addMetadataToPDF(Document document) {
    document.addAuthor(getPrintingUserName(userContext));
    String creatorProducer = bundleHelper.getStringFromBundle("printprocessor.pdf.document.creator.label");
    document.addCreator(creatorProducer);
    document.addProducer();
    String subject = bundleHelper.getStringFromBundle("printprocessor.pdf.document.subject.label",
            new Object[]{getCatalogNames(collection)});
    document.addSubject(subject);
    document.addTitle(subject);
  }

  /**
   * Joins the display names of all catalogs in displayLanguageID with ", ", for example "Images,
   * Documents" for two catalogs. Names are looked up through the processor's own collection.
   */
  private String getCatalogNames(MultiItemCollection collection) {
    StringBuilder result = new StringBuilder();
    List<Integer> catalogIDs = collection.getCatalogIDs();
    for (final int catalogID : catalogIDs) {
      if (result.length() > 0) {
        result.append(", ");
      }
      result.append(this.collection.getItemCollection(catalogID).getCatalog().getDisplayName(this.displayLanguageID));
    }
    return result.toString();
  }

  /**
   * For client use the result is the first name, then a space, then the last name, skipping the
   * parts that are absent. If that stays empty, or for non-client use, the login name is used. The
   * result can be empty when none of these is set.
   */
  private String getPrintingUserName(UserContext userContext) {
    StringBuffer name = new StringBuffer();
    if (isClientApp) {
      String firstName = (String) userContext.getFieldValue(UserContextPredefinedFields.FID_FIRST_NAME);
      if (!Str.isEmpty(firstName)) {
        name.append(firstName);
      }

      String lastName = (String) userContext.getFieldValue(UserContextPredefinedFields.FID_LAST_NAME);
      // The last name is checked only for null, so an empty last name adds nothing but can still
      // add the separating space after a first name.
      if (lastName != null) {
        if (name.length() > 0) {
          name.append(' ');
        }
        name.append(lastName);
      }
    }

    // The login name is the fallback whenever no usable first or last name was found.
    if (Str.isEmpty(name.toString())) {
      String name1 = userContext.getLoginName();
      if (!Str.isEmpty(name1)) {
        name.append(name1);
      }
    }
    return name.toString();
  }


  /**
   * Returns how many pages the collection will need to be printed or drawn.
   *
   * @return the number of pages this print processor handles
   */
  public int getPageCount() {
    // Must follow the same rule as the page count inside print(), since callers use this number to
    // page through print() or printPreview.
    int itemsPerPage = printSetAdvanced.getGridColumns() * printSetAdvanced.getGridRows();
    int collectionSize = (selection != null ? selection.size() : collection.getItemCount());
    // A preview without thumbnails counts exactly one grid of placeholders, so the result is 1;
    // otherwise the count is the selection size or the collection size.
    int recCount = isPreview && !usePreviewThumbnails ? itemsPerPage : collectionSize;

    // Ceiling division: for example, 25 records in a 12-cell grid give 2 plus one extra page for
    // the remainder, which makes 3.
    int pageCount = recCount / itemsPerPage;

    if (recCount % itemsPerPage != 0) {
      pageCount++;
    }
    return pageCount;
  }

  /**
   * Draws one page of records.
   *
   * @param graphics the <code>Graphics</code> context in which to paint
   * @param pageFormat the size and orientation of the page being drawn
   * @param page the zero based index of the page to be drawn
   * @return {@code PAGE_EXISTS if the page is rendered successfully, or NO_SUCH_PAGE if pageIndex specifies a non-existent page}
   * @throws PrinterException Thrown when the print job is terminated.
   */
  @Override
  public int print(java.awt.Graphics graphics, PageFormat pageFormat,
                   int page) throws PrinterException {
    // The graphics must be a Graphics2D; printer, preview and PDF graphics are all cast here.
    Graphics2D g2d = (Graphics2D) graphics;

    // The page count is computed again here with the same rule as getPageCount, so a requested
    // page index can be checked against it.
    int columns = printSetAdvanced.getGridColumns();
    int rows = printSetAdvanced.getGridRows();
    int itemsPerPage = columns * rows;

    int collectionSize = (selection != null ? selection.size() : collection.getItemCount());
    int recCount = isPreview && !usePreviewThumbnails ? itemsPerPage : collectionSize;

    int iMaxPages = recCount / itemsPerPage;

    if (recCount % itemsPerPage != 0) {
      iMaxPages++;
    }

    // Indices at or past the last page return NO_SUCH_PAGE, which ends a PrinterJob's page loop.
    if (page < iMaxPages) {
      if (printProgress != null) {
        // Cancellation is checked before any drawing. The printer job is also cancelled when one
        // exists, and NO_SUCH_PAGE is returned so the page is not drawn.
        if (printProgress.isCanceled()) {
          // printJob maybe null if printing to PDF
          if (printJob != null) {
            printJob.cancel();
          }
          return Printable.NO_SUCH_PAGE;
        }
        // Progress is reported as a 1-based page number out of the total.
        printProgress.printing(page + 1, iMaxPages);
      }

      // From here on, all drawing uses imageable-area coordinates: (0,0) is the top-left corner
      // inside the page margins.
      g2d.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
      g2d.setColor(new Color(printSetAdvanced.getPageBackgroundColor()));
      // the page background also covers the page margins
      g2d.fill(new Rectangle2D.Double(
              -convertToPoint(printSet.getPageMarginLeft()),
              -convertToPoint(printSet.getPageMarginTop()),
              pageFormat.getImageableWidth() + convertToPoint(printSet.getPageMarginLeft()) + convertToPoint(printSet.getPageMarginRight()),
              pageFormat.getImageableHeight() + convertToPoint(printSet.getPageMarginTop()) + convertToPoint(printSet.getPageMarginBottom())));

      // The preview outline is drawn 1 unit inside the page's right and bottom edges so those
      // edges stay visible on screen.
      if (isPreview) {
        g2d.setColor(Color.black);
        g2d.draw(new Rectangle2D.Double(
                convertToPoint(-printSet.getPageMarginLeft()), convertToPoint(-printSet.getPageMarginTop()),
                pageFormat.getImageableWidth() + convertToPoint(printSet.getPageMarginLeft()) + convertToPoint(printSet.getPageMarginRight()) - 1.0,
                pageFormat.getImageableHeight() + convertToPoint(printSet.getPageMarginTop()) + convertToPoint(printSet.getPageMarginBottom()) - 1.0));
      }

      // New text panes are built for every page, because placeholder replacement edits their
      // documents in place; reusing a pane would leave an earlier page's numbers in it.
      JTextPane textHeaderPane = getTextPane(true);
      JTextPane textFooterPane = getTextPane(false);

      replacePlaceHolder(page, iMaxPages, textHeaderPane, this.printDate, collection, this.userContext, this.serverAddress);
      replacePlaceHolder(page, iMaxPages, textFooterPane, this.printDate, collection, this.userContext, this.serverAddress);

      double heightHeader = 0;
      double heightFooter = 0;
      // The header is painted only when it has text, at the top of the imageable area; its
      // returned height pushes the grid down.
      if (textHeaderPane.getDocument().getLength() != 0) {
        heightHeader = printTextPane((Graphics2D) graphics, textHeaderPane, pageFormat, 0, 0,
                pageFormat.getImageableWidth());
      }
      if (textFooterPane.getDocument().getLength() != 0) {
        // The footer's top is its preferred height above the imageable bottom, so it ends at the
        // bottom margin; that height is measured here and again inside printTextPane.
        heightFooter = printTextPane((Graphics2D) graphics, textFooterPane, pageFormat, 0,
                pageFormat.getImageableHeight() - getTextPaneHeight(textFooterPane),
                pageFormat.getImageableWidth());
      }

      // The grid is inset by the outer margins plus the header and footer heights, and the inner
      // margins separate neighbouring cells.
      double gridDimTop = convertToPoint(printSetAdvanced.getOuterMarginsTop()) + heightHeader;
      double gridDimBottom = convertToPoint(printSetAdvanced.getOuterMarginsBottom()) + heightFooter;
      double gridDimLeft = convertToPoint(printSetAdvanced.getOuterMarginsLeft());
      double gridDimRight = convertToPoint(printSetAdvanced.getOuterMarginsRight());
      double verticalMargin = convertToPoint(printSetAdvanced.getInnerMarginsVertical());
      double horizontalMargin = convertToPoint(printSetAdvanced.getInnerMarginsHorizontal());

      // Cell size is the remaining space minus the gaps between cells, divided evenly. Example:
      // imageable height 785, top and bottom insets of 20 each, 3 rows and a 10 pt gap give (785 -
      // 40 - 20) / 3 = 241.67.
      double itemHeight = (pageFormat.getImageableHeight() - gridDimTop - gridDimBottom
              - (verticalMargin * (rows - 1))) / rows;
      double itemWidth = (pageFormat.getImageableWidth() - gridDimLeft - gridDimRight
              - (horizontalMargin * (columns - 1))) / columns;

      int currentRow = 0;
      int currentCol = 0;

      // Stops at the grid size or at the last record, so the final page may have fewer filled
      // cells; the global record index is page * itemsPerPage + i.
      for (int i = 0; i < itemsPerPage && ((itemsPerPage * page) + i) < recCount; i++) {
        if (printProgress != null) {
          if (printProgress.isCanceled()) {
            // printJob maybe null if printing to PDF
            if (printJob != null) {
              printJob.cancel();
            }
            return Printable.NO_SUCH_PAGE;
          }
        }
        List<ItemIdentifier> identifiers = null;

        // When printing, the item comes from the selection by position or from the collection by
        // position. In a preview without thumbnails no identifier is made, so item stays null and
        // a placeholder cell is drawn.
        if (!isPreview) {
          if (selection != null) {
            ItemIdentifier identifier = selection.get((itemsPerPage * page) + i);
            identifiers = new ArrayList<ItemIdentifier>();
            identifiers.add(identifier);
          } else {
            identifiers = collection.getItemIDs((itemsPerPage * page) + i, 1);
          }
        } else if (usePreviewThumbnails) {
          if (selection != null) {
            // In a preview with thumbnails the index is clamped to the last record so it stays
            // within the collection.
            ItemIdentifier identifier = selection.get(Math.min((itemsPerPage * page) + i, collectionSize - 1));
            identifiers = new ArrayList<ItemIdentifier>();
            identifiers.add(identifier);
          } else {
            identifiers = collection.getItemIDs(Math.min((itemsPerPage * page) + i, collectionSize - 1), 1);
          }
        }

        Item item = null;
        if (identifiers != null) {
          item = collection.getItemByID(identifiers.get(0));
        }

        // Cell origin: for example, the third column (currentCol 2) starts at gridDimLeft + 2 *
        // itemWidth + 2 * horizontalMargin.
        double y = gridDimTop + (itemHeight * currentRow) + (verticalMargin * currentRow);
        double x = gridDimLeft + (itemWidth * currentCol) + (horizontalMargin * currentCol);

        drawRecord(g2d, x, y, itemWidth, itemHeight, item);

        // The column moves forward after each cell and wraps to the next row once the last column
        // has been filled.
        if (currentCol++ == columns - 1) {
          currentRow++;
          currentCol = 0;
        }
      }
      return Printable.PAGE_EXISTS;
    }
    return Printable.NO_SUCH_PAGE;
  }

  /**
   * Builds a fresh pane with CustomEditorKit and loads the header or footer into it, either from
   * the structured document store or from the legacy byte format. A load failure is logged and the
   * pane is returned empty or partly filled, which print() treats as empty when it has no text.
   */
  private JTextPane getTextPane(boolean useHeader) {
    DefaultStyledDocument document = new DefaultStyledDocument();
    JTextPane editor = new JTextPane();
    editor.setEditorKit(new CustomEditorKit(printSet));
    editor.setDocument(document);

    // Print sets that support the newer format keep header and footer as document stores, which
    // deserializeDocument rebuilds element by element.
    if (printSetAdvanced.supportsHeaderFooter72()) {
      try {
        PrintSetDocumentStore documentStore = (useHeader ? printSetAdvanced.getHeader72() : printSetAdvanced.getFooter72());
        deserializeDocument(editor, document, documentStore);
      } catch (Exception e) {
        log.error(e.getMessage(), e);
      }
    } else {
      try {
        EditorKit kit = editor.getEditorKit();
        javax.swing.text.Document doc = editor.getDocument();
        // The document is cleared before the editor kit reads the legacy bytes in at offset 0.
        doc.remove(0, doc.getLength());
        ByteArrayInputStream bais = new ByteArrayInputStream(useHeader ? printSetAdvanced.getHeader() : printSetAdvanced.getFooter());
        kit.read(bais, doc, 0);
      } catch (Exception e) {
        log.error(e.getMessage(), e);
      }
    }
    return editor;
  }

  /**
   * Walks the stored elements in order and appends each one at the end of the document. Store
   * entries carry a tab set and a nested store, which is processed recursively; other entries are
   * either an inline image or a run of styled text.
   */
  private void deserializeDocument(JTextPane textPane, StyledDocument styledDocument, PrintSetDocumentStore documentStore) {
    List<PrintSetDocumentBlib> list = documentStore.getPrintSetDocumentBlibs();
    for (PrintSetDocumentBlib documentBlib : list) {
      if (documentBlib.isStore()) {
        PrintSetTabSet tabSets = documentBlib.getPrintSetTabSet();
        List stops = tabSets.getPrintSetTabStops();
        // One Swing TabStop is made per stored stop, keeping its position, alignment and leader.
        TabStop[] tabs = new TabStop[stops.size()];

        int i = 0;
        for (Object o : stops) {
          PrintSetTabStop tabStop = (PrintSetTabStop) o;
          tabs[i] = new TabStop(tabStop.getPosition(), tabStop.getAlignment(), tabStop.getLeader());
          i++;
        }

        if (tabs.length > 0) {
          SimpleAttributeSet sas = new SimpleAttributeSet();
          StyleConstants.setTabSet(sas, new TabSet(tabs));
          // The tab set is merged into the pane's paragraph attributes (replace is false), so the
          // other paragraph attributes are kept.
          textPane.setParagraphAttributes(sas, false);
        }

        deserializeDocument(textPane, styledDocument, documentBlib.getDocumentStore());
      } else {
        SimpleAttributeSet attributes = new SimpleAttributeSet();
        byte[] imageData = documentBlib.getImageData();
        if (imageData != null) {
          try {
            StyleConstants.setIcon(attributes,
                    new SpecialImageIcon(imageData, documentBlib.getImageAlignment()));
            // An image is inserted as a single space carrying the icon attribute; the view factory
            // then draws it with CustomIconView, which uses the stored vertical alignment.
            styledDocument.insertString(styledDocument.getLength(), " ", attributes);
          } catch (Exception e) {
            e.printStackTrace();
          }
        } else {
          // Text runs get bold, italic and underline directly; the font family is set only when
          // non-empty, so the default family applies otherwise.
          StyleConstants.FontConstants.setBold(attributes, documentBlib.getBold());
          StyleConstants.FontConstants.setItalic(attributes, documentBlib.getItalic());
          StyleConstants.FontConstants.setUnderline(attributes, documentBlib.getUnderline());

          String font = documentBlib.getFont();
          if (!Str.isEmpty(font)) {
            StyleConstants.FontConstants.setFontFamily(attributes, font);
          }
          StyleConstants.FontConstants.setFontSize(attributes, documentBlib.getFontSize());

          // The stored color integer becomes an opaque RGB foreground color.
          StyleConstants.FontConstants.setForeground(attributes, new Color(documentBlib.getFontColor()));

          try {
            String contentText = documentBlib.getText();
            styledDocument.insertString(styledDocument.getLength(), contentText, attributes);
          } catch (BadLocationException e) {
            log.error(e.getMessage(), e);
          }
        }
      }
    }
  }

  private void replacePlaceHolder(int page, int iMaxPages, JTextPane textPane, Date printDate,
                                  MultiItemCollection collection, UserContext userContext, String serverAddress) {
    // We replace the various placeholders with the data needed
    replacePlaceholderOnTextPane(textPane, "%pages", String.valueOf(iMaxPages));
    // "%pages" must be replaced before "%page", because "%page" is a prefix of it: done the other
    // way round, "%pages" on page 1 of 3 would become "1s".
    replacePlaceholderOnTextPane(textPane, "%page", String.valueOf(page + 1));

    // Date and time both come from the single printDate of this run, formatted with the current
    // formats.
    replacePlaceholderOnTextPane(textPane, "%date", dateFormat.format(printDate));
    replacePlaceholderOnTextPane(textPane, "%time", timeFormat.format(printDate));

    // Catalog names and the user name are computed again for every header and footer on every
    // page.
    replacePlaceholderOnTextPane(textPane, "%catalogs", getCatalogNames(collection));
    replacePlaceholderOnTextPane(textPane, "%user", getPrintingUserName(userContext));

    // %server is replaced only for client use; otherwise the placeholder text stays in the output.
    if (isClientApp) {
      // Can only print the server in case of client application
      replacePlaceholderOnTextPane(textPane, "%server", serverAddress);
    }

    // Placeholders supplied by the application
    if (this.placeHolderProvider != null) {
      // The provider gets the text after the built-in replacements and returns the placeholders it
      // recognizes; each one is then replaced with the value the provider gives for it.
      String text = textPane.getText();
      Set<String> placeHolders = this.placeHolderProvider.getPlaceHolders(text);
      if (placeHolders != null) {
        for (String placeHolder : placeHolders) {
          replacePlaceholderOnTextPane(textPane, placeHolder, this.placeHolderProvider.getPlaceHolderValue(placeHolder));
        }
      }
    }
  }

  /**
   * It prints the given component to the specified <code>PageFormat</code>.
   *
   * @param graphics              holds the <code>Graphics2D</code> object.
   * @param componentToBePrinted  component to be printed (header or footer).
   * @param pageFormat            holds the format of the page.
   * @param translationX          starting X position.
   * @param translationY          starting Y position.
   * @param sizeX                 width
   * @return the height of the printed component
   */
  private double printTextPane(Graphics2D graphics, JTextPane componentToBePrinted,
                               PageFormat pageFormat, double translationX, double translationY, double sizeX) {
    // Drawing happens on a copy of the graphics, which is disposed at the end, so the translate,
    // clip and rendering hints do not leak into the page drawing.
    graphics = (Graphics2D) graphics.create();
    // JPEG conversion is turned off while the header or footer is painted and restored afterwards;
    // on graphics without that field both calls do nothing.
    Object oldValue = clearPDFImageToJPEGConversionState(graphics);
    AffineTransform origTransform = new AffineTransform(graphics.getTransform());

    graphics.translate(translationX, translationY);
    // The clip keeps the pane inside the given width and the full imageable height, starting at
    // the translated origin.
    graphics.setClip(new Rectangle2D.Double(0, 0, sizeX, pageFormat.getImageableHeight()));

    graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
    graphics.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
    graphics.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
    graphics.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
    graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

    // Double buffering is turned off so paint() draws straight onto the print or PDF graphics
    // instead of through an offscreen buffer.
    ComponentHelper.disableDoubleBuffering(componentToBePrinted);
    Dimension dimension;
    JWindow wnd = null;
    // In a headless environment no window can be created, so the pane's own preferred size is
    // used; otherwise it is laid out inside an undisplayed JWindow whose preferred size gives the
    // dimension.
    if (GraphicsEnvironment.isHeadless()) {
      dimension = componentToBePrinted.getPreferredSize();
    } else {
      wnd = new JWindow();
      Container contentPane = wnd.getContentPane();
      contentPane.setLayout(new GridLayout());
      contentPane.add(componentToBePrinted,
              new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                      GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
      dimension = wnd.getPreferredSize();
    }

    // The returned height is the preferred height, so print() reserves exactly the space the pane
    // asks for, whatever the clip allows.
    double result = dimension.getHeight();
    componentToBePrinted.setSize(dimension);
    if (wnd != null) {
      wnd.setSize(dimension);
    }

    // Validation lays out the views; the paragraph views wrap at the print set's printable width,
    // not at sizeX.
    componentToBePrinted.validate();
    // Non-opaque, so the page background painted earlier shows through behind the text.
    componentToBePrinted.setOpaque(false);
    componentToBePrinted.paint(graphics);
    ComponentHelper.enableDoubleBuffering(componentToBePrinted);
    graphics.setTransform(origTransform);
    resetPDFImageToJPEGConversionState(graphics, oldValue);
    graphics.dispose();
    return result;
  }

  /**
   * Measures the same way as printTextPane but without painting, so print() can place the footer
   * before drawing it. Adding the pane to a new window removes it from any earlier parent, and
   * printTextPane does the same again.
   */
  private double getTextPaneHeight(JTextPane componentToBePrinted) {
    Dimension dimension;
    if (GraphicsEnvironment.isHeadless()) {
      dimension = componentToBePrinted.getPreferredSize();
    } else {
      JWindow wnd = new JWindow();
      Container contentPane = wnd.getContentPane();
      contentPane.setLayout(new GridLayout());
      contentPane.add(componentToBePrinted,
              new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                      GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
      dimension = wnd.getPreferredSize();
    }
    return dimension.getHeight();
  }

  /**
   * Exchange the placeholder text <code>placeholder</code> with the text
   * <code>value</code>, keeping the character attributes at the placeholder.
   *
   * @param textPane    Where the placeholder should be replaced at
   * @param placeholder The text to be exchanged
   * @param value       The new value that replaces the placeholder
   */
  private void replacePlaceholderOnTextPane(JTextPane textPane, String placeholder, String value) {
    // For each occurrence, the attributes at the placeholder's first character are kept for the
    // replacement. The text is read again after each edit because the lengths change, and the next
    // search starts one character after the edit. Example: "Page %page" with "%page" at offset 5
    // and value "3" becomes "Page 3" in the placeholder's font.
    try {
      StyledDocument document = textPane.getStyledDocument();
      String text = document.getText(0, document.getLength());
      for (int pos = text.indexOf(placeholder); pos != -1; pos = text.indexOf(placeholder, pos + 1)) {
        AttributeSet attr = document.getCharacterElement(pos).getAttributes();
        document.remove(pos, placeholder.length());
        document.insertString(pos, value, attr);
        text = document.getText(0, document.getLength());
      }
    } catch (BadLocationException e) {
      log.error(e.getMessage(), e);
    }
  }

  /**
   * Lays out one grid cell, draws backgrounds and frames, loads the record image or a placeholder,
   * and then writes the configured fields. A null item gives a placeholder image and single-space
   * values.
   */
  private void drawRecord(Graphics2D graphics, double x, double y, double width, double height, Item item) {
    // Layout 1 puts the thumbnail above the fields, layout 2 puts the fields above the thumbnail,
    // and any other value puts the thumbnail on the left with the fields on the right, as traced
    // in the branches below.
    int layoutType = printSetAdvanced.getFieldToThumbnailAlignment();
    int DPI = printSetAdvanced.getThumbnailResolution();

    // If either frame is drawn, the image area is inset by the stroke width on each side so the
    // frame does not cover the image.
    boolean drawFrame = printSetAdvanced.drawThumbnailFrame() || printSetAdvanced.drawRecordFrame();

    // A 0.7 pt stroke is used for both frames; its width also sets the image inset when a frame is
    // drawn.
    BasicStroke defaultStroke = new BasicStroke(0.7f, BasicStroke.CAP_ROUND,
            BasicStroke.JOIN_MITER, 10.0f);

    double imageOffsetX = 0;
    double imageOffsetY = 0;
    double textContentOffsetX = 0;
    double textContentOffsetY = 0;
    double textContentWidth = 0;
    double textContentHeight = 0;
    double textAreaX = 0;
    double textAreaY = 0;
    double textAreaWidth = 0;
    double textAreaHeight = 0;
    // The thumbnail starts as a square with the cell's shorter side, for example 200 in a 200 by
    // 300 cell.
    double maximumAvailableImageSizeIncludingBorder = (width > height ? height : width);
    double fieldsToBorderDistance = convertToPoint(printSetAdvanced.getFieldsMarginToFrame());
    double thumbnailMarginToFields = convertToPoint(printSetAdvanced.getThumbnailMarginToFields());

    // the height all configured fields need; for thumbnails above or below the fields
    // the thumbnail is shrunk until this height fits
    double wantedTextHeight = getWantedTextHeight(graphics, item);

    // Layout 1: the square sits at the top, centered horizontally, with the field area below it.
    // The square shrinks until the fields fit. Example: height 300, square 200, 2 pt border
    // distance and 4 pt thumbnail margin leave 300 - 200 - 4 - 4 = 92; if 120 is wanted, the
    // square shrinks by 28 to 172, which leaves exactly 120.
    if (layoutType == 1) {

      boolean foundSolution = false;

      while (!foundSolution) {
        imageOffsetX = x + (width - maximumAvailableImageSizeIncludingBorder) / 2.0;
        imageOffsetY = y;

        textAreaX = x;
        textAreaY = imageOffsetY + maximumAvailableImageSizeIncludingBorder;

        textContentOffsetX = textAreaX + fieldsToBorderDistance;
        textContentOffsetY = textAreaY + fieldsToBorderDistance + thumbnailMarginToFields;

        textAreaWidth = width;
        textAreaHeight = height - (textAreaY - imageOffsetY);

        textContentWidth = width - 2 * fieldsToBorderDistance;
        textContentHeight = height
                - (textAreaY - imageOffsetY)
                - 2 * fieldsToBorderDistance
                - thumbnailMarginToFields;

        foundSolution = textContentHeight >= wantedTextHeight;

        if (!foundSolution) {
          // Each pass shrinks the square by the shortfall, and by at least 0.1, so the loop always
          // makes progress toward a fit.
          double additionalTextSpaceNeeded = Math.max(0.1, wantedTextHeight
                  - (textContentHeight < 0 ? 0 : textContentHeight));
          maximumAvailableImageSizeIncludingBorder -= additionalTextSpaceNeeded;
        }
      }

    } else if (layoutType == 2) {

      // Layout 2: the square is bottom-aligned and centered horizontally, the fields fill the
      // space above it, and the square shrinks the same way until they fit.
      boolean foundSolution = false;

      while (!foundSolution) {
        imageOffsetX = x + (width - maximumAvailableImageSizeIncludingBorder) / 2.0;
        imageOffsetY = y + (height - maximumAvailableImageSizeIncludingBorder);

        textAreaX = x;
        textAreaY = y;

        textContentOffsetX = textAreaX + fieldsToBorderDistance;
        textContentOffsetY = textAreaY + fieldsToBorderDistance;

        textAreaWidth = width;
        textAreaHeight = imageOffsetY - textAreaY;

        textContentWidth = width - 2 * fieldsToBorderDistance;
        textContentHeight = imageOffsetY - textAreaY - 2 * fieldsToBorderDistance - thumbnailMarginToFields;

        foundSolution = textContentHeight >= wantedTextHeight;

        if (!foundSolution) {
          double additionalTextSpaceNeeded = Math.max(0.1, wantedTextHeight
                  - (textContentHeight < 0 ? 0 : textContentHeight));
          maximumAvailableImageSizeIncludingBorder -= additionalTextSpaceNeeded;
        }
      }

    } else {
      // Other layouts: the square is on the left, centered vertically, with the fields in the
      // remaining width. Its size is not reduced for the text, so fields that do not fit are cut
      // off by the clip later.
      imageOffsetX = x;
      imageOffsetY = y + (height - maximumAvailableImageSizeIncludingBorder) / 2.0;

      textAreaX = imageOffsetX + maximumAvailableImageSizeIncludingBorder;
      textAreaY = imageOffsetY;

      textContentOffsetX = textAreaX + fieldsToBorderDistance + thumbnailMarginToFields;
      textContentOffsetY = textAreaY + fieldsToBorderDistance;

      textAreaWidth = width - maximumAvailableImageSizeIncludingBorder;
      textAreaHeight = height;

      textContentWidth = textAreaWidth - 2 * fieldsToBorderDistance - thumbnailMarginToFields;
      textContentHeight = height - 2 * fieldsToBorderDistance;
    }

    graphics.setStroke(defaultStroke);

    Color fieldBGColor = new Color(printSetAdvanced.getFieldBackgroundColor());
    graphics.setColor(fieldBGColor);
    // Field and thumbnail backgrounds are filled before the frames are drawn, so the frames stay
    // visible on top.
    graphics.fill(new java.awt.geom.Rectangle2D.Double(textAreaX, textAreaY, textAreaWidth, textAreaHeight));

    int thumbnailBackgroundColor = printSetAdvanced.getThumbnailBackgroundColor();
    Color thumbBG = new Color(thumbnailBackgroundColor);
    graphics.setColor(thumbBG);
    graphics.fill(new Rectangle2D.Double(imageOffsetX, imageOffsetY, maximumAvailableImageSizeIncludingBorder, maximumAvailableImageSizeIncludingBorder));

    graphics.setColor(Color.black);
    // Both frames are drawn in black with the default stroke.
    if (printSetAdvanced.drawRecordFrame()) {
      graphics.draw(new java.awt.geom.Rectangle2D.Double(x, y, width, height));
    }

    if (printSetAdvanced.drawThumbnailFrame()) {
      graphics.draw(new Rectangle2D.Double(imageOffsetX, imageOffsetY, maximumAvailableImageSizeIncludingBorder, maximumAvailableImageSizeIncludingBorder));
    }

    // The thumbnail margin is kept between 0 and half the square. The inner image box is the
    // square minus twice that margin, minus twice the stroke width when framed. Example: square
    // 172, a 2 mm margin of 5.67 pt and a frame give 172 - 11.34 - 1.4 = 159.26.
    double thumbnailToBorderDistance = Math.min(maximumAvailableImageSizeIncludingBorder / 2.0,
            Math.max(convertToPoint(printSetAdvanced.getThumbnailMarginToFrame()), 0));
    double maximumAvailableImageSizeWithoutBorder = maximumAvailableImageSizeIncludingBorder
            - 2 * thumbnailToBorderDistance
            - (drawFrame ? defaultStroke.getLineWidth() * 2 : 0);

    Image image = null;
    String catalogName = "";
    int recordID = -1;

    if (item != null) {
      // Catalog name and record ID are kept for the PDF link locator.
      recordID = item.getID();
      final Catalog catalog = item.getItemCollection().getCatalog();
      catalogName = catalog.getName();

      // the thumbnail is rendered with a resolution that depends on the output DPI setting
      long scaledImageSize = (int) Math.round((maximumAvailableImageSizeWithoutBorder / 72) * DPI);

      // Temporary directory used as the target of asset conversions.
      File tmpDirFolder = new File(System.getProperty("java.io.tmpdir"));
      // The thumbnail is always rendered at the pixel size for the output DPI, for example 159.26
      // pt at 300 DPI becomes about 664 pixels. It is used to test for transparency and as the
      // fallback image.
      BufferedImage bufferedImageFromThumbnail = createImageFromThumbnail(item, scaledImageSize);

      // Convert the asset only when printing (not for the preview) and if configured
      if (!isPreview && printSetAdvanced.getImageSource() == 1) {
        File convertedFile = null;
        boolean deleteFile = false;
        String conversionParameters;
        // A transparent thumbnail makes the conversion produce PNG, which keeps the alpha channel.
        // Otherwise JPEG at the print set quality is requested, with transparent areas filled with
        // the thumbnail background color.
        if (isTransparentImage(bufferedImageFromThumbnail)) {
          // instead of black background in case of transparent PNG
          conversionParameters = "FORMAT=PNG RESOLUTION=" + DPI + " UseICM=0 StoreIPTC=0 StoreXMP=0 EnlargeImage=0" + " Scale=" + scaledImageSize;
        } else {
          conversionParameters = "FORMAT=JPEG COLORSPACE=RGB RESOLUTION=" + DPI + " JPEGQuality=" + printSetAdvanced.getJPEGQuality()
                  + " TransparencyBackgroundColor=" + thumbnailBackgroundColor
                  + " UseICM=0 StoreIPTC=0 StoreXMP=0 EnlargeImage=0" + " Scale=" + scaledImageSize;
        }
        try {
          // The pixel converter writes the converted asset into the temporary directory at the
          // output DPI and scale.
          Asset previewAssetOnDisk = item.convertAsset(new Asset(item.getCumulusSession(), tmpDirFolder), GUID.UID_AS_PIXEL_CONVERTER,
                  conversionParameters);

          // When an asset action is configured, the converted file is run through the action
          // manager as well; the intermediate asset is deleted and its result takes its place.
          if (printSetAdvanced.isApplyAssetActionOnThumbnailEnabled()) {

            Asset tmpDirAsset = new Asset(item.getCumulusSession(), tmpDirFolder);

            JPack params = JPack.newRecordPack();
            params.putString(KEY_ACTION_MANAGER_ASSET_REFERENCE,
                    previewAssetOnDisk.getAsPathOrXMLAssetReference());
            params.putString(KEY_ACTION_MANAGER_ASSET_ACTION_NAME,
                    printSetAdvanced.getAppliedAssetAction());
            Asset previewAssetOnDiskAA = item.convertAsset(tmpDirAsset, GUID.UID_ACTION_MANAGER,
                    params.toString());
            previewAssetOnDisk.deleteAsset();
            previewAssetOnDisk = previewAssetOnDiskAA;
          }
          convertedFile = previewAssetOnDisk.getAsFile();
          // deleteFile is set only after conversion has produced a file, and any conversion
          // failure leaves convertedFile null so the thumbnail is used instead.
          deleteFile = true;
        } catch (Exception ignore) {
        }

        if (convertedFile != null) {
          try {
            image = ImageIO.read(convertedFile);
          } catch (IOException e) {
            log.error(e.getMessage(), e);
          }

          // The converted file is deleted after reading; if that fails, it is scheduled for
          // deletion when the JVM exits.
          if (deleteFile && !convertedFile.delete()) {
            convertedFile.deleteOnExit(); // Try to delete later
          }
        }
      }

      // The thumbnail is used when no converted image exists: in preview, when conversion is off,
      // or when it failed.
      if (item != null && image == null) {
        if (printSetAdvanced.isApplyAssetActionOnThumbnailEnabled()) {
          try {
            // With an asset action configured, the thumbnail is written to a temporary PNG,
            // processed by the action manager, and read back. Both temporary files are removed in
            // the finally block.
            File tmpFile = File.createTempFile("prpc", ".png");
            File generatedFile = null;
            try {
              ImageIO.write(bufferedImageFromThumbnail, "PNG", tmpFile);
              Asset tmpDirAsset = new Asset(item.getCumulusSession(), new File(System.getProperty("java.io.tmpdir")));

              JPack params = JPack.newRecordPack();
              params.putString(KEY_ACTION_MANAGER_ASSET_REFERENCE,
                      new Asset(item.getCumulusSession(), tmpFile).getAsPathOrXMLAssetReference());
              params.putString(KEY_ACTION_MANAGER_ASSET_ACTION_NAME,
                      printSetAdvanced.getAppliedAssetAction());
              Asset previewAssetOnDisk = item.convertAsset(tmpDirAsset, GUID.UID_ACTION_MANAGER,
                      params.toString());
              generatedFile = previewAssetOnDisk.getAsFile();

              bufferedImageFromThumbnail = ImageIO.read(generatedFile);
            } finally {
              if (!tmpFile.delete()) {
                tmpFile.deleteOnExit();
              }
              if (generatedFile != null && !generatedFile.delete()) {
                generatedFile.deleteOnExit();
              }
            }
          } catch (IOException e) {
            // An IOException drops the thumbnail, so the cell gets the placeholder rectangle.
            bufferedImageFromThumbnail = null;
          }
        }
        image = bufferedImageFromThumbnail;
      }
    }

    // Default image size to the maximum possible size (e.g. without an image loaded)
    double imageWidth = maximumAvailableImageSizeWithoutBorder;
    // Without an image, the placeholder fills the whole inner box.
    double imageHeight = maximumAvailableImageSizeWithoutBorder;
    double scaleFactor = 1.0;
    boolean scaledImage = false;
    if (image != null) {
      imageWidth = image.getWidth(this);
      imageHeight = image.getHeight(this);
      // Scales by the longer side and only scales down. Example: a 664 pixel wide image in a
      // 159.26 box gets factor 0.24 and is drawn 159.26 wide; an image smaller than the box is
      // drawn at its pixel size in points.
      scaleFactor = (maximumAvailableImageSizeWithoutBorder / (imageWidth > imageHeight ? imageWidth : imageHeight));
      if (scaleFactor <= 1) {
        // do not scale up
        scaledImage = true;
        imageWidth *= scaleFactor;
        imageHeight *= scaleFactor;
      }
    }

    if (image != null) {
      // Rotation based on the thumbnail rotation field of the record
      int rotationID = 0;
      // Rotation applies only outside preview and only when a rotation field exists. The record's
      // enum ID selects the case, and the enum's name is parsed as degrees; any failure leaves no
      // rotation.
      double rotation = 0;
      if (!isPreview && thumbRotationField != null) {
        try {
          rotationID = item.getStringEnumValue(GUID.UID_REC_THUMBNAIL_ROTATION).getID();
          rotation = Double.parseDouble(thumbRotationField.getStringEnumName(rotationID));
        } catch (Exception ignored) {
        }
      }

      // Get left and top position of thumbnail image that will be drawn on the non-rotated page
      double[] pos = getThumbnailLocation(printSetAdvanced.getThumbnailAlignment(), maximumAvailableImageSizeWithoutBorder, imageWidth, imageHeight,
              rotationID, imageOffsetX, imageOffsetY, thumbnailToBorderDistance);
      // Position from the alignment setting, moved in by the stroke width when a frame is drawn.
      double left = pos[0] + (drawFrame ? defaultStroke.getLineWidth() : 0);
      double top = pos[1] + (drawFrame ? defaultStroke.getLineWidth() : 0);

      // translation offsets for rotated images
      double translateX = pos[2];
      // Translation that puts a rotated image back inside its box; it is zero when there is no
      // rotation.
      double translateY = pos[3];

      AffineTransform transform = new AffineTransform(graphics.getTransform());
      AffineTransform aft = new AffineTransform();

      // Rotation and/or down scaling?
      if (rotation != 0) {
        // Move to new (rotated) location
        aft.translate(translateX, translateY);

        // Scale first (if required)
        if (scaledImage) {
          // The transform translates, then scales, then rotates; since AffineTransform
          // concatenates, each image point is rotated first, then scaled, then moved.
          aft.scale(scaleFactor, scaleFactor);
        }
        // Rotate by specified amount
        aft.rotate(Math.toRadians(rotation));

      } else {
        // Only scale image (but don't rotate picture)
        if (scaledImage) {
          aft.scale(scaleFactor, scaleFactor);
        }
      }

      // The page translation is temporary; the saved transform is restored after drawing.
      graphics.translate(left, top);

      // Transparent images are drawn with PDF JPEG conversion turned off, because JPEG has no
      // alpha channel and the transparency would be lost.
      if (isTransparentImage(image)) {
        Object oldValue = clearPDFImageToJPEGConversionState(graphics);
        graphics.drawImage(image, aft, this);
        resetPDFImageToJPEGConversionState(graphics, oldValue);
      } else {
        graphics.drawImage(image, aft, this);
      }

      // Remember the image area for the links in the PDF
      if (!isPreview) {
        // Rotation IDs 1 and 3 swap width and height in the link rectangle; the translate offsets
        // move the recorded corner back to the drawn image's top-left corner.
        if (rotationID == 1) {
          pageImageLocators.add(new PageImageLocator(left - translateX, top + translateY, imageHeight, imageWidth, catalogName, recordID));
        } else if (rotationID == 2) {
          pageImageLocators.add(new PageImageLocator(left - translateX, top - translateY, imageWidth, imageHeight, catalogName, recordID));
        } else if (rotationID == 3) {
          pageImageLocators.add(new PageImageLocator(left + translateX, top - translateY, imageHeight, imageWidth, catalogName, recordID));
        } else {
          pageImageLocators.add(new PageImageLocator(left, top, imageWidth, imageHeight, catalogName, recordID));
        }
      }

      graphics.setTransform(transform);
      // Flushing frees the image's pixel resources once it has been drawn.
      image.flush();
      image = null;
    } else {
      // Get left and top position of thumbnail image that will be drawn on the non-rotated page
      double[] pos = getThumbnailLocation(printSetAdvanced.getThumbnailAlignment(), maximumAvailableImageSizeWithoutBorder, imageWidth, imageHeight, 0,
              imageOffsetX, imageOffsetY, thumbnailToBorderDistance);
      // Placeholder path: no rotation, positioned like a full-size image in the inner box.
      double left = pos[0] + (drawFrame ? defaultStroke.getLineWidth() : 0);
      double top = pos[1] + (drawFrame ? defaultStroke.getLineWidth() : 0);

      double previewWidth = Math.min(maximumAvailableImageSizeWithoutBorder, imageWidth);
      double previewHeight = Math.min(maximumAvailableImageSizeWithoutBorder, imageHeight);

      // The preview shows a dark gray box crossed by both diagonals; print output gets only the
      // box, in the current color, which is black here.
      if (isPreview) {
        graphics.setColor(Color.darkGray);
      }
      graphics.draw(new Rectangle2D.Double(left, top, previewWidth, previewHeight));

      if (isPreview) {
        graphics.draw(new Line2D.Double(left, top, left + previewWidth, top + previewHeight));
        graphics.draw(new Line2D.Double(left, top + previewHeight, left + previewWidth, top));
      }

    }

    // graphics position saved and clipped
    Shape clip = graphics.getClip();
    // Field drawing is clipped to the text content area, truncated to whole units, and the
    // previous clip is restored at the end.
    graphics.clipRect((int) textContentOffsetX, (int) textContentOffsetY, (int) textContentWidth, (int) textContentHeight);

    // at first we need to arrange the fields of the record on the page
    RecordFieldList recordFieldList = printSetAdvanced.getRecordFieldList();
    // Fields are drawn in the configured order; drawing stops at the first field that no longer
    // fits.
    List<RecordField> recordFields = recordFieldList.getRecordFields();

    // first we determine the maximum space we need for the name of the fields (if we print them at all)
    float maxNameWidth = 0;

    // First pass: the widest "name:" among all fields, using a font that can show both the name
    // and the value, so that every value column starts at the same x.
    FontRenderContext frc = graphics.getFontRenderContext();
    if (printSetAdvanced.drawFieldNames()) {

      for (RecordField detail : recordFields) {
        // width for names of fields
        String fieldName = " ";
        // The value is included only to pick a font that can show its glyphs; it does not add to
        // the measured width.
        String fieldValueForFontChange = ""; // used to pick a font that can display the value

        GUID guid = new GUID(detail.getUID());

        if (item != null) {
          FieldDefinition fieldDefinition = fieldDefinitions.get(item.getCatalogID()).get(guid);
          if (fieldDefinition != null) {
            fieldName = fieldDefinition.getName(displayLanguageID);
          }
          fieldValueForFontChange = getFieldValue(item, guid);
        }

        Font font = ComponentHelper.getFontForGlyphs(fieldName + fieldValueForFontChange, createFont(detail));

        // with TextLayout.getAdvance() we receive the exact width of the string
        TextLayout layout = new TextLayout(fieldName + ':', font, frc);
        maxNameWidth = Math.max(maxNameWidth, layout.getAdvance());
      }
    }

    // Baseline tracking: each field adds its ascent, then descent and field spacing, so
    // drawOffsetY moves down field by field.
    double drawOffsetY = textContentOffsetY;

    for (int i = 0; i < recordFields.size(); i++) {

      // field name (if drawing field names)
      RecordField field = recordFields.get(i);
      FontDetail detail = field.getFont();

      // Underline is taken from the style bits here because createFont removes it from the Font
      // style.
      boolean isUnderlined = ((detail.getStyle() & FontDetail.FONT_STYLE_OPTION_UNDERLINE) > 0);

      int lines = 1;
      int currentFieldType = field.getType();
      int currentFieldValueInterpretation = field.getValueInterpretation();
      // Because && binds tighter than ||, string fields, and enum fields with interpretation 7,
      // get the configured line count; every other field draws one line.
      if (currentFieldType == Cumulus.FieldTypeString
              || currentFieldType == Cumulus.FieldTypeEnum
              && currentFieldValueInterpretation == 7) {
        lines = field.getTextNumberOfLines();
      }

      String text = getFieldValue(item, new GUID(field.getUID()));
      Font font = ComponentHelper.getFontForGlyphs(text, createFont(field));

      LineMetrics metrics = font.getLineMetrics(text, frc);

      // A field whose first line would cross the bottom of the text area stops the loop; later
      // fields are not drawn.
      if (drawOffsetY + metrics.getHeight() > textContentOffsetY + textContentHeight) {
        break;
      }

      drawOffsetY += metrics.getAscent();
      float maxLineWidth = (float) textContentWidth;

      graphics.setColor(new Color(detail.getColor()));

      float fieldValueWidth = maxLineWidth;
      float fieldValueLeft = (float) textContentOffsetX;
      if (printSetAdvanced.drawFieldNames()) {
        // width for names of fields
        maxNameWidth = Math.min(maxNameWidth, maxLineWidth);

        String fieldName = " ";
        if (item != null) {
          FieldDefinition fieldDefinition = fieldDefinitions.get(item.getCatalogID()).get(new GUID(field.getUID()));
          if (fieldDefinition != null) {
            // A colon is added only when a definition is found; an unknown field or a null item
            // shows a single space.
            fieldName = fieldDefinition.getName(displayLanguageID) + ':';
          }
        }

        // text resized
        TextLayout nameLayout = resizeText(frc, fieldName, maxNameWidth, font);
        // Names are shortened to the column width and aligned by align(); with alignment setting 1
        // or 2 they are right-aligned within the name column.
        float alignedLeft = align((float) textContentOffsetX, nameLayout.getAdvance(), maxNameWidth, true);

        if (this.drawTextAsImage) {
          nameLayout.draw(graphics, alignedLeft, (float) drawOffsetY);
        } else {
          AttributedString as = new AttributedString(fieldName);
          as.addAttribute(TextAttribute.FONT, font);
          if (isUnderlined) {
            as.addAttribute(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
          }
          graphics.drawString(as.getIterator(), alignedLeft, (float) drawOffsetY);
        }

        // Values start 5 pt after the name column and lose that width from the available space.
        fieldValueWidth = fieldValueWidth - maxNameWidth - 5;
        fieldValueLeft = fieldValueLeft + maxNameWidth + 5;
      }

      int fontSize = field.getFont().getSize();

      if (field.getValueInterpretation() == 8) {
        // color value: draw a color chip

        if (!Str.isEmpty(text) && !" ".equals(text)) {
          // Color fields are parsed as an integer RGB value and drawn as a chip 10 pt narrower
          // than the value column and three quarters of the ascent high. Values that are empty or
          // a single space draw nothing, and unparsable ones are logged.
          try {
            float alignedLeft = align(fieldValueLeft, fieldValueWidth - 10, fieldValueWidth, false);

            int labelLeft = (int) alignedLeft;
            int labelTop = (int) (drawOffsetY - (metrics.getAscent() * 0.75));
            int labelWidth = (int) (fieldValueWidth - 10);
            int labelHeight = (int) (metrics.getAscent() * 0.75);

            // Draw color rectangle
            graphics.setColor(new Color(Integer.parseInt(text)));
            // Darker gray on the top and left edges and lighter gray on the bottom and right give
            // the chip a bevelled edge.
            graphics.fillRect(labelLeft, labelTop, labelWidth, labelHeight);

            graphics.setColor(new Color(80, 80, 80));
            graphics.drawLine(labelLeft, labelTop, labelLeft + labelWidth, labelTop);
            graphics.drawLine(labelLeft, labelTop, labelLeft, labelTop + labelHeight);

            graphics.setColor(new Color(127, 127, 127));
            graphics.drawLine(labelLeft, labelTop + labelHeight, labelLeft + labelWidth, labelTop + labelHeight);
            graphics.drawLine(labelLeft + labelWidth, labelTop, labelLeft + labelWidth, labelTop + labelHeight);

          } catch (NumberFormatException e) {
            log.error(e.getMessage(), e);
          }
        }

      } else if (field.getValueInterpretation() == 9) {
        // rating value: draw stars

        AffineTransform oldTransform = graphics.getTransform();
        // Rating fields draw up to five stars. The icons are first composited onto the field
        // background, so their transparent parts match the cell.
        int numberOfStars = 0;
        ImageIcon starOff = bundleHelper.getImageIconFromBundle("printprocessor.rating.staroff.image");
        ImageIcon starOn = bundleHelper.getImageIconFromBundle("printprocessor.rating.staron.image");

        // Render the star icons onto the field background color
        BufferedImage starOnImage = new BufferedImage(
                starOn.getIconWidth(), starOn.getIconHeight(),
                BufferedImage.TYPE_INT_ARGB);

        Graphics2D gso = starOnImage.createGraphics();
        gso.setColor(fieldBGColor);
        gso.fill(new Rectangle2D.Double(0, 0, starOn.getIconWidth(), starOn.getIconHeight()));
        gso.drawImage(starOn.getImage(), 0, 0, null);
        gso.dispose();

        BufferedImage starOffImage = new BufferedImage(
                starOff.getIconWidth(), starOff.getIconHeight(),
                BufferedImage.TYPE_INT_ARGB);

        Graphics2D graphics2DOffscreen = starOffImage.createGraphics();
        graphics2DOffscreen.setColor(fieldBGColor);
        graphics2DOffscreen.fill(new Rectangle2D.Double(0, 0, starOff.getIconWidth(), starOff.getIconHeight()));
        graphics2DOffscreen.drawImage(starOff.getImage(), 0, 0, null);
        graphics2DOffscreen.dispose();

        int starOnWidth = starOn.getIconWidth();
        int starOnHeight = starOn.getIconHeight();

        try {
          // A value that is not a number leaves the rating at 0, so only empty stars are drawn.
          numberOfStars = Integer.parseInt(text);
        } catch (NumberFormatException ignored) {
        }

        // Stars are scaled so their longer side equals the font size; for example, a 16 pixel icon
        // at size 10 is scaled by 0.625 and becomes 10 wide.
        double starScale = ((double) fontSize / (starOnWidth > starOnHeight ? starOnWidth : starOnHeight));

        starOnWidth = (int) (starOnWidth * starScale);
        starOnHeight = (int) (starOnHeight * starScale);

        // Create align image bounds (assumes 5 stars are used)
        float alignedLeft = align(fieldValueLeft, 5 * starOnWidth, fieldValueWidth, false);
        // Stars are placed so their tops line up with the ascent line of the current baseline.
        AffineTransform starTransform = new AffineTransform();
        starTransform.translate(alignedLeft, drawOffsetY - metrics.getAscent());

        // Draw stars checking we haven't spilled out of associated text area
        Object oldValue = clearPDFImageToJPEGConversionState(graphics);
        // Full stars come first, then empty stars up to five; each star is drawn only while it
        // fits inside the value column.
        for (int j = 0; j < numberOfStars && (starOnWidth * (j + 1) < fieldValueWidth); j++) {
          AffineTransform affineTransformWork = new AffineTransform(starTransform);
          affineTransformWork.translate(starOnWidth * j, 0);
          affineTransformWork.scale(starScale, starScale);
          graphics.drawImage(starOnImage, affineTransformWork, this);
        }
        for (int j = numberOfStars; j < 5 && (starOnWidth * (j + 1) < fieldValueWidth); j++) {
          AffineTransform affineTransformWork = new AffineTransform(starTransform);
          affineTransformWork.translate(starOnWidth * j, 0);
          affineTransformWork.scale(starScale, starScale);
          graphics.drawImage(starOffImage, affineTransformWork, this);
        }
        resetPDFImageToJPEGConversionState(graphics, oldValue);

        graphics.setTransform(oldTransform);

      } else if (!Str.isEmpty(text)) {

        // Other values are wrapped to the value column and limited to the allowed number of lines;
        // each line is then shortened further if it is still too wide.
        List listOfLines = splitStrings(text, fieldValueWidth, font, frc);

        int lineCount = Math.min(listOfLines.size(), lines);
        for (Iterator iterator = listOfLines.iterator(); iterator.hasNext() && lineCount > 0; lineCount--) {
          String textOfLine = (String) iterator.next();

          TextLayout layout = resizeText(frc, textOfLine, fieldValueWidth, font);
          float alignedLeft = align(fieldValueLeft, layout.getAdvance(), fieldValueWidth, false);

          if (this.drawTextAsImage) {
            layout.draw(graphics, alignedLeft, (float) drawOffsetY);
          } else {
            AttributedString as = new AttributedString(textOfLine);
            as.addAttribute(TextAttribute.FONT, font);
            if (isUnderlined) {
              as.addAttribute(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
            }
            graphics.drawString(as.getIterator(), alignedLeft, (float) drawOffsetY);
          }

          // Stops early when another line would cross the bottom of the text area.
          if (drawOffsetY + metrics.getHeight() > textContentOffsetY + textContentHeight) {
            break;
          }

          // The baseline moves down only between lines of the same field; the descent after the
          // last line is added with the field spacing below.
          if (lineCount > 1) {
            drawOffsetY += metrics.getDescent() + metrics.getAscent();
          }
        }
      }
      drawOffsetY += metrics.getDescent() + convertToPoint(printSetAdvanced.getFieldSpacing());
    }

    graphics.setClip(clip);
    // Usage is logged once for each printed record, never for a preview or an empty cell.
    if (item != null && !isPreview) {
      item.logUsage(AssetUsage.PRINT_USING_PRINT_SET, printSet.getName());
    }

  }

  /**
   * Only images implementing Transparency, such as BufferedImage, can count as transparent; every
   * other Image is treated as opaque.
   */
  private boolean isTransparentImage(Image image) {
    return image instanceof Transparency
            && ((Transparency) image).getTransparency() != Transparency.OPAQUE;
  }

  /**
   * Restores only when an earlier value was read. If the cached field belongs to another graphics
   * class, set throws, and the exception is logged as a warning.
   */
  private void resetPDFImageToJPEGConversionState(Graphics2D graphics,
                                                  Object oldValue) {
    Field jpegConversionConfigurationField = getJPEGConfigurationSettingField(graphics);
    try {
      if (jpegConversionConfigurationField != null
              && oldValue != null) {
        jpegConversionConfigurationField.set(graphics, oldValue);
      }
    } catch (Throwable e) {
      // this is not a severe error condition
      log.warn("Cannot restore old jpeg state of PDFGraphics2d instance.", e);
    }
  }

  /**
   * Returns the previous setting for resetPDFImageToJPEGConversionState, or null when the graphics
   * has no such field or reading it fails, in which case nothing was changed.
   */
  private Object clearPDFImageToJPEGConversionState(Graphics2D graphics) {
    // Temporarily disable the JPEG conversion of images in the PDF graphics
    Field jpegConversionConfigurationField = getJPEGConfigurationSettingField(graphics);
    Object oldValue = null;
    try {
      if (jpegConversionConfigurationField != null) {
        oldValue = jpegConversionConfigurationField.get(graphics);
        jpegConversionConfigurationField.set(graphics, Boolean.FALSE);
      }
    } catch (Throwable e) {
      jpegConversionConfigurationField = null;
    }
    return oldValue;
  }

  /**
   * Adds up the height the fields need: one line height plus field spacing per field, plus extra
   * line heights for multi-line fields other than color chips and stars. Example: three fields
   * with line height 12, one of them on two lines, and 1 mm (2.83 pt) spacing give 12 * 4 + 3 *
   * 2.83 = 56.5.
   */
  private double getWantedTextHeight(Graphics2D graphics, Item item) {
    double textContentHeight = 0.0;
    double textContentOffsetY = 0.0;

    RecordFieldList recordFieldList = printSetAdvanced.getRecordFieldList();
    List<RecordField> recordFields = recordFieldList.getRecordFields();

    FontRenderContext frc = graphics.getFontRenderContext();
    for (int i = 0; i < recordFields.size(); i++) {
      RecordField field = recordFields.get(i);
      GUID fieldUID = new GUID(field.getUID());
      // The fixed sample text is extended with string field values, so the chosen font, and with
      // it the metrics, can show the value's glyphs.
      String testText = "testMW";
      if(item != null
              && item.hasValue(fieldUID)
              && field.getType() == Cumulus.FieldTypeString) {
        try {
          testText += item.getStringValue(fieldUID);
        } catch (Exception ignored) {
        }
      }
      Font font = ComponentHelper.getFontForGlyphs(testText, createFont(field));
      LineMetrics metrics = font.getLineMetrics(testText, frc);
      int interpretation = field.getValueInterpretation();
      if (interpretation != 8 && interpretation != 9) {
        int lines = 1;
        int currentFieldType = field.getType();
        int currentFieldValueInterpretation = field.getValueInterpretation();
        if (currentFieldType == Cumulus.FieldTypeString
                || currentFieldType == Cumulus.FieldTypeEnum
                && currentFieldValueInterpretation == 7) {
          lines = field.getTextNumberOfLines();
        }
        // Adds lines - 1 extra line heights; the first line is counted for every field below.
        for (int j = 0; j < lines - 1; j++) {
          textContentOffsetY += metrics.getDescent() + metrics.getAscent();
        }
      }

      textContentOffsetY += metrics.getDescent() + metrics.getAscent() + convertToPoint(printSetAdvanced.getFieldSpacing());
    }

    textContentHeight = textContentOffsetY;
    return textContentHeight;
  }

  /**
   * Synchronized lazy lookup of the graphics class's declared field named convertImagesToJPEG. A
   * found field is cached; a failed lookup leaves the cache null so the next call tries again.
   */
  private synchronized Field getJPEGConfigurationSettingField(
          Graphics2D graphics) {
    if (jpegConversionConfigurationField == null) {
      try {
        Class<? extends Graphics2D> gClass = graphics.getClass();
        jpegConversionConfigurationField = gClass.getDeclaredField("convertImagesToJPEG");
        jpegConversionConfigurationField.setAccessible(true);
      } catch (Throwable ignore) {
        // ignored
      }
    }
    return jpegConversionConfigurationField;
  }

  /**
   * Asks the record's thumbnail pixmap for PNG bytes sized from scaledImageSize and decodes them.
   * Returns null when the record has no thumbnail or any exception occurs; the exception is
   * logged.
   */
  private BufferedImage createImageFromThumbnail(Item item, long scaledImageSize) {
    BufferedImage image = null;
    try {
      if (item.hasValue(GUID.UID_REC_THUMBNAIL)) {
        Pixmap pixmap = item.getPictureValue(GUID.UID_REC_THUMBNAIL);

        byte[] png = pixmap.getAsPNG((int) scaledImageSize, 0);
        try {
          try {
            // try to create a buffered image using the ImageIO
            image = ImageIO.read(new ByteArrayInputStream(png));
            // ImageIO returns null without throwing when no reader accepts the data, and that null
            // is returned; the toolkit fallback below runs only on an IOException.
            png = null;
          } catch (IOException e) {
            // fall back to the AWT toolkit
            image = ComponentHelper.toBufferedImage(Toolkit.getDefaultToolkit().createImage(png));
            png = null;
          }
        } finally {
          png = null;
        }
      }
    } catch (Exception e) {
      log.error(e.getMessage(), e);
    }
    return image;
  }

  /**
   * Returns {left, top, translateX, translateY}. Alignment 0 or an unknown value is top-left; 1
   * and 2 are top center and right; 3, 4 and 5 are middle left, center and right; 6, 7 and 8 are
   * bottom left, center and right. Example: box 160, image 160 by 120, alignment 4 gives left + 0
   * and top + 20.
   */
  private double[] getThumbnailLocation(int thumbnailAlignment,
                                        double imageSize, double imageWidth, double imageHeight, int rotationID,
                                        double thumbnailBackLeft, double thumbnailBackTop, double thumbnailToBorderDistance) {
    // Half the free space on each axis, rounded down, is the unit the alignment cases add once
    // (center) or twice (right or bottom edge).
    double horizontalEmptySpaceAroundThumbnail = Math.floor(Math.max(imageSize - imageWidth, 0) / 2);
    double verticalEmptySpaceAroundThumbnail = Math.floor(Math.max(imageSize - imageHeight, 0) / 2);
    double tmp;

    // Rotation IDs 1 and 3 turn the image on its side, so the free spaces and dimensions swap
    // before alignment.
    boolean rotate = (rotationID == 1) || (rotationID == 3);
    if (rotate) {
      tmp = horizontalEmptySpaceAroundThumbnail;
      horizontalEmptySpaceAroundThumbnail = verticalEmptySpaceAroundThumbnail;
      verticalEmptySpaceAroundThumbnail = tmp;

      tmp = imageHeight;
      imageHeight = imageWidth;
      imageWidth = tmp;
    }

    double left = thumbnailBackLeft + thumbnailToBorderDistance;
    double top = thumbnailBackTop + thumbnailToBorderDistance;

    double translateX = 0;
    double translateY = 0;

    switch (thumbnailAlignment) {
      case 1:
        left += horizontalEmptySpaceAroundThumbnail;
        break;
      case 2:
        left += 2 * horizontalEmptySpaceAroundThumbnail;
        break;
      case 3:
        top += verticalEmptySpaceAroundThumbnail;
        break;
      case 4:
        left += horizontalEmptySpaceAroundThumbnail;
        top += verticalEmptySpaceAroundThumbnail;
        break;
      case 5:
        left += 2 * horizontalEmptySpaceAroundThumbnail;
        top += verticalEmptySpaceAroundThumbnail;
        break;
      case 6:
        top += 2 * verticalEmptySpaceAroundThumbnail;
        break;
      case 7:
        left += horizontalEmptySpaceAroundThumbnail;
        top += 2 * verticalEmptySpaceAroundThumbnail;
        break;
      case 8:
        left += 2 * horizontalEmptySpaceAroundThumbnail;
        top += 2 * verticalEmptySpaceAroundThumbnail;
        break;
      default:
        // do nothing
        break;
    }

    double halfImageWidth = imageWidth / 2;
    double halfImageHeight = imageHeight / 2;

    // For rotated images the corner is moved by half the image size and the same halves are
    // returned as translation, which drawRecord applies before rotating.
    switch (rotationID) {
      case 1:
        left += halfImageWidth;
        top -= halfImageHeight;
        translateX = halfImageWidth;
        translateY = halfImageHeight;
        break;
      case 2:
        left += halfImageWidth;
        top += halfImageHeight;
        translateX = halfImageWidth;
        translateY = halfImageHeight;
        break;
      case 3:
        left -= halfImageWidth;
        top += halfImageHeight;
        translateX = halfImageWidth;
        translateY = halfImageHeight;
        break;
      default:
        // do nothing
        break;
    }

    return new double[]{left, top, translateX, translateY};
  }

  /**
   * The underline bit is removed before building the Font and is drawn through
   * TextAttribute.UNDERLINE instead.
   */
  private Font createFont(RecordField field) {
    FontDetail detail = field.getFont();

    // the underline flag is not a Font style
    int style = detail.getStyle();
    if ((detail.getStyle() & FontDetail.FONT_STYLE_OPTION_UNDERLINE) > 0) {
      style &= ~FontDetail.FONT_STYLE_OPTION_UNDERLINE;
    }

    return new Font(detail.getName(), style, detail.getSize());
  }

  /**
   * Alignment setting 2 right-aligns every text. Setting 1 right-aligns field names and centers
   * values only when names are not drawn. Anything else keeps left alignment. Example: left 10,
   * text 40, width 100 gives 70 right-aligned and 40 centered.
   */
  private float align(float left, float textWidth, float maxWidth, boolean isFieldName) {
    float ret = left;
    switch (printSetAdvanced.getFieldAlignment()) {
      case 2:
        ret = left + (maxWidth - textWidth);
        break;
      case 1:
        if (isFieldName) {
          ret = left + (maxWidth - textWidth);
        } else { // this field is a field value field
          if (!printSetAdvanced.drawFieldNames()) {
            ret = (float) (left + ((maxWidth - textWidth) / 2.0));
          }
        }
        break;
      default:
        break;
    }
    return ret;
  }

  /**
   * Shortens the text from the end, one character at a time, until its advance fits the width or
   * no characters are left; text that already fits is returned unchanged.
   */
  private TextLayout resizeText(FontRenderContext frc, String text, double width, Font font) {
    TextLayout layout = new TextLayout(text, font, frc);
    int length = text.length();
    while (layout.getAdvance() > width && length > 0) {
      text = text.substring(0, length--);
      layout = new TextLayout(text, font, frc);
    }
    return layout;
  }

  /**
   * A convenience method to break strings into lines of individual strings.
   *
   * @param txt   The string to be broken
   * @param width The maximum width of a line
   * @param font  The font of the text
   * @param frc   A font renderer context
   * @return A list with all the lines
   */
  protected List<String> splitStrings(String txt, double width, Font font, FontRenderContext frc) {

    // A zero or negative width gives no lines at all, so nothing is drawn for that value.
    if (width <= 0) {
      return Collections.emptyList();
    }

    // Leading and trailing whitespace is removed before wrapping, and all indices below refer to
    // the trimmed text.
    txt = txt.trim();

    StringBuilder sb = new StringBuilder(txt);

    int start = 0;
    int stop = 0;

    double lengthToCheck;

    // number of line breaks inserted into sb so far
    int offset = 0;
    // Line breaks are inserted into sb while txt stays unchanged, so offset counts the inserted
    // characters and txt index stop maps to sb index stop + offset.
    int txtLength = txt.length();

    // Each outer pass grows the run from start until it reaches the width, then goes back to the
    // last space to choose a break.
    while (stop < txtLength) {
      String currentText = txt.substring(start, stop).trim();
      lengthToCheck = Str.isEmpty(currentText) ? 0 : new TextLayout(currentText, font, frc).getAdvance();
      while (lengthToCheck < width) {

        // An existing newline restarts the measured run on the following line; the newline itself
        // stays in sb and splits the result there.
        if (txt.charAt(stop) == '\n') {
          stop++;
          start = stop;
        } else {
          stop++;
        }

        // Close to the end of the text the remainder becomes the last line without a further
        // break.
        if (stop >= txtLength - 1) {
          break;
        }

        currentText = txt.substring(start, stop).trim();
        lengthToCheck = Str.isEmpty(currentText) ? 0 : new TextLayout(currentText, font, frc).getAdvance();
      }

      if (stop < txtLength && txt.charAt(stop) == ' ') {
        stop--;
      }

      if (stop >= txtLength - 1) {
        break;
      }

      int hold = stop;
      // Goes back to the nearest space after start; if none is found (one long word), the break
      // falls at the overflow point instead.
      while (txt.charAt(stop) != ' ' && start != stop) {
        stop--;
      }

      if (start == stop) {
        stop = hold;
      }
      // A space at the break is replaced by a newline, and otherwise a newline is inserted, which
      // shifts all later sb indices by one.
      if (sb.charAt(stop + offset) == ' ') {
        sb.setCharAt(stop + offset, '\n');
      } else {
        sb.insert(stop + offset, '\n');
        offset++;
      }
      stop++;
      start = stop;
    }

    // The trailing newline makes the final loop also collect the last line.
    sb.append('\n');

    List<String> result = new ArrayList<String>();
    start = 0;
    for (int i = 0; i < sb.length(); i++) {
      if (sb.charAt(i) == '\n') {
        char[] chars = new char[i - start];
        sb.getChars(start, i, chars, 0);
        // Each collected segment begins at the previous newline, which trim removes; empty lines
        // are dropped from the result.
        start = i;

        String foundLine = new String(chars).trim();
        if (!Str.isEmpty(foundLine)) {
          result.add(foundLine);
        }
      }
    }
    return result;
  }

  /**
   * Formats the field with the format and display locales. An empty value or any exception gives a
   * single space, so callers never get an empty string; drawRecord treats a single space as no
   * color value.
   */
  private String getFieldValue(Item item, GUID guid) {
    String value = " ";

    try {
      FieldValueHelper fv = new FieldValueHelper(item, guid, this.formatLocale, this.displayLocale);
      value = fv.getValue();

      if (value.length() == 0) {
        value = " ";
      }
    } catch (Exception ignored) {
    }

    return value;
  }

  /**
   * Set this to {@code true} when you want to print using the preview thumbnails
   * instead of the archive versions.
   *
   * @param selected The flag to be set
   */
  public void setUsePreviewThumbnails(boolean selected) {
    // Affects only previews: page count follows the real record count, and real items are fetched
    // and drawn.
    usePreviewThumbnails = selected;
  }


  /*******************************************************************************************************************
   *
   * It converts the given value in millimeters into postscript points.
   *
   * @param mm a <code>double</code> value.
   * @return the equivalent value in points.
   *
   ******************************************************************************************************************/
  public static double convertToPoint(double mm) {
    // Millimeters to centimeters to inches to points, at 72 points per inch; for example 25.4 mm
    // gives 72 pt.
    double inch;
    double point;
  
    inch  = (mm / 10D) / 2.54D;
    point = inch * 72D;
  
    return point;
  }

  /**
   * The special CustomEditorKit.
   * This editor wraps the styled text at the printable page width,
   * so the text is displayed completely when printed.
   */
  public static class CustomEditorKit extends StyledEditorKit {
    /**
     * Attribute name removed from the kit's input attributes, so text inserted at the caret does
     * not carry it over from neighbouring text.
     */
    public static final String LINE_BREAK_ATTRIBUTE_NAME = "line_break_attribute";

    private PrintSet printSet;

    /**
     * Creates a new {@link CustomEditorKit} with the given {@link PrintSet}
     * to calculate the wrapping.
     *
     * @param printSet The printset
     */
    public CustomEditorKit(PrintSet printSet) {
      this.printSet = printSet;
    }

    /**
     * Returns the custom view factory.
     *
     * @return custom view factory
     */
    @Override
    public ViewFactory getViewFactory() {
      // A new factory is returned on each call; it maps document elements to the views used for
      // header and footer panes.
      return new CustomViewFactory();
    }

    /**
     * Returns the input attribute set.
     *
     * @return input attribute set
     */
    @Override
    public MutableAttributeSet getInputAttributes() {
      MutableAttributeSet mutableAttributeSet = super.getInputAttributes();
      mutableAttributeSet.removeAttribute(LINE_BREAK_ATTRIBUTE_NAME);
      return mutableAttributeSet;
    }

    /**
     * The custom view factory.
     */
    class CustomViewFactory implements ViewFactory {

      /**
       * Returns the custom view.
       *
       * @param elem specifies the element to be represented visually.
       * @return custom view
       */
      @Override
      public View create(Element elem) {
        // Content and unknown elements become labels, paragraphs wrap at the page width, sections
        // stack vertically, components get component views, and icons get CustomIconView.
        String kind = elem.getName();
        if (kind != null) {
          if (kind.equals("content")) {
            return new LabelView(elem);
          }
          else if (kind.equals("paragraph")) {
            return new WrapAtPageWidthParagraphView(elem);
          }
          else if (kind.equals("section")) {
            return new BoxView(elem, View.Y_AXIS);
          }
          else if (kind.equals(StyleConstants.ComponentElementName)) {
            return new ComponentView(elem);
          }
          else if (kind.equals(StyleConstants.IconElementName)) {
            return new CustomIconView(elem);
          }
        }

        // default to text display
        return new LabelView(elem);
      }

      /**
       * The custom paragraph view.
       */
      public class WrapAtPageWidthParagraphView extends ParagraphView {

        public WrapAtPageWidthParagraphView(Element elem) {
          super(elem);
        }

        @Override
        public void layout(int width, int height) {
          // wrap at the printable page width instead of the given width

          double usableWidthInMM = printSet.getPageWidth() - printSet.getPageMarginLeft() - printSet.getPageMarginRight();
          double availablePixelSpace = (usableWidthInMM / 10.0) * 72.0 / 2.54;

            super.layout((int)availablePixelSpace, height);
        }

        @Override
        public float getMinimumSpan(int axis) {
          // The minimum span is the preferred span, so a container cannot squeeze the paragraph
          // below its laid-out size.
          return super.getPreferredSpan(axis);
        }
      }

      /**
       * Custom icon view - needed for correct text alignment next to image.
       */
      class CustomIconView extends IconView {
        private SpecialImageIcon specialImageIcon;

        /**
         * Keeps the icon when the element carries one; deserializeDocument stores SpecialImageIcon
         * instances under that attribute.
         */
        public CustomIconView(Element elem) {
          super(elem);
          AttributeSet attributeSet = elem.getAttributes();
          if (attributeSet.isDefined(StyleConstants.IconAttribute)) {
            specialImageIcon = (SpecialImageIcon) attributeSet.getAttribute(StyleConstants.IconAttribute);
          }
        }


        @Override
        public float getAlignment(int axis) {
          switch (axis) {
            // Set the vertical alignment
            case View.Y_AXIS:
              // the values are not MM or points but 0 to 100 (%)
              return specialImageIcon != null ? specialImageIcon.getAlignment() / 100f : 0.5f;
            // The stored alignment is a percentage from 0 at the top to 100 at the bottom, so 30
            // becomes 0.3; without an icon the view centers at 0.5. The horizontal axis keeps the
            // default.
            default:
              return super.getAlignment(axis);
          }
        }
      }
    }
  }

  /**
   * It is a type of {@link Icon} which has an additional positional {@code alignment}.
   *
   */
  public static class SpecialImageIcon implements Icon {
    /**
     * Resolution assumed when the image metadata gives none; at 72 DPI the image is drawn at one
     * point per pixel.
     */
    private static final int DPI_DEFAULT = 72;
    /**
     * just the original data bytes used with {@link #SpecialImageIcon(byte[], int)} or read from the file with {@link #SpecialImageIcon(java.io.File)}
     */
    private byte[] coreData;

    /**
     * Decoded image, drawn by paintIcon and used for the icon size; the original bytes are kept
     * separately in coreData.
     */
    private BufferedImage image;
    // vertical alignment in percent: 0 -> top, 100 -> bottom
    private int alignment = 50;
    /**
     * Resolution read from the image metadata; paintIcon and the icon size scale by 72 divided by
     * this value.
     */
    private int dpi = DPI_DEFAULT;

    /**
     * Creates an icon from the given image file.
     *
     * @param file the image file
     * @throws IOException - if the image can not be opened.
     * @throws InvalidArgumentException - if the file is not a readable image.
     */
    public SpecialImageIcon(File file) throws IOException, InvalidArgumentException {
      // Reads the whole file into memory first, so the same bytes can be decoded and searched for
      // resolution metadata. A file that ImageIO cannot decode raises InvalidArgumentException,
      // and coreData stays unset.
      ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
      BufferedInputStream fileInputStream = new BufferedInputStream(new FileInputStream(file));
      try {
        StreamCopier.copy(fileInputStream, byteArrayOutputStream);
        fileInputStream.close();
        byte[] coreDataTemp = byteArrayOutputStream.toByteArray();
        image = ImageIO.read(new ByteArrayInputStream(coreDataTemp));
        if (image == null) {
          throw new InvalidArgumentException("Invalid file type " + file.getAbsolutePath());
        }
        coreData = coreDataTemp;
        dpi = readDPIFromImage(coreDataTemp);
      } finally {
        fileInputStream.close();
      }
    }

    /**
     * Creates and initializes the icon from image data; used when reading header and footer documents.
     */
    public SpecialImageIcon(byte[] coreData, int alignment) throws IOException {
      // The caller's array is stored as is; the image is decoded from it, and its resolution is
      // read from the same bytes.
      this.coreData = coreData;
      this.alignment = alignment;
      image = ImageIO.read(new ByteArrayInputStream(coreData));

      dpi = readDPIFromImage(coreData);
    }

    /**
     * The image I/O standard metadata gives pixel size in millimeters per pixel, so 25.4 divided
     * by it is dots per inch; for example 0.0847 mm gives 299.9, which rounds to 300. A missing
     * node or a value that is not a number gives -1.
     */
    private int getDPIFromNode(IIOMetadataNode dimNode, String nodeName) {
      NodeList nodes = dimNode.getElementsByTagName(nodeName);
      if (nodes.getLength() > 0) {
        IIOMetadataNode dpcWidth = (IIOMetadataNode) nodes.item(0);
        try {
          double dpc = Double.parseDouble(dpcWidth.getAttribute("value"));
          // the pixel size is given in millimeters; 25.4 mm in one inch
          double dpiFound = (25.4 / dpc);
          return (int) Math.rint(dpiFound);
        } catch (NumberFormatException ignored) {
        }
      }
      return -1;
    }

    /**
     * Only the first image reader found is used: when it reports no resolution, dpi becomes 72
     * inside the loop, which ends the loop.
     */
    private int readDPIFromImage(byte[] coreDataTemp) throws IOException {
      int dpi = -1;
      ImageInputStream iis = ImageIO.createImageInputStream(new ByteArrayInputStream(coreDataTemp));
      try {
        for (Iterator it = ImageIO.getImageReaders(iis); it.hasNext() && dpi == -1;) {
          ImageReader reader = (ImageReader) it.next();
          try {
            reader.setInput(iis);
            dpi = getDPI(reader.getImageMetadata(0));
          } finally {
            reader.dispose();
          }
          if (dpi == -1) {
            // we use 72 instead if no resolution is given
            dpi = DPI_DEFAULT;
          }
        }
      } finally {
        if (iis != null) {
          iis.close();
        }
      }
      if (dpi == -1) {
        dpi = DPI_DEFAULT;
      }
      return dpi;
    }

    /**
     * Goes through the metadata formats in order until one gives a resolution. Within a format,
     * each top-level child is searched for a Dimension node, with the horizontal pixel size tried
     * before the vertical one.
     */
    private int getDPI(IIOMetadata meta) throws IOException {
      int dpi = -1;
      String[] formatNames = meta.getMetadataFormatNames();
      for (int i = 0; dpi == -1 && i < formatNames.length;) {
        IIOMetadataNode node = (IIOMetadataNode) meta.getAsTree(formatNames[i++]);
        for (node = (IIOMetadataNode) node.getFirstChild(); node != null; node = (IIOMetadataNode) node.getNextSibling()) {
          // look for the dimension information in all child nodes
          NodeList dimensionNodes = node.getElementsByTagName("Dimension");
          if (dimensionNodes.getLength() > 0) {
            IIOMetadataNode dimNode = (IIOMetadataNode) dimensionNodes.item(0);
            dpi = getDPIFromNode(dimNode, "HorizontalPixelSize");
            if (dpi == -1) {
              dpi = getDPIFromNode(dimNode, "VerticalPixelSize");
            }
          }
        }
      }
      return dpi;
    }

    /**
     * Returns the original image data.
     *
     * @return core data
     */
    public byte[] getCoreData() {
      // Returns the stored array itself, which holds the bytes the icon was built from.
      return coreData;
    }

    /**
     * Paints the image scaled according to its resolution.
     *
     * @param c The component to paint on
     * @param g The graphics context to draw upon
     * @param x X position on screen
     * @param y Y position on screen
     */
    @Override
    public void paintIcon(java.awt.Component c, java.awt.Graphics g, int x, int y) {
      // Draws on a copy of the graphics with quality hints and disposes it, so the caller's
      // graphics are left unchanged.
      Graphics2D graphics2D = (Graphics2D) g.create();
      graphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      graphics2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
      graphics2D.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
      graphics2D.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
      graphics2D.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);

      AffineTransform affineTransform = new AffineTransform();
      affineTransform.translate(x, y);
      // Example: a 1000 pixel wide image at 300 DPI is scaled by 0.24 and drawn 240 units wide,
      // the same size reported by getIconWidth.
      double scale = getDPIScale();
      affineTransform.scale(scale, scale);
      graphics2D.drawImage(image, affineTransform, null);
      graphics2D.dispose();
    }

    /**
     * Returns the factor to scale from the real DPI to the Java default DPI.
     * This is for correct scaling in the text pane.
     *
     * @return The DPI factor
     */
    private double getDPIScale() {
      return 72.0 / dpi;
    }

    @Override
    public int getIconWidth() {
      // Width in points at the image's resolution, rounded up so the text view reserves the full
      // drawn size.
      return (int) Math.ceil(image.getWidth() * getDPIScale());
    }

    @Override
    public int getIconHeight() {
      return (int) Math.ceil(image.getHeight() * getDPIScale());
    }

    public int getAlignment() {
      return alignment;
    }

    /**
     * Steps the alignment down by 10 and wraps to 100 once it reaches 0; from 50 it goes 40, 30,
     * 20, 10, 0, 100, 90.
     */
    public void nextAlignment() {
      if (alignment > 0) {
        alignment -= 10;
      } else {
        alignment = 100;
      }
    }
  }
}
