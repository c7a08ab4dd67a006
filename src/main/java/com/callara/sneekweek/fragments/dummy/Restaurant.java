package com.callara.sneekweek.fragments.dummy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A dummy item representing a piece of content.
 * replace with a "real" item for a real app.
 */
public class Restaurant{

    /**
     * An array of sample (dummy) items.
     */
    public static List<RestaurantItem> ITEMS = new ArrayList<RestaurantItem>();

    /**
     * A map of sample (dummy) items, by ID.
     */
    public static Map<String, RestaurantItem> ITEM_MAP = new HashMap<String, RestaurantItem>();

    static {
        // Add 3 sample items.
        addItem(new RestaurantItem("1", "'t Vaticaan", "23","http://api.eventapp.example/media/spots/club1841-klein.png" ));
        // All three rows share id "1", so ITEM_MAP ends up holding only the last one added.
        addItem(new RestaurantItem("1", "'t Vaticaan", "23","http://api.eventapp.example/media/spots/club1841-klein.png" ));
        addItem(new RestaurantItem("1", "'t Vaticaan", "23","http://api.eventapp.example/media/spots/club1841-klein.png" ));

    }

    private static void addItem(RestaurantItem item) {
        ITEMS.add(item);
        ITEM_MAP.put(item.id, item);
    }


    /**
     * A dummy item representing a piece of content.
     */
    public static class RestaurantItem{

        public String id;
        public String title;
        /**
         * Rating count is kept as text, so any sorting or arithmetic needs parsing first.
         */
        public String ratingCount;
        public String logo;

        public RestaurantItem(String id, String title, String ratingCount, String logo) {
            this.id = id;
            this.title = title;
            this.ratingCount = ratingCount;
            this.logo = logo;
        }

        @Override
        public String toString() {
            return title;
        }
    }
}
