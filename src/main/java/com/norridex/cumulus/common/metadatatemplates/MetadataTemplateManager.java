/*
 * Gives access to metadata templates kept in two preference trees: one under the session user's
 * path and one under the server settings path, each ending in the same templates subpath. Name
 * lists are read fresh on each call and sorted with the default-locale Collator. Lookups, copies
 * and deletes are routed to the user list or the server list. Swing ChangeListeners are told when
 * preferences under either templates path change, through one preferences listener that is
 * attached only while at least one ChangeListener is registered.
 */
package com.norridex.cumulus.common.metadatatemplates;

import com.norridex.common.utils.generic.CumulusUtils;
import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.prefs.MetadataTemplate;
import com.norridex.cumulus.prefs.MetadataTemplatesList;
import com.norridex.cumulus.prefs.Preferences;
import com.norridex.cumulus.prefs.PreferencesChangeListener;
import com.norridex.cumulus.prefs.ServerSettings;
import com.norridex.cumulus.prefs.User;

import java.text.Collator;
import java.util.Collection;
import java.util.TreeSet;

import javax.naming.InvalidNameException;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * <p>
 * The manager supplies the preference paths of the user and server
 * Metadata Templates.
 * </p><p>
 * Then we can just ask the manager for the templates and get them,
 * all merged and sorted. We can also get the template, given it's name.
 * And lastly, we can ask whether any given template is a user or
 * a shared (server) template.
 * 
 */
public class MetadataTemplateManager { 

    /**
     * Holds ChangeListener registrations as class and listener pairs, the layout that
     * fireStateChanged walks.
     */
    protected EventListenerList listenerList = new EventListenerList();
    /**
     * Created on the first notification and reused for every later one, with this manager as its
     * source.
     */
    protected transient ChangeEvent changeEvent;
    
    private CumulusSession cumulusSession;
    private Preferences preferences;

    /**
     * Each root is joined with the templates subpath to form the two preference paths that are
     * read and watched.
     */
    private String userRootPath, serverRootPath = "/SSET",
        recordTemplatesRootPath = "/MDTL";
    
    public MetadataTemplateManager(CumulusSession cs) { 
        cumulusSession = cs;
        preferences = cs.getPreferences();
        // Computed once here from the session and never recomputed.
        userRootPath = CumulusUtils.createPreferencesPathForUser(cs).toString();
    }

    public void addChangeListener(ChangeListener l) {
        listenerList.add(ChangeListener.class, l);
        // Runs on every add, but the null check inside attaches the preferences listener only for
        // the first one.
        registerForChanges();
    }

    /**
     * The single bridge from preference changes to ChangeListeners; it is null whenever the bridge
     * is not attached to preferences.
     */
    private PreferencesChangeListener preferencesListener = null;

    private void registerForChanges() { 
        if (preferencesListener == null)   { 
            preferencesListener = new PreferencesChangeListener() {
                    // Any change under either watched path fires one state change, whichever path
                    // it came from.
                    public void preferencesChanged(String changedPath, String listenerPath) { 
                        fireStateChanged();
                    }
                };
            preferences.addPreferencesChangeListener(preferencesListener, userRootPath +
                                                      recordTemplatesRootPath);
            preferences.addPreferencesChangeListener(preferencesListener, serverRootPath +
                                                      recordTemplatesRootPath);
        }
    }


    public void removeChangeListener(ChangeListener l) {
        listenerList.remove(ChangeListener.class, l);
        // When the last ChangeListener leaves, the bridge is detached from both paths and cleared,
        // so a later add attaches it again.
        if (listenerList.getListenerCount() == 0) { 
            preferences.removePreferencesChangeListener(preferencesListener, userRootPath +
                                                      recordTemplatesRootPath);
            preferences.removePreferencesChangeListener(preferencesListener, serverRootPath +
                                                      recordTemplatesRootPath);
            preferencesListener = null;
        }

    }

    public ChangeListener[] getChangeListeners() {
        return listenerList.getListeners(ChangeListener.class);
    }

    /**
     * Notify all listeners that have registered interest for
     * notification on this event type.
     */
    protected void fireStateChanged() {
        Object[] listeners = listenerList.getListenerList();
        // Pairs are stored as class then listener, so the walk steps back by two from the last
        // pair and notifies the most recently added listener first.
        for (int i = listeners.length-2; i>=0; i-=2) {
            if (listeners[i]==ChangeListener.class) { 
                if (changeEvent == null) { 
                    changeEvent = new ChangeEvent(this);
                }
                ((ChangeListener)listeners[i+1]).stateChanged(changeEvent);
            }
        }
    }


