package com.callara.sneekweek.fragments.dummy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A dummy item representing a piece of content.
 * replace with a "real" item for a real app.
 */
public class Action {

    /**
     * An array of sample (dummy) items.
     */
    public static List<ActionItem> ITEMS = new ArrayList<ActionItem>();

    /**
     * A map of sample (dummy) items, by ID.
     */
    public static Map<String, ActionItem> ITEM_MAP = new HashMap<String, ActionItem>();

    static {
        // Add 3 sample items.
        addItem(new ActionItem("1", "Gratis nachos bij 4 bier", "De Walrus"));
        // Every item uses id "1", so ITEM_MAP keeps only the last item added while ITEMS holds all
        // three.
        addItem(new ActionItem("1", "1 gratis milkshake", "McDonalds"));
        addItem(new ActionItem("1", "50% korting op alles", "Febo"));
    }

    private static void addItem(ActionItem item) {
        ITEMS.add(item);
        // A repeated id replaces the earlier map entry but not the list entry, so the list and map
        // can differ in size.
        ITEM_MAP.put(item.id, item);
    }

    /**
     * A dummy item representing a piece of content.
     */
    public static class ActionItem {
        public String id;
        public String title;
        public String spot;

        public ActionItem(String id, String title, String spot) {
            this.id = id;
            this.title = title;
            this.spot = spot;
        }

        @Override
        public String toString() {
            return title;
        }
    }
}
