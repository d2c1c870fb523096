/*
 * A named list with an integer version, plus BY_VERSION, a comparator that orders lists from
 * highest version to lowest.
 */
package com.altavia.yanaseb;

import java.util.Comparator;

public class ListItem {
    public static Comparator<ListItem> BY_VERSION = new Comparator<ListItem>() {
        @Override
        public int compare(ListItem c1, ListItem c2) {
            // Example: compare(version 3, version 7) returns 1, so 7 sorts ahead of 3; equal
            // versions return 0.
            return c2.getVersion() < c1.getVersion() ? -1 : (c2.getVersion() == c1.getVersion() ? 0 : 1);
        }
    };
    private int version;
    private String name;
    public ListItem(String title , int ver){
        version = ver;
        name = title;
    }

    public String getName() {
        return name;
    }

    public int getVersion(){
        return version;
    }
}
