package com.norridex.common.utils.ui.swing.dialogs.splashs;

import com.norridex.common.utils.concurrency.SwingWorker;

import java.awt.Dialog;
import java.awt.Frame;

/**
 * A convenience object that shows a progress splash that waits for a worker thread.
 * The worker thread ideally uses the next() (forwards the progress bar for one field)
 * and the setDone() (sets the currently done status) methods.
 * The complete and next() calls may be done using SwingUtilities.invokeLater() blocks
 * to avoid problems with multiple updating threads.  This object provides a separate thread,
 * started by start(), that waits for the worker for some time (defined by the
 * millisToPopup value, 1 second by default) and, if it isn't done by then, displays the splash 
 * progress window.  At the end of the worker, the progress splash hides.
 * 
 */
public class SmartProgressSplash
{
    /** The progress splash */
    protected ProgressSplash progressSplash;
    /** Time to wait until the splash progress window pops up */
    protected long millisToPopup = 1000;
    /** The worker runnable */
    protected Runnable runnable = new EmptyRunnable();
    /** Runnable to invoke finally */
    protected Runnable finishedProcessor = null;
    /** The waiting/worker thread */
    protected Thread workerThread = new Watcher();
    /** If the worker thread has been started */
    protected boolean workerThreadStarted = false;

    /**
      * Constructor for a new progress splash object.
      *
      * @param parent specify the parent frame, <code>null</code> if there is no parent
      * @param modal indicates if the progress splash is modal
      * @param initialValue assigns an initial value to the progress bar of the progress
      * splash.
      * @param maxValue assigns a maximum value to the progress bar of the progress splash.
      * @param labelText assigns a label text to the progress bar of the progress splash.
      * @param titleText assigns a title text to the progress splash.
      */
    public SmartProgressSplash(Frame parent, boolean modal, int initialValue, int maxValue, 
                               String labelText, String titleText, boolean enableCancel, 
                               String cancelLabel)
    {
        progressSplash = new ProgressSplash(parent, modal, initialValue, maxValue,
                                                  labelText, titleText, enableCancel, 
                                                  cancelLabel);
    }

  /**
      * Constructor for a new progress splash object.
      *
      * @param parent specify the parent frame, <code>null</code> if there is no parent
      * @param modal indicates if the progress splash is modal
      * @param initialValue assigns an initial value to the progress bar of the progress
      * splash.
      * @param maxValue assigns a maximum value to the progress bar of the progress splash.
      * @param labelText assigns a label text to the progress bar of the progress splash.
      * @param titleText assigns a title text to the progress splash.
      */
    public SmartProgressSplash(Frame parent, boolean modal, int initialValue, int maxValue,
                               String labelText, String titleText)
    {
        this(parent, modal, initialValue, maxValue, labelText, titleText, false, null);
    }

    
    /**
      * Constructor for a new progress splash object.
      *
      * @param parent specify the parent frame, <code>null</code> if there is no parent
      * @param modal indicates if the progress splash is modal
      * @param labelText assigns a label text to the progress bar of the progress splash
      * in a indeterminate state.
      * @param titleText assigns a title text to the progress splash.
      */
    public SmartProgressSplash(Frame parent, boolean modal, String labelText, String titleText, boolean enableCancel, String cancelLabel)
    {
        progressSplash = new ProgressSplash(parent, modal, labelText, titleText, enableCancel, cancelLabel);
    }
    
    /**
      * Constructor for a new progress splash object.
      *
      * @param parent specify the parent frame, <code>null</code> if there is no parent
      * @param modal indicates if the progress splash is modal
      * @param labelText assigns a label text to the progress bar of the progress splash
      * in a indeterminate state.
      * @param titleText assigns a title text to the progress splash.
      */
    public SmartProgressSplash(Frame parent, boolean modal, String labelText, String titleText)
    {
        this(parent, modal, labelText, titleText, false, null);
    }

