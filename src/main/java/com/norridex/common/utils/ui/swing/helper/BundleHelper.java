package com.norridex.common.utils.ui.swing.helper;

import com.norridex.cumulus.utils.BundleCache;

import java.awt.Dimension;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.swing.ImageIcon;

/**
 * BundleHelper is a helper class for accessing resources from a resource bundle in a convenient way.
 * 
 * It is essentially a wrapper around BundleCache, adding only a simple instance management. Several bundles can be registered at the same time, each under its own class loader and bundle name.
 * 
 */
public class BundleHelper {
	/**
	 * The instances.
	 */
	private static Map<String, WeakReference<BundleHelper>> instances = new HashMap<String, WeakReference<BundleHelper>>();
	/**
	 * The bundleCache for this instance.
	 */
	private BundleCache bundleCache;
	
	/**
	 * Constructor.
	 * Tied to ClassLoader using BundleCache.
	 *
	 * @param classLoader The class loader.
	 * @param bundleName The resource bundle short name (without locality extensions, like _en, _fr, etc.).
	 */
	private BundleHelper(ClassLoader classLoader, String bundleName) {
		super();
		// All helpers for one loader and bundle name delegate to the cache instance obtained here,
		// so every call below reads and writes that cache.
		this.bundleCache = BundleCache.getCacheInstance(classLoader, bundleName);
	}
	
	/**
	 * Get a bundleHelper instance for the bundle named "config".
	 *
	 * @param classLoader The class loader.
	 * @return The bundle helper instance.
	 */
	public static BundleHelper getInstance(ClassLoader classLoader) {
		// Same instance map as the two-argument form, so this and getInstance(loader, "config")
		// return the same helper while it is still reachable.
		return getInstance(classLoader, "config");
	}

	/**
	 * Get a bundleHelper instance for the specified bundle.
	 * If an instance of this class still exists with the associated bundle name and class loader, the existing one is returned.
	 *
	 * @param classLoader The class loader.
	 * @param bundleName The resource bundle short name (without locality extensions, like _en, _fr, etc.).
	 * @return The bundle helper instance.
	 */
	public static synchronized BundleHelper getInstance(ClassLoader classLoader, String bundleName) {
		// Synchronized so two threads asking for the same key cannot both miss and create separate
		// helpers. The key combines the loader hash code and the bundle name, e.g.
		// "366712642:config". classLoader must not be null, because createKey calls hashCode on
		// it.
		String key = createKey(classLoader, bundleName);
		BundleHelper helper = null;
		// The map holds only weak references, so a helper that no caller still references can be
		// collected.
		WeakReference<BundleHelper> helperRef = instances.get(key);
		if (helperRef != null) {
			helper = helperRef.get();
		}
		// A missing entry and a collected helper are handled alike: a new helper is created and
		// stored under the same key, replacing the cleared reference.
		if (helper == null) {
			helper = new BundleHelper(classLoader, bundleName);
			instances.put(key, new WeakReference<BundleHelper>(helper));
		}
		return helper;
	}
	
	/**
	 * Creates a key from a classloader and a bundle name.
	 * 
	 * @param classLoader The class loader.
	 * @param bundleName The bundle name
	 * @return A key that can be used as a proper key for unique <String, BundleHelper> mapping.
	 */
	private static String createKey(ClassLoader classLoader, String bundleName) {
		// The key is a plain string, so the map keeps no reference to the class loader itself.
		return classLoader.hashCode() + ":" + bundleName;
	}
	
	/**
	 * Get the relative path for images inside Java resources
	 *
	 * @return <code>String<code> representing the image path relative to the root package
	 */
	public String getImagePath() {
		return bundleCache.getImagePath();
	}
	
	/**
	 * Gets a string from the specified bundle. Note that bundlename set by constructor should not have any locality extensions.
	 *
	 * @param key The localized string key.
	 * @return The localized string.
	 */
	public String getStringFromBundle(String key) {
		return bundleCache.getStringFromBundle(key);
	}
	
	/**
	 * Gets a string from the current bundle for a given locale.
	 * 
	 * @param locale the locale to look for.
	 * @param key the localized string key.
	 * @return the localized string.
	 */
	public String getStringFromBundle(Locale locale, String key) {
		// Passes no format arguments, so the varargs overload receives an empty array, and missing
		// keys are not ignored.
		return getStringFromBundle(locale, key, false);
	}

	/**
	 * Gets a string from the specified bundle. Note that bundlename set by constructor should not have any locality extensions.
	 *
	 * @param key The localized string key.
	 * @param ignoreMissingResource if this is true, a resource that cannot be found is ignored. Default is false.
	 * @return The localized string.
	 */
	public String getStringFromBundle(String key, boolean ignoreMissingResource) {
		 return bundleCache.getStringFromBundle(key, ignoreMissingResource);
	}
	
	/**
	 * Gets string from the current bundle with optional parts (%1$s, %2$s, etc.) to replace within the text, from an array of arguments.
	 * 
	 * @param key The localized string key.
	 * @param ignoreMissingResource if this is true, a resource that cannot be found is ignored. Default is false.
	 * @param descriptor a variable length optional array of argument to use within the localized string.
	 * @return the localized string, with parameters from descriptor.
	 */
	public String getStringFromBundle(String key, boolean ignoreMissingResource,
			Object... descriptor) {
		return bundleCache.getStringFromBundle(key, ignoreMissingResource, descriptor);
	}
	/**
	 * Gets a string from the specified bundle for a given locale. Note that bundlename set by constructor should not have any locality extensions.
	 * 
	 * @param locale the locale to look for.
	 * @param key the localized string key.
	 * @param ignoreMissingResource if this is true, a resource that cannot be found is ignored. Default is false.
	 * @param descriptor a variable length optional array of argument to use within the localized string.
	 * @return the localized string.
	 */
	public String getStringFromBundle(Locale locale, String key, boolean ignoreMissingResource, Object... descriptor) {
		return bundleCache.getStringFromBundle(locale, key, ignoreMissingResource, descriptor);
	}

