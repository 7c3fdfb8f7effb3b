/*
 * Declares how Cumulus preference data is read. For each kind of named set (asset handling, record
 * and category views, actions, metadata, print, report and catalog templates, collection sets,
 * queries, filters, workspaces, permission templates) it offers name listings and lookups by name,
 * and for some kinds the full collections and the default's name. Besides reads, it has keyed
 * change-listener registration and a get/set pair for per-module data held as JPack. None of its
 * methods creates, renames or deletes a named set.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.utils.JPack;

import java.util.Collection;

/**
 * An interface through which Cumulus Preferences information is retrieved.
 *
 *
 */
public interface Preferences {

    public CumulusSession getCumulusSession();

    /**
     * Untyped lookup keyed by a String, so callers must cast the returned Object themselves.
     */
    public Object getPreferences(String item);

    public Collection<String> getAssetHandlingSetNames();

    public Collection<AssetHandlingSet> getAssetHandlingSets();

    public Collection<String> getRecordViewSetNames();

    public Collection<String> getCategoryViewSetNames();

    public Collection<String> getAssetActionNames();

    public Collection<AssetAction> getAssetActions();

    public Collection<String> getMetadataTemplateNames();

    public Collection<MetadataTemplate> getMetadataTemplates();

    public Collection<String> getRecordQueryNames();

    public Collection<String> getCategoryQueryNames();

    /**
     * Defaults come back as names, not objects; resolve one through the matching lookup, for
     * example getPrintSet(getDefaultPrintSet()).
     */
    public String getDefaultAssetHandlingSet();

    public String getDefaultRecordViewSet();

    public String getDefaultAssetAction();

    public String getDefaultMetadataTemplate();



    public Collection<String> getPrintSetNames();

    public Collection<PrintSet> getPrintSets();
    public String getDefaultPrintSet();

    /**
     * Both listener methods take a String key next to the listener, so registration and removal
     * are addressed per key.
     */
    public void addPreferencesChangeListener(PreferencesChangeListener listener, String key);

    public void removePreferencesChangeListener(PreferencesChangeListener listener, String key);

    /**
     * Overload of the no-argument default that also takes a user name and an imported flag.
     */
    public String getDefaultAssetHandlingSet(String username, boolean imported);

    /**
     * Permission templates have two default lookups, one taking a type String and one without it.
     */
    public String getDefaultPermissionTemplate(String type);

    public String getDefaultPermissionTemplate();

    public Collection<String> getPermissionTemplateNames();
    public Collection<PermissionTemplate> getPermissionTemplates();



    public RecordViewSet getRecordViewSet(String name);

    public CategoryViewSet getCategoryViewSet(String name);

    /**
     * Returns the names of all collection sets from the Cumulus Server.
     *
     * @return a collection with the names of all collection sets
     */
    public Collection<String> getCollectionSetNames();

    /**
     * Returns the collection set with the given name from the Cumulus Server. (If null, the default collection set will
     * be retrieved.)
     *
     * @param name the name of the collection set
     * @return the Collection Set
     */
    public CollectionSet getCollectionSet(String name);

    public Collection<CollectionSet> getCollectionSets();

    public RecordFilter getRecordFilter(String name);
    public Collection<String> getRecordFilterNames();
    public User getUserSettings();
    public PermissionTemplate getPermissionTemplate(String name);
    /**
     * Queries are looked up through three methods: getQuery, getRecordQuery and getCategoryQuery.
     * Record and category queries are also available as full collections.
     */
    public Query getQuery(String newValueAsString);
    public Query getCategoryQuery(String name);
    public MetadataTemplate getMetadataTemplate(String name);
    public PrintSet getPrintSet(String name);
    public AssetHandlingSet getAssetHandlingSet(String name);
    public AssetAction getAssetAction(String name);
    public Query getRecordQuery(String name);
    public Collection<Query> getRecordQueries();
    public Collection<Query> getCategoryQueries();

    public Collection<String> getWorkspaceNames();
    public Workspace getWorkspace(String name);

    public Collection<String> getReportSetNames();
    public ReportSet getReportSet(String newValueAsString);

    public Collection<String> getCatalogTemplateNames();
    public CatalogTemplate getCatalogTemplate(String name);

    public CumulusApplicationGeneralPrefs getCumulusApplicationGeneralPrefs();

    public CumulusApplicationDisplayPrefs getCumulusApplicationDisplayPrefs();

    public CumulusApplicationSearchPrefs getCumulusApplicationSearchPrefs();


    /**
     * Module data is exchanged as a JPack under a module name, with the same raw flag on read and
     * write; setModulePreferences is the only data-writing method here.
     */
    public JPack getModulePreferences(String moduleName, boolean raw);

    public void setModulePreferences(String moduleName, boolean raw, JPack data);


}
