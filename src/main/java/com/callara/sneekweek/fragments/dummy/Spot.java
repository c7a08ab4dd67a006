package com.callara.sneekweek.fragments.dummy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A dummy item representing a piece of content.
 * replace with a "real" item for a real app.
 */
public class Spot{

    /**
     * An array of sample (dummy) items.
     */
    public static List<SpotItem> ITEMS = new ArrayList<SpotItem>();
    public static List<SpotItem> ACTIVITY_ITEMS = new ArrayList<SpotItem>();

    /**
     * A map of sample (dummy) items, by ID.
     */
    public static Map<String, SpotItem> ITEM_MAP = new HashMap<String, SpotItem>();
    public static Map<String, SpotItem> ACTIVITY_ITEM_MAP = new HashMap<String, SpotItem>();

    static {
        // Add 3 sample spots and 3 sample activities.
        addItem(new SpotItem("1", "Garden of Dance", "Podium" ));
        addItem(new SpotItem("2", "Schaapmarktplein", "Podium"));
        addItem(new SpotItem("3", "De Walrus", "Cafe / Kroeg"));
        // Activity ids overlap the spot ids without clashing because they go into separate maps.
        addActivityItem(new SpotItem("1", "Kermis", "Vandaag: 09:00 - 22:00" ));
        addActivityItem(new SpotItem("2", "Straattheater", "Vandaag: 11:00 - 17:00"));
        addActivityItem(new SpotItem("3", "Boot naar starteiland", "Vandaag: 07:00 - 00:00"));

    }

    private static void addItem(SpotItem item) {
        ITEMS.add(item);
        ITEM_MAP.put(item.id, item);
    }
    /**
     * Same as addItem but fills the activity collections; ids are unique only within one map.
     */
    private static void addActivityItem(SpotItem item) {
        ACTIVITY_ITEMS.add(item);
        ACTIVITY_ITEM_MAP.put(item.id, item);
    }

    /**
     * A dummy item representing a piece of content.
     */
    public static class SpotItem{

        public String id;
        public String title;
        public String subtitle;

        public SpotItem (String id, String title, String subtitle){
            this.id = id;
            this.title = title;
            this.subtitle = subtitle;
        }

        @Override
        public String toString(){
            return title;
        }
    }
}
