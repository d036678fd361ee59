/*
 * Declares one operation that orders a list of activities using a list of historical records.
 */
package com.mivorio.dev315366.app300826;

import java.util.List;

public interface ActivitySorter
{
    public abstract void sort(List activities, List historicalRecords);
}
