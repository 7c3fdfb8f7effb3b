package com.norridex.common.utils.ui.swing.dialogs.splashs;

import com.norridex.common.utils.exceptions.InvalidParameterException;
import com.norridex.common.utils.generic.OSTools;
import com.norridex.common.utils.log.Logging;
import com.norridex.common.utils.ui.swing.dialogs.AbstractDialog;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.apache.log4j.Logger;

/**
 * A progress bar dialog.
 *
 */
public class  ProgressSplash  extends AbstractDialog
{
	private static final Logger log = Logging.getLogger(ProgressSplash.class);
	     private static final BundleHelper bundleHelper = BundleHelper.getInstance(ProgressSplash.class.getClassLoader(), "javautils");

    private JProgressBar progressBar = null;
    private int initialValue = 0;
    private int maxValue = 100;
    private int value = 0;
    private JLabel label;
    private String labelText = "";
     private String titleText = "";
     private boolean enableCancel;
     private String cancelLabel;
     private String progressText = bundleHelper.getStringFromBundle("progresssplash.remainingtime");

     private long startTime = System.currentTimeMillis();
     private boolean displayRemainingTime = false;
     private static final int UPDATE_TIME_INTERVAL = 1000;

     private long lastUpdateTime = 0;

     private volatile boolean done = false;
     private volatile boolean canceled = false;
     private boolean autoHideOnCanceled = false;

     private Timer updateTimer;

     private JList listOfMessages;
     private JPanel corePanel;
     private int corePanelRow = 0;
     private JButton cancelButton;

     /**
      * Creates a new ProgressSplash object.
      *
      * @param initialValue Initial value (0 or greater).
      * @param maxValue Maximum value (at least 1 greater than initialValue)
      * @param labelText Label above the progess bar
      * @param titleText Frame title
      */
     public ProgressSplash(Frame parent, boolean modal, int initialValue, int maxValue, String labelText, String titleText)
     {
          this(parent, modal, initialValue, maxValue, labelText, titleText, false, null);
     }

     /**
      * Creates a new ProgressSplash object.
      *
      * @param parent Parent frame.
      * @param modal If the dialog is modal.
      * @param initialValue Initial value (0 or greater).
      * @param maxValue Maximum value (at least 1 greater than initialValue).
      * @param labelText Label above the progess bar
      * @param titleText Frame title
      * @param enableCancel If the cancel button is visible.
      * @param cancelLabel Label for the cancel button
      */
     public ProgressSplash(Frame parent, boolean modal, int initialValue, int maxValue, String labelText, String titleText, boolean enableCancel, String cancelLabel)
     {
          super(parent, modal);
          this.initialValue = initialValue;
          this.maxValue = maxValue;
          this.labelText = labelText;
          this.titleText = titleText;
          this.enableCancel = enableCancel;
          this.cancelLabel = cancelLabel;
          initComponents();
          // Packing before centering makes the centering use the final size.
          pack();
          ComponentHelper.centerWindow(this);
     }

     /**
      * Creates a new indeterminate ProgressSplash object.
      *
      * @param parent Parent frame.
      * @param modal If the dialog is modal.
      * @param labelText Label above the progess bar
      * @param titleText Frame title
      * @param enableCancel If the cancel button is visible.
      * @param cancelLabel Label for the cancel button
      */
     public ProgressSplash(Frame parent, boolean modal, String labelText, String titleText, boolean enableCancel, String cancelLabel)
     {
          super(parent, modal);
          this.labelText = labelText;
          this.titleText = titleText;
          this.enableCancel = enableCancel;
          this.cancelLabel = cancelLabel;
          // -1 in both fields selects the indeterminate bar in initComponents.
          this.initialValue = -1;
          this.maxValue = -1;
          initComponents();
          // Must come after initComponents, which creates progressBar.
          progressBar.setIndeterminate(true);
          pack();
          ComponentHelper.centerWindow(this);
     }

     /**
      * Creates a new ProgressSplash object.
      *
      * @param initialValue Initial value (0 or greater).
      * @param maxValue Maximum value (at least 1 greater than initialValue)
      * @param labelText Label above the progess bar
      * @param titleText Frame title
      */
     public ProgressSplash(Dialog parent, boolean modal, int initialValue, int maxValue, String labelText, String titleText)
     {
          this(parent, modal, initialValue, maxValue, labelText, titleText, false, null);
     }

