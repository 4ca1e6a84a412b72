/*
 * Describes one tab of the app list: a title, an optional SQL selection over the package view, and
 * whether header rows are built. The constructor copies these three values from one of the Type
 * constants, and AppsListsPageAdapter hands them to each page.
 */
package com.telsavan.applocker.app.adapter;

import java.io.Serializable;

public class AppsListItem implements Serializable {

    private CharSequence listName;
    private String filter;
    private boolean selections;

    public AppsListItem(Type type) {
        listName = type.getTitle();
        filter = type.getFilter();
        selections = type.isSelection();
    }

    public CharSequence getListName() {
        return listName;
    }

    public String getFilter() {
        return filter;
    }

    public boolean isSelections() {
        return selections;
    }

    /**
     * ALL has no selection, so its loader returns every package, and it turns headers on; LOCKED
     * limits rows to islocked = 1 and turns headers off.
     */
    public static enum Type {
        ALL {
            @Override
            public String getTitle() {
                return "ALL";
            }

            @Override
            public String getFilter() {
                return null;
            }

            @Override
            public boolean isSelection() {
                return true;
            }
        }, LOCKED {
            @Override
            public String getTitle() {
                return "LOCKED";
            }

            @Override
            public String getFilter() {
                // Used as the selection clause of the page's CursorLoader.
                return "islocked = 1";
            }

            @Override
            public boolean isSelection() {
                return false;
            }
        };

        public abstract String getTitle();

        public abstract String getFilter();

        public abstract boolean isSelection();
    }

}
