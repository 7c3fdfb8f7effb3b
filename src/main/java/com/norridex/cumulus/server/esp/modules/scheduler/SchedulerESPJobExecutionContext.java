/*
 * Declares what a scheduled job can read while it runs: extra data, the server object and map, its
 * catalog scope and its job name.
 */
package com.norridex.cumulus.server.esp.modules.scheduler;

import java.util.Collection;
import java.util.Map;

public interface SchedulerESPJobExecutionContext {
    String KEY_QUARTZ_CONTEXT = "KEY_QUARTZ_CONTEXT";

    Map getAdditionalData();

    Object getServer();

    Map getServerMap();

    boolean useAllCatalogs();

    Collection getCatalogNames();

    String getJobName();


}
