/*
 * Mutable holder pairing an index with a DrawableTarget, tied to the IconCache that created it.
 */
package com.mivorio.dev315366.app300826;

final class IconRequest {
   public int index;
   public DrawableTarget target;
   final IconCache outer;

   private IconRequest(IconCache iconCache) {
      super();
      this.outer = iconCache;
   }

   IconRequest(IconCache iconCache, byte b) {
      this(iconCache);
   }
}
