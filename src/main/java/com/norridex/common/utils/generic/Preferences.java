package com.norridex.common.utils.generic;

import com.norridex.common.utils.log.Logging;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.log4j.Logger;

/**
 * Preferences allows applications to store and retrieve user and
 * system preference and configuration data.
 *
 * <p>This class detects if the JVM supports
 * <code>java.util.prefs.Preferences</code> (JDK 1.4 or better) and
 * wraps it through reflection. If it is not available, an empty
 * preferences tree is used instead, which stores nothing and always
 * returns the given defaults.
 */
public abstract class Preferences {

    /**
     * This must stay above the static block: static fields initialize in text order, and the
     * block's catch handlers log through this logger. The Class object is cached in
     * preferencesClass, which is still null at this point.
     */
    private static final Logger log =
            Logging.getLogger(
                    (Preferences.preferencesClass == null) ?
                            (Preferences.preferencesClass = classForName("com.norridex.common.utils.generic.Preferences")) :
                            Preferences.preferencesClass
                    );

    /**
     * Maximum allowed key/value/name length (JDK 1.4 compliant)
     */
    public static final int MAX_KEY_LENGTH = 80;
    /**
     * A longer key or value makes the wrapped put throw. callMethod only logs that, so the write
     * is dropped and no error reaches the caller.
     */
    public static final int MAX_VALUE_LENGTH = 8192;
    public static final int MAX_NAME_LENGTH = 80;

    /**
     * These stay null unless the static block finds java.util.prefs, and a null here is what
     * selects the empty tree.
     */
    static Class prefsClass = null;
    static Method userNodeForPackage = null;
    static Method systemNodeForPackage = null;
    static Method userRoot = null;
    static Method systemRoot = null;
    /**
     * These are Class objects cached on first use through classForName and shared by every
     * instance.
     */
    static Class preferencesClass;
    static Class classClass;
    static Class stringClass;
    static Class byteArrayClass;

    static {
        try {
            prefsClass = Class.forName("java.util.prefs.Preferences");

            userNodeForPackage =
                    prefsClass.getMethod("userNodeForPackage",
                            (classClass == null) ?
                            (classClass = classForName("java.lang.Class")) :
                            classClass
                            );

            systemNodeForPackage =
                    prefsClass.getMethod("systemNodeForPackage",
                            (classClass == null) ?
                            (classClass = classForName("java.lang.Class")) :
                            classClass
                            );

            // A null parameter-type array selects the method with no arguments.
            userRoot = prefsClass.getMethod("userRoot", null);
            systemRoot = prefsClass.getMethod("systemRoot", null);

        }
        catch (ClassNotFoundException e) {
            log.debug("Couldn't found Preferences class from 1.4");
        }
        catch (NoSuchMethodException e) {
            log.debug("Couldn't found a method from the Preferences class from 1.4",e);
       }
       catch (SecurityException e) {
            log.error(e.getMessage(),e);
       }
    }

    /**
     * Returns the preference node for the given class's package.
     * The user <tt>Preferences</tt> tree is used if JDK 1.4 is available.
     *
     * Otherwise an empty dummy <tt>Preferences</tt> tree is returned.
     *
     * @return the preference node for the given class's package.
     *
     */
    public static Preferences userNodeForPackage(Class c) {
        // Three cases give an empty tree: no reflective method, a null result, or a logged
        // exception from invoke. Only a real node gets wrapped.
        if (userNodeForPackage != null) {
            try {
                // The receiver is null because userNodeForPackage is static.
                Object obj = userNodeForPackage.invoke(null,c);
                if (obj != null) {
                    return new WrappperPreferencesImpl(obj);
                }
            }
            catch (IllegalAccessException e) {
                log.error(e.getMessage(),e);
           }
           catch (IllegalArgumentException e) {
                log.error(e.getMessage(),e);
           }
           catch (InvocationTargetException e) {
                log.error(e.getMessage(),e);
          }
        }
        else {
            return new EmptyPreferencesImpl();
        }
        // This is reached after a logged exception or a null result.
        return new EmptyPreferencesImpl();
    }

