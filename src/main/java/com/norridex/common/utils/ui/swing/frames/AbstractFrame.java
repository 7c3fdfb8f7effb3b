package com.norridex.common.utils.ui.swing.frames;

import com.norridex.common.utils.log.Logging;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;

import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.prefs.Preferences;

import javax.swing.JFrame;

import org.apache.log4j.Logger;

/**
 * Base class for frames that should remember their position when they are reopened.
 * If needed, a call to keepMinimumSize() should be done after calling pack().
 * From now on, the size of the frame will never get smaller than the current size.
 * When one of the components needs a bigger size, the frame's size will increase.
 */
public abstract class AbstractFrame extends JFrame {
    private static final Logger log = Logging.getLogger(AbstractFrame.class);

    private static BundleHelper bundleHelperInternal = BundleHelper.getInstance(AbstractFrame.class.getClassLoader(), "javautils");

    protected Preferences prefs=null;

    protected Dimension minSize = null;

    protected MyComponentAdapter autoResizer;

    public AbstractFrame(String title) {
        super(title);
        // Called from the constructor, so an overridden getPrefsKey runs before subclass fields
        // are initialized.
        prefs= Preferences.userNodeForPackage(getPrefsKey());
        this.setIconImage(bundleHelperInternal.getImageIconFromBundle("icon.cumulus").getImage());
    }

    /**
     * this method can be overwritten
     * @return the class used for preferences
     */
    protected Class getPrefsKey() {
        return this.getClass();
    }

    public void keepMinimumSize() {
        // Takes the current size as the floor, so call it after pack() or setSize().
        minSize = this.getSize();
        autoResizer = new MyComponentAdapter();
        this.addComponentListener(autoResizer);
    }

    /**
     * re-applies the minimum size check to the current size
     */
    public void checkSize() {
        // The synthetic event only supplies the frame as source; it re-runs the size check without
        // an actual resize.
        if (autoResizer != null)
            autoResizer.componentResized(new ComponentEvent(this, 0));
    }

    public void showDialog() {
        ComponentHelper.restoreComponentPosition(this, getPrefsKey());
        this.setVisible(true);
    }

    public void showDialogAndKeepMinimumSize() {
        showDialogAndKeepMinimumSize(null);
    }

    /**
     * packs the frame, enlarges it to the given minimum size (-1 ignores a dimension),
     * keeps the resulting size as minimum and shows the frame
     */
    public void showDialogAndKeepMinimumSize(Dimension minimumSize) {
        // pack() first so the size below is the layout's preferred size.
        pack();
        if (minimumSize != null) {
            Dimension packSize = getSize();
            // -1 leaves a dimension as packed, e.g. packed 300x200 with minimum (400, -1) gives
            // 400x200.
            if (minimumSize.width != -1 && packSize.width < minimumSize.width)
                packSize.width = minimumSize.width;
            if (minimumSize.height != -1 && packSize.height < minimumSize.height)
                packSize.height = minimumSize.height;
            setSize(packSize);
        }
        // The enlarged size becomes the floor before the frame is shown with its restored
        // position.
        keepMinimumSize();
        showDialog();
    }

    private class MyComponentAdapter extends ComponentAdapter {
        /**
         * Raises each dimension to the largest of current, minSize and preferred size. E.g.
         * current 250x300, min 300x200, preferred 280x350 gives 300x350.
         */
        public void componentResized(ComponentEvent e) {
            if (minSize != null) {
                Dimension toSet = null;
                Dimension currentSize = e.getComponent().getSize();
                Dimension resultMinSize = buildLargestDimension(currentSize, minSize);
                if (resultMinSize != null) {
                    Dimension dimension = buildLargestDimension(resultMinSize, e.getComponent().getPreferredSize());
                    toSet = (dimension == null) ? resultMinSize : dimension;
                } else {
                    toSet = buildLargestDimension(currentSize, e.getComponent().getPreferredSize());
                }
                // setSize is called only when something must grow, which stops the resize it
                // triggers from looping.
                if (toSet != null) {
                    if (log.isDebugEnabled()) log.debug("setting frame " + AbstractFrame.this.getClass().getName() + " to new size " + toSet);
                    setSize(toSet);
                }
            }
        }

        /**
         * Returns null when size1 is already at least size2 in both dimensions; otherwise size1
         * with each smaller side raised to size2.
         */
        private Dimension buildLargestDimension(Dimension size1, Dimension size2) {
            Dimension result = null;
            if (size1.width < size2.width) {
                result = new Dimension(size2.width, size1.height);
            }
            if (size1.height < size2.height) {
                if (result == null)
                    result = new Dimension(size1.width, size2.height);
                else
                    result.height = size2.height;
            }
            return result;
        }
    }
}
