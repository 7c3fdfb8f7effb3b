/*
 * Represents a mail notification trigger action with a fixed GUID, holding a JPack of action data
 * that is set when the action is restored from a binding. Both getActionData variants return that
 * pack unchanged, and it is null after the no-argument constructor.
 */
package com.norridex.cumulus.db.trigger;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.utils.InvalidStateException;
import com.norridex.cumulus.utils.InvalidTypeException;
import com.norridex.cumulus.utils.JPack;

public class MailNotificationAction extends Action {

    /**
     * A fixed identifier passed to the Action superclass and checked in equals.
     */
    static final GUID   MAIL_NOTIFICATION_ACTION_UID  = new GUID("{36F24E38-F042-4F6A-A536-3A33AB194FAF}");
    private JPack       actionData = null;

    public MailNotificationAction() {
        super(MAIL_NOTIFICATION_ACTION_UID);
    }

    MailNotificationAction(JPack actionData, Binding binding) {
        super(MAIL_NOTIFICATION_ACTION_UID, binding);
        this.actionData = actionData;
    }

    protected JPack getActionData(Binding binding) throws InvalidTypeException, CumulusException {
        return actionData;
    }

    protected JPack getActionData() throws InvalidStateException, CumulusException {
        return actionData;
    }

    public String getDisplayString() {
        return "Mail Notification";
    }

    /**
     * Every MailNotificationAction counts as equal whatever its data. An ActionWrapper also counts
     * as equal when it has this UID and its data is null or empty, and a wrapper holding any items
     * does not.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o instanceof ActionWrapper) {
            ActionWrapper aw = (ActionWrapper) o;
            if (!aw.getActionUID().equals(MAIL_NOTIFICATION_ACTION_UID)) return false;
            JPack pack = aw.getActionData();
            if (pack != null && pack.countItems() > 0) return false;
        } else if (!(o instanceof MailNotificationAction)) return false;

        return true;
    }

    /**
     * The hash is the same for all instances, so any two objects that equals treats as equal share
     * a hash.
     */
    public int hashCode() {
        return MAIL_NOTIFICATION_ACTION_UID.hashCode();
    }
}
