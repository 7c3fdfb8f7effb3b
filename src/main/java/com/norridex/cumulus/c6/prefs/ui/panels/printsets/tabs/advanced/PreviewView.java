/*
 * Shows a live, scaled preview of one page of the print set inside a titled border, with a
 * checkbox for high-quality preview and a page chooser below it. The checkbox value is remembered
 * in user Preferences and read back on the next construction. Toggling the checkbox or picking a
 * page updates the inner PreviewPanel and repaints it. PreviewPanel renders the page once into a
 * cached image and only re-renders after a resize, a hierarchy change, a page change or a
 * thumbnail-mode change.
 */
package com.norridex.cumulus.c6.prefs.ui.panels.printsets.tabs.advanced;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.cumulus.common.printprocessor.PrintProcessor;
import com.norridex.cumulus.prefs.PrintSet;
import com.norridex.cumulus.prefs.PrintSetAdvanced;
import com.norridex.cumulus.ui.MultiItemPane;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;

public class PreviewView extends JPanel {
    
    private static final BundleHelper bundleHelper = BundleHelper.getInstance(PreviewView.class.getClassLoader(), "preferences");
    
    private static final String LRU_SELECTED_SET = "LRU_USE_HQ";
    
    private PrintSet printSet;
    private MultiItemPane multiItemPane;
    private boolean selectionOnly;
    private Insets outerBorder;
    private PrintSetAdvanced printSetAdvanced;
    private JCheckBox useHighQualityPreview;
    private Window window;

    /**
     * Node keyed by this class's package, so every PreviewView shares the one stored checkbox
     * value under LRU_SELECTED_SET.
     */
    private Preferences preferencesLRU = Preferences.userNodeForPackage(getClass());
    
    public PreviewView(Window window, PrintSet printSet, MultiItemPane multiItemPane, boolean selectionOnly, Insets outerBorder) {
                this.window = window;
                this.printSet = printSet;
                this.multiItemPane = multiItemPane;
                this.selectionOnly = selectionOnly;
                this.outerBorder = outerBorder;
                // printSet must be non-null here, since it is dereferenced before initComponents
                // builds the preview.
                this.printSetAdvanced = printSet.getPrintSetAdvanced();
                initComponents();
            }

