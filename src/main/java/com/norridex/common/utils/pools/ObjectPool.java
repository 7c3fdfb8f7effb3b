package com.norridex.common.utils.pools;

import com.norridex.common.utils.exceptions.ConfigurationException;
import com.norridex.common.utils.log.Logging;
import com.norridex.common.utils.pools.exceptions.PoolException;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

import org.apache.log4j.Logger;

/**
 * The ObjectPool class is a generically pool for objects.
 * Object clients can reuse objects from the pool (using borrowObject), work with it and
 * (ideally) return them back (using returnObject). If no object is available and the pool
 * has not reached its maximum size, a new one is created.
 * Invalid unlocked objects are removed periodically by a cleanup thread calling the method
 * cleanUp.
 */
abstract public class ObjectPool {
    /* Log4j object for this class */
    private static final Logger log = Logging.getLogger(ObjectPool.ObjectPoolClass == null ? (ObjectPoolClass=classForName("com.norridex.common.utils.pools.ObjectPool")) : ObjectPool.ObjectPoolClass);
    
    /**
     * Number of times when after that time an object will be unlocked and sign as invalid.
     */
    public static final String PROPERTY_OBJECT_USES_EXPIRATION_COUNT = "PROPERTY_OBJECT_USES_EXPIRATION_COUNT";
    
    /**
     * Default number of times when after that time an object will be unlocked 
     * and sign as invalid return it as using again.
     */
    protected final static int PROPERTY_OBJECT_USES_EXPIRATION_COUNT_DEFAULT = 25;

    /**
     * Clean up period in seconds property
     */
    public static final String PROPERTY_CLEANUP_PERIOD = "PROPERTY_CLEANUP_PERIOD";
    
    /**
     * Clean up period in seconds property default value
     */
    protected final static int PROPERTY_CLEANUP_PERIOD_DEFAULT = 60;
    
    /*
     * Amount of objects slots allocated for this pool
     */
    public static final String PROPERTY_MAX_OBJECTS = "PROPERTY_MAX_OBJECTS";
    
    /**
     * Amount of objects slots allocated for this pool default value
     */
    protected final static int PROPERTY_MAX_OBJECTS_DEFAULT= 10;
    
    /*
     * Minimum amount of objects ready for use in this pool
     */
    public static final String PROPERTY_MIN_OBJECTS= "PROPERTY_MIN_OBJECTS";
    
    /**
     * Minimum amount of objects ready for use in this pool default value
     */
    protected final static int PROPERTY_MIN_OBJECTS_DEFAULT= 1;
    
    /*
     * Time to wait in ms for an object to be available
     */
    public static final String PROPERTY_WAIT_TIME = "PROPERTY_WAIT_TIME";
    
    /**
     * Time to wait in ms for an object to be available default value
     */
    protected final static int PROPERTY_WAIT_TIME_DEFAULT= 30000;

    /*
     * Max time to live in seconds
     */
    public static final String PROPERTY_MAX_TIME_TO_LIVE = "PROPERTY_MAX_TIME_TO_LIVE";
    
    /**
     * Max time to live in seconds default value
     */
    protected final static int PROPERTY_MAX_TIME_TO_LIVE_DEFAULT= Integer.MAX_VALUE;
    
    /**
     * Descritive string used to identify the object pool on the log messages fired by the component.
     */
    protected String name= null;
    
	/**
     * Maximum amount of objects slots allocated for this pool. Usually configured
     * calling the start method. Using a value of 0 we have a dinamic pool.
     */
    protected int maximumObjects = 10;

    /**
     * Minimum amount of objects ready for use in this pool. Usually configured
     * calling the start method.
     */    
    protected int minimumObjects = 1;

    /**
     * Number of times when after that time an object will be unlocked and sign as
     * invalid return it as using.
     */    
    protected int expirationCount = 25;

    /**
     * Max time to live of an object allocated in seconds. Usually configured
     * calling the start method.
     */    
    protected int maxTimeToLive = 25;

    /**
     * Time in seconds between two runs of the cleanup thread, which removes
     * invalid objects from the pool.
     */    
    protected long sleepTime = 60;
    