      /**
     * Returns the preference node for the given class's package.
     * The system <tt>Preferences</tt> tree is used if JDK 1.4 is available.
     *
     * Otherwise an empty dummy <tt>Preferences</tt> tree is returned.
     *
     * @return the preference node for the given class's package.
     *
     */
    public static Preferences systemNodeForPackage(Class c) {
        if (systemNodeForPackage != null) {
            try {
                Object obj = systemNodeForPackage.invoke(null,c);
                if (obj != null) {
                    return new WrappperPreferencesImpl(obj);
                }
            }
            catch (IllegalAccessException e) {
                log.error(e.getMessage(),e);
           }
           catch (IllegalArgumentException e) {
                log.error(e.getMessage(),e);
           }
           catch (InvocationTargetException e) {
                log.error(e.getMessage(),e);
          }
        }
        else {
            return new EmptyPreferencesImpl();
        }
        return new EmptyPreferencesImpl();
    }

    /**
     * Returns the root preference node for the user.
     * The user <tt>Preferences</tt> tree is used if JDK 1.4 is available.
     *
     * Otherwise an empty dummy <tt>Preferences</tt> tree is returned.
     * @return the user's root preference node
     *
    */
    public static Preferences userRoot() {
        if (userRoot != null) {
            try {
                // This is a static method with no arguments, so both the receiver and the argument
                // array are null.
                Object obj = userRoot.invoke(null, null);
                if (obj != null) {
                    return new WrappperPreferencesImpl(obj);
                }
            }
            catch (IllegalAccessException e) {
                log.error(e.getMessage(),e);
           }
           catch (IllegalArgumentException e) {
                log.error(e.getMessage(),e);
           }
           catch (InvocationTargetException e) {
                log.error(e.getMessage(),e);
          }
        }
        else {
            return new EmptyPreferencesImpl();
        }
        return new EmptyPreferencesImpl();
    }

    /**
     * Returns the root preference node for the system.
     * The system <tt>Preferences</tt> tree is used if JDK 1.4 is available.
     *
     * Otherwise an empty dummy <tt>Preferences</tt> tree is returned.
     *
     * @return the system's root preference node
     *
     */
    public static Preferences systemRoot() {
        if (systemRoot != null) {
            try {
                Object obj = systemRoot.invoke(null, null);
                if (obj != null) {
                    return new WrappperPreferencesImpl(obj);
                }
            }
            catch (IllegalAccessException e) {
                log.error(e.getMessage(),e);
           }
           catch (IllegalArgumentException e) {
                log.error(e.getMessage(),e);
           }
           catch (InvocationTargetException e) {
                log.error(e.getMessage(),e);
          }
        }
        else {
            return new EmptyPreferencesImpl();
        }
        return new EmptyPreferencesImpl();
    }

    /**
     * Associates the specified value with the specified key in this
     * preference Tree.
     *
     * @param key key with which the specified value is to be associated.
     * @param value value to be associated with the specified key.
     *
     * @see #get(String,String)
     */
    public abstract void put(String key, String value);

    /**
     * Returns the value associated with the specified key in this
     * preference Tree.
     * @param key key whose associated value is to be returned.
     * @param def the value returned if no value is found.
     *
     * @return the value associated with <tt>key</tt>, or <tt>def</tt>.
     *
     * @see #put(String,String)
     */
    public abstract String get(String key, String def);

    /**
     * Removes the value associated with the specified key in this
     * preference Tree.
     * @param key key whose mapping is to be removed from the
     * preference Tree.
     */
    public abstract void remove(String key);

    /**
     * Removes all of the preferences (key-value associations) in this
     * preference Tree.
     */
    public abstract void clear();

    /**
     * Associates the specified int value
     * with the specified key in this preferences Tree.
     *
     * @param key key with which the value is to be associated.
     * @param value value to be associated with key.
     *
     * @see #getInt(String,int)
     */
    public abstract void putInt(String key, int value);

    /**
     * Returns the int value associated with
     * the specified key in this preference Tree, or <tt>def</tt>.
     *
     * @param key key whose associated value is to be returned as an int.
     * @param def the value to return if no int value can be obtained.
     *
     * @return  the int value associated with <tt>key</tt>, or <tt>def</tt>.
     *
     * @see #putInt(String,int)
     */
    public abstract int getInt(String key, int def);

    /**
     * Associates the specified long value
     * with the specified key in this preference Tree.
     *
     * @param key key with which the value is to be associated.
     * @param value value to be associated with key.
     *
     * @see #getLong(String,long)
     */
    public abstract void putLong(String key, long value);