    private void initComponents() {

        setLayout(new GridBagLayout());
        
        final PreviewPanel previewPanel = new PreviewPanel();
        previewPanel.setBackground(Color.white);

        // Label shown only while a mode switch is pending; it sits in the same grid cell as the
        // preview on the layered pane.
        final JLabel jLabel = new JLabel(bundleHelper.getStringFromBundle("prefs.dialog.printsets.layout.useadvanced.preview.rendering.label"));

        jLabel.setVisible(false);

        JLayeredPane layeredPane = new JLayeredPane();

        layeredPane.setLayout(new GridBagLayout());

        layeredPane.add(jLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0), 1);
        layeredPane.add(previewPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0), 1);

        add(layeredPane, new GridBagConstraints(0, 0, 3, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        
        // The page chooser's entries are built once here and are not rebuilt when the mode changes
        // later.
        final List<String> pages = new ArrayList<String>();

        // Thumbnail mode is forced on before counting, so pageCount is measured in that mode; at
        // least one entry always exists even if the processor reports zero pages.
        previewPanel.setUsePreviewThumbnails(true);

        final int pageCount = Math.max(1, previewPanel.getPageCount());

        for (int i = 0; i < pageCount; i ++) {

            pages.add(String.valueOf(i + 1));
        }
        
        useHighQualityPreview = new JCheckBox(bundleHelper.getStringFromBundle("prefs.dialog.printsets.layout.useadvanced.preview.usehighqualitypreview.label"), 
            preferencesLRU.getBoolean(LRU_SELECTED_SET, false));
        final JComboBox pageChooser = new JComboBox(pages.toArray());
        
        // The chooser is only usable in high-quality mode, where the initial page count may not
        // match the one measured above.
        pageChooser.setEnabled(useHighQualityPreview.isSelected());

        previewPanel.setUsePreviewThumbnails(useHighQualityPreview.isSelected());

        useHighQualityPreview.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {

                final boolean selected = useHighQualityPreview.isSelected();

                // Stored on every toggle, so the next PreviewView opens in the same mode.
                preferencesLRU.putBoolean(LRU_SELECTED_SET, selected);

                jLabel.setVisible(true);
                jLabel.repaint();
                
                // The label is made visible before this Runnable is queued and hidden again inside
                // it, so it can only show between the toggle and the re-render.
                ComponentHelper.invokeLaterOnEventDispatchThread(new Runnable() {

                    public void run() {

                        previewPanel.setUsePreviewThumbnails(selected);
                        // Resetting to index 0 fires the chooser's item listener only if the index
                        // actually changes, which resets PreviewPanel's page through setPage.
                        pageChooser.setSelectedIndex(0);
                        pageChooser.setEnabled(selected);
                        jLabel.setVisible(false);
                        previewPanel.repaint();
                    }
                });
            }
        });
        add(useHighQualityPreview, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 0), 0, 0));

        pageChooser.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {

                // setPage clamps the index against the processor's current count, so an entry
                // beyond that count shows its last page.
                previewPanel.setPage(pageChooser.getSelectedIndex());
                previewPanel.repaint();
            }
        });
        
        pageChooser.addMouseWheelListener(new MouseWheelListener() {

            public void mouseWheelMoved(MouseWheelEvent e) {

                // A positive wheel rotation moves to later pages. The result is clamped to
                // 0..pageCount-1, so from index 0 a rotation of -1 stays at 0, and with 5 pages
                // index 4 plus 1 stays at 4.
                pageChooser.setSelectedIndex(Math.min(pageCount - 1, Math.max(0, pageChooser.getSelectedIndex() + e.getWheelRotation())));
            }
        });
        
        add(new JLabel(bundleHelper.getStringFromBundle("prefs.dialog.printsets.layout.useadvanced.preview.pageselector.label")), 
            new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 10, 5, 0), 0, 0));
        add(pageChooser, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 10, 5, 5), 0, 0));

        // The empty outer border uses the caller's Insets as spacing around the titled border.
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(outerBorder.top, outerBorder.left, outerBorder.bottom, outerBorder.right), BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("prefs.dialog.printsets.layout.useadvanced.preview.border.label"))));
    }
    
    /**
     * Inner class that uses the outer printSet, multiItemPane, selectionOnly and window fields,
     * which are all set before initComponents creates it.
     */
    private class PreviewPanel extends JPanel {
        
        private PrintProcessor printProcessor = null;
        private boolean needsRefresh = true;
        /**
         * Cached render of the current page, sized to the fitted page area. needsRefresh marks it
         * stale.
         */
        private BufferedImage image = null;
        private int page = 0;
        
        public PreviewPanel() {
            
            // With selectionOnly, only the currently selected items (from 0 to the selected count)
            // are passed on; otherwise null is passed alongside the full collection.
            printProcessor = new PrintProcessor(printSet, multiItemPane.getMultiItemCollection(), selectionOnly ? multiItemPane.getSelection(0, multiItemPane.getSelectedItemCount()) : null);
            
            addComponentListener(new ComponentAdapter() {
                
                public void componentResized(ComponentEvent e) {
                    
                    // Size changes invalidate the cached image, because its pixel size and scale
                    // come from the panel size.
                    needsRefresh = true;
                }
            });
            addHierarchyListener(new HierarchyListener() {
                
                public void hierarchyChanged(HierarchyEvent e) {
                    
                    needsRefresh = true;
                }
            });
        }

        @Override
        protected void paintChildren(Graphics graphics) {

            Dimension size = getSize();
            double width = size.getWidth();
            double height = size.getHeight();
            // Page dimensions are converted to points so that the ratios and the scale below are
            // in one unit.
            double pageWidth = PrintProcessor.convertToPoint(printSet.getPageWidth());
            double pageHeight = PrintProcessor.convertToPoint(printSet.getPageHeight());
            
            // Landscape pages take the full panel width unless the panel is wider than the page
            // ratio. For example, an 800x400 page in a 300x300 panel keeps width 300 and gets
            // height 150, while a 900x300 panel gives width 600 and height 300.
            if (pageWidth > pageHeight) {
                
                double screenRatio = width / height;
                double pageRatio = pageWidth / pageHeight;
                
                if (screenRatio > pageRatio) {
                    
                    width = height * pageRatio;
                }

                height = width * pageHeight / pageWidth;
            } else {

                // Portrait or square pages fill the panel height and width follows from the ratio,
                // unless the panel is too narrow, in which case they fill the width instead.
                // For example, 400x800 in a 300x300 panel gives width 150.
                if (width * pageHeight > height * pageWidth) {

                    width = height * pageWidth / pageHeight;
                } else {

                    height = width * pageHeight / pageWidth;
                }
            }
            
            if (needsRefresh || image == null) {
                
                // The wait cursor is set on the owning window for the duration of the synchronous
                // render.
                window.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                
                if (image != null)
                    image.flush();

                // One extra pixel in each direction covers rounding, so the scaled page edge is
                // not cut off.
                image = new BufferedImage(((int) Math.round(width)) + 1, ((int) Math.round(height)) + 1, BufferedImage.TYPE_INT_ARGB);
                
                Graphics2D imageGraphics = image.createGraphics();

                imageGraphics.setClip(0, 0, ((int) Math.round(width)) + 1, ((int) Math.round(height)) + 1);

                // Maps page points onto image pixels. Width and height were fitted to the same
                // page ratio, so one factor serves both axes.
                double scale = width / pageWidth;

                imageGraphics.scale(scale, scale);

                printProcessor.printPreview(imageGraphics, page);
                
                imageGraphics.dispose();

                needsRefresh = false;
                
                window.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }

            // Centres the fitted page in the panel. The leftover space stays the white panel
            // background set in initComponents.
            graphics.drawImage(image, (int) Math.round((getSize().getWidth() - width) / 2), (int) Math.round((getSize().getHeight() - height) / 2), ((int) Math.round(width)) + 1, ((int) Math.round(height)) + 1, null);
            
            // Called after the image is drawn, so the child components paint over the preview.
            super.paintChildren(graphics);
        }
        
        public void setUsePreviewThumbnails(boolean usePreviewThumbnails) {
            
            printProcessor.setUsePreviewThumbnails(usePreviewThumbnails);
            // The mode changes what printPreview draws, so the cached image must be rebuilt.
            needsRefresh = true;
        }
        
        public void setPage(int page) {
            
            // Clamped into 0..getPageCount()-1 against the processor's current count, never below 0.
            this.page = Math.max(0, Math.min(printProcessor.getPageCount() - 1, page));
            needsRefresh = true;
        }
        
        public int getPageCount() {
            
            return printProcessor.getPageCount();
        }
    }
}