    /**
     * Maximum time in ms to wait for an object to become available. When maximumObjects is 
     * reached (no free slots on the pool when service is requested), the caller will
     * have to wait for an object to become available, if maxWaitTime has elapsed and still no
     * object is available, then an exception is returned.
     */
    protected long maxWaitTime = 30000;

    /**
     * Map of objects currently in use.<br>
     * Keys: object instance, value: the pooled object.
     */
    protected HashMap locked = null;
    
    /**
     * Set which contains the objects ready to be used again. Pooled objects inside.
     */    
    protected TreeSet unlocked = null;
    
    /**
     * Cleanup thread instance. This thread periodically removes invalid unlocked objects.
     */
    protected CleanUpThread cleaner= null;

    // Counter used to derive the tie-breaking value of pooled objects
    protected static int byteCounter = 0;
	
    /* Used to find the Class correspoding to "com.norridex.common.utils.pools.ObjectPool"
     * at static initialization time
     */
    static Class ObjectPoolClass;

    /**
     * Constructor for the object pool.
     */    
    public ObjectPool(String theName){
       this.name= theName;
    }
    
    /**
     * @return the objectPool name
     */
    public String getName(){
        return this.name;
    }
	
	/**
	 * returns a poolableObject. If no object is avalable and the pool is not full, a new one will be created by the pool.
	 * This newly created object will be considered a pool object, and the allocation number of pool objects increased.
	 * 
	 * @return a usable object instance.
	 * @throws PoolException
	 */
	public final Object borrowObject() throws PoolException {
        PooledObject poolableObject= null;

        // checkOut as shown returns only once it holds an object, so this loop runs once unless a
        // subclass overrides checkOut to return null.
        while(poolableObject== null) {
            poolableObject= checkOut();
        }
        Object object = poolableObject.getObject();
        return object;
	}

	/**
	 * Free the poolableObject and move it to the free region in the pool.
	 * 
	 * @param object the processed object that we want to be repooled.
	 */
	public final void returnObject(Object object){
	    checkIn(object);    
    }
	
	/**
	 * Check the first or last unlocked object and remove it from the pool if it is invalid.
	 * 
	 * @param startWithFirst if true | the first unlocked object is checked
     *                       else     | the last unlocked object is checked
	 * @return PooledObject
	 */
	synchronized PooledObject cleanUp(boolean startWithFirst){
        PooledObject result= null;
	    
        if(unlocked!= null && !unlocked.isEmpty()){
            if(startWithFirst){
                result= (PooledObject)unlocked.first();
            }
            else{
               // The cleaner passes false, so last() is checked: the most used object under the
               // comparator, and the one nearest to expirationCount. Only one object is examined
               // per call, so each cleanup period removes at most one.
               result= (PooledObject)unlocked.last();
            }
            // pick the method to check if the object in the given pooled object instance is valid or not
            if(!isValidPooledObject(result)) {
                if(log.isDebugEnabled()){
                    log.debug("found invalid pool object "+result);
                }
                result = cleanPooledObjectFromPool(result);
            }
        }
        // Returns the examined object when it is valid, and it stays in unlocked. Otherwise it
        // returns the replacement if one was created, or null.
        return result;
	}
	
    private synchronized PooledObject cleanPooledObjectFromPool(PooledObject pooledObject) {
        unlocked.remove(pooledObject);
        expire(pooledObject.getObject());
        PooledObject result = null;
        // La liste "unlocked" est maintenant trop petite, on rajoute une connexion
        if(unlocked.size() + locked.size() < minimumObjects)
        {
            // The pool is topped up only when unlocked plus locked falls below minimumObjects. A
            // failed create is logged, not thrown, so the pool may stay below its minimum.
            try {
                result = create(null);
                unlocked.add(result);
            }
            catch (Exception ex) {
                error(ex.getMessage(), ex);
            }
        }
        return result;
    }
	