     /**
      * Creates a new ProgressSplash object.
      *
      * @param parent Parent dialog.
      * @param modal If the dialog is modal.
      * @param initialValue Initial value (0 or greater).
      * @param maxValue Maximum value (at least 1 greater than initialValue).
      * @param labelText Label above the progess bar
      * @param titleText Frame title
      * @param enableCancel If the cancel button is visible.
      * @param cancelLabel Label for the cancel button
      */
     public ProgressSplash(Dialog parent, boolean modal, int initialValue, int maxValue, String labelText, String titleText, boolean enableCancel, String cancelLabel)
     {
          super(parent, modal);
          this.initialValue = initialValue;
          this.maxValue = maxValue;
          this.labelText = labelText;
          this.titleText = titleText;
          this.enableCancel = enableCancel;
          this.cancelLabel = cancelLabel;
          initComponents();
          pack();
          ComponentHelper.centerWindow(this);
     }

     /**
      * Creates a new indeterminate ProgressSplash object.
      *
      * @param parent Parent dialog.
      * @param modal If the dialog is modal.
      * @param labelText Label above the progess bar
      * @param titleText Frame title
      * @param enableCancel If the cancel button is visible.
      * @param cancelLabel Label for the cancel button
      */
     public ProgressSplash(Dialog parent, boolean modal, String labelText, String titleText, boolean enableCancel, String cancelLabel)
     {
          super(parent, modal);
          this.labelText = labelText;
          this.titleText = titleText;
          this.enableCancel = enableCancel;
          this.cancelLabel = cancelLabel;
          this.initialValue = -1;
          this.maxValue = -1;
          initComponents();
          progressBar.setIndeterminate(true);
          pack();
          ComponentHelper.centerWindow(this);
     }

     /**
      * Creates a new ProgressSplash object.
      *
      * @param parent Parent frame.
      * @param modal If the dialog is modal.
      * @param labelText Label above the progress bar
      * @param titleText Frame title
      */
     public ProgressSplash(Frame parent, boolean modal, String labelText, String titleText)
     {
          this(parent, modal, labelText, titleText, false, null);
     }


     //Initialize the component
     protected void initComponents()
     {
          Container contents = initDialog();
          corePanel = new JPanel(new GridBagLayout());
          corePanelRow = 0;
          // maxValue -1 marks the indeterminate constructors. The bar then keeps the JProgressBar
          // default range and initialValue is not applied.
          if (maxValue == -1)
          {
               progressBar = new JProgressBar();
          }
          else
          {
               // The bar's minimum is always 0, and initialValue only sets the starting position.
               progressBar = new JProgressBar(0, maxValue);
               progressBar.setValue(initialValue);
               value = initialValue;
          }
          label = new JLabel(labelText);
          // Rows are numbered through corePanelRow so that addMessage can append below the
          // optional cancel button.
          corePanel.add(label,
               new GridBagConstraints(0, corePanelRow++, 1, 1, 0, 0,
                                           GridBagConstraints.WEST,
                                           GridBagConstraints.HORIZONTAL,
                                           new Insets(12, 12, 0, 12), 0, 0));
          corePanel.add(progressBar,
               new GridBagConstraints(0, corePanelRow++, 1, 1, 1, 0,
                                           GridBagConstraints.CENTER,
                                           GridBagConstraints.HORIZONTAL,
                                           new Insets(5, 12, 12, 12), 0, 0));
          if (enableCancel)
          {
               cancelButton = new JButton(cancelLabel);
               cancelButton.addActionListener(new ActionListener()
               {
                    public void actionPerformed(ActionEvent e)
                    {
                         // Cancel only sets a flag, and the work must poll isCanceled(). The
                         // dialog closes at once only if the work is already done or auto-hide is
                         // set; otherwise it stays open.
                         canceled = true;
                         // After setDone(true), the cancel button works as a close button.
                         if (isDone() || autoHideOnCanceled)
                         {
                              setVisible(false);
                              dispose();
                         }
                    }
               });
               cancelButton.setMargin(new Insets(1, 5, 1, 5));
               corePanel.add(cancelButton,
                             new GridBagConstraints(0, corePanelRow++, 1, 1, 0, 0,
                                                         GridBagConstraints.CENTER,
                                                         GridBagConstraints.NONE,
                                                         new Insets(5, 12, 12, 12), 0, 0));
          }
          contents.add(corePanel, BorderLayout.CENTER);

     }

