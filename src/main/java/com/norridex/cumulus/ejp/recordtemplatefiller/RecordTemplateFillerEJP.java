/*
 * Applies a chosen metadata template to the selected records, reached through menu command 2002 in
 * the menu bar and in context menus. initialize must run first, because it stores the Application
 * that the handler reads later. On each action the handler copies the last focused record pane's
 * selection into a work collection and lists the templates offered for it, sorted by display name.
 * The user picks one in a list dialog whose extra button opens the preferences and then reloads
 * the list. A template engine then processes every item of the collection inside a progress
 * splash.
 */
package com.norridex.cumulus.ejp.recordtemplatefiller;

import com.norridex.common.utils.generic.CumulusUtils;
import com.norridex.common.utils.generic.PackConverter;
import com.norridex.common.utils.helper.PermissionHelper;
import com.norridex.common.utils.log.Logging;
import com.norridex.common.utils.metadatatemplates.MetadataTemplateEngine;
import com.norridex.common.utils.metadatatemplates.MetadataTemplateManager;
import com.norridex.common.utils.ui.swing.dialogs.listchooser.ListChooser;
import com.norridex.common.utils.ui.swing.dialogs.splashs.SmartProgressSplash;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.ejp.AbstractEJP;
import com.norridex.cumulus.ejp.EJPContext;
import com.norridex.cumulus.ejp.EJPManager;
import com.norridex.cumulus.ejp.recordtemplatefiller.utils.TemplateListCellRenderer;
import com.norridex.cumulus.prefs.MetadataTemplate;
import com.norridex.cumulus.ui.Application;
import com.norridex.cumulus.ui.CollectionWindow;
import com.norridex.cumulus.ui.MenuItem;
import com.norridex.cumulus.ui.MultiItemPane;
import com.norridex.cumulus.ui.event.ActionHandler;
import com.norridex.cumulus.ui.events.ContextMenuEventObject;
import com.norridex.cumulus.ui.events.ContextMenuListener;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.LanguageManager;
import com.norridex.cumulus.utils.Str;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * Plug-in entry class; its only state is the Application captured during initialize.
 */
public class RecordTemplateFillerEJP extends AbstractEJP
{
    /**
     * Supplies every dialog title, label and error text of this plug-in, resolved through this
     * class's class loader; the anonymous callbacks below reach it too.
     */
    private static final BundleHelper bundleHelper = BundleHelper.getInstance(RecordTemplateFillerEJP.class.getClassLoader());

    private static final Logger log = Logging.getLogger(RecordTemplateFillerEJP.class);

    /**
     * Stays null until initialize runs, and the handler dereferences it, so no action may be
     * handled before initialization.
     */
    private Application application = null;

    /**
     * Identifier that getID returns.
     */
    public static final String EJP_ID = "com.norridex.cumulus.ejp.recordtemplatefiller";

    public String getID()
    {
        return RecordTemplateFillerEJP.EJP_ID;
    }

    public String getName()
    {
        return "Record Template Filler";
    }

    public void initialize(EJPContext ejpContext)
    {
        // The base class is initialized before any hooks are installed.
        super.initialize(ejpContext);
        this.application = Application.getInstance();
        PermissionHelper permissionHelper = PermissionHelper.getInstance();
        // If the menu bar has no such item, nothing is wired there and only context menus get the
        // handler.
        MenuItem item = application.getMenuBar().findMenuItem(2002);
        if (item != null)
        {
            item.setActionHandler(new FillerActionHandler());
            // Ties the item to the permission helper under the "$ModifyItem" key with the
            // SomeSelection mode.
            permissionHelper.registerMenuItem(item, "$ModifyItem",
                    PermissionHelper.SelectionMode.SomeSelection);
        }
        // Each newly created context menu that holds item 2002 gets its own handler, since the
        // hookup above only touches the menu bar's item.
        this.application.addContextMenuListener(new ContextMenuListener<Application>()
        {
            public void contextMenuCreated(ContextMenuEventObject<Application> eventObject)
            {
                MenuItem menuItem = eventObject.getMenu().findMenuItem(2002);
                if (menuItem != null)
                {
                    menuItem.setActionHandler(new FillerActionHandler());
                }
            }

            // Nothing was registered per menu, so deletion needs no cleanup.
            public void contextMenuDeleted(ContextMenuEventObject<Application> eventObject)
            {
            }
        });
    }

