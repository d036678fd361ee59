/*
 * Ranks activities by how recently and how often their packages appear in the history. Each call
 * resets every weight to zero and indexes the entries by package name. It then walks the history
 * from newest to oldest, adding decayed record weights, and finally sorts the list in place.
 */
package com.mivorio.dev315366.app300826;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ActivityRanker implements ActivitySorter {

    final ActivityChooserModel owner;
    private final Map scores;

    private ActivityRanker(ActivityChooserModel model) {
        owner = model;
        scores = new HashMap();
    }

    ActivityRanker(ActivityChooserModel model, byte unused) {
        this(model);
    }

    @Override
    public final void sort(List activities, List historicalRecords) {
        Map scoreMap = scores;
        scoreMap.clear();

        int count = activities.size();
        for (int i = 0; i < count; i++) {
            WeightedResolveInfo weighted = (WeightedResolveInfo) activities.get(i);
            weighted.weight = 0.0F;
            String packageName = weighted.resolveInfo.activityInfo.packageName;
            // If two activities share a package name, the later one replaces the earlier in the
            // map, so only it collects weight.
            scoreMap.put(packageName, weighted);
        }

        // Newest history entries count fully, each older one a little less.
        float decayWeight = 1.0F;
        for (int i = historicalRecords.size() - 1; i >= 0; i--) {
            ComponentTimeWeight entry = (ComponentTimeWeight) historicalRecords.get(i);
            WeightedResolveInfo scoreInfo = (WeightedResolveInfo) scoreMap.get(entry.activity.getPackageName());
            if (scoreInfo != null) {
                scoreInfo.weight += entry.weight * decayWeight;
                // The decay shrinks only when a record matches, so the first three matched records
                // count at 1.0, 0.95 and 0.9025 of their weight. Unmatched records do not age the
                // ones after them.
                decayWeight *= 0.95F;
            }
        }

        // The resulting order comes from WeightedResolveInfo's own comparison on the weights set
        // above.
        Collections.sort(activities);
    }
}