     /**
      * @param autoHideOnCanceled If true, the dialog automatically hides when the cancel button is used
      */
     public void setAutoHideOnCanceled(boolean autoHideOnCanceled)
     {
          this.autoHideOnCanceled = autoHideOnCanceled;
     }

     /**
      * Add a message to the bottom list of message. The list otherwise
      * is not shown. Adding the first message will cause it to appear,
      * resize the dialog. If the dialog got removed, the list is not
      * cleared.
      *
      * @param message Message to add
      */
     public void addMessage(String message)
     {
          // The message list is built lazily on the first message. The separator and scroll pane
          // are added once, and pack() grows the dialog to fit them.
          if (listOfMessages == null)
          {
               listOfMessages = new JList(new StringListModel());
               corePanel.add(new JSeparator(),
                             new GridBagConstraints(0, corePanelRow++, 1, 1, 1, 0,
                                                         GridBagConstraints.CENTER,
                                                         GridBagConstraints.HORIZONTAL,
                                                         new Insets(5, 0, 0, 0), 0, 0));
               JScrollPane comp = new JScrollPane(listOfMessages);
               Dimension size = comp.getPreferredSize();
               // The scroll pane's preferred width is set to the current dialog width, so the
               // messages' length does not set the width.
               size.width = getSize().width;
               comp.setPreferredSize(size);
               corePanel.add(comp,
                             new GridBagConstraints(0, corePanelRow++, 1, 1, 1, 1,
                                                         GridBagConstraints.CENTER,
                                                         GridBagConstraints.BOTH,
                                                         new Insets(10, 10, 10, 10), 0, 0));
               pack();
          }
          StringListModel stringListModel = (StringListModel)listOfMessages.getModel();
          stringListModel.add(message);
          // Scrolls so the newest message is visible.
          listOfMessages.ensureIndexIsVisible(stringListModel.size() - 1);
     }

     /**
      * @param isIndeterminateMode Value of indeterminate mode
      * @see javax.swing.JProgressBar#setIndeterminate(boolean)
      */
     public void setIndeterminate(boolean isIndeterminateMode)
     {
          if (progressBar != null)
          {
               progressBar.setIndeterminate(isIndeterminateMode);
          }
     }

     protected void dialogDone(Object actionCommand)
     {
     }

    /**
     * Manually sets the current values of the progress bar.
     *
     * @param minValue Minimum of the progress bar.
     * @param currentValue Current state of the progress bar.
     * @param maxValue Maximum of the progress bar.
     */
    public void setValues(int minValue, int currentValue, int maxValue)
    {
        // initialValue only serves as the base of the time estimate; the bar's minimum is not
        // changed.
        initialValue = minValue;
        this.maxValue = maxValue;
        progressBar.setMaximum(maxValue);
        value = currentValue;
        progressBar.setValue(currentValue);
        // Calling this on an indeterminate splash switches it to determinate mode.
        progressBar.setIndeterminate(false);
    }

