package com.norridex.cumulus.server.esp.modules.scheduler;

/**
 * A job type of the server's scheduler module. The client loads its class from the server.
 */
public interface SchedulerESP
{
}
