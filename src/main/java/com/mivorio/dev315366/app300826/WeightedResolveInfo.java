package com.mivorio.dev315366.app300826;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

/**
 * <p>
 * This class represents an activity, specified by a {@link android.content.pm.ResolveInfo}, and a
 * weight for this activity. Instances of this class can be compared by their
 * weight to sort them in a list such that the most weighted activity is the
 * first element in the list.
 * </p>
 */
public final class WeightedResolveInfo implements Comparable
{

   /**
    * <code>resolveInfo</code> The {@link android.content.pm.ResolveInfo}.
    */
   public final android.content.pm.ResolveInfo resolveInfo;

   /**
    * <code>weight</code> The weight of the activity specified by this
    * instance.
    */
   public float weight;
   
   public WeightedResolveInfo(ActivityChooserModel model, android.content.pm.ResolveInfo info) 
   {
      owner = model;
      resolveInfo = info;
   }
   
   final ActivityChooserModel owner;

   @Override
   public int compareTo(Object o) {
      WeightedResolveInfo another = (WeightedResolveInfo) o;
      return Float.floatToIntBits(another.weight) - Float.floatToIntBits(weight);
   }

   @Override
   public boolean equals(Object o) {
      if (this == o) {
         return true;
      }
      if (o == null) {
         return false;
      }
      if (getClass() != o.getClass()) {
         return false;
      }
      WeightedResolveInfo other = (WeightedResolveInfo) o;
      if (Float.floatToIntBits(weight) != Float
            .floatToIntBits(other.weight)) {
         return false;
      }
      return true;
   }

   @Override
   public int hashCode() {
      return 31 + Float.floatToIntBits(weight);
   }

   @Override
   public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("[");
      builder.append("resolveInfo:").append(resolveInfo.toString());
      builder.append("; weight:").append(new BigDecimal(weight));
      builder.append("]");
      return builder.toString();
   }
}