	/**
	 * Gets string from the current bundle with optional parts (%1$s, %2$s, etc.) to replace within the text, from an array of arguments.
	 * 
	 * @param key The localized string key.
	 * @param descriptor a variable length optional array of argument to use within the localized string.
	 * @return the localized string, with parameters from descriptor.
	 */
	public String getStringFromBundle(String key, Object... descriptor) {
		// A call like getStringFromBundle(key, "x") resolves here rather than to the boolean
		// overload, because "x" is not a boolean.
		return bundleCache.getStringFromBundle(key, descriptor);
	}

	/**
	 * Not be confused with getStringFromBundle(String key, Object... descriptor) . This method is enforcing the second parameter as boolean. For string arguments please use getStringFromBundle(String key, Object... descriptor) .
	 * 
	 * Gets a string from the specified bundle. Note that bundlename set by constructor should not have any locality extensions.
	 *
	 * @param key The localized string key.
	 * @param descriptor A string argument that will be substituted in the localized string if there is parameters, like %1$s, %2$s (etc) in the text bundle.
	 * @param ignoreMissingResource if this is true, a resource that cannot be found is ignored. Default is false.
	 * @return THe localized string.
	 */
	public String getStringFromBundle(String key, String descriptor, boolean ignoreMissingResource) {
		// Reorders the arguments into the (key, ignore, varargs) form. The single string becomes
		// the only format argument and fills %1$s.
		return bundleCache.getStringFromBundle(key, ignoreMissingResource, new Object[] {descriptor});
	}

	
	/**
	 * Get image icon 
	 * 
	 * @param key the bundle key where the image is located.
	 * @pre the icon is located in the image path.
	 * @return the buffered icon or null if at least one key is incorrect.
	 */
	public ImageIcon getImageIconFromBundle(String key) {
		return bundleCache.getImageIconFromBundle(key);
	}
	
	/**
	 * Get image icon 
	 * 
	 * @param key The bundle key where the image is located.
	 * @param renderedSize used to adjust the render of the image icon.
	 * @pre the icon is located in the image path.
	 * @return the buffered icon or null if at least one key is incorrect.
	 */
	public ImageIcon getImageIconFromBundle(String key, Dimension renderedSize) {
		return bundleCache.getImageIconFromBundle(key, renderedSize);
	}
	
	/**
	 * Get image icon 
	 * 
	 * @param key The bundle key where the image is located.
	 * @param renderedSize used to adjust the render of the image icon.
	 * @param quality controls the interpolation rendering quality.
	 * @pre The icon is located in the image path.
	 * @return The buffered icon or null if at least one key is incorrect.
	 */
	public ImageIcon getImageIconFromBundle(String key, Dimension renderedSize, int quality) {
		return bundleCache.getImageIconFromBundle(key, renderedSize, quality);
	}

	/**
	 * Get image icon 
	 * 
	 * @param key the bundle key where the image is located.
	 * @param renderedWidth the width used to adjust the render of the image icon.
	 * @param renderedHeight the height used to adjust the render of the image icon.
	 * @param quality controls the interpolation rendering quality.
	 * @pre the icon is located in the image path.
	 * @return the buffered icon or null if at least one key is incorrect.
	 */
	public ImageIcon getImageIconFromBundle(String key, int renderedWidth, int renderedHeight, int quality) {
		return bundleCache.getImageIconFromBundle(key, renderedWidth, renderedHeight, quality);
	}
	
	/**
	 * Set the image path (relative to the package name)
	 * inorder to be able to load the image.
	 * 
	 * @param imagePath as a relative path.
	 */
	public void setImagePath(String imagePath) {
		// Helpers are shared per loader and bundle name, so this changes the image path for every
		// caller holding this instance.
		bundleCache.setImagePath(imagePath);
	}
	
	/**
	 * Sets which bundle will be loaded
	 * will load in the format bundleName + _[locale] + .properties
	 * (e.g. bundleName = "kmlgenerator, locale="en_EN" will load kmlgenerator_en_EN.properties)
	 * 
	 * @param bundleName (e.g. "id") of the resource file without extension/locale qualifiers.
	 */
	public void setBundleName(String bundleName) {
		// This retargets the shared cache, but the instance map key keeps the name given to
		// getInstance. Later getInstance calls with the old name return this retargeted helper
		// while it is still reachable.
		bundleCache.setBundleName(bundleName);
	}
	
	/**
	 * Set the bundle directory (only relevant if bundle is under a subdirectory from the root)
	 * 
	 * @param bundleDir
	 */
	public void setBundleDir(String bundleDir) {
		bundleCache.setBundleDir(bundleDir);
	}
	
	/**
	 * Set a specific locale for this bundle.
	 * 
	 * @param locale the locale you want to use.
	 */
	public void setLocale(Locale locale) {
		// Shared like the other setters: every caller of this helper sees the new locale.
		bundleCache.setLocale(locale);
	}
}
