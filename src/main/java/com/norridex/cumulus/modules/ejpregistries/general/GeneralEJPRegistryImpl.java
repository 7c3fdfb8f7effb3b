/*
 * Single registry instance that reads and writes module preferences in a session by module ID. The
 * false flag selects the preferences that setPreferences writes, and the shared methods use true
 * for a separate set. The Pack methods convert to and from JPack and reuse the JPack methods.
 * register and unregister accept only GeneralEJP and hand it to BaseRegistry.
 */
package com.norridex.cumulus.modules.ejpregistries.general;

import com.norridex.common.utils.generic.PackConverter;
import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.Pack;
import com.norridex.cumulus.modules.ejpregistries.BaseRegistry;
import com.norridex.cumulus.prefs.PackListener;
import com.norridex.cumulus.utils.JPack;

public final class GeneralEJPRegistryImpl extends BaseRegistry implements
        GeneralEJPRegistry {

    private final static PackListener listener = new EmptyPackListener();

    /**
     * Created eagerly when the class loads; the constructor is private, so getInstance is the only
     * way in.
     */
    private static GeneralEJPRegistry instance = new GeneralEJPRegistryImpl();

    private GeneralEJPRegistryImpl() {}

    public static GeneralEJPRegistry getInstance() {
        return instance;
    }

    public Pack getPreferences(CumulusSession session, String id) {
        // Reads the same non-shared preferences as getPreferencesAsJPack and converts them with
        // PackConverter.
        return PackConverter.toPack(getPreferencesAsJPack(session, id));
    }

    public JPack getPreferencesAsJPack(CumulusSession session, String id) {
        return session.getPreferences().getModulePreferences(id, false);
    }

    public void setPreferences(CumulusSession session, String id,
            Pack prefs) {
        // Wraps the Pack's data in a JPack; the next call picks the JPack overload from the static
        // type, so both setters write the same non-shared set.
        JPack jprefs = new JPack(prefs.getData());
        setPreferences(session, id, jprefs);
    }

    public JPack getSharedPreferences(CumulusSession session, String id) {
        return session.getPreferences().getModulePreferences(id, true);
    }

    public void setPreferences(CumulusSession session, String id,
            JPack prefs) {
        session.getPreferences().setModulePreferences(id, false, prefs);
    }

    public void setSharedPreferences(CumulusSession session, String id,
            JPack prefs) {
        session.getPreferences().setModulePreferences(id, true, prefs);
    }

    public void register(GeneralEJP generalEJP) {
        super.register(generalEJP);
    }

    public void unregister(GeneralEJP generalEJP) {
        super.unregister(generalEJP);
    }

    private static class EmptyPackListener implements PackListener {

        public void prepareToSavePack() {
        }

        public void packSaved() {
        }

    }

}
