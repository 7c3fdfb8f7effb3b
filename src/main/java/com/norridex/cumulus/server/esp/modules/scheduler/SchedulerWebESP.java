/*
 * Adds to SchedulerESP a factory making web-client configurators from runtime data and parameters.
 */
package com.norridex.cumulus.server.esp.modules.scheduler;

import com.norridex.cumulus.utils.JPack;

import java.util.Map;

public interface SchedulerWebESP extends SchedulerESP {

    SchedulerConfiguratorWeb createWebConfigurator(JPack runtimeData, Map parameters);
}
