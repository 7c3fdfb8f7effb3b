/*
 * Base for UI objects: construction fails with IllegalStateException unless an Application
 * instance exists, then registers the object as a start/stop listener with Cumulus; the four
 * callbacks are empty for subclasses to override.
 */
package com.norridex.cumulus.ui;

import com.norridex.cumulus.Cumulus;
import com.norridex.cumulus.StartStopListener;

public class BaseUIObject implements StartStopListener {

    public BaseUIObject() {
        if (Application.getInstance() == null)
            throw new IllegalStateException();

        Cumulus.addStartStopListener(this);
    }

    @Override
    public void beforeStartup(boolean bFirstStartup) {
    }

    @Override
    public void afterStartup() {
    }

    @Override
    public void beforeShutdown() {
    }

    @Override
    public void afterShutdown() {
    }
}
