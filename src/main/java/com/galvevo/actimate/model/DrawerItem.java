package com.galvevo.actimate.model;

/**
 * Entry of the navigation drawer: a main entry with an icon, or a sub entry.
 */
public class DrawerItem {

    private int iconResId;
    private String title;
    private boolean main;

    public DrawerItem(int iconResId, String title, boolean main) {
        this.iconResId = iconResId;
        this.title = title;
        this.main = main;
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getTitle() {
        return title;
    }

    public boolean isMain() {
        return main;
    }
}
