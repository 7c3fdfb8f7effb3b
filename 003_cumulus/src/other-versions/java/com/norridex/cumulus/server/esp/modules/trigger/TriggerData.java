/*
 * Reads trigger settings from a JPack by handing it to RecordPackWrapper and fetching string
 * options under the TriggerKeys keys.
 */
package com.norridex.cumulus.server.esp.modules.trigger;

import com.norridex.cumulus.db.trigger.TriggerKeys;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.RecordPackWrapper;

public class TriggerData extends RecordPackWrapper implements TriggerKeys{

    public TriggerData(JPack iITriggerInfo) {
        super(iITriggerInfo);
    }

    public String getOwner() {
        // Callers receive null when the pack holds no owner option.
        return getOption(KEY_TRIGGER_OWNER, (String)null);
    }

    public String getInitiatingUserUID() {
        return getOption(KEY_TRIGGER_INITIATING_USER, (String)null);
    }

}
