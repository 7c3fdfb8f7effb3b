package com.norridex.cumulus.utils;

import com.norridex.cumulus.ItemIdentifier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Null input yields an empty result instead of throwing. Empty collections returned for null input
 * are immutable, while results for non-null input are mutable.
 */
public class CollectionUtilities
{
    public static <T> Set<T> toSet( T[] ta )
    {
        if ( ta == null )
            return Collections.emptySet();  // most efficient way to get empty Set

        Set<T> result = new HashSet<>( ta.length );
        result.addAll( Arrays.asList( ta ) );

        return result;
    }

    public static <T> List<T> toList( T[] ta )
    {
        // Arrays.asList() returns a fixed-size view backed by ta; there is no need to copy ta
        if ( ta == null )
            return Collections.emptyList(); // most efficient way to get empty List

        // The list writes through to ta and cannot grow: set() changes the array, and add() or
        // remove() throw.
        return Arrays.asList( ta );
    }

    /*
     * int[] as sole argument of Set Constructor does not work
     */
    public static Set<Integer> toSet( int[] ia )
    {
        if ( ia == null )
            return Collections.emptySet();

        // Duplicates collapse, e.g. {3, 3, 5} gives a set of size 2.
        Set<Integer> result = new HashSet<>( ia.length );
        for ( int i : ia )
            result.add( i );

        return result;
    }
    
    public static Set<Long> toSet( long[] la )
    {
        if ( la == null )
            return Collections.emptySet();

        Set<Long> result = new HashSet<>( la.length );
        for ( long l : la )
            result.add( l );

        return result;
    }
    
    public static Set<Double> toSet( double[] da )
    {
        if ( da == null )
            return Collections.emptySet();

        // Double.equals treats all NaN values as equal, so they collapse to one entry, while 0.0
        // and -0.0 stay separate.
        Set<Double> result = new HashSet<>( da.length );
        for ( double d : da )
            result.add( d );

        return result;
    }

    /*
     * int[] to "autoboxed" List<Integer>
     */
    public static List<Integer> toList( int[] ia )
    {
        if ( ia == null )
            return Collections.emptyList();

        List<Integer> result = new ArrayList<>( ia.length );
        for ( int i : ia )
            result.add( i );

        return result;
    }

    public static List<Long> toList( long[] la )
    {
        if ( la == null )
            return Collections.emptyList();

        List<Long> result = new ArrayList<>( la.length );
        for ( long l : la )
            result.add( l );

        return result;
    }

    public static List<Double> toList( double[] da )
    {
        if ( da == null )
            return Collections.emptyList();

        List<Double> result = new ArrayList<>( da.length );
        for ( double d : da )
            result.add( d );

        return result;
    }

    /*
     * Collection<Integer> to int[]
     */
    public static int[] toIntArray( Collection<Integer> ci )
    {
        if ( ci == null )
            return new int[]{};

        int[] result = new int[ci.size()];
        int   i      = 0;
        // A null element throws NullPointerException on unboxing. The collection must not change
        // during the copy, since the array is sized beforehand.
        for ( int j : ci )
            result[i++] = j;

        return result;
    }

    public static long[] toLongArray( Collection<Long> cl )
    {
        if ( cl == null )
            return new long[]{};

        long[] result = new long[cl.size()];
        int    i      = 0;
        for ( long l : cl )
            result[i++] = l;

        return result;
    }

    public static double[] toDoubleArray( Collection<Double> cd )
    {
        if ( cd == null )
            return new double[]{};

        double[] result = new double[cd.size()];
        int      i      = 0;
        for ( double d : cd )
            result[i++] = d;

        return result;
    }

    public static String[] toStringArray( Collection<String> cs )
    {
        if ( cs == null )
            return new String[]{};

        String[] result = new String[cs.size()];
        int      i      = 0;
        for ( String s : cs )
            result[i++] = s;

        return result;
    }

	/**
	 * Creates a mapping from catalog-ID to the catalog-specific set of item-IDs, from the input list "selection" of ItemIdentifier objects.
	 * @param selection the input list of ItemIdentifier objects
	 * @return A mapping from catalog-ID to the catalog-specific set of item-IDs, from the input list "selection" of ItemIdentifier objects
	 */
    public static Map<Integer,Set<Integer>> toCatalogSpecificIDs( List<ItemIdentifier> selection )
    {
		// Map catalogIDs to Sets of catalog-specific item-IDs
		Map<Integer, Set<Integer>> categoryIDCache = new HashMap<>();
		
		// Unlike the other helpers, a null selection throws. Items with the same catalog ID share
		// one set and duplicate item IDs collapse: (1,10), (1,10), (2,7) give {1=[10], 2=[7]}.
		for ( ItemIdentifier ii : selection )
		{
			// Group the item-ID under its catalog-ID
			Integer catalogIDObj = ii.getCatalogID();
			Set<Integer> set = categoryIDCache.get( catalogIDObj );
			if( set == null )
			{
				set = new HashSet<>();
				categoryIDCache.put( catalogIDObj, set );
			}
			
			set.add( ii.getItemID() );
		}
		return categoryIDCache;
    }
}