    /**
     * Enables/disables the display of the remaining time for the process (estimated)
     * This feature is off by default (starts a timer when enabled which triggers on an interval).
     *
     * @param flag If the remaining time is to be displayed, flag = true, else false.
     */
    public void setDisplayRemainingTime(boolean flag)
    {
        // On Mac the call is ignored completely: no timer, no painted string and no label check.
        if (!OSTools.isMac())
        {
            // Checks the current progress text even when disabling, so an invalid text throws
            // before any state changes.
            checkProgressLabel(progressText);
            displayRemainingTime = flag;
            // Every call restarts the clock the estimate is based on.
            startTime = System.currentTimeMillis();
            // An empty string keeps the bar from painting its default percentage text before the
            // first estimate.
            progressBar.setString("");
            progressBar.setStringPainted(flag);
            // The timer is created once and reused. setDone and setVisible(false) discard it, so a
            // later call builds a new one.
            if (updateTimer == null)
            {
                updateTimer = new Timer(UPDATE_TIME_INTERVAL, new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        // Skips the estimate until progress has moved off initialValue, which
                        // would otherwise make currv 0.
                        if (value != initialValue)
                        {
                            updateRemainingTimeDisplay();
                        }
                    }
                });
            }
            if (flag)
            {
                updateTimer.start();
            }
            else
            {
                updateTimer.stop();
            }
        }
    }

    /**
     * Invokes setDisplayRemainginTime(flag) and setProgressLabel(progressLabel).
     *
     * @param flag If the remaining time is to be displayed, flag = true, else false.
     * @param progressLabel Label which provides back the data. Must have {0} and {1}
     * message format tags for substitution (minutes, seconds).
     */
    public void setDisplayRemainingTime(boolean flag, String progressLabel)
    {
        if (!OSTools.isMac())
        {
            setProgressLabel(progressLabel);
            setDisplayRemainingTime(flag);
        }
    }

    /**
      * Moves the progress bar one up.
      */
     public void next()
     {
          progressBar.setValue(++value);
          if (displayRemainingTime)
          {
              updateRemainingTimeDisplay();
          }
     }

     /**
      * Update the display which shows the estimated remaining time.
      */
     private void updateRemainingTimeDisplay()
     {
          // Recomputes at most once per UPDATE_TIME_INTERVAL (1000 ms), whether called by the
          // timer or by next(). lastUpdateTime starts at 0, so the first call always computes.
          if (lastUpdateTime+UPDATE_TIME_INTERVAL < System.currentTimeMillis())
          {
               long timediff = System.currentTimeMillis() - startTime;
               // Progress is measured from initialValue rather than from the bar's minimum. A
               // start of 20, a max of 100 and a value of 45 count as 25 of 80 steps done.
               int maxv = maxValue - initialValue;
               int currv = value - initialValue;
               // With a range of 0 to 100, value 25 and 30000 ms elapsed, estimatedTotal = 30000 *
               // (100 / 25) = 120000 ms and estimatedRemaining = 90000 ms. That gives secondsLeft
               // 90, shown as {0}=1 and {1}=30.
               long estimatedTotal = (long) (timediff * ((float) maxv / (float) currv));
               long estimatedRemaining = estimatedTotal - timediff;
               // Integer division truncates to whole seconds, so 1999 ms gives 1.
               long secondsLeft = estimatedRemaining / (long) 1000.0;
               // Minutes and seconds are passed as strings, so MessageFormat inserts them as they
               // are, without number formatting.
               progressBar.setString(MessageFormat.format(progressText, String.valueOf(secondsLeft / 60),  String.valueOf(secondsLeft % 60)));
               lastUpdateTime = System.currentTimeMillis();
          }

     }

     /**
      * Moves the progress bar several marks up.
      *
      * @param distance Position of the progress bar to where it will be moved (relative).
      */
     public void nextJump(int distance)
     {
          // Does not refresh the remaining-time text. The bar clamps the value to its range, but
          // the value field is not clamped.
          value += distance;
          progressBar.setValue(value);
     }

     /**
      * Sets the label above the progress bar.
      */
     public void setLabel(final String label)
     {
          // The text and the pack change the window, so they run on the event thread; a caller
          // off it goes on at once.
          if (!SwingUtilities.isEventDispatchThread())
          {
               ComponentHelper.invokeLaterOnEventDispatchThread(new Runnable()
               {
                    public void run()
                    {
                         setLabel(label);
                    }
               });
               return;
          }
          this.labelText = label;
          this.label.setText(labelText);
          Dimension size = getSize();
          Dimension wanted = getPreferredSize();
          // Only packs when the new label needs more room. The dialog never shrinks for a shorter
          // label.
          if (wanted.width > size.width || wanted.height > size.height)
          {
               pack();
          }
     }

     /**
      * Sets the progress label, shown inside the progress bar when the
      * remaining time display is enabled. Must have a {0} and {1} for the
      * minutes and seconds feedback.
      *
      * @param label Label to set.
      */
     public void setProgressLabel(String label)
     {
          checkProgressLabel(label);
          this.progressText = label;
     }

     /**
      * Checks if the given label is valid, meaning not null and contains the
      * message format strings {0} and {1}.
      *
      * @param label Label to check.
      */
     private void checkProgressLabel(String label)
     {
          // Only checks that {0} and {1} are present; their order and any extra tags are not
          // checked.
          if(label == null || label.indexOf("{0}") == -1 || label.indexOf("{1}") == -1)
          {
               throw new InvalidParameterException("Label is invalid. Null or missing message format tags {0} or {1}.");
          }
     }

     protected Container initDialog()
     {
          Container contents = getContentPane();
          contents.setLayout(new BorderLayout());
          setTitle(titleText);
          // The window's close button does nothing. The dialog goes away only through
          // setVisible(false) or the cancel button.
          setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
          return contents;
     }

     /**
      * State of the current process. Set when the raw work has finished.
      *
      * @param done Work done flag, done = true, work finished, done = false, work not finished.
      */
     public void setDone(final boolean done)
     {
          this.done = done;
          if (!SwingUtilities.isEventDispatchThread())
          {
               ComponentHelper.invokeLaterOnEventDispatchThread(new Runnable()
               {
                    public void run()
                    {
                         setDone(done);
                    }
               });
               return;
          }
        // Stops the estimate timer. After done is set, setVisible(true) shows nothing.
        if (updateTimer != null)
        {
            updateTimer.stop();
            updateTimer = null;
        }
     }

     /**
      * @return Flag if the work has been completed
      * @see #setDone
      */
     public boolean isDone()
     {
          return done;
     }

     /**
      * @return True if the user has hit the cancel button
      */
     public boolean isCanceled()
     {
          return canceled;
     }

     /**
      * Sets the visibility of the window. Showing is skipped once the work is done.
      * Shows and hides run on the event thread in the order they were asked for; a caller off it
      * waits until the change has run (for a modal show, until the window is hidden again).
      *
      * @param b Visible state.
      */
     public void setVisible(final boolean b)
     {
          if (!SwingUtilities.isEventDispatchThread())
          {
               ComponentHelper.invokeLaterOnEventDispatchThread(new Runnable()
               {
                    public void run()
                    {
                         setVisible(b);
                    }
               }, true);
          }
          else if (b)
          {
               // Once setDone(true) has been called, showing is skipped entirely.
               if (!done)
               {
                    super.setVisible(true);
               }
          }
          else
          {
               super.setVisible(false);
               if (updateTimer != null)
               {
                   updateTimer.stop();
                   updateTimer = null;
               }
          }
     }

     /**
      * Sets the text of the cancel button, if there is one.
      */
     private void setCancelLabel(String s)
     {
          // Without a cancel button, both the text and cancelLabel stay unchanged.
          if (cancelButton != null)
          {
               cancelLabel = s;
               cancelButton.setText(s);
          }
     }

     /** Dummy class for stuffing the JList with strings */
     private static class StringListModel extends DefaultListModel
     {
          public StringListModel()
          {
          }

          /**
           * A single-argument overload that appends to the end of the list.
           */
          public void add(String message)
          {
               super.addElement(message);
          }
     }

     /**
      * A demo: a background thread advances the bar 35 times every 250 ms unless canceled. It then
      * renames the cancel button and, after 2.5 s, marks the work done so the button closes the
      * dialog.
      */
     public static void main(String[] args)
     {
          final ProgressSplash ps = new ProgressSplash((Frame) null, false, 0, 35, "label",
                                                             "title", true, "cancel");
          ps.setResizable(true);
          new Thread(new Runnable()
          {
               public void run()
               {
                    for (int i = 0; i < 35 && !ps.isCanceled(); i++)
                    {
                         final String message = "Elkh fowehoi heoiphf o hof rrorrr " + i;
                         ps.setLabel(message);
                         try
                         {
                              Thread.sleep(250);
                         }
                         catch (InterruptedException e)
                         {
                        	log.error(e.getMessage(), e);
                         }
                         ComponentHelper.invokeLaterOnEventDispatchThread(new Runnable()
                         {
                              public void run()
                              {
                                   ps.addMessage(message + " eofihe wofhiowe fohwoef owhe " +
                                                 "oif owei fhoew");
                                   ps.next();
                              }
                         });
                    }
                    ps.setCancelLabel("close");
                    ps.setLabel("finished");
                    try
                    {
                         Thread.sleep(2500);
                    }
                    catch (InterruptedException e)
                    {
                    	log.error(e.getMessage(), e);
                    }
                    ps.setDone(true);
               }
          }).start();
          ps.showDialogAndKeepMinimumSize();
     }
}
