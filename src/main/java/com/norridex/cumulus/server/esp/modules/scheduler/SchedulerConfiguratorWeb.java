package com.norridex.cumulus.server.esp.modules.scheduler;

import java.util.Locale;

/**
 * Defines the interface of scheduler configurators for web clients.
 */
public interface SchedulerConfiguratorWeb {

    /**
     * Returns the customized configuration to be displayed in an extra panel.
     */
    public Object getConfigurationPanel(Object context, Locale locale);

    /**
     * Notify that the configuration is finished and its settings are accepted.
     */
    public void finishConfiguration();
}