	/**
	 * Shutdown the pool and release all resources.
	 */
    public synchronized void shutdown() {
        
        // close free objects
        PooledObject pooledObject = null;
        // Requires start to have run, because unlocked, locked and cleaner are used without null
        // checks, and they stay null after this method until start runs again. Objects still
        // checked out are expired too, even though their borrowers still hold them.
        while (unlocked.size() > 0) {
            pooledObject = (PooledObject)unlocked.last();
            expire(pooledObject.getObject());
            unlocked.remove(pooledObject);
        }
        
        // close used objects
        for (Iterator iter = locked.keySet().iterator(); iter.hasNext();) {
            Object obj = iter.next();
            expire(obj);
        }
        
        locked.clear();
        locked = null;
        unlocked = null;
        
        // kill cleaner
        cleaner.shutdown();
        // The flag is set first, so interrupting the sleep makes the loop exit without waiting out
        // the cleanup period.
        cleaner.interrupt();
        cleaner = null;
        
        // shutdown pool provider
        this.shutdownProvider();
    }
    
    protected abstract void shutdownProvider();
	
    /**
     * Restart the pool using the given properties
     * 
     * @param config
     */
    public final synchronized void restart(Map config) throws PoolException, ConfigurationException {
        // Both steps run under the monitor, so no checkout or check-in can reach the pool between
        // shutdown and start.
        this.shutdown();
        this.start(config);
    }

    // implements pool provider logic 
    protected abstract void configureProvider(Map config);
    
    public synchronized void start(Map config)throws PoolException, ConfigurationException{
        this.maximumObjects= readConfigItemInt(config, ObjectPool.PROPERTY_MAX_OBJECTS, ObjectPool.PROPERTY_MAX_OBJECTS_DEFAULT);
        this.minimumObjects= readConfigItemInt(config, ObjectPool.PROPERTY_MIN_OBJECTS, ObjectPool.PROPERTY_MIN_OBJECTS_DEFAULT);
        if(this.maximumObjects > 0){
	        if (this.minimumObjects > this.maximumObjects){
                throw new ConfigurationException("minimumObjects MUST be <= maximumObjects "+
                                                 "(min:"+ minimumObjects+" max:"+ maximumObjects+")");
            }
        }
        else{
            // A non-positive maximum selects the dynamic pool and skips the min <= max check.
            // minimumObjects then only sets how many objects are created up front.
            this.maximumObjects = 0;
        }
        this.expirationCount= readConfigItemInt(config, ObjectPool.PROPERTY_OBJECT_USES_EXPIRATION_COUNT, ObjectPool.PROPERTY_OBJECT_USES_EXPIRATION_COUNT_DEFAULT);
        this.maxTimeToLive = readConfigItemInt(config, ObjectPool.PROPERTY_MAX_TIME_TO_LIVE, ObjectPool.PROPERTY_MAX_TIME_TO_LIVE_DEFAULT);
        this.sleepTime = readConfigItemInt(config, ObjectPool.PROPERTY_CLEANUP_PERIOD, ObjectPool.PROPERTY_CLEANUP_PERIOD_DEFAULT);
        this.maxWaitTime= readConfigItemInt(config, ObjectPool.PROPERTY_WAIT_TIME, ObjectPool.PROPERTY_WAIT_TIME_DEFAULT);
        
        // implements pool provider logic 
        this.configureProvider(config);

        // configureProvider has already run, so the create calls below can rely on its settings.
        PooledObjectComparator cmp= new PooledObjectComparator();
        debug("pooling objects...");
        this.locked= new HashMap(1);
        this.unlocked = new TreeSet(cmp);
        // create a new clean up thread
        this.cleaner= new CleanUpThread(this, this.sleepTime);
        this.cleaner.setName("Pool Cleaner - "+this.getName());
        // A daemon thread, so the cleaner alone does not keep the JVM running.
        this.cleaner.setDaemon(true);
        this.cleaner.start();
        // Creates minimumObjects objects up front. Any failure ends start with a PoolException.
        for (int i= 0; i < this.minimumObjects; i++) { 
            try { 
                PooledObject pooledObject = this.create(null); 
                this.unlocked.add(pooledObject);
            }
            catch (Exception ex) { 
                fatal(ex.getMessage());
                this.cleaner.shutdown();
                this.cleaner.interrupt();
                while (!this.unlocked.isEmpty()) {
                    PooledObject created = (PooledObject)this.unlocked.first();
                    this.unlocked.remove(created);
                    expire(created.getObject());
                }
                throw new PoolException(ex.getMessage(), ex); 
            }
        }
        info("done; "+unlocked.size()+" objects ready (from max. "+this.maximumObjects+")");
    }

