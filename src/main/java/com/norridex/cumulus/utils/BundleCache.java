package com.norridex.cumulus.utils;

import java.awt.Dimension;
import java.awt.Image;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

/**
 * Caches resource bundles and bundle-named images for one class loader and bundle name. Instances
 * are shared through getCacheInstance, so a setter call changes what every holder of that instance
 * sees.
 */
public class BundleCache
{
	public  static final String DEFAULT_BUNDLE_NAME = "config";
	
	protected static final String DEFAULT_BUNDLE_DIR = "resources/bundles/";
	protected static final String DEFAULT_IMAGE_DIR  = "resources/images/";
	
	/**
	 * Requested when the found bundle does not fit the wanted locale, to load the base bundle
	 * without a locale suffix.
	 */
	private static final Locale EMPTY_LOCALE = new Locale( "", "" );

	protected String bundleDir = DEFAULT_BUNDLE_DIR;
	protected String bundleName = DEFAULT_BUNDLE_NAME;
	protected String imagePath  = DEFAULT_IMAGE_DIR;
	protected Locale locale    = Locale.getDefault();
	
	/**
	 * Keyed by bundle name only. Entries stay after setLocale or setBundleDir, so a cached bundle
	 * keeps the locale and directory it was first loaded with.
	 */
	protected Map<String, ResourceBundle> bundles = new HashMap<>();
	
	/**
	 * Shared by all class loaders and guarded only by the synchronized getCacheInstance. A cleared
	 * reference stays in the map until its key is requested again and replaced.
	 */
	private  static          Map<String, WeakReference<BundleCache>> instances = new HashMap<>();
	
	private ClassLoader loader;

	/**
	 * Protected so callers go through getCacheInstance; bundleDir, imagePath and locale start at
	 * their defaults.
	 */
	protected BundleCache( ClassLoader loader, String bundleName )
	{
		this.loader = loader;
		this.bundleName = bundleName;
	}
	
	/**
	 * Gets the bundle instance for the given class loader and the default bundle name. If no instance
	 * for this combination exists a new instance is created to best match the given values.
	 * The instances are held in a map through weak references and will be garbage collected when there is no
	 * strong reference to them anymore.
	 * 
	 * @param loader the class loader that will be used to look up resources in the bundle. It
	 *               is used directly in calls to getResource(...) and getBundle(...).
	 * 
	 * @return the instance for the given class loader and the default bundle name.
	 */
	public static BundleCache getCacheInstance( ClassLoader loader )
	{
		return  getCacheInstance( loader, DEFAULT_BUNDLE_NAME );
	}
	
	
	/**
	 * Gets the bundle instance for the given class loader and bundle name. If no instance
	 * for this combination exists a new instance is created to best match the given values.
	 * The instances are held in a map through weak references and will be garbage collected when there is no
	 * strong reference to them anymore.
	 * 
	 * @param loader the class loader that will be used to look up resources in the bundle. It
	 *               is used directly in calls to getResource(...) and getBundle(...).
	 * @param bundleName the name of the bundle that should be represented by the BundleCache
	 *                   instance. It is used directly in calls to getBundle(...) in combination
	 *                   with the bundle directory and the locale of the instance
	 * 
	 * @return the instance for the given class loader and bundle name.
	 */
	public synchronized static BundleCache getCacheInstance( ClassLoader loader, String bundleName )
	{
		BundleCache result = null;
		
		// look up a still referenced instance
		String      instanceKey = createKey( loader, bundleName );
		WeakReference<BundleCache> instanceRef = instances.get( instanceKey );
		
		// get() returns null once the instance was collected, which leads to a new instance under
		// the same key.
		if( instanceRef != null )
			result = instanceRef.get();
		
		if( result == null )
		{
			// no (valid) instance found, create new one and put it in the map
			result =  new BundleCache( loader, bundleName );
			instances.put( instanceKey, new WeakReference<BundleCache>( result ) );
		}
		
		return  result;
	}
	
	
	private static String createKey( ClassLoader loader, String bundleName )
	{
		// The key uses the loader's hash code, e.g. 12345 and "config" give "12345:config".
		// Loaders with equal hash codes therefore share an instance, and a null loader throws
		// NullPointerException.
		return  loader.hashCode() + ":" + bundleName;
	}
	
