/*
 * Declares how a scheduler is configured: it takes the scheduler JPack and the server parameter
 * map, may offer a Swing panel, checks validity and finishes configuration.
 */
package com.norridex.cumulus.server.esp.modules.scheduler;

import com.norridex.cumulus.utils.JPack;

import java.util.Map;

import javax.swing.JPanel;

public interface SchedulerConfigurator {
    public final static String PARAM_CUMULUS_SESSION = "PARAM_CUMULUS_SESSION";

    void setData(JPack iSchedulerInfo, Map iCumulusServerESPParameters);

    boolean hasConfigurationPanel();

    JPanel getConfigurationPanel();

    boolean configurationIsValid();

    void finishConfiguration(boolean iSetData);
}
