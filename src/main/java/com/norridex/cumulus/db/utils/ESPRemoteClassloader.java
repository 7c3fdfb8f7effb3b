package com.norridex.cumulus.db.utils;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Server;
import com.norridex.cumulus.utils.InvalidTypeException;
import com.norridex.cumulus.utils.JPack;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.HashMap;
import java.util.Map;

/**
 * ESPRemoteClassloader is a classloader that loads classes and resources of an ESP item from the Cumulus server.
 * <p/>
 * Requests are sent as JPack messages to the given server module; the item is identified by its GUID.
 * Defined classes are cached by name.
 */
public class ESPRemoteClassloader extends ClassLoader
{
  /**
   * Each key is an int built from a four-character tag. Requests are built and replies are read by
   * these keys, so a changed tag no longer matches the other side.
   */
  private static final int KEY_CLASSLOADER_MESSAGE = JPack.buildKey("Mess");
  private static final int MSG_CLASSLOADER_GET_RESOURCE_DATA = JPack.buildKey("CLGD");
  private static final int MSG_CLASSLOADER_GET_ESP_CLASS_NAME = JPack.buildKey("CLNm");
  private static final int KEY_CLASSLOADER_DATA = JPack.buildKey("CLDt");
  private static final int KEY_CLASSLOADER_GUID = JPack.buildKey("CLUI");
  private static final int KEY_CLASSLOADER_RESOURCE_NAME = JPack.buildKey("CLAN");
  private static final int KEY_CLASSLOADER_RESOURCE_DATA = JPack.buildKey("CLDa");

  private Server   server;
  protected GUID   remoteUID;
  private String   serverModule;

  /**
   * Maps a class name to the Class this loader defined for it. A loader may define a name only
   * once, so findClass checks here before asking the server again.
   */
  protected Map classCache;

  /**
   * Constructor of a class that extends ClassLoader class
   *
   * @param parentClassLoader The parent of this classloader.
   * @param server The server the resources are requested from
   * @param remoteUID GUID of the item whose resources are loaded
   * @param serverModule Server Module the requests are sent to
   */
  public ESPRemoteClassloader(
    ClassLoader parentClassLoader,
    Server server,
    GUID remoteUID,
    String serverModule)
  {
    super(parentClassLoader);

    classCache = new HashMap<String, Class>();

    this.server = server;
    this.remoteUID = remoteUID;
    this.serverModule = serverModule;
  }

  /**
   * Gets the ESP class name of the given item from the server.
   *
   * @param guid GUID of the item
   * @return String The class name, or null if none was returned
   *
   * @exception CumulusException If a communication related error occurred.
   */
  public String getESPClassName(GUID guid)
    throws CumulusException
  {
    JPack msg = JPack.newRecordPack();
    String result = null;
    msg.putInt(KEY_CLASSLOADER_MESSAGE, MSG_CLASSLOADER_GET_ESP_CLASS_NAME);

    JPack gp = JPack.newRecordPack();

    gp.putGUID(KEY_CLASSLOADER_GUID, guid);
    msg.putPackage(KEY_CLASSLOADER_DATA, gp);
    // A null reply leaves the result null instead of raising an error.
    byte[] bytes = server.sendMessage(serverModule, msg.getData());
    if (bytes != null)
    {
      JPack p = new JPack(bytes);

      // A reply without a name item, or one whose name cannot be read, also yields null.
      if (p.hasItem(KEY_CLASSLOADER_RESOURCE_NAME))
        try
        {
          result = p.getString(KEY_CLASSLOADER_RESOURCE_NAME);
        }
        catch (JPack.NoSuchElementException e)
        {
        }
    }
    return result;
  }

  /**
   * Loads the class with the given name from the server.
   *
   * @param name String The classname
   * @return Class The class
   *
   * @exception ClassNotFoundException
   */
  protected Class findClass(String name)
    throws ClassNotFoundException
  {
    Class c = (Class) classCache.get(name);

    if (c == null) {
      byte[] classBytes = new byte[0];
      try {
        // The class name becomes a resource path, e.g. "a.b.Foo" is requested as "a/b/Foo.class".
        String path = name.replace('.', '/').concat(".class");
        classBytes = getResourceData(remoteUID, path);
        if (classBytes == null) {
          throw new ClassNotFoundException(name);
        }
        c = defineClass(name, classBytes, 0, classBytes.length);
        classCache.put(name, c);
      } catch (CumulusException e1) {
        // Communication errors and missing data both surface as ClassNotFoundException, the signal
        // ClassLoader.loadClass expects from findClass.
        throw new ClassNotFoundException();
      } catch (FileNotFoundException e) {
        throw new ClassNotFoundException();
      }
    }

    return c;
  }

  /**
   * Fetches a resource from the server as a URL.
   *
   * @param name String Resource Name
   * @return URL Resource URL
   */
  protected URL findResource(String name)
  {
    try {
      // Any missing resource ends in null, which is how findResource reports absence.
      final byte[] data = getResourceData(remoteUID, name);
      if (data == null) {
        return null;
      }
      try {
        // The URL has an empty protocol, host and file; only its handler matters. Each connection
        // serves a new stream over the bytes already fetched, so reading the URL never contacts
        // the server.
        return new URL("", "", 0, "", new URLStreamHandler() {
          protected URLConnection openConnection(URL u) throws IOException {
            return new URLConnection(u) {
              public void connect() throws IOException {
              }

              public InputStream getInputStream() throws IOException {
                return new ByteArrayInputStream(data);
              }
            };
          }
        });
      } catch (MalformedURLException e) {
        e.printStackTrace();
      }
    } catch (CumulusException e) {
      return null;
    } catch (FileNotFoundException e) {
    }
    return null;
  }

  /**
   * Fetches a specific resource of the given item from the server.
   *
   * @param guid GUID of the item for this classloader
   * @param className String Resource Name
   * @return byte[] The resource data, or null if none was returned
   * @exception CumulusException If a communication related error occurred.
   * @throws FileNotFoundException If the response contains no resource data.
   */
  private byte[] getResourceData(GUID guid, String className)
    throws CumulusException, FileNotFoundException
  {
      JPack msg = JPack.newRecordPack();
      byte[] result = null;
      msg.putInt(KEY_CLASSLOADER_MESSAGE, MSG_CLASSLOADER_GET_RESOURCE_DATA);

      JPack gp = JPack.newRecordPack();

      gp.putGUID(KEY_CLASSLOADER_GUID, guid);
      gp.putString(KEY_CLASSLOADER_RESOURCE_NAME, className);
      msg.putPackage(KEY_CLASSLOADER_DATA, gp);
      byte[] bytes = server.sendMessage(serverModule, msg.getData());
      if (bytes != null) {
        JPack p = new JPack(bytes);

        // A reply lacking the data item raises FileNotFoundException, while a null reply returns
        // null, so callers must handle both.
        if (!p.hasItem(KEY_CLASSLOADER_RESOURCE_DATA)) throw new FileNotFoundException();
          try {
            // item type tag 'Byte'
            result = p.getItemData(KEY_CLASSLOADER_RESOURCE_DATA, 1115255909);
          } catch (JPack.NoSuchElementException e) {
          } catch (InvalidTypeException e) {
          }
      }
      return result;
  }
}