    /**
     * Returns the long value associated with
     * the specified key in this preference Tree, or <tt>def</tt>.
     *
     * @param key key whose associated value is to be returned as a long.
     * @param def the value to return if no long value can be obtained.
     *
     * @return  the long value associated with <tt>key</tt>, or <tt>def</tt>.
     *
     * @see #putLong(String,long)
     */
    public abstract long getLong(String key, long def);

    /**
     * Associates the specified boolean value
     * with the specified key in this preference Tree.
     *
     * @param key key with which the value is to be associated.
     * @param value value to be associated with key.
     *
     * @see #getBoolean(String,boolean)
     */
    public abstract void putBoolean(String key, boolean value);

    /**
     * Returns the boolean value associated with
     * the specified key in this preference Tree, or <tt>def</tt>.
     *
     * @param key key whose associated value is to be returned as a boolean.
     * @param def the value to return if no boolean value can be obtained.
     *
     * @return  the boolean value associated with <tt>key</tt>, or <tt>def</tt>.
     *
     * @see #putBoolean(String,boolean)
     */
    public abstract boolean getBoolean(String key, boolean def);

    /**
     * Associates the specified float value
     * with the specified key in this preference Tree.
     *
     * @param key key with which the value is to be associated.
     * @param value value to be associated with key.
     *
     * @see #getFloat(String,float)
     */
    public abstract void putFloat(String key, float value);

    /**
     * Returns the float value associated with
     * the specified key in this preference Tree, or <tt>def</tt>.
     *
     * @param key key whose associated value is to be returned as a float.
     * @param def the value to return if no float value can be obtained.
     *
     * @return  the float value associated with <tt>key</tt>, or <tt>def</tt>.
     *
     * @see #putFloat(String,float)
     */
    public abstract float getFloat(String key, float def);

    /**
     * Associates the specified double value
     * with the specified key in this preference Tree.
     *
     * @param key key with which the value is to be associated.
     * @param value value to be associated with key.
     *
     * @see #getDouble(String,double)
     */
    public abstract void putDouble(String key, double value);

    /**
     * Returns the double value associated with
     * the specified key in this preference Tree, or <tt>def</tt>.
     *
     * @param key key whose associated value is to be returned as a double.
     * @param def the value to return if no double value can be obtained.
     *
     * @return  the double value associated with <tt>key</tt>, or <tt>def</tt>.
     *
     * @see #putDouble(String,double)
     */
    public abstract double getDouble(String key, double def);

    /**
     * Associates the specified byte array
     * with the specified key in this preference Tree.
     *
     * @param key key with which the value is to be associated.
     * @param value value to be associated with key.
     *
     * @see #getByteArray(String,byte[])
     */
    public abstract void putByteArray(String key, byte[] value);

    /**
     * Returns the byte array associated with
     * the specified key in this preference Tree, or <tt>def</tt>.
     *
     * @param key key whose associated value is to be returned as a byte array.
     * @param def the value to return if no byte array can be obtained.
     *
     * @return  the byte array associated with <tt>key</tt>, or <tt>def</tt>.
     *
     * @see #putByteArray(String,byte[])
     */
    public abstract byte[] getByteArray(String key, byte[] def);

    /**
     *  Returns the keys of this preference Tree.
     *  @return the preference Tree keys.
     */
    public abstract String[] keys();

    /**
     *  Returns the children names of this preference Tree.
     *  @return the children names of this preference Tree.
     */
    public abstract String[] childrenNames();

    /**
     * Returns the parent of this preference Tree.
     *
     * @return the parent of this preference Tree, or <tt>null</tt>.
     *
     */
    public abstract Preferences parent();

    /**
     * Returns a named preferences Tree relative
     * to this preference Tree.
     *
     * @param pathName the path name of the preference Tree.
     *
     * @return the specified preference Tree, or <tt>null</tt>.
     */
    public abstract Preferences node(String pathName);

    /**
     * Tells whether or not a preference Tree for the specified path name exists,
     * relative to this one.
     *
     * @param pathName the name of the preference Tree in question.
     *
     * @return <tt>true</tt> if the named preference Tree exists.
     */
    public abstract boolean nodeExists(String pathName);

    /**
     * Removes this preference Tree and all sub-trees.
     */
    public abstract void removeNode();

    /**
     * Name of a preference Tree.
     */
    public abstract String name();

    /**
     * Absolute path name of a preference Tree.
     */
    public abstract String absolutePath();

    /**
     * Users preference Tree or System preference Tree.
     */
    public abstract boolean isUserNode();