    /**
     * Read the config item and extragt the correspoding int value or return the given default value if
     * the item was not found or it's not an int.
     * 
     * @param theConfig
     * @param theKey
     * @param theDefault
     * @return the int value of the stored config or the given default
     */
    protected int readConfigItemInt(Map theConfig, String theKey, int theDefault){
        int result= theDefault;
        if(theConfig!=null){
            Object obj= theConfig.get(theKey);
            // Only Integer values are accepted. A Long, or a String holding a number, falls back
            // to theDefault, and so does every key when the config is null.
            if(obj instanceof Integer){
                Integer i= (Integer)obj;
                result= i.intValue();
            }
        }
        return result;
    }

    /**
     * Swaps the locked entry for obj to a newly created object and returns the new instance. The
     * caller must use and later return that instance, since locked is keyed by it. If create
     * fails, the old entry is kept and obj itself is returned. The old object is not expired here.
     */
    final synchronized Object reconnect(Object obj) {
        PooledObject pooledObject= null;
        try {
            // Recreate the conn object
            pooledObject= create(null);
            locked.remove(obj);
            obj= pooledObject.getObject();
            locked.put(obj, pooledObject);
        }
        catch(Exception ex){
            error(ex.getMessage(), ex);
        }
        return obj;
    }
    
    /**
     * Check out an object from the pool.
     * 
     * @return the checked out pooled object
     * @throws PoolException
     */
    protected synchronized PooledObject checkOut() throws PoolException {
        long now= System.currentTimeMillis();
        PooledObject pooledObject= null;
        // prvejmi skusime ziskat connectionu z "unlocked" zoznamu
        if (unlocked.size() > 0){
            long thisTime= System.currentTimeMillis();
            pooledObject= getUnlockedPooledObject();
            if(pooledObject!= null){
                // count and lastCheckOut are sort keys of the unlocked TreeSet. They are changed
                // only after getUnlockedPooledObject has removed the object from the set, and
                // checkIn re-adds it so its position reflects the new values.
                pooledObject.incCount();
                pooledObject.setLastCheckOut(now);
                Object obj = pooledObject.getObject();
                prepareCheckout(obj);
                locked.put(obj, pooledObject);
                if(log.isDebugEnabled()){
                    long after= System.currentTimeMillis();
                    log.debug("getting free object took "+(after- thisTime)+"ms");
                }
            }
        }
        // maximumObjects 0 is the dynamic pool: every miss creates a new object with no upper
        // bound.
        while(pooledObject== null){
            if (maximumObjects == 0) {
                // dynamic pool
                if(log.isInfoEnabled()){
                    info("Creating new object because of maximumObjects == 0.");
                }
                long thisTime= System.currentTimeMillis();
                pooledObject = create(null);
                Object obj = pooledObject.getObject();
                prepareCheckout(obj);
                locked.put(obj, pooledObject);
                if(log.isDebugEnabled()){
                    long after= System.currentTimeMillis();
                    log.debug("getting new created object (due to maxObjects = 0) took "+(after- thisTime)+"ms");
                }
            }
            else if (locked.size() >= maximumObjects){
                long waitingStart = System.currentTimeMillis();
                if(log.isInfoEnabled()){
                    info("Maximum pool size reached. Waiting for free object.");
                }
                while (unlocked.isEmpty()){
                    // wait releases the monitor so checkIn can add an object and notifyAll. A
                    // maxWaitTime of 0 waits until notified, with no timeout. Wake-ups that find
                    // no free object, and interrupts, loop back. The exception is raised only when
                    // the set is still empty and more than maxWaitTime ms have passed since
                    // waitingStart.
                    try {
                        // wait and maybe there will be free objects
                        wait(maxWaitTime);
                        // still no free objects => the pool is overloaded
                        if( unlocked.isEmpty()
                            && ( (waitingStart+ maxWaitTime) < System.currentTimeMillis() ) )
                        {
                            throw new PoolException(getName()+": no free object available after "+maxWaitTime+"ms.");
                        }
                    }
                    catch (InterruptedException ex){
                        // ok...        
                    }
                }
                long waitingEnd = System.currentTimeMillis();
                if(log.isInfoEnabled()){
                    info("got free object after "+(waitingEnd-waitingStart)+" ms.");
                }
                // Can be null when every free object found is invalid and none is created in its
                // place. The outer loop then starts over.
                pooledObject= getUnlockedPooledObject();
                // po notifiku by tu uz malo byt nieco dostupne
                // ale useless objects could be skipped...
                if(pooledObject!= null){
                    // As in the first branch, the sort keys are changed only while the object is
                    // outside the unlocked set.
                    pooledObject.incCount();
                    pooledObject.setLastCheckOut(waitingEnd);
                    Object obj = pooledObject.getObject();
                    prepareCheckout(obj);
                    locked.put(obj, pooledObject);
                }
            }
            else {
                if(log.isInfoEnabled()){
                    info("increasing pool size to " + (locked.size() + 1));
                }            
                // A create failure here reaches the borrower as a PoolException.
                pooledObject= create(null);
                Object obj = pooledObject.getObject();
                prepareCheckout(obj);
                locked.put(obj, pooledObject);
            }
        }
        if(log.isInfoEnabled() ){
            log.info("checkOut with "+pooledObject+" ("+locked.size()+" used / "+unlocked.size()+" available)");
        }
        return pooledObject;
    }
    
