/*
 * Shows an item's image in a modal dialog with a side panel of editing tools, and tracks whether
 * the image has been changed. The constructor reads the editor preferences from the registry,
 * builds the layout, then loads the item's pixmap into the canvas behind a progress splash. Each
 * toolbar toggle swaps in a fresh Task through changeTask, which puts that task's panel into the
 * options area. A task reports back through setToolCompleted, which records the image state, drops
 * the task and reselects a hidden button. On closing, a changed image may be routed to the save
 * task; otherwise the canvas is flushed and the preferences are written back.
 */
package com.norridex.cumulus.ejp.imagecouch.ui;

import com.norridex.common.utils.log.Logging;
import com.norridex.common.utils.ui.swing.dialogs.AbstractDialog;
import com.norridex.common.utils.ui.swing.dialogs.splashs.SmartProgressSplash;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.ejp.imagecouch.ui.widgets.ImagingPixmapCanvas;
import com.norridex.cumulus.ejp.imagecouch.ui.widgets.ImagingPixmapCanvasContainer;
import com.norridex.cumulus.ejp.imagecouch.ui.widgets.PanningView;
import com.norridex.cumulus.ejp.imagecouch.ui.widgets.tasks.BrightnessContrastTask;
import com.norridex.cumulus.ejp.imagecouch.ui.widgets.tasks.CropTask;
import com.norridex.cumulus.ejp.imagecouch.ui.widgets.tasks.FilterTask;
import com.norridex.cumulus.ejp.imagecouch.ui.widgets.tasks.ResizeTask;
import com.norridex.cumulus.ejp.imagecouch.ui.widgets.tasks.RotateCanvasTask;
import com.norridex.cumulus.ejp.imagecouch.ui.widgets.tasks.SaveTask;
import com.norridex.cumulus.ejp.imagecouch.ui.widgets.tasks.Task;
import com.norridex.cumulus.ejp.imagecouch.utils.ImageCouchPreferences;
import com.norridex.cumulus.modules.ejpregistries.general.GeneralEJPRegistryImpl;
import com.norridex.cumulus.utils.ImagingPixmap;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.FocusManager;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.WindowConstants;

import org.apache.log4j.Logger;

/**
 * Displays and modifies item's image objects.
 */
public class ImageCouch extends AbstractDialog
{
    /**
     * Strings and icons for titles, tooltips and messages all come from the "imagecouch" bundle,
     * loaded through this class's class loader.
     */
    private static final BundleHelper bundleHelper =
        BundleHelper.getInstance(ImageCouch.class.getClassLoader(), "imagecouch");
    private static final Logger log = Logging.getLogger(ImageCouch.class);

    /**
     * Created in initComponents, so it is null until the constructor has called that method.
     */
    private ImagingPixmapCanvasContainer canvasContainer;
    /**
     * Holds the panel of the current task in its center; it is emptied whenever a task is replaced
     * or completes.
     */
    private JPanel optionsPanel;
    /**
     * Null while no tool is active; each non-null value is unloaded before it is replaced or
     * dropped.
     */
    private Task currentTask;
    /**
     * Its first member is a hidden button that is never put on the toolbar; selecting it clears
     * the visible tool buttons.
     */
    private ButtonGroup opButtonGroup;
    private Item item;
    /**
     * Loaded from the registry in the constructor and stored back under the same key by processOk
     * and by processCancel when it returns true.
     */
    private ImageCouchPreferences preferences;

    /**
     * DONT_KNOW is a report value: setToolCompleted keeps the previous state when it receives it,
     * so it is never stored.
     */
    public enum ImageState
    {
        UNCHANGED,
        CHANGED,
        DONT_KNOW
    }

    /**
     * Only setToolCompleted changes this, and processCancel reads it to decide whether to offer
     * saving.
     */
    private ImageState imageState = ImageState.UNCHANGED;