    /**
     * Inner (non-static) class so it can read the application field; a fresh instance is made for
     * each hooked menu item.
     */
    private class FillerActionHandler implements ActionHandler
    {
        public void handleAction(ActionEvent event)
        {
            // With no current collection window the action does nothing.
            CollectionWindow collectionWindow = application.getCurrentCollectionWindow();
            if (collectionWindow != null)
            {
                MultiItemPane itemPane = (MultiItemPane) collectionWindow.getPane(collectionWindow
                        .getLastFocusedRecordItemPaneID());
                // An empty selection ends the action silently, without any message.
                if (itemPane.getSelectedItemCount() > 0)
                {
                    // Both the template lookup and the fill loop run on this work collection
                    // rather than on the pane itself.
                    final MultiItemCollection multiItemCollection = CumulusUtils
                            .createWorkMultiItemCollection(itemPane);
                    CumulusSession session = multiItemCollection.getCumulusSession();
                    final MetadataTemplateManager templateManager = new MetadataTemplateManager(session);

                    // Becomes the progress maximum; the worker calls next once per item, so the
                    // bar ends exactly at this count.
                    int selCount = multiItemCollection.getItemCount();
                    // try to find templates
                    final int languageID = LanguageManager.getInstance().getCumulusLanguageID();
                    // The set is ordered by display name in the current Cumulus language;
                    // templates the comparator ranks as equal collapse into a single entry.
                    SortedSet<MetadataTemplate> sortedTemplates = new TreeSet<MetadataTemplate>(
                            new MetadataTemplateManager.MetadataTemplateDisplayNameComparator(languageID));
                    sortedTemplates.addAll(templateManager.getTemplates(multiItemCollection));
                    // No template for the selection shows a message and stops here.
                    if (sortedTemplates.isEmpty())
                    {
                        JOptionPane
                                .showMessageDialog(
                                        null,
                                        bundleHelper
                                                .getStringFromBundle("error.notemplatetoloadfound.label"));
                    }
                    else
                    {
                        // The chooser takes a List, so the sorted set is copied in its display
                        // order.
                        final List<MetadataTemplate> sortedList = new ArrayList<MetadataTemplate>(sortedTemplates); 
                        ListChooser<MetadataTemplate> listChooser = new ListChooser<MetadataTemplate>(
                                (Frame) null,
                                bundleHelper.getStringFromBundle("autofill.selecttemplatedialog.title.label"),
                                bundleHelper.getStringFromBundle("autofill.selecttemplatedialog.border.label"),
                                bundleHelper.getStringFromBundle("autofill.selecttemplatedialog.ok.label"),
                                bundleHelper.getStringFromBundle("autofill.selecttemplatedialog.cancel.label"),
                                sortedList,
                                0,
                                new TemplateListCellRenderer(templateManager), new ListChooser.Callback<MetadataTemplate>()
                                {
                                    // Label of the chooser's extra button, whose action is
                                    // actionPerformed below.
                                    public String getName()
                                    {
                                        return bundleHelper
                                                .getStringFromBundle("autofill.selecttemplatedialog.customize.label");
                                    }

                                    // Builds a record pack with Comd set to 1 and Parm set to a
                                    // list pack. For a selected template with ID "T1" the list is
                                    // ["METADATA_TEMPLATES", "T1"]; with no selection, or an empty
                                    // ID, it is only ["METADATA_TEMPLATES"]. The pack is then sent
                                    // to the preferences plug-in as a string.
                                    public void actionPerformed(ActionEvent event,
                                            ListChooser<MetadataTemplate> listChooser)
                                    {
                                        // Four-character pack keys built by JPack.
                                        final int KEY_COMMAND = JPack.buildKey("Comd");
                                        final int KEY_PARAM = JPack.buildKey("Parm");

                                        final JPack message = JPack.newRecordPack();
                                        message.putInt(KEY_COMMAND, 1);

                                        JPack jumpTo = JPack.newListPack();
                                        jumpTo.putStringAt("METADATA_TEMPLATES");
                                        String selection = listChooser.getSelection() != null ? listChooser.getSelection().getID() : null;
                                        if (!Str.isEmpty(selection))
                                        {
                                            jumpTo.putStringAt(selection);
                                        }
                                        message.putInt(KEY_COMMAND, 1);
                                        message.putPackage(KEY_PARAM, jumpTo);

                                        // Any failure of the call is only logged, so the list
                                        // refresh below still happens.
                                        try
                                        {
                                            EJPManager.getInstance().call("com.norridex.cumulus.c6.prefs.ui.PreferencesEJP",
                                                    PackConverter.toPack(message).toString());
                                        }
                                        catch (Throwable e)
                                        {
                                            log.error(e.getMessage(), e);
                                        }

                                        // also update the list
                                        SortedSet<MetadataTemplate> localSortedSet = new TreeSet<MetadataTemplate>(
                                                new MetadataTemplateManager.MetadataTemplateDisplayNameComparator(
                                                        languageID));
                                        // Rebuilds the list exactly as the handler did, so the
                                        // chooser shows the templates as they stand once the
                                        // preferences call returns.
                                        localSortedSet.addAll(templateManager.getTemplates(multiItemCollection));
                                        List<MetadataTemplate> localSortedList = new ArrayList<MetadataTemplate>(localSortedSet);
                                        listChooser.setDataList(localSortedList);
                                    }
                                });
                        // The dialog keeps at least 300 by 200 pixels; isDoneWithOk is read right
                        // after it, so the code relies on this call returning only once the dialog
                        // is closed.
                        listChooser.showDialogAndKeepMinimumSize(new Dimension(300, 200));
                        if (listChooser.isDoneWithOk())
                        {
                            // Only the first selected template is applied, even if several are
                            // selected.
                            List<MetadataTemplate> selectionList = listChooser.getCoreSelections();
                            if (!selectionList.isEmpty())
                            {
                                // The template is fetched again by ID from the manager instead of
                                // using the list instance; if it is no longer found, nothing is
                                // filled.
                                final MetadataTemplate template = templateManager
                                        .getTemplate((selectionList.get(0)).getID());
                                if (template != null)
                                {
                                    // Progress runs from 0 to the item count of the work
                                    // collection, and the splash shows a cancel button.
                                    final SmartProgressSplash progressSplash = new SmartProgressSplash((Frame) null,
                                            true, 0, selCount, bundleHelper
                                                    .getStringFromBundle("filler.progress.message"), bundleHelper
                                                    .getStringFromBundle("filler.progress.title"), true, bundleHelper
                                                    .getStringFromBundle("autofill.selecttemplatedialog.cancel.label"));
                                    progressSplash.setDisplayRemainingTime(true, bundleHelper
                                            .getStringFromBundle("filler.progress.progress"));
                                    // The splash pops up after 20 milliseconds.
                                    progressSplash.setMillisToPopup(20L);
                                    
                                    // The worker walks the whole collection. A CumulusException on
                                    // one item shows a dialog naming that item and logs the error,
                                    // and the loop then moves on to the next item; other exception
                                    // types are not caught here.
                                    progressSplash.setWorker(new Runnable() {

                                        @Override
                                        public void run()
                                        {
                                            MetadataTemplateEngine recordTemplateEngine = new MetadataTemplateEngine(template);
                                            Iterator<Item> iterator = multiItemCollection.iterator();
                                            while (iterator.hasNext())
                                            {
                                                Item currentItem = iterator.next();
                                                try
                                                {
                                                    recordTemplateEngine.processItem(currentItem);
                                                }
                                                catch (CumulusException e)
                                                {
                                                    JOptionPane.showMessageDialog(
                                                                    progressSplash.getProgressSplash(),
                                                                    RecordTemplateFillerEJP.bundleHelper
                                                                            .getStringFromBundle(
                                                                                    "error.nopermission",
                                                                                    new Object[] { currentItem
                                                                                            .toString() }));
                                                    log.error(e.getMessage(), e);
                                                }
                                                // Advances after every item, whether it succeeded or
                                                // failed.
                                                progressSplash.next();
                                            }
                                            // Marks the splash finished once every item has been
                                            // visited.
                                            progressSplash.setDone(true);
                                            
                                        }
                                    });
                                    // Starts the splash with its worker; the handler does nothing
                                    // further after this call.
                                    progressSplash.start();
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