    /**
     * Forces any changes in the contents of this preference Tree and its
     * descendants to the persistent store.
     *
     */
    public abstract void flush();

    /**
     * Ensures that future reads from this preference Tree and its
     * descendants reflect any changes that were committed to the persistent
     * store prior to the <tt>sync</tt> invocation.
     *
     */
    public abstract void sync();



     // Static convenience method

     static Class classForName (String className) {
          // This turns the checked ClassNotFoundException into an error, so it can be called
          // inside field initializers and conditional expressions without a try block.
          try {
               return Class.forName(className);
          }
          catch (ClassNotFoundException e){
               throw new NoClassDefFoundError(e.getMessage());
          }
     }


// Wraps a java.util.prefs.Preferences node

    static class WrappperPreferencesImpl extends Preferences{

        /**
         * This is the wrapped java.util.prefs node. Every call is forwarded to it by reflection,
         * and the node is fixed at construction.
         */
        private Object obj = null;
        private Class objClass;
        private Method put;
        private Method get;
        private Method remove;
        private Method clear;
        private Method putInt;
        private Method getInt;
        private Method putLong;
        private Method getLong;
        private Method putBoolean;
        private Method getBoolean;
        private Method putFloat;
        private Method getFloat;
        private Method putDouble;
        private Method getDouble;
        private Method putByteArray;
        private Method getByteArray;
        private Method keys;
        private Method childrenNames;
        private Method parent;
        private Method node;
        private Method nodeExists;
        private Method removeNode;
        private Method name;
        private Method absolutePath;
        private Method isUserNode;
        private Method flush;
        private Method sync;

      /**
       * obj must not be null, because getClass() is called on it. Methods are looked up on its
       * runtime class; getMethod returns public methods, inherited ones included. Every new
       * wrapper repeats the whole lookup.
       */
      public WrappperPreferencesImpl(Object obj) {
           this.obj = obj;
          objClass = obj.getClass();

          // The lookup stops at the first missing method, and the fields after it stay null.
          try{

          put = objClass.getMethod("put",
                      new Class[]{(stringClass == null) ? (stringClass = classForName("java.lang.String")) : stringClass , (stringClass == null) ? (stringClass = classForName("java.lang.String")) : stringClass });
          // The first use fills the static stringClass cache, and later lookups reuse it.
          get = objClass.getMethod("get", new Class[]{(stringClass == null) ? (stringClass = classForName("java.lang.String")) : stringClass , (stringClass == null) ? (stringClass = classForName("java.lang.String")) : stringClass});
          remove = objClass.getMethod("remove", new Class[]{(stringClass == null) ? (stringClass = classForName("java.lang.String")) : stringClass});
          clear = objClass.getMethod("clear", null);
          putInt = objClass.getMethod("putInt", new Class[]{(stringClass == null) ? (stringClass = classForName("java.lang.String")) : stringClass , int.class});
          getInt = objClass.getMethod("getInt", new Class[]{(stringClass == null) ? (stringClass = classForName("java.lang.String")) : stringClass , int.class});
          putLong = objClass.getMethod("putLong", new Class[]{(stringClass == null) ? (stringClass = classForName("java.lang.String")) : stringClass, long.class});
          getLong = objClass.getMethod("getLong", new Class[]{(stringClass == null) ? (stringClass = classForName("java.lang.String")) : stringClass , long.class});
          putBoolean = objClass.getMethod("putBoolean", new Class[]{(stringClass == null) ? (stringClass = classForName("java.lang.String")) : stringClass, boolean.class});
          getBoolean = objClass.getMethod("getBoolean", new Class[]{(stringClass == null) ? (stringClass = classForName("java.lang.String")) : stringClass, boolean.class});
          putFloat = objClass.getMethod("putFloat", new Class[]{(stringClass == null) ? (stringClass = classForName("java.lang.String")) : stringClass, float.class});
          getFloat = objClass.getMethod("getFloat", new Class[]{(stringClass == null) ? (stringClass = classForName("java.lang.String")) : stringClass, float.class});
          putDouble = objClass.getMethod("putDouble", new Class[]{(stringClass == null) ? (stringClass = classForName("java.lang.String")) : stringClass, double.class});
          getDouble = objClass.getMethod("getDouble", new Class[]{(stringClass == null) ? (stringClass = classForName("java.lang.String")) : stringClass, double.class});
          // "[B" is the JVM name of the byte[] class.
          putByteArray = objClass.getMethod("putByteArray", new Class[]{(stringClass == null) ? (stringClass = classForName("java.lang.String")) : stringClass, (byteArrayClass == null) ? (byteArrayClass = classForName("[B")) : byteArrayClass});
          getByteArray = objClass.getMethod("getByteArray", new Class[]{(stringClass == null) ? (stringClass = classForName("java.lang.String")) : stringClass, (byteArrayClass == null) ? (byteArrayClass = classForName("[B")) : byteArrayClass});
          keys = objClass.getMethod("keys", null);
          childrenNames = objClass.getMethod("childrenNames", null);
          parent = objClass.getMethod("parent", null);
          node = objClass.getMethod("node", new Class[]{(stringClass == null) ? (stringClass = classForName("java.lang.String")) : stringClass});
          nodeExists = objClass.getMethod("nodeExists", new Class[]{(stringClass == null) ? (stringClass = classForName("java.lang.String")) : stringClass});
          removeNode = objClass.getMethod("removeNode", null);
          name = objClass.getMethod("name", null);
          absolutePath = objClass.getMethod("absolutePath", null);
          isUserNode = objClass.getMethod("isUserNode", null);
          flush = objClass.getMethod("flush", null);
          sync = objClass.getMethod("sync", null);
          }
         catch (NoSuchMethodException e) {
              log.error(e.getMessage(),e);
         }
         catch (SecurityException e) {
              log.error(e.getMessage(),e);
         }

    }

