package com.norridex.cumulus.db.trigger;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.server.esp.modules.trigger.ActionConfigurator;
import com.norridex.cumulus.server.esp.modules.trigger.ActionESP;
import com.norridex.cumulus.utils.JPack;

/**
 * ActionWrapper is used to wrap existing ESP based actions so
 * they can be serialised to and from a JPack. This class
 * only supports ESP modules that implement the ActionESP interface
 */
 
public class ActionWrapper extends Action {

    protected ActionESP actionESP;

    // this is a recently read copy of the actions
    // data and is held in order to support deserialising
    // non ESP supported actions into ActionESP wrappers.
    // Note that is only used if there is no implementation
    // (ActionESP) of the action avail on the local machine.
    protected JPack actionData;

    /**
     * The action UID is taken from the ESP, so actionESP must not be null here.
     */
    public ActionWrapper(ActionESP actionESP) {
        super(actionESP.getID());
        this.actionESP = actionESP;
    }

    /**
     * actionESP may be null when there is no local implementation. The raw data is then kept and
     * returned unchanged by getActionData.
     */
    ActionWrapper(GUID actionUID, ActionESP actionESP, JPack data) {
        super(actionUID);
        this.actionESP = actionESP;
        actionData = data;

        // When an implementation exists, it receives the data, and getActionData then reads from
        // the ESP instead of actionData.
        if (this.actionESP != null)
            this.actionESP.setData(data);
    }

    protected JPack getActionData() {
        return actionESP != null ? actionESP.getData() : actionData;
    }

    public String getDisplayString() {
        // Without an implementation, the UID string serves as the label.
        return actionESP != null ? actionESP.createConfigurator().getDisplayString() :
                actionUID.toString();
    }

    public int hashCode() {
        int result;
        result = getActionUID().hashCode();
        // Combines both parts as 29 * uidHash + dataHash, with 0 standing in for null data.
        result = 29 * result + (getActionData() != null ? getActionData().hashCode() : 0);
        return result;
    }

    public boolean equals(Object obj) {
        if (obj == this)
            return true;

        if (obj instanceof ActionWrapper) {
            ActionWrapper that = (ActionWrapper)obj;
            // Equality requires the same action UID and equal current action data.
            return that.getActionUID().equals(getActionUID()) &&
                    (getActionData() != null ? getActionData().equals(that.getActionData()) : that.getActionData() == null);
        }

        return false;
    }

    public ActionConfigurator createConfigurator() {
        // Null when no local implementation is available.
        return actionESP != null ? actionESP.createConfigurator() : null;
    }
}
