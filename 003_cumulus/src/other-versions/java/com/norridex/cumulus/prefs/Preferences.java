/*
 * Declares the preferences view tied to a CumulusSession. For most kinds of named item (sets,
 * queries, templates, filters) it pairs a collection of names with a getter by id, and for several
 * kinds it adds a default name. Change listeners are registered per key.
 */
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.CumulusSession;

import java.util.Collection;

public interface Preferences
{
    public CumulusSession getCumulusSession();

    /**
     * Returns the value stored under p_key as an untyped Object, so callers cast it to the type
     * they expect.
     */
    public Object getPreferences(String p_key);

    public Collection getAssetHandlingSetNames();

    public Collection getRecordViewSetNames();

    public Collection getCategoryViewSetNames();

    public Collection getAssetActionNames();

    public Collection getMetadataTemplateNames();

    public Collection getRecordQueryNames();

    public Collection getCategoryQueryNames();

    public String getDefaultAssetHandlingSet();

    public String getDefaultRecordViewSet();

    public String getDefaultAssetAction();

    public String getDefaultMetadataTemplate();

    public Collection getPrintSetNames();

    public String getDefaultPrintSet();

    /**
     * Both registration and removal take a key, so each registration ties a listener to one key.
     */
    public void addPreferencesChangeListener(PreferencesChangeListener
	p_listener, String p_key);

    public void removePreferencesChangeListener(PreferencesChangeListener p_l,
	String p_key);

    /**
     * Overload of getDefaultAssetHandlingSet() taking a record list id and a local-pool flag, so
     * the default can vary by record list.
     */
    public String getDefaultAssetHandlingSet(String record_list_id,
	boolean use_local_pool);

    public Collection getPermissionTemplateNames();

    public RecordViewSet getRecordViewSet(String p_id);

    public CategoryViewSet getCategoryViewSet(String p_id);

    public Collection getCollectionSetNames();

    public CollectionSet getCollectionSet(String p_id);

    public RecordFilter getRecordFilter(String filter_id);

    public Collection getRecordFilterNames();

    public User getUserSettings();

    public PermissionTemplate getPermissionTemplate(String permission_id);

    public Query getQuery(String p_id);

    public Query getCategoryQuery(String p_id);

    public MetadataTemplate getMetadataTemplate(String metadata_template_id);

    public PrintSet getPrintSet(String print_set_id);
}