	/**
	 * Get the current image path
	 */
	public String getImagePath()
	{
		return imagePath;
	}
	
	/**
	 * Loads the resource bundle for the given locale and bundle name. If the given locale is
	 * <code>null</code> the locale of this instance is used.
	 * 
	 * <p>Bundles loaded with the instance's locale are cached for re-usage.</p>
	 * 
	 * @param    locale     the locale to be used.
	 * @param    bundleName the resource bundle to be loaded.
	 * 
	 * @return   the loaded bundle.
	 */
	protected ResourceBundle loadResourceBundleInternal( Locale locale, String bundleName )
	{
		ResourceBundle res = null;
		// The cache is consulted only when no explicit locale is given.
		if ( locale == null && bundles.containsKey( bundleName ) )
		{
			res = bundles.get( bundleName );
		}
		else
		{
			// get the resource bundle with the given locale
			res = ResourceBundle.getBundle( this.bundleDir + bundleName, (null != locale) ? locale : this.locale, this.loader );
			// Only bundles for the instance's locale are cached; an explicit locale is looked up
			// on every call.
			if( locale == null )
				bundles.put( bundleName, res );
			else
			{
				Locale resloc = res.getLocale();
				// The found bundle is kept if the language matches and its country is empty or
				// equal. For a request of de_CH, a de bundle is kept, while de_DE or a
				// default-locale fallback such as en is replaced by the base bundle.
				if( !resloc.equals( locale ) )
				{
					// fall back to the base bundle if the found bundle does not fit the requested locale
					if( !locale.getLanguage().equals( resloc.getLanguage() ) || ( !"".equals( resloc.getCountry() ) && !locale.getCountry().equals( resloc.getCountry() ) ) )
					{
						res = ResourceBundle.getBundle( this.bundleDir + bundleName, EMPTY_LOCALE, this.loader );
					}
					
				}
			}
		}
		return res;
	}
	
	/**
	 * Returns the String indexed by (key) from the resource bundle.
	 * If something goes wrong, this method throws a
	 * <code>MissingResourceException</code>.
	 * @param    key        the key.
	 * @return              the string.
	 */
	public String getStringFromBundle( String key )
	{
		return  getStringFromBundle( key, false );
	}
	
    /**
     * Returns the String indexed by (key) from the resource bundle.
     * If something goes wrong, this method throws a
     * <code>MissingResourceException</code>.
     * @param    locale     the locale.
     * @param    key        the key.
     * @return              the string.
     */
    public String getStringFromBundle( Locale locale, String key )
    {
        return  getStringFromBundle( locale, key, false );
    }
	
	
	/**
	 * This is the same as <code>public String getStringFromBundle(String key)
	 * </code>, but something goes wrong, then it returns null when
	 * <code>ignoreExcep</code> is true else it will throw a
	 * <code>MissingResourceException</code>.
	 * @param  key             the key.
	 * @param  ignoreExcep     a flag to specify whether an exception should be
	 *                         thrown or not if no value is existing for
	 *                         <code>key</code>.
	 * @return                 the string.
	 */
	public String getStringFromBundle( String key, boolean ignoreExcep )
	{
		return  getStringFromBundleInternal( null, key, bundleName, ignoreExcep );
	}
	
	
	/**
	 * This is the same as <code>public String getStringFromBundle(String key)
	 * </code>, but something goes wrong, then it returns null when
	 * <code>ignoreExcep</code> is true else it will throw a
	 * <code>MissingResourceException</code>.
	 * @param  key             the key.
	 * @param  ignoreExcep     a flag to specify whether an exception should be
	 *                         thrown or not if no value is existing for
	 *                         <code>key</code>.
	 * @param  params          the parameters in form of objects.
	 * @return                 the string.
	 */
	public String getStringFromBundle( String key, boolean ignoreExcep, Object ... params )
	{
		return getStringFromBundle( null, key, ignoreExcep, params );
	}
	

