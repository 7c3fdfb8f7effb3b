/*
 * Wraps a field descriptor as tree node content whose shown name comes from a renderer provider,
 * not from the stored field name.
 */
package com.norridex.cumulus.ejp.webalbum.utils.ui.dialogs.addfield.tree;

import com.norridex.common.utils.ui.swing.tree.NodeContentImpl;
import com.norridex.cumulus.ejp.webalbum.WebAlbumApplication;
import com.norridex.cumulus.ejp.webalbum.utils.ui.dialogs.addfield.FieldDescriptor;
import com.norridex.cumulus.ejp.webalbum.utils.ui.dialogs.addfield.FieldRendererProvider;

public class FieldNode extends NodeContentImpl
{
    private FieldDescriptor fieldListEntry;
    private FieldRendererProvider fieldRendererProvider;

    public FieldNode(FieldDescriptor fd, FieldRendererProvider fieldRendererProvider)
    {
        // fd is dereferenced here, so it must not be null; the superclass gets the field name in
        // the application's Cumulus language.
        super(fd.getFieldName(WebAlbumApplication.CUMULUS_LANGUAGE_ID));
        fieldListEntry = fd;
        this.fieldRendererProvider = fieldRendererProvider;
    }

    public FieldDescriptor getFieldDescriptor()
    {
        return fieldListEntry;
    }

    @Override
    public String getName()
    {
        // Replaces the name given to the superclass with the provider's field info; a null
        // provider fails here rather than in the constructor.
        return fieldRendererProvider.getFieldInfo(fieldListEntry);
    }
}
