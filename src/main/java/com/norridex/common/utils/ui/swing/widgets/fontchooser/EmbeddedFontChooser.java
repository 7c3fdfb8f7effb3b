package com.norridex.common.utils.ui.swing.widgets.fontchooser;

import com.norridex.common.utils.ui.swing.widgets.PopupEvent;
import com.norridex.common.utils.ui.swing.widgets.PopupListener;
import com.norridex.common.utils.ui.swing.widgets.fontchooser.FontChooser.FontDescriptor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * EmbeddedFontChooser is a widget that displays a String describing an embedded font selected in a FontChooser dialog.
 * Clicking on the embedded font chooser pop-up an instance of {@link FontChooser} that can be used to change the font.
 *
 */
public class EmbeddedFontChooser extends JPanel {

   /**
    * The parent frame.
    */
   private Frame parentFrame;

   /**
    * The additional styles made available in the {@link FontChooser}.
    */
   private int additionalStylesMap;

   /**
    * The title of the pop-up {@link FontChooser}.
    */
   private String popupTitle;

   /**
    * The background color of the embedded font chooser.
    */
   private Color bgColor;

   /**
    * The change event of the embedded font chooser.
    */
   protected transient ChangeEvent changeEvent;

   /**
    * The pop-up event of the embedded font chooser.
    */
   protected transient PopupEvent popupEvent;

   /**
    * The button that allows to open a pop-up with a {@link FontChooser}.
    */
   private JButton button;

   /**
    * The content of the embedded font chooser.
    */
   private JPanel content;

   /**
    * The label of the content of the embedded font chooser.
    */
   private JLabel label;

   /**
    * The selected font descriptor.
    */
   private FontDescriptor fontDescriptor;

   /**
    * Creates a font chooser popup or panel.
    *
    * @param parentFrame The parent frame
    * @param selectedFont The selected font
    * @param foreground The foreground color
    * @param background The background color
    * @param additionalStyles Style flags (4, 8 or a combination) setting the additional styles of the initial {@link FontDescriptor}
    * @param additionalStylesMap The additional styles made available in the {@link FontChooser}
    * @param popupTitle The popup title
    */
   public EmbeddedFontChooser(Frame parentFrame, Font selectedFont, Color foreground, Color background, int additionalStyles, int additionalStylesMap, String popupTitle) {
      this.parentFrame = parentFrame;
      this.additionalStylesMap = additionalStylesMap;
      // Bit 4 sets the third constructor flag and bit 8 the fourth; all other bits are ignored.
      // For example, 12 sets both flags and 4 sets only the first.
      this.fontDescriptor = new FontChooser.FontDescriptor(selectedFont, foreground,
            (additionalStyles & 4) > 0, (additionalStyles & 8) > 0);
      this.popupTitle = popupTitle;
      this.bgColor = background;
      // This must run after the fields above are assigned, because it reads fontDescriptor and
      // bgColor. It is public, so a subclass override would run before the subclass's own fields
      // are initialised.
      initCompononents();

   }