       public void put(String key, String value){
          callMethod(put, new Object[]{key, value});
    }

      /**
       * A failed call gives null here, not def; only the typed getters below fall back to def.
       */
      public String get(String key, String def) {
          return (String) callMethod(get, new Object[]{key, def});
      }

      public void remove(String key) {
          callMethod(remove, new Object[]{key});

      }

      public void clear() {
          callMethod(clear, null);
      }

      public void putInt(String key, int value) {
          // invoke takes an Object array, so primitives are boxed here and unboxed again by the
          // reflective call.
          callMethod(putInt, new Object[]{key, new Integer(value)});
      }

      /**
       * A null result means the call failed, so def is returned. java.util.prefs itself also
       * returns def for a missing or unparsable value.
       */
      public int getInt(String key, int def) {
          Integer result = (Integer) callMethod(getInt, new Object[]{key, new Integer(def)});
          if (result == null) {
                return def;
          }
          return result.intValue();
      }

      public void putLong(String key, long value) {
          callMethod(putLong, new Object[]{key, new Long(value)});
      }

      public long getLong(String key, long def) {
          Long result =  (Long) callMethod(getLong, new Object[]{key, new Long(def)});
          if (result == null) {
                return def;
          }
          return result.longValue();
      }

      public void putBoolean(String key, boolean value) {
          callMethod(putBoolean, new Object[]{key, new Boolean(value)});
      }

      public boolean getBoolean(String key, boolean def){
          Boolean result = (Boolean) callMethod(getBoolean, new Object[]{key, new Boolean(def)});
          if (result == null) {
                return def;
          }
          return result.booleanValue();
      }

      public void putFloat(String key, float value){
          callMethod(putFloat, new Object[]{key, new Float(value)});
      }

      public float getFloat(String key, float def) {
          Float result = (Float) callMethod(getFloat, new Object[]{key, new Float(def)});
          if (result == null) {
                return def;
          }
          return result.floatValue();
      }

      public void putDouble(String key, double value) {
          callMethod(putDouble, new Object[]{key, new Double(value)});
      }

      public double getDouble(String key, double def){
         Double result = (Double) callMethod(getDouble, new Object[]{key, new Double(def)});
         if (result == null) {
                return def;
         }
         return result.doubleValue();
      }

      public void putByteArray(String key, byte[] value) {
          callMethod(putByteArray, new Object[]{key, value});
      }

      public byte[] getByteArray(String key, byte[] def){
          // The array is passed as one element of the argument array, not spread into it.
          byte[] result = (byte[]) callMethod(getByteArray, new Object[]{key, def});
          if (result == null) {
                return def;
          }
              return result;
      }

      public String[] keys(){
           // This never returns null: a failed call yields an empty array, the same as a node with
           // no keys.
           String[] result = (String[]) callMethod(keys, null);
            if (result != null) {
                      return result;
           }
           return new String[0];
      }

      public String[] childrenNames(){
          String[] result = (String[]) callMethod(childrenNames, null);
           if (result != null) {
                     return result;
          }
           return new String[0];
      }

