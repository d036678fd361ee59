/*
 * Mutable entry of an IconSet holding four strings and an untyped list, bound to its owning
 * IconSet.
 */
package com.mivorio.dev315366.app300826;

import java.util.ArrayList;
import java.util.List;

final class IconSetEntry {
    final IconSet outer;
    String name;
    String label;
    String value;
    String path;
    List items;

    /**
     * Strings start empty rather than null, and the list starts empty, so readers need no null
     * checks.
     */
    private IconSetEntry(IconSet iconSet) {
        super();
        this.outer = iconSet;
        this.name = "";
        this.label = "";
        this.value = "";
        this.path = "";
        this.items = new ArrayList();
    }

    IconSetEntry(IconSet iconSet, byte b) {
        this(iconSet);
    }
}