    /**
      * Constructor for a new progress splash object.
      *
      * @param parent specify the parent frame, <code>null</code> if there is no parent
      * @param modal indicates if the progress splash is modal
      * @param labelText assigns a label text to the progress bar of the progress splash
      * in a indeterminate state.
      * @param titleText assigns a title text to the progress splash.
      * @param indeterminate start in indeterminate state
      */
    public SmartProgressSplash(Frame parent, boolean modal, String labelText, String titleText, boolean indeterminate, boolean enableCancel, String cancelLabel)
    {
        progressSplash = new ProgressSplash(parent, modal, labelText, titleText, enableCancel, cancelLabel);
        // Passing false leaves the bar determinate with the JProgressBar default range, since no
        // range was given.
        progressSplash.setIndeterminate(indeterminate);
    }

    /**
      * Constructor for a new progress splash object.
      *
      * @param parent specify the parent frame, <code>null</code> if there is no parent
      * @param modal indicates if the progress splash is modal
      * @param labelText assigns a label text to the progress bar of the progress splash
      * in a indeterminate state.
      * @param titleText assigns a title text to the progress splash.
      * @param indeterminate start in indeterminate state
      */
    public SmartProgressSplash(Frame parent, boolean modal, String labelText, String titleText, boolean indeterminate)
    {
        this(parent, modal, labelText, titleText, indeterminate, false, null);
    }
  
    /**
      * Constructor for a new progress splash object.
      *
      * @param parent specify the parent dialog.
      * @param modal indicates if the progress splash is modal
      * @param initialValue assigns an initial value to the progress bar of the progress
      * splash.
      * @param maxValue assigns a maximum value to the progress bar of the progress splash.
      * @param labelText assigns a label text to the progress bar of the progress splash.
      * @param titleText assigns a title text to the progress splash.
      */
    public SmartProgressSplash(Dialog parent, boolean modal, int initialValue, int maxValue, 
                               String labelText, String titleText, boolean enableCancel, 
                               String cancelLabel)
    {
        progressSplash = new ProgressSplash(parent, modal, initialValue, maxValue,
                                                  labelText, titleText, enableCancel, 
                                                  cancelLabel);
    }

  /**
      * Constructor for a new progress splash object.
      *
      * @param parent specify the parent dialog.
      * @param modal indicates if the progress splash is modal
      * @param initialValue assigns an initial value to the progress bar of the progress
      * splash.
      * @param maxValue assigns a maximum value to the progress bar of the progress splash.
      * @param labelText assigns a label text to the progress bar of the progress splash.
      * @param titleText assigns a title text to the progress splash.
      */
    public SmartProgressSplash(Dialog parent, boolean modal, int initialValue, int maxValue,
                               String labelText, String titleText)
    {
        this(parent, modal, initialValue, maxValue, labelText, titleText, false, null);
    }

    
    /**
      * Constructor for a new progress splash object.
      *
      * @param parent specify the parent dialog.
      * @param modal indicates if the progress splash is modal
      * @param labelText assigns a label text to the progress bar of the progress splash
      * in a indeterminate state.
      * @param titleText assigns a title text to the progress splash.
      */
    public SmartProgressSplash(Dialog parent, boolean modal, String labelText, String titleText, boolean enableCancel, String cancelLabel)
    {
        progressSplash = new ProgressSplash(parent, modal, labelText, titleText, enableCancel, cancelLabel);
    }
    
    /**
      * Constructor for a new progress splash object.
      *
      * @param parent specify the parent dialog.
      * @param modal indicates if the progress splash is modal
      * @param labelText assigns a label text to the progress bar of the progress splash
      * in a indeterminate state.
      * @param titleText assigns a title text to the progress splash.
      */
    public SmartProgressSplash(Dialog parent, boolean modal, String labelText, String titleText)
    {
        this(parent, modal, labelText, titleText, false, null);
    }

