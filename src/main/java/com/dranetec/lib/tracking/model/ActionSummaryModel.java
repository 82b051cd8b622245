/*
 * Holds an action summary as a header title and a list of items, each a title with a description;
 * every field is final and set once in the constructor.
 */
package com.dranetec.lib.tracking.model;

import java.util.List;

/**
 * The summary of an action: a header title and its items, each a title with a description.
 */
public class ActionSummaryModel {

    public static class Item {
        private final String title;
        private final String description;

        public Item(String title, String description) {
            this.title = title;
            this.description = description;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }
    }

    private final String headerTitle;
    private final List<Item> summaryItem;

    public ActionSummaryModel(String headerTitle, List<Item> summaryItem) {
        this.headerTitle = headerTitle;
        // The list is kept as passed, not copied, so changes the caller makes to it show through
        // getSummaryItem.
        this.summaryItem = summaryItem;
    }

    public String getHeaderTitle() {
        return headerTitle;
    }

    public List<Item> getSummaryItem() {
        return summaryItem;
    }
}
