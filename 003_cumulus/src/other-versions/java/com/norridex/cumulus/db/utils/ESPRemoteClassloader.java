/*
 * Loads ESP classes and resources from a server module instead of the local class path. Each
 * lookup sends a record JPack through the Server: the message code sits under
 * KEY_CLASSLOADER_MESSAGE, and a nested pack under KEY_CLASSLOADER_DATA carries the GUID and, for
 * resources, the resource name. getESPClassName asks which class implements a GUID. findClass and
 * findResource both fetch bytes through getResourceData, always for remoteUID. Defined classes are
 * cached by name for the life of the loader.
 */
package com.norridex.cumulus.db.utils;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Server;
import com.norridex.cumulus.utils.InvalidTypeException;
import com.norridex.cumulus.utils.JPack;

import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class ESPRemoteClassloader extends ClassLoader
{
    // Message keys
    private static final int KEY_CLASSLOADER_MESSAGE = JPack.buildKey("Mess");
    
    /**
     * Message codes stored under KEY_CLASSLOADER_MESSAGE.
     */
    private static final int MSG_CLASSLOADER_GET_RESOURCE_DATA = JPack.buildKey("CLGD");
    private static final int MSG_CLASSLOADER_GET_ESP_CLASS_NAME = JPack.buildKey("CLNm");
    
    /**
     * Item keys inside the request and reply packs.
     */
    private static final int KEY_CLASSLOADER_DATA = JPack.buildKey("CLDt");
    private static final int KEY_CLASSLOADER_GUID = JPack.buildKey("CLUI");
    private static final int KEY_CLASSLOADER_RESOURCE_NAME = JPack.buildKey("CLAN");
    private static final int KEY_CLASSLOADER_RESOURCE_DATA = JPack.buildKey("CLDa");

    private Server server;
    /**
     * Every resource and class request is sent for this GUID.
     */
    protected GUID remoteUID;
    private String serverModule;

    /**
     * Keeps each defined class by name, so a later findClass for the same name returns it instead
     * of defining it again.
     */
    protected Map classCache = new HashMap();
    
    public ESPRemoteClassloader(
        ClassLoader parentClassLoader, Server server, 
        GUID remoteUID, String serverModule)
    {
        super(parentClassLoader);

        this.server = server;
        this.remoteUID = remoteUID;
        this.serverModule = serverModule;
    }
    
    /**
     * Returns null when the server sends no reply or the reply holds no name string.
     */
    public String getESPClassName(GUID guid) throws CumulusException
    {
        JPack msg = JPack.newRecordPack();
        String result = null;
        
        msg.putInt(KEY_CLASSLOADER_MESSAGE, MSG_CLASSLOADER_GET_ESP_CLASS_NAME);
        
        JPack gp =  JPack.newRecordPack();
        
        gp.putGUID(KEY_CLASSLOADER_GUID, guid);
        msg.putPackage(KEY_CLASSLOADER_DATA, gp);
        
        byte[] bytes = server.sendMessage(serverModule, msg.getData());
    
        if (bytes != null)
        {
            JPack p = new JPack (bytes);
            if (p.hasItem (KEY_CLASSLOADER_RESOURCE_NAME))
            {
                try
                {
                    result = p.getString (KEY_CLASSLOADER_RESOURCE_NAME);
                }
                catch (JPack.NoSuchElementException nsee) {}
            }
        }
        
        return result;
    }
    
    /**
     * Under standard delegation this runs only after the parent loader fails. A null reply gives
     * ClassNotFoundException with the name, while a missing data item or a server error gives one
     * without a message.
     */
    protected Class findClass(String name) throws ClassNotFoundException
    {
        Class c = (Class)classCache.get(name);
        
        if (c == null)
        {        
            byte[] classBytes = new byte[0];
            
            try
            {
                // Look it up on the remote Server
                String path = name.replace('.', '/');
                // For example "a.b.C" becomes "a/b/C.class".
                path = path.concat(".class");
                
                classBytes = getResourceData(remoteUID, path);
                if (classBytes == null)
                    throw new ClassNotFoundException(name);
                                    
                // Not found in parent loader, so convert the byte array
                // into the corresponding Class Object
                c = defineClass(name, classBytes, 0, classBytes.length);
            
                classCache.put(name, c);
            }
            catch (CumulusException ce)
            {
                throw new ClassNotFoundException();
            }
            catch (FileNotFoundException e)
            {
                 throw new ClassNotFoundException();
            }
        }
        
        return c;
    }
    
    /**
     * Every failure returns null, so the caller sees the resource as absent. The URL has empty
     * protocol, host and file, and its handler is given the fetched bytes.
     */
    protected URL findResource(String name)
    {
        try
        {   byte[] data = getResourceData(remoteUID, name);
            if (data == null)
                return null;
            return new URL("", "", 0, "",
                    new ResourceStreamHandler(this, data));
        }
        catch (FileNotFoundException fe)
        {   
            return null;
        }
        catch (MalformedURLException mue)
        {   
            mue.printStackTrace();
            
            return null;
        }
        catch (CumulusException ce)
        {    
            return null;
        }
    }
    
    /**
     * Accepts any resource path, not only class files. A reply without the data item throws
     * FileNotFoundException, while no reply, or a data item of another type, returns null.
     */
    private byte[] getResourceData(GUID guid, String className)
        throws CumulusException, FileNotFoundException
    {   
        JPack msg = JPack.newRecordPack();
        byte[] result = null;
        
        msg.putInt(KEY_CLASSLOADER_MESSAGE, MSG_CLASSLOADER_GET_RESOURCE_DATA);
        
        JPack gp =  JPack.newRecordPack();
        
        gp.putGUID(KEY_CLASSLOADER_GUID, guid);
        gp.putString(KEY_CLASSLOADER_RESOURCE_NAME, className);
        msg.putPackage(KEY_CLASSLOADER_DATA, gp);
        
        byte[] bytes = server.sendMessage(serverModule, msg.getData());
    
        if (bytes != null)
        {
            JPack p = new JPack (bytes);
            if (p.hasItem (KEY_CLASSLOADER_RESOURCE_DATA))
            {
                try
                {
                    // The byte array item type code, the same one BaseManager uses for byte array
                    // options.
                    result = p.getItemData (KEY_CLASSLOADER_RESOURCE_DATA,
                                            1115255909);
                }
                catch (JPack.NoSuchElementException nsee) {}
                catch (InvalidTypeException ite) {}
            }
            else
                throw new FileNotFoundException();
        }
        
        return result;
    }
}
