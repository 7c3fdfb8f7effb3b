package com.norridex.common.utils.ui.swing.widgets.iconlist;

import javax.swing.Icon;

/**
 * A mutable ListItem that holds its text, icon and enabled flag. The setters fire no model event,
 * so a list already showing the item is not told of a change.
 */
public class DefaultListItem implements ListItem {

    boolean enabled = true;

    private String text = null;

    private Icon icon = null;

    /**
     * Create a new list item.
     * 
     * @param text
     *            the text for this item.
     * @param icon
     *            and icon for this list item.
     */
    public DefaultListItem(String text, Icon icon) {
        // Items start enabled unless the caller says otherwise.
        this(text, icon, true);
    }

    /**
     * Create a new list item.
     * 
     * @param text
     *            the text for this item.
     * @param icon
     *            and icon for this list item.
     * @param enabled
     *            whether or not this item is enabled or not.
     */
    public DefaultListItem(String text, Icon icon, boolean enabled) {
        this.text = text;
        this.icon = icon;
        this.enabled = enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public Icon getIcon() {
        return icon;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public String toString() {
        // The text is quoted so that an empty text shows as text='' and a null text as
        // text='null'.
        final StringBuilder sb = new StringBuilder();
        sb.append("DefaultListItem");
        sb.append("[enabled=").append(enabled);
        sb.append(", text='").append(text).append("'");
        sb.append(", icon=").append(icon);
        sb.append("]");
        return sb.toString();
    }
}