    /**
     * Gets a valid poolableobject from the unlocked list, searches through the list until is finds a valid one.
     * The invalids in turn are disposed.
     * @return pooledobject needed.
     */
    private PooledObject getUnlockedPooledObject() {
        PooledObject pooledObject = null;
        while (pooledObject == null && unlocked.size() > 0) { // poiscem dokial nenajdeme nejaky, ktory je pouzitelny aj taky, ktory sa musi vyhodit z unlocked zoznamu
            pooledObject= (PooledObject)unlocked.first();
            if(!isValidPooledObject(pooledObject)) {
                // Removes and expires the invalid first element. A null result lets the loop try
                // the next one.
                pooledObject = cleanUp(true);
                if (pooledObject != null) {
                    unlocked.remove(pooledObject);
                }
            }
            else{
                unlocked.remove(pooledObject);
            }
        }
        return pooledObject;
    }

    /**
     * Override if needed. This method is called just before the object is locked.
     * @param obj
     */
    protected void prepareCheckout(Object obj) {
        // nothing by default
    }
    
    /**
     * Override if needed. This method is called just before the object is put back to the unlocked set.
     * @param obj
     */
    protected void prepareCheckin(Object obj) {
        // nothing by default
    }
    
    /**
     * Moves the object back to the unlocked set and wakes up waiting threads.
     * 
     * @param obj
     */
    protected synchronized void checkIn(Object obj) {
        if (obj != null && locked != null){
            // locked is a HashMap keyed by the borrowed instance, so matching uses that object's
            // equals and hashCode. Returning an object that is not checked out, including a second
            // return of the same object, changes nothing apart from the log line.
            PooledObject pooledObject= (PooledObject)locked.remove(obj);
            if(pooledObject!= null){
                this.prepareCheckin(obj);
                unlocked.add(pooledObject);
                // Wakes every waiting checkOut. Each one rechecks unlocked.isEmpty, and those that
                // find it empty wait again.
                notifyAll();
            }
            if(log.isInfoEnabled()){
                log.info("checkIn with "+pooledObject+" ("+locked.size()+" used / "+unlocked.size()+" available)");
            }
        }
    }
    
    protected PooledObject create(Object obj) throws PoolException{
        if(obj == null) {
            obj = create();
        }
        long now= System.currentTimeMillis();
        // New objects start with count 0 and lastCheckOut equal to the creation time. Objects
        // created in the same millisecond therefore differ only by their random value.
        PooledObject pooledObject= new PooledObject(obj, 0, now, now);
        return pooledObject;
    }
    