	/**
	 * This is the same as <code>public String getStringFromBundle(String key)
	 * </code>, but something goes wrong, then it returns null when
	 * <code>ignoreExcep</code> is true else it will throw a
	 * <code>MissingResourceException</code>.
	 * @param  locale			the locale.
	 * @param  key             the key.
	 * @param  ignoreExcep     a flag to specify whether an exception should be
	 *                         thrown or not if no value is existing for
	 *                         <code>key</code>.
	 * @param  params          the parameters in form of objects.
	 * @return                 the string.
	 */
	public String getStringFromBundle( Locale locale, String key, boolean ignoreExcep, Object ... params )
	{
		String core = getStringFromBundleInternal( locale, key, bundleName, ignoreExcep );
		// Text that Str.isEmpty accepts is returned unformatted. Other text goes through
		// MessageFormat, so apostrophes quote: "It''s {0}" with 5 gives "It's 5".
		if( !Str.isEmpty( core ) )
			return  MessageFormat.format( core, params );
		
		return  core;
	}
	
	/**
	 * This is the same as <code>public String getStringFromBundle(String key)
	 * </code>, but the string is formatted with the given parameters.
	 * If something goes wrong, this method throws a
	 * <code>MissingResourceException</code>.
	 * @param  key             the key.
	 * @param  params          the parameters in form of objects.
	 * @return                 the string.
	 */
	public String getStringFromBundle( String key, Object ... params )
	{
		// A call with a single boolean after the key binds to the (String, boolean) overload, not
		// to this varargs one.
		return getStringFromBundle( key, false, params );
	}
	

	
	/**
	 * This returns the string from the resource bundle; if something goes wrong
	 * then it returns null when <code>ignoreExcep</code> is true else it will
	 * throw a <code>MissingResourceException</code>.
	 * @param    locale        the locale; <code>null</code> for the instance's locale.
	 * @param    key           the resource key.
	 * @param    bundle        the name of the resource bundle to read from.
	 * @param    ignoreExcep   a flag to specify whether an exception should be
	 *                         thrown or not if no value is existing for
	 *                         <code>key</code>.
	 * @return                 the string.
	 */
	protected String getStringFromBundleInternal( Locale locale, String key, String bundle, boolean ignoreExcep )
	{
		ResourceBundle res = loadResourceBundleInternal( locale, bundle );
		
		// ignoreExcep covers only a missing key; a missing bundle still throws
		// MissingResourceException from the load above.
		if( ignoreExcep )
		{
			try
			{
				return  res.getString( key );
			}
			catch (MissingResourceException exception)
			{
				return null;
			}
		}
		return  res.getString( key );
	}

	
	public ImageIcon getImageIconFromBundle( String key )
	{
		return getImageIconFromBundleInternal( key );
		
	}
	
	public ImageIcon getImageIconFromBundle( String key, Dimension renderedSize )
	{
		return getImageIconFromBundle( key, renderedSize, Image.SCALE_FAST );
	}
	
	public ImageIcon getImageIconFromBundle( String key, Dimension renderedSize, int quality )
	{
		return getImageIconFromBundle( key, renderedSize.width, renderedSize.height, quality );
	}
	
	public ImageIcon getImageIconFromBundle( String key, int width, int height, int quality )
	{
		ImageIcon ii = getImageIconFromBundleInternal( key );
		
		// Each call builds a new scaled icon. The quality is an Image.SCALE_* hint, and a width or
		// height of -1 keeps the aspect ratio.
		if( ii != null )
			return new ImageIcon( ii.getImage().getScaledInstance( width, height, quality ) );
		return null;
	}
	
	protected ImageIcon getImageIconFromBundleInternal( String key )
	{
		// A missing key throws here, since ignoreExcep is false; only a missing image file gives
		// null. The value is appended directly to the image path, e.g. "resources/images/" +
		// "open.png".
		String  mp  = getStringFromBundleInternal( null, key, bundleName, false );
		URL resUrl = this.loader.getResource( getImagePath() + mp );
		
		// the image file may not exist
		if( resUrl == null )
			return null;
		
		return new ImageIcon( resUrl );
	}

	/**
	 * The path is joined with bundle values without a separator, so it must end with "/".
	 */
	public void setImagePath( String imagePath )
	{
		this.imagePath = imagePath;
	}

	public void setBundleName( String bundleName )
	{
		this.bundleName = bundleName;
	}

	public void setBundleDir( String bundleDir )
	{
		this.bundleDir = bundleDir;
	}

	/**
	 * Affects only bundles not yet cached under their name.
	 */
	public void setLocale( Locale locale )
	{
		this.locale = locale;
	}

}
