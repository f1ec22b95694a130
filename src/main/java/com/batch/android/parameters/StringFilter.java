/*
 * Filters a collection of strings against an allow-list given as a comma-separated string or a
 * list, returning the allowed entries in allow-list order. A "*" entry appends every remaining
 * candidate after the explicit matches. An empty allow-list, or one that matches nothing, returns
 * all candidates. Each public method copies its input first, so the caller's collection is
 * untouched.
 */
package com.batch.android.parameters;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class StringFilter
{
    private List<String> values = new ArrayList<String>();

    protected StringFilter( )
    {
    }

    protected StringFilter( String allowed )
    {
        if ( allowed != null && allowed.length() > 0 )
        {
            // Split keeps surrounding spaces, so "a, b" yields " b", which will not match "b".
            values.addAll( Arrays.asList( allowed.split( "," ) ) );
        }
    }

    protected StringFilter( List<String> allowed )
    {
        if ( allowed != null )
        {
            values.addAll( allowed );
        }
    }

    private List<String> filterCandidates( Collection<String> candidates )
    {
        if ( values == null || values.size() == 0 )
        {
            // No filter on allowed values
            return new ArrayList<String>( candidates );
        }

        List<String> allowed = new ArrayList<String>();
        boolean hasWildcard = false;

        for ( String supposedKey : values )
        {
            if ( supposedKey.equals( "*" ) )
            {
                hasWildcard = true;
            }
            else
            {
                // Removing a matched key means a repeated allow-list entry is added only once, and
                // the wildcard pass skips it; allow "b,*" over [a,b,c] gives [b,a,c].
                if ( candidates.contains( supposedKey ) )
                {
                    allowed.add( supposedKey );
                    candidates.remove( supposedKey );
                }
            }
        }

        // if we have a wildcard, or no key was added, add all the remaining keys
        if ( hasWildcard || allowed.size() <= 0 )
        {
            for ( String key : candidates )
            {
                allowed.add( key );
            }
        }

        return allowed;
    }

    public List<String> filter( List<String> oldList )
    {
        return filterCandidates( new ArrayList<String>( oldList ) );
    }

    public List<String> filterKeys( Map<String, ?> oldMap )
    {
        // Keys go through a HashSet, so wildcard-added keys follow hash order, not map order.
        return filterCandidates( new HashSet<String>( oldMap.keySet() ) );
    }

    public List<String> filter( Set<String> oldList )
    {
        return filterCandidates( new HashSet<String>( oldList ) );
    }

}