    protected boolean isValidPooledObject(PooledObject pooledObject){
        if (pooledObject == null) return false;
        if(!pooledObject.isActive()) {
            return false;
        }
        // count rises on each checkout. With expirationCount 25, an object serves at most 25
        // checkouts and is discarded the next time it is examined.
        if(pooledObject.getCount()>=expirationCount) {
            return false;
        }
        // maxTimeToLive is in seconds. Multiplying by 1000L keeps the product a long, because the
        // default Integer.MAX_VALUE times 1000 would overflow an int. With maxTimeToLive 60, an
        // object created at t ms is invalid after t + 60000 ms.
        if((pooledObject.creationDate + maxTimeToLive * 1000L) < System.currentTimeMillis()) {
            return false;
        }
        return validate(pooledObject.getObject());
    }
    
    /*
     * 
     *  CODE TO WRITE AND TUNE FOR YOUR YOUR OWN POOL - BEGIN.
     * 
     */

    /**
     * Create the object instance.
     *  
     * @return type instance
     * @throws PoolException
     */
    protected abstract Object create() throws PoolException;
    
    /**
     * Test an object to see if it is valid.
     *  
     * @param obj
     * @return true if valid
     */
    protected abstract boolean validate(Object obj);

    /**
     * Expire an object.
     *  
     * @param obj
     */
    protected abstract void expire(Object obj);
    
    /*
     * 
     * CODE TO WRITE AND TUNE FOR YOUR YOUR OWN POOL - END.
     * 
     */
    
    /*
     * 
     * HELPER METHODS - BEGIN.
     * 
     */
    
    public String toString(){
        StringBuffer representation= new StringBuffer("\n");
        representation.append("unlocked:\n");
        for(Iterator i= unlocked.iterator(); i.hasNext(); ){
            representation.append(i.next().toString());
            representation.append("\n");
        }
        representation.append("locked:\n");
        for(Iterator i= locked.values().iterator(); i.hasNext(); ){
            representation.append(i.next().toString());
            representation.append("\n");
        }
        
        return representation.toString();
    }
    
    /**
     *  Helper class for sort storage
     */
    final class PooledObjectComparator implements Comparator{
        /**
         * Orders unlocked objects least used first. A lower count sorts first, then the more
         * recent lastCheckOut, then the later creationDate, then the higher random value. A result
         * of 0 makes TreeSet treat the two as one element, and add then ignores the second.
         */
        public final int compare(Object a, Object b){
            int result= 0;
            if( (a== null) || (b== null) ){
                result= -1;
            }
            else{
            	PooledObject a1 = (PooledObject)a;
            	PooledObject b1 = (PooledObject)b;
            	if(a1.getCount() > b1.getCount()) {
            		result = 1;
            	}
            	else if (a1.getCount() < b1.getCount()) {
            		result = -1;
            	}
            	else if (a1.getLastCheckOut() < b1.getLastCheckOut()) {
            		result = 1;
            	}
            	else if (a1.getLastCheckOut() > b1.getLastCheckOut()) {
            		result = -1;
            	}
            	else if (a1.getCreationDate() < b1.getCreationDate()) {
            		result = 1;
            	}
            	else if (a1.getCreationDate() > b1.getCreationDate()) {
            		result = -1;
            	}
            	else if (a1.getRandom() < b1.getRandom()) {
            		result = 1;
            	}
            	else if (a1.getRandom() > b1.getRandom()) {
            		result = -1;
            	}
            }
            return result;
        }
        
        /**
         * Any two PooledObjectComparator instances are equal.
         */
        public final boolean equals(Object obj){
            boolean result= false;
            result= obj instanceof PooledObjectComparator;
            return result;
        }
    }
    
    /**
     * Thread that periodically checks the unlocked objects and removes invalid ones.
     */
    static final class CleanUpThread extends Thread{
        private long sleepTime= 25;
        private volatile boolean shutdown= false;
        private final ObjectPool pool;
        
        CleanUpThread(final ObjectPool thePool, long sleepTimeSeconds){
            super();
            pool = thePool;
            // Configured in seconds, stored in ms: the default 60 becomes 60000.
            sleepTime= sleepTimeSeconds * 1000;
        }
        