      /**
       * Each call builds a new wrapper, so two calls for the same node return different objects. A
       * root node has no parent and yields null.
       */
      public Preferences parent() {
          Object result = callMethod(parent, null);
          if (result != null) {
                  return new WrappperPreferencesImpl(result);
          }
          return null;
      }

      /**
       * This returns null only when the call failed. Callers that chain node() must check for it,
       * since the empty tree always returns null here.
       */
      public Preferences node(String pathName) {
          Object result = callMethod(node, new Object[]{pathName});
          if (result != null) {
                  return new WrappperPreferencesImpl(result);
          }
          return null;
      }

      /**
       * A failed call reads as false, the same as a node that does not exist.
       */
      public boolean nodeExists(String pathName) {
          Boolean result = (Boolean) callMethod(nodeExists, new Object[]{pathName});
          if (result == null) {
                  return false;
          }
          return result.booleanValue();
      }

      public void removeNode() {
          callMethod(removeNode, null);
      }

      /**
       * This may return null on failure, unlike keys() and childrenNames().
       */
      public String name() {
        return (String) callMethod(name, null);
      }

      public String absolutePath() {
        return (String) callMethod(absolutePath, null);
      }

      /**
       * A failed call reports false, the same as a system node.
       */
      public boolean isUserNode() {
          Boolean result = (Boolean) callMethod(isUserNode,null);
          if (result == null) {
             return false;
          }
          return result.booleanValue();
      }

      public String toString(){
          return obj.toString();
      }

      public void flush() {
          callMethod(flush, null);
      }

      public void sync() {
         callMethod(sync, null);
      }

        // Invokes the wrapped method reflectively; returns null if the lookup failed or the call throws.
        private Object callMethod(Method method, Object[] value) {
            // Only put is tested. It is looked up first, so a null put means the constructor's
            // lookup failed from the start, and every call then returns null.
            if (put != null) {
                try {
                    return method.invoke(obj, value);
                }
                catch (IllegalAccessException e) {
                    log.error(e.getMessage(),e);
                }
                catch (IllegalArgumentException e) {
                     log.error(e.getMessage(),e);
                }
                catch (InvocationTargetException e) {
                     log.error(e.getMessage(),e);
                }
            }
            // Null covers both a failed lookup and a caught exception from the call.
            // InvocationTargetException carries what the java.util.prefs method threw, such as a
            // BackingStoreException, and it is logged, not rethrown.
            return null;
        }
    }

  // Handles an empty preferences Tree

  static class EmptyPreferencesImpl extends Preferences{

     /**
      * The empty tree stores nothing. Every getter returns its def argument and every write is
      * ignored, so reading back a value just put gives the default.
      */
     public void put(String key, String value){}

    public String get(String key, String def) {
        return def;
    }

    public void remove(String key) {
    }

    public void clear() {

    }

    public void putInt(String key, int value) {

    }

    public int getInt(String key, int def) {
        return def;
    }

    public void putLong(String key, long value) {

    }

    public long getLong(String key, long def) {
        return def;
    }

    public void putBoolean(String key, boolean value) {

    }

    public boolean getBoolean(String key, boolean def){
        return def;
    }

    public void putFloat(String key, float value){

    }

    public float getFloat(String key, float def) {
        return def;
    }

    public void putDouble(String key, double value) {
    }

    public double getDouble(String key, double def){
        return def;
    }

    public void putByteArray(String key, byte[] value) {

    }

    public byte[] getByteArray(String key, byte[] def){

        return def;
    }

    /**
     * A fresh empty array is returned each time, so callers get no shared state.
     */
    public String[] keys(){
         return new String[0];

    }

    public String[] childrenNames(){
        return new String[0];
    }

    public Preferences parent() {
        return null;
    }

    /**
     * This always returns null, so code that walks down with node() must stop here.
     */
    public Preferences node(String pathName) {
        return null;
    }

    public boolean nodeExists(String pathName) {
        return false;
    }

    public void removeNode() {

    }

    /**
     * There is no name, so the object's own toString is used; this class does not override it.
     */
    public String name() {
       return this.toString();
    }

    public String absolutePath() {
       return "";
    }

    /**
     * This always reports false, the same answer a system node gives.
     */
    public boolean isUserNode() {
        return false;
    }

    public void flush() {

    }

    public void sync() {

  }


        }
    }
