package com.norridex.common.utils.ui.swing.widgets.breadcrumbbar;

import java.awt.Rectangle;

/**
 * Associates a {@link BreadcrumbItem} with the location of its label on the screen.
 */
class BreadcrumbItemDescriptor 
{
	/** The breadcrumb item associated with this descriptor */
	private BreadcrumbItem breadcrumbItem;
	/** The rectangle of the label of the breadcrumb item on the screen */
	private Rectangle labelLocation = new Rectangle();

	/**
	 * Constructor
	 * 
	 * @param breadcrumbItem The {@link BreadcrumbItem} associated to this descriptor
	 */
	BreadcrumbItemDescriptor(BreadcrumbItem breadcrumbItem)
	{
		this.breadcrumbItem = breadcrumbItem;
	}

	/**
	 * Gets the breadcrumb item that the descriptor is build about.
	 * 
     * @return The {@link BreadcrumbItem}.
     */
	public BreadcrumbItem getBreadcrumbItem()
    {
	    return breadcrumbItem;
    }
	
    /**
     * Sets the label location of the breadcrumb item that the descriptor is build about.
     * 
     * @param labelLocation The label location of the breadcrumb item the descriptor is build about.
     */
    public void setLabelLocation(Rectangle labelLocation)
    {
        // The given rectangle is stored as it is, not copied, so later changes the caller makes to
        // it show here too.
        this.labelLocation = labelLocation;
    }
	
    /**
     * Gets the label location of the breadcrumb item the descriptor is build about.
     * 
     * @return The label location of the breadcrumb item the descriptor is build about.
     */
	public Rectangle getLabelLocation()
    {
	    // Returns the stored rectangle itself. Until setLabelLocation is called, it is an empty
	    // rectangle.
	    return labelLocation;
    }
}
