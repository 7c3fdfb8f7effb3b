package com.norridex.cumulus;

/** The Categories class stores all Category objects of an open Catalog.  
 */
public class Categories {
	/**
	 * Assigned only by the private int constructor. It is never set in Java otherwise.
	 */
	private int m_native=0;
	private Categories (int n) { m_native = n; }
	/**
	 * Native state is released first. The Throwable from Object.finalize must be caught because
	 * this override declares none.
	 */
	protected void finalize() { finalizeNative(); try {super.finalize();} catch(Throwable t) {} }
	private native void finalizeNative();
	public boolean equals(Object o) {
		if (this==o) return true;
		// The classes must match exactly, so a subclass instance never equals a plain Categories.
		if (o==null || o.getClass()!=getClass()) return false;
		return isEqual((Categories) o);
	}
	private native boolean isEqual(Categories c);
	/**
	 * Must agree with isEqual so that equal objects hash alike.
	 */
	public native int hashCode();
	public native Object getParent();
	
	/** Get the CumulusSession. */
	public native CumulusSession getCumulusSession();
	
	/** Get the number of categories in the Categories object.
	 */
	public native int countCategories();
	
	/** Add the given category.
	 */
	public native Category addCategory(Category category);
	
	/** Add the category to the record data. To apply this category to the record use catalog.updateCurrentRecord(2048).
	 */
	public native void addRecordCategory(int rec);
	
	/** Export all categories to the given filename.
	 */
	
	public native void exportCategories(String path, boolean exportTrackedCategories) throws CumulusException;
	
	/** Export all categories to the given filename.
	 */
	
	public void exportCategories(String path) throws CumulusException {
		// Defaults to leaving tracked categories out of the export.
		exportCategories(path, false);		
	}
	
	/** Get category with the given index.
	 */
	
	public native Category getCategory(int index);
	
	/** Gets a category with the given name
	 */
	
	public Category getCategory(String name) throws CumulusException {
		return getCategory1(name);
	}
	private native Category getCategory1(String name) throws CumulusException;
	
	/** Get a category with the specified category ID.
	 */
	
	public native Category getCategoryByID(int categoryID) throws CumulusException;
	
	/** Create a new category
	 */
	
	public native Category newCategory() throws CumulusException;
	
	/**
	 * Declares CumulusException, although the native call it forwards to declares none.
	 */
	public Category newCategory(String name) throws CumulusException {
		return newCategory1(name);
	}
	private native Category newCategory1(String name);	
	
	/** Create a new category from a Windows end path.
	 */
	
	public native Category newWindowsDirectoryCategory(String name, String path) throws CumulusException;
	
	/** Create a new category from a macintosh file type and creator.
	 */
	public native Category newMacOSDirectoryCategory(String name, int type, int creator) throws CumulusException;

	/** Create a new category from a URL.
	 */
	public native Category newURLDirectoryCategory(String name, String url) throws CumulusException;
	
	/** Find the existing category with the matching path.
	 */
	
	public native Category findWindowsDirectoryCategory(String path) throws CumulusException;
	
	/** Find the directory category with the macintosh file type and creator.
	 */
	
	public native Category findMacOSDirectoryCategory(int type,int creator);
	
	/** Find the directory category with the matching URL.
	 */
	
	public native Category findURLDirectoryCategory(String url);
		
	/** Search for all category IDs in the Categories structure with matching url.
	 */
	
	public native int[] findURLSubCategoryIDs(String url);
		
	/** Remove the selected category.
	 */
	
	public native void removeCategory(int index);
	
	/** Remove the category with the given name.
	 */
	
	public void removeCategory(String name) throws CumulusException {
		removeCategory1(name);
	}
	private native void removeCategory1(String name) throws CumulusException;
	
	/** Remove the category with the given ID.
	 */
	
	public native void removeCategoryByID(int categoryID) throws CumulusException;
	
	/** Creates a new Related Category with the given name.
	 */
	
	public Category newRelatedCategory(String name, Category masterCategory) throws CumulusException {
		// Forwards both arguments unchanged to the native call.
		return newRelatedCategoryN(name, masterCategory);
	}
	private native Category newRelatedCategoryN(String name, Category masterCategory) throws CumulusException;
		
	/** Creates a new Master Category with the given name.
	 */
	
	public Category newMasterCategory(String name) throws CumulusException {
		// Declares CumulusException, although the native call it forwards to declares none.
		return newMasterCategory1(name);
	}
	private native Category newMasterCategory1(String name);
}
