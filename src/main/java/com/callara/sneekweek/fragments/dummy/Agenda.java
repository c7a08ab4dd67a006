/*
 * Builds an in-memory agenda list once, when the class loads. A static initializer fills ITEMS in
 * display order with section headers and entries that share one title, subtitle and image. addItem
 * also indexes each item in ITEM_MAP by id. Each AgendaItem carries a type code, SECTION or ITEM,
 * that separates header entries from ordinary rows.
 */
package com.callara.sneekweek.fragments.dummy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A dummy item representing a piece of content.
 * replace with a "real" item for a real app.
 */
public class Agenda{

    /**
     * An array of sample (dummy) items.
     */
    public static List<AgendaItem> ITEMS = new ArrayList<AgendaItem>();

    /**
     * A map of sample (dummy) items, by ID.
     */
    public static Map<String, AgendaItem> ITEM_MAP = new HashMap<String, AgendaItem>();

    static {
        // Add sample sections and items.
        addItem(new AgendaItem(1, "Bakermat", "Marktplein (22:00 tot 23:00)", "http://www.pinkvilla.com/files/imagecache/NewsPreview/e_26.jpg"));
        // The order in ITEMS is the display order: the SECTION entry above opens a group of ITEM
        // rows that runs until the next SECTION entry further down.
        addItem(new AgendaItem(0, "Bakermat", "Marktplein (22:00 tot 23:00)","http://www.pinkvilla.com/files/imagecache/NewsPreview/e_26.jpg"));
        addItem(new AgendaItem(0, "Bakermat", "Marktplein (22:00 tot 23:00)" ,"http://www.pinkvilla.com/files/imagecache/NewsPreview/e_26.jpg"));
        addItem(new AgendaItem(0, "Bakermat", "Marktplein (22:00 tot 23:00)" ,"http://www.pinkvilla.com/files/imagecache/NewsPreview/e_26.jpg"));
        addItem(new AgendaItem(0, "Bakermat", "Marktplein (22:00 tot 23:00)","http://www.pinkvilla.com/files/imagecache/NewsPreview/e_26.jpg"));
        addItem(new AgendaItem(0, "Bakermat", "Marktplein (22:00 tot 23:00)","http://www.pinkvilla.com/files/imagecache/NewsPreview/e_26.jpg"));
        // Second section header; the ITEM rows after it belong to this group.
        addItem(new AgendaItem(1, "Bakermat", "Marktplein (22:00 tot 23:00)","http://www.pinkvilla.com/files/imagecache/NewsPreview/e_26.jpg"));
        addItem(new AgendaItem(0, "Bakermat", "Marktplein (22:00 tot 23:00)","http://www.pinkvilla.com/files/imagecache/NewsPreview/e_26.jpg"));
        addItem(new AgendaItem(0, "Bakermat", "Marktplein (22:00 tot 23:00)","http://www.pinkvilla.com/files/imagecache/NewsPreview/e_26.jpg"));
        addItem(new AgendaItem(0, "Bakermat", "Marktplein (22:00 tot 23:00)","http://www.pinkvilla.com/files/imagecache/NewsPreview/e_26.jpg"));
        addItem(new AgendaItem(0, "Bakermat", "Marktplein (22:00 tot 23:00)","http://www.pinkvilla.com/files/imagecache/NewsPreview/e_26.jpg"));
        addItem(new AgendaItem(0, "Bakermat", "Marktplein (22:00 tot 23:00)","http://www.pinkvilla.com/files/imagecache/NewsPreview/e_26.jpg"));
        addItem(new AgendaItem(0, "Bakermat", "Marktplein (22:00 tot 23:00)","http://www.pinkvilla.com/files/imagecache/NewsPreview/e_26.jpg"));
        addItem(new AgendaItem(0, "Bakermat", "Marktplein (22:00 tot 23:00)","http://www.pinkvilla.com/files/imagecache/NewsPreview/e_26.jpg"));
        addItem(new AgendaItem(0, "Bakermat", "Marktplein (22:00 tot 23:00)","http://www.pinkvilla.com/files/imagecache/NewsPreview/e_26.jpg"));
        addItem(new AgendaItem(0, "Bakermat", "Marktplein (22:00 tot 23:00)","http://www.pinkvilla.com/files/imagecache/NewsPreview/e_26.jpg"));
        addItem(new AgendaItem(0, "Bakermat", "Marktplein (22:00 tot 23:00)","http://www.pinkvilla.com/files/imagecache/NewsPreview/e_26.jpg"));
        addItem(new AgendaItem(0, "Bakermat", "Marktplein (22:00 tot 23:00)","http://www.pinkvilla.com/files/imagecache/NewsPreview/e_26.jpg"));
    }

    /**
     * Appends to ITEMS, keeping insertion order, and puts the same object into ITEM_MAP under its
     * id, so both collections refer to one shared item.
     */
    private static void addItem(AgendaItem item) {
        ITEMS.add(item);
        ITEM_MAP.put(item.id, item);
    }

    /**
     * A dummy item representing a piece of content.
     */
    public static class AgendaItem {
        /**
         * Type codes stored in type. Friend.FriendItem uses different values, with SECTION as 0,
         * so codes from the two classes must not be mixed.
         */
        public static final int ITEM = 0;
        public static final int SECTION = 1;

        /**
         * Never assigned by the constructor, so it stays null unless a caller sets it; addItem
         * uses it as the map key.
         */
        public String id;
        public String title;
        public String subtitle;
        /**
         * Image URL for the entry; the section headers here carry one too.
         */
        public String avatar;
        public int type;

        /**
         * Takes the type code first; the id is not a parameter.
         */
        public AgendaItem(int type, String title, String subtitle, String avatar) {
            this.title = title;
            this.type = type;
            this.subtitle = subtitle;
            this.avatar = avatar;
        }

        /**
         * Returns the title, so anything that falls back on toString, such as an ArrayAdapter,
         * shows the title text.
         */
        @Override
        public String toString() {
            return title;
        }
    }
}
