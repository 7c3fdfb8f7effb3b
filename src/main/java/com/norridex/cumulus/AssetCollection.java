/*
 * AssetCollection wraps a native collection handle of Asset objects and exposes it as an Iterable
 * backed by a native iterator. Collections are built from a list or varargs by copying into an
 * array for create1. The session is cached with double-checked locking, and each wrapper frees its
 * native peer in finalize.
 */
package com.norridex.cumulus;

import java.util.List;

public class AssetCollection
implements Iterable<Asset>
{
	private	int	m_native = 0;

	private volatile CumulusSession cumulusSession = null;
	
    private AssetCollection(int nativePeer)
    {
        m_native = nativePeer;
    }

	public static AssetCollection create(List<Asset> assets)
	{
		// The list is copied into an array sized to the list, since create1 takes an Asset array.
		return create1(assets.toArray(new Asset[assets.size()]));
	}
	public static AssetCollection create(Asset... assets)
	{
		return create1(assets);
	}
	private static native AssetCollection create1(Asset[] assets);

	public CumulusSession getCumulusSession()
	{
		if (cumulusSession == null)
		{
			synchronized (this) 
			{
				if (cumulusSession == null) 
				{
					cumulusSession = getCumulusSession1();
				}
			}
		}
		return cumulusSession;
	}
	private native CumulusSession getCumulusSession1();

    /**
     * Each call returns a new native-backed Iterator, whose remove always throws
     * UnsupportedOperationException.
     */
    public java.util.Iterator<Asset> iterator() 
    {
        return iterator1();
    }
    private native Iterator iterator1();
    
    @Override @SuppressWarnings("deprecation")
    protected void finalize() 
    {
    	finalizeNative1();
		try 
		{
			super.finalize();
		}
    	catch (Throwable t)
		{
			
		}
    }
    private native void finalizeNative1();

	
	
	private static class Iterator
	implements java.util.Iterator<Asset>
	{
		private	int	m_native = 0;
		
		private Iterator(int nativePeer)
        {
            m_native = nativePeer;
        }
        
        /**
         * Frees the iterator's own native peer separately from the collection's peer, then runs
         * the superclass finalizer.
         */
        @Override @SuppressWarnings("deprecation")
        protected void finalize() 
        {
        	finalizeNative1();
			try 
			{
				super.finalize();
			}
        	catch (Throwable t)
			{
				
			}
        }
        private native void finalizeNative1();


           public boolean hasNext()
           {
                return hasNext1();
           }
           private native boolean hasNext1();

           public Asset next()
           {
                return next1();
           }
           private native Asset next1();
           
           public void remove() 
           {
               throw new UnsupportedOperationException();
           }
		
	}
}
