/*
 * A filter's drawable name and whether it is selected; EffectsAdapter shows the first and marks
 * the second.
 */
package com.pelvavex.photosuit.model;

public class FilterItem {
    public final String name;
    public boolean selected;

    public FilterItem(String name, boolean selected) {
        this.name = name;
        this.selected = selected;
    }
}