    /**
      * Constructor for a new progress splash object.
      *
      * @param parent specify the parent dialog.
      * @param modal indicates if the progress splash is modal
      * @param labelText assigns a label text to the progress bar of the progress splash
      * in a indeterminate state.
      * @param titleText assigns a title text to the progress splash.
      * @param indeterminate start in indeterminate state
      */
    public SmartProgressSplash(Dialog parent, boolean modal, String labelText, String titleText, boolean indeterminate, boolean enableCancel, String cancelLabel)
    {
        progressSplash = new ProgressSplash(parent, modal, labelText, titleText, enableCancel, cancelLabel);
        progressSplash.setIndeterminate(indeterminate);
    }

    /**
      * Constructor for a new progress splash object.
      *
      * @param parent specify the parent dialog.
      * @param modal indicates if the progress splash is modal
      * @param labelText assigns a label text to the progress bar of the progress splash
      * in a indeterminate state.
      * @param titleText assigns a title text to the progress splash.
      * @param indeterminate start in indeterminate state
      */
    public SmartProgressSplash(Dialog parent, boolean modal, String labelText, String titleText, boolean indeterminate)
    {
        this(parent, modal, labelText, titleText, indeterminate, false, null);
    }
  
    /**
     * @param autoHideOnCanceled If true, the dialog automatically hides when the cancel button is used
     */
    public void setAutoHideOnCanceled(boolean autoHideOnCanceled)
    {
        progressSplash.setAutoHideOnCanceled(autoHideOnCanceled);
    }

    /**
     * Sets the waiting time waiting for the worker until the progress splash shows up.
     *
     * @param millis Wait milliseconds.
     */
    public void setMillisToPopup(long millis)
    {
        // Read once when the Watcher starts waiting; later changes have no effect on that run.
        millisToPopup = millis;
    }

    /**
      * Sets the worker runnable.
      */
    public void setWorker(Runnable runnable)
    {
        // Must be set before start(), because the Watcher reads it when it runs. Without it, the
        // empty default finishes at once and the splash is never shown.
        this.runnable = runnable;
    }

    
  /**
    * Sets a finished processor runnable, a task that is invoked
    * at the end of the completion of the whole work.
    */
  public void setFinishedProcessor(Runnable finishedProcessor)
  {
      // Read only when the work ends, so it can still be set after start().
      this.finishedProcessor = finishedProcessor;
  }

    /**
     * Starts the process, calling the worker Runnable.
     * Note, if the main loop needs to be blocked, an object of this class is not
     * a good choice.
     */
    public synchronized void start() {
        // The Watcher is created once per object, so a second start() throws
        // IllegalThreadStateException from Thread.start.
        workerThreadStarted = true;
        workerThread.start();
    }

    /**
     * @param done Flag is the progress splash should be done at the end of
     * the method.
     */
    public void setDone(boolean done)
    {
        // setDone(true) also stops the estimate timer and keeps the splash from being shown later.
        progressSplash.setDone(done);
    }

    /**
     * @return Flag if the progress splash is done
     */
    public boolean isDone()
    {
        return progressSplash.isDone();
    }
    
    /**
     * @return True if the user has hit the cancel button
     */
    public boolean isCanceled()
    {
        return progressSplash.isCanceled();
    }
    
    
    /**
     * Moves the progress bar one up.
     */
    public void next()
    {
        progressSplash.next();
    }
    
    /**
     * Moves the progress bar several up.
     */
    public void nextJump(int distance)
    {
        progressSplash.nextJump(distance);
    }

    /**
     * Sets the label of the progress splash
     */
    public void setLabel(String label)
    {
        progressSplash.setLabel(label);
    }
    
    /**
     * Sets the progress label behind the progress bar if enabled.
     */
    public void setProgressLabel(String label)
    {
        progressSplash.setProgressLabel(label);
    }
    
    /**
     * Enables/disables the display of the remaining time for the process (estimated).
     * This feature is off by default (starts a timer when enabled which triggers on an interval).
     *
     * @param flag If the remaining time is to be displayed, flag = true, else false.
     * @param progressLabel Label which provides back the data. Must have {0} and {1}
     * message format tags for substitution (minutes, seconds).
     */
    public void setDisplayRemainingTime(boolean flag, String progressLabel)
    {
        progressSplash.setDisplayRemainingTime(flag, progressLabel);
    }

