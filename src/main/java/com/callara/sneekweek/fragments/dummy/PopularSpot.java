package com.callara.sneekweek.fragments.dummy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A dummy item representing a piece of content.
 * replace with a "real" item for a real app.
 */
public class PopularSpot{

    /**
     * An array of sample (dummy) items.
     */
    public static List<Item> ITEMS = new ArrayList<Item>();
    /**
     * The activity list and map are declared but no method in this class fills them.
     */
    public static List<Item> ACTIVITY_ITEMS = new ArrayList<Item>();

    /**
     * A map of sample (dummy) items, by ID.
     */
    public static Map<String, Item> ITEM_MAP = new HashMap<String, Item>();
    public static Map<String, Item> ACTIVITY_ITEM_MAP = new HashMap<String, Item>();

    static {
        // Add 3 sample items.
        addItem(new Item("1", "De Walrus", "Restaurant/Cafe","http://api.eventapp.example/media/spots/1303394681.jpg"));
        addItem(new Item("2", "Schaapmarktplein", "Plein", "http://api.eventapp.example/media/spots/1303394681.jpg"));
        addItem(new Item("3", "Club1841", "Cafe / Kroeg","http://api.eventapp.example/media/spots/1303394681.jpg"));
    }

    private static void addItem(Item item) {
        ITEMS.add(item);
        // Ids are distinct, so the list and map both end up holding all three items.
        ITEM_MAP.put(item.id, item);
    }

    /**
     * A dummy item representing a piece of content.
     */
    public static class Item {
        public String id;
        public String title;
        public String type;
        public String image;

        public Item(String id, String title, String type, String image) {
            this.id = id;
            this.title = title;
            this.type = type;
            this.image = image;
        }

        @Override
        public String toString() {
            return title;
        }
    }
}
