/*
 * Gives read-only access to a trigger's owner and initiating user UID, read from a wrapped JPack
 * by TriggerKeys constants; each returns null when absent.
 */
package com.norridex.cumulus.server.esp.modules.trigger;

import com.norridex.cumulus.db.trigger.TriggerKeys;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.RecordPackWrapper;

public class TriggerData extends RecordPackWrapper implements TriggerKeys {

    TriggerData(JPack pITriggerInfo) {
        super(pITriggerInfo);
    }

    public String getOwner() {
        return getOption(KEY_TRIGGER_OWNER, (String)null);
    }
    
    public String getInitiatingUserUID() {
        return getOption(KEY_TRIGGER_INITIATING_USER, (String)null);
    }
}
