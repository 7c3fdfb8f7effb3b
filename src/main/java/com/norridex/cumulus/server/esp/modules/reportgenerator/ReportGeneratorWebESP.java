package com.norridex.cumulus.server.esp.modules.reportgenerator;

import com.norridex.cumulus.utils.JPack;

import java.util.Map;

/**
 * Defines the interfaces extension of report generator modules for web clients.
 */
public interface ReportGeneratorWebESP extends ReportGeneratorESP {

    /**
     * Create an configurator for a web client.
     * 
     * @param runtimeData
     *            A JPack containing the client and report script information.
     * @param parameters
     *            The parameters for saved configuration.
     * @return A web-specific configurator capable of returning configuration panel specific for web
     *         clients.
     */
    ReportGeneratorConfiguratorWeb createWebConfigurator(JPack runtimeData,
                                                         Map<ReportGeneratorESP.ParameterKey, ?> parameters);
}