    private MetadataTemplatesList getServerTemplatesList() {
        MetadataTemplatesList recordTemplatesList = (MetadataTemplatesList) 
            preferences.getPreferences(serverRootPath + recordTemplatesRootPath);
        
        // A missing list leads to a getMetadataTemplatesList call on the server settings and a
        // forced save, and then the lookup runs again. The recursion continues for as long as the
        // path still yields null.
        if (recordTemplatesList == null)  { 
            ServerSettings ss = (ServerSettings) 
                preferences.getPreferences(serverRootPath);
            ss.getMetadataTemplatesList();
            // Lets make sure that the record Templates List is stored before we
            // continue on ...
            ss.save(true);
            recordTemplatesList = getServerTemplatesList();
        }
        return recordTemplatesList;
    }

    private MetadataTemplatesList getUserTemplatesList() { 
        MetadataTemplatesList recordTemplatesList = (MetadataTemplatesList) 
            preferences.getPreferences(userRootPath + recordTemplatesRootPath);
        
        // Same retry as for the server list, but through the user's preferences object.
        if (recordTemplatesList == null) { 
            User user = (User) preferences.getPreferences(userRootPath);
            user.getMetadataTemplatesList();
            // Lets make sure that the record Templates List is stored before we
            // continue on ...
            user.save(true);
            recordTemplatesList = getUserTemplatesList();
        }
            
        return recordTemplatesList;
    }
        
    
    public Collection getUserTemplateNames() { 
        Collator c = Collator.getInstance();
        // Names that the collator compares as equal collapse into one entry, not only exact
        // duplicates.
        TreeSet sorter = new TreeSet(c);
        MetadataTemplatesList templates = getUserTemplatesList();
        sorter.addAll( templates.getMetadataTemplateNames() );
        
        return sorter;
    }
       
    public Collection getSharedTemplateNames() { 
        Collator c = Collator.getInstance();
        TreeSet sorter = new TreeSet(c);
        MetadataTemplatesList templates = getServerTemplatesList();
        sorter.addAll( templates.getMetadataTemplateNames() );
        
        return sorter;
    }

    public boolean isSharedTemplate(String name) { 
        return getSharedTemplateNames().contains(name);
    }

    public boolean isUserTemplate(String name) { 
        return getUserTemplateNames().contains(name);
    }

    /**
     * Merges both sets, so a name used for both a user and a shared template appears once.
     */
    public Collection getTemplateNames() { 
        Collator c = Collator.getInstance();
        TreeSet sorter = new TreeSet(c);
        sorter.addAll( getUserTemplateNames() );
        sorter.addAll( getSharedTemplateNames() );
        
        return sorter;
    }

    public MetadataTemplate getTemplate(String name) { 
        MetadataTemplate result = null;

        // Shared templates are searched first, so when a user template and a shared template have
        // the same name, the shared one is returned. Null means neither list has it.
        result = getServerTemplatesList().getMetadataTemplate(name);
        if (result == null)
            result = getUserTemplatesList().getMetadataTemplate(name);

        return result;
    }

    /**
     * Copy a template.
     *
     * @param recordTemplate - The template to copy.
     * @param name - The name of the new template.
     * @param shared - true if we are saving the new template as a shared one, false if as a user template.
     *
     * @return MetadataTemplate
     */
    public MetadataTemplate copy(MetadataTemplate recordTemplate, String name,
                                 boolean shared)
        throws InvalidNameException, CumulusException {
        MetadataTemplate result;
        // The copy is made inside the chosen list and saved at once, so the caller need not save
        // it again.
        if (shared) {
            result = getServerTemplatesList().copy(name, recordTemplate);
            result.save();
        } else {
            result = getUserTemplatesList().copy(name, recordTemplate);
            result.save();
        }

        return result;
    }

    public void deleteTemplate(MetadataTemplate template) throws CumulusException  { 
        // A name found in the shared list is deleted from the server list, even if a user template
        // has the same name.
        deleteTemplate(template, isSharedTemplate(template.getName()));
    }

    public void deleteTemplate(MetadataTemplate template, boolean shared)
        throws CumulusException { 
        if (shared) { 
            getServerTemplatesList().delete(template);
        } else 
            getUserTemplatesList().delete(template);
    }

}