    public ImageCouch(Item item)
    {
        super((Frame)null, true);

        this.item = item;
        // The preferences must be read before initComponents, since the canvas container and task
        // panels receive this dialog and may ask it for them.
        preferences = new ImageCouchPreferences(
            GeneralEJPRegistryImpl.getInstance().getPreferencesAsJPack(
                this.item.getCumulusSession(),
                "com.norridex.cumulus.ejp.imagecouch.ImageCouchEJP"
            )
        );

        // The components have to exist before the splash worker runs, because that worker reads
        // canvasContainer.
        initComponents();

        setTitle(bundleHelper.getStringFromBundle("imagecouch.title", new Object[]{this.item.toString()}));
        // Clicking the window's close button does nothing by itself, so closing goes only through
        // the actions that installDefaultClosingActions sets up.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        installDefaultClosingActions();

        final SmartProgressSplash smartProgressSplash =
            new SmartProgressSplash(this, true,
                                    bundleHelper.getStringFromBundle("imagecouch.loadimage.message"),
                                    bundleHelper.getStringFromBundle("imagecouch.generic.pleasewait"));
        // The worker sets the source image and fits it to the view.
        smartProgressSplash.setWorker(
            new Runnable()
            {
                public void run()
                {
                    try
                    {
                        ImagingPixmapCanvas imageCanvas = canvasContainer.getImageCanvas();
                        imageCanvas.setSrcImage(ImagingPixmap.getPixmap(item));
                        imageCanvas.fitImage();
                    }
                    catch (final Throwable e)
                    {
                        // The log entry, message box and hiding are posted to the event dispatch
                        // thread, where Swing calls belong.
                        ComponentHelper.invokeLaterOnEventDispatchThread(
                            new Runnable()
                            {
                                public void run()
                                {
                                    log.error("Error creating asset preview " + e.getMessage(), e);
                                    JOptionPane.showMessageDialog(
                                        ImageCouch.this,
                                        e.getMessage(),
                                        bundleHelper.getStringFromBundle("imagecouch.generic.erroroccurred"),
                                        JOptionPane.ERROR_MESSAGE);
                                    // Hides the dialog once the user has dismissed the error,
                                    // since there is no image to edit.
                                    setVisible(false);
                                }
                            }
                        );
                    }
                    finally
                    {
                        // Runs on success and on failure alike, so the splash is always marked
                        // done.
                        smartProgressSplash.setDone(true);
                    }
                }            	
            }
        );
        // After loading finishes, the global focus owner is cleared on the event dispatch thread,
        // so no component keeps keyboard focus from the time the splash was shown.
        smartProgressSplash.setFinishedProcessor(
            new Runnable()
            {
                public void run()
                {
                    ComponentHelper.invokeLaterOnEventDispatchThread(
                        new Runnable()
                        {
                            public void run()
                            {
                                FocusManager.getCurrentManager().clearGlobalFocusOwner();
                            }
                        }
                    );
                }
            }
        );
        smartProgressSplash.start();
    }
    protected boolean processCancel()
    {
        // The question is asked only when the state is CHANGED. Answering yes opens the save task
        // and returns false. Answering no, or an UNCHANGED state, falls through to the else
        // branch, which flushes the canvas, drops the edits, stores the preferences and returns
        // true.
        if (imageState == ImageState.CHANGED &&
            JOptionPane.showConfirmDialog(
                this,
                bundleHelper.getStringFromBundle("imagecouch.window.closing.asktosavechange.label"),
                bundleHelper.getStringFromBundle("imagecouch.window.closing.asktosavechange.title.label"),
                JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
        {
            changeTask(new SaveTask());
        }
        else
        {
            canvasContainer.getImageCanvas().flush();
            GeneralEJPRegistryImpl.getInstance().setPreferences(
                item.getCumulusSession(),
                "com.norridex.cumulus.ejp.imagecouch.ImageCouchEJP",
                preferences.getPack()
            );
            return true;
        }
        return false;
    }
    /**
     * Unlike processCancel, this never looks at imageState; it always flushes the canvas, stores
     * the preferences and returns true.
     */
    protected boolean processOk()
    {
        canvasContainer.getImageCanvas().flush();
        GeneralEJPRegistryImpl.getInstance().setPreferences(
            item.getCumulusSession(),
            "com.norridex.cumulus.ejp.imagecouch.ImageCouchEJP",
            preferences.getPack()
        );
        return true;
    }

    public ImageCouchPreferences getPreferences()
    {
        return preferences;
    }

    private void initComponents()
    {
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        // The body has two cells in row 0: the canvas in column 0 takes all extra space (weights
        // 1.0, fill BOTH), and the command panel in column 1 keeps its preferred size with a
        // 5-pixel inset.
        JPanel body = new JPanel(new GridBagLayout());

        int row = 0;

        canvasContainer = new ImagingPixmapCanvasContainer(this);
        body.add(
            canvasContainer,
            new GridBagConstraints(0, row, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                                   new Insets(0, 0, 0, 0), 0, 0));

        JPanel commandPanel = new JPanel(new GridBagLayout());

        // Every commandRow++ places the next piece one row lower, giving rows 0 to 5: navigator
        // label, panning view, toolbar label, tools, options label, options panel.
        int commandRow = 0;
        commandPanel.add(
            ComponentHelper.createSeparator(new JLabel(bundleHelper.getStringFromBundle("imagecouch.window.area.navigator"))),
            new GridBagConstraints(0, commandRow++, 1, 1, 1.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
                                   new Insets(0, 0, 0, 0), 0, 0));
        commandPanel.add(
            new PanningView(canvasContainer, 128),
            new GridBagConstraints(0, commandRow++, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.NONE,
                                   new Insets(0, 0, 0, 0), 0, 0));
        commandPanel.add(
            ComponentHelper.createSeparator(new JLabel(bundleHelper.getStringFromBundle("imagecouch.window.area.toolbar"))),
            new GridBagConstraints(0, commandRow++, 1, 1, 1.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
                                   new Insets(0, 0, 0, 0), 0, 0));
        commandPanel.add(
            createTools(),
            new GridBagConstraints(0, commandRow++, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.NONE,
                                   new Insets(0, 0, 0, 0), 0, 0));
        commandPanel.add(
            ComponentHelper.createSeparator(new JLabel(bundleHelper.getStringFromBundle("imagecouch.window.area.options"))),
            new GridBagConstraints(0, commandRow++, 1, 1, 1.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
                                   new Insets(0, 0, 0, 0), 0, 0));
        // Left empty here; changeTask fills it with the active task's panel.
        optionsPanel = new JPanel(new BorderLayout());
        commandPanel.add(
            optionsPanel,
            new GridBagConstraints(0, commandRow++, 1, 1, 1.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.BOTH,
                                   new Insets(0, 0, 0, 0), 0, 0));
        body.add(
            commandPanel,
            new GridBagConstraints(1, row++, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.NONE,
                                   new Insets(5, 5, 5, 5), 0, 0));

        contentPane.add(body, BorderLayout.CENTER);
    }

    public ImagingPixmapCanvasContainer getCanvasContainer()
    {
        return canvasContainer;
    }

    public Item getItem()
    {
        return item;
    }

    private JPanel createTools()
    {
        JPanel tools = new JPanel(new GridBagLayout());

        JToolBar jToolBar = new JToolBar();
        jToolBar.setFloatable(false);

        // Each button is driven by its action, which supplies the icon and tooltip and starts a
        // fresh task when clicked.
        final JToggleButton toggleCrop = new JToggleButton(new CropAction());
        final JToggleButton toggleRotate = new JToggleButton(new RotateAction());
        final JToggleButton toggleBrightness = new JToggleButton(new BrightnessAction());
        final JToggleButton toggleResize = new JToggleButton(new ResizeAction());
        final JToggleButton toggleFilter = new JToggleButton(new FilterAction());
        final JToggleButton toggleSave = new JToggleButton(new SaveAction());

        jToolBar.add(toggleCrop);
        jToolBar.add(toggleRotate);
        jToolBar.add(toggleBrightness);
        jToolBar.add(toggleResize);
        jToolBar.add(toggleFilter);
        jToolBar.add(toggleSave);

        // The hidden first button is selected when no tool is active
        opButtonGroup = new ButtonGroup();
        JToggleButton noneSelected = new JToggleButton();
        // The hidden button must be added first, because setToolCompleted picks the first element
        // of the group; ButtonGroup returns its buttons in the order they were added.
        opButtonGroup.add(noneSelected);
        opButtonGroup.add(toggleCrop);
        opButtonGroup.add(toggleRotate);
        opButtonGroup.add(toggleBrightness);
        opButtonGroup.add(toggleResize);
        opButtonGroup.add(toggleFilter);
        opButtonGroup.add(toggleSave);

        ComponentHelper.setButtonMargin(jToolBar, new Insets(1, 1, 1, 1));

        tools.add(
            jToolBar,
            new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                   new Insets(0, 0, 0, 0), 0, 0));

        return tools;
    }

    private void changeTask(Task newTask)
    {
        // The old task is unloaded before the new one is stored, so two tasks are never loaded at
        // the same time.
        if (currentTask != null) currentTask.unload(this);
        currentTask = newTask;
        optionsPanel.removeAll();
        try {
            // When getPanel throws, the catch logs the error, shows it and calls setToolCompleted
            // with DONT_KNOW. That unloads the new task, sets currentTask back to null, selects
            // the hidden button and leaves imageState as it was.
            optionsPanel.add(currentTask.getPanel(this), BorderLayout.CENTER);
        }
        catch (CumulusException e) {
            log.error(e.getMessage(), e);
            JOptionPane.showMessageDialog(
                this,
                e.getMessage(),
                bundleHelper.getStringFromBundle("imagecouch.generic.erroroccurred"),
                JOptionPane.ERROR_MESSAGE);
            setToolCompleted(ImageState.DONT_KNOW);
        }
        // Revalidation makes the layout pick up the panel that was added or removed.
        optionsPanel.revalidate();
    }

    /**
     * Called by tasks and by changeTask when a task ends. Example: with imageState CHANGED, a
     * report of DONT_KNOW leaves CHANGED, while UNCHANGED overwrites it with UNCHANGED.
     */
    public void setToolCompleted(ImageState imageState)
    {
        this.imageState = imageState == ImageState.DONT_KNOW ? this.imageState : imageState;
        // Only when a task is active is it unloaded and the hidden button selected; the options
        // panel is cleared in both cases.
        if (currentTask != null) {
            currentTask.unload(this);
            currentTask = null;
            ((AbstractButton)opButtonGroup.getElements().nextElement()).setSelected(true);
        }
        optionsPanel.removeAll();
        optionsPanel.revalidate();
    }

    private class CropAction extends AbstractAction
    {
        public CropAction()
        {
            // The short and long descriptions both use the same tooltip key.
            putValue(Action.SMALL_ICON, bundleHelper.getImageIconFromBundle("imagecouch.actions.crop.icon"));
            putValue(Action.SHORT_DESCRIPTION, bundleHelper.getStringFromBundle("imagecouch.actions.crop.tooltip"));
            putValue(Action.LONG_DESCRIPTION, bundleHelper.getStringFromBundle("imagecouch.actions.crop.tooltip"));
        }
        public void actionPerformed(ActionEvent e)
        {
            // A new CropTask is made on every click, so no task object is reused between
            // activations.
            changeTask(new CropTask());
        }
    }

    private class RotateAction extends AbstractAction
    {
        public RotateAction()
        {
            putValue(Action.SMALL_ICON, bundleHelper.getImageIconFromBundle("imagecouch.actions.rotate.icon"));
            putValue(Action.SHORT_DESCRIPTION, bundleHelper.getStringFromBundle("imagecouch.actions.rotate.tooltip"));
            putValue(Action.LONG_DESCRIPTION, bundleHelper.getStringFromBundle("imagecouch.actions.rotate.tooltip"));
        }
        public void actionPerformed(ActionEvent e)
        {
            // Rotation is handled by RotateCanvasTask.
            changeTask(new RotateCanvasTask());
        }
    }

    private class BrightnessAction extends AbstractAction
    {
        public BrightnessAction()
        {
            putValue(Action.SMALL_ICON, bundleHelper.getImageIconFromBundle("imagecouch.actions.brightness.icon"));
            putValue(Action.SHORT_DESCRIPTION, bundleHelper.getStringFromBundle("imagecouch.actions.brightness.tooltip"));
            putValue(Action.LONG_DESCRIPTION, bundleHelper.getStringFromBundle("imagecouch.actions.brightness.tooltip"));
        }
        public void actionPerformed(ActionEvent e)
        {
            // One task covers brightness and contrast.
            changeTask(new BrightnessContrastTask());
        }
    }

    private class ResizeAction extends AbstractAction
    {
        public ResizeAction()
        {
            putValue(Action.SMALL_ICON, bundleHelper.getImageIconFromBundle("imagecouch.actions.resize.icon"));
            putValue(Action.SHORT_DESCRIPTION, bundleHelper.getStringFromBundle("imagecouch.actions.resize.tooltip"));
            putValue(Action.LONG_DESCRIPTION, bundleHelper.getStringFromBundle("imagecouch.actions.resize.tooltip"));
        }
        public void actionPerformed(ActionEvent e)
        {
            // Like the other actions, this replaces any active task through changeTask.
            changeTask(new ResizeTask());
        }
    }

    private class FilterAction extends AbstractAction
    {
        public FilterAction()
        {
            putValue(Action.SMALL_ICON, bundleHelper.getImageIconFromBundle("imagecouch.actions.filter.icon"));
            putValue(Action.SHORT_DESCRIPTION, bundleHelper.getStringFromBundle("imagecouch.actions.filter.tooltip"));
            putValue(Action.LONG_DESCRIPTION, bundleHelper.getStringFromBundle("imagecouch.actions.filter.tooltip"));
        }
        public void actionPerformed(ActionEvent e)
        {
            // Any active task is unloaded before FilterTask's panel is shown.
            changeTask(new FilterTask());
        }
    }

    private class SaveAction extends AbstractAction
    {
        public SaveAction()
        {
            putValue(Action.SMALL_ICON, bundleHelper.getImageIconFromBundle("imagecouch.actions.save.icon"));
            putValue(Action.SHORT_DESCRIPTION, bundleHelper.getStringFromBundle("imagecouch.actions.save.tooltip"));
            putValue(Action.LONG_DESCRIPTION, bundleHelper.getStringFromBundle("imagecouch.actions.save.tooltip"));
        }
        public void actionPerformed(ActionEvent e)
        {
            // This is the same path processCancel takes when the user agrees to save a changed
            // image.
            changeTask(new SaveTask());
        }
    }
}
