/*
 * Immutable value pairing a component name with a time and a float weight, compared on all three
 * fields. equals and hashCode agree by treating the weight through its float bit pattern, and
 * toString prints the weight's exact binary value.
 */
package com.mivorio.dev315366.app300826;

import android.content.ComponentName;

import java.math.BigDecimal;

public final class ComponentTimeWeight {

    public final ComponentName activity;
    public final long time;
    public final float weight;

    public ComponentTimeWeight(ComponentName activity, long time, float weight) {
        this.activity = activity;
        this.time = time;
        this.weight = weight;
    }

    /**
     * unflattenFromString returns null for a string with no slash, leaving activity null, which
     * equals and hashCode both handle.
     */
    public ComponentTimeWeight(String activityClassName, long time, float weight) {
        this(ComponentName.unflattenFromString(activityClassName), time, weight);
    }

    @Override
    public final boolean equals(Object object) {

        if (this == object)
            return true;

        if (object == null)
            return false;

        if (getClass() != object.getClass())
            return false;

        ComponentTimeWeight other = (ComponentTimeWeight) object;

        if (activity == null) {
            if (other.activity != null)
                return false;
        }
        else if (!activity.equals(other.activity)) {
            return false;
        }

        if (time != other.time)
            return false;

        // Comparing bit patterns makes NaN equal to NaN and tells 0.0f apart from -0.0f, in step
        // with hashCode.
        if (Float.floatToIntBits(weight) != Float.floatToIntBits(other.weight))
            return false;

        return true;
    }

    @Override
    public final int hashCode() {

        final int prime = 31;

        int result = 1;
        result = prime * result + ((activity == null) ? 0 : activity.hashCode());
        // Folds the upper 32 bits into the lower so both halves of the long affect the hash.
        result = prime * result + (int) (time ^ (time >>> 32));
        result = prime * result + Float.floatToIntBits(weight);

        return result;
    }

    @Override
    public final String toString() {

        StringBuilder sb = new StringBuilder();

        // new BigDecimal(float) widens to double and shows every digit, so a weight of 0.1f prints
        // as 0.100000001490116119384765625.
        sb.append("[")
          .append("; activity:").append(activity)
          .append("; time:").append(time)
          .append("; weight:").append(new BigDecimal(weight))
          .append("]");

        return sb.toString();
    }
}