        public final void run(){
            while(!this.shutdown){
                try{
                    Thread.sleep(this.sleepTime);
                }
                catch(InterruptedException ex){
                    // don't log InterruptedException
                }
                // After shutdown ends the sleep, this runs once more. cleanUp is synchronized and
                // skips a null unlocked set, so it waits for shutdown to finish and then does
                // nothing.
                pool.cleanUp(false);
            }
        }
        
        public void shutdown(){
            this.shutdown= true;
        }
    }
    
    final class PooledObject{
        
        private Object object;
        private int count;   // number of check outs
        private long lastCheckOut;
        private long creationDate;
        private boolean active;
        private int random;
        
        public PooledObject(Object theObject, int count, long lastCheckOut, long creationTime){
            this.object= theObject;
            this.count= count;
            this.lastCheckOut= lastCheckOut;
            this.creationDate= creationTime;
            // If create() returns null, the object is inactive, and isValidPooledObject always
            // rejects it.
            this.active= theObject!= null;
            // Tie-breaker for the comparator, always in 0..1008. The static counter grows by 23
            // for every PooledObject created in any pool, so the first objects get 23, 46, 69.
            // Since 1009 is prime, the values repeat only after 1009 creations.
            this.random= Math.abs(ObjectPool.byteCounter+= 23) % 1009; 
        }
        
        final Object getObject(){
            return this.object;
        }

        final int getCount(){
            return this.count;
        }
        
        final void incCount(){
            this.count++;
        }
        
        final long getLastCheckOut(){
            return this.lastCheckOut;
        }

        final long getCreationDate(){
            return this.creationDate;
        }
        
        final boolean isActive(){
            return this.active;
        }

        final int getRandom(){
            return this.random;
        }

        final void setObject(Object theObject){
            this.object= theObject;
        }
        
        final void setCount(int theCount){
            this.count= theCount;
        }
        
        final void setLastCheckOut(long lastCheckOut){
            this.lastCheckOut= lastCheckOut;
        }
        
        final void deActivate(){
            this.active= false;
        }
        
        final void activate(){
            this.active= true;
        }

        public String toString(){
	        StringBuffer representation= new StringBuffer("PooledObject[object=");
	        representation.append(this.object);
	        representation.append(", count=");
	        representation.append(this.count);
	        representation.append(", lastCheckOut=");
	        representation.append(this.lastCheckOut);
	        representation.append(", creationDate=");
	        representation.append(this.creationDate);
	        representation.append(", active=");
	        representation.append(this.active);
	        representation.append(", random=");
	        representation.append(this.random);
	        representation.append("]");
	        return representation.toString();
        }
    }

    /***********************************************************************
     * Delegate messages to the appropriate Logging so logging info
     * shows which pool object produced it.
     ***********************************************************************
     */

    /**
     * Delegate debug messages to the logger so they identify the class.
     * @param msg
     */
    protected void debug(String msg){
        log.debug(this.getName()+": "+msg);
    }
    
    /**
     * Delegate info messages to the logger so they identify the class.
     * @param msg
     */
    protected void info(String msg){
        log.info(this.getName()+": "+msg);
    }
    
    /**
     * Delegate fatal messages to the logger so they identify the class.
     * @param msg
     */
    protected void fatal(String msg){
        log.fatal(this.getName()+": "+msg);
    }
    
    /**
     * Delegate fatal messages to the logger so they identify the class.
     * @param msg
     */
    protected void fatal(String msg, Throwable throwable){
        log.fatal(this.getName()+": "+msg, throwable);
    }
    
    /**
     * Delegate error messages to the logger so they identify the class.
     * @param msg
     */
    protected void error(String msg){
        log.error(this.getName()+": "+msg);
    }
    
    /**
     * Delegate error messages to the logger so they identify the class.
     * @param msg
     */
    protected void error(String msg, Throwable throwable){
        log.error(this.getName()+": "+msg, throwable);
    }
    
    /**
     * Delegate warning messages to the logger so they identify the class.
     * @param msg
     */
    protected void warn(String msg){
        log.warn(this.getName()+": "+msg);
    }

    /*
     * Return the java.lang.Class instance corresponding to the given class name
     * 
     * Error to the least when the given class name is not in the classpath.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // A missing class is rethrown as an Error, so static initialization fails instead of
            // continuing with a null Class.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