   /**
    * Components initialization
    */
   public void initCompononents() {
      setLayout(new BorderLayout());
      Dimension size = new Dimension(50, 15);
      setMinimumSize(size);
      content = new JPanel(new GridBagLayout());
      label = new JLabel();
      // The label must exist and fontDescriptor must be set before this call.
      updateFontLabel();

      content.add(label, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
      content.setBorder(BorderFactory.createLineBorder(Color.black, 1));
      content.setBackground(bgColor);
      // The content panel is never disabled itself, so this isEnabled check on the outer panel is
      // the only thing that blocks clicks while disabled.
      content.addMouseListener(new MouseAdapter() {
         public void mouseClicked(MouseEvent e) {
            if (isEnabled()) {
               showChooserPopup();
            }
         }
      });

      button = new JButton("...");
      Dimension buttonMaximumSize = new Dimension(20, 20);
      button.setMaximumSize(buttonMaximumSize);
      button.setMinimumSize(buttonMaximumSize);
      button.setPreferredSize(buttonMaximumSize);
      button.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // The button is already disabled by setEnabled; the check covers clicks queued before
            // that.
            if (isEnabled()) {
               showChooserPopup();
            }
         }
      });

      add(content, BorderLayout.CENTER);
      add(button, BorderLayout.EAST);
   }

   /**
    * Update the font label.
    */
   private void updateFontLabel() {
      Font font = fontDescriptor.getFont();
      // The font name is drawn in the font itself, so the label previews the selection.
      label.setText(font.getFontName());
      label.setFont(font);
      label.setForeground(fontDescriptor.getColor());
      // The preferred size follows the font, so the layout must be redone.
      revalidate();
   }

   /**
    * Show the font chooser popup and update the font descriptor.
    */
   final void showChooserPopup() {
      // A null result means the dialog produced no choice. In that case the descriptor stays as it
      // was and no change event fires.
      firePopupRequested();
      FontDescriptor fontDescriptor = FontChooser.showDialog(parentFrame, popupTitle, this.fontDescriptor,
            additionalStylesMap, bgColor, null, null);
      firePopupClosed();
      if (fontDescriptor != null) {
         this.fontDescriptor = fontDescriptor;
         updateFontLabel();
         fireStateChanged();
      }
   }

   /**
    * @see JPanel#setEnabled(boolean)
    */
   public void setEnabled(boolean enabled) {
      super.setEnabled(enabled);
      // Swing does not pass the enabled state on to child components, so the button is updated
      // separately.
      button.setEnabled(enabled);
   }

   /**
    * @see ChangeListener
    */
   public void addChangeListener(ChangeListener l) {
      // The Class is resolved by name on first use and cached in a static field shared by all
      // instances.
      listenerList.add(changeListenerClass == null ? (changeListenerClass = loadClass("javax.swing.event.ChangeListener")) : changeListenerClass, l);
   }

   /**
    * @see ChangeListener
    */
   public void removeChangeListener(ChangeListener l) {
      listenerList.remove(changeListenerClass == null ? (changeListenerClass = loadClass("javax.swing.event.ChangeListener")) : changeListenerClass, l);
   }

   /**
    * @see ChangeListener
    */
   public ChangeListener[] getChangeListeners() {
      return (ChangeListener[]) listenerList.getListeners(
            changeListenerClass == null ? (changeListenerClass = loadClass("javax.swing.event.ChangeListener")) : changeListenerClass);
   }

   /**
    * Notify the objects registered as {@link ChangeListener} for that component.
    */
   protected void fireStateChanged() {
      Object[] listeners = listenerList.getListenerList();
      // The list stores (class, listener) pairs, so it is walked backwards two entries at a time.
      // The listener added last is notified first. An empty list gives length 0 and the loop never
      // runs.
      for (int i = listeners.length - 2; i >= 0; i -= 2) {
         if (listeners[i] == (changeListenerClass == null ? (changeListenerClass = loadClass("javax.swing.event.ChangeListener")) : changeListenerClass)) {
            // A single ChangeEvent is created lazily and reused for every notification; its source
            // is always this panel.
            if (changeEvent == null) {
               changeEvent = new ChangeEvent(this);
            }
            ((ChangeListener) listeners[i + 1]).stateChanged(changeEvent);
         }
      }
   }

   /**
    * @see PopupListener
    */
   public void addPopupListener(PopupListener l) {
      listenerList.add(popupListenerClass == null ? (popupListenerClass = loadClass("com.norridex.common.utils.ui.swing.widgets.PopupListener")) : popupListenerClass, l);
   }

   /**
    * @see PopupListener
    */
   public void removePopupListener(PopupListener l) {
      listenerList.remove(popupListenerClass == null ? (popupListenerClass = loadClass("com.norridex.common.utils.ui.swing.widgets.PopupListener")) : popupListenerClass, l);
   }

   /**
    * @see PopupListener
    */
   public PopupListener[] getPopupListeners() {
      return (PopupListener[]) listenerList.getListeners(popupListenerClass == null ? (popupListenerClass = loadClass("com.norridex.common.utils.ui.swing.widgets.PopupListener")) : popupListenerClass);
   }

   /**
    * Notify the objects registered as {@link PopupListener} for that component.
    */
   protected void firePopupRequested() {
      Object[] listeners = listenerList.getListenerList();
      for (int i = listeners.length - 2; i >= 0; i -= 2) {
         if (listeners[i] == (popupListenerClass == null ? (popupListenerClass = loadClass("com.norridex.common.utils.ui.swing.widgets.PopupListener")) : popupListenerClass)) {
            // popupRequested and popupClosed share the same lazily created event.
            if (popupEvent == null) {
               popupEvent = new PopupEvent(this);
            }
            ((PopupListener) listeners[i + 1]).popupRequested(popupEvent);
         }
      }
   }

   /**
    * Notify the objects registered as {@link PopupListener} for that component.
    */
   protected void firePopupClosed() {
      Object[] listeners = listenerList.getListenerList();
      for (int i = listeners.length - 2; i >= 0; i -= 2) {
         if (listeners[i] == (popupListenerClass == null ? (popupListenerClass = loadClass("com.norridex.common.utils.ui.swing.widgets.PopupListener")) : popupListenerClass)) {
            if (popupEvent == null) {
               popupEvent = new PopupEvent(this);
            }
            ((PopupListener) listeners[i + 1]).popupClosed(popupEvent);
         }
      }
   }

   /**
    * @see JPanel#updateUI()
    */
   public void updateUI() {
      super.updateUI();
      // The JPanel constructor calls updateUI before content and button exist, so the null check
      // is required. Because button is created after content, a non-null content implies a
      // non-null button only after initCompononents has finished.
      if (content != null) {
         int height = content.getHeight();
         // This sizes the button as a square matching the content height.
         button.setSize(height, height);
      }
   }

   /**
    * @return the font descriptor
    */
   public FontDescriptor getFontDescriptor() {
      return fontDescriptor;
   }

   /**
    * Set the background color of the embedded font chooser.
    *
    * @param color The background color
    */
   public void setBackgroundColor(Color color) {
      this.bgColor = color;
      // The colour is applied to the content panel, not to this panel.
      content.setBackground(this.bgColor);
      repaint();
   }

   /**
    * The change listener class.
    */
   static Class changeListenerClass;

   /**
    * The popup listener class.
    */
   static Class popupListenerClass;

   /**
    * Load a class by name.
    */
   static Class loadClass(String className) {
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException e) {
         // The checked exception becomes an Error, so the inline lookups need no try block.
         throw new NoClassDefFoundError(e.getMessage());
      }
   }

}