    /**
     * Enables/disables the display of the remaining time for the process (estimated).
     * This feature is off by default (starts a timer when enabled which triggers on an interval).
     *
     * @param flag If the remaining time is to be displayed, flag = true, else false.
     */
    public void setDisplayRemainingTime(boolean flag)
    {
        progressSplash.setDisplayRemainingTime(flag);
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
        progressSplash.setValues(minValue, currentValue, maxValue);
    }

    /**
     * @param isIndeterminateMode Value of indeterminate mode
     * @see javax.swing.JProgressBar#setIndeterminate(boolean)
     */
    public void setIndeterminate(boolean isIndeterminateMode)
    {
        progressSplash.setIndeterminate(isIndeterminateMode);
    }

    /**
     * Get internally used ProgressSplash. This should only
     * be used to do things disabled in this helper class.
     */
    public ProgressSplash getProgressSplash()
    {
        return progressSplash;
    }

    /**
     * Waits for the worker thread to finish.
     * Throws an IllegalThreadStateException if start() has not been called yet.
     * 
     * @throws InterruptedException Joining one thread failed
     */
    public synchronized void joinWorkerThread() throws InterruptedException
    {
        // This waits on the Watcher, not on the worker thread directly.
        if(!workerThreadStarted)
        {
            throw new IllegalThreadStateException("Worker hasn't been started yet.");
        }
        // How long this blocks depends on whether the splash was shown and whether it is modal, as
        // set out in Watcher.run.
        workerThread.join();
    }

    
    /** Thread starting the worker and showing the splash if the worker takes too long */
    protected class Watcher extends Thread
    {
        /**
         * The worker runs in its own thread while this thread waits millisToPopup. If the worker
         * is still running, the splash is shown; otherwise only finishedProcessor runs and the
         * splash never appears.
         */
        public void run()
        {
            // The worker gets its own thread so that the Watcher can time it and decide whether to
            // show the splash.
            final Thread thread = new Thread(runnable);
            thread.start();
            try
            {
                // An interrupt cuts the delay short and goes straight to the check.
                Thread.sleep(millisToPopup);
            }
            catch (InterruptedException e)
            {
            }
            // If the worker ends just after this check, finished() may run before the show on the
            // event thread; it sets done, so the show is skipped.
            if (thread.isAlive())
            {
                SwingWorker swingWorker =
                    new SwingWorker()
                    {
                        public Object construct()
                        {
                            try
                            {
                                // An interrupt ends the wait early, and the splash is closed
                                // anyway.
                                thread.join();
                            }
                            catch (InterruptedException e)
                            {
                            }
                            return null;
                        }
                        public void finished()
                        {
                            // setDone(true) comes before the hide so that any later
                            // setVisible(true) is skipped and the estimate timer is stopped.
                            progressSplash.setDone(true);
                            progressSplash.setVisible(false);
                            progressSplash.dispose();
                            if (finishedProcessor != null)
                            {
                                // In both paths finishedProcessor runs on a new thread of its own.
                                // It also runs after a cancel, because cancel does not stop the
                                // worker.
                                new Thread(finishedProcessor).start();
                            }
                        }
                    };
                // finished() and the show both run on the event thread, so the hide comes after
                // the show it undoes, or the show is skipped.
                swingWorker.start();
                // For a modal splash this blocks the Watcher until the splash is hidden, so
                // joinWorkerThread waits until then. For a non-modal splash it returns at once and
                // the Watcher ends while the worker may still be running.
                progressSplash.setVisible(true);
            }
            else
            {
                if (finishedProcessor != null)
                {
                    new Thread(finishedProcessor).start();
                }
            }
        }
    }

    /** Empty dummy runnable */
    private static class EmptyRunnable implements Runnable
    {
        public void run()
        {
        }
    }
}
