/*
 * Folds a value into a running hash, walking arrays element by element and recursing into nested
 * arrays; an empty array leaves the hash unchanged.
 */
package com.mivorio.dev315366.app300826;

import java.lang.reflect.Array;

public final class HashUtils
{
    public static int hashCombine(int hash, Object item)
    {
        if (item == null)
        {
            hash = hash * 37 + 0;
        }
        else if (!item.getClass().isArray())
        {
            // Order matters: starting from 0, combining 1 then 2 gives 39, but combining 2 then 1
            // gives 75.
            hash = item.hashCode() + hash * 37;
        }
        else
        {
            int length = Array.getLength(item);
            for (int i = 0; i < length; i++)
            {
                hash = hashCombine(hash, Array.get(item, i));
            }
        }
        return hash;
    }
}
